/*
 * Dialog for adding or editing one directory row of a directory-copy strategy, built on
 * DataSourceEditDialog with the data source name passed in. showField loads the form either as a
 * new record seeded from the given values or as an edit of the given record, with a required
 * directory name and an action select. showTool adds Save and Cancel. Save validates, saves
 * through the form, then refetches the grid given through setListGrid by the stored policyid.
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

public class StrategyParaDirCopyDirEditDialog extends DataSourceEditDialog {
	private ListGrid listGrid;
	/**
	 * Read once in the constructor and used only for the refetch criteria after a save.
	 */
	private Long policyid;
	
	public StrategyParaDirCopyDirEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		
		// Long.valueOf needs a numeric policyid string; the add buttons set it from the current
		// strategy id.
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
		
		// With no record the form starts empty. For a new record, the values are copied into a
		// fresh form and the caller's record is left alone. Otherwise the record itself is edited.
		if(record == null)
			form.editNewRecord();
		else if(isNewRecord) {
			Map map = JSOHelper.convertToMap(record.getJsObj());
			// __ref is dropped so that only field values reach the new record.
			map.remove("__ref");
			form.editNewRecord(map);
		}
		else
			form.editRecord(record);
		
		form.setNumCols(4);
		form.setWrapItemTitles(false);

		TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().common_directory());
		name.setRequired(true);
		
		SelectItem action = new SelectItem("action", I18nMsgUtil.getI18nMsg().StrategyParaDirCopyDirEditDialog_1());
		CodeUtil.setCodeMap(action, "diraction");
		
		form.setFields(new FormItem[] { name, action });
	}
	
	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (!form.validate())
					return;
				
				// Once the server answers, the grid is refetched by policyid as a string, such as
				// "42". Then okClick runs and the log gets 1 for a new record or 2 for an edit.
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
