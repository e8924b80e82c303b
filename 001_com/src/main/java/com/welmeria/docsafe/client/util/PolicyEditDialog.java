/*
 * Shows a dialog for adding or changing a policy with two fields: a required name and a policy
 * template. showField picks the title, fills the form from the record or starts it blank, and
 * loads the template choices from the remote service. showTool adds the save and cancel buttons. A
 * save sends the form values to savePolicy, refreshes the policy list, closes the dialog and
 * writes a log entry. setListGrid must be called before a save can succeed, because the success
 * handler calls refreshPanel on the stored panel.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.systemmgr.PolicyListPanel;

import java.util.LinkedHashMap;
import java.util.Map;

public class PolicyEditDialog extends DataSourceEditDialog {

	/**
	 * The policy list that is refreshed after a successful save; it stays null until setListGrid
	 * is called.
	 */
	private PolicyListPanel panel;

	public PolicyEditDialog(Record record, String dsname, boolean isNewRecord) {

		super(record, dsname, isNewRecord);
		this.setMembersMargin(30);
	}

	@Override
	protected void showField() {
		if (isNewRecord) {
			setTitle("新增策略");
		}
		else {
			setTitle("修改策略");
		}
		if (record == null) {
			form.editNewRecord();
		}
		else {
			// A record passed in together with isNewRecord is treated as a copy, so saving it
			// creates another policy rather than changing the original.
			if (isNewRecord) {
				// Drop the SmartGWT internal reference before editing the copy as a new record
				Map map = JSOHelper.convertToMap(record.getJsObj());
				map.remove("__ref");
				form.editNewRecord(map);
			}
			else {
				form.editRecord(record);
			}
		}

		form.setNumCols(2);

		TextItem name = new TextItem("name", "策略名称");
		name.setRequired(true);
		final SelectItem select = new SelectItem("templateID", "策略模板");
		// The template options arrive asynchronously, so the select may be empty when the dialog
		// first appears. A failed call leaves it empty and shows no message.
		DocSafeRemoteService.Util.getInstance().getAllPolicy(
				new AsyncCallback<Map>() {
					
					public void onFailure(Throwable caught) {
					}

					
					public void onSuccess(Map result) {
						select.setValueMap((LinkedHashMap)result);
					}
				});

		// A template is chosen only when a policy is created, so the select is hidden when an
		// existing policy is edited.
		if (!isNewRecord) {
			select.setVisible(false);
		}
		form.setFields(name, select);
		// When the options load, the select defaults to the first one, so a new policy gets a
		// template even if the user never opens the list.
		select.setDefaultToFirstOption(true);
	}

	@Override
	protected void showTool() {

		IButton okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				Object nameValue = form.getValue("name");

				// Only a missing name stops the save here, and the dialog stays open so the user
				// can enter one.
				if (nameValue == null) {
					SC.say("提示", "策略名称不能为空！");
					return;
				}
				DocSafeRemoteService.Util.getInstance().savePolicy(
						form.getValues(), isNewRecord,
						new AsyncCallback<Void>() {

							public void onFailure(Throwable caught) {
								SC.say(caught.getMessage());
							}

							public void onSuccess(Void result) {
								// The list is refreshed before the dialog closes, so the saved
								// policy appears in it.
								panel.refreshPanel(999);
								okClick();

								// The log records action 1 for an added policy and action 2 for a
								// changed one, using the name read back from the form values.
								if (isNewRecord) {
									SysLogUtil
											.policyManageLog(
													1,
													form.getValues().get("name")
															.toString());

								} else {
									SysLogUtil
											.policyManageLog(
													2,
													form.getValues().get("name")
															.toString());
								}
							}

						});

			}
		});
		IButton cancelBtn = new IButton("取消");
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
		this.setToolbarButtons(new Canvas[]{hlayout});

	}

	public void setListGrid(PolicyListPanel panel) {
		this.panel = panel;
	}

}
