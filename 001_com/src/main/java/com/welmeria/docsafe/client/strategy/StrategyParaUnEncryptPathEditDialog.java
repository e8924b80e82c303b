/*
 * Add-or-modify dialog for one unencrypted directory entry of a strategy, built from a record that
 * must carry the strategy's policyid. showField seeds the form from the record and shows one
 * required directory field stored as name. showTool's save button validates, asks the remote
 * service whether that name already exists for the same policyid in the
 * EntityStrategyUnEncryptPath entity, and saves only when there is no clash. The save callback
 * refetches the grid passed through setListGrid and then calls okClick, so that setter must run
 * before the user saves.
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
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

public class StrategyParaUnEncryptPathEditDialog extends DataSourceEditDialog {
	
	/**
	 * Grid owned by StrategyParaUnEncryptPath; the save callback refetches it and would fail if it
	 * were never set.
	 */
	private ListGrid listGrid;

	private Long policyid;

	/**
	 * Set only when modifying, from the record's name at open time; comparing against it lets an
	 * unchanged name pass the duplicate check.
	 */
	private String oldName;
	
	public StrategyParaUnEncryptPathEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if (!isNewRecord) {
			oldName = record.getAttributeAsString("name");
		}
		// Parsed for both add and edit; the list panel sets policyid on new records so this parse
		// has a value.
		policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setHeight(150);
	}

	@Override
	protected void showField() {
		if(isNewRecord){
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		}else{
			setTitle(I18nMsgUtil. getI18nMsg().common_modify());
		}
		if (record == null) {
		    form.editNewRecord();
		} else if (isNewRecord) {
			// The new record's attributes, such as policyid, become the form's starting values;
			// __ref, SmartGWT's link from the JavaScript object to its Java wrapper, is removed so
			// it is not taken as a form value.
			Map map = JSOHelper.convertToMap(record.getJsObj());
			map.remove("__ref");
			form.editNewRecord(map);
		} else {
		    form.editRecord(record);
		}
		form.setNumCols(2);
		
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().common_directory());
		name.setRequired(true);
		
		form.setFields(name);
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				form.getValue("name");
				//1。先验证form的正确性
				if (!form.validate()) {
					return;
				}
				//2.验证是否存在同名的记录
				DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyUnEncryptPath", MiscUtil.createMap("name", form.getValue("name"), "policyid", policyid), new AsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable caught) {
						SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
					}

					@Override
					public void onSuccess(Boolean result) {
						// Example: editing "C:\a" and saving it unchanged finds itself but matches
						// oldName, so it saves; renaming it to an existing "C:\b", or adding a
						// duplicate, shows the error instead.
						if (result && (oldName == null || !oldName.equals(form.getValue("name")))) {
							SC.say(I18nMsgUtil.getI18nMsg().common_error(), form.getValue("name") + I18nMsgUtil.getI18nMsg().common_existed());
						} else {
							//3.保存form
							form.saveData(new DSCallback() {
								@Override
								public void execute(DSResponse response, Object rawData, DSRequest request) {
									Criteria criteria = new Criteria();
									// Only this strategy's rows are refetched, the same criteria
									// the panel's refreshData uses.
									criteria.addCriteria("policyid", policyid + "");
									listGrid.fetchData(criteria);
									okClick();
									// 1 logs an add and 2 a modify.
									SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_UnEncryptFolder());
								}
							});	
						}
					}
				});
			}
		});
		
		//取消按钮事件（关闭窗口）
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		cancelBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				cancelClick();
			}
		});
		
		//设置按扭位置
		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		hlayout.setMembersMargin(10);
		
		setToolbarButtons(hlayout);
	}

	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}

}
