/*
 * Reads organizational units and user entries from an LDAP directory through JNDI and copies them
 * into the department and user tables through a Hibernate session. synchroDeptUserFromLdap is the
 * entry point: it applies the auto-sync schedule, stamps the sync time, fetches units with getUnit
 * and users with getADInfo, then hands both lists to updateDeptUser inside one transaction that it
 * commits or rolls back. getUnit fills a caller-supplied map from each unit's DN (relative to the
 * search base) to its uSNCreated, and getADInfo uses that map to give each user an orgid.
 * Departments and users are matched to stored rows by uSNCreated, and parent links use parentid.
 * Each LDAP method opens its own context through init, and getUnit and getADInfo return null on
 * any exception.
 */
package com.welmeria.docsafe.server.util;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.recordtime.T_S_BINDUSER;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.entity.EntityUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.apache.catalina.util.Base64;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class LdapUtil {
	private static Logger log = Logger.getLogger(LdapUtil.class);
	
	/**
	 * Binds with the principal "<first DC value>\\adminName" built by getDC, so dc
	 * "DC=corp,DC=local" with admin "admin" binds as "corp\\admin". Constructing
	 * InitialLdapContext performs the bind, so bad credentials or an unreachable host throw
	 * NamingException here.
	 */
	public LdapContext init(String host, String adminName, String adminPassword, String dc) throws NamingException {// 链接ldap 
		
		String url = new String(host);
		Hashtable HashEnv = new Hashtable();
		HashEnv.put(Context.SECURITY_AUTHENTICATION, "simple"); 					// LDAP访问安全级别
		HashEnv.put(Context.SECURITY_PRINCIPAL,getDC(dc) + "\\"+ adminName); 		// AD User
		HashEnv.put(Context.SECURITY_CREDENTIALS, adminPassword); 					// AD Password
		HashEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); // LDAP工厂类
		HashEnv.put(Context.PROVIDER_URL, url);
		LdapContext ctx = new InitialLdapContext(HashEnv, null);
		return ctx;
	}
	/**
	 * 得到部门信息
	 * @param host
	 * @param adminName
	 * @param adminPassword
	 * @param ou
	 * @param dc
	 * @param namerow
	 * @return
	 */
	public List<Map<String,String>> getUnit(String host, String adminName, String adminPassword,String ou,String dc,Map<String,String> namerow){
		// company holds the value read from the innermost loop. For a multi-valued attribute only
		// its last value is kept in the row.
		String company = "";
		List<Map<String,String>> li = new ArrayList<Map<String, String>>();
		List<Map<String,String>> list = new ArrayList<Map<String, String>>();
		LdapContext ctx = null;
		try {
			ctx = init(host, adminName, adminPassword, dc);
			// 得到搜索上下文
			String searchBase = dc;
			//ou=OU
			if(ou!=null && ou.length()>0){
				// With an ou configured, the search starts at that unit, e.g. "OU=East" plus dc
				// "DC=corp,DC=local" gives "OU=East,DC=corp,DC=local".
				searchBase= ou+","+dc;
			}
			String searchFilter = "objectClass=organizationalUnit";
			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Only the two attributes that are needed are fetched: uSNCreated is used as the
			// unit's stable id, and name is used to strip the unit's own RDN from its DN.
			String returnedAtts[] = { "uSNCreated","name" };
			searchCtls.setReturningAttributes(returnedAtts);
			NamingEnumeration answe1 = ctx.search(searchBase, searchFilter,searchCtls);
			int totalResults = 0;
			// A subtree search also returns the base entry itself when it is an
			// organizationalUnit, and its relative name is the empty string.
			while (answe1.hasMoreElements()) {
				//得到具体对象
				SearchResult sr = (SearchResult) answe1.next();
					//这里获得dn 是包含自己，上级和根节点的信息的．
				 String dn=sr.getName();
				 //输出属性内容
				Attributes Attrs = sr.getAttributes();
				if (Attrs != null) {
					Map<String,String> row = new HashMap<String, String>();
					for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore();) {
						Attribute Attr = (Attribute) ne.next();
						for (NamingEnumeration e = Attr.getAll(); e.hasMore(); totalResults++) {
							company = e.next().toString();
						}
						row.put(Attr.getID().toString(),company+"".trim());
					}
					row.put("dn", dn);
					// Records the relative DN → uSNCreated, e.g. "OU=Sales,OU=East" → "12345". The
					// later parent lookups and getADInfo's orgid lookups both depend on this map.
					namerow.put(dn+"".trim(), row.get("uSNCreated"));
					li.add(row);
				}
			}
			// The key "dazzle" maps to "-1". When no ou is set, the loop below looks up this key
			// for each top-level unit, which makes that unit a root.
			namerow.put("dazzle", "-1");
			ctx.close();
			
			
			//处理一下结果
			for (int i = 0; i < li.size(); i++) {
				// Derives parentid by deleting the unit's own "OU=name" RDN from its relative DN
				// and looking up the rest. For example, "OU=Sales,OU=East" becomes "OU=East",
				// whose uSNCreated becomes the parent id.
				Map rows=li.get(i);
				String usncreated=this.getValue(rows, "uSNCreated", "0");
				String dn=this.getValue(rows, "dn", "");
				String name=this.getValue(rows, "name", "");
				// An empty DN is the search base itself, so it is the root.
				if(dn.length()==0){
					rows.put("parentid", "-1");
				}else{
					// With an ou set, a direct child such as "OU=East" reduces to "", so
					// namerow.get("") returns the base unit's uSNCreated.
					if(ou!=null&&!ou.equals(""))
					{
						dn=dn.replace("OU="+name+",", "");
						dn=dn.replace("OU="+name, "");
						rows.put("parentid", namerow.get(dn));
					}else{
						// With no ou, a unit sitting directly under dc is looked up through
						// "dazzle" and gets parentid "-1", so every such unit is a root.
						if(("OU="+name).equalsIgnoreCase(dn)){ //如果等于了 OU=dazzle
							rows.put("parentid", namerow.get("dazzle"));	
						}else{
							dn=dn.replace("OU="+name+",", "");
							dn=dn.replace("OU="+name, "");
							rows.put("parentid", namerow.get(dn));
						}
					}
				}
				// Output rows keep only name, uSNCreated and parentid. The dn was needed only to
				// work out parentid.
				rows.remove("dn");
				list.add(rows);
			}
			
			//判断一下parentid
			int sourcedeptCount=0;
			// updateDeptUser maps the single "-1" entry onto department 1, so the number of roots
			// is counted first.
			for(Map<String,String> deptMap:list){
				if(deptMap.get("parentid").equals("-1")){
					sourcedeptCount++;
				}
			}
			//如果超过1个
			if(sourcedeptCount>1){
				// When several roots exist, each is re-parented under "0", and a synthetic root
				// with uSNCreated "0", an empty name and parentid "-1" is appended. The list then
				// has exactly one root.
				for(Map<String,String> deptMap:list){
					if(deptMap.get("parentid").equals("-1")){
						deptMap.put("parentid", "0");
					}
				}
				Map<String,String> firstDeptMap=new HashMap<String,String>(); 
				firstDeptMap.put("name","");
				firstDeptMap.put("parentid","-1");
				firstDeptMap.put("uSNCreated","0");
				list.add(firstDeptMap);
			}
		
			
			return list;
		} catch (Exception e) {
			// On failure the context is closed here, because the normal path closes it only after
			// the search loop.
			e.printStackTrace();
			closeQuietly(ctx);
			return null;
		}
	}
	
	/**
	 * 获取所有用户信息
	 */
	public List<Map<String,String>> getADInfo(String host,String adminName,String adminPassword,String ou,String dc){
		// getUnit is called only for its side effect of filling ouIdMap, and its returned list is
		// discarded. If that call fails, the map may be empty, and every user then gets orgid "0".
		Map<String,String> ouIdMap=new HashMap<String,String>();
		getUnit(host, adminName, adminPassword, ou, dc,ouIdMap);
		
		String company = "";
		List<Map<String,String>> li = new ArrayList<Map<String, String>>();
		List<Map<String,String>> list = new ArrayList<Map<String, String>>();
		//分页设置
		int pageSize = 980;
        // The cookie is null before the first page and again after the last page, and the do-while
        // relies on this.
        byte[] cookie = null;
		LdapContext ctx = null;
		try {
			
			// The first paged-results request is marked critical, so a server without paging
			// support fails the search rather than returning an unpaged result.
			ctx = init(host, adminName, adminPassword, dc);
			// 得到搜索上下文
			ctx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, true) });
			// Each pass repeats the same search. The cookie attached to the request controls tells
			// the server which page to return next.
			do{
				String searchBase = dc;
				//ou=OU
				if(ou!=null && ou.length()>0){
					searchBase= ou+","+dc;
				}
				// Matches any of the four person-like object classes but excludes computer
				// accounts, which also carry the user class.
				String searchFilter ="(&(|(objectclass=user)(objectclass=person)(objectclass=inetOrgPerson)(objectclass=organizationalPerson))(!(objectclass=computer)))";
				SearchControls searchCtls = new SearchControls();
				searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String returnedAtts[] = { "uSNCreated","userPrincipalName","name" };
				searchCtls.setReturningAttributes(returnedAtts);
				int totalResults = 0;
				int rows=0;
				NamingEnumeration answer = ctx.search(searchBase, searchFilter,searchCtls);
				while ( answer != null && answer.hasMoreElements()) {
					//得到具体对象
					SearchResult sr = (SearchResult) answer.next();
						 String dn=sr.getName(); //userdn
						 //输出属性内容
					Attributes Attrs = sr.getAttributes();
					if (Attrs != null) {
						Map<String,String> row = new HashMap<String, String>();
						for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore();) {
							Attribute Attr = (Attribute) ne.next();
							for (NamingEnumeration e = Attr.getAll(); e.hasMore(); totalResults++) {
								 company=e.next().toString();
							}
							row.put(Attr.getID().toString(),company);
						}
						// userdn is relative to the search base, in the same form as the keys in
						// ouIdMap.
						row.put("userdn", dn);
						li.add(row);
					}
				}
				// The response controls are read only after the page has been fully enumerated.
				// The PagedResultsResponseControl supplies the cookie for the next page.
				Control[] controls = ctx.getResponseControls();
		        if (controls != null) {
		          for (int i = 0; i < controls.length; i++) {
		            if (controls[i] instanceof javax.naming.ldap.PagedResultsResponseControl) {
		              PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
		              @SuppressWarnings("unused")
		              int total = prrc.getResultSize();
		              cookie = prrc.getCookie();
		            }
		          }
		        }
		        
		        // A null cookie here means the last page has been read, and the while condition
		        // then ends the loop.
		        ctx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie, Control.CRITICAL) });
		      }while (cookie != null); 
			ctx.close();
			
			//处理结果
			for(int i=0;i<li.size();i++){
				Map userrow=li.get(i);
				String userdn=this.getValue(userrow, "userdn", "");
				String name=this.getValue(userrow, "name", "");
				// Entries with an empty relative name are dropped and never reach the returned
				// list.
				if(userdn.length()>0){
					// Removing "CN=name" tests whether the user sits directly under the base. For
					// "CN=Ann" the result is empty, so the user is looked up under the base key
					// "".
					String userdns=userdn.replace("CN="+name, "");
					if(userdns.trim().length()==0){
						userrow.put("orgid", ouIdMap.get(""));
					}else{
						// For "CN=Ann,OU=Sales" this yields "OU=Sales", and its uSNCreated becomes
						// the user's orgid.
						userdns=userdn.replace("CN="+name+",", "");
						userrow.put("orgid", ouIdMap.get(userdns));
					}
					userrow.remove("userdn");
					//若果没有找到部门
					if(userrow.get("orgid")==null){
						// "0" matches the synthetic root's uSNCreated when getUnit appended one,
						// and in that case updateDeptUser maps it to department 1.
						userrow.put("orgid","0");
					}
					list.add(userrow);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(ctx);
			return null;
		}
	}
	
	/**
	 * Returns defaultValue for a missing or null entry, and otherwise the value's toString.
	 */
	private String getValue(Map rows,String name,String defaultValue){
		if(rows.get(name)==null){
			return defaultValue;
		}else{
			return rows.get(name).toString();
		}
	}
	
	/**
	 * Returns the value of the first RDN: "DC=corp,DC=local" and "DC=corp" both give "corp". Null,
	 * or text without "=", gives "".
	 */
	private String getDC(String dc){
		try{
			if(dc==null){
				return "";
			}
			if(dc.contains(",")){
				return dc.split(",")[0].split("=")[1].trim();
			}else{
				return dc.split("=")[1].trim();
			}
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * 测试 ldap
	 * @param host
	 * @param adminName
	 * @param adminPassword
	 * @param ou
	 * @param dc
	 * @return
	 */
	public boolean testConnectLdap(String host,String adminName,String adminPassword,String ou,String dc){
		// Returns true only if the bind succeeds and at least one organizationalUnit exists under
		// the search base. A failed bind or search returns false, the same result as an empty
		// directory.
		LdapContext ctx = null;
		try {
			ctx = init(host, adminName, adminPassword, dc);
			// 得到搜索上下文
			String searchBase = dc;
			//ou=OU
			if(ou!=null && ou.length()>0){
				searchBase= ou+","+dc;
			}
			String searchFilter = "objectClass=organizationalUnit";
			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String returnedAtts[] = { "uSNCreated","name","instanceType","ou" };
			searchCtls.setReturningAttributes(returnedAtts);
			NamingEnumeration answe1 = ctx.search(searchBase, searchFilter,searchCtls);
			if (answe1.hasMoreElements()) {
				ctx.close();
				return true;
			}
			ctx.close();
			return false; 
		} catch (Exception e) {
			closeQuietly(ctx);
			return false;
		}
	}
	
	
	/**
	 * Returns true only when both LDAP reads and the database update finish and the commit
	 * succeeds. isAuto=false bypasses the enabled flag and the schedule.
	 */
	public boolean synchroDeptUserFromLdap(boolean isAuto){
		//获取同步配置
		EntitySysConfig entitySysConfig = SysConfigUtil.getSysConfig();

		if(isAuto){
			//自动，但关闭了自动同步
			if(!entitySysConfig.isLdapauto()){
				return false;
			}
			//自动，但时间还没到，则不执行
			Date lastSyncTime=entitySysConfig.getLdaptime();
			// A run is skipped until 1 hour plus (period−1) days have passed: period 1 waits 1
			// hour, and period 3 waits 49 hours. The day term is computed in int arithmetic.
			if (lastSyncTime != null
					&& (System.currentTimeMillis() - lastSyncTime.getTime()) < 3600 * 1000 + (entitySysConfig.getLdapperiod() - 1) * 24 * 60 * 60 * 1000) {
				return false;
			}
		}
		entitySysConfig.setLdaptime(new Date());
		
		// The config update, all department changes and all user changes share this one
		// transaction.
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		boolean success = false;
		try {
			//更新系统配置
			session.update(entitySysConfig);
			
			LdapUtil ad=new LdapUtil();
			// A null list from either LDAP call makes updateDeptUser throw. The catch then returns
			// false, and the finally block rolls back.
			List<Map<String,String>>deptList = ad.getUnit(entitySysConfig.getLdapaddress(),entitySysConfig.getLdapaccount(),entitySysConfig.getLdappassword(),entitySysConfig.getLdapou(),entitySysConfig.getLdapdc(),new HashMap<String,String>());
			List<Map<String,String>>userList =ad.getADInfo(entitySysConfig.getLdapaddress(),entitySysConfig.getLdapaccount(),entitySysConfig.getLdappassword(),entitySysConfig.getLdapou(),entitySysConfig.getLdapdc());
			updateDeptUser(session,deptList,userList);
			success = true;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				// The finally block also runs on the early return in the catch, and success is
				// still false there, so that path always rolls back.
				if(success){
					HibernateDataSource.commitTransaction(trx);
				}else{
					HibernateDataSource.rollbackTransaction(trx);
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Processes departments parents-first, then updates existing users, inserts or merges new
	 * ones, and finally deletes users and departments that were not seen in the directory. Lookups
	 * go through maps keyed by uSNCreated that are filled as each department is processed.
	 */
	public void updateDeptUser(Session session,List<Map<String,String>>deptList,List<Map<String,String>>userList){

		//量一下部门排序，以免出现找不到上级部门的情况
		List<Map<String,String>> sortedDeptList=new ArrayList<Map<String,String>>();
		// Breadth-first ordering: index walks sortedDeptList, and each step appends the children
		// of the entry at index. The loop stops when every unit has been placed or there is
		// nothing left to expand, so a unit whose parent chain never reaches a root is left out of
		// the sync.
		int index=0;
		for(Map<String,String> dept:deptList){
			if(dept.get("parentid").equals("-1")){
				sortedDeptList.add(dept);
			}
		}
		while(sortedDeptList.size()<deptList.size()) {
			if(index>=sortedDeptList.size()){
				break;
			}
			Map<String,String> lastDept=sortedDeptList.get(index);
			for(Map<String,String> dept:deptList){
				if(dept.get("parentid").equals(lastDept.get("uSNCreated"))){
					sortedDeptList.add(dept);
				}
			}
			index++;
		}
		
		//获取所有部门
		List<EntityDepartment> deptEntityList=session.createQuery("from EntityDepartment where id>1 and uSNCreated is not null").list();
		// Department 1 is excluded from this query. Any entity still in deptEntityList at the end
		// was not matched and gets deleted.
		Map<String,EntityDepartment>deptEntityMap=new HashMap<String,EntityDepartment>();
		for(EntityDepartment dept:deptEntityList){
			deptEntityMap.put(dept.getUsncreated(), dept);
		}
		
		for(Map<String,String> json:sortedDeptList){
			// The directory root always maps onto department 1. Its uSNCreated is overwritten so
			// that the root's children resolve their parentid to it.
			if(json.get("parentid").equals("-1")){
				//修改根节点
				EntityDepartment dept=(EntityDepartment)session.load(EntityDepartment.class, 1L);
				if(dept.getUsncreated()==null||!dept.getUsncreated().equals(json.get("uSNCreated"))){
					dept.setUsncreated(json.get("uSNCreated"));
					dept.setSource(2);
					session.update(dept);
				}
				deptEntityMap.put(dept.getUsncreated(), dept);
				continue;
			}
			EntityDepartment dept = deptEntityMap.get(json.get("uSNCreated"));
			if(dept!=null){
				if(!dept.getName().equals(json.get("name"))){
					dept.setName(json.get("name"));
					session.update(dept);
					session.flush();
				}
				// A department's code is its parent's code plus 4 characters, so dropping the last
				// 4 characters gives the code of the parent it is stored under. A mismatch means
				// it moved, and its code is rebuilt under the new parent.
				if(!dept.getCode()
						.substring(0, dept.getCode().length()-4)
						.equals(deptEntityMap.get(json.get("parentid")).getCode())){
					String code=DocSafeRemoteServiceImpl.getDeptCode(session,dept.getId(),deptEntityMap.get(json.get("parentid")).getId(),deptEntityMap.get(json.get("parentid")).getCode());
					dept.setParentID(deptEntityMap.get(json.get("parentid")).getId());
					dept.setCode(code);;
					session.update(dept);
					session.flush();
				}
				// Removal marks the department as still present in the directory, which protects
				// it from the deletes at the end.
				deptEntityList.remove(dept);
			}else{
				dept=new EntityDepartment();
				dept.setName(json.get("name"));
				dept.setUsncreated(json.get("uSNCreated"));
				dept.setSource(2);
				dept.setParentID(deptEntityMap.get(json.get("parentid")).getId());
				dept.setUuid(UUIDUtil.getUUID());
				dept.setShare(SysConfigUtil.getSysConfig().getNewdeptusersecretlevel()+"");
				// The new department is saved before its code is computed, because getDeptCode
				// takes its generated id.
				session.save(dept);					
				String code=DocSafeRemoteServiceImpl.getDeptCode(session,dept.getId(),deptEntityMap.get(json.get("parentid")).getId(),deptEntityMap.get(json.get("parentid")).getCode());
				dept.setCode(code);
				session.update(dept);
				session.flush();
				// Registering the new department lets its children, which come later in sorted
				// order, find it as their parent.
				deptEntityMap.put(json.get("uSNCreated"), dept);
			}
		}

		//获取所有用户
		List<EntityUser> userEntityList=session.createQuery("from EntityUser where uSNCreated is not null").list();
		// Users without uSNCreated are local accounts, keyed by username so that a directory user
		// with the same name can be merged into them.
		List<EntityUser> generalUserEntityList=session.createQuery("from EntityUser where uSNCreated is null").list();
		Map<String,EntityUser>userEntityMap=new HashMap<String,EntityUser>();
		for(EntityUser user:userEntityList){
			userEntityMap.put(user.getUsncreated(), user);
		}
		Map<String,EntityUser>generalUserEntityMap=new HashMap<String,EntityUser>();
		for(EntityUser user:generalUserEntityList){
			generalUserEntityMap.put(user.getUsername(), user);
		}
		
		List<EntityUser> addUserEntityList=new ArrayList<EntityUser>();
		List<String> addUserList=new ArrayList<String>();
		for(Map<String,String> json:userList){
			String uSNCreated=json.get("uSNCreated");
			String accountname=json.get("name");
			// Users with these account names are skipped and never created or updated by the sync.
			if(accountname.equals("system")||accountname.equals("security")||accountname.equals("audit")||accountname.equals("log")||accountname.equals("admin")){
				continue;
			}
			
			EntityUser entityUser=userEntityMap.get(uSNCreated);
			
			if(entityUser!=null){
				if(!entityUser.getUsername().equals(json.get("name"))){//修改用户名
					if(json.get("name")!=null){
						// A rename is applied only if no stored user already has the new name.
						// Otherwise the old username stays.
						List userNameList=session.createCriteria(EntityUser.class).add(Restrictions.eq("username", json.get("name"))).list();
						if(userNameList.size()<=0){
							entityUser.setUsername(json.get("name"));
							session.update(entityUser);
						}
					}
				}
				if(entityUser.getLoginname()==null||!entityUser.getLoginname().equals(json.get("userPrincipalName"))){
					entityUser.setLoginname(json.get("userPrincipalName"));
					session.update(entityUser);
				}
				// If orgid does not resolve to a synced department, the user's current department
				// is kept.
				if(deptEntityMap.get(json.get("orgid"))!=null && !deptEntityMap.get(json.get("orgid")).getId().equals(entityUser.getDeptid())){
					entityUser.setDeptid(deptEntityMap.get(json.get("orgid")).getId());
					session.update(entityUser);
				}
				// Removal marks the user as still present in the directory, so it is not deleted
				// below.
				userEntityList.remove(entityUser);
			}else{
				entityUser=new EntityUser();
				entityUser.setUsername(json.get("name"));
				entityUser.setLoginname(json.get("userPrincipalName"));
				entityUser.setUsncreated(json.get("uSNCreated"));
				entityUser.setSource("2");
				// A new user whose orgid does not resolve is dropped, even though its fields have
				// already been filled.
				if(deptEntityMap.get(json.get("orgid"))==null){
					continue;
				}
				entityUser.setDeptid(deptEntityMap.get(json.get("orgid")).getId());
				
				entityUser.setPassword(new String(Base64.encode(T_S_BINDUSER.DEFAULT_PASSWORD.getBytes())));
				// When keytype is 1, each user gets its own UUID key. Otherwise all new users
				// share the configured keyvalue.
				if(SysConfigUtil.getSysConfig().getKeytype()==1){
					entityUser.setUserkey(UUIDUtil.getUUID());
				}else{
					entityUser.setUserkey(SysConfigUtil.getSysConfig().getKeyvalue());
				}
				entityUser.setMiji(SysConfigUtil.getSysConfig().getNewusersecretlevel()+"");
				entityUser.setShare(SysConfigUtil.getSysConfig().getNewdeptusersecretlevel()+"");
				entityUser.setUseruuid(UUIDUtil.getUUID());
				entityUser.setRoleid(6l);
				entityUser.setApplyresultmessageVer("1");
				entityUser.setApprovalmessageVer("1");
				addUserEntityList.add(entityUser);
			}
		}
		
		//量一下同步过来的用户，在中间库是否已存在
			for(EntityUser entity:addUserEntityList){
				// A local user with the same username takes over the directory identity, so no
				// duplicate row is inserted.
				if(generalUserEntityMap.containsKey(entity.getUsername())){
					EntityUser generalUser=generalUserEntityMap.get(entity.getUsername());
					generalUser.setLoginname(entity.getLoginname());
					generalUser.setUsncreated(entity.getUsncreated());
					generalUser.setSource("2");
					generalUser.setDeptid(entity.getDeptid());
					session.update(generalUser);
				}else if(addUserList.contains(entity.getUsername())){
					// addUserList tracks usernames saved in this run, so a second directory entry
					// with the same name is skipped.
					log.info("域同步提示：用户名："+entity.getUsername()+" 已经存在，放弃同步。");	
				}else{
					try{
						session.save(entity);
						addUserList.add(entity.getUsername());
						// The default strategy needs the id generated by save, which is why the
						// call comes after it.
						T_S_BINDUSER.setDefaultStrategyToUser(session, entity.getId());
					}catch(Throwable e){
						log.info("域同步提示：用户名："+entity.getUsername()+" 已经存在，同步失败。");
						e.printStackTrace();
					}
				}
			}
		
		//待所有域中有的用户都删除了。但还是有用户没被同步的话，它就是要删除的用户
		//在调用者的事务中删除：另开的事务会等它刚写下的行（新用户的默认策略）
		for(EntityUser entity:userEntityList){//删除用户
			// Any failure while removing a user is rethrown, which makes synchroDeptUserFromLdap
			// roll back the whole sync.
			try {
				//解绑用户电脑,并删除相关数据。
				session.createSQLQuery("update sm_computer set userid = null where userid = "+entity.getId()).executeUpdate();
				// Computers are unbound and related records removed before the user row is
				// deleted.
				DocSafeRemoteServiceImpl.removeUserRelatedRecord(session,entity.getId(),entity.getUseruuid());
				session.delete(entity);//删除用户
			} catch (Throwable e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		
		//量一下域中是否都已不存在了
		for(EntityDepartment entity:deptEntityList){//删除部门
			// Departments are deleted only after users, so users still attached have already been
			// moved or removed.
			session.delete(entity);
		}
	}
	/**
	 * Closes the context, logs any NamingException, and does nothing for null.
	 */
	private void closeQuietly(LdapContext ctx){
		if(ctx!=null){
			try {
				ctx.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only constructs an instance and performs no sync.
	 */
	public static void main(String [] args){
		LdapUtil ldapau=new LdapUtil();
	}
}
