/*
 * Shows a modal checklist of process templates loaded from the xmlDataSource data source and
 * imports the checked ones into a policy. The constructor builds the grid and the buttons and
 * fetches the templates at once. setValues must then be called to supply the policy id, the type
 * and the grid to refresh, because the Save handler reads those fields when it is clicked. Save
 * sends the selected template ids to saveProcessTemplate. On success it refetches the caller's
 * grid for that policy and type, logs the import and calls okClick.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class PolicyTemplateDialog extends Dialog{
	private String policyid;
	private ListGrid userGrid;
	private int type;
	/**
	 * Kept as a field rather than a local, so setValues can hide it after construction.
	 */
	private IButton okBtn ;
	public void setValues(String policyid,int type,ListGrid userGrid){
		this.policyid = policyid;
		this.userGrid = userGrid;
		this.type = type;
		// Policy id "1" gets a view-only dialog: the templates are still listed, but Save is
		// hidden. policyid must be non-null here, or equals throws.
		if(policyid.equals("1")){
			okBtn.setVisible(false);
		}
	}
	public PolicyTemplateDialog() {
		setIsModal(true);
		setTitle("从模板中导入");
		setWidth(600);
		setHeight(300);
		final ListGrid list = new ListGrid();
		list.setWidth("98%");
		ListGridField procClassField = new ListGridField("procclass", "进程类别",200);
		 CodeUtil.setCodeMap(procClassField, "processtype");
		 ListGridField procDescField = new ListGridField("procdesc", "进程描述",200);
		 ListGridField procInfoField = new ListGridField("procinfo", "进程名",200);
		 procInfoField.setCanEdit(false);
		 procInfoField.setCanFilter(false);
		 ListGridField enOppField = new ListGridField("enopp", "加密时机",100);
		 enOppField.setCanEdit(false);
		 CodeUtil.setCodeMap(enOppField, "encryptopp");
		 ListGridField antiInjectField = new ListGridField("antiinject", "防注入",100);
		 ListGridField trustChildField = new ListGridField("trustchild", "信任子进程",100);
		 ListGridField inSuffField = new ListGridField("insuff", "包含后缀",100);
		 ListGridField exSuffField = new ListGridField("exsuff", "排除后缀",100);
		 ListGridField myTestField = new ListGridField("mytest", "操作权限",100);
		 myTestField.setCanEdit(false);
		 myTestField.setCanFilter(false);
		 ListGridField inPathField = new ListGridField("inpath", "包含路径",100);
		 ListGridField exPathField = new ListGridField("expath", "排除路径",100);
		 // Maps the stored values 1 and 0 to the display labels 是 and 否.
		 CodeUtil.setCodeMap(antiInjectField, "1", "是", "0", "否");
		 CodeUtil.setCodeMap(trustChildField, "1", "是", "0", "否");
		 CodeUtil.setCodeMap(enOppField, "encrypttime");
		 SelectItem s= new SelectItem("jmsj");
		 CodeUtil.setCodeMap(s, "encrypttime");
		 // Editing the enopp column uses a drop-down filled from the same encrypttime code list.
		 enOppField.setEditorType(s);
		
		// Checkbox selection lets the user tick several templates; only the ticked rows reach the
		// Save handler through getSelection.
		list.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		list.setFields(procClassField, procDescField,procInfoField,enOppField,
				antiInjectField,trustChildField,inSuffField,exSuffField,
				inPathField,exPathField);
		list.setDataSource(DataSource.get("xmlDataSource"));
		list.fetchData();
		addItem(list);
		
		okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord[] res=list.getSelection();
				// selected template ids, separated by ';'
				StringBuilder sbu = new StringBuilder();
				// Each id is followed by ';', so ids 3 and 7 give "3;7;", and an empty selection
				// sends an empty string.
				for(ListGridRecord _res:res){
					sbu.append(_res.getAttribute("id")+";");
				}
				DocSafeRemoteService.Util.getInstance().saveProcessTemplate(policyid,type, sbu.toString(), new AsyncCallback<Void>() {
					
					@Override
					public void onSuccess(Void result) {
						Criteria c = new Criteria();
						c.addCriteria("policyid", policyid);
						c.addCriteria("type", type);
						// Dropping the cache first forces a server fetch, even if the criteria
						// match what the grid already holds.
						userGrid.invalidateCache();
						userGrid.fetchData(c);
						// Logging happens only after the server has confirmed the import.
						SysLogUtil.policyEntryProcess(policyid, true);
						okClick();
					}
					
					@Override
					public void onFailure(Throwable caught) {
						// On failure okClick is not called, so the dialog stays open with the
						// selection intact for a retry.
						SC.warn("导入失败：" + caught.getMessage());
						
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
		setToolbarButtons(okBtn,cancelBtn);
	}
}
