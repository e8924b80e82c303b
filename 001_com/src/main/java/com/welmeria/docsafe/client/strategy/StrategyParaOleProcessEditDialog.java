/*
 * Dialog that adds or renames one OLE process name under a strategy, built on
 * DataSourceEditDialog. The constructor takes policyid and the original name from the record.
 * showField loads the record into the form, and showTool builds Save and Cancel. Save validates
 * the form, then asks the server whether the name already exists for that policyid. If the name is
 * free it saves through the form, refetches the grid given by setListGrid, calls okClick and logs
 * the action. setListGrid must therefore be called before a save can complete.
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

public class StrategyParaOleProcessEditDialog extends DataSourceEditDialog {

	/**
	 * Grid of the owning panel; the save callback refetches it.
	 */
	private ListGrid listGrid;

	/**
	 * Strategy the name belongs to, used both for the uniqueness query and for the refetch
	 * criteria.
	 */
	private Long policyid;

	/**
	 * Null for a new record, so any existing match counts as a duplicate.
	 */
	private String oldName;

	public StrategyParaOleProcessEditDialog(Record record, String dsname,
			boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if (!isNewRecord) {
			oldName = record.getAttributeAsString("name");
		}
		// The record must carry policyid as integer text, so "42" becomes 42L. Otherwise
		// Long.valueOf throws a NumberFormatException before the dialog is built.
		policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setHeight(150);

	}

	@Override
	protected void showField() {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		// Without a record the form starts blank.
		if (record == null) {
			form.editNewRecord();
		} else {
			if (isNewRecord) {
				// The record's data is copied into a map, and SmartGWT's internal __ref entry is
				// dropped. Only data attributes such as the seeded policyid become the new
				// record's initial values.
				Map map = JSOHelper.convertToMap(record.getJsObj());
				map.remove("__ref");
				form.editNewRecord(map);
			} else {
				// editRecord keeps the primary key, so saveData updates this row instead of
				// inserting a new one.
				form.editRecord(record);
			}
		}
		form.setNumCols(2);
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg()
				.StrategyParaOleProcessEditDialog_1());
		name.setRequired(true);

		form.setFields(new FormItem[] { name });

	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				Object itemVal = form.getValue("name");
				// The name field is required, so an empty name stops here before any server call.
				if (!form.validate())
					return;
				// Checks whether the name is already taken within this strategy, by matching on
				// both name and policyid of the named entity.
				DocSafeRemoteService.Util.getInstance().isExist(
						"com.welmeria.docsafe.server.entity.EntityStrategyOleProcess",
						MiscUtil.createMap("name", form.getValue("name"),
								"policyid", policyid),
						new AsyncCallback<Boolean>() {

							@Override
							public void onFailure(Throwable caught) {
								// A failed call only shows the error. The dialog stays open so the
								// user can retry.
								SC.say(I18nMsgUtil.getI18nMsg().common_error(),
										caught.getMessage());

							}

							@Override
							public void onSuccess(Boolean result) {
								// Three cases. Adding "A" when "A" exists is rejected, because
								// oldName is null. Editing "A" and leaving it as "A" passes,
								// because the match is the row itself. Renaming "A" to "B" when
								// "B" exists is rejected.
								if (result
										&& (oldName == null || !oldName
												.equals(form.getValue("name")))) {
									SC.say(I18nMsgUtil.getI18nMsg()
											.common_error(), form
											.getValue("name")
											+ I18nMsgUtil.getI18nMsg()
													.common_existed());
								} else {
									// Adds or updates, depending on whether the form was opened
									// with editNewRecord or editRecord.
									form.saveData(new DSCallback() {
										public void execute(
												DSResponse response,
												Object rawData,
												DSRequest request) {
											// Refetches the same strategy's rows so the grid shows
											// the saved name.
											Criteria criteria = new Criteria();
											criteria.addCriteria("policyid",
													policyid + "");
											listGrid.fetchData(criteria);
											okClick();
											// Logs action 1 for an add or 2 for a modify; the
											// panel's delete uses 3.
											SysLogUtil.strategyParaManageLog(
													isNewRecord ? 1 : 2,
													I18nMsgUtil.getI18nMsg()
															.strategysort_OLE());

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

		setToolbarButtons(new Canvas[] { hlayout });

	}

	/**
	 * Must be called before show; otherwise the save callback has no grid to refetch.
	 */
	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}

}
