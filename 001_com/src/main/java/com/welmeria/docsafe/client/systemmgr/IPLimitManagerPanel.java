/*
 * Builds the IP limit management screen: a titled header bar above a bordered content area, which
 * holds a paged, filterable grid bound to the iplimit data source with add, modify and delete
 * buttons beneath it. The add and modify buttons open an IPLimitEditDialog and hand it the grid.
 * The delete button logs and removes each checked row, then reloads the grid once every removal
 * has answered. init builds all of this and must run before the panel is used, because the grid
 * field it fills is shared by all three button handlers.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class IPLimitManagerPanel extends HLayout implements IMenuPanel {
    /**
     * Created in init and read by every button handler, so the handlers only work once init has
     * run.
     */
    private ListGrid ipLimitGrid;

    @Override
    public void init() {
        this.setAlign(Alignment.CENTER);
        VLayout main = new VLayout();
        main.setWidth(940);
        main.setAlign(Alignment.CENTER);
        Label label = new Label();
        label.setHeight(10);
        VLayout topbar = new VLayout();
        topbar.setWidth(940);
        topbar.setHeight(34);
        topbar.setBackgroundImage("MainTitle_bg.gif");
        HTMLFlow flow9 = new HTMLFlow(
                "<div style=\"height:100%;line-height:35px\"><b align=\"left\">"
                        + I18nMsgUtil.getI18nMsg().IPLimitManagerPanel_1()
                        + "</b></div>");
        flow9.setWidth(140);
        topbar.addMember(flow9);
        VLayout contentbar = new VLayout();
        contentbar.setWidth(939);
        contentbar.setHeight100();
        contentbar.setBackgroundColor("#f2f8fb");
        contentbar.setBorder("1px solid #c2c5c9");

        // The grid fetches its own rows from the iplimit data source ten per page, and with
        // filterOnKeypress the filter row refetches as the user types.
        DataSource ds = DataSource.get("iplimit");
        this.ipLimitGrid = new ListGrid();
        ipLimitGrid.setShowRecordComponents(true);
        ipLimitGrid.setShowRecordComponentsByCell(true);
        ipLimitGrid.setExportAll(true);
        ipLimitGrid.setShowFilterEditor(true);
        ipLimitGrid.setFilterOnKeypress(true);
        ipLimitGrid.setWidth("98%");
        ipLimitGrid.setHeight100();
        ipLimitGrid.setCellHeight(22);
        ipLimitGrid.setDataSource(ds);
        ipLimitGrid.setDataPageSize(10);
        ipLimitGrid.setAutoFetchData(true);
        // Simple selection with checkboxes lets several rows be checked at once; the modify and
        // delete handlers both read this multi-row selection.
        ipLimitGrid.setSelectionType(SelectionStyle.SIMPLE);
        ipLimitGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
        ipLimitGrid.setShowRowNumbers(true);
        ListGridField beginip = new ListGridField("beginip", I18nMsgUtil
                .getI18nMsg().IPLimitManagerPanel_2());
        ListGridField endip = new ListGridField("endip", I18nMsgUtil.getI18nMsg()
                .IPLimitManagerPanel_3());
        ListGridUtil.setListGridFieldAlignLeft(beginip, endip);
        ipLimitGrid.setFields(beginip, endip);

        IButton btnAdd = new IButton(I18nMsgUtil.getI18nMsg().common_add());
        btnAdd.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Passes null as the record, where the modify handler passes the selected row; the
                // grid is passed in both cases.
                IPLimitEditDialog ipLimitEditDialog = new IPLimitEditDialog(
                        null, ipLimitGrid);
                ipLimitEditDialog.show();
            }
        });

        IButton btnModify = new IButton(I18nMsgUtil.getI18nMsg().common_modify());
        btnModify.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Modify needs exactly one checked row: with none or with several, a message is
                // shown and no dialog opens.
                if (ipLimitGrid.getSelection().length == 0) {
                    SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
                } else if (ipLimitGrid.getSelection().length > 1) {
                    SC.say(I18nMsgUtil.getI18nMsg().common_modify_multi());
                } else {
                    IPLimitEditDialog ipLimitEditDialog = new IPLimitEditDialog(
                            ipLimitGrid.getSelectedRecord(), ipLimitGrid);
                    ipLimitEditDialog.show();
                }
            }
        });

        IButton btnDel = new IButton(I18nMsgUtil.getI18nMsg().common_delete());
        btnDel.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The selection is read once, so the count below matches exactly the records sent
                // for removal.
                final ListGridRecord[] records = ipLimitGrid.getSelection();
                if (records.length == 0) {
                    SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
                } else if (records.length > 0) {
                    // length and sb act as a completion counter: each removal callback appends one
                    // character, and only the callback that brings sb's length up to length shows
                    // success and reloads. With three rows, whichever callback arrives third sees
                    // length 3 and triggers the reload, in any arrival order.
                    final int length = records.length;
                    final StringBuffer sb = new StringBuffer();
                    // Each row is logged with its begin and end IP before its removal request is
                    // sent.
                    for (Record record : records) {
                        // 记录系统日志
                        SysLogUtil.ipLimitManage(3, null, null,
                                record.getAttributeAsString("beginip"),
                                record.getAttributeAsString("endip"));
                        ipLimitGrid.removeData(record, new DSCallback() {
                            @Override
                            public void execute(DSResponse response,
                                    Object rawData, DSRequest request) {
                                sb.append("1");
                                if (sb.length() == length) {
                                    SC.say(I18nMsgUtil.getI18nMsg()
                                            .common_delete_success());
                                    ipLimitGrid.invalidateCache();//清除缓存
                                    ipLimitGrid.fetchData();//接入缓存中的数据
                                }
                            }
                        });
                    }
                }
            }
        });

        // Right-aligned button row placed under the grid, after a 10px spacer.
        HLayout buttons = new HLayout();
        buttons.addMember(btnAdd);
        buttons.addMember(btnModify);
        buttons.addMember(btnDel);
        buttons.setMembersMargin(10);
        buttons.setAlign(Alignment.RIGHT);
        buttons.setWidth("98%");
        buttons.setHeight(50);

        contentbar.addMember(ipLimitGrid);
        HTMLFlow lbl_LineSpacer2 = new HTMLFlow(
                "<div style=\"height:10px\"></div>");
        contentbar.addMember(lbl_LineSpacer2);
        contentbar.addMember(buttons);

        topbar.setPageLeft(10);
        contentbar.setLeft(5);
        main.addMember(label);
        main.addMember(topbar);
        main.addMember(contentbar);
        Label label2 = new Label();
        label2.setWidth(19);
        addMember(main);
    }

    @Override
    public void setParams(Object... objects) {
    }

}
