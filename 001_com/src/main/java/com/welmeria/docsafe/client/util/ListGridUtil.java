/*
 * Configures SmartGWT ListGrids with AdvancedCriteria filters, cell formatters and small lookups
 * over criteria and rows. The two setListGridFilter overloads build an "and" criteria whose first
 * clause is an id equals the current time in milliseconds, start a fetch with it, then register a
 * DataArrivedHandler. After each arrival that handler swaps any top-level id clause in the filter
 * editor criteria for a fresh one with the new time. setDeptListGridFilter either makes the same
 * initial fetch or narrows the grid by the department code selected in a TreeGrid. getTimeCriteria
 * walks nested criteria lists as plain maps, and getRecords collects loaded rows in an index
 * range.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.tree.TreeGrid;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListGridUtil {

	/**
	 * Varargs, so any number of fields, including none, can be left-aligned in one call.
	 */
	public static void setListGridFieldAlignLeft(ListGridField ...fields)
	{
		for (ListGridField field : fields){
			field.setAlign(Alignment.LEFT);
		}
	}
	
	public static void setListGridFilter(final ListGrid listGrid){
		
		// Criteria shape built here: {_constructor: AdvancedCriteria, operator: and, criteria:
		// [{fieldName: id, operator: equals, value: now in ms}]}.
		Criteria criteria = new Criteria();
		Map map = new HashMap();
		map.put("value", System.currentTimeMillis());
		map.put("fieldName", "id");
		map.put("operator", "equals");
		// Nested clauses must be JavaScript objects inside a JavaScript array, which is why both
		// the map and the list are converted before setAttribute.
		JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);
		
		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");
		List list = new ArrayList();
		list.add(joMap);
		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list.toArray()));
		
		listGrid.filterData(criteria);
		
		// Handlers accumulate, so calling this method twice on the same grid registers two
		// handlers that both rewrite the criteria.
		listGrid.addDataArrivedHandler(new DataArrivedHandler() {  
			public void onDataArrived(DataArrivedEvent event) {
				Criteria criteria = listGrid.getFilterEditorCriteria();
				if (criteria == null) return;
					
				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "equals");
				JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);
				// Only the top-level entries are inspected; an id clause inside a nested
				// sub-criteria is left in place.
				List criteriaList = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
				if (criteriaList != null){
					List tempList = new ArrayList();
					for (Object criteriaMap : criteriaList) {
						if (((Map)criteriaMap).get("fieldName") != null && 
								((Map)criteriaMap).get("fieldName").toString().equals("id")) {
							tempList.add(criteriaMap);
						}
					}

					// Matches are removed in a second pass so the list is not modified while it is
					// being iterated, which would throw ConcurrentModificationException.
					for (Object tempMap : tempList) {
						criteriaList.remove(tempMap);
					}
					// Exactly one id clause is left, carrying the current time, and it goes at the
					// end of the list.
					criteriaList.add(joMap);
					criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criteriaList.toArray()));
					// Only the editor criteria are replaced; no new fetch is started here.
					listGrid.setFilterEditorCriteria(criteria);
				}
			}  
				}); 
	}
	
	public static void setListGridFilter(final ListGrid listGrid, String timeColumn){
		Criteria criteria = new Criteria();
		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");

		Map map = new HashMap();
		map.put("value", System.currentTimeMillis());
		map.put("fieldName", "id");
		map.put("operator", "equals");

		Criteria timeCriteria = new Criteria();
		List timeList = new ArrayList();
		// Time window: the lower bound is now minus 7*24*60*60*1000 = 604,800,000 ms, seven days,
		// as a Date, and the upper bound is now.
		Map beginTimeMap = new HashMap();
		//当前系统的时间毫秒数-7天
		beginTimeMap.put("value", new Date(System.currentTimeMillis() - 7*24*60*60*1000));
		beginTimeMap.put("fieldName", timeColumn);
		beginTimeMap.put("operator", "greaterOrEqual");
		
		Map endTimeMap = new HashMap();
		endTimeMap.put("value", new Date());
		endTimeMap.put("fieldName", timeColumn);
		endTimeMap.put("operator", "lessOrEqual");
		
		JavaScriptObject joBeginTimeMap = JSOHelper.convertMapToJavascriptObject(beginTimeMap);
		JavaScriptObject joEndTimeMap = JSOHelper.convertMapToJavascriptObject(endTimeMap);
		
		timeList.add(joBeginTimeMap);
		timeList.add(joEndTimeMap);


		// The two time bounds form their own nested "and" criteria, so the outer list holds one
		// leaf clause and one sub-criteria.
		timeCriteria.setAttribute("_constructor", "AdvancedCriteria");
		timeCriteria.setAttribute("operator", "and");
		timeCriteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(timeList.toArray()));

		List list = new ArrayList();
		JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);

		list.add(joMap);
		list.add(timeCriteria);

		
		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list.toArray()));
		listGrid.filterData(criteria);

		listGrid.addDataArrivedHandler(new DataArrivedHandler() {  
			public void onDataArrived(DataArrivedEvent event) {
				Criteria criteria = listGrid.getFilterEditorCriteria();
				if (criteria == null) return;
				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "equals");
				JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);
				List criteriaList = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
				// Without a nested criteria attribute the list holds a single null entry.
				if (criteriaList.size() == 1 && criteriaList.get(0) == null) return;
				// The nested time sub-criteria has no fieldName, so it survives this filter and
				// only the top-level id clause is replaced.
				List tempList = new ArrayList();
				for (Object criteriaMap : criteriaList) {
					if (((Map)criteriaMap).get("fieldName") != null && 
							((Map)criteriaMap).get("fieldName").toString().equals("id"))
						tempList.add(criteriaMap);
				}

				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}
				criteriaList.add(joMap);
				criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criteriaList.toArray()));
				listGrid.setFilterEditorCriteria(criteria);
			}  
		});
	}
	
	
	
	/**
	 * Precondition when flag is true: deptTreeGrid must have a selected record, because
	 * getSelectedRecord() is dereferenced without a null check.
	 */
	public static void setDeptListGridFilter(final ListGrid listGrid, final TreeGrid deptTreeGrid, final boolean flag, boolean isContainChild){
		// With flag false this performs only the initial fetch with the single id clause, and the
		// department tree is not read.
		if (!flag) {
			Criteria criteria = new Criteria();
			criteria.setAttribute("_constructor", "AdvancedCriteria");
			criteria.setAttribute("operator", "and");
			List list = new ArrayList();
			Map map = new HashMap();
			map.put("value", System.currentTimeMillis());
			map.put("fieldName", "id");
			map.put("operator", "equals");
			list.add(map);
			criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list.toArray()));
			listGrid.filterData(criteria);
		} else {
			Criteria criteria = listGrid.getFilterEditorCriteria();
			if (criteria == null)
				return;
			List criteriaList = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
			// A single null entry means the editor criteria carry no nested list, so a fresh
			// criteria is built with the id clause and the department clause.
			if (criteriaList != null && criteriaList.size()==1 && criteriaList.get(0)==null) {
				criteriaList.remove(0);
				criteria = new Criteria();
				criteria.setAttribute("_constructor", "AdvancedCriteria");
				criteria.setAttribute("operator", "and");

				List list = new ArrayList();
				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "equals");

				Map deptCodeMap = new HashMap();
				deptCodeMap.put("value", deptTreeGrid.getSelectedRecord().getAttributeAsString("code"));
				deptCodeMap.put("fieldName", "deptcode");
				// startsWith matches every code that has the selected code as a prefix, for
				// example "001" matches "001002", while equals matches only "001".
				if (isContainChild)
					deptCodeMap.put("operator", "startsWith");
				else
					deptCodeMap.put("operator", "equals");
				list.add(map);
				list.add(deptCodeMap);
				criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list.toArray()));
				listGrid.filterData(criteria);
				return;
			}
			// Entries with no fieldName, such as a nested time sub-criteria, are removed along
			// with any earlier deptcode clause before the new one is appended.
			if (criteriaList != null) {
				List tempList = new ArrayList();
				for (Object criteriaMap : criteriaList) {
					if (criteriaMap==null){continue;}
					if (((Map)criteriaMap).get("fieldName") == null || 
							((Map)criteriaMap).get("fieldName").toString().equals("deptcode"))
						tempList.add(criteriaMap);
				}
				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}

				Map map = new HashMap();
				map.put("value", deptTreeGrid.getSelectedRecord().getAttributeAsString("code"));
				map.put("fieldName", "deptcode");
				if (isContainChild)
					map.put("operator", "startsWith");
				else
					map.put("operator", "equals");
				criteriaList.add(map);
				criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criteriaList.toArray()));
				// Unlike the DataArrived handlers, this branch starts a fetch with the rewritten
				// criteria.
				listGrid.filterData(criteria);
			}
		}
	}
	
	
	public static void formatListGridFieldDateTime(ListGridField timeField){
		timeField.setCellFormatter(new CellFormatter() {
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// A null value yields an empty cell. Any other value is cast to Date, so the field
				// must hold Date values or the cast throws.
				if (value == null) {
					return null;
				} else {
					DateTimeFormat dateFormatter = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
					String format = dateFormatter.format((Date) value);
					return format;
				}
			}
		});
	}
	
	
	
public static void formatListGridFieldFileSize(ListGridField fileSizeField){
		fileSizeField.setCellFormatter(new CellFormatter() {

			@Override
			public String format(Object value, ListGridRecord record,
					int rowNum, int colNum) {

				if (value == null || value.equals("")) {
					return null;
				} else {
					
					// The value is parsed from its string form, so a non-numeric string throws
					// NumberFormatException.
					double size = Double.valueOf(value.toString());
					// Thresholds are strict: 1536 gives 1536/1024 = 1.5, times 100 is 150, rounded
					// and divided by 100.0 gives "1.5 KB". Exactly 1024 stays "1024 B", and zero
					// or negative sizes return null.
					if (size > 1024*1024*1024) return Math.round(size/(1024*1024*1024)*100)/100.0 + " GB";
					else if (size > 1024*1024) return Math.round(size/(1024*1024)*100)/100.0 + " MB";
					else if (size > 1024) return Math.round(size/1024*100)/100.0 + " KB";
					else if (size > 0) return (int)size + " B";
					else return null;
				}
			}
		});
		// Filtering is turned off, so the filter row shows no editor for this column.
		fileSizeField.setCanFilter(false);
	}



	/**
	 * Depth-first search that returns the first leaf clause whose operator is lessOrEqual and
	 * whose value is a Date, such as the upper bound from setListGridFilter. It returns null for
	 * an empty list or when nothing matches.
	 */
	public static Map getTimeCriteria(List<Map> criteriaList){
		Map cMap;
		for (Map criteriaMap : criteriaList) {
			if (criteriaMap.get("criteria")==null){
				// A leaf with a fieldName but no operator would throw here, so every leaf that has
				// a fieldName must also carry an operator.
				if (criteriaMap.get("fieldName")!=null && (criteriaMap.get("operator").equals("lessOrEqual")) && (criteriaMap.get("value") instanceof Date)) {
					return criteriaMap;
				}
			}else{
				// An entry with a criteria attribute is a sub-criteria; its list is searched
				// recursively, and the first hit is returned at once.
				cMap = getTimeCriteria((List)criteriaMap.get("criteria"));
				if (cMap!=null) return cMap;
			}
		}
		return null;
	}


	
	/**
	 * Scans the half-open row range from startrow up to but not including endrow. It skips rows
	 * that return null, such as rows not yet loaded, and rows whose attribute named by id is null.
	 */
	public static List<ListGridRecord> getRecords(ListGrid listGrid, String id, int startrow, int endrow){
		List<ListGridRecord> recordList = new ArrayList<ListGridRecord>();
		for (int i=startrow;i<endrow;i++){
			ListGridRecord record = listGrid.getRecord(i);
			if (record!=null && record.getAttribute(id)!=null){
				recordList.add(record);
			}
		}
		return recordList;
	}
}
