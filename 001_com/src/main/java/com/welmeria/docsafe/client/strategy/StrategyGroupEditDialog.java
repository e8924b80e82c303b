/*
 * Dialog that creates, copies or edits one strategy group through a form bound to the data source
 * named by the caller. The constructor arguments pick the mode: a null record with isNewRecord
 * true is a blank create, a record with true is a copy into a new group, and false edits the given
 * record. Saving checks the name for duplicates on the server, saves the form, copies the source
 * group when copying, logs the action and asks the owning StrategyGroup to refresh to the saved
 * id. setListGrid must be called before a save completes, because every successful save path calls
 * refresh on that owner.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class StrategyGroupEditDialog extends DataSourceEditDialog {

	private StrategyGroup strategyGroup;
	public StrategyGroupEditDialog(Record record, String dsname, boolean isNewRecord){
		super(record, dsname, isNewRecord);
		setMembersMargin(30);
	}
	
	@Override
	protected void showField() {
		if (isNewRecord) {
			if(record == null){
				this.setTitle(I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_1());
			} else{
				this.setTitle(I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_2());
			}
			// In copy mode the form also starts empty. The source record is used only for its
			// title choice and its id during the copy, so its name is not prefilled.
			form.editNewRecord();
		} else {
			this.setTitle(I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_3());
			form.editRecord(record);
		}
		
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_4());
		name.setRequired(true);
		form.setNumCols(2);
		form.setFields(name);
		form.setWrapItemTitles(false);
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save()); 
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				final String nameValue = form.getValueAsString("name");
				// Only a null value is caught here. The required flag on the name item is not
				// checked before the server lookup.
				if(nameValue == null){
					SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_5());
					return;
				}
				
				DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyGroup", MiscUtil.createMap("name", nameValue), new AsyncCallback<Boolean>() {
					
					@Override
					public void onSuccess(Boolean result) {
						// A match on the name blocks every new record. When editing, a match is
						// allowed only if the name is unchanged. For example, saving "A" unchanged
						// passes, while renaming "A" to an existing "B" is refused.
						if (result) {
							if (isNewRecord) {
								SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_6());
								return;
							} else if (record != null) {
								if (!record.getAttribute("name").equals(nameValue)) {
									SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyGroupEditDialog_6());
									return;
								}
							}
						}
						
						form.saveData(new DSCallback() {
							@Override
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								// The new or edited group's id is taken from the first row of the
								// save response. It is needed both for the copy call and for
								// reselecting the row in the list.
								final long strategyGroupId = response.getData()[0].getAttributeAsInt("id");
								// The copy path logs and closes only after the server copy
								// succeeds. On failure the dialog stays open, although the new
								// group has already been saved.
								if (isNewRecord && record != null) {	//新建策略组 - 复制
									DocSafeRemoteService.Util.getInstance().copyStrategyGroup(strategyGroupId, record.getAttributeAsInt("id"), new AsyncCallback<Void>() {
										@Override
										public void onSuccess(Void result) {
											SysLogUtil.strategyGroupManageLog(1, nameValue);
											strategyGroup.refresh(strategyGroupId);
											okClick();
										}
										
										@Override
										public void onFailure(Throwable caught) {
											SC.say(caught.getMessage());
										}
									});
								} else {	//正常操作-新建、修改
									// Log code 1 records a create and 2 records a modify. refresh
									// then reselects the saved group before okClick closes the
									// dialog.
									if (isNewRecord) {
										SysLogUtil.strategyGroupManageLog(1, nameValue);
									 } else {
										 SysLogUtil.strategyGroupManageLog(2, nameValue);
									 }
									strategyGroup.refresh(strategyGroupId);
									okClick();
								}
							}
						});
					}
					
					@Override
					public void onFailure(Throwable caught) {
						SC.say(caught.getMessage());
					}
				});
			}
		});
		
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel()); 
		cancelBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cancelClick();
			}
		});
	 
		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		okBtn.setAlign(Alignment.CENTER);
	 	cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		hlayout.setMembersMargin(10);
	 	setToolbarButtons(hlayout);
	}
	
	/**
	 * Despite its name, this stores the owning StrategyGroup screen, which the save callbacks
	 * refresh.
	 */
	public void setListGrid(StrategyGroup strategyGroup){
		this.strategyGroup = strategyGroup;
	}
}
