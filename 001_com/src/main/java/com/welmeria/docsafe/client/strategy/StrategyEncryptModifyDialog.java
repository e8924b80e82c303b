/*
 * Dialog that renames an existing strategy. It shows only the name field, filled from the record.
 * Save returns early when the name is empty or unchanged; otherwise it checks with the server for
 * a duplicate, then updates the row, logs the change, refreshes the list and closes. setListGrid
 * must be called before a successful save, because that path refreshes through the list.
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

/**
 * 加密策略的编辑界面
 */
public class StrategyEncryptModifyDialog extends DataSourceEditDialog {
	/**
	 * List refreshed after a successful rename; set through setListGrid.
	 */
	private StrategyEncrypt strategyEncrypt ;
	
	/**
	 * Name when the dialog opened, used to spot an unchanged name.
	 */
	private String oldValue;

	public StrategyEncryptModifyDialog(Record record, String dsname) {

		super(record, dsname,false);
		setMembersMargin(30);
	}

	@Override
	protected void showField() {
		oldValue=record.getAttributeAsString("name");
		setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		// editRecord, not editNewRecord, so saveData updates the existing row; the record's other
		// attributes stay in the form values.
		form.editRecord(record);
		form.setNumCols(2); 
		TextItem name=new TextItem("name",I18nMsgUtil.getI18nMsg().StrategyEncryptModifyDialog_1());
		
		name.setRequired(true);
		
		form.setFields(new FormItem[]{name});
		
	}

	@Override
	protected void showTool() {
		//初始化按钮
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				Object nameValue=form.getValue("name");
				if(nameValue==null){    
					SC.say(I18nMsgUtil.getI18nMsg().common_remind(),I18nMsgUtil.getI18nMsg().StrategyEncryptModifyDialog_2());
					return;
				}else if(oldValue.equals(nameValue)){
				    //名称没有更改
					return;
				}else{
					//检验名称是否重复
					DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategy", MiscUtil.createMap("name", nameValue),
							new AsyncCallback<Boolean>() {

								@Override
								public void onFailure(Throwable caught) {
									// String.valueOf shows "null" when the failure carries no
									// message.
									SC.say(I18nMsgUtil.getI18nMsg().common_remind(), String.valueOf(caught.getMessage()));
								}

								@Override
								public void onSuccess(Boolean result) {
									if(result){//名称已存在
										SC.say(I18nMsgUtil.getI18nMsg().common_remind(),I18nMsgUtil.getI18nMsg().StrategyEncryptModifyDialog_3());
										return;
									}else{
										//保存
										form.saveData(new DSCallback() {
											@Override
											public void execute(DSResponse response, Object rawData, DSRequest request) {
												// The id and name are read from the save response;
												// the log uses action code 4 and the name as saved.
												long strategyid=response.getData()[0].getAttributeAsInt("id");
												SysLogUtil.strategyManageLog(4, response.getData()[0].getAttributeAsString("name"));
												strategyEncrypt.refresh(strategyid);
												okClick();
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
