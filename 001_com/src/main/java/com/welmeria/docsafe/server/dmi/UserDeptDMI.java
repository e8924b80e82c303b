/*
 * Exports computer, user and department rows and imports departments and users from an uploaded
 * Excel sheet. Each export runs a native SQL query inside a Hibernate transaction, returns every
 * row as a column-alias map, and swaps stored codes for display values through ExportUtil. Each
 * upload copies the first uploaded file to a temporary file in the upload directory and parses its
 * first sheet. It checks each row against the database and against rows already collected, then
 * saves the rows in the same transaction. The instance fields uploadSize, entityList and
 * entityUserList are shared between each upload, its process method and the existence helpers, so
 * the helpers are meaningful only after a process method has reset the list.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.ExportUtil;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.SysConfigUtil;
import com.welmeria.docsafe.server.util.UUIDUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;

/**
 * 组织架构管理
 */
public class UserDeptDMI {

	/**
	 * 计算机信息导出
	 * @param dsRequest
	 * @return
	 * @throws Exception
	 */
	public DSResponse exportUserComputer(DSRequest dsRequest) throws Exception {

		DSResponse response = new DSResponse();
		// The transaction only frames the read, and it is committed in the finally block whether
		// or not the query succeeds.
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			List results = new ArrayList();
			//构造SQL语句
			String sql = "select u.cid, u.jxjm, u.ip, u.username,u.zjzxzj, u.miji, u.bindstatus, u.installtype, d.name as deptid from usercomputer u, sm_department d where u.deptid = d.id";
			SQLQuery query = session.createSQLQuery(sql);						
			//查询相关数据
			results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			//格式转换
			Iterator iterator = results.iterator();
			while(iterator.hasNext()){
				Map map = (Map)iterator.next();
				//这里做数据的转换
				//code 需要转换为 code value
				map.put("zjzxzj", ExportUtil.getDateTimeStr((Date)map.get("zjzxzj")));
				map.put("miji", ExportUtil.getCodeValue(map.get("miji"), "secretlevel")); //secretlevel
				map.put("bindstatus", ExportUtil.getCodeValue(map.get("bindstatus"), "bindtype"));//bindtype
				map.put("installtype", ExportUtil.getCodeValue(map.get("installtype"), "installtype"));//installtype
			}
			response.setData(results);
			response.setSuccess();
		} finally {
			try {
				// A failure while committing is printed and swallowed, so the response built above
				// is still returned; an exception from the query itself still propagates after
				// this runs.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return response;
	}
	
	/**
	 * 员工信息导出
	 * @param dsRequest
	 * @return
	 * @throws Exception
	 */
	public DSResponse exportUser(DSRequest dsRequest) throws Exception {

		DSResponse response = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			List results = new ArrayList();
			//构造SQL语句
			String sql = "select u.username, u.userdesc, u.deptcode, d.name as deptname, u.useruuid, u.share, u.miji, r.rolename as roleid from userbydept u, sm_department d, sm_role r where u.deptid = d.id and u.roleid = r.id";
			SQLQuery query = session.createSQLQuery(sql);						
			//查询相关数据
			results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			//格式转换
			Iterator iterator = results.iterator();
			while(iterator.hasNext()){
				Map map = (Map)iterator.next();
				//这里做数据的转换
				//code 需要转换为 code value
				map.put("share", ExportUtil.getCodeValue(map.get("share"), "share")); //share
				map.put("miji", ExportUtil.getCodeValue(map.get("miji"), "secretlevel"));//secretlevel
			}
			response.setData(results);
			response.setSuccess();
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return response;
	}
	
	/**
	 * 分公司、机构信息导出
	 * @param dsRequest
	 * @return
	 * @throws Exception
	 */
	public DSResponse exportDept(DSRequest dsRequest) throws Exception {

		DSResponse response = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			List results = new ArrayList();
			//构造SQL语句
			String sql = "select code, name as username, uuid as useruuid, share from sm_department";
			SQLQuery query = session.createSQLQuery(sql);						
			//查询相关数据
			results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			//格式转换
			Iterator iterator = results.iterator();
			while(iterator.hasNext()){
				Map map = (Map)iterator.next();
				//这里做数据的转换
				//code 需要转换为 code value
				map.put("share", ExportUtil.getCodeValue(map.get("share"), "share")); //share
			}
			response.setData(results);
			response.setSuccess();
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return response;
	}
	
	// 上传成功数据量
	private int uploadSize = 0;
	// 上传文件中部门列表
	private List<EntityDepartment> entityList;
	// 上传文件中用户列表
	private List<EntityUser> entityUserList;
	
	/**
	 * 上传分公司、机构信息
	 * @param dsRequest
	 * @return
	 * @throws Exception
	 */
	public DSResponse uploadDept(DSRequest dsRequest) throws Exception {

		DSResponse dsResponse = new DSResponse();
		//参数列表
		Map valueMap = dsRequest.getValues();
		//获取当前修改部门的ID
		String id = valueMap.get("id").toString();
		String code = valueMap.get("code").toString();
		//获取上传的Excel文件
		List uploadedFiles = dsRequest.getUploadedFiles();
		//表明是选择了文件，文件列表大于0
		if (uploadedFiles != null && uploadedFiles.size() > 0) {
			ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
			InputStream is = file.getInputStream();
			String filename = file.getFileName();
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			//取得session
			Transaction trx = HibernateDataSource.startTransaction();
			Session session = HibernateDataSource.getTransactionSession(trx);

			// The temporary file name ends in the current millisecond time, and processDeptExcel
			// deletes the file in its finally block.
			String uploadFileName = DirPath.getUploadDir() + File.separator + "upload"
					+ System.currentTimeMillis();
			try {
				// copyIntput2Output closes both the upload stream and this file stream.
				OutputStream fos = new java.io.FileOutputStream(uploadFileName);
				//拷贝输入流到输出流，这样就可以读出文件了
				copyIntput2Output(is, fos);
				//处理Excel文件
				Object processResult = processDeptExcel(id, code, new File(uploadFileName), session);
				//提交事务
				HibernateDataSource.commitTransaction(trx);
				if (processResult == null) {
					//若没有错误则返回上传成功数量
					dsResponse.setProperty("uploadSize", uploadSize);
					dsResponse.setProperty("upload", "ok");
				} else {
					//将处理结果返回到前台
					dsResponse.setProperty("upload", processResult + "");
				}

			} catch (Throwable e) {
				e.printStackTrace();
				// The client always reads the upload property: "ok", a validation message, or the
				// exception text.
				dsResponse.setProperty("upload", e.toString());
				//出错了需要回滚事务
				HibernateDataSource.rollbackTransaction(trx);
			}

		}
		// Success is set even after a rollback, so errors reach the client only through the upload
		// property.
		dsResponse.setSuccess();
		return dsResponse;
	}
	
	/**
	 * 处理部门Excel文件上传解析
	 * @param id
	 * @param code
	 * @param file
	 * @param session
	 * @return
	 */
	public Object processDeptExcel(String id, String code, File file, org.hibernate.Session session) throws Exception {
		//文件解析
		Workbook wb = null;
		try {
			//Excel文件读取文件的流
			wb = Workbook.getWorkbook(file);
			// 检查是否为一个合法excel文件
			if (wb == null) {
				return null;
			}
			Sheet[] sheet = wb.getSheets();
			if (sheet != null && sheet.length > 0) {
				//只处理第一个sheet
				for (int i = 0; i < 1; i++) {
					// 获得sheet中的记录行数
					int rowNum = sheet[i].getRows();
					// The list is reset for each import, and isExistDept, isExistDeptName,
					// hasParent and getParentID consult it to see the rows collected so far.
					entityList = new ArrayList<EntityDepartment>();
					for (int j = 0; j < rowNum; j++) {
						// 获得每行的记录
						Cell[] cells = sheet[i].getRow(j);
						//找到 cells
						if (cells != null && cells.length > 0) {
							// 第一行为列头部分
							if (j == 0) {
								//无法匹配对应的列标题
								if( !( ( (cells[0].getContents().trim()).equals(I18nUtil.getI18NString("UserDeptDMI_dept_upload_cell_0")) )
									&& ( (cells[1].getContents().trim()).equals(I18nUtil.getI18NString("UserDeptDMI_dept_upload_cell_1")) )
								) ){
									return I18nUtil.getI18NString("export_file_title_not_matched");
								}
							} else {
								EntityDepartment department = new EntityDepartment();
								if( cells.length < 1 || cells[0].getContents() == null || cells[0].getContents().trim().equals("") ){
									/** 第一列为空时，入库后自动构建Code*/								
								} else {
									if( !isDeptCode(cells[0].getContents().trim()) ){
										return I18nUtil.getI18NString("UserDeptDMI_dept_upload_error_1", j+1);
									}
									// Only codes starting with the current department's code are
									// kept; for current code 001.002, row 001.002.005 is kept and
									// 001.003.001 is skipped silently.
									if( (cells[0].getContents().trim()).indexOf(code) != 0 ){
										continue;
									}
									// 不存在当前部门
									if( !isExistDept(session, cells[0].getContents().trim(), null) ){
										department.setCode(cells[0].getContents().trim());
									} else {
										continue;//已经存在当前部门
									}
								}
								if( cells.length < 2 || cells[1].getContents() == null || cells[1].getContents().trim().equals("")){
									return I18nUtil.getI18NString("UserDeptDMI_dept_upload_error_2", j+1);
								}
								// A department name already in use, in the database or in the
								// sheet, also causes the row to be skipped.
								if( isExistDeptName(session, cells[1].getContents().trim()) ){
									continue;//存在同部门名称
								}
								department.setName(cells[1].getContents().trim());
								// A third cell counts as a UUID only in the braced 38-character
								// form; otherwise a fresh UUID is generated.
								if( cells.length >= 3 && UserDeptDMI.isUUID(cells[2].getContents()) ){
									if( !isExistDept(session, null, cells[2].getContents().toUpperCase().trim()) ){
										department.setUuid( cells[2].getContents().toUpperCase().trim() );
									} else {
										continue;//存在同UUID部门
									}
								} else {
									department.setUuid( UUIDUtil.getUUID() );
								}
								// New departments take their share level from the system
								// configuration value for new departments and users.
								department.setShare( SysConfigUtil.getSysConfig().getNewdeptusersecretlevel()+"" );
								entityList.add(department);
							}
						}
					}
					
					// 检测是否存在父分公司或机构，否则会出现错误的增加
					for(int p=0; p<entityList.size(); p++){
						EntityDepartment dept = entityList.get(p);
						if (dept.getCode() != null) {
							if( !hasParent(session, dept.getCode()) ){
								return I18nUtil.getI18NString("UserDeptDMI_dept_upload_error_3", (Object) dept.getCode());
							}
						}
					}
					
					uploadSize = entityList.size();
					// 数据入库
					for(EntityDepartment it: entityList){
						// Saving first assigns database ids, which the code-building step below
						// needs.
						session.save(it);
					}
					// 调整Code
					for(EntityDepartment it: entityList){
						if( it.getCode() == null ){ // 空CODE，需要进行自动构建
							// A generated code combines the current code and the new id, and its
							// parent is the department the import ran under.
							it.setCode( getDeptCode(session, it.getId(), code) );
							it.setParentID( Long.valueOf(id) );
						} else {
							// 设置父部门id
							it.setParentID( getParentID(session, it.getCode()) );
						}
						session.update(it);//更新数据
					}
				}
			}
			return null;
		} finally {
			if (wb != null) {
				wb.close();
			}
			// The temporary file is deleted on every exit path, including validation returns and
			// exceptions.
			file.delete();
		}
	}
	
	/**
	 * 上传员工信息
	 * @param dsRequest
	 * @return
	 * @throws Exception
	 */
	public DSResponse uploadUser(DSRequest dsRequest) throws Exception {

		DSResponse dsResponse = new DSResponse();
		//参数列表
		Map valueMap = dsRequest.getValues();
		//获取当前修改部门的ID
		String id = valueMap.get("id").toString();
		String code = valueMap.get("code").toString();
		//获取上传的Excel文件
		List uploadedFiles = dsRequest.getUploadedFiles();
		//表明是选择了文件，文件列表大于0
		if (uploadedFiles != null && uploadedFiles.size() > 0) {
			ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
			InputStream is = file.getInputStream();
			String filename = file.getFileName();
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			//取得session
			Transaction trx = HibernateDataSource.startTransaction();
			Session session = HibernateDataSource.getTransactionSession(trx);

			String uploadFileName = DirPath.getUploadDir() + File.separator + "upload"
					+ System.currentTimeMillis();
			try {
				OutputStream fos = new java.io.FileOutputStream(uploadFileName);
				//拷贝输入流到输出流，这样就可以读出文件了
				copyIntput2Output(is, fos);
				//处理Excel文件
				Object processResult = processUserExcel(id, code, new File(uploadFileName), session);
				//提交事务
				HibernateDataSource.commitTransaction(trx);
				if (processResult == null) {
					//若没有错误则返回上传成功数量
					dsResponse.setProperty("uploadSize", uploadSize);
					dsResponse.setProperty("upload", "ok");
				} else {
					//将处理结果返回到前台
					dsResponse.setProperty("upload", processResult + "");
				}

			} catch (Throwable e) {
				e.printStackTrace();
				dsResponse.setProperty("upload", e.toString());
				//出错了需要回滚事务
				HibernateDataSource.rollbackTransaction(trx);
			}

		}
		dsResponse.setSuccess();
		return dsResponse;
	}

	/**
	 * 处理员工Excel文件上传解析
	 * @param id
	 * @param code
	 * @param file
	 * @param session
	 * @return
	 */
	public Object processUserExcel(String id, String code, File file, org.hibernate.Session session) throws Exception {
		//文件解析
		Workbook wb = null;
		try {
			//Excel文件读取文件的流
			wb = Workbook.getWorkbook(file);
			// 检查是否为一个合法excel文件
			if (wb == null) {
				return null;
			}
			Sheet[] sheet = wb.getSheets();
			if (sheet != null && sheet.length > 0) {
				//只处理第一个sheet
				for (int i = 0; i < 1; i++) {
					// 获得sheet中的记录行数
					int rowNum = sheet[i].getRows();
					// The list must be created before the row loop, because isExistUser iterates
					// it without a null check.
					entityUserList = new ArrayList<EntityUser>();
					for (int j = 0; j < rowNum; j++) {
						// 获得每行的记录
						Cell[] cells = sheet[i].getRow(j);
						//找到 cells
						if (cells != null && cells.length > 0) {
							// 第一行为列头部分
							if (j == 0) {
								//无法匹配对应的列标题
								if(cells.length < 3 || !( 
									( (cells[0].getContents().trim()).equals(I18nUtil.getI18NString("UserDeptDMI_user_upload_cell_0")) )
									&& ( (cells[1].getContents().trim()).equals(I18nUtil.getI18NString("UserDeptDMI_user_upload_cell_1")) )
									&& ( (cells[2].getContents().trim()).equals(I18nUtil.getI18NString("UserDeptDMI_user_upload_cell_2")) )
								) ){
									return I18nUtil.getI18NString("export_file_title_not_matched");
								}
							} else {
								EntityUser user = new EntityUser();
								// A blank user name aborts the import, and the message quotes the
								// one-based spreadsheet row (j+1).
								if( cells.length < 1 || cells[0].getContents() == null || cells[0].getContents().trim().equals("") ){
									return I18nUtil.getI18NString("UserDeptDMI_user_upload_error_1", j+1);
								}
								// Existing user names, in the database or earlier in the sheet,
								// are skipped silently.
								if( isExistUser(session, cells[0].getContents().trim(), null) ){// 用户名已经存在
									continue;
								}
								user.setUsername(cells[0].getContents().trim());
								if( cells.length >= 2 && cells[1].getContents() != null){
									user.setUserdesc(cells[1].getContents().trim());
								}
								// With a non-blank department code, the code must be well formed
								// and lie under the current department; otherwise the user goes to
								// the current department.
								if( cells.length >= 3 && cells[2].getContents() != null && !cells[2].getContents().trim().equals("") ){
									if (!isDeptCode(cells[2].getContents().trim())) {
										return I18nUtil.getI18NString("UserDeptDMI_user_upload_error_3", j+1);
									}
									if ((cells[2].getContents().trim()).indexOf(code) != 0) {
										continue;
									}
									// A code equal to the current one uses the id passed in;
									// deeper codes must already exist in the database, so
									// departments from an unsaved sheet are not found.
									if ( (cells[2].getContents().trim()).equals(code) ) {
										user.setDeptid( Long.valueOf(id) );
									} else {
										Long deptid = getDeptIdByCode(session, cells[2].getContents().trim());
										if (deptid == null) {
											return I18nUtil.getI18NString("UserDeptDMI_user_upload_error_2", j+1);
										} else {
											user.setDeptid(deptid);
										}
									}
								} else {
									user.setDeptid( Long.valueOf(id) );
								}
								// The braced UUID from the fourth cell is stored uppercased, and a
								// user whose UUID is already taken is skipped.
								if( cells.length >= 4 && UserDeptDMI.isUUID(cells[3].getContents()) ){
									if( !isExistUser(session, null, cells[3].getContents().toUpperCase().trim()) ){
										user.setUseruuid( cells[3].getContents().toUpperCase().trim() );
									} else {
										continue;//存在同UUID用户
									}
								} else {
									user.setUseruuid( UUIDUtil.getUUID() );
								}
								// 添加其他数据
								user.setPassword("QWIxMjM0NTY=");// 默认密码
								user.setRoleid(6L);// 默认角色
								user.setMiji( SysConfigUtil.getSysConfig().getNewusersecretlevel()+"" );// 默认密级
								user.setShare( SysConfigUtil.getSysConfig().getNewdeptusersecretlevel()+"" );
								// With key type 1 each user gets a random key; otherwise all
								// imported users share the configured key value.
								if (SysConfigUtil.getSysConfig().getKeytype() == 1) {
									user.setUserkey(UUIDUtil.getUUID());// keytype为1时设置为uuid
								} else {
									user.setUserkey(SysConfigUtil.getSysConfig().getKeyvalue());// 否则设置为配置的默认值
								}
								user.setApplyresultmessageVer("1");
								user.setApprovalmessageVer("1");
								entityUserList.add(user);
							}
						}
					}

					// Unlike the department import, users are saved with no later update, since
					// nothing depends on their ids.
					uploadSize = entityUserList.size();
					// 数据入库
					for(EntityUser it: entityUserList){
						session.save(it);
					}
				}
			}
			return null;
		} finally {
			if (wb != null) {
				wb.close();
			}
			file.delete();
		}
	}
	/**
	 * 校验是否存在指定Code或者UUID的部门
	 * @param session 数据库层的操作对象，用于查询数据库中数据判断是否存在
	 * @param code 部门Code
	 * @param uuid 部门uuid
	 * @return true，存在这样的数据 false，不存在。
	 */
	private boolean isExistDept(org.hibernate.Session session, String code, String uuid) {
		try {
			if(code != null){
				List list = session.createCriteria(EntityDepartment.class).add(
						org.hibernate.criterion.Restrictions.eq("code", code)).list();
				// Only exactly one matching row counts as a database match.
				if (list.size() == 1) {
					return true;
				} else if( entityList != null ) {// 上传列表中已经存在的数据
					for(EntityDepartment dept: entityList){
						// Calling equals on the searched code tolerates sheet rows whose code is
						// still null.
						if( code.equals(dept.getCode()) ){
							return true;
						}
					}
				}
			}
			if(uuid != null){
				List list = session.createCriteria(EntityDepartment.class).add(
						org.hibernate.criterion.Restrictions.eq("uuid", uuid)).list();
				if (list.size() == 1) {
					return true;
				} else if( entityList != null ) {// 上传列表中已经存在的数据
					for(EntityDepartment dept: entityList){
						if( dept.getUuid().equals(uuid) ){
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any query failure is treated as "not found".
			return false;
		}
		return false;
	}

	/**
	 * 校验是否存在指定名称的部门
	 * @param session 数据库层的操作对象，用于查询数据库中数据判断是否存在
	 * @param name 部门名称
	 * @return true，存在这样的数据 false，不存在。
	 */
	private boolean isExistDeptName(org.hibernate.Session session, String name) {
		try {
			List list = session.createCriteria(EntityDepartment.class).add(
					org.hibernate.criterion.Restrictions.eq("name", name)).list();
			if (list.size() == 1) {
				return true;
			} else if( entityList != null ) {// 上传列表中已经存在的数据
				for(EntityDepartment dept: entityList){
					if( dept.getName().equals(name) ){
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 校验是否存在当前部门的父部门
	 * @param session 数据库层的操作对象，用于查询数据库中数据判断是否存在
	 * @param code 部门Code
	 * @return true，存在这样的数据 false，不存在。
	 */
	private boolean hasParent(org.hibernate.Session session, String code) {
		try {
			code = code.substring(0, code.lastIndexOf("."));
			List list = session.createCriteria(EntityDepartment.class).add(
					org.hibernate.criterion.Restrictions.eq("code", code)).list();
			if (list.size() == 1) {
				return true;
			} else if( entityList != null ) {// 上传列表中已经存在的数据
				for(EntityDepartment dept: entityList){
					if( code.equals(dept.getCode()) ){
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 获取当前部门父部门ID
	 * @param session 数据库层的操作对象，用于查询数据库中数据判断是否存在
	 * @param code 部门Code
	 * @return Long 父部门id
	 */
	private Long getParentID(org.hibernate.Session session, String code) {
		try {
			// The same trimming as hasParent. During the update loop, sheet departments already
			// carry ids, so a parent from the sheet resolves too.
			code = code.substring(0, code.lastIndexOf("."));
			List list = session.createCriteria(EntityDepartment.class).add(
					org.hibernate.criterion.Restrictions.eq("code", code)).list();
			if (list.size() == 1) {
				return ((EntityDepartment)list.get(0)).getId();
			} else if( entityList != null ) {// 上传列表中已经存在的数据
				for(EntityDepartment dept: entityList){
					if( code.equals(dept.getCode()) ){
						return dept.getId();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * 获取当前部门ID
	 * @param session 数据库层的操作对象，用于查询数据库中数据判断是否存在
	 * @param code 部门Code
	 * @return Long 部门id
	 */
	private Long getDeptIdByCode(org.hibernate.Session session, String code) {
		try {
			List list = session.createCriteria(EntityDepartment.class).add(
					org.hibernate.criterion.Restrictions.eq("code", code)).list();
			if (list.size() == 1) {
				return ((EntityDepartment)list.get(0)).getId();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * 校验是否存在指定用户名或者UUID的用户
	 * @param session 数据库层的操作对象，用于查询数据库中数据判断是否存在
	 * @param username 用户登录用户名
	 * @param uuid 用户uuid
	 * @return true，存在这样的数据 false，不存在。
	 */
	private boolean isExistUser(org.hibernate.Session session, String username, String uuid) {
		try {
			if(username != null){
				List list = session.createCriteria(EntityUser.class).add(
					org.hibernate.criterion.Restrictions.eq("username", username)).list();
				if (list.size() == 1) {
					return true;
				} else {
					// entityUserList must have been created by processUserExcel, or this loop
					// throws and the catch returns false.
					for( EntityUser user: entityUserList ){
						if( user.getUsername().equals(username) ){
							return true;
						}
					}
				}
			}
			if(uuid != null){
				List list = session.createCriteria(EntityUser.class).add(
						org.hibernate.criterion.Restrictions.eq("useruuid", uuid)).list();
				if (list.size() == 1) {
					return true;
				} else {
					for( EntityUser user: entityUserList ){
						if( user.getUseruuid().equals(uuid) ){
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Accepts only a 38-character string starting with an opening brace whose first closing brace
	 * is at index 37, after trimming.
	 */
	public static boolean isUUID(String uuid){
		//去空格
		uuid = uuid.trim();
		if(uuid == null || uuid.equals("") || uuid.length() != 38 || uuid.indexOf("{") != 0 || uuid.indexOf("}") != 37){
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts "001" alone, or two or more dot-separated segments of three characters each; 001.012
	 * passes, 012 and 001.12 fail.
	 */
	public static boolean isDeptCode(String code){
		//去空格
		code = code.trim();
		if(code == null || code.equals("")){
			return false;
		}
		if(!code.equals("001") && code.split("\\.").length <= 1){
			return false;
		}
		for (String splitCode : code.split("\\.")) {
			if (splitCode.length() != 3) {
				return false;
			} else {
				try {
					// Zeros are removed before parsing, so a segment of 000 becomes an empty
					// string, throws, and is rejected like a segment with letters.
					Integer.valueOf(splitCode.replace("0", ""));
				} catch (Exception ex) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Left-pads the id to three digits and appends it to the parent code: id 7 under 001.002 gives
	 * 001.002.007. Ids of three or more digits are used as they are.
	 */
	private String getDeptCode(org.hibernate.Session session, long id, String parentCode){
		String idString = id + "";
		if( idString.length() == 1){
			idString = "00" + idString;
		} else if( idString.length() == 2){
			idString = "0" + idString;
		}
		String code = parentCode+"."+idString;
		// If the code is taken, it recurses with id+1, so 001.002.007 moves on to 001.002.008
		// until a free code is found.
		if(session.createCriteria(EntityDepartment.class).add(
				org.hibernate.criterion.Restrictions.eq("code", code)).list().size() > 0){
			return getDeptCode(session, id+1, parentCode);
		}
		return code;
	}
	
//拷贝InputStream写入OutputStream
	public static long copyIntput2Output(java.io.InputStream is,
			java.io.OutputStream os) throws java.io.IOException {
		// Uses a one-megabyte buffer.
		return copyIntput2Output(is, os, 1024 * 1024);
	}
	
	/**
	 * Copies until read returns zero or less, returns the number of bytes copied, and closes both
	 * streams in the finally block.
	 */
	public static long copyIntput2Output(java.io.InputStream is, java.io.OutputStream os,
			int bufferSize) throws java.io.IOException {
		byte[] buffer = new byte[bufferSize];//缓存区
		int bytesRead = 0;//读取的数据量
		long size = 0;//文件长度
		//循环读取Input的东西到Output
		try {
			if (is == null || os == null) {
				throw new IllegalArgumentException(
						"Specified resource does not exist: " + is + "or"
								+ os + ".");
			}
			do {
				bytesRead = is.read(buffer);
				if (bytesRead > 0) {
					size += bytesRead;
					// Only the bytesRead bytes just read are written, so a short final read adds
					// no stale buffer bytes.
					os.write(buffer, 0, bytesRead);
				} else {
					break;
				}
			} while (true);
			os.flush();
		} finally {
			is.close();
			os.close();
		}
		return size;
	}
}
