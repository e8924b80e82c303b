/*
 * Builds a department administration screen with a department tree on the left and, on the right,
 * tabs holding a user grid and a role grid. Both grids are filtered by the selected department's
 * code. init clears the panel and rebuilds both sides. The tree, the visible tabs and the toolbar
 * visibility all come from asynchronous server calls, so widgets appear in whatever order the
 * replies return. Clicking a tree node or toggling the child-department checkbox calls
 * leftPanelCheck, which re-filters only the grid that tableIndex points at. The flags isUserFirst
 * and isRoleFirst drive a two-step first load: first a placeholder filter on the id column, then a
 * data-arrived handler that adds the department code prefix and filters again. The dialogs for
 * users, roles, purview and spreadsheet uploads send their changes through the remote service and
 * then refresh rows, the grid or the whole panel.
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
import com.smartgwt.client.types.ExportDisplay;
import com.smartgwt.client.types.ExportFormat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.EnumUtil;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FileItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.validator.CustomValidator;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DepartmentEditDialog;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

public class DepartmentManagePanel extends HLayout implements IMenuPanel{
	/**
	 * The child-department checkbox. When it is checked, the deptcode filter term uses startsWith;
	 * when it is cleared, the term uses equals. It defaults to checked.
	 */
	CheckboxItem check;
	/**
	 * Created inside the getDept callback of leftPanelRefresh, so it stays null until that reply
	 * arrives. leftPanelCheck covers the null case; the other handlers assume the tree already
	 * exists.
	 */
	TreeGrid treeGrid;
	ListGrid userGrid;
	ListGrid roleGrid;
	/**
	 * True until the user grid's data-arrived handler has added the selected department's code
	 * prefix and re-run the filter. The handler clears it, and init sets it back.
	 */
	boolean isUserFirst=true;
	/**
	 * The role-grid counterpart of isUserFirst. The role grid's data-arrived handler clears it,
	 * and the four-argument setDeptListGridFilter sets it back to true whenever it installs the
	 * placeholder filter.
	 */
	boolean isRoleFirst=true;
	TabSet tabSet;
	/**
	 * 0 while the user tab is selected and 1 while the role tab is selected. The tab handlers set
	 * it, and leftPanelCheck re-filters only the grid it names.
	 */
	int tableIndex = 0;
	
	/**
	 * The data source used by the export buttons and by the two upload dialog forms.
	 */
	private DataSource deptuserDS = DataSource.get("deptuser");
	/**
	 * Kept as fields so the tree click handler can disable these buttons for LDAP-icon departments
	 * and the menu callback can hide them.
	 */
	private ImgButton addButton;
	private ImgButton updateButton;
	private ImgButton removeButton;
	
	@Override
	public void init() {
		isUserFirst=true;
		removeMembers(getMembers());
		leftPanelAdd();
		rightPanelAdd();
	}
	/**
	 * Builds the fixed-width section that holds the checkbox, the department toolbar and, once
	 * getDept replies, the tree. The tree goes into the HLayout h, which is placed in the section
	 * before the tree exists.
	 */
	private void leftPanelAdd() {
		SectionStack stack = new SectionStack();
		stack.setWidth(265);
		stack.setHeight100();
		stack.setAnimateSections(false);
		SectionStackSection section = new SectionStackSection();
		section.setTitle("");
		section.setExpanded(true);
		section.setCanCollapse(false);
		stack.setSections(new SectionStackSection[] { section });
		HLayout h = new HLayout();
		check = new CheckboxItem("check",
				I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		check.setDefaultValue(true);
		DynamicForm c = new DynamicForm();
		c.setFields(new FormItem[] { check });
		// Both this changed handler and the click handler below call leftPanelCheck with flag
		// true. That edits only the deptcode term of the current grid's existing filter and leaves
		// its other filter terms in place.
		check.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				leftPanelCheck(true);
			}
		});
		check.addClickHandler(new com.smartgwt.client.widgets.form.fields.events.ClickHandler() {
			@Override
			public void onClick(com.smartgwt.client.widgets.form.fields.events.ClickEvent event) {
				leftPanelCheck(true);
			}
		});

		// selectedID null makes the first returned row the selected node and the tree root value.
		leftPanelRefresh(null, h);

		section.setItems(new Canvas[] { h });

		// Adding a child department needs a selected parent. The new record gets the parent's id,
		// name and code plus ".000" (parent code "001" gives "001.000"), and a share value read
		// from the session "sysConfig" map. The dialog opens only after that session call
		// succeeds.
		addButton = MiscUtil.createImgButton("icon_add.gif",
				I18nMsgUtil.getI18nMsg().DepartmentManagePanel_1(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						final ListGridRecord selectedRecord = treeGrid
								.getSelectedRecord();
						if (selectedRecord == null) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_2());
						} else {
							DocSafeRemoteService.Util.getInstance()
							.getSessionAttribute("sysConfig", new AsyncCallback<Map<Object, Object>>(){
								@Override
								public void onSuccess(
										Map<Object, Object> result) {								
									ListGridRecord newDept = new ListGridRecord();
									newDept.setAttribute("parentID", selectedRecord
											.getAttribute("id"));
									newDept.setAttribute("parentname",
											selectedRecord.getAttribute("name"));
									// String concatenation happens even when the parent code
									// attribute is null, which gives "null.000".
									newDept.setAttribute("code", selectedRecord
											.getAttribute("code")
											+ ".000");
									newDept.setAttribute("share", 
									result.get("newdeptusersecretlevel"));
									DepartmentEditDialog dialog = new DepartmentEditDialog(
											newDept, "dept", true);
									dialog.setTreeGrid(treeGrid);
									dialog.show();
									dialog.setFocus();
								}
								public void onFailure(Throwable caught) {
									SC.say(caught.toString());
									
								}
							});
							
						}
					}
				});
		// Edits the selected tree record itself. The tree grid is handed to the dialog so the
		// dialog can update the node.
		updateButton = MiscUtil.createImgButton("icon_edit.gif",
				I18nMsgUtil.getI18nMsg().DepartmentManagePanel_3(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						ListGridRecord selectedRecord = treeGrid
								.getSelectedRecord();
						if (selectedRecord == null) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_2());
						} else {
							DepartmentEditDialog dialog = new DepartmentEditDialog(
									selectedRecord, "dept", false);
							dialog.setTreeGrid(treeGrid);
							dialog.show();
							dialog.setFocus();
						}
					}
				});
		// Removal is refused when nothing is selected or when the selected node is the tree root.
		// It then needs confirmation, and only after the server reports success is the node
		// removed from the client tree.
		removeButton = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().DepartmentManagePanel_4(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						final ListGridRecord selectedRecord = treeGrid
								.getSelectedRecord();
						if (selectedRecord == null) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_2());
						} else if (treeGrid.getTreeRootValue().equals(
								selectedRecord.getAttribute("id"))) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_5());
						} else {
							SC.confirm(
									I18nMsgUtil.getI18nMsg()
											.DepartmentManagePanel_6(
													selectedRecord
															.getAttributeAsString("name")),
									new BooleanCallback() {
										@Override
										public void execute(Boolean value) {
											// Clicking No or closing the confirm dialog yields a
											// non-true value, and the call stops there.
											if (!Boolean.TRUE.equals(value)) {
												return;
											}
											DocSafeRemoteService.Util
													.getInstance()
													.removeDepartmentByID(Long.parseLong(selectedRecord
																	.getAttribute("id")),
															new AsyncCallback<Boolean>() {
																@Override
																public void onFailure(
																		Throwable caught) {
																	SC.say(caught.toString());
																}

																@Override
																public void onSuccess(
																		Boolean result) {
																	// When the server returns true, the node leaves the
																	// tree. Its parent stops being a folder when its
																	// children attribute is null or empty. The grid is
																	// redrawn, CodeUtil's department maps are rebuilt,
																	// and a department log entry with operation code 3
																	// and the department name is written. When it
																	// returns false, only a message is shown and the
																	// tree is unchanged.
																	if (result) {
																		treeGrid.getTree().remove(
																				(TreeNode) selectedRecord);
																		final ListGridRecord parentRecord = treeGrid.getTree().findById(
																				selectedRecord.getAttribute("parentID"));
																		if((parentRecord.getAttribute("children")==null)||"".equals(parentRecord.getAttribute("children"))){
																			parentRecord.setAttribute("isFolder", false);
																		}
																		treeGrid.redraw();
																		SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_8());
	
																		CodeUtil
																				.initDeptMap();
																		CodeUtil
																				.initAllDeptMap();
																		SysLogUtil.deptManageLog(
																				3,
																				selectedRecord
																						.getAttributeAsString("name"),
																				null);
																	} else {
																		SC.say(I18nMsgUtil.getI18nMsg()
																				.DepartmentManagePanel_9());
																	}
																}
															});
										}
									});
						}
					}
				});
		
		//部门导入
		final ImgButton uploadButton = MiscUtil.createImgButton("icon_import.gif",
				I18nMsgUtil.getI18nMsg().DepartmentManagePanel_10(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						ListGridRecord parentRecord = treeGrid
								.getSelectedRecord();
						if (parentRecord == null) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_2());
						} else {
							new UploadDeptDialog(parentRecord.getAttribute("id"),parentRecord.getAttribute("code")).show();
						}
					}
				});
		// A selected department is checked for, but the export request uses empty criteria. It
		// asks the deptuser data source's "exportDept" operation for four columns as an xls
		// download.
		final ImgButton exportButton = MiscUtil.createImgButton("icon_export.gif",
				I18nMsgUtil.getI18nMsg().DepartmentManagePanel_11(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						ListGridRecord parentRecord = treeGrid
								.getSelectedRecord();
						if (parentRecord == null) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_2());
						} else {
							DSRequest dsRequest = new DSRequest();
							dsRequest.setOperationId("exportDept");
							dsRequest.setExportFields(new String[]{"code","username","useruuid","share"});
							// EnumUtil looks up the ExportFormat constant whose value is "xls".
							dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
							dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD);
							deptuserDS.exportData(new Criteria(), dsRequest);
						}
					}
				});
		// The five department buttons stay visible only when the menu list has an entry whose
		// first element is "2_1_4". Otherwise all five are hidden. If the call fails, nothing is
		// hidden.
		DocSafeRemoteService.Util.getInstance().getMenuItem(
				new AsyncCallback<String[][]>() {
					@Override
					public void onSuccess(String[][] result) {
						for (String[] strings : result) {
							if("2_1_4".equals(strings[0])){
								return ;
							}
						}
						addButton.setVisibility(Visibility.HIDDEN);
						updateButton.setVisibility(Visibility.HIDDEN);
						removeButton.setVisibility(Visibility.HIDDEN);
						uploadButton.setVisibility(Visibility.HIDDEN);
						exportButton.setVisibility(Visibility.HIDDEN);
					}
					@Override
					public void onFailure(Throwable caught) {
					}
				});
		// A 60-pixel empty layout separates the checkbox form from the buttons in the section
		// header.
		HLayout nullLayout = new HLayout();
		nullLayout.setWidth(60);
		section.setControls(new Canvas[] { c, nullLayout, addButton,
				updateButton, removeButton, uploadButton, exportButton });
		addMember(stack);
	}

	/**
	 * Builds a new TreeGrid from the getDept rows, each a string array. Index 0 is the id, 1 the
	 * name, 2 the parent id, 3 "include", 5 the code, 6 "share" and 7 a source marker. The
	 * TreeGrid is assigned to the treeGrid field as soon as the reply arrives, before it is
	 * populated. It is added to h at the end.
	 */
	private void leftPanelRefresh(final String selectedID, final HLayout h) {
		DocSafeRemoteService.Util.getInstance().getDept(
				new AsyncCallback<String[][]>() {
					@Override
					public void onSuccess(String[][] result) {
						treeGrid = new TreeGrid();
						treeGrid.setCanSort(false);// 禁止点击图标排序
						treeGrid.setShowHeader(false);// 隐藏表头
						// A click toggles a folder open or closed using the node's own
						// isExpandFlag attribute, not the tree's open state. It then re-filters
						// the current grid and enables or disables the add, edit and remove
						// buttons according to the node's icon.
						treeGrid.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
							public void onClick(ClickEvent event) {
								final TreeNode node = (TreeNode) treeGrid
										.getSelectedRecord();
								if (node == null) {
									return;
								}
								if (node.getAttributeAsBoolean("isFolder")) {
									if (node
											.getAttributeAsBoolean("isExpandFlag")) {
										treeGrid.getTree().closeFolder(node);
										node.setAttribute("isExpandFlag", false);
									} else {
										treeGrid.getTree().openFolder(node);
										node.setAttribute("isExpandFlag", true);
									}
								}
								leftPanelCheck(true);
								// The icon name is the only marker this handler uses to tell LDAP
								// departments apart. Those nodes get disabled department buttons.
								if(node.getAttribute("icon").equals("department_ldap.gif")){
									addButton.setDisabled(true);
									updateButton.setDisabled(true);
									removeButton.setDisabled(true);
								}else{
									addButton.setDisabled(false);
									updateButton.setDisabled(false);
									removeButton.setDisabled(false);
								}
							}
						});
						treeGrid.setTop(20);
						treeGrid.setBodyBackgroundColor("#edf1f4");

						Tree tree = new Tree();
						// PARENT model links nodes through the parentID attribute to another
						// node's id, so the server rows can arrive in any order.
						tree.setModelType(TreeModelType.PARENT);
						tree.setNameProperty("name");
						tree.setIdField("id");
						tree.setParentIdField("parentID");
						TreeNode t = null;
						TreeNode[] nodes = new TreeNode[result.length];
						for (int i = 0; i < result.length; i++) {
							TreeNode node = new TreeNode();
							// The id is stored as a number while parentID stays a string, and
							// findById in the remove handler looks nodes up by the string
							// parentID.
							node.setAttribute("id", Long.parseLong(result[i][0]));
							node.setAttribute("name", result[i][1]);
							node.setAttribute("parentID", result[i][2]);

							node.setAttribute("include", result[i][3]);
							node.setAttribute("code", result[i][5]);
							node.setAttribute("share", result[i][6]);
							// A row whose index 7 is "2" gets the LDAP icon unless its id is 1.
							// For example, row ["5", …, "2"] shows department_ldap.gif, while row
							// ["1", …, "2"] shows department.gif.
							if(Long.parseLong(result[i][0])!=1&&result[i][7]!=null&&result[i][7].equals("2")){
								node.setAttribute("icon", "department_ldap.gif");
							}else{
								node.setAttribute("icon", "department.gif");
							}
							// With no selectedID, row 0 is chosen. Otherwise the row whose id
							// string equals selectedID is chosen. The chosen node is flagged
							// selected and expanded, kept in t and used as the tree root value.
							boolean isSelected;
							if (selectedID == null) {
								isSelected = i == 0;
							} else {
								isSelected = selectedID.equals(result[i][0]);
							}
							if (isSelected) {
								node.setAttribute("isSelected", true);
								node.setAttribute("isExpandFlag", true);
								t = node;
								treeGrid.setTreeRootValue(result[i][0]);
							}
							nodes[i] = node;
						}

						tree.setData(nodes);
						// Pointing the selection property at "isSelected" makes the grid start
						// with the flagged node selected, which the filters and buttons rely on.
						if(treeGrid.getSelectionProperty()==null){
							treeGrid.setSelectionProperty("isSelected");
						}
						treeGrid.setData(tree);

						// open selected folder
						treeGrid.getTree().openFolder(t);

						h.addMember(treeGrid);
					}

					@Override
					public void onFailure(Throwable caught) {
						System.out.println("-----------------");
						SC.say(caught.toString());
					}

				});
	}

	
	/**
	 * Re-filters whichever grid tableIndex names by the selected department, using the checkbox
	 * value to pick prefix or exact match. flag is passed through to the filter helpers; the role
	 * grid's helper treats false as "install the placeholder filter".
	 */
	public void leftPanelCheck(final boolean flag) {
		// The tree is built asynchronously, so this method can run before the tree exists. In that
		// case the grids are filtered by the online user's own department.
		if(treeGrid==null){
			DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(
					new AsyncCallback<Map>() {
						public void onSuccess(Map result) {
							Criteria defaultCriteria = leftPanelCriteria(result.get("deptid").toString(),
									result.get("deptcode").toString());
							// The caches are invalidated so the following fetches go to the server
							// even when the criteria match an earlier fetch.
							userGrid.invalidateCache();
							roleGrid.invalidateCache();
							userGrid.fetchData(defaultCriteria);
							roleGrid.fetchData(defaultCriteria);
						}
						public void onFailure(Throwable caught) {
						}
					});
			return;
		}
		ListGridRecord selectedRecord = treeGrid
				.getSelectedRecord();
		if (selectedRecord == null) {
			// Reached when the tree exists but no node is selected. The grids keep their current
			// filter.
			SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_2());
		} else {
			if(tableIndex==0)
			{
				ListGridUtil.setDeptListGridFilter(userGrid, treeGrid, flag, check.getValueAsBoolean());
			}
			else if(tableIndex==1)
			{
				setDeptListGridFilter(roleGrid, treeGrid, flag, check.getValueAsBoolean());
			}
		
		}
	}

	/**
	 * Only the department code and the checkbox state go into the criteria, which
	 * DeptUtil.getDeptFilterCriteria builds.
	 */
	final Criteria leftPanelCriteria(String deptid, String deptcode) {
		return DeptUtil.getDeptFilterCriteria(deptcode, check.getValueAsBoolean());
	}

	/**
	 * Lays out the right side: a 10-pixel spacer, a title bar and a bordered box holding the tab
	 * set. Both grids are created here before rightPanelUserGrid runs, because that method
	 * registers data-arrived handlers on the role grid too. Tabs are added only after getMenuItem
	 * replies.
	 */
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
		h1.setAlign(Alignment.LEFT);

		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;FLOAT: left; MARGIN-LEFT: 12px;line-height:35px;\"><b align=\"left\">"
						+ I18nMsgUtil.getI18nMsg().DepartmentManagePanel_12()
						+ "</b></div>");
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");

		tabSet = new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth("98%");

		Tab userTab = new Tab(I18nMsgUtil.getI18nMsg()
				.DepartmentManagePanel_13());
		Tab roleTab = new Tab(I18nMsgUtil.getI18nMsg()
				.DepartmentManagePanel_14());

		h2.addMember(tabSet);

		// Tab user selection sets tableIndex to 0. While isUserFirst is still set, the filter
		// helper gets false; after the first prefixed load it gets true and edits the deptcode
		// term in place.
		main.addMember(l2);// 首先占位10个px,小细节注意如果没有占位layout则上边会顶住,题目下方的白边与其他不同
		main.addMember(h1);
		main.addMember(h2);

		userTab.addTabSelectedHandler(new TabSelectedHandler() {

			@Override
			public void onTabSelected(TabSelectedEvent event) {
				tableIndex = 0;
				if(isUserFirst)
				{
					ListGridUtil.setDeptListGridFilter(userGrid, treeGrid, false, check.getValueAsBoolean());
				}
				else
				{
					ListGridUtil.setDeptListGridFilter(userGrid, treeGrid, true, check.getValueAsBoolean());
				}
				
			}
		});
		roleTab.addTabSelectedHandler(new TabSelectedHandler() {

			@Override
			public void onTabSelected(TabSelectedEvent event) {
				// While isRoleFirst is set, the helper replaces the role grid's filter with the
				// placeholder id term. The role grid's data-arrived handler then adds the
				// department prefix and filters again.
				tableIndex = 1;
				if(isRoleFirst)
				{
					setDeptListGridFilter(roleGrid, treeGrid, false, check.getValueAsBoolean());
				}
				else
				{
					setDeptListGridFilter(roleGrid, treeGrid, true, check.getValueAsBoolean());
				}
				
			}
		});

		userGrid = new ListGrid();
		roleGrid = new ListGrid();

		// Both grids use the "userbydept" data source, so they list the same user rows with
		// different columns.
		DataSource ds = DataSource.get("userbydept");
		
		userGrid.setDataSource(ds);
		roleGrid.setDataSource(ds);
		
		
		Label l=new Label();
		l.setWidth(19);
		hlayout.addMember(l);
		hlayout.addMember(main);

		addMember(hlayout);

		// The panes are built after both grids exist and the layout is attached.
		userTab.setPane(rightPanelUserGrid());
		roleTab.setPane(rightPanelRoleGrid());

		// The user tab is added for a "2_1_1" entry and the role tab for a "2_1_3" entry, in the
		// order the entries come back. With neither entry, the tab set stays empty.
		DocSafeRemoteService.Util.getInstance().getMenuItem(
				new AsyncCallback<String[][]>() {
					@Override
					public void onSuccess(String[][] result) {
						for (String[] strings : result) {
							if ("2_1_1".equals(strings[0])) {
								tabSet.addTab(userTab);
							} else if("2_1_3".equals(strings[0])) {
								tabSet.addTab(roleTab);
							}
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						SC.say(caught.toString());
					}
				});
	}

	/**
	 * Configures the user grid with checkbox multi-selection, a filter row and paging of 40 rows.
	 * It then registers the shared data-arrived handlers and builds the toolbar for adding,
	 * editing, deleting, setting purview, uploading, exporting and LDAP sync.
	 */
	private VLayout rightPanelUserGrid() {

		VLayout userCanvas = new VLayout();
		userCanvas.setWidth100();
		userGrid.setWidth("98%");
		userGrid.setHeight("90%");
		userGrid.setCellHeight(22);
		userGrid.setDataPageSize(40);
		userGrid.setShowFilterEditor(true);
		userGrid.setShowRowNumbers(true);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		userGrid.setSelectionType(SelectionStyle.SIMPLE);
		// The id and deptcode columns are one pixel wide, so they barely show. They still carry
		// filter-row criteria: id with notEqual and deptcode with startsWith, the terms that the
		// data-arrived handlers rewrite.
		ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.NOT_EQUAL);
		  
		ListGridField deptcodeField = new ListGridField("deptcode", "deptcode", 1);
		deptcodeField.setFilterOperator(OperatorId.STARTS_WITH);

		ListGridField nameField = new ListGridField("username",
				I18nMsgUtil.getI18nMsg().common_field_username(), 100);
		nameField.setCanEdit(false);
		ListGridField roleField = new ListGridField("roleid", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_15(), 100);
		roleField.setOptionDataSource(DataSource.get("sm_role"));
		roleField.setValueField("id");
		roleField.setDisplayField("rolename");
		roleField.setCanReorder(true);

		ListGridField mihiField = new ListGridField(
				"miji",
				I18nMsgUtil.getI18nMsg().common_field_dense(),
				90);
		CodeUtil.setCodeMap(mihiField, "secretlevel");
		ListGridField shareField = new ListGridField("share", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_16(), 90);
		CodeUtil.setCodeMap(shareField, "share");
		ListGridField descField = new ListGridField(
				"userdesc",
				I18nMsgUtil.getI18nMsg().common_field_userdesc());
		descField.setShowHover(true);
		ListGridField loginnameField = new ListGridField("loginname", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_17(), 130);
		loginnameField.setShowHover(true);
		ListGridField sourceField = new ListGridField("source", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_18(), 90);
		CodeUtil.setCodeMap(sourceField, "deptusersource");
		ListGridField emailField = new ListGridField("email", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_19(), 140);
		RegExpValidator emailValidator = new RegExpValidator();
		emailValidator.setErrorMessage(I18nMsgUtil.getI18nMsg()
				.DepartmentManagePanel_20());
		emailValidator
				.setExpression("^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
		emailField.setValidators(emailValidator);
		ListGridField deptUserField = new ListGridField(
				"deptid",
				I18nMsgUtil.getI18nMsg().common_field_deptname(),
				120);
		deptUserField.setCanEdit(false);
		deptUserField.setOptionDataSource(DataSource.get("dept"));
		deptUserField.setValueField("id");
		deptUserField.setDisplayField("name");
		deptUserField.setCanEdit(false);
		deptUserField.setCanFilter(false);
		
		ListGridUtil.setListGridFieldAlignLeft(nameField,roleField,mihiField,shareField,
				descField,loginnameField,sourceField,deptUserField);
		
		// The grid's columns are set only when this call returns. With the DSeclevel module
		// present, the miji and share columns are included; without it, they are left out. On
		// failure no fields are set.
		DocSafeRemoteService.Util.getInstance().isHasModule("DSeclevel",
				new AsyncCallback<Boolean>() {
					public void onFailure(java.lang.Throwable caught) {
					}
					
					public void onSuccess(Boolean result) {
						
						if (result) {
							userGrid.setFields(idField,deptcodeField,nameField,roleField,mihiField,shareField,descField,loginnameField,
									sourceField,deptUserField);
						} else {
							userGrid.setFields(idField,deptcodeField,nameField,roleField,descField,loginnameField,
									sourceField,deptUserField);
						}
					}
					
					
				});
		// Registers the data-arrived handlers of both grids. roleGrid must already be created,
		// which rightPanelAdd does before calling this method.
		setDeptListGridFilter();
		userCanvas.addMember(userGrid);

		// Adding a user needs a selected department that does not carry the LDAP icon. Defaults
		// are built from the department id and the session "sysConfig" map: role id 6, secret and
		// share levels, userkey, useruuid, source "1", version markers "1" and a fixed password
		// attribute. The dialog class is then chosen by the DSeclevel module check.
		IButton addButton = new IButton(I18nMsgUtil.getI18nMsg()
				.DepartmentManagePanel_21());
		addButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				final ListGridRecord deptRecord = treeGrid.getSelectedRecord();
				final String deptID = deptRecord == null ? null : deptRecord
						.getAttribute("id");
				if (deptID == null) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_2());
				} else {
				TreeNode node = (TreeNode) treeGrid
				.getSelectedRecord();
				if (node.getAttribute("icon").equals("department_ldap.gif")) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_22());
					return;
				}
					final ListGridRecord defaultValue = new ListGridRecord();
					defaultValue.setAttribute("deptid", deptID);
					final Map<Object, Object> sysConfig=new HashMap<Object, Object>();

					DocSafeRemoteService.Util.getInstance()
					.getSessionAttribute(
						   	"sysConfig",
							new AsyncCallback<Map<Object, Object>>(){ 
							@Override
							public void onSuccess(
									Map<Object, Object> result) 
							{
								// The password attribute is a fixed literal, set the same way for
								// every new user.
								defaultValue.setAttribute("password","QWIxMjM0NTY=");
								defaultValue.setAttribute("roleid", 6);
								defaultValue.setAttribute("miji", result.get("newusersecretlevel"));
								defaultValue.setAttribute("share", result.get("newdeptusersecretlevel"));
								defaultValue.setAttribute("userkey", result.get("userkey"));
								defaultValue.setAttribute("useruuid", result.get("useruuid"));
								defaultValue.setAttribute("applyresultmessageVer", "1");
								defaultValue.setAttribute("approvalmessageVer", "1");
								defaultValue.setAttribute("source", "1");
								DocSafeRemoteService.Util.getInstance().isHasModule("DSeclevel",
										new AsyncCallback<Boolean>() {
											public void onFailure(java.lang.Throwable caught) {
											}
											
											public void onSuccess(Boolean result) {
												UserEditDialog dialog;
												if (result) {		
													dialog = new UserEditDialog(
															defaultValue, "user",
															DepartmentManagePanel.this, true);
													// Both dialog variants are initialised with (false,
													// false) for a new user. The modify button instead
													// passes flags derived from getUserRoleEditable.
													dialog.init(false, false);
													dialog.show();
													dialog.setFocus();
												} else {
													UserEditDialog2 dialog2 = new UserEditDialog2(
															defaultValue, "user",
															DepartmentManagePanel.this, true);
													dialog2.init(false, false);
													dialog2.show();
													dialog2.setFocus();
												}							
												}
										});
								
							}
							
							@Override
							public void onFailure(Throwable caught) {
								SC.say(caught.toString());
							}
							
						});				
			
			}}

			
		});

		// Editing requires exactly one selected user. The server returns two rows of flags, one
		// per user id. Row 0 and row 1 for this single user are negated and passed to dialog init,
		// the same negation the role grid stores as isbind and isshenpi.
		IButton modifyButton = new IButton(I18nMsgUtil.getI18nMsg().common_modify());
		modifyButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (userGrid.getSelection().length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_select_user());
				} else if (userGrid.getSelection().length > 1) {
					SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_23());
				} else {
					final Long[] userid={Long.valueOf(userGrid.getSelectedRecord().getAttributeAsString("id"))};
						
					DocSafeRemoteService.Util.getInstance().getUserRoleEditable(userid, new AsyncCallback<Boolean[][]>(){

						@Override
						public void onFailure(Throwable caught) {
							SC.say(caught.toString());
						}

						@Override
						public void onSuccess(final Boolean[][] result1) {
							// A null reply or a reply whose first row length differs from the one
							// requested id stops silently, and no dialog opens.
							if(result1 == null || userid.length != result1[0].length)
								return;
							DocSafeRemoteService.Util.getInstance().isHasModule("DSeclevel",
									new AsyncCallback<Boolean>() {

										@Override
										public void onFailure(Throwable caught) {
											
										}

										@Override
										public void onSuccess(Boolean result) {
											if(result){
												UserEditDialog dialog = new UserEditDialog(
														userGrid.getSelectedRecord(),
														"user", DepartmentManagePanel.this,false);
												dialog.init(!result1[0][0],!result1[1][0]);
												dialog.show();
												dialog.setFocus();
											}else{
												UserEditDialog2 dialog = new UserEditDialog2(
														userGrid.getSelectedRecord(),
														"user", DepartmentManagePanel.this,false);
												dialog.init(!result1[0][0],!result1[1][0]);
												dialog.show();
												dialog.setFocus();
											}
										}
								
							});
						}
						
					});
					
					
				}
			}

		});

		// Deletion goes through canRemove, which checks each user with the server before asking
		// for confirmation.
		IButton removeButton = new IButton(I18nMsgUtil.getI18nMsg().common_delete());
		removeButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (userGrid.getSelection().length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_select_user());
				} else {
					canRemove(userGrid.getSelection());
				}

			}
		});
		
		// Batch purview editing joins the selected ids with ";" and drops the trailing separator.
		// Ids 3 and 7 give "3;7". The selection is non-empty here, so deleteCharAt has a character
		// to remove.
		IButton modify = new IButton(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_24());
		modify.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord[] res = userGrid.getSelection();
				if (res == null || res.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.common_select_user());
					return;
				}
				StringBuilder sbu = new StringBuilder();
				for (ListGridRecord s : userGrid.getSelection()) {
					sbu.append(s.getAttribute("id") + ";");
				}
				sbu = sbu.deleteCharAt(sbu.length() - 1);
				
				PurviewDialog dialog = new PurviewDialog(sbu.toString(),res);
				dialog.show();
			}
			
		});
		
		// Importing users needs a selected department. Its id and code go into the upload request
		// as the target of the imported rows.
		IButton upload = new IButton(I18nMsgUtil.getI18nMsg().common_upload());
		upload.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord parentRecord = treeGrid
						.getSelectedRecord();
				if (parentRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_2());
				} else {
					new UploadUserDialog(parentRecord.getAttribute("id"),parentRecord.getAttribute("code")).show();
				}
			}
			
		});
		
		// Exports eight user columns through the deptuser data source's "exportUser" operation. It
		// uses empty criteria, so the export does not depend on the tree selection.
		IButton export = new IButton(I18nMsgUtil.getI18nMsg().common_export());
		export.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				DSRequest dsRequest = new DSRequest();
				dsRequest.setOperationId("exportUser");
				dsRequest.setExportFields(new String[]{"username","userdesc","deptcode","useruuid","deptname","share","miji","roleid"});
				dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
				dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD);
				deptuserDS.exportData(new Criteria(), dsRequest);
			}
		});
		
		// Starts a server-side LDAP sync of departments and users. On true the whole panel is
		// rebuilt through init; on false a message is shown; on failure nothing happens.
		IButton ldap = new IButton(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_26());
		ldap.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				DocSafeRemoteService.Util.getInstance().synchroDeptUserFromLdap(new AsyncCallback<Boolean>(){

					@Override
					public void onFailure(Throwable caught) {
						
					}

					@Override
					public void onSuccess(Boolean result) {
						if(result){
							SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_27());
							init();
						}else{
							SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_28());
						}
						
					}
					
				});
				
			}
			
		});

		HLayout buttonLayout = new HLayout();
		buttonLayout.setMargin(10);
		buttonLayout.setWidth("99%");
		buttonLayout.setMembersMargin(10);
		buttonLayout.addMember(addButton);
		buttonLayout.addMember(modifyButton);
		buttonLayout.addMember(removeButton);
		buttonLayout.addMember(modify);
		buttonLayout.addMember(upload);
		buttonLayout.addMember(export);
		buttonLayout.addMember(ldap);
		buttonLayout.setAlign(Alignment.RIGHT);
		userCanvas.addMember(buttonLayout);
		return userCanvas;
	}

	/**
	 * These counters are shared by all asynchronous replies of one canRemove batch. removeNum
	 * counts replies, and removeMessage gathers the names of blocked users and any error text.
	 */
	int removeNum = 0;
    String removeMessage = "";
    
	/**
	 * Rejects the whole batch without calling the server if any selected record has source "2".
	 * Otherwise it resets the counters and sends one remote removability check per record.
	 * Whichever reply arrives last decides what happens, because every reply increments removeNum.
	 */
	final void canRemove(final ListGridRecord[] records) {
		for (ListGridRecord record : records) {
			if (record.getAttribute("source") != null && record.getAttribute("source").equals("2")) {
				SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_29());
				return;
			}
		}
		removeNum = 0;
    	removeMessage = "";
		for (ListGridRecord record : records) {
			
			DocSafeRemoteService.Util.getInstance().canRemove(
					Long.valueOf(record.getAttributeAsString("id")),
					Constant.CAN_REMOVE_USER,
					new AsyncCallback<Boolean>(){

				@Override
				public void onFailure(Throwable caught) {
					// A failed check still counts as a reply. Its error line goes into
					// removeMessage, so a batch with any failure ends without the confirm dialog.
					removeNum ++;
		    		removeMessage +=record.getAttribute("username")+" 删除发生了错误：" + caught.toString()+"\n";
		    		if(removeNum == records.length)
		    		{
		    			SC.say(removeMessage);
		    			removeMessage = "";
		    			removeNum = 0;
		    		}
				}

				@Override
				public void onSuccess(Boolean result) {
					// A false result marks the user as blocked by appending "name, " to
					// removeMessage.
					removeNum ++;
					if(!result)
					{
						removeMessage +=record.getAttribute("username")+", ";
					}
					// After the last reply: when no user is blocked, the delete is confirmed, then
					// each user is kept as an EntityUserDelete, removed through the data source
					// and logged, and the policy version is reset once. Otherwise the blocked
					// names are shown ("a, b, " becomes "a, b"). The counters are then reset for
					// the next batch.
					if(removeNum == records.length)
		    		{
		    			if(removeMessage.length() == 0)
		    			{
		    				SC.confirm(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().DepartmentManagePanel_30(records.length), new BooleanCallback() {
		    					public void execute(Boolean value) {
		    						if (Boolean.TRUE.equals(value)) {
		    							for (ListGridRecord record : records) {
		    								Map map = JSOHelper.convertToMap(record.getJsObj());
		    								Iterator it = map.keySet().iterator();
		    								// drop SmartGWT's internal "$" attributes before saving
		    								while (it.hasNext()) {
		    									if (((String) it.next()).startsWith("$")) {
		    										it.remove();
		    									}
		    								}
		    								// The stripped record map is stored as an
		    								// EntityUserDelete by naming that class under
		    								// "entityName" before saveDocObject.
		    								map.put("entityName", "com.welmeria.docsafe.server.entity.EntityUserDelete");
		    								DocSafeRemoteService.Util.getInstance().saveDocObject(map, new DefaultAsyncCallback<Void>());
		    								// The row is removed through the grid's own data
		    								// source ("userbydept"), and a user-delete log entry
		    								// is written for each name.
		    								userGrid.getDataSource().removeData(record);
		    								SysLogUtil.userManageDeleteLog(record.getAttributeAsString("username"));
		    							}
		    							SysLogUtil.resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
		    						}
		    					}
		    				});
		    			}
		    			else
		    			{
		    				SC.say(I18nMsgUtil.getI18nMsg().common_remind(), removeMessage.substring(0, removeMessage.length() - 2)
		    						+ I18nMsgUtil.getI18nMsg().DepartmentManagePanel_32());
		    			}
		    			removeMessage = "";
		    			removeNum = 0;
		    		}
				}});
		}
	}
	
	/**
	 * 重新刷新用户列表
	 */
	public void refreshUserList() {
		// Re-runs the fetch with the filter row's current criteria, which still hold the
		// department term, so the list reloads without changing the filter.
		userGrid.filterByEditor();
	}

	
	/**
	 * Configures the role grid with checkbox selection, hidden id and deptcode filter columns,
	 * read-only isbind and isshenpi columns and a department column. The bind and approval columns
	 * are not fetched values: the role grid's data-arrived handler fills them from
	 * getUserRoleEditable. The toolbar offers single and batch role changes.
	 */
	private VLayout rightPanelRoleGrid() {
		roleGrid.setWidth("98%");
		roleGrid.setHeight("90%");
		roleGrid.setCellHeight(22);
		roleGrid.setDataPageSize(40);
		roleGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		roleGrid.setShowFilterEditor(true);
		roleGrid.setShowRowNumbers(true);
		ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.NOT_EQUAL);
		
		ListGridField deptcodeField = new ListGridField("deptcode", "deptcode", 1);
		deptcodeField.setFilterOperator(OperatorId.STARTS_WITH);

		ListGridField roleField = new ListGridField("roleid", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_15());
		roleField.setOptionDataSource(DataSource.get("sm_role"));
		roleField.setValueField("id");
		roleField.setDisplayField("rolename");
		roleField.setCanReorder(true);
		
		ListGridField bindField = new ListGridField("isbind", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_33(), 150);
		bindField.setCanEdit(false);
		
		ListGridField shenpiField = new ListGridField("isshenpi", I18nMsgUtil
				.getI18nMsg().DepartmentManagePanel_34(), 150);
		shenpiField.setCanEdit(false);
		
		ListGridField nameRoleField = new ListGridField("username", I18nMsgUtil
				.getI18nMsg().common_field_username(), 150);
		nameRoleField.setCanEdit(false);
		
		ListGridField deptRoleField = new ListGridField("deptid", I18nMsgUtil
				.getI18nMsg().common_field_deptname(), 120);
		deptRoleField.setOptionDataSource(DataSource.get("dept"));
		deptRoleField.setValueField("id");
		deptRoleField.setDisplayField("name");

		deptRoleField.setCanEdit(false);
		deptRoleField.setCanFilter(false);
		ListGridUtil.setListGridFieldAlignLeft(nameRoleField,roleField,bindField,shenpiField,deptRoleField);
		roleGrid.setFields(idField,deptcodeField,nameRoleField, roleField, bindField, shenpiField, deptRoleField);
		roleGrid.setSelectionType(SelectionStyle.SIMPLE);
		// Hands the grid to the role logging helper once during setup, separate from the
		// per-change log calls in the save handlers.
		SysLogUtil.userManageRoleLog(roleGrid);

		// Changes the role of exactly one user. The select is preset to the user's current role.
		// Its options are every role with id ≥ 1, or only roles 5 and 6 when the user's isbind
		// flag is true.
		IButton role = new IButton(I18nMsgUtil.getI18nMsg()
				.DepartmentManagePanel_35());
		role.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final ListGridRecord[] res = roleGrid.getSelection();
				if (res == null || res.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_25());
					return;
				}
				if (res.length > 1) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_36());
				} else {
					final String id = roleGrid.getSelectedRecord().getAttribute(
							"id");
					final int roleid = roleGrid.getSelectedRecord().getAttributeAsInt("roleid");
					final boolean isbind = roleGrid.getSelectedRecord().getAttributeAsBoolean("isbind");
					final Dialog dialog = new Dialog();
					dialog.setTitle(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_35());
					dialog.setIsModal(true);
					dialog.setWidth(300);
					dialog.setHeight(200);
					dialog.setMembersMargin(50);
					DynamicForm form = new DynamicForm();
					
					final SelectItem select = new SelectItem("role", I18nMsgUtil
							.getI18nMsg().DepartmentManagePanel_15());
					select.setOptionDataSource(DataSource.get("sm_role"));
					select.setValueField("id");
					select.setDisplayField("rolename");
					
					AdvancedCriteria c = new AdvancedCriteria("id",
							OperatorId.GREATER_OR_EQUAL, 1);

					if(isbind)
					{
						// For example, a user whose row shows isbind true can only be moved
						// between roles 5 and 6.
						c = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[]{
								new AdvancedCriteria("id",OperatorId.EQUALS,5),
								new AdvancedCriteria("id",OperatorId.EQUALS,6)
						});
					}
					select.setOptionCriteria(c);
					
					form.setFields(select);
					form.setValue("role",roleid);
					dialog.addItem(form);

					IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
					okBtn.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// An empty selection is refused before any server call.
							if (select.getValue() == null
									|| "".equals(select.getValue())) {
								SC.say(I18nMsgUtil.getI18nMsg()
										.DepartmentManagePanel_37());
								return;
							}
							DocSafeRemoteService.Util.getInstance()
									.updateUserRoleBatch(id,
											select.getValue().toString(),
													new AsyncCallback<Void>() {
														@Override
														public void onFailure(Throwable caught) {
															SC.say(caught.toString());
														}
			
														@Override
														public void onSuccess(Void result) {
															SC.say(I18nMsgUtil.getI18nMsg()
																	.DepartmentManagePanel_38());
															dialog.hide();
															SysLogUtil.userManageRoleLog(res, select.getDisplayValue());
															// On success the new role id is written into the
															// selected rows and each row is redrawn, so the grid
															// shows the change without a new fetch.
															for(ListGridRecord r: res) {
																r.setAttribute("roleid", select.getValue().toString());
																roleGrid.refreshRow(roleGrid.getRecordIndex(r));
															}
														}
					});
						}
					});
					IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
					cancelBtn.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							dialog.cancelClick();
						}
					});

					HLayout hlayout = new HLayout();
					hlayout.setAlign(Alignment.CENTER);
					hlayout.setLayoutTopMargin(50);
					hlayout.setMembersMargin(10);
					okBtn.setAlign(Alignment.CENTER);
					cancelBtn.setAlign(Alignment.CENTER);
					hlayout.addMember(okBtn);
					hlayout.addMember(cancelBtn);
					dialog.setToolbarButtons(hlayout);

					dialog.show();
				}
			}
		});
		// Sets one role for all selected users at once. The ids are joined with "," and the
		// trailing comma is kept (3 and 7 give "3,7,"). Only roles 5 and 6 are offered, and 5 is
		// preselected.
		IButton plrole = new IButton(I18nMsgUtil.getI18nMsg()
				.DepartmentManagePanel_39());
		plrole.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final ListGridRecord[] res = roleGrid.getSelection();
				if (res == null || res.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.DepartmentManagePanel_25());
					return;
				}
				final StringBuilder sbu = new StringBuilder();
				for (ListGridRecord s : res) {
					sbu.append(s.getAttribute("id") + ",");
				}
				final Dialog dialog = new Dialog();
				dialog.setTitle(I18nMsgUtil.getI18nMsg()
						.DepartmentManagePanel_39());
				dialog.setIsModal(true);
				dialog.setWidth(300);
				dialog.setHeight(200);
				dialog.setMembersMargin(50);
				final DynamicForm form = new DynamicForm();
				final SelectItem select = new SelectItem("role", I18nMsgUtil
						.getI18nMsg().DepartmentManagePanel_15());
				select.setOptionDataSource(DataSource.get("sm_role"));
				select.setValueField("id");
				select.setDisplayField("rolename");
				AdvancedCriteria c = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[]{
						new AdvancedCriteria("id",OperatorId.EQUALS,5),
						new AdvancedCriteria("id",OperatorId.EQUALS,6)
				});
				select.setOptionCriteria(c);
				
				form.setFields(select);
				form.setValue("role", 5.0);
				dialog.addItem(form);

				IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
				okBtn.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						if (select.getValue() == null
								|| "".equals(select.getValue())) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.DepartmentManagePanel_37());
							return;
						}
						DocSafeRemoteService.Util.getInstance()
								.updateUserRoleBatch(sbu.toString(),
										select.getValue().toString(),
										new AsyncCallback<Void>() {
											@Override
											public void onFailure(Throwable caught) {
												SC.say(caught.toString());
											}

											@Override
											public void onSuccess(Void result) {
												SC.say(I18nMsgUtil.getI18nMsg()
														.DepartmentManagePanel_40());
												dialog.hide();
												SysLogUtil.userManageRoleLog(res, select.getDisplayValue());
												for(ListGridRecord r: res) {
													r.setAttribute("roleid", select.getValue().toString());
													roleGrid.refreshRow(roleGrid.getRecordIndex(r));
												}
											}

										});
					}
				});
				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						dialog.cancelClick();
					}
				});

				HLayout hlayout = new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				hlayout.setLayoutTopMargin(50);
				hlayout.setMembersMargin(10);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
				dialog.setToolbarButtons(hlayout);

				dialog.show();
			}
		});

		// Turns off the prompt about unsaved edits when the grid is re-filtered or re-fetched.
		roleGrid.setConfirmDiscardEdits(false);
		HLayout toolRole = new HLayout();
		toolRole.setWidth("99%");
		toolRole.setMargin(10);
		toolRole.setMembersMargin(10);
		toolRole.addMember(role);
		toolRole.addMember(plrole);
		toolRole.setAlign(Alignment.RIGHT);

		VLayout roleCanvas = new VLayout();
		roleCanvas.addMember(roleGrid);
		roleCanvas.addMember(toolRole);
		return roleCanvas;
	}

	/**
	 * A tree node whose attribute names match the tree configuration in leftPanelRefresh: id,
	 * parentID and name, plus isFolder stored as the given string.
	 */
	public static class SimpleTreeNode extends TreeNode {
		public SimpleTreeNode(Long id, String name, String parentID,
				String isFolder) {
			setId(id);
			setParentID(parentID);
			setName(name);
			setIsFolder(isFolder);
		}

		public void setId(Long value) {
			setAttribute("id", value);
		}

		public void setParentID(String value) {
			setAttribute("parentID", value);
		}

		public void setName(String name) {
			setAttribute("name", name);
		}

		public void setIsFolder(String value) {
			setAttribute("isFolder", value);
		}
	}

	/**
	 * Edits purview settings for the users whose ids are joined in ids. Each setting has a
	 * checkbox beside a value item that starts disabled. Only settings whose checkbox has enabled
	 * the value item are sent, so unchecked settings are left out of the batch update.
	 */
	class PurviewDialog extends Dialog{

		public PurviewDialog(final String ids,final ListGridRecord[] res) {
			 setTitle(I18nMsgUtil.getI18nMsg()
						.DepartmentManagePanel_41());
			 	setIsModal(true);
				setWidth(400);
				setHeight(450);
				setMembersMargin(10);
				
				final HLayout mainLayout = new HLayout();
				mainLayout.setWidth100();
				mainLayout.setHeight100();
				
				HLayout layout1 = new HLayout();
				layout1.setWidth("20%");
				HLayout layout2 = new HLayout();
				layout2.setWidth("20%");
				
				final DynamicForm form = new DynamicForm();
				form.setNumCols(4);
				form.setWidth("*");
				form.setAlign(Alignment.CENTER);
				
				mainLayout.addMember(layout1);
				mainLayout.addMember(form);
				mainLayout.addMember(layout2);
				
				// The two header texts are form values shown by the StaticTextItems below, not
				// item titles.
				form.setValue("checkTitle", I18nMsgUtil
						.getI18nMsg().DepartmentManagePanel_42());
				form.setValue("purviewTitle", I18nMsgUtil
						.getI18nMsg().DepartmentManagePanel_43());
				 StaticTextItem checkTitle = new StaticTextItem ("checkTitle","");
				 checkTitle.setWrap(false);
				 StaticTextItem purviewTitle = new StaticTextItem ("purviewTitle","");
				 purviewTitle.setWrap(false);
				 
				 final CheckboxItem mijiCheck = new CheckboxItem("mijicheck",""); 
				 SelectItem mihiField = new SelectItem("miji",
						 I18nMsgUtil.getI18nMsg().common_field_dense()); 
				 mihiField.setWrapTitle(false);
				 CodeUtil.setCodeMap(mihiField, "secretlevel");
				 setCheckItem(mijiCheck, mihiField);
				 
				 final CheckboxItem swdmjkzCheck = new CheckboxItem("swdmjkzcheck",""); 
				 final CheckboxItem swdmjkzField = new CheckboxItem("swdmjkz",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_44()); 
				 setCheckItem(swdmjkzCheck, swdmjkzField);
				 
				 final CheckboxItem swdqqkzCheck = new CheckboxItem("swdqqkzcheck",""); 
				 final CheckboxItem swdqqkzField = new CheckboxItem("swdqqkz",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_45()); 
				 setCheckItem(swdqqkzCheck, swdqqkzField);
				 
				 final CheckboxItem wjwfCheck = new CheckboxItem("wjwfcheck",""); 
				 final CheckboxItem wjwfField = new CheckboxItem("wjwf",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_46()); 
				 setCheckItem(wjwfCheck, wjwfField);
				 
				 final CheckboxItem wjjmCheck = new CheckboxItem("wjjmcheck",""); 
				 final CheckboxItem wjjmField = new CheckboxItem("wjjm",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_47()); 
				 setCheckItem(wjjmCheck, wjjmField);
				 
				 final CheckboxItem lxsqCheck = new CheckboxItem("lxsqcheck",""); 
				 final CheckboxItem lxsqField = new CheckboxItem("lxsq",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_48()); 
				 setCheckItem(lxsqCheck, lxsqField);
				 
				 final CheckboxItem cjwfCheck = new CheckboxItem("cjwfcheck",""); 
				 final CheckboxItem cjwfField = new CheckboxItem("cjwf",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_49()); 
				 setCheckItem(cjwfCheck, cjwfField);
				 
				 final CheckboxItem cjjmCheck = new CheckboxItem("cjjmfcheck",""); 
				 final CheckboxItem cjjmField = new CheckboxItem("cjjm",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_50()); 
				 setCheckItem(cjjmCheck, cjjmField);
				 
				 final CheckboxItem wjdjCheck = new CheckboxItem("wjdjcheck",""); 
				 final CheckboxItem wjdjField = new CheckboxItem("wjdj",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_51()); 
				 setCheckItem(wjdjCheck, wjdjField);
				 
				 final CheckboxItem djwdfwxzCheck = new CheckboxItem("djwdfwxzcheck",""); 
				 final SelectItem djwdfwxzField = new SelectItem("djwdfwxz",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_52());
				 djwdfwxzField.setWrapTitle(false);
				 // Multiple selection lets several "docpurview" codes be chosen for this setting.
				 // The same applies to sqwdfwxz below.
				 djwdfwxzField.setMultiple(true);
				 
				 CodeUtil.setCodeMap(djwdfwxzField, "docpurview");
				 setCheckItem(djwdfwxzCheck, djwdfwxzField);
				 
				 final CheckboxItem wjsqCheck = new CheckboxItem("wjsqcheck",""); 
				 final CheckboxItem wjsqField = new CheckboxItem("wjsq",
				 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_53());
				 setCheckItem(wjsqCheck, wjsqField);
				 
				 final CheckboxItem sqwdfwxzCheck = new CheckboxItem("sqwdfwxzcheck",""); 
				 final SelectItem sqwdfwxzField = new SelectItem("sqwdfwxz",
				 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_54());
				 sqwdfwxzField.setWrapTitle(false);
				 sqwdfwxzField.setMultiple(true);
				 CodeUtil.setCodeMap(sqwdfwxzField, "docpurview");
				 setCheckItem(sqwdfwxzCheck, sqwdfwxzField);
				 
				 form.setFields(checkTitle,purviewTitle,mijiCheck,mihiField,swdmjkzCheck,swdmjkzField,
						 swdqqkzCheck,swdqqkzField,wjwfCheck,wjwfField,wjjmCheck,wjjmField,lxsqCheck,lxsqField,
						 cjwfCheck,cjwfField,cjjmCheck,cjjmField,wjdjCheck,wjdjField,djwdfwxzCheck,djwdfwxzField,
						 wjsqCheck,wjsqField,sqwdfwxzCheck,sqwdfwxzField);
				addItem(mainLayout);

				
				IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
				okBtn.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						final Map purviewMap = new HashMap();
						// An item's disabled state mirrors its checkbox, so it decides whether the
						// key goes into purviewMap.
						if(!form.getItem("miji").getDisabled())
						{
							purviewMap.put("miji", mihiField.getValue());
						}
						if(!form.getItem("swdmjkz").getDisabled())
						{
							// Boolean.TRUE.equals turns an unset checkbox (null) into false, so an
							// enabled but never-clicked checkbox sends false.
							purviewMap.put("swdmjkz", Boolean.TRUE.equals(swdmjkzField.getValue()));
						}
						if(!form.getItem("swdqqkz").getDisabled())
						{
							purviewMap.put("swdqqkz", Boolean.TRUE.equals(swdqqkzField.getValue()));
						}
						if(!form.getItem("wjwf").getDisabled())
						{
							purviewMap.put("wjwf", Boolean.TRUE.equals(wjwfField.getValue()));
						}
						if(!form.getItem("wjjm").getDisabled())
						{
							purviewMap.put("wjjm", Boolean.TRUE.equals(wjjmField.getValue()));
						}
						if(!form.getItem("lxsq").getDisabled())
						{
							purviewMap.put("lxsq", Boolean.TRUE.equals(lxsqField.getValue()));
						}
						if(!form.getItem("cjwf").getDisabled())
						{
							purviewMap.put("cjwf", Boolean.TRUE.equals(cjwfField.getValue()));
						}
						if(!form.getItem("cjjm").getDisabled())
						{
							purviewMap.put("cjjm", Boolean.TRUE.equals(cjjmField.getValue()));
						}
						if(!form.getItem("wjdj").getDisabled())
						{
							purviewMap.put("wjdj", Boolean.TRUE.equals(wjdjField.getValue()));
						}
						if(!form.getItem("djwdfwxz").getDisabled())
						{
							// The selected value's string form is wrapped in single quotes. An
							// empty selection is sent as null under the key, which is still
							// present in the map.
							purviewMap.put("djwdfwxz", djwdfwxzField.getValue()==null? null:"'"+djwdfwxzField.getValue().toString()+"'");
						}
						if(!form.getItem("wjsq").getDisabled())
						{
							purviewMap.put("wjsq", Boolean.TRUE.equals(wjsqField.getValue()));
						}
						if(!form.getItem("sqwdfwxz").getDisabled())
						{
							purviewMap.put("sqwdfwxz", sqwdfwxzField.getValue()==null? null:"'"+sqwdfwxzField.getValue().toString()+"'");
						}
						
						DocSafeRemoteService.Util.getInstance()
								.updateUserPurviewBatch(ids,purviewMap,
										new AsyncCallback<Void>() {
											@Override
											public void onFailure(Throwable caught) {
												SC.say(caught.toString());
											}
											@Override
											public void onSuccess(Void result) {
												SC.say(I18nMsgUtil.getI18nMsg()
														.DepartmentManagePanel_55());
												hide();
												
												// Purview logging runs only after the server call
												// succeeds, using the records selected when the
												// dialog opened.
												SysLogUtil.userManagePurviewLog(res);
												
											}
					});
					}
				});
				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						cancelClick();
					}
				});

				HLayout hlayout = new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				hlayout.setLayoutTopMargin(50);
				hlayout.setMembersMargin(10);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
				setToolbarButtons(hlayout);
		}
		
		/**
		 * Disables the value item at once and ties its enabled state to the checkbox. Checking
		 * enables it; clearing disables it again.
		 */
		public void setCheckItem(final CheckboxItem checkItem,final FormItem valueItem)
		{
			valueItem.setDisabled(true);
			checkItem.addChangedHandler(new ChangedHandler() {
				
				@Override
				public void onChanged(ChangedEvent event) {
					if(checkItem.getValueAsBoolean()){
						valueItem.setDisabled(false);
					}else{
						valueItem.setDisabled(true);
					}
				}
			});
		}
	}
	
	/**
	 * Edits secret level, share level and department for a batch of users. Defaults come from the
	 * first selected record. Secret level starts enabled, while share and department start
	 * disabled. The department checkbox is locked when any selected user has source "2". After a
	 * successful save the user grid is re-filtered.
	 */
	class ModifyDialog extends Dialog{

		public ModifyDialog(final String ids,final ListGridRecord[] res) {
			 setTitle(I18nMsgUtil.getI18nMsg()
						.DepartmentManagePanel_56());
			 	setIsModal(true);
				setWidth(400);
				setHeight(230);
				setMembersMargin(10);
				
				final HLayout mainLayout = new HLayout();
				mainLayout.setWidth100();
				mainLayout.setHeight100();
				
				HLayout layout1 = new HLayout();
				layout1.setWidth("20%");
				HLayout layout2 = new HLayout();
				layout2.setWidth("20%");
				
				final DynamicForm form = new DynamicForm();
				form.setNumCols(4);
				form.setWidth("*");
				form.setAlign(Alignment.CENTER);
				
				mainLayout.addMember(layout1);
				mainLayout.addMember(form);
				mainLayout.addMember(layout2);
				
				form.setValue("checkTitle", I18nMsgUtil
						.getI18nMsg().DepartmentManagePanel_42());
				form.setValue("purviewTitle", I18nMsgUtil
						.getI18nMsg().DepartmentManagePanel_57());
				 StaticTextItem checkTitle = new StaticTextItem ("checkTitle","");
				 checkTitle.setWrap(false);
				 StaticTextItem purviewTitle = new StaticTextItem ("purviewTitle","");
				 purviewTitle.setWrap(false);
				 
				 final CheckboxItem mijiCheck = new CheckboxItem("mijicheck",""); 
				 mijiCheck.setDefaultValue(true);
				 SelectItem mihiField = new SelectItem("miji",
						 I18nMsgUtil.getI18nMsg().common_field_dense()); 
				 mihiField.setWrapTitle(false);
				 CodeUtil.setSecretLevelCodeMap(mihiField);
				 mihiField.setDefaultValue(res[0].getAttributeAsString("miji"));
				 setCheckItem(mijiCheck, mihiField);
				 // setCheckItem disables every value item it is given. This line re-enables the
				 // secret level to match its checkbox, which defaults to checked.
				 mihiField.setDisabled(false);
				 
				 final CheckboxItem shareCheck = new CheckboxItem("sharecheck",""); 
				 shareCheck.setDefaultValue(false);
				 SelectItem shareField = new SelectItem("share",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_16()); 
				 shareField.setWrapTitle(false);
				 CodeUtil.setCodeMap(shareField, "share");
				 shareField.setDefaultValue(res[0].getAttributeAsString("share"));
				 setCheckItem(shareCheck, shareField);
				 shareField.setDisabled(true);
				 
				 final CheckboxItem deptCheck = new CheckboxItem("deptcheck",""); 
				 deptCheck.setDefaultValue(false);
				 SelectItem deptField = new SelectItem("deptid",
						 I18nMsgUtil.getI18nMsg().DepartmentManagePanel_58()); 
				 deptField.setWrapTitle(false);
				 CodeUtil.setDeptIDMap(deptField,false);
				 deptField.setDefaultValue(res[0].getAttributeAsString("deptid"));
				 setCheckItem(deptCheck, deptField);
				 deptField.setDisabled(true);
				 for(ListGridRecord listGridRecord : res) {
					 if (listGridRecord.getAttribute("source") != null && listGridRecord.getAttribute("source").equals("2")) {
						 deptCheck.setDisabled(true);
						 break;
					 }
				 }
				
				form.setFields(checkTitle,purviewTitle,mijiCheck,mihiField,
						shareCheck,shareField,deptCheck,deptField);
				
				addItem(mainLayout);

				
				IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
				okBtn.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						// Validation runs before building the map, so invalid form values stop the
						// save.
						if (!form.validate()) {// 验证表单的合法性
							return;
						}
						final Map purviewMap = new HashMap();
						if(!form.getItem("miji").getDisabled())
						{
							purviewMap.put("miji", mihiField.getValue());
						}
						if(!form.getItem("share").getDisabled())
						{
							purviewMap.put("share", shareField.getValue());
						}
						if(!form.getItem("deptid").getDisabled())
						{
							purviewMap.put("deptid", deptField.getValue());
						}
						
						DocSafeRemoteService.Util.getInstance()
								.updateUserPurviewBatch(ids,purviewMap,
										new AsyncCallback<Void>() {
											@Override
											public void onFailure(Throwable caught) {
											}
											@Override
											public void onSuccess(Void result) {
												SC.say(I18nMsgUtil.getI18nMsg()
														.DepartmentManagePanel_59());
												hide();
												// Reloads the user grid with its current filter so
												// the changed values show.
												userGrid.filterByEditor();
												SysLogUtil.userManagePurviewLog(res);
											}
					});
					}
				});
				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						cancelClick();
					}
				});

				HLayout hlayout = new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				hlayout.setLayoutTopMargin(30);
				hlayout.setMembersMargin(10);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
				setToolbarButtons(hlayout);
		}
		
		public void setCheckItem(final CheckboxItem checkItem,final FormItem valueItem)
		{
			valueItem.setDisabled(true);
			checkItem.addChangedHandler(new ChangedHandler() {
				
				@Override
				public void onChanged(ChangedEvent event) {
					if(checkItem.getValueAsBoolean()){
						valueItem.setDisabled(false);
					}else{
						valueItem.setDisabled(true);
					}
				}
			});
		}
	}
	
	@Override
	public void setParams(Object... values) {

	}
	
	/**
	 * Registers the data-arrived handlers that keep both grids' filter criteria in shape. These
	 * handlers are also what turn the placeholder first load into a department-filtered load.
	 */
	private void setDeptListGridFilter() {
		userGrid.addDataArrivedHandler(new DataArrivedHandler() {

			@Override
			public void onDataArrived(DataArrivedEvent event) {
				// As the role grid below: every arrival replaces the "id" criteria with "id
				// notEqual <current millis>", and the first arrival after the placeholder filter
				// adds the selected department's prefix and filters again.
				Criteria criteria = userGrid.getFilterEditorCriteria();
				// With no filter-row criteria there is nothing to rewrite, and the handler stops.
				if (criteria == null) {
					return;
				}
				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "notEqual");
				List criteriaList = JSOHelper.convertToList(criteria
						.getAttributeAsJavaScriptObject("criteria"));
				List tempList = new ArrayList();
				for (Object criteriaMap : criteriaList) {
					if (criteriaMap != null
							&& ((Map) criteriaMap).get("fieldName") != null
							&& ((Map) criteriaMap).get("fieldName").toString()
									.equals("id")) {
						tempList.add(criteriaMap);
					}
				}
				// Matching terms are collected first and removed in a second loop, so the list is
				// not changed while it is being iterated.
				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}
				criteriaList.add(map);
				// The deptcode prefix is added only on the first arrival. Later arrivals keep
				// whatever deptcode term the tab and tree handlers installed.
				if(isUserFirst)
				{
					Map map1 = new HashMap();
					// The selected tree node must exist by now, because its code is read directly.
					map1.put("value",
							treeGrid.getSelectedRecord().getAttributeAsString("code"));
					map1.put("fieldName", "deptcode");
					map1.put("operator",
							"startsWith");
					criteriaList.add(map1);
				}
				criteria.setAttribute("criteria", JSOHelper
						.convertToJavaScriptArray(criteriaList.toArray()));
				userGrid.setFilterEditorCriteria(criteria);
				if(isUserFirst)
				{
					// The flag is cleared before filterByEditor, so the arrival caused by this
					// refilter does not add the prefix a second time.
					isUserFirst=false;
					userGrid.filterByEditor();
				}
			}
			
		});
		
		roleGrid.addDataArrivedHandler(new DataArrivedHandler() {

			@Override
			public void onDataArrived(DataArrivedEvent event) {
				Criteria criteria = roleGrid.getFilterEditorCriteria();
				if (criteria == null) {
					return;
				}

				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "notEqual");

				List criteriaList = JSOHelper.convertToList(criteria
						.getAttributeAsJavaScriptObject("criteria"));
				List tempList = new ArrayList();
				for (Object criteriaMap : criteriaList) {
					if (criteriaMap != null
							&& ((Map) criteriaMap).get("fieldName") != null
							&& ((Map) criteriaMap).get("fieldName").toString()
									.equals("id")) {
						tempList.add(criteriaMap);
					}
				}
				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}

				criteriaList.add(map);
				if(isRoleFirst)
				{
					Map map1 = new HashMap();
					map1.put("value",
							treeGrid.getSelectedRecord().getAttributeAsString("code"));
					map1.put("fieldName", "deptcode");
					map1.put("operator",
							"startsWith");
					criteriaList.add(map1);
				}
				criteria.setAttribute("criteria", JSOHelper
						.convertToJavaScriptArray(criteriaList.toArray()));
				roleGrid.setFilterEditorCriteria(criteria);
				if(isRoleFirst)
				{
					isRoleFirst=false;
					roleGrid.filterByEditor();
				}
				// After the criteria are rewritten, the records in the arrived row range are
				// collected and sent to the server to learn, per user, which flags allow role
				// editing.
				final List<ListGridRecord> records = ListGridUtil.getRecords(roleGrid, "id", event.getStartRow(), event
						.getEndRow());
				Long[] userid = new Long[records.size()];
				for(int i=0;i<userid.length;i++)
				{
					userid[i] = Long.valueOf(records.get(i).getAttributeAsString("id"));
				}
				DocSafeRemoteService.Util.getInstance().getUserRoleEditable(userid, new AsyncCallback<Boolean[][]>(){

					@Override
					public void onFailure(Throwable caught) {
						SC.say(caught.toString());
					}

					@Override
					public void onSuccess(final Boolean[][] result) {
						// A null reply or a length mismatch leaves the rows with their previous
						// flags.
						if(result == null || records.size() != result[0].length)
							return;
						// Row 1 of the reply enables the row, and its negation becomes isshenpi.
						// The negation of row 0 becomes isbind. With row 0 {true,false} and row 1
						// {true,false}, the first record is enabled with both flags false, and the
						// second is disabled with both flags true.
						for(int i=0;i<records.size();i++)
						{
							records.get(i).setEnabled(result[1][i]);
							records.get(i).setAttribute("isbind", !result[0][i]);
							records.get(i).setAttribute("isshenpi", !result[1][i]);
							roleGrid.refreshRow(roleGrid.getRecordIndex(records.get(i)));
						}
					}
					
				});
			}
			
		});
	}
	
	/**
	 * With flag false, the grid's filter is replaced by an AdvancedCriteria "and" of a single
	 * term, id equals the current millisecond count, and isRoleFirst is set so the next arrival
	 * adds the department prefix. With flag true, the filter-row criteria are edited: the old
	 * deptcode term is replaced by one for the selected department's code.
	 */
	public void setDeptListGridFilter(ListGrid listGrid,TreeGrid deptTreeGrid,boolean flag,boolean isContainChild) {
		if(!flag)
		{
			Criteria criteria = new Criteria();
			criteria.setAttribute("_constructor", "AdvancedCriteria");
			criteria.setAttribute("operator", "and");

			List list = new ArrayList();
			Map map = new HashMap();
			map.put("value", System.currentTimeMillis());
			map.put("fieldName", "id");
			map.put("operator", "equals");
			list.add(map);

			criteria.setAttribute("criteria", JSOHelper
					.convertToJavaScriptArray(list.toArray()));

			listGrid.filterData(criteria);
			isRoleFirst=true;
		}
		else
		{
			Criteria criteria = listGrid.getFilterEditorCriteria();
			if (criteria == null) {
				return;
			}

			List criteriaList = JSOHelper.convertToList(criteria
					.getAttributeAsJavaScriptObject("criteria"));
			
			if (criteriaList != null) {
				List tempList = new ArrayList();
				for (Object criteriaMap : criteriaList) {
					// Terms whose fieldName is another field are kept. Terms for deptcode, and
					// terms with no fieldName at all such as nested groups, are removed.
					if (((Map) criteriaMap).get("fieldName") != null
							&& !((Map) criteriaMap).get("fieldName").toString()
									.equals("deptcode")) {
						continue;
					}
					tempList.add(criteriaMap);
				}
				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}

				Map map = new HashMap();
				map
						.put("value", deptTreeGrid.getSelectedRecord()
								.getAttributeAsString("code"));
				map.put("fieldName", "deptcode");
				// With children included, code "001.002" matches "001.002" and "001.002.003". With
				// children excluded, only "001.002" matches.
				if(isContainChild)
				{
					map.put("operator",
							"startsWith");
				}
				else
				{
					map.put("operator",
							"equals");
				}
				criteriaList.add(map);
				criteria.setAttribute("criteria", JSOHelper
						.convertToJavaScriptArray(criteriaList.toArray()));
				listGrid.filterData(criteria);
			}
			
		}
		
	}
	/**
	 * Uploads a user spreadsheet into the department given by id and code. The file must be named
	 * with a ".xls" ending, which also rejects ".xlsx" and an upper-case ".XLS". A sample table
	 * shows the expected columns. The upload goes through the deptuser data source's "uploadUser"
	 * operation, and on success the whole panel is rebuilt.
	 */
	class UploadUserDialog  extends Dialog
	{
		public UploadUserDialog(final String id, final String code) {
			setTitle(I18nMsgUtil.getI18nMsg()
					.DepartmentManagePanel_66());
			setIsModal(true);
			setWidth(450);
			setHeight(350);
			setMembersMargin(10);

			final VLayout mainLayout = new VLayout();
			mainLayout.setWidth100();
			mainLayout.setHeight100();
			
			final DynamicForm fileForm = new DynamicForm();
			fileForm.setDataSource(deptuserDS);
			fileForm.setWrapItemTitles(false);
			fileForm.setMargin(15);
			fileForm.setWidth(420);
			fileForm.setNumCols(2);
			fileForm.setLayoutAlign(Alignment.RIGHT);
			
			final FileItem fileItem = new FileItem("content",I18nMsgUtil.getI18nMsg()
					.DepartmentManagePanel_60()); 
			fileItem.setWrapTitle(false);
			fileItem.setRequired(true);
			fileItem.setWidth(250);
			
			CustomValidator fileValidtor = new CustomValidator(){

				@Override
				protected boolean condition(Object value) {
					// A null value fails this check too, alongside the required flag.
					if(value != null && value.toString().endsWith(".xls"))
						return true;
					setErrorMessage(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_61());
					return false;
				}
				
			};
			fileItem.setValidators(fileValidtor);
			fileForm.setFields(fileItem);
			
			StringBuilder builder = new StringBuilder();
			
			builder
				.append("<span style=\"color: #FF0000;font-weight: bold;\">").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_62()).append("</span>");
			builder.append("<table width=\"400\" border=\"1\">");
			builder.append("  <tr>");
			builder.append("    <td width=\"100\">").append(I18nMsgUtil.getI18nMsg().UserDeptDMI_user_upload_cell_0()).append("</td>");
			builder.append("    <td width=\"150\">").append(I18nMsgUtil.getI18nMsg().UserDeptDMI_user_upload_cell_1()).append("</td>");
			builder.append("    <td width=\"150\">").append(I18nMsgUtil.getI18nMsg().UserDeptDMI_user_upload_cell_2()).append("</td>");
			builder.append("  </tr>");
			builder.append("  <tr>");
			builder.append("    <td>").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_67()).append("</td>");
			builder.append("    <td>").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_68()).append("</td>");
			builder.append("    <td>001</td>");
			builder.append("  </tr>");
			builder.append("  <tr>");
			builder.append("    <td>").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_69()).append("</td>");
			builder.append("    <td>").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_70()).append("</td>");
			builder.append("    <td>001.002</td>");
			builder.append("  </tr>");
			builder.append("</table>");
			final HTMLFlow htmlFlow=new HTMLFlow(builder.toString());
			
			mainLayout.addMember(fileForm);
			mainLayout.addMember(htmlFlow);
			addItem(mainLayout);

			IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_upload());
			okBtn.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					//验证表单的合法性
					if (!fileForm.validate()) {
						return;
					}
	                DSRequest request = new DSRequest();
	                request.setOperationId("uploadUser");
	                // The form values are copied into the request data together with the target
	                // department's code and id, and the request is passed to saveData.
	                Map map= fileForm.getValues();
	                map.put("code", code);
	                map.put("id", id);
	                request.setData(map);
					fileForm.saveData(new DSCallback(){

						@Override
						public void execute(DSResponse response,
								Object rawData, DSRequest request) {
							// The response's "upload" attribute holds "ok" on success, and the
							// count comes from "uploadSize". Any other value is shown to the user
							// as the message.
							if(response.getAttributeAsString("upload").equals("ok")){
								SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_71(response.getAttributeAsInt("uploadSize")));
								DepartmentManagePanel.this.init();
							}else{
								SC.say(response.getAttributeAsString("upload"));
							}
						}
						
					},request);
				}
			});
			IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
			cancelBtn.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					cancelClick();
				}
			});

			HLayout hlayout = new HLayout();
			hlayout.setAlign(Alignment.CENTER);
			hlayout.setLayoutTopMargin(30);
			hlayout.setMembersMargin(10);
			okBtn.setAlign(Alignment.CENTER);
			cancelBtn.setAlign(Alignment.CENTER);
			hlayout.addMember(okBtn);
			hlayout.addMember(cancelBtn);
			setToolbarButtons(hlayout);
		}
	}
	/**
	 * The department counterpart of UploadUserDialog. It sends the file through the "uploadDept"
	 * operation with the parent department's id and code, shows a two-column sample table and
	 * rebuilds the panel when the response's "upload" attribute is "ok".
	 */
	class UploadDeptDialog  extends Dialog
	{
		public UploadDeptDialog(final String id, final String code) {
			setTitle(I18nMsgUtil.getI18nMsg()
					.DepartmentManagePanel_10());
			setIsModal(true);
			setWidth(450);
			setHeight(350);
			setMembersMargin(10);

			final VLayout mainLayout = new VLayout();
			mainLayout.setWidth100();
			mainLayout.setHeight100();
	
			final DynamicForm fileForm = new DynamicForm();
			fileForm.setDataSource(deptuserDS);
			fileForm.setWrapItemTitles(false);
			fileForm.setMargin(15);
			fileForm.setWidth(420);
			fileForm.setNumCols(2);
			fileForm.setLayoutAlign(Alignment.RIGHT);
			
			final FileItem fileItem = new FileItem("content",I18nMsgUtil.getI18nMsg()
					.DepartmentManagePanel_60()); 
			fileItem.setWrapTitle(false);
			fileItem.setRequired(true);
			fileItem.setWidth(250);
			
			CustomValidator fileValidtor = new CustomValidator(){

				@Override
				protected boolean condition(Object value) {
					if(value != null && value.toString().endsWith(".xls"))
						return true;
					setErrorMessage(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_61());
					return false;
				}
				
			};
			fileItem.setValidators(fileValidtor);
			fileForm.setFields(fileItem);
			
			StringBuilder builder = new StringBuilder();
			
			builder
				.append("<span style=\"color: #FF0000;font-weight: bold;\">").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_62()).append("</span>");
			builder.append("<table width=\"400\" border=\"1\">");
			builder.append("  <tr>");
			builder.append("    <td width=\"200\">").append(I18nMsgUtil.getI18nMsg().UserDeptDMI_dept_upload_cell_0()).append("</td>");
			builder.append("    <td width=\"200\">").append(I18nMsgUtil.getI18nMsg().UserDeptDMI_dept_upload_cell_1()).append("</td>");
			builder.append("  </tr>");
			builder.append("  <tr>");
			builder.append("    <td>001.002</td>");
			builder.append("    <td>").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_63_1()).append("</td>");
			builder.append("  </tr>");
			builder.append("  <tr>");
			builder.append("    <td>001.003</td>");
			builder.append("    <td>").append(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_63_2()).append("</td>");
			builder.append("  </tr>");
			builder.append("</table>");
			final HTMLFlow htmlFlow=new HTMLFlow(builder.toString());
			
			mainLayout.addMember(fileForm);
			mainLayout.addMember(htmlFlow);
			addItem(mainLayout);

			IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_upload());
			okBtn.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					//验证表单的合法性
					if (!fileForm.validate()) {
						return;
					}
	                DSRequest request = new DSRequest();
	                request.setOperationId("uploadDept");
	                Map map= fileForm.getValues();
	                map.put("code", code);
	                map.put("id", id);
	                request.setData(map);
					fileForm.saveData(new DSCallback(){

						@Override
						public void execute(DSResponse response,
								Object rawData, DSRequest request) {
							// As with the user upload, a value other than "ok" is shown as the
							// message and the panel is left as it is.
							if(response.getAttributeAsString("upload").equals("ok")){
								SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_64(response.getAttributeAsInt("uploadSize")));
								DepartmentManagePanel.this.init();
							}else{
								SC.say(response.getAttributeAsString("upload"));
							}
						}
						
					},request);
				}
			});
			IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
			cancelBtn.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					cancelClick();
				}
			});

			HLayout hlayout = new HLayout();
			hlayout.setAlign(Alignment.CENTER);
			hlayout.setLayoutTopMargin(30);
			hlayout.setMembersMargin(10);
			okBtn.setAlign(Alignment.CENTER);
			cancelBtn.setAlign(Alignment.CENTER);
			hlayout.addMember(okBtn);
			hlayout.addMember(cancelBtn);
			setToolbarButtons(hlayout);
		}
	}
}
