/*
 * Runs each time the user grid receives data and rewrites its filter-editor criteria. It drops any
 * criterion on field id and adds an id notEqual criterion. On the first run only, it also adds
 * deptcode startsWith "001", clears isUserFirst and filters the grid with the new criteria.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DepartmentManagePanel$25 implements DataArrivedHandler {
	final DepartmentManagePanel panel;

	DepartmentManagePanel$25(DepartmentManagePanel panel) {
		this.panel = panel;
	}

	public void onDataArrived(final DataArrivedEvent event) {
		Criteria criteria = panel.userGrid
				.getFilterEditorCriteria();
		Map<String, Object> map = new HashMap<String, Object>();
		// The current time in milliseconds is used as the value, so the id criterion differs on
		// every call.
		map.put("value", System.currentTimeMillis());
		map.put("fieldName", "id");
		map.put("operator", "notEqual");
		List criteriaList = JSOHelper.convertToList(criteria
				.getAttributeAsJavaScriptObject("criteria"));
		List tempList = new ArrayList();
		for (Object criteriaMap : criteriaList) {
			if (criteriaMap != null
					&& ((Map) criteriaMap).get("fieldName") != null
					&& ((Map) criteriaMap).get("fieldName").toString().equals(
							"id"))
				tempList.add(criteriaMap);
		}
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// over the same list could throw a ConcurrentModificationException.
		for (Object tempMap : tempList) {
			criteriaList.remove(tempMap);
		}
		criteriaList.add(map);
		if (panel.isUserFirst) {
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("value", "001");
			map3.put("fieldName", "deptcode");
			map3.put("operator", "startsWith");
			criteriaList.add(map3);
		}
		// The edited list is written back as a JavaScript array under "criteria", replacing the
		// old entries before the criteria go back to the grid.
		criteria.setAttribute("criteria", JSOHelper
				.convertToJavaScriptArray(criteriaList.toArray()));
		panel.userGrid.setFilterEditorCriteria(criteria);
		// The flag is cleared before filterByEditor. If the new fetch brings data, this handler
		// runs again, and the cleared flag stops it from filtering a second time.
		if (panel.isUserFirst) {
			panel.isUserFirst = false;
			panel.userGrid.filterByEditor();
		}
	}
}
