/*
 * Before the base SQL data source runs a request, this finds the first "lessOrEqual" criterion
 * whose value is a Date. It moves that Date to 23:59:59.999 of its own day in the default time
 * zone, so records from the whole end day match. The Date object inside the request is changed in
 * place.
 */
package com.jaltano.sql;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.sql.SQLDataSource;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SQLQueryDataSource extends SQLDataSource {

	@Override
	protected DSResponse processRequest(DSRequest req) throws Exception {
		List<Map> criteriaList = (List<Map>) req.getCriteria().get("criteria");
		Map timeMap = getTimeCriteria(criteriaList);
		if(timeMap != null){
			//修改时间参数
			Date date = (Date) timeMap.get("value");
			long time = date.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			time = cal.getTimeInMillis();
			// A midnight value becomes 23:59:59.999 of the same day.
			date.setTime(time);
		}
		return super.processRequest(req);
	}
	
	//获取时间参数范围后面的一个查询条件
	//特点：有值、比值为日期类型
	private Map  getTimeCriteria(List<Map> criteriaList){
		if(criteriaList == null) return null;
		for(Map criteriaMap : criteriaList){
			if(criteriaMap == null) return null;
			if(criteriaMap.get("criteria") == null){
				if(criteriaMap.get("fieldName") != null&&
						criteriaMap.get("operator").equals("lessOrEqual") &&
						(criteriaMap.get("value") instanceof Date)){
					return criteriaMap;
				}
				continue;
			}
			// An entry holding its own "criteria" list is a group, and its members are searched
			// before the next sibling.
			Map cMap = getTimeCriteria((List) criteriaMap.get("criteria"));
			if(cMap != null){
				return cMap;
			}
		}
		return null;
	}

}
