/*
 * Dialog for adding or editing one backup directory of a strategy, built on DataSourceEditDialog.
 * The constructor reads policyid from the record passed in, showField loads that record into a
 * one-field form, and showTool adds the save and cancel buttons. Saving first asks the remote
 * isExist service whether the name is already used for this policy. Only when the name is free, or
 * unchanged on an edit, does it save, reload the grid given through setListGrid, and log.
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

/**
 * 文档备份路径编辑
 * 
 */
public class StrategyParaDocBackupPathEditDialog extends DataSourceEditDialog {
    /**
     * Must be set through setListGrid before OK is clicked, because the save callback calls
     * fetchData on it.
     */
    private ListGrid listGrid;
	private Long policyid;
	/**
	 * Stays null for new records, so the duplicate check treats any existing match as a conflict.
	 */
	private String oldName;

	public StrategyParaDocBackupPathEditDialog(Record record, String dsname,
			boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if(!isNewRecord){
			oldName=record.getAttributeAsString("name");
		}
		// Long.valueOf fails on a missing policyid, so both the new record and the edited row must
		// carry one; the add handlers set it explicitly.
		this.policyid =  Long.valueOf(record.getAttributeAsString("policyid"));
		this.setMembersMargin(30);
		this.setHeight(150);
	}

	@Override
	protected void showField() {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		if (this.record == null) {
			form.editNewRecord();
		} else {
			if(this.isNewRecord){
				// The record is turned into a plain map, and its "__ref" entry is removed, so only
				// attribute values such as policyid and type seed the new record.
				Map map = JSOHelper.convertToMap(this.record.getJsObj());
				map.remove("__ref");
				form.editNewRecord(map);
			}else{
				form.editRecord(record);
			}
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
			public void onClick(ClickEvent event) {
				form.getValue("name");
				if(!form.validate()){
					return;
				}
				
				// The check is done per policy: it looks for the same name under the same policyid
				// in the directory entity.
				DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyDocBackupPath", MiscUtil.createMap("name",form.getValue("name"),"policyid",policyid), new AsyncCallback<Boolean>(){
					@Override
					public void onFailure(Throwable caught) {
						SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
					}

					@Override
					public void onSuccess(Boolean result) {
						// Example: editing "docs" without changing it gives result true, but
						// oldName equals the value, so the save goes ahead; adding "docs" again
						// gives oldName null and shows the error.
						if(result == true && (oldName==null||!oldName.equals(form.getValue("name")))){
							SC.say(I18nMsgUtil.getI18nMsg().common_error(),form.getValue("name") + I18nMsgUtil.getI18nMsg().common_existed());
						}else{
							form.saveData(new DSCallback() {  
								public void execute(DSResponse response, Object rawData, DSRequest request) {
									Criteria criteria = new Criteria();
									criteria.addCriteria("policyid", policyid+"");
									// The reload uses the same policyid criteria as the panel, so
									// the grid shows this strategy's directories only.
									listGrid.fetchData(criteria);
									okClick();
									// Passes 1 for a new record and 2 for an edit.
									SysLogUtil.strategyParaManageLog(isNewRecord?1:2, I18nMsgUtil.getI18nMsg().strategysort_DocBackup());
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
		setToolbarButtons(hlayout);
	}
	
	public void setListGrid(ListGrid listGrid) {
        this.listGrid = listGrid;
    }

}
