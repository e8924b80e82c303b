/*
 * Builds a two-pane screen for managing strategy groups. The left pane is a list bound to the
 * sm_strategygroup data source, with add, copy, modify and delete buttons. The right pane holds
 * one StrategyGroupEditPanel, which shows whichever row was last clicked. Add, copy and modify
 * open a StrategyGroupEditDialog that is given this object, and after a save the dialog calls
 * refresh with the saved id. Delete asks the server first, then asks the user to confirm, removes
 * the record, logs it and refreshes. init must run before anything else, because it creates the
 * list and the edit panel that every other method uses.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionStyle;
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

public class StrategyGroup extends HLayout implements IMenuPanel {

	private ListGrid strategyGroupList;
	private VStack mainContent;
	/**
	 * Created once in rightPanelAdd and reused for every selection, so a row click only reloads
	 * its data and never replaces the widget.
	 */
	private StrategyGroupEditPanel strategyGroupEditPanel;
	
	@Override
	public void init() {
		MiscUtil.setProperties(this, "width:100%");
		leftPanelAdd();
		rightPanelAdd();
	}
	
	/**
	 * Builds the non-collapsible list section and puts the four action buttons in its header
	 * controls.
	 */
	private void leftPanelAdd() {
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:25%;height:100%;showResizeBar:true");
		
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().StrategyGroup_1());
		section.setExpanded(true);
		section.setCanCollapse(false);
		left.setSections(section);

		strategyGroupList = new ListGrid();
		strategyGroupList.setSelectionType(SelectionStyle.SINGLE);
		strategyGroupList.setShowAllRecords(true);
		strategyGroupList.setShowHeader(false);
		strategyGroupList.setWidth100();
		strategyGroupList.setHeight100();
        // The data source name here must match the one passed to StrategyGroupEditDialog, so that
        // saves made through the dialog reach the rows this list fetches.
        strategyGroupList.setDataSource(DataSource.get("sm_strategygroup"));
        strategyGroupList.setSortField("id");
        
        ListGridField id = new ListGridField("id", "id");
        id.setHidden(true);
        ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().strategy_type_group());
        strategyGroupList.setFields(id, name);
        strategyGroupList.fetchData();
        strategyGroupList.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {
				// The id is read as an int and widened to long for the edit panel.
				setMainContent(event.getRecord().getAttributeAsInt("id"), event.getRecord().getAttributeAsString("name"));
			}
		});
        
        final ImgButton addButton = new ImgButton();
        addButton.setSrc("icon_add.gif");   
		addButton.setPrompt(I18nMsgUtil.getI18nMsg().StrategyGroup_2());
		addButton.setSize(16); 
		addButton.setShowFocused(false);
		addButton.setShowRollOver(false);
		addButton.setShowDown(false);
		addButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A null record with isNewRecord true makes the dialog open a blank new group.
				StrategyGroupEditDialog dialog = new StrategyGroupEditDialog(null, "sm_strategygroup", true);
				dialog.setListGrid(StrategyGroup.this);
				dialog.show();
			}
		});
		
		ImgButton copyButton = new ImgButton();
		copyButton.setSrc("icon_copy.gif");   
		copyButton.setPrompt(I18nMsgUtil.getI18nMsg().StrategyGroup_3());
		copyButton.setSize(16); 
		copyButton.setShowFocused(false);
		copyButton.setShowRollOver(false);
		copyButton.setShowDown(false);
		copyButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord rec = strategyGroupList.getSelectedRecord();
				if (rec == null) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy_group());
				} else {
					// Passing the selected record with isNewRecord true makes the dialog a copy:
					// it saves a new group and then copies this record's contents into it.
					StrategyGroupEditDialog dialog = new StrategyGroupEditDialog(rec, "sm_strategygroup", true);
					dialog.setListGrid(StrategyGroup.this);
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
				ListGridRecord rec = strategyGroupList.getSelectedRecord();
				if (rec == null) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy_group());
				} else {
					// isNewRecord false opens the selected record for editing in place.
					StrategyGroupEditDialog dialog = new StrategyGroupEditDialog(rec, "sm_strategygroup", false);
					dialog.setListGrid(StrategyGroup.this);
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
				final ListGridRecord selectedRecord = strategyGroupList.getSelectedRecord();
				if (selectedRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyGroup_4());
				} else {
					// A group whose name equals the StrategyGroup_5 message is refused here before
					// any server call, so it can never be deleted from this screen.
					if(I18nMsgUtil.getI18nMsg().StrategyGroup_5().equals(selectedRecord.getAttribute("name").toString())){
						SC.say(I18nMsgUtil.getI18nMsg().StrategyGroup_6());
						return;
					}
					
					// The server decides whether the group is removable, and both outcomes can
					// still delete it. true leads to a plain confirm, while false leads to a
					// reminder prompt (StrategyGroup_8) that the user must accept.
					DocSafeRemoteService.Util.getInstance().canRemove(Long.valueOf(selectedRecord.getAttributeAsString("id")), Constant.CAN_REMOVE_STRATEGY_GROUP, new AsyncCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							final String name = selectedRecord.getAttributeAsString("name");
							if (result) {
								SC.confirm(I18nMsgUtil.getI18nMsg().StrategyGroup_7() + name + " ?", new BooleanCallback() {
									@Override
									public void execute(Boolean value) {
										if (Boolean.TRUE.equals(value)) {
											strategyGroupList.removeData(selectedRecord, new DSCallback() {
												@Override
												public void execute(DSResponse response, Object rawData, DSRequest request) {
													// The log code 3 marks a delete, while the dialog
													// logs 1 for a create and 2 for a modify.
													SysLogUtil.strategyGroupManageLog(3, name);
													// -1 is passed so that the refreshed list ends with
													// nothing selected, as long as no record has id -1.
													refresh(-1);
												}
											});
										}
									}
								});
							} else {
								SC.ask(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyGroup_8(), new BooleanCallback() {
									@Override
									public void execute(Boolean value) {
										// The null check treats a dismissed prompt the same as a
										// refusal.
										if (value != null && value) {
											strategyGroupList.removeData(selectedRecord, new DSCallback() {
												@Override
												public void execute(DSResponse response, Object rawData, DSRequest request) {
													SysLogUtil.strategyGroupManageLog(3, name);
													refresh(-1);
												}
											});
										}
									}
								});
							}
						}
						
						@Override
						public void onFailure(Throwable caught) {
							SC.warn(caught.getMessage());
						}
					});
				}
			}
		});
		
		section.setControls(addButton, copyButton, modifyButton, removeButton);
		section.setItems(strategyGroupList);
		
		addMember(left);
	}
	
	/**
	 * Builds the right pane. The width "*" lets it take whatever space the 25% left pane leaves.
	 */
	private void rightPanelAdd() {
		SectionStack rightStack = new SectionStack();
		MiscUtil.setProperties(rightStack, "width:*;height:100%");
		
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().StrategyGroup_9() + ";expanded:true;canCollapse:false");
		
		mainContent = new VStack(20);
		MiscUtil.setProperties(mainContent, "width:100%;height:100%;");
		mainContent.setLayoutTopMargin(20);
		mainContent.setLayoutLeftMargin(20);
		mainContent.setLayoutAlign(Alignment.CENTER);
		section.setItems(mainContent);
		rightStack.setSections(section);
		addMember(rightStack);
		
		strategyGroupEditPanel = new StrategyGroupEditPanel();
		mainContent.addMember(strategyGroupEditPanel);
	}
	
	private void setMainContent(long id, String name) {
		strategyGroupEditPanel.refreshData(id, name);
	}

	/**
	 * Reloads the list and selects the group with the given id. The edit panel is then reloaded
	 * for that group. invalidateCache comes first so that fetchData goes back to the server
	 * instead of reusing cached rows that predate the save or delete.
	 */
	public void refresh(final long strategygroupid) {
		strategyGroupList.invalidateCache();
		strategyGroupList.fetchData(null, new DSCallback() {
			@Override
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				// Selection is cleared inside the callback because the records only exist after
				// the fetch returns. If no id matches, the list stays unselected and the edit
				// panel keeps its previous content.
				strategyGroupList.deselectAllRecords();
				for (ListGridRecord record : strategyGroupList.getRecords()) {
					if (record.getAttributeAsInt("id") == strategygroupid) {
						strategyGroupList.selectRecord(record);
						setMainContent(strategygroupid, record.getAttributeAsString("name"));
						break;
					}
				}
			}
		});
	}
	
	@Override
	public void setParams(Object... params) {
		
	}

	/**
	 * Exposes the group list grid to other code.
	 */
	public ListGrid getEncryptList() {
		return strategyGroupList;
	}
}
