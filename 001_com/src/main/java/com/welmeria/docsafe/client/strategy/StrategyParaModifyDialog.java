/*
 * Edit-only dialog that renames a strategy parameter. showField loads the record into a two-column
 * form with a single required "name" field. The save button checks the name, saves, and reads id,
 * name and sort from the first returned record to write a log entry and refresh the owning
 * StrategyParameter view. setListGrid must be called before saving, because the callback uses
 * strategyParameter.
 */
package com.welmeria.docsafe.client.strategy;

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
import com.welmeria.docsafe.client.util.SysLogUtil;

/**
 * @Description:策略参数修改对话框
 */

public class StrategyParaModifyDialog extends DataSourceEditDialog {
	
	/**
	 * The view to refresh after a save; it is supplied through setListGrid despite that method's
	 * name.
	 */
	private StrategyParameter strategyParameter;
	
	public StrategyParaModifyDialog(Record record, String dsname) {
		// The false flag fixes the dialog in modify mode, which is why showField always edits the
		// given record.
		super(record, dsname,false);
		setMembersMargin(30);
	}

	@Override
	protected void showField() {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		form.editRecord(record);
		form.setNumCols(2);
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().strategy_type_parameter());
		name.setRequired(true);
		form.setFields(new FormItem[]{name});
	}
	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Object nameValue = form.getValue("name");
				// This check runs before any save request is sent, and an empty name stops the
				// save with a reminder instead.
				if (nameValue == null) {
					SC.say(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().StrategyParaModifyDialog_1());
					return;
				}
				form.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						// Assumes the response holds at least one record; the id is read as an int
						// and widened to long for refresh.
						long strategyid = response.getData()[0].getAttributeAsInt("id").intValue();
						// Log code 4 is passed with the saved record's name as returned by the
						// server.
						SysLogUtil.strategyManageLog(4,response.getData()[0].getAttributeAsString("name"));
						strategyParameter.refresh(strategyid,response.getData()[0].getAttributeAsString("sort"));
						okClick();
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
		this.setToolbarButtons(new Canvas[]{hlayout});
	}
	public void setListGrid(StrategyParameter strategyParameter) {
		this.strategyParameter = strategyParameter;
	}
}
