/*
 * Imports a department and user tree from flat rows into the database inside one Hibernate
 * transaction. Callers first add rows with setDeptList, each holding a name, a parent name and a
 * type. importDept then runs init, which re-parents orphan rows to the configured root and walks
 * the tree breadth-first from the root. setdept takes each parent's child rows out of deptList,
 * saving type "1" rows as departments (which are queued for their own children) and type "0" rows
 * as users. Any exception rolls the whole import back and is rethrown; otherwise the finally block
 * commits.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.SysConfigUtil;
import com.welmeria.docsafe.server.util.UUIDUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_S_DEPARTMENT implements Serializable{
	private static Logger log = Logger.getLogger(T_S_DEPARTMENT.class);

	public boolean importDept() throws Exception{
		Transaction trx = HibernateDataSource.startTransaction();
        try{
            session = HibernateDataSource.getTransactionSession(trx);
            init();
        }catch(Exception e){
        	log.error(e);
            if (trx != null) {
                HibernateDataSource.rollbackTransaction(trx);
                // Clearing trx stops the finally block from committing a transaction that was just
                // rolled back.
                trx = null;
            }
            throw e;
        }finally {
            try {
                if (trx != null)
                    HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                throw e;
            }
        }
		return true;
	}
	/**
	 * Pending rows keyed "na", "par" and "ty"; rows are removed as they are processed, so the list
	 * shrinks during the import.
	 */
	private List<Map<String,String>> deptList=new ArrayList();
	/**
	 * deptNameList：部门名称列表
	 * deptNameCodeMap：部门名称，部门编码列表
	 * deptNameIdMap：部门名称， 部门ID列表
	 */
	private Session session ;
	private List<String> deptNameList = new ArrayList();
	private Map<String,String> deptNameCodeMap = new HashMap();
	private Map<String,Long> deptNameIdMap = new HashMap();
	private String rootDeptName = "dazzlexab" ;//配置的根目录名称
	private String rootDeptCode = "001" ;//配置的根目录编码
	private long rootDeptId = 1 ;//配置的根目录ID
	/**
	 * Names not yet saved; once a name is saved it is removed, so a later row with the same name
	 * under another parent is skipped.
	 */
	private List<String> allDeptNameList = new ArrayList();  
	
	/**
	 * 初始化部门名称map，（部门名称，部门编码）
	 * 初始化部门名称list，（部门名称）
	 */
	private void init(){
		for(Map<String, String> map:deptList){
			String name=map.get("na");
			if(!allDeptNameList.contains(name)){
				allDeptNameList.add(name);
			}
		}
		// A row whose parent name matches no row's name is hung under the root, e.g. row (A, X, 1)
		// with no row named X gets parent root, so the walk from the root reaches it.
		for(Map<String, String> map:deptList){
			String parName=map.get("par");
			if(!allDeptNameList.contains(parName)){
				map.put("par",this.rootDeptName);
			}
		}
		deptNameList.add(rootDeptName) ;
		deptNameCodeMap.put(rootDeptName, rootDeptCode) ;
		deptNameIdMap.put(rootDeptName, rootDeptId) ;
		int index = 0 ;
		// deptNameList acts as a queue that saveDept appends to while index walks it; rows whose
		// parent is never saved, such as a user or a cycle, stay in deptList unprocessed.
		while(deptList.size()>0 && index < deptNameList.size()){
			String name = deptNameList.get(index++) ;
			if(name == null){
				break ;
			}
			setdept(name,deptNameCodeMap.get(name),deptNameIdMap.get(name)) ;
		}
	}
	/**
	 * Matches are collected first and removed afterwards, because removing from deptList while
	 * iterating it would throw ConcurrentModificationException.
	 */
	private void setdept(String parentName,String parentCode, long parentId){
		//deptList列表中找父目录是parentName的记录
		List<Map<String,String>> currentDeptList = new ArrayList() ; 
		for(Map<String,String> map:deptList){
			String parName=map.get("par");
			if(parentName.equals( parName)){
				currentDeptList.add(map) ;
			}
		}
		
		for(Map<String,String> map:currentDeptList){
			deptList.remove(map);//先把已保存的删除
			//还要判断deptname子节点是否在其他不同层级下，如果在 也要判断，因为可能判断到更下级时，已在上级部门save过
			if(allDeptNameList.contains(map.get("na"))){
				// A row with any other type is not saved but its name is still marked done; a null
				// type throws, which rolls back the whole import.
				if(map.get("ty").equals("1")){
					saveDept(map,parentCode,parentId) ;
				}else if(map.get("ty").equals("0")){
					saveUser(map,parentId) ;
				}
				
				allDeptNameList.remove(map.get("na"));
			}
		}
	}
	
	/**
	 * 处理文件中非用户行记录，保存到数据库。
	 * @param deptMap
	 * @param parentCode
	 * @param parentid
	 */
	private void saveDept(Map<String,String> deptMap,String parentCode,long parentid){
		String deptName = deptMap.get("na");
		String parentCoder = parentCode;
		long parentId = parentid;
		String uuid  = UUIDUtil.getUUID();
		EntityDepartment currentDepartment;
		currentDepartment = new EntityDepartment();
		currentDepartment.setName(deptName) ;
		currentDepartment.setParentID(parentId) ;
		currentDepartment.setUuid(uuid) ;
		currentDepartment.setShare(""+SysConfigUtil.getSysConfig().getNewdeptusersecretlevel());

		// Saving first assigns the generated id, which the code needs, so a second update stores
		// the code.
		session.save(currentDepartment) ;

		String idString = currentDepartment.getId()+"" ;
		// Pads the id to three digits: parent code "001" and id 7 give "001.007"; ids of three or
		// more digits are used as they are, e.g. "001.1234".
		if(idString.length()==1){
			idString = "00"+idString ;
		}else if(idString.length()==2){
			idString = "0"+idString ;
		}
		currentDepartment.setCode(parentCoder+"."+idString) ;
		session.update(currentDepartment) ;
		
		// Queueing the new department lets init later attach its children, looked up by name for
		// their parent code and id.
		deptNameList.add(currentDepartment.getName())  ;
		deptNameCodeMap.put(currentDepartment.getName(), currentDepartment.getCode()) ;
		deptNameIdMap.put(currentDepartment.getName(), currentDepartment.getId()) ;
	}

	/**
	 * 处理文件中用户行，保存到数据库。
	 * @param userMap
	 * @param deptid
	 */
	private void saveUser(Map<String,String> userMap,long deptid){
		EntityUser entityUser =  new EntityUser();
		String userName = userMap.get("na");
		long deptid1 = deptid;
		entityUser.setUsername(userName);
		entityUser.setDeptid(deptid1);
		entityUser.setPassword("QWIxMjM0NTY=");
		entityUser.setRoleid(6L);
		entityUser.setMiji(""+SysConfigUtil.getSysConfig().getNewdeptusersecretlevel());
		entityUser.setShare(""+SysConfigUtil.getSysConfig().getNewdeptusersecretlevel());
		// 根据配置，设置用户密钥
		if (SysConfigUtil.getSysConfig().getKeytype() == 1){
			// 随机
			entityUser.setUserkey(UUIDUtil.getUUID());
		}else {
			// When no fixed key value is loaded, the config is reset before the value is read for
			// the user.
			if (SysConfigUtil.getSysConfig().getKeyvalue() == null) {
				SysConfigUtil.reset();
			}
			// 固定
			entityUser.setUserkey(SysConfigUtil.getSysConfig().getKeyvalue());
		}
		entityUser.setUseruuid(UUIDUtil.getUUID());
		entityUser.setApplyresultmessageVer("1");
		entityUser.setApprovalmessageVer("1");

		session.save(entityUser);
	}

	public List<Map<String, String>> getDeptList() {
		return deptList;
	}
	/**
	 * Appends one row; all rows must be added before importDept runs.
	 */
	public void setDeptList(String na,String par,String ty) {
		Map<String,String> map =new HashMap<String,String>();
		map.put("na",na);
		map.put("par",par);
		map.put("ty",ty);
		deptList.add(map);
	}
}
