/*
 * Serves strategy data to a datasource front end: fetch reads one criteria key, runs the matching
 * native SQL query and turns each row into a map, and update renames a single strategy. Most fetch
 * branches drop rows that fail isLicensed, build a combined numeric "id" with getSortId, and use
 * one of the two addDecryptProcess variants to show process strategies as decrypt-process entries.
 * The "type" text in the rows is compared against localized labels from I18nUtil, so the stored
 * values must match those labels for the type and sort rules to apply. Both public methods open a
 * Hibernate transaction and commit it in a finally block, whether they return data or null.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategy;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.LicenseUtil;
import com.welmeria.docsafe.server.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class StrategyDMI {
	
	/**
	 * Criteria keys are checked in a fixed order and the first non-null one picks the branch, so a
	 * request carrying both "strategypara" and "groupStrategy" is answered as type 3. If no known
	 * key is present, type stays 0, no query runs and the empty response at the end is returned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
	public DSResponse fetch(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		List list = null;
		Map map = null;
		SQLQuery sqlQuery = null;
		List valueList = null;
		// Holds the value of the matched criteria key (a group id, user id or department code) for
		// binding into the query; the type 3 and type 4 branches never assign it.
		Object userid = null;
		
		// The transaction is started outside the try, so the finally block can commit it after
		// every early return and also after a caught exception.
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			final Session session = HibernateDataSource.getTransactionSession(trx);
			int type = 0;
			
			if (dsRequest.getCriteria().get("strategypara") != null) {
				type = 3;
			} else if (dsRequest.getCriteria().get("strategyencrypt") != null) {
				type = 4;
			} else if ((userid = dsRequest.getCriteria().get("strategygroupid")) != null) {
				type = 7;
			} else if ((userid = dsRequest.getCriteria().get("strategygroupto")) != null) {
				type = 8;
			} else if ((userid = dsRequest.getCriteria().get("allStrategy")) != null) {
				type = 11;
			} else if ((userid = dsRequest.getCriteria().get("userStrategyApply")) != null) {
				type = 12;
			}  else if ((userid = dsRequest.getCriteria().get("deptStrategyApply")) != null) {
				type = 13;
			} else if ((userid = dsRequest.getCriteria().get("userStrategyGroup")) != null) {
				type = 14;
			} else if ((userid = dsRequest.getCriteria().get("deptStrategyGroup")) != null) {
				type = 15;
			} else if ((userid = dsRequest.getCriteria().get("groupStrategy")) != null) {
				type = 16;
			}
			
			// The select lists sort before type, so isLicensed is given columns 0, 3 and 2 to keep
			// its (id, type, sort) order.
			if ( type == 3 ) {   // 3 - 策略参数
				sqlQuery = session.createSQLQuery("select id, name, sort, type, module, defaults from sm_strategy where type = '" + I18nUtil.getI18NString("strategy_type_parameter") + "' order by id");
				list = sqlQuery.list();
				valueList = new ArrayList();
				
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[3], ((Object[])object)[2])) {
						continue;
					}
					
					map = new HashMap();
					// Unlike most other branches, "id" here is the plain database id, not a
					// getSortId key, so these entries cannot be matched against ids from those
					// branches.
					map.put("id", Integer.valueOf(((Object[])object)[0].toString()));
					map.put("name", ((Object[])object)[1].toString());
					map.put("sort", ((Object[])object)[2].toString());
					map.put("type", ((Object[])object)[3].toString());
					// module and defaults are passed through as they are and may be null, while a
					// null name, sort or type column makes toString throw, which ends in the catch
					// block and a null response.
					map.put("module", ((Object[])object)[4]);
					map.put("defaults", ((Object[])object)[5]);
					valueList.add(map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 4 ) {   // 4 - 进程策略
				// Same mapping as type 3, but limited to rows whose type equals the localized
				// process label.
				sqlQuery = session.createSQLQuery("select id, name, sort, type, module, defaults from sm_strategy where type = '" + I18nUtil.getI18NString("strategy_type_process") + "' order by id");
				list = sqlQuery.list();
				valueList = new ArrayList();
				
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[3], ((Object[])object)[2])) {
						continue;
					}
					
					map = new HashMap();
					map.put("id", Integer.valueOf(((Object[])object)[0].toString()));
					map.put("name", ((Object[])object)[1].toString());
					map.put("sort", ((Object[])object)[2].toString());
					map.put("type", ((Object[])object)[3].toString());
					map.put("module", ((Object[])object)[4]);
					map.put("defaults", ((Object[])object)[5]);
					valueList.add(map);
				}
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 7 ) {  // 7 - 客户机没有设置的组策略
				// Lists the strategies not yet linked to the given group; the column order here is
				// id, name, type, sort, so isLicensed takes indices 0, 2 and 3.
				sqlQuery = session.createSQLQuery("select id,name,type,sort from sm_strategy where id not in (select strategyid from sm_strategygrouptostrategy where " +
						"strategygroupid = ?) order by id");
				
				// The criteria value is parsed as a long, so a non-numeric group id throws
				// NumberFormatException and the method returns null.
				list = sqlQuery.setLong(0, Long.valueOf(userid.toString())).list();
				valueList = new ArrayList();
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[2], ((Object[])object)[3])) {
						continue;
					}
					
					map = new HashMap();
					map.put("name", ((Object[])object)[1].toString());
					map.put("type", ((Object[])object)[2].toString());
					// Example: a process strategy with id 12 whose sort equals the process_type_2
					// label gets 100000 + 20000 + 12 = 120012.
					map.put("id", getSortId(((Object[])object)[2].toString(), ((Object[])object)[3], ((Object[])object)[0].toString()));
					valueList.add(map);
					
					// Runs after the map is added, so every licensed process strategy appears
					// twice in this list: once as is and once as a decrypt-process copy with id
					// 120012 + 500000 = 620012.
					addDecryptProcess(valueList, map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 8 ) { // 8 - 指定客户机应用的组策略
				// DISTINCT applies to the whole selected row, not only s.id, and the join adds the
				// per-link decryptProcess flag used below.
				sqlQuery = session.createSQLQuery("select DISTINCT(s.id), s.name, s.type, s.sort, su.decryptProcess from sm_strategy s, sm_strategygrouptostrategy su where s.id= su.strategyid " +
						"and su.strategygroupid=? order by s.id");
				list = sqlQuery.setLong(0, Long.valueOf(userid.toString())).list();
				
				valueList = new ArrayList();
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[2], ((Object[])object)[3])) {
						continue;
					}
					
					map = new HashMap();
					map.put("name", ((Object[])object)[1].toString());
					map.put("type", ((Object[])object)[2].toString());
					map.put("id", getSortId(((Object[])object)[2].toString(), ((Object[])object)[3], ((Object[])object)[0].toString()));
					// This variant rewrites the map in place instead of adding a copy, so each row
					// gives one entry, marked as decrypt-process only when its link flag is "1".
					addDecryptProcess(map, ((Object[])object)[4]);
					valueList.add(map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 11 ) { // 11 - 所有策略
				// Lists every strategy; the "allStrategy" value only selects this branch and is
				// not bound into the query.
				sqlQuery = session.createSQLQuery("select id,name,type,sort from sm_strategy order by id");
				list = sqlQuery .list();
				
				valueList = new ArrayList();
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[2], ((Object[])object)[3])) {
						continue;
					}
					
					map = new HashMap();
					map.put("name", ((Object[])object)[1].toString());
					map.put("type", ((Object[])object)[2].toString());
					// The raw sort value is kept here in addition to the combined id, which the
					// other getSortId branches do not return.
					map.put("sort", ((Object[])object)[3]);
					map.put("id", getSortId(((Object[])object)[2].toString(), ((Object[])object)[3], ((Object[])object)[0].toString()));
					valueList.add(map);
					addDecryptProcess(valueList, map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 12 ) { // 12 - 用户应用策略
				// Links for one user; no "name" is put in the map, so the response carries only
				// type, id and apply for each row.
				sqlQuery = session.createSQLQuery("select s.id, s.name, s.type, s.sort, su.decryptProcess, su.apply from sm_strategy s, sm_strategytouser su where s.id = su.strategyid " +
						"and su.userid = ? order by s.id");
				list = sqlQuery.setLong(0, Long.valueOf(userid.toString())).list();
				
				valueList = new ArrayList();
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[2], ((Object[])object)[3])) {
						continue;
					}
					
					map = new HashMap();
					map.put("type", ((Object[])object)[2].toString());
					map.put("id", getSortId(((Object[])object)[2].toString(), ((Object[])object)[3], ((Object[])object)[0].toString()));
					
					addDecryptProcess(map, ((Object[])object)[4]);
					
					// apply is false only when the column is non-null and its text is exactly "0";
					// null, "1" or any other value gives true.
					if (((Object[])object)[5] != null && ((Object[])object)[5].toString().equals("0")) {
						map.put("apply", false);
					} else {
						map.put("apply", true);
					}
					
					valueList.add(map);
					
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 13 ) { // 13 - 部门应用策略
				sqlQuery = session.createSQLQuery("select s.id, s.name, s.type, s.sort, su.decryptProcess, su.apply from sm_strategy s, sm_strategytodept su where s.id = su.strategyid " +
						"and su.deptcode = ? order by s.id");
				// The department code is bound as a string, unlike the numeric ids in the other
				// branches.
				list = sqlQuery.setString(0, userid.toString()).list();
				
				valueList = new ArrayList();
				for (Object object : list) {
					if (!isLicensed(((Object[])object)[0], ((Object[])object)[2], ((Object[])object)[3])) {
						continue;
					}
					
					map = new HashMap();
					map.put("type", ((Object[])object)[2].toString());
					map.put("id", getSortId(((Object[])object)[2].toString(), ((Object[])object)[3], ((Object[])object)[0].toString()));
					
					addDecryptProcess(map, ((Object[])object)[4]);
					
					if (((Object[])object)[5] != null && ((Object[])object)[5].toString().equals("0")) {
						map.put("apply", false);
					} else {
						map.put("apply", true);
					}
					valueList.add(map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 14 ) { // 14 - 用户策略级别
				// Returns only the user's group ids as raw column values, with no license filter
				// and no getSortId key.
				sqlQuery = session.createSQLQuery("select strategygroupid from sm_strategygrouptouser where userid = ?");
				list = sqlQuery.setLong(0, Long.valueOf(userid.toString())).list();
				valueList = new ArrayList();
				for (Object object : list) {
					map = new HashMap();
					map.put("id", object);
					valueList.add(map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 15 ) { // 15 - 部门策略级别
				// Same as type 14 but looked up by department code.
				sqlQuery = session.createSQLQuery("select strategygroupid from sm_strategygrouptodept where deptcode = ?");
				list = sqlQuery.setString(0, userid.toString()).list();
				valueList = new ArrayList();
				for (Object object : list) {
					map = new HashMap();
					map.put("id", object);
					valueList.add(map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			} else if ( type == 16 ) { // 16 - 客户机的组策略
				// Unlike the other strategy branches, this query has no ORDER BY and its rows are
				// not filtered by isLicensed, so every linked strategy is returned and each is
				// marked apply = true.
				sqlQuery = session.createSQLQuery("select s.id, s.name, s.type, s.sort, sg.decryptProcess from sm_strategy s, sm_strategygrouptostrategy sg where s.id = sg.strategyid " +
						"and sg.strategygroupid = ?");
				list = sqlQuery.setLong(0, Long.valueOf(userid.toString())).list();
				
				valueList = new ArrayList();
				for (Object object : list) {
					map = new HashMap();
					map.put("name", ((Object[])object)[1].toString());
					map.put("type", ((Object[])object)[2].toString());
					map.put("id", getSortId(((Object[])object)[2].toString(), ((Object[])object)[3], ((Object[])object)[0].toString()));
					
					addDecryptProcess(map, ((Object[])object)[4]);
					
					map.put("apply", true);
					valueList.add(map);
				}
				
				dsResponse.setData(valueList);
				return dsResponse;
			}
			
		} catch (Exception e) {
			// The stack trace is printed and null returned; the finally block still runs and
			// commits the transaction.
			e.printStackTrace();
			return null;
		} finally {
			try {
				// A commit failure is only printed, so the response already returned from the try
				// block still reaches the caller.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when no criteria key matched, so the response carries no data.
		return dsResponse;
	}
	
	/**
	 * Renames one strategy: "id" and "name" must both be present in the request values, otherwise
	 * toString throws and null is returned. The entity is loaded through the session and changed,
	 * and the change is written when the transaction commits in the finally block. The response
	 * echoes the request values rather than reading the entity back.
	 */
	public DSResponse update(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		long id = 0;
		String name = null;
		EntityStrategy entityStrategy = null;
		
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			final Session session = HibernateDataSource.getTransactionSession(trx);
			id = Long.valueOf(dsRequest.getValues().get("id").toString());
			name = dsRequest.getValues().get("name").toString();
			entityStrategy = (EntityStrategy) session.load(EntityStrategy.class, id);
			entityStrategy.setName(name);
			session.saveOrUpdate(entityStrategy);
			dsResponse.setData(dsRequest.getValues());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dsResponse;
	}
	
	/**
	 * Builds a combined key from a type band plus a sort offset plus the database id: process
	 * 100000, system 200000, level 300000, parameter 400000 and group 700000, with process and
	 * parameter sorts adding steps of 10000. Example: a parameter strategy with id 7 whose sort
	 * equals the strategysort_DocBackup label gives 400000 + 30000 + 7 = 430007. A null or unknown
	 * type adds nothing, so the result is the plain id. The id must parse as an int, and sort
	 * matches only when it equals the label String.
	 */
	private int getSortId(String type, Object sort, String id) {
		int typeid = 0;
		if (type != null) {
			if (type.equals(I18nUtil.getI18NString("strategy_type_process"))) { // 进程策略
				typeid = 100000;
				if (sort != null) {
					if (sort.equals(I18nUtil.getI18NString("process_type_1"))) {
						typeid = typeid + 10000;
					} else if (sort.equals(I18nUtil.getI18NString("process_type_2"))) {
						typeid = typeid + 20000;
					} else if (sort.equals(I18nUtil.getI18NString("process_type_3"))) {
						typeid = typeid + 30000;
					} else if (sort.equals(I18nUtil.getI18NString("process_type_4"))) {
						typeid = typeid + 40000;
					} else if (sort.equals(I18nUtil.getI18NString("process_type_5"))) {
						typeid = typeid + 50000;
					} else if (sort.equals(I18nUtil.getI18NString("process_type_6"))) {
						typeid = typeid + 60000;
					}
				}
			} else if (type.equals(I18nUtil.getI18NString("strategy_type_system"))) { // 系统
				typeid = 200000;
			} else if (type.equals(I18nUtil.getI18NString("strategy_type_level"))) { // 级别
				typeid = 300000;
			} else if (type.equals(I18nUtil.getI18NString("strategy_type_parameter"))) { // 策略参数
				typeid = 400000;
				if (sort != null) {
					if (sort.equals(I18nUtil.getI18NString("strategysort_UnEncryptFolder"))) { // 明路径
						typeid = typeid + 10000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_Gateway"))) { // 网关
						typeid = typeid + 20000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_DocBackup"))) { // 文档备份
						typeid = typeid + 30000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_OLE"))) { // 插入对象
						typeid = typeid + 40000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_WhiteAnti"))) {
						typeid = typeid + 50000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_ServerBackup"))) { // 服务器备份
						typeid = typeid + 60000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_FileGuard"))) {
						typeid = typeid + 70000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_MDVpn"))) { // MD VPN
						typeid = typeid + 80000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_Hook2"))) { // hook2
						typeid = typeid + 90000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_ProcessStart2"))) {
						typeid = typeid + 100000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_Auth"))) {
						typeid = typeid + 110000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_UsbCopy"))) {
						typeid = typeid + 120000;
					} else if (sort.equals(I18nUtil.getI18NString("strategysort_DirCopy"))) {
						typeid = typeid + 130000;
					}
				}
			} else if (type.equals(I18nUtil.getI18NString("strategy_type_group"))) { // 组策略
				typeid = 700000;
			}
		}
		
		return typeid + Integer.valueOf(id).intValue();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addDecryptProcess(List list, Map map) {
		// Needs the map to hold a non-null "type" and an Integer "id" (the getSortId key); for a
		// process strategy it appends a copy with the same name, the decrypt-process type and id +
		// 500000.
		if (map.get("type").equals(I18nUtil.getI18NString("strategy_type_process"))) { // 进程策略
			Map newMap = new HashMap();
			newMap.put("name", map.get("name"));
			newMap.put("type", I18nUtil.getI18NString("strategy_type_decryptProcess"));
			newMap.put("id", ((Integer)map.get("id")).intValue() + 500000);
			list.add(newMap);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addDecryptProcess(Map map, Object decryptProcess) {
		// Only a process strategy whose link flag reads "1" is changed; any other type, or a null
		// or other flag, leaves the map untouched.
		if (map.get("type").equals(I18nUtil.getI18NString("strategy_type_process")) && (decryptProcess != null && decryptProcess.toString().equals("1"))) {
			map.put("type", I18nUtil.getI18NString("strategy_type_decryptProcess"));
			map.put("id", ((Integer)map.get("id")).intValue() + 500000);
		}
	}
	
	/**
	 * 根据许可、策略Id、策略类型和策略Sort控制策略的显示
	 */
	private boolean isLicensed(Object id, Object type, Object sort) {
		type.toString().equals(I18nUtil.getI18NString("strategy_type_decryptProcess"));
		
		// The sort rules are checked before the id rules, so a row whose sort is gateway, document
		// backup or VPN is decided only by that module's license, whatever its id.
		if (!Utility.isNull(sort) && (sort.toString().equals(I18nUtil.getI18NString("strategysort_Gateway")))) {
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DGateway);
		} else if (!Utility.isNull(sort) && sort.toString().equals(I18nUtil.getI18NString("strategysort_DocBackup"))) {
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DBackup);
		} else if (!Utility.isNull(sort) && sort.toString().equals(I18nUtil.getI18NString("strategysort_MDVpn"))) {
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DVPN);
		}
		
		// Compares the text of the id, so callers must pass the raw database id from column 0, not
		// a getSortId key.
		if (id.toString().equals("33")) {
			// 启用Outlook邮件外发控制
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DMail);
		} else if (id.toString().equals("34")) {
			// 启用打印控制
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DPrint);
		} else if (id.toString().equals("14") || id.toString().equals("15") || id.toString().equals("16")) {
			// 外发白名单机制、客户端跨区域、剪切板控制
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DAuthorize);
		} else if (id.toString().equals("31") || id.toString().equals("32")) {
			// 启用防录屏、防截屏
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DBackup);
		} else if (id.toString().equals("13")) {
			// DOCSAFE系统配置-启用敏感等级
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSeclevel);
		} else if (id.toString().equals("43")) {
			// 终端添加白名单U盘免扫描开关
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DMovemed);
		} else if (id.toString().equals("44")) {
			// 告警邮件中显示告警原因、操作动作、影响文件
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSendout);
		} else if (id.toString().equals("45")) {
			// 本地环境模板1
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSendout);
		} else if (id.toString().equals("46")) {
			// 本地环境模板2
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSendout);
		} else if (id.toString().equals("47")) {
			// 邮件外发摘要配置
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DMail);
		} else if (id.toString().equals("48")) {
			// 打印告警
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DMail);
		} else if (id.toString().equals("49")) {
			// 邮件警告配置
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DMail);
		} else if (id.toString().equals("51")) {
			// 离线使用时间
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DVPN);
		} else if (id.toString().equals("56")) {
			// 使用本地环境密钥模板1时,远程终端断网时使用的模板名称
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSendout);
		} else if (id.toString().equals("57")) {
			// 使用本地环境密钥模板2时,远程终端断网时使用的模板名称
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSendout);
		} else if (id.toString().equals("58")) {
			// 使用本地环境密钥模板1自动覆盖终端为远程时最后使用的网络模板名称
			return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSendout);
		}
		
		// Any row that matches neither a listed sort nor a listed id is shown regardless of
		// license.
		return true;
	}
}
