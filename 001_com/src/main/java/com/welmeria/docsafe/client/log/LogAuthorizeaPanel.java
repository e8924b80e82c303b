/*
 * Builds an audit screen for authorization records: a filterable main grid over the
 * "log_authorizea" data source, with a detail area below it. Selecting a main-grid row fetches
 * that record's targets into a side grid by its id, loads its validity dates and times into a
 * form, and ticks the matching rows in a permission checklist. The checklist rows arrive
 * asynchronously from the "processperview" code table and are kept only when their key is in the
 * preview map. The export button downloads an xls of the rows matching the main grid's current
 * filter row.
 */
package com.welmeria.docsafe.client.log;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ExportDisplay;
import com.smartgwt.client.types.ExportFormat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.EnumUtil;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SimpleTimeFormatter;

import java.util.Iterator;
import java.util.Map;

/**
 * 授权状态审计信息
 */
public class LogAuthorizeaPanel extends HLayout implements IMenuPanel{
	/**
	 * Main grid, kept as a field because the export click handler reads it; it is assigned later
	 * in init, before any click can happen.
	 */
	private ListGrid listGrid;
	
	@Override
	public void init() {
		// Final so the anonymous handlers can read it; its keys decide which permission codes
		// appear in the checklist and which tokens of a record can be ticked.
		final Map<String,Integer> perviewMap=CodeUtil.getPerviewMap();
		setAlign(Alignment.CENTER);
		VLayout main=new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		Label l2=new Label();
		l2.setHeight(10);
		
		HLayout h1=new HLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow f=new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		
		HLayout exportH=new HLayout();
		// The right-aligned holder pushes the export button to the right end of the title bar; the
		// 10px exportH2 keeps it off the edge.
		exportH.setAlign(Alignment.RIGHT);
		VLayout exportH1=new VLayout();
		exportH1.setAlign(VerticalAlignment.CENTER);
		exportH1.setWidth(50);
		HLayout exportH2=new HLayout();
		exportH2.setWidth(10);
		IButton export=new IButton(I18nMsgUtil.getI18nMsg().common_export());
		export.setWidth(50);
		exportH1.addMember(export);
		exportH.addMember(exportH1);
		exportH.addMember(exportH2);
		h1.addMember(exportH);
		export.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				DSRequest dsRequest = new DSRequest();

				dsRequest.setOperationId("export");
				// Exporting with the filter-editor criteria makes the file hold the rows the user
				// filtered to, not the whole table; the "export" operation id selects that data
				// source operation.
				dsRequest.setData(listGrid.getFilterEditorCriteria().getJsObj());
				// EnumUtil.getEnum looks up the ExportFormat constant whose value is "xls".
				dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
				dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD);

				listGrid.exportData(dsRequest);
			}
		});
		
		VLayout h2=new VLayout();
		h2.setWidth(939);
		h2.setHeight("60%");
		h2.setBorder("1px solid #c2c5c9");
		
		HLayout h3=new HLayout();
		h3.setWidth(939);
		h3.setHeight("40%");
		h3.setBorder("1px solid #c2c5c9");
		
		
		DataSource authorizeaDS = DataSource.get("log_authorizea");
		DataSource authorizeaAuthtarDS = DataSource.get("log_authorizeaAuthtar");
		
		VLayout v1=new VLayout();
		v1.setWidth(300);
		v1.setHeight100();
		v1.setBorder("1px solid #c2c5c9");
		HTMLFlow vf1=new HTMLFlow("<div style=\"height:100%;line-height:20px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_2()+"</b></div>");
		vf1.setWidth(80);
		v1.addMember(vf1);
		
		final ListGrid subListGrid=new ListGrid();
		subListGrid.setWidth(300);
		subListGrid.setHeight100();
		subListGrid.setShowAllRecords(true);
		subListGrid.setCellHeight(22);
		// Bound to the target data source but never fetched here; it loads only when a main-grid
		// row is selected.
		subListGrid.setDataSource(authorizeaAuthtarDS);
		subListGrid.setDataPageSize(20);
		subListGrid.setShowRowNumbers(true);
		ListGridField typeField=new ListGridField("type",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_3(),100);
		ListGridField codeField=new ListGridField("code",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_4());
		ListGridUtil.setListGridFieldAlignLeft(typeField,codeField);
		subListGrid.setFields(typeField,codeField);
		v1.addMember(subListGrid);
		
		VLayout v2=new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		HTMLFlow vf2=new HTMLFlow("<div style=\"height:100%;line-height:20px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_5()+"</b></div>");
		vf2.setWidth(80);
		v2.addMember(vf2);
		
		HLayout vh2=new HLayout();
		vh2.setWidth100();
		vh2.setHeight100();
		v2.addMember(vh2);
		
		
		// Permission checklist: its rows are set locally from the code table, not fetched.
		// "isupload" serves as the 0/1 checkbox value, and the unshown "permkey" attribute is what
		// the selection handler matches on.
		final ListGrid perList=new ListGrid();
		perList.setDataSource(authorizeaDS);
		perList.setWidth(150);
		perList.setHeight100();
		perList.setDataPageSize(20);
		ListGridField checkfield=new ListGridField("isupload",30);
		checkfield.setEditorType(new CheckboxItem());
		ListGridField field=new ListGridField("docperm_perm");
		perList.setFields(checkfield,field);
		perList.setShowHeader(false);
		// Until this callback returns, perList has no records, so a selection made earlier ticks
		// nothing.
		DocSafeRemoteService.Util.getInstance().getCode("processperview",new DefaultAsyncCallback<Map>(){
			@Override
			public void onSuccess(Map result) {
				RecordList rl=new RecordList();
				for(Iterator iter=result.keySet().iterator();iter.hasNext();){
					Object key=iter.next();
					// Filters entries by the preview map. For example, if the result is {a:
					// "Open", b: "Print"} and perviewMap holds only a, one unticked row "Open"
					// with permkey "a" is added.
					if(perviewMap.keySet().contains(key)){
						ListGridRecord r=new ListGridRecord();
						r.setAttribute("isupload",0);
						r.setAttribute("docperm_perm",result.get(key));
						// Stored as a String so it equals the String tokens split from
						// docperm_perm in the selection handler, whatever type the code-table key
						// has.
						r.setAttribute("permkey",String.valueOf(key));
						rl.add(r);
					}
				}
				perList.setData(rl);
			}
		});
		
		final DynamicForm authtarForm=new DynamicForm();
		authtarForm.setWidth(300);
		authtarForm.setHeight100();
		authtarForm.setDataSource(authorizeaDS);
		authtarForm.setNumCols(2);
		new TextItem("docperm_opencount", I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_6());
		new TextItem("docperm_printcount",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_7());
		new TextItem("docperm_printcopies",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_8());
		TextItem validdateb=new TextItem("docperm_validdateb",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_9());
		// The formatter controls how the stored value is displayed in the text box, here as a
		// date; the two time fields below use the time formatter.
		validdateb.setEditorValueFormatter(SimpleTimeFormatter.getDateFormatter());
		TextItem validdatee=new TextItem("docperm_validdatee",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_10());
		validdatee.setEditorValueFormatter(SimpleTimeFormatter.getDateFormatter());
		TextItem validtimeb=new TextItem("docperm_validtimeb",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_11());
		validtimeb.setEditorValueFormatter(SimpleTimeFormatter.getTimeFormatter());
		TextItem validtimee=new TextItem("docperm_validtimee",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_12());
		validtimee.setEditorValueFormatter(SimpleTimeFormatter.getTimeFormatter());
		// Only these four items are shown. Because the form uses the same data source, editRecord
		// fills them by field name from the selected row.
		authtarForm.setFields(validdateb,validdatee,validtimeb,validtimee);
		
		vh2.addMember(perList);
		vh2.addMember(authtarForm);
		

		listGrid=new ListGrid();
		listGrid.setShowFilterEditor(true);
		listGrid.setWidth100();
		listGrid.setHeight100();
		listGrid.setCellHeight(22);
		listGrid.setDataSource(authorizeaDS);
		listGrid.setDataPageSize(20);
		listGrid.setShowRowNumbers(true);
		new ListGridField("rownumber","",45);
		ListGridUtil.setListGridFilter(listGrid,"time");
		
		// Width 1 keeps the id nearly invisible while still in the grid. EQUALS makes an id filter
		// exact rather than a substring match. This id is what the selection handler passes as
		// authorizeaid.
		ListGridField idField=new ListGridField("id","id",1);
		idField.setFilterOperator(OperatorId.EQUALS);
		ListGridField timeField=new ListGridField("time",I18nMsgUtil.getI18nMsg().common_field_time(),120);
		ListGridUtil.formatListGridFieldDateTime(timeField);
		ListGridField bhField=new ListGridField("machineid",I18nMsgUtil.getI18nMsg().common_field_machineid(),50);
		ListGridField jxjmField=new ListGridField("jxjm",I18nMsgUtil.getI18nMsg().common_field_machinename(),120);
		ListGridField ipField=new ListGridField("ip",I18nMsgUtil.getI18nMsg().common_field_ip(),130);
		ipField.setShowHover(true);
		ListGridField usernameField=new ListGridField("username",I18nMsgUtil.getI18nMsg().common_field_username(),70);
		ListGridField authidField=new ListGridField("authid",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_13(),70);
		// These three columns stay visible but get no filter-editor cell; the same applies to
		// ownuserid and modifyid.
		authidField.setCanFilter(false);
		ListGridField ownuseridField=new ListGridField("ownuserid",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_14(),70);
		ownuseridField.setCanFilter(false);
		ListGridField modifyidField=new ListGridField("modifyid",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_15(),70);
		modifyidField.setCanFilter(false);
		ListGridField filepathField=new ListGridField("filepath",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_16(),120);
		filepathField.setShowHover(true);
		ListGridField filesizeField=new ListGridField("filesize",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_17(),70);
		ListGridUtil.formatListGridFieldFileSize(filesizeField);
		ListGridField modifytimeField=new ListGridField("modifytime",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_18(),120);
		ListGridUtil.formatListGridFieldDateTime(modifytimeField);
		ListGridField denseField=new ListGridField("dense",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_19(),70);
		// Stored codes in this column are shown through the "doclevel" code table; doctype uses
		// the "doctype" table the same way.
		CodeUtil.setCodeMap(denseField,"doclevel");
		ListGridField doctypeField=new ListGridField("doctype",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_20(),70);
		CodeUtil.setCodeMap(doctypeField,"doctype");
		ListGridField windowsuserField=new ListGridField("windowsuser",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_21(),95);
		ListGridField isuploadField=new ListGridField("isupload",I18nMsgUtil.getI18nMsg().LogAuthorizeaPanel_22(),70);
		ListGridField deptField=new ListGridField("code",I18nMsgUtil.getI18nMsg().common_field_deptname(),150);
		// STARTS_WITH makes a department filter match every code that begins with the typed text,
		// not only an exact code.
		deptField.setFilterOperator(OperatorId.STARTS_WITH);
		CodeUtil.setDept(deptField, true);
		ListGridUtil.setListGridFieldAlignLeft(timeField,bhField,jxjmField,ipField,usernameField,authidField,ownuseridField,modifyidField,filepathField,filesizeField,modifytimeField,denseField,doctypeField,windowsuserField,isuploadField,deptField);
		listGrid.setFields(
				idField,
				timeField,
				bhField,
				jxjmField,
				ipField,
				usernameField,
				authidField,
				ownuseridField,
				modifyidField,
				filepathField,
				filesizeField,
				modifytimeField,
				denseField,
				doctypeField,
				windowsuserField,
				isuploadField,
				deptField
		);
		
		listGrid.addSelectionChangedHandler(new SelectionChangedHandler() {
			@Override
			public void onSelectionChanged(SelectionEvent event) {
				// The handler drives the three detail widgets from the selected record: the
				// sub-grid, the form and the checklist.
				Record record=event.getRecord();
				Criteria criteria = new Criteria();
				criteria.setAttribute("authorizeaid",record.getAttribute("id"));
				subListGrid.fetchData(criteria);
				authtarForm.editRecord(record);
				
				// Clears every tick first, so permissions from the previously selected record do
				// not stay checked.
				for(ListGridRecord listGridRecord:perList.getRecords()){
					listGridRecord.setAttribute("isupload",0);
				}
				
				// tick the permissions granted in the selected record
				for(String perm:record.getAttributeAsString("docperm_perm").split(",")){
					// Each comma-separated token is ticked only if the preview map knows it. For
					// example, "a,c" with a map holding a and b ticks the "a" row and skips "c".
					if(perviewMap.keySet().contains(perm)){
						// Row lookup by key: the perList row built from this code-table key is
						// ticked, whatever order the rows came out in.
						for(ListGridRecord listGridRecord:perList.getRecords()){
							if(perm.equals(listGridRecord.getAttribute("permkey"))){
								listGridRecord.setAttribute("isupload", 1);
							}
						}
					}
				}
				// The attributes were changed directly on the records, so the grid is redrawn to
				// show the new checkbox states.
				perList.refreshFields();
			}
		});
		
		h2.addMember(listGrid);
		// Offsets shift the title bar and the two content blocks slightly right of the centered
		// column.
		h1.setPageLeft(10);   
		h2.setLeft(5);   
		
		h3.addMember(v1);
		h3.addMember(v2);
		h3.setLeft(5);   
		
		// Add order sets the vertical stacking: a 10px spacer, the title bar, the main grid at
		// 60%, and the detail area at 40% of the column height.
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		main.addMember(h3);
		addMember(main);
	}

	/**
	 * The panel takes no parameters; everything it shows is built in init.
	 */
	@Override
	public void setParams(Object... objs) {
	}
	
}
