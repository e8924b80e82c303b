/*
 * Builds the system-operation log screen for the "syslog" data source: a title bar with export,
 * upload and delete buttons above a filterable, paged grid. init() builds everything and must run
 * before any button is clicked, because the handlers read listGrid, which init assigns later.
 * Export and delete take their criteria from the grid's filter editor. Upload opens
 * UploadLogDialog with the type "syslog". Upload and delete both finish with filterByEditor to
 * refetch under the current filter. Unlike the run-log screen, the grid does not fetch
 * automatically.
 */
package com.welmeria.docsafe.client.log;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ExportDisplay;
import com.smartgwt.client.types.ExportFormat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.EnumUtil;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;

public class LogSysOperPanel extends HLayout implements IMenuPanel{
	/**
	 * Set partway through init(). The click handlers only read it when clicked, after init has
	 * completed.
	 */
	private ListGrid listGrid;
	private DataSource ds = DataSource.get("syslog");

	@Override
	public void setParams(Object... params) {}
	
	@Override
	public void init() {
		// Widths are fixed to a 940 px page. Three 50 px buttons with 5 px margins need 160 px of
		// the 170 px strip, and exportH2 leaves a 10 px gap on the right.
		setAlign(Alignment.CENTER);
		VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		Label l2 = new Label();
		l2.setHeight(10);
		HLayout h1 = new HLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		
		HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().LogSysOperPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		HLayout exportH = new HLayout();
		exportH.setAlign(Alignment.RIGHT);
		HLayout exportH1 = new HLayout();
		exportH1.setAlign(VerticalAlignment.CENTER);
		exportH1.setWidth(170);
		exportH1.setHeight(25);
		exportH1.setMembersMargin(5);
		exportH1.setLayoutAlign(VerticalAlignment.BOTTOM);
		HLayout exportH2 = new HLayout();
		exportH2.setWidth(10);
		IButton export = new IButton(I18nMsgUtil.getI18nMsg().common_export());
		export.setWidth(50);
		IButton upload = new IButton(I18nMsgUtil.getI18nMsg().common_upload());
		upload.setWidth(50);
		IButton delete = new IButton(I18nMsgUtil.getI18nMsg().common_delete());
		delete.setWidth(50);
		exportH1.addMember(export);
		exportH1.addMember(upload);
		exportH1.addMember(delete);
		exportH.addMember(exportH1);
		exportH.addMember(exportH2);
		h1.addMember(exportH);
		
		export.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// No first row means no loaded data under the current filter, so the user is told
				// and no export is issued.
				if(listGrid.getRecord(0) == null){
					SC.say(I18nMsgUtil.getI18nMsg().common_export_nodata());
					return ;
				}
				DSRequest dsRequest = new DSRequest();
				dsRequest.setOperationId("export");  
				// The export carries the filter editor's criteria, so the file follows the filter
				// shown on screen rather than any row selection.
				dsRequest.setData(listGrid.getFilterEditorCriteria().getJsObj());
				// Picks the ExportFormat constant whose value is "xls". DOWNLOAD has the browser
				// save the file rather than display it.
				dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));  
				dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD); 
				listGrid.exportData(dsRequest);
			}
		});
		
		upload.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// "syslog" becomes the "type" value in the dialog's upload request. Passing the
				// grid lets the dialog refresh it afterwards.
				new UploadLogDialog(listGrid, "syslog", I18nMsgUtil.getI18nMsg().LogSysOperPanel_1()).show();
			}
		});
		
		delete.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				if(listGrid.getRecord(0) == null)
				{
					SC.say(I18nMsgUtil.getI18nMsg().common_delete_no_data());
					return;
				}
				SC.ask(I18nMsgUtil.getI18nMsg().common_delete_confirm(), new BooleanCallback() {  
					public void execute(Boolean value) {  
						// Continues only on an explicit yes; a null answer is treated as no
						// without unboxing.
						if(!Boolean.TRUE.equals(value))return;		
						DSRequest dsRequest = new DSRequest();
						// The operation id picks the server-side operation for this request. The
						// filter editor's criteria are sent as its data, while fetchData itself
						// gets an empty Criteria.
						dsRequest.setOperationId("delete");  
						dsRequest.setData(listGrid.getFilterEditorCriteria().getJsObj());
						ds.fetchData(new Criteria(), new DSCallback() {
							@Override
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								SC.say(I18nMsgUtil.getI18nMsg().common_delete_success());
								// Refetching with the same filter brings the grid in line with the
								// server after the operation.
								listGrid.filterByEditor();
							}
						}, dsRequest);
					}  
				}); 
			}
		});
		
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");
		listGrid = new ListGrid();
		listGrid.setShowFilterEditor(true);
		listGrid.setWidth100();
		listGrid.setHeight100();
		listGrid.setCellHeight(22);
		listGrid.setDataSource(ds);
		// Data is requested in pages of 40 rows.
		listGrid.setDataPageSize(40);
		listGrid.setShowRowNumbers(true);
		new ListGridField("rownumber", "", 45);
		// The grid does not fetch when drawn. Rows appear only after a fetch is issued, such as
		// filterByEditor after an upload or delete.
		listGrid.setAutoFetchData(false);
		ListGridUtil.setListGridFilter(listGrid, "actiontime");
		
		// Width 1 keeps the id column almost invisible while still allowing an exact EQUALS filter
		// on it.
		ListGridField idField = new ListGridField("id", "id",1);
		idField.setFilterOperator(OperatorId.EQUALS);
		
		ListGridField timeField = new ListGridField("actiontime", I18nMsgUtil.getI18nMsg().common_field_time(),120);
		ListGridUtil.formatListGridFieldDateTime(timeField);
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip(),100);
		ListGridField usernameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().LogSysOperPanel_2(),70);
		ListGridField typeField = new ListGridField("actiontype", I18nMsgUtil.getI18nMsg().LogSysOperPanel_3(),100);
		// Exact matching on the type code, instead of the grid's default text matching, so
		// choosing one type does not pull in other codes that merely contain it.
		typeField.setFilterOperator(OperatorId.EQUALS);
		CodeUtil.setCodeMap(typeField, "operatelogtype");
		ListGridField descrField = new ListGridField("actiondesc", I18nMsgUtil.getI18nMsg().LogSysOperPanel_4(),200);
		descrField.setShowHover(true);
		ListGridField levelField = new ListGridField("actionlevel", I18nMsgUtil.getI18nMsg().LogSysOperPanel_5(),40);
		CodeUtil.setCodeMap(levelField, "operateloglevel");
		// Level filters likewise match one exact code.
		levelField.setFilterOperator(OperatorId.EQUALS);
		
		ListGridField bhField = new ListGridField("machineid", I18nMsgUtil.getI18nMsg().common_field_machineid(),50);
		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename(),120);
		ListGridField userField = new ListGridField("name", I18nMsgUtil.getI18nMsg().common_field_username(),70);
		ListGridField deptField = new ListGridField("code", I18nMsgUtil.getI18nMsg().common_field_deptname(),120);
		// Prefix match on the code: a filter of "01" finds "01", "0102", "0199" and so on.
		deptField.setFilterOperator(OperatorId.STARTS_WITH);
		CodeUtil.setDept(deptField, false);
		
		// Every visible column is left-aligned; only the 1 px id column is omitted.
		ListGridUtil.setListGridFieldAlignLeft(timeField, ipField, usernameField, typeField, descrField, levelField, bhField, jxjmField, userField, deptField);
		listGrid.setFields(idField, timeField, ipField, usernameField, typeField, descrField, levelField, bhField, jxjmField, userField, deptField);
		
		h2.addMember(listGrid);
		
		// Offsets the title bar 10 px from the page edge and the grid 5 px from its parent. main
		// then stacks spacer, title bar and grid, in that order.
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		
		addMember(main);
	}

}
