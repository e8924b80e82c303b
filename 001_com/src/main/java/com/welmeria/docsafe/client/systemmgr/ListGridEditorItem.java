/*
 * Editable single-column list widget that keeps its values as one semicolon-terminated string.
 * setData supplies the starting string; init turns it into grid rows, adds a button that opens a
 * new editable row, and wires edit and remove events back into data. getData then returns the
 * current string. init must be called after setData, and isInitFlag reports whether it has run.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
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

public class ListGridEditorItem extends VLayout {

    private String data; // 保存editor item显示的值，用于展示和保存，后台需要解析

    /**
     * Set only at the end of init and exposed through isInitFlag.
     */
    boolean initFlag;

    String fieldName;

    public ListGridEditorItem(String title, String fieldName) {
        this.fieldName = fieldName;
    }

    public void init() {

        final ListGrid grid = new ListGrid();
        grid.addEditCompleteHandler(new EditCompleteHandler() {
            @Override
            public void onEditComplete(EditCompleteEvent event) {
                resetData(grid);
            }
        });
        grid.addRowMouseUpHandler(new RowMouseUpHandler() {
            @Override
            public void onRowMouseUp(RowMouseUpEvent event) {
                // A mouse-up in the grid's last column is treated as a removal of that row, and
                // data is rebuilt without it.
                if(grid.getFields().length-1 == event.getColNum()){
                    ListGridRecord delRecord = event.getRecord();
                    delData(grid,delRecord);
                } 
            }
        });
        ListGridField paField = new ListGridField("pa");
        // Null or empty data leaves the grid empty. String.split drops trailing empty strings, so
        // a;b; yields two rows, and only the text before the first comma of an entry is kept: x,y
        // becomes x.
        if (data != null && !data.equals("")) {
            String[] entries = data.split(";");
            ListGridRecord[] rows = new ListGridRecord[entries.length];
            for (int i = 0; i < entries.length; i++) {
                String[] parts = entries[i].split(",");
                ListGridRecord record = new ListGridRecord();
                record.setAttribute("pa", parts[0]);
                rows[i] = record;
            }
            grid.setData(rows);
        }
        grid.setFields(paField);
        grid.setShowHeader(false);
        grid.setShowRecordComponents(true);
        grid.setShowRecordComponentsByCell(true);
        grid.setShowAllRecords(true);
        grid.setCanRemoveRecords(true);
        grid.setCanEdit(true);

        ToolStrip tool = new ToolStrip();
        ToolStripButton addButton = new ToolStripButton(I18nMsgUtil.getI18nMsg().ListGridEditorItem_1());
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                grid.startEditingNew();
            }
        });
        tool.setWidth100();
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
        // Rebuilds the whole string from the grid after every edit, putting a semicolon after each
        // value: rows a and b give a;b;, and no rows give an empty string.
        ListGridRecord[] records = grid.getRecords();
        StringBuilder buf = new StringBuilder();
        for (ListGridRecord row : records) {
            buf.append(row.getAttribute("pa") + ";");
        }
        this.setData(buf.toString());
    }
    // 每次delete时调用，重新设置data，当grid的数据删除时
    private void delData(ListGrid grid, ListGridRecord delRecord) {
        // Rows are compared by reference so that the clicked row is left out even though the
        // grid's records are read at mouse-up.
        ListGridRecord[] records = grid.getRecords();
        StringBuilder buf = new StringBuilder();
        for (ListGridRecord row : records) {
            if(row != delRecord){
                buf.append(row.getAttribute("pa") + ";");
            }
        }
        this.setData(buf.toString());
    }
}
