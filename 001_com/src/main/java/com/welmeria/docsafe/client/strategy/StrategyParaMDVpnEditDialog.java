/*
 * Builds a SmartGWT dialog that adds or edits one address, port and MAC parameter row belonging to
 * a policy, saving through the data source named at construction. showField loads the record into
 * the form and attaches paired validators: an end IP or port needs a start value, a start value
 * needs an end value, and the start must not exceed the end. showTool's save button validates,
 * requires at least one filled field, saves, then refetches the grid for the same policyid and
 * logs the action. setListGrid must be called before a save, because the save callback reads
 * listGrid.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.CustomValidator;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

public class StrategyParaMDVpnEditDialog extends DataSourceEditDialog {
	ListGrid listGrid;
	Long policyid;
	private String oldName;
	
	/**
	 * The record must be non-null and carry a numeric "policyid", otherwise Long.valueOf throws
	 * here; oldName is captured only when an existing row is edited.
	 */
	public StrategyParaMDVpnEditDialog(Record record, String dsname, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if(!isNewRecord){
			this.oldName = record.getAttributeAsString("name");
		}
		this.policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setHeight(250);
	}
	
	@Override
	protected void showField() {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		if (record == null) {
			form.editNewRecord();
		} else {
			if (isNewRecord) {
				// A new row seeded from an existing record gets a plain copy of its attributes
				// with the "__ref" key dropped, so that key is not carried into the new row's
				// values.
				Map map = JSOHelper.convertToMap(record.getJsObj());
				map.remove("__ref");
				form.editNewRecord(map);
			} else {
				form.editRecord(record);
			}
		}
		form.setNumCols(2);
		//起始地址
		final TextItem beginip = new TextItem("beginip",I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_1());
		//结束地址
		final TextItem endip=new TextItem("endip",I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_2());
		
		// Fails only when the start address is empty and the end address is set, forcing the start
		// to be entered whenever a range is used.
		CustomValidator beginipCompare = new CustomValidator() {
			@Override
			protected boolean condition(Object value) {
				if (beginip.getValueAsString() == null && endip.getValueAsString() != null) {
					setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_3());
					return false;
				}else{
					return true;
				}
			}
		};
		// The error message is set before compareip runs, so it is the text shown if the start
		// address turns out to be higher than the end address.
		CustomValidator endipCompare = new CustomValidator() {
			@Override
			protected boolean condition(Object value) {
				if (beginip.getValueAsString() != null&&endip.getValueAsString()!=null) {
					setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_4());
					return compareip(beginip.getValueAsString(),endip.getValueAsString());
				} else if (beginip.getValueAsString() != null&&endip.getValueAsString()==null){
					setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_5());
					return false;
				}else {
					return true;
				}
			}
		};
		beginip.setValidators(new Validator[]{RegExpValidatorUtil.getIPValidator(),beginipCompare});
		
		endip.setValidators(new Validator[]{RegExpValidatorUtil.getIPValidator(),endipCompare});
		
		final TextItem beginport = new TextItem("beginport",I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_6());
		final TextItem endport=new TextItem("endport",I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_7());
		
		// A single validator instance is shared by both port fields, and it accepts 0 to 65535
		// inclusive.
		IntegerRangeValidator serverportValidator=new IntegerRangeValidator();
		serverportValidator.setMin(0);
		serverportValidator.setMax(65535);
		
		CustomValidator beginprotCompare = new CustomValidator() {
			@Override
			protected boolean condition(Object value) {
				if (beginport.getValue()		 == null && endport.getValue() != null) {
					setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_8());
					return false;
				}else{
					return true;
				}
			}
		};
		CustomValidator endprotCompare = new CustomValidator() {
			@Override
			protected boolean condition(Object value) {
				if (beginport.getValue() != null&&endport.getValue()!=null) {
					setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_9());
					try{
					// Ports are compared as numbers, so begin 8080 with end 80 fails, while equal
					// ports such as 443 and 443 pass.
					if(Integer.valueOf(beginport.getValueAsString())<=Integer.valueOf(endport.getValueAsString())){
						return true;
					}else{
						return false;
					}
					}catch(NumberFormatException e){
						// A non-numeric port is reported by the integer rule.
						return true;
					}
				} else if (beginport.getValue() != null&&endport.getValue()==null){
					setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_10());
					return false;
				}else {
					return true;
				}
			}
		};
		beginport.setValidators(new Validator[]{new IsIntegerValidator(),serverportValidator,beginprotCompare});
		
		endport.setValidators(new Validator[]{new IsIntegerValidator(),serverportValidator,endprotCompare});
		//mac地址
		TextItem mac = new TextItem("mac",I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_11());
		
		mac.setValidators(new Validator[]{RegExpValidatorUtil.getMacValidator()});
		form.setFields(new FormItem[]{beginip, endip, beginport, endport,mac});
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (!form.validate()) {
					return;
				}
				// Blank fields have no key in the form values, so if none of the five keys is
				// present the user is told and nothing is saved.
				if(!form.getValues().containsKey("beginip")
						&&!form.getValues().containsKey("endip")
						&&!form.getValues().containsKey("beginport")
						&&!form.getValues().containsKey("endport")
						&&!form.getValues().containsKey("mac")){
					SC.say(I18nMsgUtil.getI18nMsg().StrategyParaMDVpnEditDialog_12());
					return;
				}
				// On success the grid is refetched with only this policy's rows (policyid sent as
				// a string), the dialog is closed, and the log gets 1 for an add or 2 for a
				// modify.
				form.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Criteria criteria = new Criteria();
						criteria.addCriteria("policyid", "" + policyid);
						listGrid.fetchData(criteria);
						okClick();
						//记录日志
						SysLogUtil.strategyParaManageLog((isNewRecord?1:2),I18nMsgUtil.getI18nMsg().strategysort_MDVpn());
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

	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}
	
	public boolean compareip(String startip,String endip){
		String[] startips=startip.split("\\.");
		String[] endips=endip.split("\\.");
		try{
		for(int i=0;i<startips.length;i++){
			if(Integer.parseInt(endips[i])>Integer.parseInt(startips[i])){
				return true;
			}else if(Integer.parseInt(endips[i])==Integer.parseInt(startips[i])){
				continue;
			}else{
				return false;
			}
		}
		}catch(RuntimeException e){
			// A malformed address is reported by the format rule.
			return true;
		}
		return true;
		
	}

}
