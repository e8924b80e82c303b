/*
 * Builds a two-pane admin screen for encryption strategies. The left pane is a single-select grid
 * of "sm_strategy" records fetched with criteria strategyencrypt=encrypt and grouped by a hidden
 * "sort" column, with add, copy, modify and delete icons in its header. The right pane holds one
 * StrategyEncryptEditPanel, which is reloaded with the id and name of whichever row is clicked.
 * Dialogs opened from the icons are handed this panel through setListGrid. init must run first,
 * because encryptList and the edit panel are only created there and refresh, refreshFromDialog and
 * setMainContent use them.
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
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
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

public class StrategyEncrypt extends HLayout implements IMenuPanel {

	/**
	 * Package-private and also returned by getEncryptList. It stays null until leftPanelAdd runs.
	 */
	ListGrid encryptList;
	private VStack mainContent;

	@Override
	public void init() {
		MiscUtil.setProperties(this, "width:100%");
		// The left pane is built and added before the right pane, so it becomes the first member
		// of this horizontal layout and appears on the left.
		leftPanelAdd();
		rightPanelAdd();
	}

	private void leftPanelAdd() {
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:25%;height:100%;showResizeBar:true");
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().StrategyEncrypt_1());
		section.setExpanded(true);
		section.setCanCollapse(false);
		left.setSections(section);
		
		encryptList = new ListGrid();  
		// With single selection, getSelectedRecord returns the one row that the copy, modify and
		// delete handlers act on.
		encryptList.setSelectionType(SelectionStyle.SINGLE);
		encryptList.setShowAllRecords(true);
		encryptList.setShowHeader(false);
		encryptList.setWidth100();
		encryptList.setHeight100();
		// Rows are grouped by the hidden "sort" attribute, and every group starts expanded.
		encryptList.setGroupStartOpen(GroupStartOpen.ALL);
		encryptList.setSortField("id");
		encryptList.setGroupByField("sort");
		// Narrow 20-pixel leading column bound to attribute "aa". Its title never shows because
		// the header is hidden.
		ListGridField aaField = new ListGridField("aa","name");
		aaField.setWidth(20);
		ListGridField id = new ListGridField("id", "id");
		id.setHidden(true);
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().StrategyEncrypt_2());
		ListGridField sort = new ListGridField("sort", "sort");
		sort.setHidden(true);
		encryptList.setFields(aaField,id,name,sort);
		
		// The fetch is asynchronous, so the grid stays empty until the callback sets the data. It
		// uses the same criteria as both refresh methods.
		DataSource.get("sm_strategy").fetchData(
	            new Criteria("strategyencrypt","encrypt"),
	            new DSCallback() {
	                public void execute(DSResponse response, 
	                                    Object rawData, DSRequest request) {
	                	encryptList.setData(response.getData());
	                }
	            });
		
		encryptList.addRecordClickHandler(new RecordClickHandler() {
			
			@Override
			public void onRecordClick(RecordClickEvent event) {
				// The int id is widened to long for setMainContent, and the record's name fills
				// its procdesc parameter.
				setMainContent(event.getRecord().getAttributeAsInt("id"), event.getRecord().getAttributeAsString("name"));
			}
		});
		
		ImgButton addButton = new ImgButton();
		addButton.setSrc("icon_add.gif");
		addButton.setPrompt(I18nMsgUtil.getI18nMsg().StrategyEncrypt_3());
		addButton.setSize(16);
		addButton.setShowFocused(false);
        addButton.setShowRollOver(false);
        addButton.setShowDown(false);
		addButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Add passes a fresh empty record with the flag true. Copy passes the selected
				// record with false.
				ListGridRecord newPolicy = new ListGridRecord();
				StrategyEncryptEditDialog dialog = new StrategyEncryptEditDialog(newPolicy, "sm_strategy", true);
				// The dialog gets this whole panel rather than the grid, despite the setter's
				// name.
				dialog.setListGrid(StrategyEncrypt.this);
				dialog.show();
			}
		});
		ImgButton copyButton = new ImgButton();
		copyButton.setSrc("icon_copy.gif");
		copyButton.setPrompt(I18nMsgUtil.getI18nMsg().StrategyEncrypt_4());
		copyButton.setSize(16);
		copyButton.setShowFocused(false);
        copyButton.setShowRollOver(false);
        copyButton.setShowDown(false);
        copyButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Null when no row is selected. In that case the user gets a prompt instead of a
				// dialog.
				ListGridRecord selectedRecord = encryptList.getSelectedRecord();
				if (selectedRecord == null) {
						SC.say(I18nMsgUtil.getI18nMsg().StrategyEncrypt_5());
				} else {
					StrategyEncryptEditDialog dialog = new StrategyEncryptEditDialog(selectedRecord, "sm_strategy", false);
					dialog.setListGrid(StrategyEncrypt.this);
					dialog.show();
				}
			}
		});
		ImgButton modifyButton = new ImgButton();
		modifyButton.setSrc("icon_edit.gif");
		modifyButton.setPrompt(I18nMsgUtil.getI18nMsg().common_modify());
		modifyButton.setSize(16);
		modifyButton.setShowFocused(false);
		modifyButton.setShowRollOver(false);
		modifyButton.setShowDown(false);
		modifyButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord selectedRecord = encryptList.getSelectedRecord();
				if (selectedRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyEncrypt_5());
				} else {
					StrategyEncryptModifyDialog dialog = new StrategyEncryptModifyDialog(selectedRecord, "sm_strategy");
					dialog.setListGrid(StrategyEncrypt.this);
					dialog.show();
				}
			}
		});
		ImgButton removeButton = new ImgButton();
		removeButton.setSrc("icon_del.gif");
		removeButton.setPrompt(I18nMsgUtil.getI18nMsg().common_delete());
		removeButton.setSize(16);
		removeButton.setShowFocused(false);
		removeButton.setShowRollOver(false);
		removeButton.setShowDown(false);
		removeButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				final ListGridRecord selectedRecord = encryptList.getSelectedRecord();
				if (selectedRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyEncrypt_5());
				} else if ( I18nMsgUtil.getI18nMsg().StrategyEncrypt_9().equals(selectedRecord.getAttribute("name").toString()) ) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyEncrypt_10());
				} else {
					// Deletion takes three asynchronous steps in order: the server check canRemove
					// with CAN_REMOVE_STRATEGY, then a user confirmation, then removeStrategy. The
					// id is parsed from its string form with Long.valueOf.
					DocSafeRemoteService.Util.getInstance().canRemove(Long.valueOf(selectedRecord.getAttributeAsString("id")),
							Constant.CAN_REMOVE_STRATEGY, new AsyncCallback<Boolean>() {
								
								@Override
								public void onSuccess(Boolean result) {
									if (result) {
										SC.confirm(I18nMsgUtil.getI18nMsg().StrategyEncrypt_6() + "："
												+ selectedRecord.getAttributeAsString("name") + " ?", 
												new BooleanCallback() {
									
									@Override
									public void execute(Boolean value) {
										if (Boolean.TRUE.equals(value)) {
											// The name is captured before the remote call so the
											// log entry can still use it once the record is gone.
											final String name = selectedRecord.getAttributeAsString("name");
											DocSafeRemoteService.Util.getInstance().removeStrategy(Long.valueOf(selectedRecord.getAttributeAsString("id")), new AsyncCallback<Void>() {
												public void onFailure(Throwable caught) {
													SC.say(caught.getMessage());
												}
												@Override
												public void onSuccess(Void result) {
													// Logs with action code 3, then reloads. refresh(-1)
													// clears the selection and only updates the edit
													// panel if some row has id -1.
													SysLogUtil.strategyManageLog(3, name);
													refresh(-1);
												}
													});		
										}
									}
								});
									}else {
										// canRemove returned false, so the user is told why and
										// nothing is deleted.
										SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyEncrypt_7());
									}
								}
								
								@Override
								public void onFailure(Throwable caught) {
									// The removability check itself failed, and its exception
									// message is shown as is.
									SC.say(caught.getMessage());
								}
							});
				}
			}
		});
		
		// The four icons sit in the section header, not in the grid.
		section.setControls(addButton, copyButton, modifyButton, removeButton);
		
		section.setItems(encryptList);
		
		addMember(left);
	}

	private void rightPanelAdd() {
		SectionStack rightStack = new SectionStack();
		// A width of "*" takes the space left after the left pane's 25%.
		MiscUtil.setProperties(rightStack, "width:*;height:100%");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:"+I18nMsgUtil.getI18nMsg().StrategyEncrypt_8()+";expanded:true;canCollapse:false");
		
		// Members of this stack are spaced 20 pixels apart.
		mainContent = new VStack(20);
		MiscUtil.setProperties(mainContent, "width:100%;height:100%;");
		mainContent.setLayoutTopMargin(20);
		mainContent.setLayoutLeftMargin(20);
		mainContent.setLayoutAlign(Alignment.CENTER);
		
		section.setItems(mainContent);
		
		rightStack.setSections(section);
		addMember(rightStack);
		
		// One edit panel is created and kept. Later selections only call refreshData on it and
		// never replace it.
		StrategyEncryptEditPanel strategyEncryptEditPanel = new StrategyEncryptEditPanel();
		this.strategyEncryptEditPanel = strategyEncryptEditPanel;
		mainContent.addMember(strategyEncryptEditPanel);
	}

	private StrategyEncryptEditPanel strategyEncryptEditPanel;
	private void setMainContent(long id, String procdesc){
		strategyEncryptEditPanel.refreshData(id, procdesc);
	}

	@Override
	public void setParams(Object... params) {
	}
	
	/**
	 * Refetches the list, clears the selection, then selects the first row whose id equals
	 * strategyid and reloads the edit panel for it. For example, refresh(7) selects the row with
	 * id 7 and shows its name. If no row matches, nothing is selected and the panel keeps its
	 * previous content.
	 */
	public void refresh(final long strategyid){
		DataSource.get("sm_strategy").fetchData(
	            new Criteria("strategyencrypt","encrypt"),
	            new DSCallback() {
	                public void execute(DSResponse response, 
	                                    Object rawData, DSRequest request) {
	                	encryptList.setData(response.getData());
	                	encryptList.deselectAllRecords();
	                	for(ListGridRecord r : encryptList.getRecords()){
	                		// Compares an int attribute with a long parameter, so the int is
	                		// widened before comparing.
	                		if(r.getAttributeAsInt("id") == strategyid){
	                			encryptList.selectRecord(r);
	                			setMainContent(strategyid, r.getAttributeAsString("name"));
	                			break;
	                		}
	                	}
	                }
	            });
	}
	
	/**
	 * Does the same as refresh, except that it ungroups before loading and selects rows while the
	 * grid is ungrouped.
	 */
	public void refreshFromDialog(final long strategyid){
		// 重新加载数据前先取消分组，加载后再按 sort 重新分组
		DataSource.get("sm_strategy").fetchData(
	            new Criteria("strategyencrypt","encrypt"),
	            new DSCallback() {
	                public void execute(DSResponse response, 
	                                    Object rawData, DSRequest request) {
	                	encryptList.ungroup();
	                	encryptList.setData(response.getData());
	                	encryptList.deselectAllRecords();
	                	for(ListGridRecord r : encryptList.getRecords()){
	                		if(r.getAttributeAsInt("id") == strategyid){
	                			encryptList.selectRecord(r);
	                			setMainContent(strategyid, r.getAttributeAsString("name"));
	                			break;
	                		}
	                	}
	                	// Restores the "sort" grouping that leftPanelAdd configured, after the
	                	// selection loop has run.
	                	encryptList.groupBy("sort");
	                }
	            });
	}

	/**
	 * Returns the same grid instance that init created, or null if called before init.
	 */
	public ListGrid getEncryptList() {
		return encryptList;
	}

}
