/*
 * Dialog that either creates a new encryption strategy or copies an existing one, saving through
 * the data source form set up by DataSourceEditDialog. showField fills the form's starting values
 * according to the record and isNewRecord, then builds the visible name and sort fields plus
 * hidden ones that carry the prefilled values. Save first checks that a name was entered, then
 * asks the server whether a strategy with that name already exists, and only then saves the form.
 * After the save, a second server call either copies the source strategy's entries (copy mode) or
 * writes default values (new mode), and finally the list is refreshed and the dialog closes.
 * setListGrid must be called before Save is pressed, because both success paths refresh through
 * that list.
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
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密策略编辑界面
 */
public class StrategyEncryptEditDialog extends DataSourceEditDialog {
	
	/**
	 * List view that is refreshed once the saved strategy's follow-up call succeeds; set through
	 * setListGrid.
	 */
	StrategyEncrypt strategyEncrypt ;
	

	/**
	 * When isNewRecord is false, record is the strategy to copy rather than one to update.
	 */
	public StrategyEncryptEditDialog(Record record, String dsname, boolean isNewRecord) {

		super(record, dsname, isNewRecord);
		setMembersMargin(30);
	}

	@Override
	protected void showField() {
		if(this.isNewRecord){
			setTitle(I18nMsgUtil.getI18nMsg().StrategyEncryptEditDialog_1());
		}else {
			setTitle(I18nMsgUtil.getI18nMsg().StrategyEncryptEditDialog_2());
		}
		// All three cases use editNewRecord, so saveData always adds a row. In copy mode sort,
		// type, module and defaults come from the source but name does not, so the user must type
		// a new name for the copy.
		if(record==null){
			form.editNewRecord();
		}else{
			if(this.isNewRecord){
				Map<String,Object> valueMap=new HashMap<String,Object>();
				valueMap.put("type", I18nMsgUtil.getI18nMsg().strategy_type_process());	
				valueMap.put("module", "");	
				valueMap.put("defaults", false);
				form.editNewRecord(valueMap);
			}else{ 
				Map<String,Object> valueMap=new HashMap<String,Object>();
				valueMap.put("sort", record.getAttribute("sort"));	
				valueMap.put("type", record.getAttribute("type"));	
				valueMap.put("module", record.getAttribute("module"));	
				valueMap.put("defaults", record.getAttribute("defaults"));	
				form.editNewRecord(valueMap);
			} 
		} 
		form.setNumCols(2);
		
		TextItem name=new TextItem("name",I18nMsgUtil.getI18nMsg().StrategyEncryptEditDialog_3());
		name.setRequired(true);
		// Required, and defaulted to the first of the six process types so a new strategy always
		// has a sort.
		SelectItem select=new SelectItem("sort", I18nMsgUtil.getI18nMsg().StrategyEncryptEditDialog_4());
		select.setRequired(true);
		select.setValueMap(new String[]{
				I18nMsgUtil.getI18nMsg().process_type_1(), 
				I18nMsgUtil.getI18nMsg().process_type_2(), 
				I18nMsgUtil.getI18nMsg().process_type_3(), 
				I18nMsgUtil.getI18nMsg().process_type_4(), 
				I18nMsgUtil.getI18nMsg().process_type_5(), 
				I18nMsgUtil.getI18nMsg().process_type_6()});
		select.setDefaultToFirstOption(true);
		// In copy mode the sort stays fixed to the source's value, since the copied entries belong
		// to that sort.
		if(!isNewRecord)select.setDisabled(true);
		// The hidden type, module and defaults items keep the prefilled values in the form, so
		// saveData sends them with the new row.
		TextItem type=new TextItem("type","type");
		type.setVisible(false);
		TextItem module=new TextItem("module","module");
		module.setVisible(false);
		CheckboxItem defaults=new CheckboxItem("defaults","defaults");
		defaults.setVisible(false);
		
		 
		form.setFields(new FormItem[]{name,select,type,module,defaults});
	}

	@Override
	protected void showTool() {
		//初始化按钮
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {

			@Override  
			public void onClick(ClickEvent event) {
				// An empty name field reads as null here, which stops the save with a reminder.
				Object nameValue=form.getValue("name");
				if(nameValue==null){
					SC.say(I18nMsgUtil.getI18nMsg().common_remind(),I18nMsgUtil.getI18nMsg().StrategyEncryptEditDialog_5());
					return;
				}else{
					//检验名称是否重复
					DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategy", MiscUtil.createMap("name", nameValue),
							new AsyncCallback<Boolean>() {

								@Override
								public void onFailure(Throwable caught) {
									SC.say(caught.getMessage());
								}

								@Override
								public void onSuccess(Boolean result) {
									if(result){//名称已存在
										SC.say(I18nMsgUtil.getI18nMsg().common_remind(),I18nMsgUtil.getI18nMsg().StrategyEncryptEditDialog_6());
										return;
									}else{
										form.saveData(new DSCallback() {
											
											@Override
											public void execute(DSResponse response, Object rawData, DSRequest request) {
												// The id of the newly added row is read from the
												// save response and passed to the follow-up call.
												final long strategyid=response.getData()[0].getAttributeAsInt("id");
												// Copy mode: the source strategy's entries are
												// copied into the new strategy (new id first, source
												// id second).
												if(!isNewRecord){//复制
													DocSafeRemoteService.Util.getInstance().copyStrategyEncrypt(strategyid, record.getAttributeAsInt("id"), new AsyncCallback<Void>() {
														
														@Override
														public void onFailure(Throwable caught) {
															SC.say(caught.getMessage());
														}

														@Override
														public void onSuccess(Void result) {
															strategyEncrypt.refresh(strategyid);
															// The dialog closes only after the copy succeeds; if
															// it fails, the new strategy row is already saved
															// but the dialog stays open.
															okClick();
														}
													});
												}else{//保存
													// New mode: default values for "encryptProcess" are
													// written for the new strategy.
													DocSafeRemoteService.Util.getInstance().setStrategyDefaultValue(strategyid, "encryptProcess", new AsyncCallback<Void>() {
														
														@Override
														public void onFailure(Throwable caught) {
															SC.say(caught.getMessage());
														}

														@Override
														public void onSuccess(Void result) {
															//同步列表
															strategyEncrypt.refreshFromDialog(strategyid);
															okClick();
														}
													});
												}
												// This log call runs right after the follow-up call
												// is sent, so it is written before that call
												// finishes and whether or not it succeeds. Action
												// code 1 is used for both new and copy.
												SysLogUtil.strategyManageLog(1, form.getValues().get("name").toString());
											}
										});
									}
								}
				        
							});  
				}
				
			}
		});
		//取消按钮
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
		this.setToolbarButtons(new Canvas[]{hlayout});

	}
	
	/**
	 * Links the dialog to the list it must refresh.
	 */
	public void setListGrid(StrategyEncrypt strategyEncrypt){
		this.strategyEncrypt=strategyEncrypt;
	}

}
