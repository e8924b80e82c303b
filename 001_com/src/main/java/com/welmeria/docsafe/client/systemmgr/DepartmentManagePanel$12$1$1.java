/*
 * Runs after a delete confirmation for a single user record. On a true answer it converts the
 * record to a map, removes keys starting with "$" and the id, and sends the map to saveDocObject
 * as an EntityUserDelete entity. It then removes the row from the grid's data source and writes a
 * delete log entry under the record's username. A false answer does nothing.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class DepartmentManagePanel$12$1$1 implements BooleanCallback {
	
	final DepartmentManagePanel$12$1 outer;
	
	DepartmentManagePanel$12$1$1(
			DepartmentManagePanel$12$1 departmentmanagepanel$12$1,
			ListGridRecord listgridrecord) {
		outer = departmentmanagepanel$12$1;
		record = listgridrecord;
	}
	
	public void execute(Boolean value) {
		if (value.booleanValue()) {
			Map obj = JSOHelper.convertToMap(record
					.getJsObj());
			Set keySet = obj.keySet();
			Iterator iterator = keySet.iterator();
			// drop "$"-prefixed keys before saving
			do {
				if (!iterator.hasNext())
					break;
				String key = (String) iterator.next();
				if (key.startsWith("$"))
					iterator.remove();
			} while (true);
			// Only the map sent to the server loses id. The record passed to removeData below is a
			// separate object from this map.
			obj.remove("id");
			obj.put("entityName", "com.welmeria.docsafe.server.entity.EntityUserDelete");
			DocSafeRemoteService.Util.getInstance().saveDocObject(
					obj,
					new DefaultAsyncCallback());
			// The row is removed right after the save is issued, without waiting for the save's
			// callback, which is the default one.
			outer.outer.panel.userGrid.getDataSource()
					.removeData(record);
			SysLogUtil.userManageDeleteLog(record
					.getAttributeAsString("username"));
		}
	}
	
	private final ListGridRecord record;
	
}
