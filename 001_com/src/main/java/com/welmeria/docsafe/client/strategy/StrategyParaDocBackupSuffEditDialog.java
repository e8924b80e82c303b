/*
 * Edits one backup suffix name that belongs to a policy, either as a new entry or as a change to
 * an existing one. The constructor stores the policy id and, for edits, the name as it was loaded.
 * On Save, a remote existence check runs first and the datasource save runs second. After a
 * successful save, the grid passed to setListGrid is refetched for that policy and the dialog
 * closes.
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

public class StrategyParaDocBackupSuffEditDialog extends DataSourceEditDialog {
	/**
	 * This grid is refetched after a successful save, and the save callback uses it without a null
	 * check, so setListGrid must be called before Save is clicked.
	 */
	private ListGrid listGrid;
	private Long policyid;
	/**
	 * Holds the name as loaded for an edit and stays null for a new entry; the duplicate check
	 * lets a save through when the name matches it.
	 */
	private String oldName;

	public StrategyParaDocBackupSuffEditDialog(Record r, final String dsname,
			boolean isnew) {
		super(r, dsname, isnew);

		if (!isnew) {
			oldName = r.getAttributeAsString("name");
		}
		// The incoming record must carry policyid even for a new entry, because it is parsed here
		// and scopes both the duplicate check and the refetch.
		policyid = Long.valueOf(r.getAttributeAsString("policyid"));

		setMembersMargin(30);
		setHeight(150);
	}

	protected void showField() {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		if (record == null)
			form.editNewRecord();
		else if (isNewRecord) {
			// A new entry seeded from a template record copies the template's attributes into a
			// plain map without the "__ref" key, so the form starts a new record instead of
			// editing the template.
			Map map = JSOHelper.convertToMap(record.getJsObj());
			map.remove("__ref");

			form.editNewRecord(map);
		} else
			form.editRecord(record);
		form.setNumCols(2);
		TextItem name = new TextItem("name",
				I18nMsgUtil.getI18nMsg().common_suff_name());
		name.setRequired(true);
		form.setFields(new FormItem[] { name });
	}

	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// 判断是否存在相同的数据
				form.getValue("name");

				// Validation runs before the remote call, so an empty required name never reaches
				// the server.
				if (!form.validate()) {
					return;
				}
				DocSafeRemoteService
						.Util
						.getInstance()
						.isExist(
								"com.welmeria.docsafe.server.entity.EntityStrategyDocBackupSuff",
								MiscUtil.createMap("name", form
										.getValue("name"), "policyid", policyid),
								new AsyncCallback<Boolean>() {
									public void onFailure(Throwable caught) {
										SC.say(I18nMsgUtil.getI18nMsg().common_error(), String.valueOf(caught.getMessage()));
									}

									public void onSuccess(Boolean result) {
										// 如果存在数据且修改前的数据名与修改后的数据名不同则提示错误
										if (result
												&& (oldName == null || !oldName
														.equals(form
																.getValue("name")))) {
											SC.say(I18nMsgUtil.getI18nMsg().common_error(), form.getValue("name")+ I18nMsgUtil.getI18nMsg().common_existed());
										} else 
											form.saveData(new DSCallback() {
												@Override
												public void execute(
														DSResponse response,
														Object rawData,
														DSRequest request) {
													Criteria criteria = new Criteria();
													criteria
															.addCriteria(
																	"policyid",
																	policyid
																			+ "");
													listGrid
															.fetchData(criteria);
													okClick();
													// Logs 1 for an add and 2 for a modify.
													SysLogUtil.strategyParaManageLog(isNewRecord?1:2, I18nMsgUtil.getI18nMsg().strategysort_DocBackup());
												}
											});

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

	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}

}
