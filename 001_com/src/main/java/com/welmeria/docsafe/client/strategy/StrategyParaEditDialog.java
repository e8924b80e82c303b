/*
 * Creates a strategy, or a copy of an existing one, through the form's datasource, then refreshes
 * the parameter view with the new id. A copy starts a new record seeded with the source's sort,
 * type, module and defaults but not its name, and keeps the sort list locked. After a copy is
 * saved, a remote call copies the source's parameters onto the new id. A brand-new strategy of
 * certain sorts first gets default values from the server. Every successful path ends by
 * refreshing the StrategyParameter given to setListGrid and closing the dialog.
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
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端策略编辑
 */
public class StrategyParaEditDialog extends DataSourceEditDialog {
	/**
	 * This view is refreshed with the new strategy id after a save, so it must be set through
	 * setListGrid before Save is used.
	 */
	private StrategyParameter strategyParameter;

	public StrategyParaEditDialog(Record r, final String dsname, boolean isnew) {
		super(r, dsname, isnew);
		setMembersMargin(30);
	}

	protected void showField() {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().StrategyParaEditDialog_1());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().StrategyParaEditDialog_2());
		}
		if (record == null)
			form.editNewRecord();
		else if (isNewRecord) {
			// A fresh strategy gets fixed hidden values: the parameter type label, an empty module
			// and defaults set to false. The passed record's own values are not used.
			Map valueMap = new HashMap();
			valueMap.put("type", I18nMsgUtil.getI18nMsg().strategy_type_parameter());
			valueMap.put("module", "");
			valueMap.put("defaults", false);
			form.editNewRecord(valueMap);
		} else {
			// Editing an existing record still starts a new record, so saving inserts a new
			// strategy. The name is left blank for the user to enter.
			Map valueMap = new HashMap();
			valueMap.put("sort", record.getAttribute("sort"));
			valueMap.put("type", record.getAttribute("type"));
			valueMap.put("module", record.getAttribute("module"));
			valueMap.put("defaults", record.getAttribute("defaults"));
			form.editNewRecord(valueMap);
		}
		form.setNumCols(2);
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().StrategyParaEditDialog_3());
		name.setWrapTitle(false);
		name.setRequired(true);
		SelectItem select = new SelectItem("sort", I18nMsgUtil.getI18nMsg().StrategyParaEditDialog_4());
		select.setRequired(true);
		select.setDefaultToFirstOption(true);
		// A copy keeps the source's sort, and the list is disabled so the user cannot change it.
		if (!isNewRecord) {
			select.setDisabled(true);
		}
		CodeUtil.setCodeMap(select, "strategysort");

		// These hidden items hold the seeded type, module and defaults in the form without showing
		// them.
		TextItem type = new TextItem("type", "type");
		type.setVisible(false);
		TextItem module = new TextItem("module", "module");
		module.setVisible(false);
		CheckboxItem defaults = new CheckboxItem("defaults", "defaults");
		defaults.setVisible(false);
		form.setFields(new FormItem[] { name, select, type, module, defaults });
	}

	@SuppressWarnings("unchecked")
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Object name = form.getValue("name");
				// Only a null name is checked before the save is sent.
				if (name == null){
					SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyParaEditDialog_5());
					return;
				}
				form.saveData(new DSCallback() {

					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// The saved record comes back as the first data record, and its id,
						// widened to long, is used by every follow-up call.
						final long strategyid = response.getData()[0]
								.getAttributeAsInt("id");
						if (!isNewRecord) {
							// For a copy, record still refers to the source strategy, so its id is
							// the source and strategyid is the target of copyStrategyPara.
							DocSafeRemoteService.Util.getInstance()
									.copyStrategyPara(
											strategyid,
											record.getAttributeAsInt("id")
													.intValue(),
											new AsyncCallback<Void>() {

												@Override
												public void onFailure(
														Throwable caught) {
													SC.say(caught.getMessage());
												}

												@Override
												public void onSuccess(
														Void result) {
													strategyParameter.refresh(
															strategyid, form.getValues().get("sort").toString());
													okClick();
												}
											});

						} else {
							// Five sorts, compared by their localized labels, get server-side
							// default values before the view refreshes; any other sort refreshes
							// at once.
							if(form.getValues().get("sort").equals(I18nMsgUtil.getI18nMsg().strategysort_Gateway()) 
									|| form.getValues().get("sort").equals(I18nMsgUtil.getI18nMsg().strategysort_DocBackup()) 
									|| form.getValues().get("sort").equals(I18nMsgUtil.getI18nMsg().strategysort_ServerBackup()) 
									|| form.getValues().get("sort").equals(I18nMsgUtil.getI18nMsg().strategysort_MDVpn())
									|| form.getValues().get("sort").equals(I18nMsgUtil.getI18nMsg().strategysort_UsbCopy())){
								DocSafeRemoteService.Util.getInstance()
								.setStrategyDefaultValue(
										strategyid,(String)form.getValues().get("sort"),
										new AsyncCallback<Void>() {

											@Override
											public void onFailure(
													Throwable caught) {
												SC.say(caught.getMessage());
											}

											@Override
											public void onSuccess(
													Void result) {
												strategyParameter.refresh(
														strategyid, form.getValues().get("sort").toString());
												okClick();
											}
										});
							}else{
								strategyParameter.refresh(strategyid, form.getValues().get("sort").toString());
								okClick();
							}
						}
						// This log call runs as soon as the save returns, before either remote
						// call above has answered, and always passes 1 with the entered name.
						SysLogUtil.strategyManageLog(1, form.getValues().get("name").toString());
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
		setToolbarButtons(new Canvas[] { hlayout });
	}

	public void setListGrid(StrategyParameter strategyParameter) {
		this.strategyParameter = strategyParameter;
	}
}
