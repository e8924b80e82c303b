/*
 * Runs after the user answers the delete confirmation. On yes, each record's attributes are copied
 * into a map, tagged with the user-delete entity name and sent to saveDocObject. The record is
 * then removed from the grid's data source and the deletion is logged. After the loop,
 * resetPolicyVer(1, 3) runs once.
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

class DepartmentManagePanel$22$1 implements BooleanCallback {
	final DepartmentManagePanel$22 outer;
	private final ListGridRecord[] records;

	DepartmentManagePanel$22$1(DepartmentManagePanel$22 outer,
			ListGridRecord[] records) {
		this.outer = outer;
		this.records = records;
	}

	@Override
	public void execute(Boolean value) {
		// A null or false answer deletes nothing and skips the policy reset.
		if (Boolean.TRUE.equals(value)) {
					for (ListGridRecord record : records) {
						Map map = JSOHelper.convertToMap(record.getJsObj());
						Set<String> keys = map.keySet();
						Iterator<String> it = keys.iterator();
						// drop SmartGWT's internal "$" attributes before saving
						while(it.hasNext()){
							String key = it.next();
							if(key.startsWith("$")){
								it.remove();
							}
						}
						map.put("entityName", "com.welmeria.docsafe.server.entity.EntityUserDelete");
						// The save is sent without waiting for its reply. The row is removed from
						// the data source right away, whatever the server answers.
						DocSafeRemoteService.Util.getInstance().saveDocObject(map, new DefaultAsyncCallback<>());
						outer.panel.userGrid.getDataSource().removeData(record);
						SysLogUtil.userManageDeleteLog(record.getAttributeAsString("username"));
					}
		SysLogUtil.resetPolicyVer(1, 3);
		}
	}
}
