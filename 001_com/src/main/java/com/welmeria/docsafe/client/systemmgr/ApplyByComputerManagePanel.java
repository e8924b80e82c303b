/*
 * Builds a two-pane screen for applying a policy to computers: a department tree on the left and,
 * on the right, a policy selector, an apply button and a paged grid of user computers. Clicking
 * the tree, or changing or clicking the include-sub-departments checkbox, goes through
 * leftPanelCheck, which refetches the grid with a department filter. The tree is only built after
 * the asynchronous getDept call returns, so until then leftPanelCheck uses the current user's
 * department. Applying sends one saveComputerPolicy call per selected row and tracks them with a
 * shared counter. init must run before setPolicyID, because the selector is created in
 * rightPanelAdd.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.BkgndRepeat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

public class ApplyByComputerManagePanel extends HLayout implements
		IMenuPanel {
	private CheckboxItem check;
	/**
	 * Stays null until getDept succeeds; leftPanelCheck uses that null to choose its fallback.
	 */
	private TreeGrid treeGrid;
	private ListGrid userGrid;
	private String policyID; // 其他界面传过来的策略ID
	/**
	 * Policy selector whose value is sent to saveComputerPolicy; it is created in rightPanelAdd.
	 */
	private SelectItem sel;
	private int num; //同步策略应用时判断所有条目的应用都成功

	@Override
	public void init() {
		// Both panels are built here. The checkbox handlers added in leftPanelAdd use userGrid,
		// which rightPanelAdd creates, but they only run on later user events.
		leftPanelAdd();
		rightPanelAdd();

	}

	private void leftPanelAdd() {
		// 左侧面板
		SectionStack statck = new SectionStack();
		statck.setWidth(265);
		statck.setHeight100();
		statck.setShowResizeBar(true);
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg()
				.common_section_deptname());
		section.setExpanded(true);
		statck.setSections(section);

		HLayout h = new HLayout();
		check = new CheckboxItem("check", I18nMsgUtil.getI18nMsg()
				.common_section_contain_child_dept());
		check.setDefaultValue(true);
		DynamicForm c = new DynamicForm();
		c.setFields(check);
		check.addChangedHandler(new ChangedHandler() {

			@Override
			public void onChanged(ChangedEvent event) {
				leftPanelCheck(true);
			}
		});

		check.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				leftPanelCheck(true);
			}
		});

		// The tree is added to h asynchronously, so the section can show empty until getDept
		// returns.
		leftPanelRefresh(null, h);
		section.setItems(h);
		section.setControls(c);
		addMember(statck);
	}

	/**
	 * 加载数据部门
	 * 
	 * @param selectedID
	 * @param h
	 */
	private void leftPanelRefresh(final String selectedID, final HLayout h) {
		DocSafeRemoteService.Util.getInstance().getDept(
				new AsyncCallback<String[][]>() {
					@Override
					public void onSuccess(String[][] result) {
						treeGrid = new TreeGrid();
						treeGrid.setCanSort(false);
						treeGrid.setShowHeader(false);
						treeGrid
								.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {

									@Override
									public void onClick(
											com.smartgwt.client.widgets.events.ClickEvent event) {
										// Folder nodes keep their own open state in isExpandFlag,
										// so one click toggles a folder open or closed. The grid
										// is refetched whether or not the node is a folder.
										TreeNode node = (TreeNode) treeGrid
												.getSelectedRecord();
										if (node != null && node.getAttributeAsBoolean("isFolder")) {
											if (node.getAttributeAsBoolean("isExpandFlag")) {
												treeGrid.getTree().closeFolder(
														node);
												node.setAttribute(
														"isExpandFlag", false);
											} else {
												treeGrid.getTree().openFolder(
														node);
												node.setAttribute(
														"isExpandFlag", true);
											}
										}
										leftPanelCheck(true);
									}
								});
						treeGrid.setTop(20);
						treeGrid.setBodyBackgroundColor("#edf1f4");
						Tree tree = new Tree();
						// PARENT model links nodes by matching each node's parentID to another
						// node's id.
						tree.setModelType(TreeModelType.PARENT);
						tree.setNameProperty("name");
						tree.setIdField("id");
						tree.setParentIdField("parentID");
						TreeNode[] nodes = new TreeNode[result.length];
						// Each row holds id, name, parentID, include, (unused here) column 4, code
						// and share. The id must be numeric, or Long.parseLong throws.
						for (int i = 0; i < result.length; i++) {
							TreeNode node = new TreeNode();
							node.setAttribute("id",
									Long.parseLong(result[i][0]));
							node.setAttribute("name", result[i][1]);
							node.setAttribute("parentID", result[i][2]);
							node.setAttribute("include", result[i][3]);
							node.setAttribute("code", result[i][5]);
							node.setAttribute("share", result[i][6]);
							// With no selectedID the first row is preselected; otherwise the row
							// whose id string matches. That node's id is also passed as the tree
							// root value.
							boolean isSelected = (selectedID == null ? (i == 0)
									: (selectedID.equals(result[i][0])));
							if (isSelected) {
								node.setAttribute("isSelected", true);
								treeGrid.setTreeRootValue(result[i][0]);
							}
							nodes[i] = node;
						}
						tree.setData(nodes);
						// Marks preselected nodes through the isSelected attribute set above.
						if (treeGrid.getSelectionProperty() == null) {
							treeGrid.setSelectionProperty("isSelected");
						}
						treeGrid.setData(tree);

						h.addMember(treeGrid);
					}

					@Override
					public void onFailure(Throwable caught) {
						System.out.println("-----------------");
						SC.warn(caught.getMessage());
					}
				});

	}

	/**
	 * Refetches the computer grid for a department; the flag argument is not read.
	 */
	private void leftPanelCheck(boolean flag) {
		if(treeGrid == null){
			// The tree has not loaded yet, so the filter uses the logged-in user's deptid and
			// deptcode from the online-user map.
			DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(
					new DefaultAsyncCallback<Map>() {

						@Override
						public void onSuccess(Map result) {
							Criteria criteria = leftPanelCriteria(result.get("deptid").toString(), result.get("deptcode").toString());
							userGrid.invalidateCache();
							userGrid.fetchData(criteria);
							
							new AdvancedCriteria(OperatorId.OR , new AdvancedCriteria[]{
									new AdvancedCriteria("roleid",OperatorId.EQUALS,5),
									new AdvancedCriteria("roleid",OperatorId.EQUALS,6)
							});
						}
						
					});
		}else{
			ListGridRecord selectedRecord = treeGrid.getSelectedRecord();
			// Tree exists but nothing is selected: the user is prompted instead of fetching.
			if (selectedRecord == null) {
				SC.say(I18nMsgUtil.getI18nMsg()
						.ApplyByComputerManagePanel_1());
			} else {
				leftPanelCriteria(selectedRecord.getAttributeAsString("id"),
						selectedRecord.getAttributeAsString("code"));
				// invalidateCache forces a new server fetch even when the criteria equal the
				// previous ones.
				userGrid.invalidateCache();
				userGrid.fetchData(leftPanelCriteria(
						selectedRecord.getAttributeAsString("id"),
						selectedRecord.getAttributeAsString("code")));
			}
		}
	}

	/**
	 * 生成查询条件
	 * 
	 * @param deptid
	 * @param deptcode
	 */
	private Criteria leftPanelCriteria(String deptid, String deptcode) {
		// The filter is built from the department code and the checkbox state, which controls
		// whether sub-departments are included.
		return DeptUtil.getDeptFilterCriteria(deptcode,
				check.getValueAsBoolean());
	}

	private void rightPanelAdd() {
		HLayout hlayout = new HLayout();
		hlayout.setOverflow(Overflow.AUTO);
		hlayout.setWidth("*");
		VLayout main = new VLayout();

		Label l2 = new Label();
		l2.setHeight(10);

		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		h1.setBackgroundRepeat(BkgndRepeat.NO_REPEAT);
		h1.setAlign(Alignment.LEFT);
		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;FLOAT: left; MARGIN-LEFT: 12px;line-height:35px;\"><b align=\"left\">"
						+I18nMsgUtil.getI18nMsg().ApplyByComputerManagePanel_2()
						+ "</b></div>");
		h1.addMember(f);

		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");
		DynamicForm form = new DynamicForm();
		form.setAutoWidth();
		sel = new SelectItem(I18nMsgUtil.getI18nMsg()
				.ApplyByComputerManagePanel_3());
		sel.setWrapTitle(false);
		// Options come from the sm_policy data source; id is stored and name is shown. An empty
		// value is allowed, and it later clears a computer's policy.
		sel.setOptionDataSource(DataSource
				.get("sm_policy"));
		sel.setValueField("id");
		sel.setDisplayField("name");
		sel.setAllowEmptyValue(true);

		IButton but = new IButton(I18nMsgUtil.getI18nMsg().common_apply());
		form.setFields(sel);
		but.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// Each selected row gets its own asynchronous save, so the calls can finish in any
				// order.
				ListGridRecord[] selectedRecord = userGrid.getSelection();
				if (selectedRecord != null && selectedRecord.length != 0) {
					// The counter starts at the number of rows. Example with 3 rows: successes
					// take it 3→2→1, and the success that finds it at 1 calls resetPolicyVer. If
					// any call fails, the counter drops to 0 and later successes only count it
					// down to negative values, so no reset happens.
					setCount(selectedRecord.length);
					for (final ListGridRecord listGridRecord : selectedRecord) {
						DocSafeRemoteService.Util.getInstance()
								.saveComputerPolicy(
										listGridRecord
												.getAttribute("cid"),
										sel.getValueAsString(),
										new DefaultAsyncCallback<Void>() {

											@Override
											public void onFailure(
													Throwable caught) {
												// 失败时，提示错误并将笔数清零，之后不再重置策略版本
												SC.warn(caught.getMessage());
												setCount(0);
											}

											@Override
											public void onSuccess(Void result) {
												// The grid row is updated locally so the policy
												// column shows the new policy without a refetch. The
												// id is converted to Long to match the value field,
												// or set to null when no policy was chosen.
												listGridRecord
														.setAttribute(
																"policyid",
																sel.getValueAsString() == null ? null : Long.valueOf(sel
																		.getValueAsString()));
												userGrid.refreshRow(userGrid
														.getRecordIndex(listGridRecord));
												// A log entry is written for each successfully
												// updated computer, using the row's username and the
												// policy name shown in the selector.
												SysLogUtil
														.policyApplyLog(
																listGridRecord
																		.getAttribute("username"),
																sel.getDisplayValue(),
																false);
												if(getCount() == 1){
													SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
												}else{
													setCount(getCount() - 1);
												}
											}
										});
					}
					// This message is shown as soon as all requests are sent, before any result
					// arrives.
					SC.say(I18nMsgUtil.getI18nMsg().ApplyByComputerManagePanel_5());
				} else {
					SC.say(I18nMsgUtil.getI18nMsg().ApplyByComputerManagePanel_4());
				}
			}
		});
		HLayout tempH = new HLayout();
		tempH.addMember(form);
		tempH.addMember(but);
		tempH.setAutoHeight();

		h2.addMember(tempH);// 表头
		userGrid = new ListGrid();
		// The filter editor refetches on each keypress. Data is fetched in pages of 10 rows.
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setWidth("100%");
		userGrid.setHeight100();
		userGrid.setCellHeight(22);
		userGrid.setDataSource(DataSource.get("usercomputer"));
		userGrid.setDataPageSize(10);

		ListGridField bhField = new ListGridField("cid",I18nMsgUtil.getI18nMsg().common_field_machineid(),60);
		ListGridField nameField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip());
		ListGridField userNameField = new ListGridField("username",I18nMsgUtil.getI18nMsg().common_field_username());
		// Shows the policy name instead of the stored id by looking it up in sm_policy. The value
		// is read-only, so changes only come from the apply button.
		ListGridField policyField = new ListGridField("policyid", I18nMsgUtil.getI18nMsg()
				.ApplyByComputerManagePanel_6());
		policyField.setOptionDataSource(DataSource
				.get("sm_policy"));
		policyField.setValueField("id");
		policyField.setDisplayField("name");
		policyField.setCanEdit(false);
		
		ListGridField mijiField = new ListGridField("miji", I18nMsgUtil.getI18nMsg().common_field_dense());
		CodeUtil.setCodeMap(mijiField, "secretlevel");

		// Department is shown by name through the dept data source and is excluded from the filter
		// row; filtering by department happens through the tree.
		ListGridField deptField = new ListGridField("deptid",
				I18nMsgUtil.getI18nMsg().common_field_deptname());
		deptField.setOptionDataSource(DataSource
				.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		userGrid.setFields(bhField, nameField,
				ipField, userNameField, policyField,mijiField, 
				deptField);
		ListGridUtil.setListGridFieldAlignLeft(bhField, nameField,
				ipField, userNameField, policyField,mijiField, 
				deptField);
		userGrid.setAutoFetchData(true);
		// SIMPLE selection with checkboxes lets clicks toggle rows independently, which builds the
		// multi-row selection the apply button reads.
		userGrid.setSelectionType(SelectionStyle.SIMPLE);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		h2.addMember(userGrid);

		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		
		Label l = new Label();
		l.setWidth(19);
		hlayout.addMember(l);
		hlayout.addMember(main);
		addMember(hlayout);
	}

	/**
	 * @return the policyID
	 */
	public String getPolicyID() {
		return policyID;
	}

	/**
	 * @param policyID
	 *            the policyID to set
	 */
	public void setPolicyID(String policyID) {
		// sel must already exist (init has run), and policyID must be an integer string, or
		// Integer.valueOf throws.
		this.policyID = policyID;
		sel.setValue(Integer.valueOf(policyID));
	}

	/**
	 * 刷新策略
	 */
	public void refreshPolicy() {
		// Reloads the selector's options from sm_policy so policies added elsewhere appear.
		sel.fetchData();
	}

	/**
	 * Holds the number of applications still awaited in the current apply run.
	 */
	private synchronized void setCount(int num) {
		this.num = num;
	}

	private synchronized int getCount() {
		return num;
	}

	@Override
	public void setParams(Object... args) {
		// Only stores the ID; unlike setPolicyID, it does not change the selector's value.
		if (args.length > 0) {
			policyID = (String)args[0];
		}
	}
}
