/*
 * Builds the print-audit log page: a header with export, upload and delete buttons above a
 * filterable, paged ListGrid bound to the "log_print" data source. Export and delete both read the
 * grid's filter-editor values. Export downloads the matching rows as xls. Upload opens
 * UploadLogDialog for the "print" log. Delete asks first, then sends a "delete" operation with
 * those values and re-filters the grid. The click handlers depend on init having assigned listGrid
 * before the user can press a button.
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

/**
 * 日志-打印审计
 *
 */
public class LogPrintPanel extends HLayout implements IMenuPanel {

    /**
     * Set late in init; the handlers registered earlier read it only when a button is clicked.
     */
    private ListGrid listGrid;

    /**
     * Resolved by ID at construction and shared by the grid and the delete request.
     */
    private DataSource ds = DataSource.get("log_print");

    @Override
    public void init() {
        setAlign(Alignment.CENTER);

        VLayout main = new VLayout();
        main.setWidth(940);
        main.setAlign(Alignment.CENTER);

        // 分割线
        Label l2 = new Label();
        l2.setHeight(10);

        // 标题
        HLayout h1 = new HLayout();
        h1.setWidth(940);
        h1.setHeight(34);
        h1.setBackgroundImage("MainTitle_bg.gif");
        HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().LogPrintPanel_1()+"</b></div>");
        f.setWidth(140);
        h1.addMember(f);
        // 导出按钮
        HLayout exportH = new HLayout();
        exportH.setAlign(Alignment.RIGHT);

        // 按钮布局
        HLayout exportH1 = new HLayout();
        exportH1.setAlign(VerticalAlignment.CENTER);
        // Three 50-pixel buttons plus two 5-pixel gaps take 160 of these 170 pixels.
        exportH1.setWidth(170);
        exportH1.setHeight(25);
        exportH1.setMembersMargin(5);
        exportH1.setLayoutAlign(VerticalAlignment.BOTTOM);

        // 按钮右侧间隔
        HLayout exportH2 = new HLayout();
        // Keeps a 10-pixel gap between the buttons and the header's right edge.
        exportH2.setWidth(10);

        // 按钮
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
                // An empty first row means the current filter matched nothing, so the user is told
                // and nothing is exported.
                if (listGrid.getRecord(0) == null) {
                    SC.say(I18nMsgUtil.getI18nMsg().common_export_nodata());
                    return;
                }

                DSRequest dsRequest = new DSRequest();
                dsRequest.setOperationId("export");

                // Passes the filter conditions, not the fetched rows, so the export is not limited
                // to the 40-row pages already loaded.
                dsRequest.setData(listGrid.getFilterEditorCriteria().getJsObj());

                // Picks the ExportFormat constant whose value string is "xls".
                dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
                dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD);// 将export结果以下载方式提供给用户下载
                listGrid.exportData(dsRequest);
            }
        });

        upload.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Uses the "print" log key and reuses the page title as the dialog title.
                new UploadLogDialog(listGrid, "print", I18nMsgUtil.getI18nMsg().LogPrintPanel_1()).show();
            }
        });

        delete.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (listGrid.getRecord(0) == null) {
                    // With no rows under the current filter there is nothing to delete, so no
                    // request goes out.
                    SC.say(I18nMsgUtil.getI18nMsg().common_delete_no_data());
                    return;
                }

                SC.ask(I18nMsgUtil.getI18nMsg().common_delete_confirm(), new BooleanCallback() {

                    @Override
                    public void execute(Boolean value) {
                        // Only an explicit yes continues; false or a null value cancels.
                        if (!Boolean.TRUE.equals(value))
                            return;
                        // 以过滤条件作为删除条件，通过 delete 操作请求服务端
                        DSRequest dsRequest = new DSRequest();
                        dsRequest.setOperationId("delete");
                        // The filter-editor values become the delete conditions.
                        dsRequest.setData(listGrid.getFilterEditorCriteria().getJsObj());

                        // The "delete" operation ID on the request properties routes this call to
                        // the server operation bound to that ID; the Criteria argument is empty.
                        ds.fetchData(new Criteria(), new DSCallback() {
                            @Override
                            public void execute(DSResponse response, Object rawData, DSRequest request) {
                                SC.say(I18nMsgUtil.getI18nMsg().common_delete_success());
                                // Reloads the grid under the same filter once the response
                                // arrives.
                                listGrid.filterByEditor();
                            }
                        }, dsRequest);
                    }
                });
            }
        });

        // LISTGRID布局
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
        // Fetches 40 rows per request as the user scrolls.
        listGrid.setDataPageSize(40);

        listGrid.setShowRowNumbers(true);

        ListGridField rowNumberField = new ListGridField("rownumber", "", 45);

        ListGridUtil.setListGridFilter(listGrid, "time");

        // DataSource的ID字段
        ListGridField idField = new ListGridField("id", "id", 1);
        // Width 1 keeps the key column nearly hidden; EQUALS makes an id filter an exact match.
        idField.setFilterOperator(OperatorId.EQUALS);

        ListGridField timeField = new ListGridField("time", I18nMsgUtil.getI18nMsg().common_field_time(), 120);
        ListGridUtil.formatListGridFieldDateTime(timeField);

        ListGridField bhField = new ListGridField("machineid", I18nMsgUtil.getI18nMsg().common_field_machineid(), 50);
        ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename(), 120);
        ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip(), 130);
        ipField.setShowHover(true);
        ListGridField usernameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(), 70);

        ListGridField documentnameField = new ListGridField("documentname", I18nMsgUtil.getI18nMsg().LogPrintPanel_2(), 120);

        ListGridField printernameField = new ListGridField("printername", I18nMsgUtil.getI18nMsg().LogPrintPanel_3(), 120);

        ListGridField machinenameField = new ListGridField("machinename", I18nMsgUtil.getI18nMsg().LogPrintPanel_4(), 120);

        ListGridField printusernameField = new ListGridField("printusername", I18nMsgUtil.getI18nMsg().LogPrintPanel_5(), 70);

        ListGridField statusField = new ListGridField("status", I18nMsgUtil.getI18nMsg().LogPrintPanel_6(), 70);
        // Status values are displayed through CodeUtil's "logprintstatus" code set.
        CodeUtil.setCodeMap(statusField, "logprintstatus");

        ListGridField totalpagesField = new ListGridField("totalpages", I18nMsgUtil.getI18nMsg().LogPrintPanel_7(), 70);

        ListGridField pagesprintedField = new ListGridField("pagesprinted", I18nMsgUtil.getI18nMsg().LogPrintPanel_8(), 70);

        ListGridField filesizeField = new ListGridField("filesize", I18nMsgUtil.getI18nMsg().LogPrintPanel_9(), 70);
        // Formats the raw size value for display as a file size.
        ListGridUtil.formatListGridFieldFileSize(filesizeField);

        ListGridField sharenameField = new ListGridField("sharename", I18nMsgUtil.getI18nMsg().LogPrintPanel_10(), 120);
        sharenameField.setShowHover(true);

        ListGridField portnameField = new ListGridField("portname", I18nMsgUtil.getI18nMsg().LogPrintPanel_11(), 70);

        ListGridField windowsuserField = new ListGridField("windowsuser", I18nMsgUtil.getI18nMsg().LogPrintPanel_12(), 120);
        windowsuserField.setShowHover(true);

        ListGridField deptField = new ListGridField("code", I18nMsgUtil.getI18nMsg().common_field_deptname(), 150);
        // Prefix match on the code: "01" matches both "01" and "0102".
        deptField.setFilterOperator(OperatorId.STARTS_WITH);
        CodeUtil.setDept(deptField, true);

        // Every visible column is left-aligned; only idField is not passed here.
        ListGridUtil.setListGridFieldAlignLeft(timeField, bhField, jxjmField,ipField, usernameField, documentnameField,
                printernameField, machinenameField, printusernameField,statusField,
                totalpagesField, pagesprintedField, filesizeField, sharenameField, portnameField,
                windowsuserField, deptField);
        // Columns appear in this argument order, starting with the nearly hidden id column.
        listGrid.setFields(idField, timeField, bhField, jxjmField, ipField, usernameField, documentnameField,
                printernameField, machinenameField, printusernameField,statusField,
                totalpagesField, pagesprintedField, filesizeField, sharenameField, portnameField,
                windowsuserField, deptField);

        h2.addMember(listGrid);

        h1.setPageLeft(10);
        // Shifts the header 10 pixels from the page's left edge and the grid box 5 pixels.
        h2.setLeft(5);

        // 最终组装
        main.addMember(l2);// 分割线
        main.addMember(h1);// 标题
        main.addMember(h2);// listgrid

        Label l = new Label();
        l.setWidth(19);

        // 组装
        addMember(main);
    }

    /**
     * The IMenuPanel hook for passing arguments; this panel ignores whatever it receives.
     */
    @Override
    public void setParams(Object... args) {

    }
}
