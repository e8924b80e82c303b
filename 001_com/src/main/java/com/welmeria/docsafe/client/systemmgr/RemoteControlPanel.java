/*
 * Builds a two-pane remote-control screen. On the left is a department tree loaded by the getDept
 * RPC; on the right is a paged grid of client machines from the "remotecontrol" data source, with
 * shutdown, restart, stop and uninstall buttons. Clicking a department or the
 * include-child-departments checkbox goes through leftPanelCheck, which hands the filtering to
 * ListGridUtil. Every time grid data arrives, offline rows are disabled, the filter-editor
 * criteria are rewritten and the header message is refreshed. The shared isFirst flag makes the
 * first arrival add the department clause and run filterByEditor once; init resets that flag and
 * rebuilds both panes.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

public class RemoteControlPanel extends HLayout implements IMenuPanel {
	// firstOpen
	private boolean isFirst = true;
	/** 左侧部门列表 */
	private TreeGrid deptTreeGrid; // 部门树
	/** 是否包含子部门 */
	private CheckboxItem check;
	/** 右侧文字显示面板 */
	HTMLFlow message;
	/**
	 * Package-visible because the confirm callback reads the selection through the owner's panel.
	 */
	ListGrid userGrid;
	private HLayout h;

	/**
	 * Rebuilds the whole screen. The left pane is added before the right one, but the department
	 * tree itself arrives later through an RPC, after userGrid already exists.
	 */
	@Override
	public void init() {
		// init lists
		removeMembers(getMembers());
		// Re-arms the first-arrival logic so the rebuilt grid gets the department clause and an
		// initial filterByEditor.
		isFirst = true;
		// left panel
		leftPanelAdd();
		// right panel
		rightPanelAdd();
	}

	/**
	 * Creates a resizable 265-pixel section holding the department tree, with the include-children
	 * checkbox as the section's control. The tree is added into h asynchronously.
	 */
	private void leftPanelAdd() {
		SectionStack statck = new SectionStack();
		statck.setWidth(265);
		statck.setHeight100();
		statck.setShowResizeBar(true);
		// header

		SectionStackSection section = new SectionStackSection();

		section.setTitle(I18nMsgUtil.getI18nMsg()
				.common_section_deptname());
		section.setExpanded(true);
		// body
		statck.setSections(section);

		// h is placed in the section now as an empty container; leftPanelDeptRefresh fills it once
		// the department list returns.
		h = new HLayout();

		// 是否包含子部门
		check = new CheckboxItem("check", I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		check.setDefaultValue(true);
		DynamicForm c = new DynamicForm();
		c.setFields(check);

		// Both the change handler and the click handler re-filter with isRefresh true;
		// leftPanelCheck reads the checkbox value at that moment.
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
		check.setVisible(true);
		// A null id makes the first returned department the selected one.
		leftPanelDeptRefresh(null, h);
		section.setItems(h);
		section.setControls(c);
		addMember(statck);
	}

	/**
	 * Fetches departments and builds a parent-id tree from them. Each row is read as [0] numeric
	 * id, [1] name, [2] parent id, [3] include, [5] code and [6] share; index 4 is not read. The
	 * selected department is then filtered once.
	 */
	private void leftPanelDeptRefresh(final String selectedID, final HLayout h) {
		DocSafeRemoteService.Util.getInstance().getDept(
				new AsyncCallback<String[][]>() {
					@Override
					public void onFailure(Throwable caught) {
						System.out.println("-----------------");
						SC.say(I18nMsgUtil.getI18nMsg().common_excute_failed());
					}

					@Override
					public void onSuccess(java.lang.String[][] result) {
						// Each successful load creates a new TreeGrid and appends it to h.
						deptTreeGrid = new TreeGrid();
						deptTreeGrid.setCanSort(false);
						deptTreeGrid.setShowHeader(false);

						// A click on a folder node toggles it open or closed using the node's own
						// isExpandFlag attribute rather than querying the tree; any click then
						// re-filters the user grid.
						deptTreeGrid.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {

							@Override
							public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
								TreeNode node = (TreeNode) deptTreeGrid
										.getSelectedRecord();
								if (node != null && node.getAttributeAsBoolean("isFolder")) {
									// 非叶子部门，展开或者折叠
									if (node.getAttributeAsBoolean("isExpandFlag")) {
										// 折叠
										deptTreeGrid.getTree().closeFolder(node);
										node.setAttribute("isExpandFlag", false);
									} else {
										// 展开
										deptTreeGrid.getTree().openFolder(node);
										node.setAttribute("isExpandFlag", true);
									}
								}
								// 过滤部门信息
								leftPanelCheck(true);
							}
						});

						deptTreeGrid.setTop(20);
						deptTreeGrid.setBodyBackgroundColor("#edf1f4");
						// In the PARENT model, a node's parentID value is matched against other
						// nodes' id to build the hierarchy.
						Tree tree = new Tree();
						tree.setModelType(TreeModelType.PARENT); // parent ID
																	// tree model
						tree.setNameProperty("name");
						tree.setIdField("id");
						tree.setParentIdField("parentID");

						TreeNode selectedNode = null;

						TreeNode[] nodes = new TreeNode[result.length];
						for (int i = 0; i < result.length; i++) {
							TreeNode node = new TreeNode();
							// A row whose id is not numeric makes parseLong throw, which ends this
							// callback before the tree is shown.
							node.setAttribute("id", Long.parseLong(result[i][0]));
							node.setAttribute("name", result[i][1]);
							node.setAttribute("parentID", result[i][2]);
							node.setAttribute("include", result[i][3]);
							node.setAttribute("code", result[i][5]);
							node.setAttribute("share", result[i][6]);
							node.setAttribute("icon", "department.gif");

							// With no requested id, row 0 is chosen; otherwise the row whose id
							// string equals selectedID is chosen. For example, selectedID "12"
							// picks the row whose [0] is "12". If nothing matches, no node is
							// flagged and selectedNode stays null.
							boolean isSelectDept = (selectedID == null ? i == 0
									: (selectedID.equals(result[i][0])));
							if (isSelectDept) {
								// 默认选择第一个
								node.setAttribute("isSelected", true);
								node.setAttribute("isExpandFlag", true);
								selectedNode = node;
								deptTreeGrid.setTreeRootValue(result[i][0]);
							}
							nodes[i] = node;
						}
						tree.setData(nodes);

						// Points the grid's selection at the isSelected attribute, so the node
						// flagged above starts out selected.
						if (deptTreeGrid.getSelectionProperty() == null) {
							deptTreeGrid.setSelectionProperty("isSelected");
						}
						deptTreeGrid.setData(tree);

						deptTreeGrid.getTree().openFolder(selectedNode);
						h.addMember(deptTreeGrid);

						// Initial filter without refresh; userGrid and check already exist because
						// init built both panes before this async callback can run.
						leftPanelCheck(false);
					}
				});
	}

	// 部门过滤
	private void leftPanelCheck(boolean isRefresh) {
		// 选中的部门
		ListGridRecord selectedRecord = deptTreeGrid == null ? null
				: deptTreeGrid.getSelectedRecord();
		// No department is selected when the tree hasn't loaded yet or the user cleared the
		// selection; a message is shown and the grid filter is left as is.
		if (selectedRecord == null) {
			SC.say(I18nMsgUtil.getI18nMsg().RemoteControlPanel_1());
			return;
		}
		ListGridUtil.setDeptListGridFilter(userGrid, deptTreeGrid, isRefresh,
				check.getValueAsBoolean());
	}

	private Criteria leftPanelCriteria( String deptid, final String deptcode) {
		Criteria criteria = DeptUtil.getDeptFilterCriteria(deptcode,
				check.getValueAsBoolean());
		return criteria;
	}

	/**
	 * Requests the system message and gives this panel to RemoteControlPanelMessageCallback for
	 * handling. It is called once while building and again on every grid data arrival.
	 */
	private void refreshMessage() {
		DocSafeRemoteService.Util.getInstance().getSystemMessage(
				new RemoteControlPanelMessageCallback(this));
	}

	/**
	 * Lays out a 940-pixel header strip (title plus message area) above a bordered area holding
	 * the machine grid and the four command buttons.
	 */
	private void rightPanelAdd() {
		final HLayout rightPanel = new HLayout();
		rightPanel.setOverflow(Overflow.AUTO);
		final VLayout main = new VLayout();

		Label l2 = new Label();
		l2.setHeight(10);

		/** 头部panel */
		HLayout h1 = new HLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		/** 头部panel-标题 */
		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;line-height:35px\"><b align=\"left\">"
						+ I18nMsgUtil.getI18nMsg()
								.RemoteControlPanel_4()
						+ "</b></div>");
		f.setWidth(140);

		/** 头部panel-内容 */
		message = new HTMLFlow();
		message.setWidth(750);

		refreshMessage();
		h1.addMember(f);
		h1.addMember(message);

		/** 下方panel */
		final VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setAlign(VerticalAlignment.TOP);
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");

		userGrid = new ListGrid();
		userGrid.setShowFilterEditor(true);
		userGrid.setCanSort(false);
		userGrid.setCanFreezeFields(true);
		userGrid.setWidth("98%");
		// The height is fixed when the grid is built at 60% of the root panel's current height;
		// for example, 800 px gives 480.
		userGrid.setHeight((int) (RootPanel.get().getOffsetHeight() * .6));
		userGrid.setCellHeight(22);

		userGrid.setDataSource(DataSource.get("remotecontrol"));
		// Five records are fetched per page request from the remotecontrol data source.
		userGrid.setDataPageSize(5);
		// Single selection means the loops over getSelection in the button handlers normally send
		// one command.
		userGrid.setSelectionType(SelectionStyle.SINGLE);
		userGrid.setCanRemoveRecords(false);
		// 显示行号
		userGrid.setShowRowNumbers(true);
		
		// listgrid fields
		ListGridField idField = new ListGridField("id", "id", 1);
		// The data-arrived handler replaces any id filter clause with its own not-equal clause, so
		// this operator matches what it writes.
		idField.setFilterOperator(OperatorId.NOT_EQUAL);
		
		ListGridField deptcodeField = new ListGridField("deptcode", "deptcode", 1);
		// With prefix matching, every code beginning with the selected department's code passes
		// the filter.
		deptcodeField.setFilterOperator(OperatorId.STARTS_WITH);
		
		ListGridField machineidField = new ListGridField("machineid",
				I18nMsgUtil.getI18nMsg().common_field_machineid(), 60);

		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil
				.getI18nMsg().common_field_machinename(), 150);
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil
				.getI18nMsg().common_field_ip(), 150);
		ipField.setShowHover(true);
		ListGridField nameField = new ListGridField("username", I18nMsgUtil
				.getI18nMsg().common_field_username(), 100);
		ListGridField zjzxzjField = new ListGridField("zjzxzj", I18nMsgUtil
				.getI18nMsg().RemoteControlPanel_5(), 120);
		ListGridUtil.formatListGridFieldDateTime(zjzxzjField);
		ListGridField statusField = new ListGridField("status", I18nMsgUtil
				.getI18nMsg().RemoteControlPanel_6(), 80);
		SelectItem item = new SelectItem();
		// The first value-map entry is the online status, so the filter editor starts by showing
		// online machines.
		item.setDefaultToFirstOption(true);
		statusField.setFilterEditorType(item);
		statusField.setValueMap(new String[] {
				I18nMsgUtil.getI18nMsg().RemoteControlDMI_online(),
				I18nMsgUtil.getI18nMsg().RemoteControlDMI_offline(),
				I18nMsgUtil.getI18nMsg().RemoteControlDMI_all() });
		ListGridField clientverField = new ListGridField("clientver", I18nMsgUtil
				.getI18nMsg().RemoteControlPanel_7(), 80);
		clientverField.setShowHover(true);
		ListGridField deptField = new ListGridField("deptname",
				I18nMsgUtil.getI18nMsg().RemoteControlPanel_8());
		// The department name is display only: it can't be edited or filtered.
		deptField.setCanEdit(false);
		deptField.setCanFilter(false);

		// left
		ListGridUtil.setListGridFieldAlignLeft(machineidField, jxjmField,
				ipField, nameField, zjzxzjField, statusField,clientverField, deptField);
		// id and deptcode are 1 pixel wide, so they barely show but still carry filter-editor
		// criteria.
		userGrid.setFields(idField,deptcodeField,machineidField, jxjmField, ipField, nameField,
				zjzxzjField, statusField,clientverField, deptField);
		// 远控地用户表格对象和部门对象
		setDeptListGridFilter();

		// Shutdown: after the selection check and a confirmation, sends COMMAND_SHUTDOWN with
		// getMachineInfo for each selected row. The restart, stop and uninstall buttons below
		// follow the same flow and differ only in prompt text and command constant.
		IButton shutdownButton = new IButton(I18nMsgUtil.getI18nMsg()
				.RemoteControlPanel_9());
		shutdownButton
				.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						if (!isSelected(userGrid))
							return;
						// The confirmation dialog is shown with an empty title.
						SC
								.confirm(
										"",
										I18nMsgUtil
												.getI18nMsg()
												.RemoteControlPanel_10(),
										new BooleanCallback() {
											@Override
											public void execute(Boolean value) {
												// A dismissed (null) or declined dialog sends
												// nothing.
												if (!Boolean.TRUE.equals(value))
													return;
												for (ListGridRecord record : userGrid
														.getSelection()) {
													DocSafeRemoteService.Util
															.getInstance()
															.RemoteControlMessage(
																	Constant.COMMAND_SHUTDOWN,
																	getMachineInfo(record),
																	new AsyncCallback<Integer>() {
																		@Override
																		public void onSuccess(
																				Integer result) {
																			// Only a server result of exactly 1 counts as
																			// success; any other value shows the failure
																			// message.
																			if (result == 1) {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_success());
																			} else {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_failed());
																			}
																		}

																		@Override
																		public void onFailure(
																				Throwable caught) {
																			SC
																					.say(I18nMsgUtil
																							.getI18nMsg()
																							.common_excute_failed());
																		}
																	});

												}
											}
										});
					}

				});

		// Restart: same flow as shutdown, sending COMMAND_RESTART.
		IButton restartButton = new IButton(I18nMsgUtil.getI18nMsg()
				.RemoteControlPanel_11());
		restartButton
				.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						if (!isSelected(userGrid))
							return;
						SC
								.confirm(
										"",
										I18nMsgUtil
												.getI18nMsg()
												.RemoteControlPanel_12(),
										new BooleanCallback() {
											@Override
											public void execute(Boolean value) {
												if (!Boolean.TRUE.equals(value))
													return;
												for (ListGridRecord record : userGrid
														.getSelection()) {
													DocSafeRemoteService.Util
															.getInstance()
															.RemoteControlMessage(
																	Constant.COMMAND_RESTART,
																	getMachineInfo(record),
																	new AsyncCallback<Integer>() {
																		@Override
																		public void onSuccess(
																				Integer result) {
																			if (result == 1) {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_success());
																			} else {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_failed());
																			}
																		}

																		@Override
																		public void onFailure(
																				Throwable caught) {
																			SC
																					.say(I18nMsgUtil
																							.getI18nMsg()
																							.common_excute_failed());
																		}
																	});

												}
											}
										});
					}
				});

		// Stop: same flow as shutdown, sending COMMAND_STOP.
		IButton stopButton = new IButton(I18nMsgUtil.getI18nMsg()
				.RemoteControlPanel_13());
		stopButton
				.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						if (!isSelected(userGrid))
							return;
						SC
								.confirm(
										"",
										I18nMsgUtil
												.getI18nMsg()
												.RemoteControlPanel_14(),
										new BooleanCallback() {
											@Override
											public void execute(Boolean value) {
												if (!Boolean.TRUE.equals(value))
													return;
												for (ListGridRecord record : userGrid
														.getSelection()) {
													DocSafeRemoteService.Util
															.getInstance()
															.RemoteControlMessage(
																	Constant.COMMAND_STOP,
																	getMachineInfo(record),
																	new AsyncCallback<Integer>() {
																		@Override
																		public void onSuccess(
																				Integer result) {
																			if (result == 1) {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_success());
																			} else {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_failed());
																			}
																		}

																		@Override
																		public void onFailure(
																				Throwable caught) {
																			SC
																					.say(I18nMsgUtil
																							.getI18nMsg()
																							.common_excute_failed());
																		}
																	});

												}
											}
										});
					}
				});
		// Uninstall: same flow as shutdown, sending COMMAND_UNINSTALL.
		IButton uninstallButton = new IButton(I18nMsgUtil.getI18nMsg()
				.RemoteControlPanel_15());
		uninstallButton
				.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						if (!isSelected(userGrid))
							return;
						SC
								.confirm(
										"",
										I18nMsgUtil
												.getI18nMsg()
												.RemoteControlPanel_16(),
										new BooleanCallback() {
											@Override
											public void execute(Boolean value) {
												if (!Boolean.TRUE.equals(value))
													return;
												for (ListGridRecord record : userGrid
														.getSelection()) {
													DocSafeRemoteService.Util
															.getInstance()
															.RemoteControlMessage(
																	Constant.COMMAND_UNINSTALL,
																	getMachineInfo(record),
																	new AsyncCallback<Integer>() {
																		@Override
																		public void onSuccess(
																				Integer result) {
																			if (result == 1) {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_success());
																			} else {
																				SC
																						.say(I18nMsgUtil
																								.getI18nMsg()
																								.common_excute_failed());
																			}
																		}

																		@Override
																		public void onFailure(
																				Throwable caught) {
																			SC
																					.say(I18nMsgUtil
																							.getI18nMsg()
																							.common_excute_failed());
																		}
																	});

												}
											}
										});
					}
				});

		HLayout buttonLayout = new HLayout();
		buttonLayout.addMember(shutdownButton);
		buttonLayout.addMember(restartButton);
		buttonLayout.addMember(stopButton);
		buttonLayout.addMember(uninstallButton);
		// The buttons sit right-aligned under the grid.
		buttonLayout.setAlign(Alignment.RIGHT);
		buttonLayout.setWidth("98%");
		buttonLayout.setHeight(50);

		VLayout userCanvas = new VLayout();
		userCanvas.setAlign(Alignment.RIGHT);
		userCanvas.setHeight(80);
		userCanvas.addMember(userGrid);
		// A 10-pixel spacer separates the grid from the buttons.
		userCanvas.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		userCanvas.addMember(buttonLayout);

		h2.addMember(userCanvas);
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);

		Label l = new Label();
		l.setWidth(19);
		rightPanel.addMember(l);
		rightPanel.addMember(main);
		addMember(rightPanel);

	}
	
	/**
	 * A row counts as online only when its status text equals the localized RemoteControlPanel_17
	 * string. A record without status makes equals throw.
	 */
	private boolean isOnline(ListGridRecord record){
		if (record.getAttributeAsString("status").equals(I18nMsgUtil
				.getI18nMsg().RemoteControlPanel_17())) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the part before the first comma; for example, "A,B" gives "A", and a value without a
	 * comma is returned unchanged.
	 */
	private String getIP(ListGridRecord record) {
		String ip = record.getAttributeAsString("ip");
		if (ip.indexOf(",") > -1) {
			ip = ip.substring(0, ip.indexOf(","));
		}
		return ip;
	}

	/**
	 * Returns id, machine name, the full ip field and the first ip, in that order. It is
	 * package-visible so the confirm callback can build the same array.
	 */
	String[] getMachineInfo(ListGridRecord record) {
		return new String[] { record.getAttributeAsString("id"),record.getAttributeAsString("jxjm"),
				record.getAttributeAsString("ip"), getIP(record) };
	}

	/** 是否选中了数据,true:已选中,false:未选中 */
	private boolean isSelected(ListGrid grid) {
		// An empty selection shows a prompt and stops the button action before any confirmation.
		if (userGrid.getSelection().length < 1) {
			SC.say(I18nMsgUtil.getI18nMsg().RemoteControlPanel_18());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The handler runs on every data arrival, including arrivals caused by its own filterByEditor
	 * call.
	 */
	private void setDeptListGridFilter() {
		userGrid.addDataArrivedHandler(new DataArrivedHandler() {

			@Override
			public void onDataArrived(DataArrivedEvent event) {
				for (ListGridRecord record : userGrid.getRecords()) {
					// Rows that are not online are disabled, so only online machines can be
					// selected for commands.
					if (!isOnline(record)) {
						record.setEnabled(false);
					}
				}
				// The filter-editor criteria are treated as a list of clause maps with fieldName,
				// operator and value, stored under "criteria".
				Criteria criteria = userGrid.getFilterEditorCriteria();

				// The new id clause compares id with the current time in milliseconds using
				// not-equal, and it replaces any earlier id clause.
				Map newM = new HashMap();
				newM.put("value", System.currentTimeMillis());
				newM.put("fieldName", "id");
				newM.put("operator", OperatorId.NOT_EQUAL.getValue());

				List listM = JSOHelper.convertToList(criteria
						.getAttributeAsJavaScriptObject("criteria"));

				List listTemp = new ArrayList();

				// Matching clauses are first collected and then removed in a second loop, so the
				// list is not changed while it is being iterated.
				for (Object o : listM) {
					if (((Map) o).get("fieldName") != null
							&& ((Map) o).get("fieldName").toString().equals(
									"id")) {
						listTemp.add(o);
					}
				}

				for (Object o : listTemp) {
					listM.remove(o);
				}

				listM.add(newM);
				// Only on the first arrival is a deptcode prefix clause added from the selected
				// tree node's code; later arrivals keep whatever department clause the editor
				// already has.
				if (isFirst) {
					Map deptM = new HashMap();
					deptM.put("value", deptTreeGrid.getSelectedRecord()
							.getAttributeAsString("code"));
					deptM.put("fieldName", "deptcode");
					deptM.put("operator",OperatorId.STARTS_WITH.getValue());
					listM.add(deptM);
				}

				criteria.setAttribute("criteria",
						JSOHelper.convertToJavaScriptArray(listM.toArray()));

				userGrid.setFilterEditorCriteria(criteria);
				// The header message is re-requested after every data arrival.
				refreshMessage();
				if (isFirst) {
					// The flag is cleared before filterByEditor, so the data that this fetch
					// brings back does not add the department clause or trigger the filter again.
					isFirst = false;
					userGrid.filterByEditor();
				}
			}
		});
	}

	/**
	 * No parameters are used; the method does nothing.
	 */
	@Override
	public void setParams(Object... params) {
	}

}
