/*
 * Dialog for adding or renaming one entry, identified by a required name, under the strategy given
 * by the record's policyid. The constructor reads policyid and, when editing, the current name.
 * showField loads the record into the form, and showTool builds the Save and Cancel buttons. Save
 * validates the form and asks the remote service whether the name already exists under that
 * policyid. It then saves through the form's data source, reloads the grid passed to setListGrid
 * and closes the dialog.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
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
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

/*
 * 策略拦截程序增加、修改对话框
 */
public class StrategyParaHook2ProcessEditDialog extends DataSourceEditDialog{

	/**
	 * Grid reloaded after a successful save; setListGrid must be called before Save, because the
	 * save callback calls fetchData on it.
	 */
	private ListGrid listGrid;
	private Long policyid;
	/**
	 * Name the record had when the dialog opened; it stays null for a new record, so any existing
	 * match counts as a duplicate.
	 */
	private String oldName;
	public StrategyParaHook2ProcessEditDialog(Record record,String dsname,boolean isNewRecord){
		super(record,dsname,isNewRecord);
		if(isNewRecord){			
		}else{
			oldName = record.getAttributeAsString("name");
		}
		// The record must carry policyid as a numeric string; it scopes both the duplicate check
		// and the grid reload.
		policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);  
		// 对话框高度          
		setHeight(150);  
	}

	@Override
	protected void showField() {
		if (isNewRecord){
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		}else{
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		if(record == null){
			form.editNewRecord();
		}else{
			if (isNewRecord){
				// For an add with prefilled values, the JavaScript object is copied into a map and
				// its __ref entry, the link back to the Java wrapper, is dropped so only field
				// values seed the new record.
				Map map = JSOHelper.convertToMap(record.getJsObj());				
				map.remove("__ref");
				form.editNewRecord(map);
			}else{				
				form.editRecord(record);
			}
		}
		form.setNumCols(2);
		TextItem name = new TextItem("name",I18nMsgUtil.getI18nMsg().StrategyParaHook2ProcessEditDialog_1());
		name.setRequired(true);		
		form.setFields(new FormItem[]{name});
	}

	@Override
	protected void showTool() {
		
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				form.getValue("name");
				// Required-field validation stops here before any server round trip is made.
				boolean b=form.validate();
				if(!b){
					return;
				}
				DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyHook2Process",MiscUtil.createMap("name",form.getValue("name"),"policyid",policyid),new AsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable caught) {
						SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
						
					}
					@Override
					public void onSuccess(Boolean result) {
						// A match is an error only when the name is new or changed. Editing "a"
						// and keeping "a" finds itself (true), but oldName equals the value, so it
						// saves. Adding "a" when it exists has oldName null and is rejected.
						if(result && (oldName == null || !oldName.equals(form.getValue("name")))){
							SC.say(I18nMsgUtil.getI18nMsg().common_error(),form.getValue("name")+I18nMsgUtil.getI18nMsg().common_existed());
						}else{						
							form.saveData(new DSCallback(){
								public void execute(DSResponse response, Object rawData, DSRequest request) {
									// Reload with policyid as a string so the grid shows only this
									// strategy's entries, then close and log action 1 for add or 2
									// for modify.
									Criteria criteria = new Criteria();
									criteria.addCriteria("policyid", policyid+"");
									listGrid.fetchData(criteria);	
									okClick();
									SysLogUtil.strategyParaManageLog(isNewRecord?1:2, I18nMsgUtil.getI18nMsg().strategysort_Hook2());
								}
							});
						}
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
		setToolbarButtons(new Canvas[]{hlayout});
	}

	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}
}
