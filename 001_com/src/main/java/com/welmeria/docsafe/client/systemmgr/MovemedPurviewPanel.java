/*
 * Shows, in a modal dialog, the rows the sm_movemedcomputer data source returns for the media ids
 * passed in, and lets the user grant or revoke access by ticking rows. The grid is filtered by
 * three hidden equals conditions (id, movemedid and showtype). setListGridFilter sends them first,
 * and the data-arrived handler copies them into the filter editor, so later filter-editor queries
 * keep them. The radio group writes the shared showtype field and calls fetch, which replaces only
 * the showtype condition and filters again. The button sends showtype, the media ids, the ids of
 * every loaded row and the ids of the ticked rows to purviewMovemed2User, then refetches on
 * success.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MovemedPurviewPanel extends Dialog {

	/**
	 * Comma-separated media ids exactly as passed to the constructor; this whole list goes to the
	 * server, while the grid filter uses only the first id.
	 */
	private String movemedId = null;//移动介质Id
	/**
	 * Only this id goes into the movemedid filter condition, so with "a,b" the grid lists rows for
	 * "a" alone.
	 */
	private String firstMovemedId;//第一个选中介质id
	private ListGrid listGrid;
	/**
	 * Current view mode, one of the radio keys "1", "2" or "3". fetch, the data-arrived handler
	 * and the button all read it, so it must always hold the radio's current value.
	 */
	private String showtype = "1";//显示类型

	public MovemedPurviewPanel(String movemedIds) {
		this.movemedId = movemedIds;
		this.firstMovemedId = movemedIds.split(",")[0];
		
		//设置面板
		setTitle(I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_1());
		setIsModal(true);
		setWidth(800);
		setHeight(600);
		setMembersMargin(5);
		setShowToolbar(false);
		VLayout panel = new VLayout();
		panel.setWidth100();
		panel.setHeight100();
		
		//设置ListGrid
		DataSource ds = DataSource.get("sm_movemedcomputer");
		listGrid = new ListGrid();
		listGrid.setShowFilterEditor(true);
		listGrid.setWidth100();
		listGrid.setHeight("*");
		listGrid.setCellHeight(22);
		listGrid.setDataSource(ds);
		listGrid.setDataPageSize(40);
		listGrid.setShowRowNumbers(true);
		// Checkbox appearance with SIMPLE selection lets each click tick or untick one row on its
		// own; the ticked rows become selectedUserIds.
		listGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		listGrid.setSelectionType(SelectionStyle.SIMPLE);
		// Issues the first fetch with the hidden conditions and registers the handler that
		// preselects rows and copies the conditions into the filter editor.
		setListGridFilter(listGrid);
		
		//设置Listgrid字段
		ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.EQUALS);
		ListGridField movemedidField = new ListGridField("movemedid", "movemedid", 1);
		movemedidField.setFilterOperator(OperatorId.EQUALS);
		ListGridField showtypeField = new ListGridField("showtype", "showtype", 1);
		showtypeField.setFilterOperator(OperatorId.EQUALS);
		
		ListGridField usernameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username());
		ListGridField bhField = new ListGridField("machineid", I18nMsgUtil.getI18nMsg().common_field_machineid(), 70);
		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip(), 220);
		ipField.setShowHover(true);
		ListGridField deptField = new ListGridField("code", I18nMsgUtil.getI18nMsg().common_field_deptname(), 140);
		// Department filter matches by code prefix, so typing a parent code such as 01 also
		// matches 0101.
		deptField.setFilterOperator(OperatorId.STARTS_WITH);
		CodeUtil.setDept(deptField, true);
		
		ListGridUtil.setListGridFieldAlignLeft(bhField, jxjmField, ipField, usernameField, deptField);
		
		listGrid.setFields(new ListGridField[] { 
				idField, 
				movemedidField,
				showtypeField,
				usernameField,
				bhField, 
				jxjmField, 
				ipField, 
				deptField });
		
		//设置显示类型单选框
		
		DynamicForm form = new DynamicForm();
		form.setColWidths(new Object[] { "30%", "70%"});
		form.setNumCols(2);
		
		RadioGroupItem log = new RadioGroupItem("log",	I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_2());
		log.setVertical(false);
		log.setWrap(false);
		log.setWrapTitle(false);
		// Keys are the showtype values sent to the server and placed in the showtype filter; the
		// titles come from the message bundle.
		LinkedHashMap status = new LinkedHashMap();
		status.put("1", I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_3());
		status.put("2",	I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_4());
		status.put("3",	I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_5());
		log.setValueMap(status);
		// Selects key 1 at start, which matches the initial showtype of "1".
		log.setDefaultValue(1);
		form.setFields(new FormItem[] { log });
		
		log.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// Updates the shared mode before fetch reads it to rebuild the showtype condition.
				showtype = ((RadioGroupItem)event.getSource()).getValueAsString();
				fetch();
			}
		});
		
		HLayout topLayout = new HLayout();
		topLayout.setMargin(5);
		topLayout.setWidth100();
		topLayout.setHeight(30);
		
		HLayout statusLayout = new HLayout();
		statusLayout.setWidth(300);
		statusLayout.setHeight(30);
		statusLayout.setAlign(Alignment.LEFT);
		statusLayout.addMember(form);
		topLayout.addMember(statusLayout);
		
		IButton purviewButton = new IButton(I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_6());
		purviewButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String selectedUserIds = "";//选中人员id
				String allUserIds = "";//主机上展示人员id
				
				// Only mode 2 has a guard: if the number of ticked rows equals the number of
				// loaded records, a message is shown and no call is made.
				if(!showtype.equals("1")){
					if(showtype.equals("2")){
						//已授权，如果选中了所有记录的话，不允许
						if(listGrid.getSelection().length == listGrid.getRecords().length){
							SC.say(I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_7());
							return;
						}
					}else if(showtype.equals("3")){
						//取消授权
						
					}
				}
				
				//先获取当前界面上所有的记录id值
				for (int i = 0; i < listGrid.getRecordList().getLength(); i++) {
					ListGridRecord record = listGrid.getRecord(i);
					if(record==null) 
						continue;
					if(record.getAttribute("id")==null) 
						continue;
					allUserIds += record.getAttributeAsString("id") + ",";
				}
				
				//获取当前选中的记录的id
				for(ListGridRecord record : listGrid.getSelection()){
					selectedUserIds += record.getAttributeAsString("id") + ",";
				}

				// Strips the trailing comma, so "3,7," becomes "3,7"; an empty string, when
				// nothing is ticked, stays empty.
				if(selectedUserIds.length() > 1)
					selectedUserIds = selectedUserIds.substring(0, selectedUserIds.length()-1);//去掉最后一个,
				if(allUserIds.length() > 1)
					allUserIds = allUserIds.substring(0, allUserIds.length()-1);//去掉最后一个,
				
				// movemedId is the full comma list, while the grid shows rows for the first id
				// only.
				DocSafeRemoteService.Util.getInstance().purviewMovemed2User(showtype, movemedId, allUserIds, selectedUserIds, new DefaultAsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable caught) {
						SC.say(I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_8());
					}

					@Override
					public void onSuccess(Boolean result) {
						//重置filterEditorCriteria
						fetch();
						SC.say(I18nMsgUtil.getI18nMsg().MovemedPurviewPanel_9());
						
						//发送Log日志
						SysLogUtil.movemedManageLog();
					}
				});
				
			}
		});
		HLayout purviewLayout = new HLayout();
		purviewLayout.addMember(purviewButton);
		purviewLayout.setAlign(Alignment.RIGHT);
		purviewLayout.setWidth("*");
		topLayout.addMember(purviewLayout);

		panel.addMember(topLayout);
		panel.addMember(listGrid);
		addItem(panel);
	}
	
	//重置filterEditorCriteria
	private void fetch() {
		// Starts from the filter editor criteria. These hold the id and movemedid conditions that
		// the data-arrived handler copied in, plus any column filters the user typed.
		Criteria criteria = listGrid.getFilterEditorCriteria();
		List criterialist_js = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria")); 
		// With no nested criteria list, nothing is fetched, so changing the mode leaves the grid
		// as it was.
		if(criterialist_js == null) return;
		
		List temp = new ArrayList(); 
		// Drops every entry without a fieldName, such as a nested group, and any old showtype
		// entry, so exactly one showtype condition is added below.
		for(Object obj : criterialist_js){
			if(((Map)obj).get("fieldName") == null 
					|| ((Map)obj).get("fieldName").toString().equals("showtype"))
				temp.add(obj);
		}
		for(Object obj : temp){
			criterialist_js.remove(obj);
		}
			
		Map whereCriteria = new HashMap();
		whereCriteria.put("value", showtype);
		whereCriteria.put("fieldName", "showtype");
		whereCriteria.put("operator", "equals");
		
		JavaScriptObject jscriteria_js = JSOHelper.convertMapToJavascriptObject(whereCriteria);
		criterialist_js.add(jscriteria_js);
		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criterialist_js.toArray()));
		
		listGrid.filterData(criteria);
	}
	
	//加载数据后，选中指定记录,且设置filtereditor查询条件
	private void setListGridFilter(final ListGrid listGrid) {
		// Builds three equals conditions joined by "and": id set to the current time in
		// milliseconds, movemedid set to the first media id, and showtype set to the current mode.
		Criteria criteria = new Criteria();
		Map whereCriteria1 = new HashMap();
		whereCriteria1.put("value", System.currentTimeMillis());
		whereCriteria1.put("fieldName", "id");
		whereCriteria1.put("operator", "equals");
		
		Map whereCriteria2 = new HashMap();
		whereCriteria2.put("value", firstMovemedId);
		whereCriteria2.put("fieldName", "movemedid");
		whereCriteria2.put("operator", "equals");
		
		Map whereCriteria3 = new HashMap();
		whereCriteria3.put("value", showtype);
		whereCriteria3.put("fieldName", "showtype");
		whereCriteria3.put("operator", "equals");
		
		JavaScriptObject jscriteria1 = JSOHelper.convertMapToJavascriptObject(whereCriteria1);
		JavaScriptObject jscriteria2 = JSOHelper.convertMapToJavascriptObject(whereCriteria2);
		JavaScriptObject jscriteria3 = JSOHelper.convertMapToJavascriptObject(whereCriteria3);
		
		// The _constructor attribute makes SmartGWT read this plain Criteria as AdvancedCriteria
		// with an operator and a criteria list.
		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");
		List criterias = new ArrayList();
		criterias.add(jscriteria1);
		criterias.add(jscriteria2);
		criterias.add(jscriteria3);
		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criterias.toArray()));
		
		listGrid.filterData(criteria);
		
		//加载数据时
		listGrid.addDataArrivedHandler(new DataArrivedHandler() {
			@Override
			public void onDataArrived(DataArrivedEvent event) {
				//动态选中已选记录
				for (int i = 0; i < listGrid.getRecordList().getLength(); i++) {
					ListGridRecord record = listGrid.getRecord(i);
					if(record==null) 
						continue;
					if(record.getAttribute("showtype")==null) 
						continue;
					if(record.getAttribute("showtype").equals("2"))
						listGrid.selectRecord(record);
				}
				
				//重置filtereditor
				Criteria criteria = listGrid.getFilterEditorCriteria();
				if(criteria == null)
					return;
				
				Map whereCriteria1 = new HashMap();
				whereCriteria1.put("value", System.currentTimeMillis());
				whereCriteria1.put("fieldName", "id");
				whereCriteria1.put("operator", "equals");
				
				Map whereCriteria2 = new HashMap();
				whereCriteria2.put("value", firstMovemedId);
				whereCriteria2.put("fieldName", "movemedid");
				whereCriteria2.put("operator", "equals");
				
				Map whereCriteria3 = new HashMap();
				whereCriteria3.put("value", showtype);
				whereCriteria3.put("fieldName", "showtype");
				whereCriteria3.put("operator", "equals");
				
				JavaScriptObject jscriteria1 = JSOHelper.convertMapToJavascriptObject(whereCriteria1);
				JavaScriptObject jscriteria2 = JSOHelper.convertMapToJavascriptObject(whereCriteria2);
				JavaScriptObject jscriteria3 = JSOHelper.convertMapToJavascriptObject(whereCriteria3);
				
				List criterialist_js = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria")); 
				if(criterialist_js == null) return;
				
				List temp = new ArrayList(); 
				for(Object obj : criterialist_js){
					// Removes the old id, movemedid and showtype entries but keeps the user's
					// column filters and entries without a fieldName, so each hidden condition
					// appears once after the adds below.
					if(((Map)obj).get("fieldName") != null 
							&& (((Map)obj).get("fieldName").toString().equals("id")
							|| ((Map)obj).get("fieldName").toString().equals("movemedid")
							|| ((Map)obj).get("fieldName").toString().equals("showtype")))
					{
						temp.add(obj);
					}
				}
				for(Object obj : temp){
					criterialist_js.remove(obj);
				}
				
				criterialist_js.add(jscriteria1);
				criterialist_js.add(jscriteria2);
				criterialist_js.add(jscriteria3);
				criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criterialist_js.toArray()));
				listGrid.setFilterEditorCriteria(criteria);
				
			}
		});
	}

}
