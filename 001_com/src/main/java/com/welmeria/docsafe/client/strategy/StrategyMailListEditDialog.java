/*
 * Edits one mail list entry, a required mail name plus a user name, in a dialog that either adds a
 * new row or modifies an existing one. Save first validates the form, then asks the remote service
 * whether the mail name already exists for the given entity class, and only then saves through the
 * form's data source. After a save it refreshes the parent dialog's list and patches the matching
 * row in the passed grid when editing. For edits it also resets the main policy version, and it
 * then hands control back to the base dialog's OK handling.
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
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

public class StrategyMailListEditDialog extends DataSourceEditDialog {
	private StrategyMailListDialog strategyMailListDialog;
	private ListGrid listGrid;
	/**
	 * Mail name the record had when editing began; null for a new row, so any existing match
	 * counts as a duplicate.
	 */
	private String oldName;
	private String entity;
	public StrategyMailListEditDialog(Record record, String dsname,
			String entity, boolean newRow,
			StrategyMailListDialog strategyMailListDialog, ListGrid listGrid,
			String title) {
		super(record, dsname, newRow);
		// For an edit the record must not be null, because its name is read here.
		if (!newRow)
			this.oldName = record.getAttributeAsString("mailname");

		this.strategyMailListDialog = strategyMailListDialog;
		this.listGrid = listGrid;
		this.setMembersMargin(30);
		this.setHeight(200);
		this.entity = entity;
		if (newRow) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add() + title);
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify() + title);
		}
	}

	@Override
	protected void showField() {
		// With no record the form starts blank. A new row with a record is prefilled from a copy
		// of the record's attributes. An existing row is edited in place.
		if (record == null) {
			form.editNewRecord();
		} else {
			if (isNewRecord) {
				Map<String, Object> map = JSOHelper.convertToMap(record.getJsObj());
				// The "__ref" entry is dropped so that the prefilled new record does not carry the
				// source record's internal link.
				map.remove("__ref");
				form.editNewRecord(map);
			} else {
				form.editRecord(record);
			}
		}
		form.setNumCols(2);

		TextItem printname = new TextItem("mailname");
		// Because the field is required, form.validate() stops an empty name before any remote
		// call is made.
		printname.setRequired(true);

		TextItem username = new TextItem("username");

		form.setFields(printname, username);
	}

	@Override
	protected void showTool() {

		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (!form.validate())
					return;
				// The entity name is appended to "com.welmeria.docsafe.server.entity." to name the
				// class checked for an existing mail name.
				DocSafeRemoteService.Util.getInstance().isExist(
						"com.welmeria.docsafe.server.entity." + entity,
						MiscUtil.createMap("mailname",
								form.getValue("mailname")),
						new AsyncCallback<Boolean>() {

							@Override
							public void onFailure(Throwable caught) {
								SC.say(I18nMsgUtil.getI18nMsg().common_error(),
										caught.getMessage());
							}

							@Override
							public void onSuccess(Boolean result) {
								// An existing name is rejected unless it is the row's own
								// unchanged name. Editing "A" and keeping "A" saves, while
								// renaming "A" to an existing "B" shows the error.
								if (result
										&& (oldName == null || !oldName
												.equals(form.getValue(
														"mailname")))) {
									SC.say(I18nMsgUtil.getI18nMsg()
											.common_error(), form
											.getValue("mailname")
											+ I18nMsgUtil.getI18nMsg()
													.common_existed());
									return;
								} else {
									form.saveData(new DSCallback() {
										@Override
										public void execute(
												DSResponse response,
												Object rawData,
												DSRequest request) {
											strategyMailListDialog
													.refreshListGrid();

											// Edited rows are matched by id and updated in the
											// caller's grid so that it shows the new values
											// without a refetch. New rows rely only on the parent
											// refresh above.
											if (!isNewRecord
													&& listGrid != null) {
												for (Record srd : listGrid
														.getRecords()) {
													if (record
															.getAttribute("id")
															.equals(srd.getAttribute("id"))) {
														srd.setAttribute(
																"mailname",
																form.getValue("mailname"));
														srd.setAttribute(
																"username",
																form.getValue("username"));
														listGrid
																.refreshFields();
														break;
													}
												}
											}
											// Only edits reset the main policy version at this
											// point.
											if (!isNewRecord)
												SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
											// Runs last, after the refresh and the grid patch, so
											// the dialog is handled only once the save has
											// completed.
											StrategyMailListEditDialog.this
													.okClick();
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
				StrategyMailListEditDialog.this.cancelClick();
			}
		});

		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		hlayout.setMembersMargin(10);
		this.setToolbarButtons(hlayout);
	}
}
