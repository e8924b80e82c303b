/*
 * Dialog that adds or edits one suffix name record in a data source and refreshes a given grid
 * after saving. showField fills the form with a blank record, a copy of a record, or the record
 * itself, and declares the single required name field. showTool builds save and cancel buttons.
 * Save first validates the form, then asks the server whether the name already exists, and saves
 * only when the name is new or still equals the name the record had when the dialog opened.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.Map;

public class StrategyAllEncryptSuffEditDialog extends DataSourceEditDialog{
	private ListGrid listGrid;
	/**
	 * Name at the time editing began; it stays null for new records, so any existing match blocks
	 * their save.
	 */
	private String oldName;
	
	public StrategyAllEncryptSuffEditDialog(Record record, String dsname,
			ListGrid listGrid, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if(! isNewRecord) {
			this.oldName = record.getAttributeAsString("name");
		}
		this.listGrid = listGrid;
		setMembersMargin(30);
		setHeight(150);
	}

	@Override
	protected void showField() {
		if(isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		// Three cases: no record gives a blank form, a record flagged as new is copied as a
		// template, and otherwise the record itself is edited.
		if(record == null) {	
			this.form.editNewRecord();
		} else if(isNewRecord){
			//copy the record attribute to the new record
			@SuppressWarnings("rawtypes")
			Map map = JSOHelper.convertToMap(record.getJsObj());
			// The __ref attribute is dropped so it is not carried into the new record built from
			// the copy.
			map.remove("__ref");
			this.form.editNewRecord(map);
		} else {
			this.form.editRecord(record);
		}
		
		this.form.setNumCols(2);
		
		TextItem nameItem = new TextItem("name", I18nMsgUtil.getI18nMsg().common_suff_name()); 
		nameItem.setRequired(true);
		
		form.setFields(new FormItem[]{nameItem});
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				form.getValue("name");
				
				// A failed validation, such as an empty required name, stops the save before any
				// server call.
				if(! form.validate()) {
					return;
				}	
				DocSafeRemoteService.Util.getInstance()
										 .isExist(
												"com.welmeria.docsafe.server.entity.EntityStrategyAllEncryptSuffList", 
												MiscUtil.createMap("name", form.getValue("name")), 
												new AsyncCallback<Boolean>()
										{
											@Override
											public void onFailure(Throwable caught) {
												SC.say(I18nMsgUtil.getI18nMsg().common_error(), String.valueOf(caught.getMessage()));
											}
											@Override
											public void onSuccess(Boolean result) {
												// An existing match is allowed only when it is the
												// record's own unchanged name; for example, oldName
												// "doc" with name "doc" saves, while changing it to
												// a name that already exists is rejected.
												if(result && 
														(oldName == null || !oldName.equals(form.getValue("name")))) {
													SC.say(I18nMsgUtil.getI18nMsg().common_error(), 
														form.getValue("name") + I18nMsgUtil.getI18nMsg().common_existed());
												} else {
													form.saveData(new DSCallback() {
														@Override
														public void execute(
																DSResponse response,
																Object rawData,
																DSRequest request) {
															// The cache is cleared before fetching, so the grid
															// reloads from the server and includes the saved
															// row; okClick runs only once the save has answered.
															listGrid.invalidateCache();
															listGrid.fetchData();
															okClick();
														}
													});
												}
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
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		hlayout.setMembersMargin(10);
		// Both buttons sit centred in one row, 10 pixels apart, as the dialog's toolbar.
		setToolbarButtons(new Canvas[]{hlayout});
	}
}
