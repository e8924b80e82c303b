/*
 * Provides an add/modify dialog for one print-list entry, with a single required "printname"
 * field. showField sets the title, fills the form from the given record and adds the field.
 * showTool builds the Save and Cancel toolbar. On Save the form is validated first. The server is
 * then asked whether the name already exists on the entity chosen by isV. Only then is the form
 * saved, after which the parent list is refreshed and the dialog closed.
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
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.Map;

public class StrategyPrintListEditDialog extends DataSourceEditDialog {
	private StrategyPrintListDialog strategyPrintListDialog;
	private boolean isV;
	/**
	 * Holds the name the record had when an existing entry was opened, and is null for new
	 * entries. It lets the duplicate check accept an entry that keeps its own name.
	 */
	private String oldName;

	public StrategyPrintListEditDialog(final Record record,String dsname, boolean isNewRecord,
			final StrategyPrintListDialog strategyPrintListDialog, boolean isV) {
		super(record, dsname, isNewRecord);
		if(!isNewRecord){
			oldName = record.getAttributeAsString("printname");
		}
		this.isV = isV;
		this.strategyPrintListDialog = strategyPrintListDialog;
		setMembersMargin(30);
		setHeight(150);
	}
	protected void showField() {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add()
					+ (isV ? I18nMsgUtil.getI18nMsg().StrategyPrintListEditDialog_1() : "")
					+ I18nMsgUtil.getI18nMsg().StrategyPrintListEditDialog_2());
		}
		else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify()
					+ (isV ? I18nMsgUtil.getI18nMsg().StrategyPrintListEditDialog_1() : "")
					+ I18nMsgUtil.getI18nMsg().StrategyPrintListEditDialog_2());
		}
		if (record == null) {
			form.editNewRecord();
		}
		else {
			// A new record built from an existing one is edited as a plain map copy. The "__ref"
			// key is dropped so it is not carried into the new record's values.
			if (isNewRecord) {
				Map map = JSOHelper.convertToMap(record.getJsObj());
				map.remove("__ref");
				form.editNewRecord(map);
			}
			else {
				form.editRecord(record);
			}
		}
		form.setNumCols(2);
		TextItem printname = new TextItem("printname");
		printname.setRequired(true);
		printname.setWrapTitle(false);
		form.setFields(new FormItem[]{printname});
	}

	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				form.getValue("name");
				if (!form.validate()) {
					return;
				}
				// The entity class name depends on isV: true gives "...EntityStrategyPrintVList"
				// and false gives "...EntityStrategyPrintList".
				DocSafeRemoteService.Util.getInstance().isExist(
						"com.welmeria.docsafe.server.entity.EntityStrategyPrint"
								+ (isV ? "V" : "") + "List",
						MiscUtil.createMap("printname",
								form.getValue("printname")),
						new AsyncCallback<Boolean>() {
							@Override
							public void onFailure(Throwable caught) {
								// String.valueOf shows a null message as "null" instead of
								// throwing.
								SC.say(I18nMsgUtil.getI18nMsg().common_error(),
										String.valueOf(caught.getMessage()));
							}

							@Override
							public void onSuccess(Boolean result) {
								// A name is rejected only if it exists and differs from oldName.
								// Editing "A" and keeping "A" saves. Renaming it to an existing
								// "B" shows an error. For a new entry, where oldName is null, any
								// existing match shows an error.
								if (result
										&& (oldName == null || !oldName.equals(form.getValue("printname")))) {
									SC.say(I18nMsgUtil.getI18nMsg().common_error(),
											form.getValue("printname")
													+ I18nMsgUtil.getI18nMsg().common_existed());
								}
								else {
									form.saveData(new DSCallback() {
										@Override
										public void execute(DSResponse response,
												Object rawData, DSRequest request) {
											// The parent list is refreshed before okClick closes
											// the dialog, so the saved change shows at once.
											strategyPrintListDialog.refreshListGrid();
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
		setToolbarButtons(new Canvas[]{hlayout});
	}
}
