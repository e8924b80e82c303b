/*
 * Shows a modal checkbox list of records from the sm_strategy data source and lets the user attach
 * several of them as processes of one gateway policy. The constructor builds the grid and then
 * calls refreshListGrid, which hides entries already present in the caller's grid. On confirm,
 * setListValue sends one add per selected record to the gateway process data source. Once every
 * add has answered, it reloads the caller's grid for the policy and writes one log entry.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略配置参数  网关认证   处理程序选择框
 * 
 */
public class StrategyParaGatewayProcessListDialog extends Dialog{
	private DataSource ds;
	private ListGrid processGrid;
	/**
	 * The caller's grid of processes already attached to the policy; it is read to exclude
	 * duplicates and refetched after adding.
	 */
	private ListGrid listGrid;
	/**
	 * Policy id written into the policyid field of each new row and used to filter the reload.
	 */
	private long strategyid;
	
	public StrategyParaGatewayProcessListDialog(ListGrid listGrid, long strategyid) {
		
		this.setIsModal(true);
		this.setTitle(I18nMsgUtil.getI18nMsg().StrategyParaGatewayProcessListDialog_1());
		this.setWidth(400);
		this.setHeight(400);
		this.setShowToolbar(false);
		
		// Must be assigned before refreshListGrid runs below, because the fetch callback reads the
		// existing rows from this grid.
		this.listGrid = listGrid;
		this.strategyid = strategyid;
		
		processGrid = new ListGrid();		
		ds = DataSource.get("sm_strategy");
		processGrid.setDataSource(ds);
		
		processGrid.setHeight("*");
		// Checkbox appearance with SIMPLE selection makes each click toggle one row, so several
		// processes can be picked at once.
		processGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
        processGrid.setSelectionType(SelectionStyle.SIMPLE);
		ListGridField idField = new ListGridField("id");
		idField.setHidden(true);
		ListGridField nameField = new ListGridField("name");
		nameField.setAlign(Alignment.CENTER);
		processGrid.setFields(idField, nameField);
		
		refreshListGrid();
        
        IButton saveListBtn = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
        saveListBtn.setWidth(50);
        saveListBtn.addClickHandler(new ClickHandler() {
        	public void onClick(ClickEvent event) {
        		Record[] records = processGrid.getSelection();
        		// An empty selection shows a prompt and keeps the dialog open, so setListValue
        		// never runs with zero records.
        		if(records.length == 0){
        			SC.say(I18nMsgUtil.getI18nMsg().StrategyParaGatewayProcessListDialog_2());
        			return;
        		}
        		setListValue(ds, records, listGrid);
        		okClick();
        	}});  
		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		HTMLFlow folderf2 = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");
		
		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("50%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(2);
		toolbarLayout2.addMember(saveListBtn);

		folderH2.addMember(toolbarLayout2);

		
		VLayout v2 = new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		v2.addMember(folderH2);
		v2.addMember(processGrid);
		
		addItem(v2);
	}
	
	public void refreshListGrid(){
		// Only records that match strategyencrypt "encrypt" are offered.
		ds.fetchData(new Criteria("strategyencrypt", "encrypt"),new DSCallback() {
			
			@Override
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] records = response.getData();
				List<Record> list = new ArrayList<Record>();
				List<Object> existList = new ArrayList<Object>();
				// Collects the processid of every row already attached, and any fetched record
				// whose id is in this list is left out. For example, with 3 and 5 attached and
				// fetched ids 3, 4 and 5, only 4 is shown.
				for(Record record : listGrid.getRecords()){
					existList.add(record.getAttributeAsInt("processid"));
				}
				for(Record record : records){
					if(!existList.contains(record.getAttributeAsInt("id"))){
						list.add(record);
					}
				}
				// When every fetched record is already attached, setData is skipped and the grid
				// keeps what it showed before.
				if(list.size() > 0){
					processGrid.setData(list.toArray(new Record[list.size()]));
				}
			}
		});
	}
	
	
	private void setListValue(DataSource ds, Record[] selectedRecords, final ListGrid listGrid){
		// Shared across the per-record callbacks: each response appends one character, so the
		// buffer's length counts the finished adds.
		final StringBuffer sb = new StringBuffer();
		final int selectRecordLength = selectedRecords.length;
		DataSource processDataSource = DataSource.get("sm_strategygatewayprocess");
		for(int i = 0; i < selectedRecords.length;++i){
			ListGridRecord record = new ListGridRecord();
			record.setAttribute("processid", selectedRecords[i].getAttributeAsInt("id"));
			record.setAttribute("policyid", strategyid);
			processDataSource.addData(record,new DSCallback() {
				
				@Override
				public void execute(DSResponse response, Object rawData, DSRequest request) {
					// refresh only once all additions have returned
					sb.append("a");
					// With three selected records, the first two responses only grow the buffer to
					// lengths 1 and 2; the third reaches 3 and triggers the single reload and log
					// entry.
					if(sb.length() == selectRecordLength){
						Criteria c = new Criteria();
						c.addCriteria("policyid",strategyid+"");
						// Dropping the cache first sends the fetch back to the server, so the
						// newly added rows appear even when the criteria match the previous fetch.
						listGrid.invalidateCache();
						listGrid.fetchData(c);
						SysLogUtil.strategyParaManageLog(1, I18nMsgUtil.getI18nMsg().strategysort_Gateway());
					}
				}
			});
		}		
	}
	
	
}
