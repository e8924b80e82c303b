/*
 * A grid of ip/mac rows that edits the IP/MAC list of a single parent record. Every saved cell and
 * every click in the remove column rebuilds the list from all rows as "ip,mac;" pairs and writes
 * it into the parent's "ip" attribute. It then sends the parent's attributes to the remote save
 * service as a map.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellSavedEvent;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class RecordEditGrid extends ListGrid {

    /**
     * The parent record saved on every change; inside createRecordComponent this name is shadowed
     * by the per-row parameter.
     */
    private final ListGridRecord record;

    /**
     * Names of the fields that already have a handler. createRecordComponent runs once per cell,
     * so without this set a field would gain one handler per row.
     */
    private final Set<String> handledFields = new HashSet<String>();

    RecordEditGrid(ListGridRecord record) {
        super();

        this.record = record;
    }

    @Override
    protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {

        ListGridField field = getField(colNum);

        boolean isRemoveField = field.getIsRemoveField();

        // add returns false when the name is already present, so each field is wired only on its
        // first cell.
        if (!handledFields.add(field.getName())) {
            return null;
        }

        if (isRemoveField) {
            field.addRecordClickHandler(new RecordClickHandler() {

                @Override
                public void onRecordClick(RecordClickEvent event) {

                    event.getViewer().removeSelectedData();

                    // 从编辑状态区移除记录表示删除
                    saveRecord();
                }
            });

        }
        else {
            field.addCellSavedHandler(new CellSavedHandler() {

                @Override
                public void onCellSaved(CellSavedEvent event) {
                    saveRecord();
                }
            });
        }
        // Returns null so no component is drawn; the method serves only as a hook for attaching
        // handlers.
        return null;
    }

    final void saveRecord() {
        ListGridRecord[] records = getRecords();

        StringBuilder ipMacBuffer = new StringBuilder();
        for (ListGridRecord r : records) {
            ipMacBuffer.append(r.getAttribute("ip")).append(",").
                append(r.getAttribute("mac")).
                append(";");
        }
        record.setAttribute("ip", ipMacBuffer.toString());
        Map<java.lang.Object, java.lang.Object> map = JSOHelper.convertToMap(record.getJsObj());
        Iterator<Object> it = map.keySet().iterator();
        while(it.hasNext()){
        	String key = (String)it.next();
        	// Keys beginning with "$" are removed through the iterator, so they never reach the
        	// save call.
        	if(key.startsWith("$")){
        		it.remove();
        	}
        }
        // Tells the save service which server entity class the map is saved as.
        map.put("entityName", "com.welmeria.docsafe.server.entity.EntityComputer");
        DocSafeRemoteService.Util.getInstance().saveDocObject(map, new DefaultAsyncCallback<Void>());

    }
}
