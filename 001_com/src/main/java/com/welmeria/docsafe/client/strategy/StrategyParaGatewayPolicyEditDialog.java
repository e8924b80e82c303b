/*
 * Builds a modal form for adding or editing one gateway authentication policy row under a policy
 * id, and saves it through the dialog's bound data source. The constructor reads the policy id
 * from the passed record. showField loads that record into the form and defines the fields, and
 * showTool adds save and cancel buttons. setListGrid must be called before the user saves, because
 * the save callback reloads that grid filtered by the same policy id.
 */
package com.welmeria.docsafe.client.strategy;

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
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

/**
 * 策略配置参数管理 网关认证 策略新增与编辑
 * 
 */
public class StrategyParaGatewayPolicyEditDialog extends DataSourceEditDialog{
	/**
	 * Grid supplied by the caller through setListGrid; it is refetched after each successful save.
	 */
	private ListGrid listGrid;
	private Long policyid;
	
	public StrategyParaGatewayPolicyEditDialog(Record r, String dsName, boolean isNewRecord) {
		super(r, dsName, isNewRecord);
		
		// The record must be non-null and carry a numeric policyid attribute, since Long.valueOf
		// throws on a missing or non-numeric value; this id later filters the grid reload.
		policyid = Long.valueOf(r.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setWidth(500);
		setHeight(200);
	}
	
	@Override
	protected void showField() {
		if(isNewRecord){
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		}else{
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		// There are three cases. With no record the form starts empty. A new record is copied into
		// a plain map, so the form starts prefilled (for example with the caller's policyid) but
		// still saves as an add. An existing record is edited in place, so saving updates it.
		if(record==null){
			form.editNewRecord();
		}else if(isNewRecord){	
			Map<String, Object> map = JSOHelper.convertToMap(record.getJsObj());
			map.remove("__ref");//不能把ref传递过去
			form.editNewRecord(map);
		}else{
			form.editRecord(record);
		}
		form.setNumCols(4);
		TextItem descr = new TextItem("descr",I18nMsgUtil.getI18nMsg().StrategyParaGatewayPolicyEditDialog_1());
		descr.setRequired(true);
		
		TextItem sip = new TextItem("sip",I18nMsgUtil.getI18nMsg().StrategyParaGatewayPolicyEditDialog_2());
		sip.setRequired(true);
		sip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		// The gateway IP is optional, but when it is filled it must pass the same IP pattern as
		// the required source IP.
		TextItem gip = new TextItem("gip",I18nMsgUtil.getI18nMsg().StrategyParaGatewayPolicyEditDialog_3());
		gip.setValidators(RegExpValidatorUtil.getIPValidator());
		
		TextItem sport = new TextItem("sport",I18nMsgUtil.getI18nMsg().StrategyParaGatewayPolicyEditDialog_4());
		// Ports accept 0 to 65535 inclusive: "8080" passes, "70000" fails the range check and
		// "abc" fails the integer check; this one validator instance serves both port fields.
		IntegerRangeValidator serverportValidator = new IntegerRangeValidator();
		serverportValidator.setMin(0);
		serverportValidator.setMax(65535);
		sport.setValidators(new IsIntegerValidator(), serverportValidator);
		
		TextItem gport = new TextItem("gport",I18nMsgUtil.getI18nMsg().StrategyParaGatewayPolicyEditDialog_5());
		gport.setValidators(new IsIntegerValidator(), serverportValidator);
		
		CheckboxItem pass = new CheckboxItem("pass",I18nMsgUtil.getI18nMsg().StrategyParaGatewayPolicyEditDialog_6());
		
		form.setFields(sip, gip, sport, gport, descr, pass);
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
			
				// Stops before any request when a required field is empty or a validator fails,
				// which leaves the dialog open with the errors shown.
				if(!form.validate()){
					return;
				}
				
				form.saveData(new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Criteria criteria = new Criteria();
						criteria.addCriteria("policyid",policyid+"");
						listGrid.fetchData(criteria);
						okClick();
						// Logs action 1 for an add and 2 for an edit; the Hook2 delete handler
						// uses 3 for the same log.
						SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_Gateway());
					}
				});	
			}
		});
		
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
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
