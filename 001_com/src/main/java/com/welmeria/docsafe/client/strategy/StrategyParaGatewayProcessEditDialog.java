/*
 * Builds a modal form for adding or editing one gateway authentication process name under a policy
 * id, and saves it through the dialog's bound data source. The constructor takes the policy id
 * from the record, showField loads the record and adds a single required name field, and showTool
 * adds save and cancel buttons. After validation and the save, the grid given through setListGrid
 * is refetched for that policy id, so setListGrid must be called before the user saves.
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
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

/**
 * 策略配置参数管理 网关认证 处理程序 新增与编辑对话框
 * 
 */
public class StrategyParaGatewayProcessEditDialog extends DataSourceEditDialog{
	private ListGrid listGrid;
	private Long policyid;
	
	public StrategyParaGatewayProcessEditDialog(Record r, String dsName, boolean isNewRecord) {
		super(r, dsName, isNewRecord);
		
		// Requires a non-null record with a numeric policyid; a missing value makes Long.valueOf
		// throw before the dialog is ever shown.
		policyid = Long.valueOf(r.getAttributeAsString("policyid"));
		setMembersMargin(30);
		setWidth(500);
		setHeight(160);
	}
	
	@Override
	protected void showField() {
		if(isNewRecord){
			setTitle(I18nMsgUtil.getI18nMsg().common_add());
		}else{
			setTitle(I18nMsgUtil.getI18nMsg().common_modify());
		}
		// A new record is copied into a map so that its preset values fill the form while the save
		// still runs as an add; an existing record is edited in place and saves as an update.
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
		TextItem name = new TextItem("name",I18nMsgUtil.getI18nMsg().StrategyParaGatewayProcessEditDialog_1());
		name.setRequired(true);
		
		form.setFields(name);
	}

	@Override
	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
			
				// An empty name fails the required check here, so no save request is sent and the
				// dialog stays open.
				if(!form.validate()){
					return;
				}
				
				form.saveData(new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						// The reload criteria pass the id as a string, so policy 7 becomes "7";
						// the Hook2 panel builds its criteria the same way.
						Criteria criteria = new Criteria();
						criteria.addCriteria("policyid",policyid+"");
						listGrid.fetchData(criteria);
						okClick();
						SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_Gateway());
					}
				});	
			}
		});
		
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		cancelBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Closes without saving; nothing is refetched or logged.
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
