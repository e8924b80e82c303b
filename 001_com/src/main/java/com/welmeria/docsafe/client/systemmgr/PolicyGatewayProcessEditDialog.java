/*
 * Edit dialog for one process-name entry of a policy, saved through the data source named in the
 * constructor. The base class calls showField to build a form with one field and showTool to build
 * Save/Cancel. Save validates the required name and calls saveData. In the reply it refetches the
 * grid given to setListGrid, filtered by this policy's id, before closing through okClick, so
 * setListGrid must be called before saving.
 */
package com.welmeria.docsafe.client.systemmgr;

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
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;

import java.util.Map;

public class PolicyGatewayProcessEditDialog extends DataSourceEditDialog {

    private ListGrid listGrid;
    private Long policyid;

    public PolicyGatewayProcessEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
        // Requires a numeric policyid on the record, since Long.valueOf throws otherwise; the id
        // later filters the grid refresh.
        policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setWidth(500);
		setHeight(160);
	}

	@Override
	protected void showField() {
        if(isNewRecord){
			setTitle("增加");
		}else{
			setTitle("修改");
		}
		// No record gives an empty form, a new record seeds an empty form with its values, and an
		// existing record is edited in place so the save becomes an update.
		if(record == null){
			form.editNewRecord();
		}else if(isNewRecord){
			 Map map = JSOHelper.convertToMap(record.getJsObj());
			 // Removes __ref so only the record's own attributes are copied into the new form.
			 map.remove("__ref");
			form.editNewRecord(map);
		}else{
			form.editRecord(record);
		}
		form.setNumCols(4);

		TextItem name = new TextItem("name", "进程名");
		name.setRequired(true);

        form.setFields(name);
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(!form.validate()){
					return;
                }
				form.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
                                                // The refresh runs inside the save reply rather than
                                                // before it, so the grid reloads after the server
                                                // has answered.
                                                Criteria criteria = new Criteria();
                                                criteria.addCriteria("policyid", policyid + "");
						listGrid.fetchData(criteria);
						okClick();
					}
				 });
			}
		});

		IButton cancelBtn = new IButton("取消");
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


	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}
}
