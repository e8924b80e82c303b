/*
 * Builds a share-permission admin panel: a department tree on the left, filled by the remote
 * getDept call, and on the right a form that sets the selected department's share value plus a
 * grid of that department's users whose roleid is 5 or 6. Clicking a tree node or toggling the
 * include-child checkbox goes through leftPanelCheck, which refetches both the user grid and the
 * department form. The fields check, treeGrid, userGrid and form are shared between the two
 * builders and every handler. init calls leftPanelAdd before rightPanelAdd, but the tree callback
 * that uses form and userGrid runs asynchronously, after rightPanelAdd has created them.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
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
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

/**
 * 公文共享授权管理面板
 */
public class ShareManagePanel extends HLayout implements IMenuPanel {
	/**
	 * Include-child-departments flag, default true; leftPanelCriteria reads its current value each
	 * time it builds a filter.
	 */
	private CheckboxItem check;

	/**
	 * Stays null until the getDept response arrives, which is why the handlers test it for null
	 * before reading a selection.
	 */
	private TreeGrid treeGrid;

	/**
	 * Lists the users of the selected department; it is filled through the "userbydept" data
	 * source.
	 */
	private ListGrid userGrid;

	/**
	 * Bound to the "dept" data source; holds the selected department's record so that saveData
	 * writes its share value.
	 */
	private DynamicForm form;

	@Override
	public void setParams(Object... params) {

	}

	@Override
	public void init() {
		// Removes existing members first, so calling init again rebuilds the panel instead of
		// stacking a second copy.
		this.removeMembers(this.getMembers());
		leftPanelAdd();
		rightPanelAdd();
	}

	/**
	 * 添加左侧部门树
	 */
	private void leftPanelAdd() {
		SectionStack stack = new SectionStack();
		stack.setWidth(265);
		stack.setHeight100();
		stack.setShowResizeBar(true);
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().common_section_deptname());
		section.setExpanded(true);
		stack.setSections(new SectionStackSection[] { section });
		HLayout h = new HLayout();

		check = new CheckboxItem("check", I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		check.setDefaultValue(true);

		DynamicForm controlForm = new DynamicForm();
		controlForm.setFields(new FormItem[] { check });
		// 复选框Changed事件
		check.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// The changed and click handlers both refetch with the checkbox's current value,
				// so the new include-child setting applies at once.
				leftPanelCheck(true);
			}
		});
		check.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				leftPanelCheck(true);
			}
		});
		// The tree is added to h only when the remote response arrives, so h stays empty until
		// then.
		leftPanelRefresh(null, h);

		section.setItems(new Canvas[] { h });
		section.setControls(new Canvas[] { controlForm });
		this.addMember(stack);
	}

	/**
	 * 构建部门树并初始化树的各个属性
	 */
	private void leftPanelRefresh(final String selectedID, final HLayout h) {
		// Each result row is read by column: 0 id, 1 name, 2 parentID, 3 include, 5 code and 6
		// share; column 4 is not read.
		DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {
			@Override
			public void onFailure(Throwable caught) {
				System.out.println("-----------------");
				// String.valueOf turns a null message into the text "null" instead of throwing.
				SC.warn(String.valueOf(caught.getMessage()));
			}

			@Override
			public void onSuccess(String[][] result) {
				// A new TreeGrid replaces the field on each successful load.
				treeGrid = new TreeGrid();
				treeGrid.setCanSort(false);
				treeGrid.setShowHeader(false);
				// 点击树事件
				treeGrid.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					// 点击节点的点击事件
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						TreeNode node = (TreeNode) treeGrid.getSelectedRecord();
						// 是文件夹时：已展开则关闭，未展开则打开
						if (node != null && node.getAttributeAsBoolean("isFolder")) {
							if (node.getAttributeAsBoolean("isExpandFlag")) {
								// 关闭节点
								treeGrid.getTree().closeFolder(node);
								// 设置展开标志
								node.setAttribute("isExpandFlag", false);
							} else {
								// 打开节点
								treeGrid.getTree().openFolder(node);
								// 设置展开标志
								node.setAttribute("isExpandFlag", true);
							}
						}
						// The refetch runs on every click, folder or not, so the right side
						// follows the current selection.
						leftPanelCheck(true);
					}
				});
				// 设置树位置
				treeGrid.setTop(20);
				treeGrid.setBodyBackgroundColor("#edf1f4");
				// 树
				Tree tree = new Tree();
				tree.setModelType(TreeModelType.PARENT);
				tree.setNameProperty("name");
				tree.setIdField("id");
				tree.setParentIdField("parentID");
				TreeNode firstNode = null;
				TreeNode[] nodes = new TreeNode[result.length];
				for (int i = 0; i < result.length; i++) {
					TreeNode node = new TreeNode();
					// 树的Id 对应ListGrid的Id
					node.setAttribute("id", Long.parseLong(result[i][0]));
					// 显示树节点名称，deptname
					node.setAttribute("name", result[i][1]);
					// 树的父ID,对应ListGrid的parentId
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("code", result[i][5]);
					node.setAttribute("include", result[i][3]);
					node.setAttribute("share", result[i][6]);
					// 树节点的图标
					node.setAttribute("icon", "department.gif");
					boolean isSelected;
					// With no selectedID only row 0 is chosen; otherwise the row whose id string
					// equals it is chosen (for example "12" matches the row whose column 0 is
					// "12"), and if none matches, firstNode stays null.
					if (selectedID == null) {
						isSelected = (i == 0);
					} else {
						isSelected = selectedID.equals(result[i][0]);
					}
					if (isSelected) {
						node.setAttribute("isSelected", true);
						// 是否展开标志
						node.setAttribute("isExpandFlag", true);
						firstNode = node;
						// The chosen row's id becomes the tree's root value, so rows whose
						// parentID equals it appear as top-level nodes.
						treeGrid.setTreeRootValue(result[i][0]);
						// Loads the chosen department into the form and its users into the grid;
						// this relies on rightPanelAdd having already created both.
						form.editRecord(node);
						userGrid.fetchData(leftPanelCriteria(result[i][0], result[i][5]));
					}
					nodes[i] = node;
				}
				tree.setData(nodes);
				if (treeGrid.getSelectionProperty() == null) {
					// Binding selection to the isSelected attribute makes the chosen node count as
					// selected before any click, so getSelectedRecord works at once.
					treeGrid.setSelectionProperty("isSelected");
				}
				treeGrid.setData(tree);
				treeGrid.getTree().openFolder(firstNode);
				h.addMember(treeGrid);
			}
		});
	}

	/**
	 * 左侧树点击监听
	 */
	private void leftPanelCheck(boolean flag) {
		// Returns null when the tree has not loaded yet or nothing is selected, and a message is
		// shown instead of a fetch.
		ListGridRecord selectedRecord = treeGrid == null ? null : treeGrid.getSelectedRecord();
		if (selectedRecord == null) {
			SC.say(I18nMsgUtil.getI18nMsg().ShareManagePanel_1());
		} else {
			// The users are filtered by department code and the checkbox, and the form is reloaded
			// from the "dept" data source by id.
			userGrid.fetchData(leftPanelCriteria(selectedRecord.getAttributeAsString("id"), selectedRecord.getAttributeAsString("code")));
			form.fetchData(new Criteria("id", selectedRecord.getAttributeAsString("id")));
		}
	}

	/**
	 * 左侧树 userGrid 过滤条件
	 * 
	 * @param deptid
	 *            部门Id
	 * @param deptcode
	 *            部门Code
	 * @return Criteria 查询条件
	 */
	private Criteria leftPanelCriteria(String deptid, String deptcode) {
		// The cast further down requires DeptUtil to return an AdvancedCriteria.
		Criteria criteria = DeptUtil.getDeptFilterCriteria(deptcode, check.getValueAsBoolean());
		AdvancedCriteria c1 = new AdvancedCriteria("roleid", OperatorId.EQUALS, 5);
		AdvancedCriteria c2 = new AdvancedCriteria("roleid", OperatorId.EQUALS, 6);
		AdvancedCriteria c = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[] { c1, c2 });
		// The result is the department filter AND (roleid = 5 OR roleid = 6); for example, a
		// roleid 6 user in the department passes, and a roleid 4 user does not.
		AdvancedCriteria c3 = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] { (AdvancedCriteria) criteria, c });
		return c3;
	}

	/**
	 * 右侧添加
	 */
	private void rightPanelAdd() {
		HLayout rightPanel = new HLayout();
		rightPanel.setOverflow(Overflow.AUTO);
		rightPanel.setWidth("*");
		VLayout main = new VLayout();
		Label spacer = new Label();
		spacer.setHeight(10);
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow titleFlow = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"
				+ I18nMsgUtil.getI18nMsg().ShareManagePanel_2() + "</b></div>");
		titleFlow.setWidth(110);
		h1.addMember(titleFlow);

		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");

		DataSource ds = DataSource.get("userbydept");

		form = new DynamicForm();
		form.setDataSource(DataSource.get("dept"));
		form.setWidth(300);
		// Named "share" so that it edits the department record's share field; its options come
		// from the "share" code list.
		final SelectItem select = new SelectItem("share", I18nMsgUtil.getI18nMsg().ShareManagePanel_3());
		final IButton button = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
		button.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
			@Override
			public void onClick(
					com.smartgwt.client.widgets.events.ClickEvent event) {
				// A department must be selected, because saveData writes the record that
				// editRecord or fetchData last loaded.
				if(treeGrid==null || treeGrid.getSelectedRecord()==null){
					SC.say(I18nMsgUtil.getI18nMsg().ShareManagePanel_4());
				}
				else{
					form.saveData(new DSCallback(){
						@Override
						public void execute(DSResponse response,
								Object rawData, DSRequest request) {
							SC.say(I18nMsgUtil.getI18nMsg().ShareManagePanel_5());
							// The log entry takes the department name from the form values and the
							// chosen option's display text.
							SysLogUtil.deptManageShareLog(form.getValues().get("name").toString(), "", select.getDisplayValue());	
						}});
				}
				
			}
		});
		form.setFields(select);
		CodeUtil.setCodeMap(select,"share");
		HLayout hlayout=new HLayout();
		hlayout.addMember(form);
		hlayout.addMember(button);
		h2.addMember(hlayout);
		hlayout.setWidth(400);
		h2.addMember(new HTMLFlow("<br/>"));

		TabSet tabSet = new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth("98%");

		userGrid = new ListGrid();
		// establish tabs for user
		Tab userTab = new Tab(I18nMsgUtil.getI18nMsg().ShareManagePanel_6());

		tabSet.setTabs(userTab);

		VLayout userCanvas = new VLayout();
		userGrid.setWidth("98%");
		userGrid.setHeight("90%");
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);
		// Rows are fetched ten at a time.
		userGrid.setDataPageSize(10);
		// Checkbox selection, together with SIMPLE selection type, lets each click toggle one row
		// independently.
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		final IButton role = new IButton(I18nMsgUtil.getI18nMsg().ShareManagePanel_7());
		role.setWidth(140);
		role.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
			@Override
			public void onClick(
					com.smartgwt.client.widgets.events.ClickEvent event) {
				final ListGridRecord[] res = userGrid.getSelection();
				// A batch change needs at least one checked user.
				if(res==null || res.length==0){
					SC.say(I18nMsgUtil.getI18nMsg().ShareManagePanel_8());
					return;
				}
				final StringBuilder sbu = new StringBuilder();
				for (ListGridRecord listGridRecord : res) {
					// The ids are joined with a trailing comma; for example, users 3 and 7 give
					// "3,7,".
					sbu.append((listGridRecord.getAttribute("id")) + ",");
				}
				final Dialog dialog = new Dialog();
				dialog.setTitle(I18nMsgUtil.getI18nMsg().ShareManagePanel_7());
				dialog.setIsModal(true);
				// 设置宽度
				dialog.setWidth(300);
				// 设置高度
				dialog.setHeight(170);
				dialog.setMembersMargin(30);

				// This local form and select hide the fields of the same names, so the dialog
				// edits its own choice and not the department form.
				DynamicForm form = new DynamicForm();
				final SelectItem select = new SelectItem("share", I18nMsgUtil.getI18nMsg().ShareManagePanel_9());
				CodeUtil.setCodeMap(select, "share");
				// Preselecting the first option normally gives a value; the empty check below
				// still blocks a missing one.
				select.setDefaultToFirstOption(true);
				form.setFields(select);
				dialog.addItem(form);

				final IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
				okBtn.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						if(select.getValue()==null||"".equals(select.getValue())){
							SC.say(I18nMsgUtil.getI18nMsg().ShareManagePanel_10());
						}
						else{
						// Sends the id list and the chosen share code in a single call.
						DocSafeRemoteService.Util.getInstance().updateUserShareBatch(sbu.toString(), select.getValue().toString(), new AsyncCallback<Void>(){
							@Override
							public void onFailure(Throwable caught) {
								SC.warn(String.valueOf(caught.getMessage()));
							}
							@Override
							public void onSuccess(Void result) {
								SC.say(I18nMsgUtil.getI18nMsg().ShareManagePanel_11());
								SysLogUtil.userManageShareLog(res, select.getDisplayValue());
								// The local records are updated and the grid redrawn instead of
								// refetched, so the new values show without another request.
								for (ListGridRecord listGridRecord : res) {
									listGridRecord.setAttribute("share",select.getValue().toString());
								}
								userGrid.redraw();
								// The dialog closes only on success; after a failure it stays open
								// so the user can retry.
								dialog.destroy();
							}});
						}
					}
				});

				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					@Override
					public void onClick(
							com.smartgwt.client.widgets.events.ClickEvent event) {
						dialog.destroy();
					}
				});
				HLayout hlayout=new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
				hlayout.setMembersMargin(10);
				dialog.setToolbarButtons(new Canvas[] { hlayout });
				dialog.show();
			}
		});

		ListGridField nameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(), 150);
		nameField.setCanEdit(false);
		ListGridField descField = new ListGridField("userdesc", I18nMsgUtil.getI18nMsg().common_field_userdesc());
		descField.setCanEdit(false);
		ListGridField shareField = new ListGridField("share", I18nMsgUtil.getI18nMsg().ShareManagePanel_12(), 120);
		// The share column shows names from the code list and is the only column left editable;
		// editing starts on a click, one cell at a time.
		CodeUtil.setCodeMap(shareField, "share");
		ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
		// The department column shows the name found in the "dept" data source for each user's
		// deptid, and it is kept out of the filter row.
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		deptField.setCanEdit(false);

		userGrid.setFields(new ListGridField[] { nameField, descField, shareField, deptField });
		userGrid.setCanEdit(true);
		userGrid.setEditEvent(ListGridEditEvent.CLICK);
		userGrid.setEditByCell(true);
		userGrid.setSelectionType(SelectionStyle.SIMPLE);
		userGrid.setShowFilterEditor(true);
		SysLogUtil.userManageShareLog(userGrid);
		HLayout toolRole = new HLayout();
		toolRole.setWidth("99%");
		toolRole.setMargin(10);
		toolRole.addMember(role);
		toolRole.setAlign(Alignment.RIGHT);
		userCanvas.addMember(userGrid);
		userCanvas.addMember(toolRole);

		userTab.setPane(userCanvas);

		// h2层绑定tabset
		h2.addMember(tabSet);

		h1.setPageLeft(10);

		h2.setLeft(5);

		main.addMember(spacer);
		main.addMember(h1);
		main.addMember(h2);

		Label gutter = new Label();
		gutter.setWidth(19);
		rightPanel.addMember(gutter);
		rightPanel.addMember(main);
		addMember(rightPanel);
	}

}
