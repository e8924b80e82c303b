/*
 * Dialog for adding or editing one file-suffix row of a directory-copy strategy, built on
 * DataSourceEditDialog with the data source name passed in. showField loads the form as a new
 * record seeded from the given values or as an edit of the given record, with a required suffix
 * name and a select for its action. showTool adds Save and Cancel. Save validates, saves through
 * the form and refetches the grid given through setListGrid, filtered by the stored policyid.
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

public class StrategyParaDirCopySuffEditDialog extends DataSourceEditDialog {
	private ListGrid listGrid;
	/**
	 * Taken from the record in the constructor and used only to filter the refetch after saving.
	 */
	private Long policyid;

	public StrategyParaDirCopySuffEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);

		// Long.valueOf needs a numeric policyid string, which the suffix add button sets from the
		// current strategy id.
		policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		
		setMembersMargin(30);
		setWidth(500);
		setHeight(160);
	}

	@Override
	protected void showField() {
		if(isNewRecord)
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		else
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		
		// An empty form when there is no record; a copy for a new record, so the caller's object
		// is left untouched; otherwise an in-place edit.
		if(record == null)
			form.editNewRecord();
		else if(isNewRecord) {
			Map map = JSOHelper.convertToMap(record.getJsObj());
			// Removing __ref keeps only field values in the map seeded into the new record.
			map.remove("__ref");
			form.editNewRecord(map);
		}
		else
			form.editRecord(record);
		
		form.setNumCols(4);
		form.setWrapItemTitles(false);
		
		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().common_file_suff_name());
		name.setRequired(true);
		
		SelectItem action = new SelectItem("action", I18nMsgUtil.getI18nMsg().common_file_suff_action());
		// filesuffaction is the same code map the suffix grid uses, so the labels match.
		CodeUtil.setCodeMap(action, "filesuffaction");
		
		form.setFields(new FormItem[] { name, action });
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (!form.validate())
					return;

				// After the server responds, this refetches the suffix grid with policyid as a
				// string, such as "42", then calls okClick and logs 1 for an add or 2 for an edit.
				form.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Criteria criteria = new Criteria();
						criteria.addCriteria("policyid", "" + policyid);
						listGrid.fetchData(criteria);
						okClick();
						SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_DirCopy());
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
