/*
 * Provides the add/edit dialog for a policy's IP-and-port range entries, which are stored with
 * type 1. showField binds the form to the record and declares the four range fields with their
 * validators. showTool validates, stamps type 1, saves through the data source and then refetches
 * the grid passed in setListGrid with the same policyid and type. That grid must therefore be set
 * before Save.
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
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;

import java.util.Map;

public class PolicyVpnEditDialog extends DataSourceEditDialog {
	private ListGrid listGrid;
	private Long policyid;
	public PolicyVpnEditDialog(Record record, String dsname, boolean isNewRecord) {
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
		// Four columns hold two label-and-field pairs per row, putting the start and end IPs on
		// one row and the ports on the next.
		form.setNumCols(4); 

		TextItem beginip = new TextItem("beginip", "IP地址起始");
		// Only the start IP is required; the end IP and both ports may be left empty.
		beginip.setRequired(true); 
		beginip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		TextItem endip = new TextItem("endip", "IP地址结束");
		endip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		TextItem beginport = new TextItem("beginport", "端口起始");
		// One validator instance is shared by both port fields. The range 0 to 65535 is inclusive,
		// so 65536 or -1 fail.
		IntegerRangeValidator serverportValidator = new IntegerRangeValidator();
		serverportValidator.setMin(0);
		serverportValidator.setMax(65535);
		// IsIntegerValidator rejects non-integer text such as 80a.
		beginport.setValidators(new IsIntegerValidator(),serverportValidator);
		
		TextItem endport = new TextItem("endport", "端口结束");
		endport.setValidators(new IsIntegerValidator(),serverportValidator);
		
		form.setFields(beginip,endip,beginport,endport);
	}
	@Override
	protected void showTool() {
		final IButton okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				if (!form.validate())
					return;
				// Set after validation and before saveData, so the saved record carries type 1,
				// which the refresh criteria below filter on.
				form.setValue("type", 1.0);
				form.saveData(new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Criteria c = new Criteria();
						c.addCriteria("policyid", policyid + "");
						c.addCriteria("type",1);
						// The refetch runs inside the save callback, so it queries after the
						// server has answered the save.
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
