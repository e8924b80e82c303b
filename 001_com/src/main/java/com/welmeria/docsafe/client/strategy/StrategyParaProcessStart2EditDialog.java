/*
 * Add-or-modify dialog for one named entry of a strategy, built from a record that must carry the
 * strategy's policyid. showField fills the form from that record and shows one required name
 * field. The save button in showTool first validates the form, then asks the remote service
 * whether the name already exists under the same policyid, and saves through the data source only
 * when there is no clash. After saving it refetches the owning grid for that policyid and logs the
 * change, so setListGrid must be called before the user can save.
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

public class StrategyParaProcessStart2EditDialog extends DataSourceEditDialog {
	
	/**
	 * Grid refetched after a successful save; it stays null until setListGrid is called, and the
	 * save callback dereferences it.
	 */
	private ListGrid listGrid;

	private Long policyid;

	/**
	 * Name the record had when the dialog opened; it stays null for new records, so any existing
	 * match counts as a duplicate.
	 */
	private String oldName;
	
	public StrategyParaProcessStart2EditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if (!isNewRecord) {
			oldName = record.getAttributeAsString("name");
		}
		// Long.valueOf throws NumberFormatException when policyid is absent, so callers must set
		// it even on a new record.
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
			// the __ref entry is SmartGWT's link from the JavaScript object back to its Java
			// wrapper and is removed so it is not taken as a form value.
			Map map = JSOHelper.convertToMap(record.getJsObj());
			map.remove("__ref");
			form.editNewRecord(map);
		} else {
		    form.editRecord(record);
		}
		form.setNumCols(2);
		
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().StrategyParaProcessStart2EditDialog_1());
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
				DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyProcessStart2", MiscUtil.createMap("name", form.getValue("name"), "policyid", policyid), new AsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable caught) {
						SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
					}

					@Override
					public void onSuccess(Boolean result) {
						// A match is a conflict only when the name differs from oldName: editing
						// "A" and keeping "A" finds itself and saves, while renaming it to an
						// existing "B", or adding any duplicate, is refused.
						if (result && (oldName == null || !oldName.equals(form.getValue("name")))) {
							SC.say(I18nMsgUtil.getI18nMsg().common_error(), form.getValue("name") + I18nMsgUtil.getI18nMsg().common_existed());
						} else {
							//3.保存form
							form.saveData(new DSCallback() {
								@Override
								public void execute(DSResponse response, Object rawData, DSRequest request) {
									// Refetching with the same policyid criteria keeps the grid
									// limited to this strategy's entries.
									Criteria criteria = new Criteria();
									criteria.addCriteria("policyid", policyid + "");
									listGrid.fetchData(criteria);
									okClick();
									// The log code is 1 for an add and 2 for a modify.
									SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_ProcessStart2());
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
