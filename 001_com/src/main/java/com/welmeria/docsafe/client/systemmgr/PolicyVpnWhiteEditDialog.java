/*
 * Provides the add/edit dialog for a policy's IP-range entries, which are stored with type 2. It
 * has only start and end IP fields. showField binds the form and the validators. showTool
 * validates, stamps type 2, saves through the data source and refetches the grid from setListGrid
 * filtered by policyid and type 2, so setListGrid must be called before Save.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;

import java.util.Map;

public class PolicyVpnWhiteEditDialog extends DataSourceEditDialog {
	private ListGrid listGrid;
	private Long policyid;
	public PolicyVpnWhiteEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		// Parsing policyid here needs a non-null record with a numeric policyid; otherwise
		// construction throws.
		this.policyid = Long.valueOf(record.getAttributeAsString("policyid"));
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
		
		if(record == null)
			form.editNewRecord();
		else{
			if(isNewRecord){
				// copy the record's values without its internal reference
				Map map = JSOHelper.convertToMap(record.getJsObj());  
				map.remove("__ref");  
				form.editNewRecord(map); 	
			} else
				form.editRecord(record); 
		}
		// With four columns, both IP fields share one row as two label-and-field pairs.
		form.setNumCols(4); 

		TextItem beginip = new TextItem("beginip", "IP地址起始");
		beginip.setRequired(true); 
		// The start IP is mandatory and both IPs use the IP validator from RegExpValidatorUtil;
		// the end IP is optional.
		beginip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		TextItem endip = new TextItem("endip", "IP地址结束");
		endip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		form.setFields(beginip,endip);
	}
	@Override
	protected void showTool() {
		final IButton okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				if (!form.validate())
					return;
				// Set after validation, so the record always saves with type 2, matching the
				// refresh criteria below.
				form.setValue("type", 2.0);
				form.saveData(new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Criteria c = new Criteria();
						c.addCriteria("policyid", policyid + "");
						c.addCriteria("type", 2);
						// Refetching inside the save callback makes the query run after the server
						// has answered the save.
						listGrid.fetchData(c);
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
		setToolbarButtons(hlayout);
	}
	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}

}
