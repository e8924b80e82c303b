/*
 * Dialog that adds or modifies one file suffix rule of a strategy, with a required name field and
 * an action chosen from the filesuffaction code map. The caller passes the record, the data source
 * name and whether it is new, then calls setListGrid before show, because the save callback
 * refetches that grid by the policyid read from the record in the constructor.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

public class StrategyParaUsbCopySuffEditDialog extends DataSourceEditDialog {

	private ListGrid listGrid;
	private Long policyid;

	public StrategyParaUsbCopySuffEditDialog(Record record, String dsname,
			boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		// Requires a policyid attribute that parses as a long; if it is missing or not numeric,
		// Long.valueOf throws NumberFormatException and the dialog is not built.
		policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setWidth(500);
		setHeight(160);
	}

	protected void showField() {

		// 设置标题
		if (isNewRecord)
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		else
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());

		// 设置form的编辑值
		if (record == null) {
			form.editNewRecord();
		} else if (isNewRecord) {
			// For a new record the preset values, such as policyid and action, are copied into a
			// plain map and the __ref entry is dropped, so only field values seed the form.
			Map map = JSOHelper.convertToMap(record.getJsObj());
			map.remove("__ref");
			form.editNewRecord(map);
		} else {
			form.editRecord(record);
		}

		form.setNumCols(4);
		form.setWrapItemTitles(false);

		
		final TextItem name = new TextItem("name",I18nMsgUtil.getI18nMsg().common_file_suff_name());
		name.setRequired(true);
		final SelectItem action = new SelectItem("action",I18nMsgUtil.getI18nMsg().common_file_suff_action());
		CodeUtil.setCodeMap(action,"filesuffaction");
		
		form.setFields(new FormItem[] { name, action });
	}

	protected void showTool() {

		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				// Stops here while the required name is empty, so nothing is sent.
				if(!form.validate())return;

				form
						.saveData(new DSCallback() {
							public void execute(DSResponse response,
									Object rawData, DSRequest request) {
								Criteria criteria = new Criteria();
								criteria.addCriteria("policyid", policyid + "");
								// Reloads the caller's grid for the same strategy; listGrid is
								// null unless setListGrid was called, and then this line would
								// throw.
								listGrid.fetchData(criteria);
								okClick();
								SysLogUtil
										.strategyParaManageLog(
												isNewRecord ? 1
														: 2,
												I18nMsgUtil.getI18nMsg().strategysort_UsbCopy());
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
