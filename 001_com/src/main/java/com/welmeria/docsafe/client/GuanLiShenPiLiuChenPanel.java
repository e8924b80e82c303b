/*
 * Admin screen for approval flows: a grid on the left lists flows from the "flow" DataSource, and
 * the right side shows the selected flow's nodes, a form to edit one node and the list of users
 * assigned to it. Clicking a flow loads its nodes; when they arrive the first node is selected and
 * loaded into the form together with its users. Node order lives in the "indexs" field, which is
 * rewritten after a drag and when a middle node is deleted. The shared counter num holds how many
 * async callbacks are still expected, so a closing step (a log entry or the final delete) runs
 * only in the last one. Saving a node writes the form, then replaces the node's users by deleting
 * them all on the server and adding each listed user again.
 */
package com.welmeria.docsafe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.util.ValueCallback;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DragStopEvent;
import com.smartgwt.client.widgets.events.DragStopHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.validator.CustomValidator;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.welmeria.docsafe.client.systemmgr.ChaKanLiuChenPanel;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.systemmgr.MultiUserSelectCallback;
import com.welmeria.docsafe.client.systemmgr.MultiUserSelectDialog;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.List;
import com.welmeria.docsafe.shared.Constant;

/**
 * Menu panel built in two halves by init; setParams ignores its arguments, so the panel takes no
 * input from the menu.
 */
public class GuanLiShenPiLiuChenPanel extends HLayout implements
		IMenuPanel {

	/**
	 * Flows grid; its selection drives what the right-hand side shows.
	 */
	ListGrid flowGrid;
	
	/**
	 * Nodes of the current flow, fetched by flowid and shown in "indexs" order.
	 */
	ListGrid nodesGrid;
	
	@Override
	public void init() {
		// The left half is added first so it sits on the left. Its handlers use nodesGrid,
		// nodeForm and the node buttons, which exist only after addRightPanel, but they run on
		// clicks, which come after init has finished.
		addLeftPanel();
		addRightPanel();
	}

	/**
	 * Id of the last flow clicked; -1 until then. It becomes the flowid of nodes created with
	 * addNodeBtn.
	 */
	int currentFlow = -1;
	/**
	 * Name of the last flow clicked, passed to every flowManageLog call; empty until a flow is
	 * clicked.
	 */
	String currentFlowName = "";
	DynamicForm nodeForm;
	ListGrid currentUserList;
	Button selectUserBtn;
	
	private IButton addNodeBtn;
	private IButton removeNodeBtn;
	private ImgButton copyFlowButton;
	private TextItem numberItem;
	private CheckboxItem choseItem;
	/**
	 * Count of async callbacks still pending, used by the drag renumbering, the node delete and
	 * the save of node users alike.
	 */
	private int num;
	
	private void addLeftPanel() {
		SectionStack left = new SectionStack();
		SectionStackSection gridStack = new SectionStackSection();
		
		
		left.setSections(gridStack);
		left.setWidth("30%");
		left.setShowResizeBar(true);
		
		DataSource ds = DataSource.get("flow");
		
		flowGrid = new ListGrid();
		flowGrid.setWidth100();
		flowGrid.setDataSource(ds);
		// Cells are edited on a single click, one cell at a time; only applydecrypt is editable,
		// so name can be set only when a flow is added.
		flowGrid.setCanEdit(true);
		flowGrid.setAutoFetchData(true);
		flowGrid.setEditByCell(true);
		flowGrid.setEditEvent(ListGridEditEvent.CLICK);
		
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_1());
		name.setCanEdit(false);
		ListGridField applydecrypt = new ListGridField("applydecrypt", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_2(),80);
		applydecrypt.setCanEdit(true);
		flowGrid.setFields(name, applydecrypt);
		
		flowGrid.addRecordClickHandler(new RecordClickHandler() {
			
			@Override
			public void onRecordClick(RecordClickEvent event) {
				// Reads the grid's selection instead of the event's record; null if the click left
				// nothing selected.
				ListGridRecord record = flowGrid.getSelectedRecord();
				
				if (record == null) {
					return;
				}
				
				currentFlow = record.getAttributeAsInt("id");
				currentFlowName = record.getAttributeAsString("name");
				
				nodesGrid.fetchData(new Criteria("flowid", record.getAttribute("id")));
				
				// Switching flows clears the node form, empties the user list and disables user
				// selection until a node is picked. Remove-node stays disabled until a node row is
				// clicked.
				nodeForm.clearValues();
				nodeForm.disable();
				selectUserBtn.disable();
				currentUserList.setData(new Record[0]);
				addNodeBtn.setDisabled(false);
				removeNodeBtn.setDisabled(true);
				copyFlowButton.setDisabled(false);
				
			}
		});
		
		gridStack.addItem(flowGrid);
		
		ImgButton addButton = new ImgButton();
		addButton.setTooltip(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_23());
		addButton.setSrc("icon_add.gif");
		addButton.setSize(16);
		addButton.setShowDown(false);
		
		addButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Prompts for a new flow name; cancel (null) and a blank or whitespace-only name
				// both end without adding anything.
				SC.askforValue(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_3(),new ValueCallback() {
					@Override
					public void execute(String value) {
						if (value == null)
							return;
						if ("".equals(value.trim()))
							return;
						
						Record record = new Record();
						record.setAttribute("name",value);
						// New flows start with applydecrypt set to true.
						record.setAttribute("applydecrypt", true);
						
						ds.addData(record);
						// Action code 1, with the selected flow's name and the new name, is logged
						// as soon as the add is sent, without waiting for the server.
						SysLogUtil.flowManageLog(1, currentFlowName, value);
					}
				});
				
			}
		});
		
		ImgButton applyButton = new ImgButton();
		applyButton.setTooltip(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_4());
		applyButton.setSrc("icon_apply.gif");
		applyButton.setSize(16);
		applyButton.setShowDown(false);
		applyButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord record = flowGrid.getSelectedRecord();
				if (record == null) {
					return;
				}
				// Switches the main area to the "5_2" panel, casts it to ChaKanLiuChenPanel and
				// hands it the selected flow's id.
				ChaKanLiuChenPanel liuchenPanel = (ChaKanLiuChenPanel) HeaderPanel.setMainPanel("5_2");
				liuchenPanel.setFlowId(record.getAttributeAsInt("id"));
			}
		});
		
		copyFlowButton = new ImgButton();
		copyFlowButton.setTooltip(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_5());
		copyFlowButton.setSrc("icon_edit.gif");
		copyFlowButton.setSize(16);
		copyFlowButton.setShowDown(false);
		copyFlowButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				final ListGridRecord record = flowGrid.getSelectedRecord();
				if (record == null) {
					return;
				}
				
				SC.askforValue(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_3(), new ValueCallback() {
					
					@Override
					public void execute(String value) {
						if (value == null)
							return;
						if ("".equals(value.trim()))
							return;
						
						// The selection is read again when the name dialog returns, so the copy
						// source is whatever is selected at that moment.
						final ListGridRecord fromFlow = flowGrid.getSelectedRecord();
						if (fromFlow == null) {
							return;
						}
						
						
						Record record = new Record();
						record.setAttribute("name",value);
						record.setAttribute("applydecrypt", true);
						
						// The contents can be copied only once the new flow has a server id. So
						// copyFlow is called from the add callback, taking the id from the first
						// record of the add response.
						ds.addData(record,new DSCallback() {
							
							@Override
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								
								String newId = response.getData()[0].getAttribute("id");
								
								
								DocSafeRemoteService.Util.getInstance().copyFlow(fromFlow.getAttribute("id"), newId, new DefaultAsyncCallback<>());
							}
						});
						
						// Logged as soon as the add is sent, before the add or the copy has
						// finished.
						SysLogUtil.flowManageLog(1, currentFlowName, value);
						
					}
				});
				
			}
		});
		
		ImgButton removeButton = new ImgButton();
		removeButton.setTooltip(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_6());
		removeButton.setSrc("icon_del.gif");
		removeButton.setShowDown(false);
		removeButton.setSize(16);
		removeButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				final ListGridRecord record = flowGrid.getSelectedRecord();
				
				if (record == null) {
					return;
				}
				
				
				// The server first decides whether this flow may be removed, using the
				// CAN_REMOVE_FLOW check. Only a true answer leads to the confirm dialog; a false
				// one shows message 8.
				DocSafeRemoteService.Util.getInstance().canRemove(Long.valueOf(record.getAttributeAsString("id")),Constant.CAN_REMOVE_FLOW,new AsyncCallback<Boolean>() {
					
					@Override
					public void onFailure(Throwable caught) {
						SC.say(I18nMsgUtil.getI18nMsg().common_remind(), caught.getMessage());
					}
					
					@Override
					public void onSuccess(Boolean result) {
						if (result) {
							SC.confirm(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_7()+record.getAttribute("name")+"?", new BooleanCallback() {
								
								@Override
								public void execute(Boolean value) {
									if (Boolean.TRUE.equals(value)) {
										// Deletes the flow on the server with the "flow" type;
										// only a true result removes the record from the flow
										// DataSource and writes log action 3.
										DocSafeRemoteService.Util.getInstance().removeFlow(Long.valueOf(record.getAttributeAsString("id")),"flow",new AsyncCallback<Boolean>() {
											
											@Override
											public void onFailure(Throwable caught) {
												
											}
											
											@Override
											public void onSuccess(Boolean result) {
												if (result)
												{
													ds.removeData(record);
													SysLogUtil.flowManageLog(3, currentFlowName,"");
												}
												
											}
										});
									}
								}
							});
						} else {
							SC.say(I18nMsgUtil.getI18nMsg().common_remind(),I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_8());
						}
					}
				});
				
			}
		});
		
		gridStack.setControls(addButton,applyButton,copyFlowButton,removeButton);
		
		
		addMember(left);
	}

	private void addRightPanel() {
		VLayout rightPanel = new VLayout();
		rightPanel.setWidth("*");
		
		addNodesPanel(rightPanel);
		
		addMember(rightPanel);
	}

	private void addNodesPanel(VLayout rightPanel) {
		nodesGrid = new ListGrid();
		DataSource ds = DataSource.get("node");
		// All rows are drawn and column sorting is off, so the grid order is the "indexs" order
		// and drag reordering works on the full list.
		nodesGrid.setShowAllRecords(true);
		nodesGrid.setCanReorderRecords(true);
		nodesGrid.setCanSort(false);
		
		nodesGrid.setSortField("indexs");
		
		nodesGrid.addRecordClickHandler(new RecordClickHandler() {
			
			@Override
			public void onRecordClick(RecordClickEvent event) {
				// Clicking a node enables remove-node; nothing disables it again until another
				// flow is clicked.
				removeNodeBtn.setDisabled(event.getRecord() == null);
				
			}
		});
		
		nodesGrid.addDragStopHandler(new DragStopHandler() {
			
			@Override
			public void onDragStop(DragStopEvent event) {
				// After a drag, every row is renumbered 1..n in its current grid order and saved.
				// The counter starts at n and each callback lowers it, so only the last one logs
				// action 5. Example: 3 rows give count 3; the first two callbacks leave it at 1,
				// and the third sees 1 and logs. With no rows nothing is saved and nothing is
				// logged.
				ListGridRecord[] records = nodesGrid.getRecords();
				setCount(records.length);
				for (int i = 0; i < records.length; i++) {
					ListGridRecord record = records[i];
					System.out.println(record.getAttribute("name"));
					record.setAttribute("indexs",i+1);
					
					nodesGrid.updateData(record,new DSCallback() {
						
						@Override
						public void execute(DSResponse response, Object rawData, DSRequest request) {
							if (getCount() == 1) {
								SysLogUtil.flowManageLog(5, currentFlowName,"");
							} else {
								setCount(getCount()-1);
							}
							
						}
					});
				}
				
			}
		});
		
		nodesGrid.setDataSource(ds);
		
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_9());
		name.setAlign(Alignment.LEFT);
		ListGridField ruletype =new ListGridField("ruletype", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_10(),130);
		// ruletype is stored as a code and shown through the "flownoderule" code map, in both the
		// grid and the form.
		CodeUtil.setCodeMap(ruletype, "flownoderule");
		ruletype.setAlign(Alignment.LEFT);
		
		ListGridField number = new ListGridField("number", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_11(),80); 
		number.setAlign(Alignment.LEFT);
		
		ListGridField chose = new ListGridField("chose", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_12(),120);
		
		ListGridField termapproval = new ListGridField("termapproval", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_13(),200);
		
		ListGridField approvaldecrypt = new ListGridField("approvaldecrypt", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_14(),100);
		
		chose.setAlign(Alignment.LEFT);
		nodesGrid.setFields(name,ruletype,number,chose,termapproval,approvaldecrypt);
		nodesGrid.setHeight("45%");
		
		rightPanel.addMember(nodesGrid);
		
		
		
		TextItem nameItem = new TextItem("name", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_9());
		
		SelectItem typeItem = new SelectItem("ruletype", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_10());
		CodeUtil.setCodeMap(typeItem, "flownoderule");
		typeItem.setColSpan(2);
		
		// number and chose stay disabled until the rule type enables them; see the type change
		// handler and selectNode.
		numberItem = new TextItem("number", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_11());
		numberItem.setDisabled(true);
		
		choseItem = new CheckboxItem("chose", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_12());
		choseItem.setDisabled(true);
		
		
		
		CheckboxItem termapprovalItem = new CheckboxItem("termapproval", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_13());
		
		
		CheckboxItem approvaldecryptItem = new CheckboxItem("approvaldecrypt", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_14());
		
		// editNewRecord is overridden to disable number and chose again, because the previously
		// edited node's rule type may have left them enabled.
		nodeForm = new DynamicForm() {
			
			@Override
			public void editNewRecord() {
				super.editNewRecord();
				numberItem.setDisabled(true);
				choseItem.setDisabled(true);				
			}
		};
		
		nodeForm.setWidth("60%");
		nodeForm.setWrapItemTitles(false);
		nodeForm.setNumCols(4);
		nodeForm.setDataSource(ds);
		// Keeps DataSource fields that have no item on the form, such as flowid and indexs set by
		// addNodeBtn, so they are saved with the node.
		nodeForm.setUseAllDataSourceFields(true);
		
		typeItem.addChangedHandler(new ChangedHandler() {
			
			@Override
			public void onChanged(ChangedEvent event) {
				// Rule type sets up the number and chose items. With 1, number is fixed at "1" and
				// chose is off. With 2, number is "1" and chose is on. With 3, number is editable
				// and capped at the user count, and chose is on. With 4, number follows the user
				// count and has no validator.
				int value = Integer.valueOf(event.getValue().toString());
				if (value == 1) {
					
					numberItem.setDisabled(true);
					choseItem.setDisabled(true);
					numberItem.setValue("1");
				} else if (value == 2) {
					
					numberItem.setDisabled(true);
					choseItem.setDisabled(false);
					numberItem.setValue("1");
					
				} else if (value == 3) {
					
					numberItem.setDisabled(false);
					choseItem.setDisabled(false);
					numberItem.setValue("");
					// Example: with 5 users listed, number must be an integer no greater than 5;
					// no minimum is set.
					setNumberValidator(numberItem,currentUserList.getTotalRows());
				} else if (value == 4) {
					
					numberItem.setDisabled(true);
					choseItem.setDisabled(true);
					numberItem.setValidators();
					
					// Under rule 4, number is set to the user count, or left empty when no user is
					// listed yet.
					if (currentUserList.getTotalRows() > 0)
						numberItem.setValue(currentUserList.getTotalRows());
					else 
						numberItem.setValue("");
				}
				
			}
		});
		
		
		// Checks the rule type against the number of listed users at validation time. A null value
		// fails. Type 1 needs exactly one user, so 2 users fail with message 15. Types other than
		// 1 and 4 need more than one user, so type 2 with 1 user fails with message 16. Type 4
		// passes even with no users.
		typeItem.setValidators(new CustomValidator() {
			
			@Override
			protected boolean condition(Object value) {
				int totalRows = currentUserList.getTotalRows();
				
				if (value == null)
					return false;
				
				if (value.toString().equals("1") && totalRows != 1) {
					this.setErrorMessage(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_15());
					
					return false;
				}
				
				if (!(value.toString().equals("4") || value.toString().equals("1")) && totalRows <= 1) {
					this.setErrorMessage(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_16());
					return false;
				}
				
				return true;
			}
		});
		
		nodeForm.setFields(nameItem,typeItem,numberItem,choseItem,termapprovalItem,approvaldecryptItem);
		nodeForm.disable();
		
		ToolStrip ts = new ToolStrip();
		ts.setWidth100();
		
		addNodeBtn = new IButton(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_17());
		
		addNodeBtn.setWidth(150);
		addNodeBtn.setShowRollOver(true);
		addNodeBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Starts a new node in the current flow and appends it at the end: with 3 nodes
				// shown, indexs becomes 4. The user list is emptied because the new node has no
				// users yet.
				nodeForm.editNewRecord();
				nodeForm.setValue("flowid",currentFlow);
				nodeForm.setValue("indexs",nodesGrid.getRecords().length+1);
				nodeForm.enable();
				selectUserBtn.enable();
				nodeForm.focusInItem("name");
				currentUserList.setData(new Record[0]);
				
				
			}
		});
		
		addNodeBtn.setDisabled(true);
		
		ts.addMember(addNodeBtn);
		
		removeNodeBtn = new IButton(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_18());
		removeNodeBtn.setWidth(150);
		removeNodeBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				final ListGridRecord record = nodesGrid.getSelectedRecord();
				if (record == null) {
					return;
				}
				
				SC.confirm(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_19(record.getAttribute("name")), new BooleanCallback() {
					
					@Override
					public void execute(Boolean value) {
						if (Boolean.TRUE.equals(value)) {
							// Position of the node in the grid's current order; records is that
							// order as an array.
							int currentIndex = nodesGrid.getRecordIndex(record);
							ListGridRecord[] records = nodesGrid.getRecords();
							
							if (records.length == currentIndex + 1 ) {//remove the last record
								// Deleting the last node leaves no indexs to shift, so it is
								// deleted on the server at once. Only a true result removes the
								// row and resets the form and the user list.
								DocSafeRemoteService.Util.getInstance().removeFlow(Long.valueOf(record.getAttributeAsString("id")),"node",new AsyncCallback<Boolean>() {
									
									@Override
									public void onFailure(Throwable caught) {
										
									}
									
									@Override
									public void onSuccess(Boolean result) {
										if(result){
											ds.removeData(record, new DSCallback() {
												
												@Override
												public void execute(DSResponse response, Object rawData, DSRequest request) {
													SysLogUtil.flowManageLog(2, currentFlowName,"");
													
													nodeForm.clearValues();
													nodeForm.disable();
													selectUserBtn.disable();
													currentUserList.setData(new Record[0]);
													
												}
											});
										}
										
									}
								});
								
								return;
							}
							
							// shift the following nodes up, then remove this node once all updates are done
							setCount(records.length - currentIndex - 1);
							// Each following node moves up one place. Example: with 5 nodes,
							// deleting the one at position 1 sets the count to 3 and saves nodes
							// 2, 3 and 4 with indexs lowered by one. The callback that finds the
							// count at 1 or less deletes the node itself; the others only lower
							// the count.
							for (int i = currentIndex+1; i < records.length; i++) {
								records[i].setAttribute("indexs",records[i].getAttributeAsInt("indexs")-1);
								ds.updateData(records[i],new DSCallback() {
									
									@Override
									public void execute(DSResponse response, Object rawData, DSRequest request) {
										
										if(getCount() <=1 ){
											DocSafeRemoteService.Util.getInstance().removeFlow(Long.valueOf(record.getAttributeAsString("id")),"node",new AsyncCallback<Boolean>() {
												
												@Override
												public void onFailure(Throwable caught) {
													// If the delete fails, the following nodes get their
													// indexs raised again and are saved, then the error
													// message is shown.
													for (int j = currentIndex+1; j < records.length; j++) {
														records[j].setAttribute("indexs",records[j].getAttributeAsInt("indexs")+1);
														ds.updateData(records[j]);
													}
													SC.say(I18nMsgUtil.getI18nMsg().common_remind(), caught.getMessage());
												}
												
												@Override
												public void onSuccess(Boolean result) {
													if(result){
														
														ds.removeData(record, new DSCallback() {
															
															@Override
															public void execute(DSResponse response, Object rawData, DSRequest request) {
																SysLogUtil.flowManageLog(2, currentFlowName,"");
																
																nodeForm.clearValues();
																nodeForm.disable();
																selectUserBtn.disable();
																currentUserList.setData(new Record[0]);
																
															}
														});
													}else{
														// A false result goes through onFailure, so the
														// indexs are rolled back and a generic failure
														// message is shown.
														onFailure(new Exception(I18nMsgUtil.getI18nMsg().common_excute_failed()));
													}
													
												}
											});
											
										}else{
											setCount(getCount() - 1);
										}
										
									}
								});
								
							}
							
						}
					}
				});
			}
		});
		
		removeNodeBtn.setDisabled(true);
		
		ts.addMember(removeNodeBtn);
		rightPanel.addMember(ts);
		
		rightPanel.addMember(nodeForm);
		
		HLayout usersPanel = new HLayout();
		usersPanel.setHeight(100);
		
		currentUserList = new ListGrid();
		// Users of the selected node, stored as nodeuser rows holding nodeid and userid.
		currentUserList.setDataSource(DataSource.getDataSource("nodeuser"));
		
		ListGridField user = new ListGridField("userid", I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_20());
		// userid is shown as the username from the "user" DataSource, matched on its id.
		user.setOptionDataSource(DataSource.getDataSource("user"));
		user.setDisplayField("username");
		user.setValueField("id");
		user.setAlign(Alignment.LEFT);
		
		currentUserList.setFields(user);
		currentUserList.setWidth(500);
		
		selectUserBtn = new Button(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_21());
		
		selectUserBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// the user select dialog identifies users by id * 10000
				List userList = new ArrayList();
				for (ListGridRecord record : currentUserList.getRecords()) {
					// Example: userid 12 is passed as 120000.0 so that the dialog shows it as
					// already chosen.
					userList.add(record.getAttributeAsDouble("userid")*10000);
				}
				
				MultiUserSelectDialog dlg = new MultiUserSelectDialog(new MultiUserSelectCallback() {
					@Override
					public void usersSelected(ListGridRecord[] records) {
						RecordList newData = new RecordList();
						
						for (int i = 0; i < records.length; i++) {
							ListGridRecord record = records[i];
							// Only entries whose type is "user" are kept. Their id is divided by
							// 10000 with integer division to give the userid back, so 120000
							// becomes 12.
							if ("user".equals(record.getAttribute("type"))) {
								ListGridRecord newRecord = new ListGridRecord();
								Integer userid = record.getAttributeAsInt("id")/10000;
								
								newRecord.setAttribute("userid",userid);
								
								newData.add(newRecord);
							}
						}
						
						// Under rule 4, number tracks how many users were picked.
						if (typeItem.getValue() !=null 
								&& typeItem.getValue().equals("4")) {
							nodeForm.setValue("number", newData.getLength());
						}
						
						// The number cap is reset to the new user count, whatever the rule type.
						setNumberValidator(numberItem,newData.getLength());
						
						currentUserList.setData(newData);
					}
				},userList,5);
				
				
				dlg.show();
				
			}
		});
		
		selectUserBtn.disable();
		
		usersPanel.addMember(currentUserList);
		usersPanel.addMember(selectUserBtn);
		usersPanel.setHeight100();
		
		rightPanel.addMember(usersPanel);
		
		ToolStrip ts2 = new ToolStrip();
		ts2.setWidth100();
		
		IButton saveBtn = new IButton(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_22());
		saveBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				nodeForm.saveData(new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						if (response.getStatus() == RPCResponse.STATUS_SUCCESS) {
							// After a successful save the form holds the stored record, so this id
							// is the node's server id; with no id, or id 0, the users are not
							// written.
							final Integer nodeid = nodeForm.getValuesAsRecord().getAttributeAsInt("id");
							
							if (nodeid == null || nodeid == 0) {
								return;
							}
							
							// Old users are deleted first, and the new nodeuser rows are added
							// only in the success callback, so the new rows are not removed by
							// this delete.
							DocSafeRemoteService.Util.getInstance().removeNodeUsers(nodeid,new DefaultAsyncCallback<Void>() {
								
								@Override
								public void onSuccess(Void result) {
									DataSource nodeuser = DataSource.get("nodeuser");
									RecordList dataAsRecordList = currentUserList.getDataAsRecordList();
									
									// Same counter pattern as the drag handler: the last add
									// callback clears the list and logs action 2. With an empty
									// list nothing is added, the list is not cleared and nothing
									// is logged.
									setCount(dataAsRecordList.getLength());
									
									for (int i = 0; i < dataAsRecordList.getLength(); i++) {
										final Record newrecord = new Record();
										final Integer userid = dataAsRecordList.get(i).getAttributeAsInt("userid");
										
										newrecord.setAttribute("nodeid", nodeid);
										newrecord.setAttribute("userid", userid);
										
										nodeuser.addData(newrecord, new DSCallback() {
											
											@Override
											public void execute(DSResponse response, Object rawData, DSRequest request) {
												
												if (getCount() == 1) {
													currentUserList.setData(new Record[0]);
													SysLogUtil.flowManageLog(2, currentFlowName,"");
												} else {
													setCount(getCount()-1);
												}
											}
										});
									}
								}
							});
							// Runs right after removeNodeUsers is sent, not when it finishes.
							// currentUserList is not cleared here because onSuccess still reads
							// it.
							nodeForm.clearValues();
							
							nodeForm.disable();
							
							selectUserBtn.disable();
						}
					}
				});				
			}
		});
		
		ts2.addMember(saveBtn);
		
		IButton resetBtn = new IButton(I18nMsgUtil.getI18nMsg().GuanLiShenPiLiuChenPanel_24());
		resetBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Form values go back to what was last loaded or saved, but the user list is only
				// emptied, not fetched again.
				nodeForm.reset();
				currentUserList.setData(new Record[0]);
			}
		});
		
		ts2.addMember(resetBtn);
		
		rightPanel.addMember(ts2);
		
		
		nodesGrid.addDataArrivedHandler(new DataArrivedHandler() {
			
			@Override
			public void onDataArrived(DataArrivedEvent event) {
				// Only the first block of a fetch selects a node. selectNode returns early if
				// nothing got selected, as with a flow that has no nodes.
				if (event.getStartRow() == 0) {
					nodesGrid.selectRecord(0);
					
					selectNode();
				}
				
			}
		});
		
		// A second click handler on nodesGrid; both this one and the remove-button handler run on
		// each click.
		nodesGrid.addRecordClickHandler(new RecordClickHandler() {
			
			@Override
			public void onRecordClick(RecordClickEvent event) {
				selectNode();
				
			}
		});
	}

	/**
	 * Loads the selected node into the form and its users into currentUserList, then sets number
	 * and chose from the stored rule type. It does what the type change handler does, except that
	 * the stored number value is kept.
	 */
	private void selectNode() {
		ListGridRecord record = nodesGrid.getSelectedRecord();
		
		if (null == record) {
			return;
		}
		
		nodeForm.editRecord(record);
		
		// The fetch is async, so the user count read further down may be stale. The callback
		// applies the rule 3 cap again once the users have arrived.
		currentUserList.fetchData(new Criteria("nodeid",record.getAttribute("id")), new DSCallback() {
			
			@Override
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				if (record.getAttributeAsInt("ruletype") == 3) {
					setNumberValidator(numberItem,currentUserList.getTotalRows());
				}
			}
		});
		
		nodeForm.enable();
		
		// getAttributeAsInt returns an Integer, which is unboxed here, so a node with no ruletype
		// would throw before the switch.
		int value = record.getAttributeAsInt("ruletype");
		if (value == 1) {
			
			numberItem.setDisabled(true);
			choseItem.setDisabled(true);
			numberItem.setValue("1");
		} else if (value == 2) {
			
			numberItem.setDisabled(true);
			choseItem.setDisabled(false);
			numberItem.setValue("1");
			
		} else if (value == 3) {
			
			numberItem.setDisabled(false);
			choseItem.setDisabled(false);
			
			
			setNumberValidator(numberItem,currentUserList.getTotalRows());
		} else if (value == 4) {
			
			numberItem.setDisabled(true);
			choseItem.setDisabled(true);
			numberItem.setValidators();
		}
		
		selectUserBtn.enable();
	}
	
	/**
	 * Replaces every validator on the item with a single integer range check that has only an
	 * upper bound of max.
	 */
	private void setNumberValidator(TextItem numberItem, int max) {
		IntegerRangeValidator numberV = new IntegerRangeValidator();
		numberV.setMax(max);
		
		numberItem.setValidators(numberV);
	}
	
	/**
	 * Accessors for the pending-callback counter; every read and write of num goes through them.
	 */
	private synchronized void setCount(int num){
		this.num = num;
	}
	private synchronized int getCount(){
		return num;
	}

	/**
	 * Required by IMenuPanel; no parameter is used.
	 */
	@Override
	public void setParams(Object... paramObj) {
		
	}
	
}
