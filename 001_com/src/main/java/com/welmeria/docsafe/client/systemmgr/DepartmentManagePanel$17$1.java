/*
 * Runs after a batch delete confirmation. On a true answer, each selected record is converted to a
 * map and stripped of keys starting with "$". The map is then saved as an EntityUserDelete entity,
 * the record is removed from the grid's data source, and a delete log entry is written under its
 * username. A false answer does nothing.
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

class DepartmentManagePanel$17$1 implements BooleanCallback {
	
	final DepartmentManagePanel$17 outer;
	
	DepartmentManagePanel$17$1(DepartmentManagePanel$17 departmentmanagepanel$17,
			ListGridRecord alistgridrecord[]) {
		outer = departmentmanagepanel$17;
		records = alistgridrecord;
		
	}
	
	public void execute(Boolean value) {
		if (value.booleanValue()) {
			ListGridRecord selected[];
			int count = (selected = records).length;
			for (int i = 0; i < count; i++) {
				ListGridRecord record = selected[i];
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
				obj.put("entityName", "com.welmeria.docsafe.server.entity.EntityUserDelete");
				
				// Each record triggers its own save call, and none of them waits for the others or
				// for its own reply before the row is removed.
				DocSafeRemoteService.Util.getInstance().saveDocObject(
						obj,
						new DefaultAsyncCallback());
				outer.panel.userGrid.getDataSource().removeData(
						record);
				SysLogUtil.userManageDeleteLog(record
						.getAttributeAsString("username"));
			}
			// The policy version reset runs once, after all records are processed, and only on the
			// confirmed branch.
			SysLogUtil.resetPolicyVer(1, 3);
		}
	}
	
	private final ListGridRecord records[];
	
}
