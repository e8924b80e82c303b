/*
 * Builds a two-pane strategy parameter screen. On the left is a grid of records fetched from the
 * "sm_strategy" data source, grouped by their sort value. On the right is a stack holding one
 * editor panel per strategy category, and all of these panels start hidden. Clicking a row passes
 * its id and sort value to setMainContent. That method matches the sort value against the
 * localized category titles, asks the matching panel to reload for that id, and shows only that
 * panel. The toolbar buttons open an edit dialog for a new or copied record, hand modification to
 * a separate handler, or delete a record after a server check and a user confirmation. refresh
 * reloads the grid, reselects a record by id and shows its panel again. init must run first,
 * because it creates parameterList and mainContent.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VStack;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.shared.Constant;

public class StrategyParameter extends HLayout implements IMenuPanel {
	
	/**
	 * Package-private and null until leftPanelAdd runs. The button handlers, the click handler and
	 * refresh all read the selection or the records from this grid.
	 */
	ListGrid parameterList;
	/**
	 * Holds exactly one instance of each of the thirteen category panels. Every set* method scans
	 * these members to choose which panel to show.
	 */
	private VStack mainContent;
	
	@Override
	public void init() {
		MiscUtil.setProperties(this, "width:100%");
		// Left is added before right, so the grid pane sits first in this HLayout. Both panes must
		// exist before any click or refresh reaches setMainContent.
		leftPanelAdd();
		rightPanelAdd();
	}

	private void leftPanelAdd() {
		SectionStack left = new SectionStack();
		// The left pane takes a quarter of the width, and the resize bar lets the user drag the
		// divider.
		MiscUtil.setProperties(left, "width:25%;height:100%;showResizeBar:true");
		
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().StrategyParameter_1());
		section.setExpanded(true);
		// The section cannot collapse, so the toolbar controls and the grid always stay reachable.
		section.setCanCollapse(false);
		left.setSections(new SectionStackSection[]{section});
		
		parameterList = new ListGrid();
		parameterList.setShowAllRecords(true);
		parameterList.setShowHeader(false);
		parameterList.setWidth100();
		parameterList.setHeight100();
		// GroupStartOpen.ALL opens every group when the grid is grouped by sort, so no record is
		// hidden behind a collapsed group.
		parameterList.setGroupStartOpen(GroupStartOpen.ALL);
		parameterList.setSortField("id");
		parameterList.setGroupByField("sort");
		ListGridField aaField = new ListGridField("aa","name");
		aaField.setWidth(20);
		ListGridField id = new ListGridField("id","id");
		// The id field is hidden but still stored on each record; the click handler, copy, delete
		// and refresh read it.
		id.setHidden(true);
		ListGridField name = new ListGridField("name",I18nMsgUtil.getI18nMsg().StrategyParameter_2());
		ListGridField sort = new ListGridField("sort","sort");
		// The sort field is hidden, yet grouping and category dispatch both depend on its value.
		sort.setHidden(true);
		parameterList.setFields(new ListGridField[]{aaField,id,name,sort});
		
		// The fetch is asynchronous, so the grid is empty until the callback runs. refresh uses
		// the same criteria so the two loads show the same set of records.
		DataSource.get("sm_strategy").fetchData(new Criteria("strategypara", "para"),
				new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						parameterList.setData(response.getData());
				}
		});
		
		parameterList.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {
				//把选中项id及分类给右侧相应面板显示
				setMainContent(event.getRecord().getAttributeAsInt("id"), event.getRecord().getAttributeAsString("sort"));
			}
		});
		
		ImgButton addButton = new ImgButton();
		addButton.setSrc("icon_add.gif");
		addButton.setPrompt(I18nMsgUtil.getI18nMsg().StrategyParameter_3());
		addButton.setSize(16);
		addButton.setShowFocused(false);
        addButton.setShowRollOver(false);
        addButton.setShowDown(false);
        addButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// A fresh empty record is passed with true here. The copy button passes the
				// selected record with false instead.
				ListGridRecord newPolicy = new ListGridRecord();
				StrategyParaEditDialog dialog = new StrategyParaEditDialog(newPolicy, "sm_strategy", true);
				// Gives the dialog a reference back to this panel.
				dialog.setListGrid(StrategyParameter.this);
				dialog.show();
			}
		});
        
        ImgButton copyButton = new ImgButton();
        copyButton.setSrc("icon_copy.gif");
        copyButton.setPrompt(I18nMsgUtil.getI18nMsg().StrategyParameter_4());
        copyButton.setSize(16);
        copyButton.setShowFocused(false);
        copyButton.setShowRollOver(false);
        copyButton.setShowDown(false);
        copyButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// getSelectedRecord returns null when nothing is selected, and the user is told to
				// pick a row first.
				ListGridRecord record = parameterList.getSelectedRecord();
				if(record == null){
					SC.say(I18nMsgUtil.getI18nMsg().StrategyParameter_5());
					return;
				}
				StrategyParaEditDialog dialog = new StrategyParaEditDialog(record, "sm_strategy", false);
				dialog.setListGrid(StrategyParameter.this);
				dialog.show();
			}
		});

		ImgButton modifyButton = new ImgButton();
		modifyButton.setSrc("icon_edit.gif");
		modifyButton.setPrompt(I18nMsgUtil.getI18nMsg().common_modify());
		modifyButton.setSize(16);
		modifyButton.setShowFocused(false);
		modifyButton.setShowRollOver(false);
		modifyButton.setShowDown(false);
		// Modification logic lives in a separate handler class, which receives this panel.
		modifyButton.addClickHandler(new ModifyParameterClickHandler(this));

		ImgButton removeButton = new ImgButton();
		removeButton.setSrc("icon_del.gif");
		removeButton.setPrompt(I18nMsgUtil.getI18nMsg().common_delete());
		removeButton.setSize(16);
		removeButton.setShowFocused(false);
		removeButton.setShowRollOver(false);
		removeButton.setShowDown(false);
		removeButton.addClickHandler(new ClickHandler() {
		
			public void onClick(ClickEvent event) {
				ListGridRecord selectRecord = parameterList.getSelectedRecord();
				if (selectRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyParameter_5());
					return;
				}
				// Deletion is refused when the selected name equals any of thirteen localized
				// names (StrategyParameter_6 through StrategyParameter_18). The check compares
				// display names, so it only holds in the language the record names were created
				// in.
				if(I18nMsgUtil.getI18nMsg().StrategyParameter_6().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_7().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_8().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_9().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_10().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_11().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_12().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_13().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_14().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_15().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_16().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_17().equals(selectRecord.getAttribute("name").toString()) ||
					I18nMsgUtil.getI18nMsg().StrategyParameter_18().equals(selectRecord.getAttribute("name").toString())){
					SC.say(I18nMsgUtil.getI18nMsg().StrategyParameter_19());
					return;
				}
				//检查是否可以删除
				DocSafeRemoteService.Util.getInstance().canRemove(Long.valueOf(selectRecord.getAttributeAsString("id")), Constant.CAN_REMOVE_STRATEGY, new AsyncCallback<Boolean>() {
		
					@Override
					public void onSuccess(Boolean result) {
						// A true result leads to a confirmation dialog. A false result only shows
						// a reminder, and nothing is removed.
						if (result) {
							SC.confirm(I18nMsgUtil.getI18nMsg().StrategyParameter_20() + selectRecord.getAttributeAsString("name") + " ?",
									new BooleanCallback() {
										public void execute(Boolean value) {
											// Only an explicit yes proceeds. Dismissing or
											// answering no gives a value that is not TRUE.
											if (Boolean.TRUE.equals(value)) {
												// The name is captured before the remote call so the
												// log entry can use it once the call returns.
												final String name = selectRecord.getAttributeAsString("name");
												DocSafeRemoteService.Util.getInstance().removeStrategy(Long.valueOf(selectRecord.getAttributeAsString("id")), new AsyncCallback<Void>() {
													
													@Override
													public void onSuccess(Void result) {
														//记录日志
														SysLogUtil.strategyManageLog(3, name);
														// Passing -1 reloads the list after deletion. Unless
														// some record has id -1, nothing is reselected and
														// the right pane is left as it was.
														refresh(-1,"");
														
													}
													
													@Override
													public void onFailure(Throwable caught) {
														// Removal failures are shown as the raw exception
														// message.
														SC.say(caught.getMessage());												
													}
												});
											}
										}
								});
						} else {
								// This is the branch where the server reported the strategy cannot
								// be removed.
								SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyParameter_21());
							}
					}
						
						@Override
						public void onFailure(Throwable caught) {
							// A failure of the canRemove check itself is shown the same way as a
							// removal failure.
							SC.say(caught.getMessage());
						}
					});
			}
		});
		
		// The four buttons appear in the section header in this order: add, copy, modify, remove.
		section.setControls(new Canvas[]{addButton,copyButton,modifyButton,removeButton});
		section.setItems(new Canvas[]{parameterList});
		addMember(left);
	
	}
	
	private void rightPanelAdd() {
		SectionStack rightStack = new SectionStack();
		// "width:*" lets the right pane take whatever width the left pane leaves.
		MiscUtil.setProperties(rightStack, "width:*;height:100%");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section,"title:"+I18nMsgUtil.getI18nMsg().StrategyParameter_22()+";expanded:true;canCollapse:false");
		
		// The constructor argument sets 20 pixels of spacing between stacked members.
		mainContent = new VStack(20);
		MiscUtil.setProperties(mainContent, "width:100%;height:100%;");
		mainContent.setLayoutTopMargin(20);// 顶边空20px
		mainContent.setLayoutLeftMargin(20);
		mainContent.setLayoutAlign(Alignment.CENTER);
		
		section.setItems(new Canvas[] { mainContent });

		rightStack.setSections(new SectionStackSection[]{section});
		addMember(rightStack);
		//具体策略类型创建
		StrategyParaGateway strategyParaGateway = new StrategyParaGateway();
		// Every category panel is created once here and reused for the life of the screen.
		// Switching rows only reloads and shows or hides them.
		StrategyParaUnEncryptPath strategyParaUnEncryptFolder = new StrategyParaUnEncryptPath();
		StrategyParaDocBackup  strategyParaDocBackup  = new StrategyParaDocBackup ();
		StrategyParaOLE  strategyParaOLE  = new StrategyParaOLE ();
		StrategyParaWhiteAnti whiteAntiinject = new StrategyParaWhiteAnti();
		StrategyParaServerBackup strategyParaServerBackup = new StrategyParaServerBackup();
		StrategyParaFileGuard strategyParaFileGuard = new StrategyParaFileGuard();
		StrategyParaMDVpn strategyParaMDVpn = new StrategyParaMDVpn();
		StrategyParaHook2 strategyParaHook2 = new StrategyParaHook2();
		StrategyParaProcessStart2 strategyParaProcessStart2 = new StrategyParaProcessStart2();
		StrategyParaAuth strategyParaAuth = new StrategyParaAuth();
		StrategyParaUsbCopy strategyParaUsbCopy = new StrategyParaUsbCopy();
		StrategyParaDirCopy strategyParaDirCopy = new StrategyParaDirCopy();
		//初始隐藏
		strategyParaGateway.hide();
		// All panels start hidden, so the right pane is blank until a row is clicked.
		strategyParaUnEncryptFolder.hide();
		strategyParaDocBackup.hide();
		strategyParaOLE.hide();
		whiteAntiinject.hide();
		strategyParaServerBackup.hide();
		strategyParaFileGuard.hide();
		strategyParaMDVpn.hide();
		strategyParaHook2.hide();
		strategyParaProcessStart2.hide();
		strategyParaAuth.hide();
		strategyParaUsbCopy.hide();
		strategyParaDirCopy.hide();
		//加入到右侧视图中
		mainContent.addMember(strategyParaGateway);
		mainContent.addMember(strategyParaUnEncryptFolder);
		mainContent.addMember(strategyParaDocBackup);
		mainContent.addMember(strategyParaOLE);
		mainContent.addMember(whiteAntiinject);
		mainContent.addMember(strategyParaServerBackup);
		mainContent.addMember(strategyParaFileGuard);
		mainContent.addMember(strategyParaMDVpn);
		mainContent.addMember(strategyParaHook2);
		mainContent.addMember(strategyParaProcessStart2);
		mainContent.addMember(strategyParaAuth);
		mainContent.addMember(strategyParaUsbCopy);
		mainContent.addMember(strategyParaDirCopy);
}
	
	/**
	 * Compares the sort value with each localized category title and calls the matching set*
	 * method. A null or unmatched value leaves the right pane unchanged. For example, a sort equal
	 * to strategysort_Gateway() leads to setGateway(id), which shows only the StrategyParaGateway
	 * panel.
	 */
	private void setMainContent(long id, String name) {
		if(name!=null){
			if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_UnEncryptFolder())){
				setUnEncryptFolder(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_Gateway())){
				setGateway(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_DocBackup())){
				setDocBackup(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_OLE())){
				setOLE(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_WhiteAnti())){
				setWhiteAnti(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_ServerBackup())){
				setServerBackup(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_FileGuard())){
				setFileGuard(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_MDVpn())){
				setMDVpn(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_Hook2())){
				setHook2(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_ProcessStart2())){
				setProcessStart2(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_Auth())){
				setAuth(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_UsbCopy())){
				setUsbCopy(id);
			}else if(name.equals(I18nMsgUtil.getI18nMsg().strategysort_DirCopy())){
				setDirCopy(id);
			}
		}
	}
	
	//非加密目录
	private void setUnEncryptFolder(long strategyid) {
		// Every set* method scans all members of mainContent. The member of the target type
		// reloads for the id and is shown, and every other member is hidden. Since each type was
		// added once, exactly one panel ends up visible.
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaUnEncryptPath) {
				 ((StrategyParaUnEncryptPath) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}

	//网关配置
	private void setGateway(long strategyid) {
		// This uses the same show-one, hide-rest scan as setUnEncryptFolder. refreshData runs
		// before show, so the panel is loading the new id when it appears.
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaGateway) {
				 ((StrategyParaGateway) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	//文档备份
	private void setDocBackup(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaDocBackup) {
				 ((StrategyParaDocBackup) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
			
	}
	
	//OLE控件配置
	private void setOLE(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaOLE) {
				 ((StrategyParaOLE) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	//黑白名单
	private void setWhiteAnti(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaWhiteAnti) {
				 ((StrategyParaWhiteAnti) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	//服务器备份
	private void setServerBackup(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaServerBackup) {
				 ((StrategyParaServerBackup) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * There is no entry comment here, but the scan is the same as above, targeting the
	 * StrategyParaFileGuard panel.
	 */
	private void setFileGuard(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaFileGuard) {
				 ((StrategyParaFileGuard) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * This scan targets StrategyParaMDVpn and hides the other twelve panels.
	 */
	private void setMDVpn(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaMDVpn) {
				 ((StrategyParaMDVpn) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * This scan targets StrategyParaHook2 and follows the same refresh-then-show order.
	 */
	private void setHook2(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaHook2) {
				 ((StrategyParaHook2) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * This scan targets StrategyParaProcessStart2.
	 */
	private void setProcessStart2(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaProcessStart2) {
				 ((StrategyParaProcessStart2) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * This scan targets StrategyParaUsbCopy.
	 */
	private void setUsbCopy(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaUsbCopy) {
				 ((StrategyParaUsbCopy) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * This scan targets StrategyParaDirCopy.
	 */
	private void setDirCopy(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaDirCopy) {
				 ((StrategyParaDirCopy) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	/**
	 * This scan targets StrategyParaAuth. setMainContent reaches it through the Auth category
	 * title.
	 */
	private void setAuth(long strategyid) {
		for (Canvas w : mainContent.getMembers()) {
			if (w instanceof StrategyParaAuth) {
				 ((StrategyParaAuth) w).refreshData(strategyid);
				 w.show();
			} else {
				w.hide();
			}
		}
	}
	
	public void setParams(Object... args) {
	}
	
	/**
	 * Refetches the list with the same criteria as the initial load. It then selects the first
	 * record whose id equals strategyid and shows that record's panel. If no id matches, as with
	 * refresh(-1,"") after deletion, the grid is left unselected and the right pane unchanged.
	 */
	public void refresh(final long strategyid, final String name) {
		DataSource.get("sm_strategy").fetchData(new Criteria("strategypara", "para"),
				new DSCallback() {
					@Override
				public void execute(DSResponse response, Object rawData, DSRequest request) {
						parameterList.setData(response.getData());
						// Clears any earlier selection so it does not carry over into the reloaded
						// data.
						parameterList.deselectAllRecords();
						for (ListGridRecord rc : parameterList.getRecords()) {
							if (rc.getAttributeAsInt("id") == strategyid) {
								parameterList.selectRecord(rc);
								//修改后刷新右边内容
								setMainContent(strategyid,name);
								// The scan stops at the first matching id.
								break;
							}
						}
					}
				});
	}
}
