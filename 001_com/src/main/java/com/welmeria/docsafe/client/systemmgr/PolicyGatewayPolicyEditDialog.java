/*
 * Edit dialog for one gateway entry of a policy: a service IP, a proxy IP, a service port, a proxy
 * port and a description, saved through the data source named in the constructor. The base class
 * calls showField to build the form and showTool to build the Save/Cancel toolbar. Save first
 * validates the form, then calls saveData. In the server reply it refetches the grid given to
 * setListGrid, filtered by this policy's id, and then closes through okClick, so setListGrid must
 * be called before saving.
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
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;

import java.util.Map;

public class PolicyGatewayPolicyEditDialog extends DataSourceEditDialog {

    private ListGrid listGrid;
    private Long policyid;

    public PolicyGatewayPolicyEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
        // The record must carry a numeric policyid attribute, because Long.valueOf throws on a
        // missing or non-numeric value. The id is kept to filter the grid refresh after saving.
        policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setWidth(500);
		setHeight(200);
	}

	@Override
	protected void showField() {
        if(isNewRecord){
			setTitle("增加");
		}else{
			setTitle("修改");
		}
		// There are three cases: no record opens an empty form, a new record seeds an empty form
		// with its values as defaults, and an existing record is edited so that saving updates it.
		if(record == null){
			form.editNewRecord();
		}else if(isNewRecord){
			 Map map = JSOHelper.convertToMap(record.getJsObj());
			 // Drops the __ref key from the converted map so only the record's own attributes seed
			 // the new form.
			 map.remove("__ref");
			form.editNewRecord(map);
		}else{
			form.editRecord(record);
		}
		form.setNumCols(4);

		TextItem descr = new TextItem("descr", "描述");
		descr.setRequired(true);
		
		TextItem sip = new TextItem("sip", "服务IP");
		sip.setRequired(true);
		sip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		TextItem gip = new TextItem("gip", "代理IP");
		// The proxy IP is optional, but any value entered must match the IP pattern.
		gip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		
		TextItem sport = new TextItem("sport", "服务端口");
		// Both port fields share one validator with a range of 0 to 65535 inclusive. Paired with
		// IsIntegerValidator, "8080" passes, while "70000" or "abc" fails; neither port is
		// required.
		IntegerRangeValidator serverportValidator = new IntegerRangeValidator();
		serverportValidator.setMin(0);
		serverportValidator.setMax(65535);
		sport.setValidators(new IsIntegerValidator(), serverportValidator);
		
		TextItem gport = new TextItem("gport", "代理端口");
		gport.setValidators(new IsIntegerValidator(), serverportValidator);
				
		form.setFields(sip, gip, sport, gport, descr);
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
                                                Criteria criteria = new Criteria();
                                                // Filters the refetch to the owning policy; policyid
                                                // 7, for example, becomes the string "7".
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
