/*
 * Editable two-column list of IP and MAC pairs, kept as one string of the form ip,MAC;ip,MAC with
 * no trailing separator. setData gives the starting string. init parses that string into rows,
 * puts required and pattern validators on both columns, and wires edit and remove events so data
 * is rebuilt from the grid. getData returns the current string. validate checks the rows through
 * the grid and needs init to have run first, since the grid is only created there.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.grid.events.RowMouseUpEvent;
import com.smartgwt.client.widgets.grid.events.RowMouseUpHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;

public class ListGridIPMacEditorItem extends VLayout {
    private String data; // 保存editor item显示的值，用于展示和保存，后台需要解析

    boolean initFlag;

    String fieldName;

    /**
     * Kept as a field so validate can reach the rows after init.
     */
    ListGrid grid;

    public ListGridIPMacEditorItem(String title, String fieldName) {
        this.fieldName = fieldName;
    }

    public void init() {

        grid = new ListGrid();
        grid.setWidth(320);
        grid.setHeight(100);
        grid.addEditCompleteHandler(new EditCompleteHandler() {
            @Override
            public void onEditComplete(EditCompleteEvent event) {
                resetData(grid);
            }
        });
        grid.addRowMouseUpHandler(new RowMouseUpHandler() {
            @Override
            public void onRowMouseUp(RowMouseUpEvent event) {
                // A mouse-up in the last column is handled as a removal of that row.
                if (grid.getFields().length - 1 == event.getColNum()) {
                    ListGridRecord delRecord = event.getRecord();
                    delData(grid, delRecord);
                }
            }
        });

        ListGridField ipField = new ListGridField("ip", "IP");

        ipField.setWidth("50%");
        ipField.setRequired(true);
        ipField.setValidators(new Validator[]{RegExpValidatorUtil.getIPValidator()});
        ListGridField macField = new ListGridField("mac", "Mac");
        macField.setRequired(true);
        macField.setValidators(new Validator[]{RegExpValidatorUtil.getMacValidator()});
        // Each entry is split on its comma into ip and mac, so the string must keep the ip,mac
        // form that resetData writes. Null or empty data leaves the grid empty.
        if (data != null && !data.equals("")) {
            String[] entries = data.split(";");
            ListGridRecord[] rows = new ListGridRecord[entries.length];
            for (int i = 0; i < entries.length; i++) {
                String[] parts = entries[i].split(",");
                ListGridRecord record = new ListGridRecord();
                record.setAttribute("ip", parts[0]);
                record.setAttribute("mac", parts[1]);
                rows[i] = record;
            }
            grid.setData(rows);
        }
        grid.setFields(ipField, macField);

        grid.setShowRecordComponents(true);
        grid.setShowRecordComponentsByCell(true);
        grid.setShowAllRecords(true);
        grid.setCanRemoveRecords(true);
        grid.setCanEdit(true);
        ToolStrip tool = new ToolStrip();
        ToolStripButton addButton = new ToolStripButton(I18nMsgUtil.getI18nMsg().ListGridIPMacEditorItem_1());
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                grid.startEditingNew();
            }
        });
        tool.setWidth(320);
        tool.addButton(addButton);
        tool.setAlign(Alignment.RIGHT);
        this.addMember(grid);
        this.addMember(tool);
        this.initFlag = true;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isInitFlag() {
        return initFlag;
    }

    // 每次编辑时调用，重新设置data，当grid的数据变化时
    private void resetData(ListGrid grid) {
        ListGridRecord[] records = grid.getRecords();
        StringBuilder buf = new StringBuilder();
        for (ListGridRecord row : records) {
            buf.append(row.getAttribute("ip") + "," + row.getAttribute("mac").toUpperCase() + ";");
        }
        // Any non-empty buffer ends with a semicolon, so dropping its last character gives the
        // separator-free form; an empty grid leaves an empty string.
        if (buf.length() > 1) {
            this.setData(buf.toString().substring(0, buf.toString().length() - 1));
        } else {
            this.setData(buf.toString());
        }
    }

    // 每次delete时调用，重新设置data，当grid的数据删除时
    private void delData(ListGrid grid, ListGridRecord delRecord) {
        ListGridRecord[] records = grid.getRecords();
        StringBuilder buf = new StringBuilder();
        for (ListGridRecord row : records) {
            // The clicked row is skipped by reference, and the remaining rows are joined the same
            // way as in resetData.
            if (row != delRecord) {
                buf.append(row.getAttribute("ip") + "," + row.getAttribute("mac").toUpperCase() + ";");
            }
        }
        if (buf.length() > 1) {
            this.setData(buf.toString().substring(0, buf.toString().length() - 1));
        } else {
            this.setData(buf.toString());
        }
    }

    /**
     * Returns false at the first row that fails its required or pattern checks, and true when
     * every row passes or the grid is empty.
     */
    public boolean validate() {
        int rownum = grid.getRecords().length;
        for(int i=0;i<rownum;i++){
        	if(!grid.validateRow(i)){
        		return false;
        	}
        }
        return true;
    }
}
