/*
 * Serves a data source for the incoming mail list stored in sm_strategymailreceivelist, with
 * fetch, remove and an Excel import. fetch picks one of several native SQL queries from the
 * request criteria and maps each row to an id/mailname/username map. remove deletes the link rows
 * in sm_strategymailreceivelisttouser and then the list entry, all in one transaction. upload
 * saves the first uploaded file to a temporary path and hands it to processDeptExcel.
 * processDeptExcel checks the sheet's rows and saves the new addresses, using the instance fields
 * entityList and uploadSize that it shares with isExistMail and upload.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.entity.EntityStrategyMailReceiveList;
import com.welmeria.docsafe.server.entity.EntityStrategyMailReceiveListToUser;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class StrategyMailReceiveListDMI {
	public DSResponse fetch(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			Object userid = null;
			Object mailname = null;
			Object username = null;
			Object status = null; 
			Object notinids = null;
			
			int type = 0;  // 1:user 2:dept 3:all 5:criteria
			
			// The criteria keys are tested in this order, and only the first one present decides
			// the query. Its value is kept in userid even for the department key, where it holds a
			// department code.
			if ((userid = dsRequest.getCriteria().get("strategyMailUser")) != null) {
				type = 1;
			} else if ((userid = dsRequest.getCriteria().get("strategyMailDept")) != null) {
				type = 2;
			} else if ((userid = dsRequest.getCriteria().get("strategyMail")) != null) {
				type = 3;
			} else if (dsRequest.getCriteria().get("criteria") != null) {
				// The advanced-criteria form sends a list of maps, each with a fieldName and a
				// value. Unknown field names are ignored, and a later entry with the same name
				// overwrites an earlier one.
				List<Map> listMap = (List<Map>) dsRequest.getCriteria().get("criteria");
				Iterator i = listMap.iterator();
				while (i.hasNext()) {
					Map m = (Map)i.next();
					if (m.get("fieldName").equals("status"))  {
						status = m.get("value");
					} else if (m.get("fieldName").equals("notinids")) {
						notinids = m.get("value");
					} else if (m.get("fieldName").equals("mailname")) {
						mailname = m.get("value");
					} else if (m.get("fieldName").equals("username")) {
						username = m.get("value");
					}
				}
				
				type = 5;
			}
			
			if (type == 1) {
				String sql = "select s.id, s.mailname, s.username from sm_strategymailreceivelist s, sm_strategymailreceivelisttouser su where s.id= su.mailid and su.userid=? order by s.id";
				// The user id can arrive as any object and is parsed through its string form, so a
				// non-numeric value throws and the method returns a null response.
				List valueList = session.createSQLQuery(sql).setLong(0, Long.valueOf(userid.toString())).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					// A native query returns each row as an Object[] in select order. The id is
					// re-parsed through toString so the response carries a Long, whatever numeric
					// type the driver returns.
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1]);
					map.put("username", ((Object[]) valueObject)[2]);
					list.add(map);
				}
				dsResponse.setData(list);
			} else if (type == 2) {
				String sql = "select s.id, s.mailname, s.username from sm_strategymailreceivelist s, sm_strategymailreceivelisttouser su where s.id= su.mailid and su.deptcode=? order by s.id";
				List valueList = session.createSQLQuery(sql).setString(0, userid.toString()).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1]);
					map.put("username", ((Object[]) valueObject)[2]);
					list.add(map);
				}
				dsResponse.setData(list);
			} else if (type == 3) {
				String sql = "select id, mailname, username from sm_strategymailreceivelist order by id";
				List valueList = session.createSQLQuery(sql).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1]);
					map.put("username", ((Object[]) valueObject)[2]);
					list.add(map);
				}
				dsResponse.setData(list);
			} else  if (type == 4) {
				String sql = "select id, mailname, username from sm_strategymailreceivelist where mailname = ? order by id";
				List valueList = session.createSQLQuery(sql).setString(0, userid.toString()).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1]);
					map.put("username", ((Object[]) valueObject)[2]);
					list.add(map);
				}
				dsResponse.setData(list);	
			} else  if (type == 5) {
				// Starting with 1=1 lets each optional filter below be appended as " and ..."
				// without checking whether it is the first condition.
				String sql = " where 1=1 ";
				
				if (status != null  && status.equals(I18nUtil.getI18NString("StrategyMailReceiveListDMI_not_apply")) && notinids != null && !notinids.equals("")) {
					// 每个id必须是数字，否则抛出异常
					for (String s : notinids.toString().split(",")) {
						Long.valueOf(s.trim());
					}
					// Example: notinids "3, 7" passes the check above and gives " where id not in
					// (3, 7) ". This replaces the 1=1 clause, so it must run before the like
					// filters are appended.
					sql = " where id not in (" + notinids +") ";
				}
				 
				List sqlvalue = new ArrayList();
				
				if (mailname != null) {
					sql += " and mailname like ?";
					// Both sides get a wildcard, so mailname "abc" matches any address that
					// contains abc.
					sqlvalue.add("%" + mailname + "%");
				}
				
				if (username != null) {
					sql += " and username like ?";
					sqlvalue.add("%" + username + "%");
				}
				
				SQLQuery query = session.createSQLQuery("select id, mailname, username from sm_strategymailreceivelist " + sql + " order by id");
				for (int i = 0;i < sqlvalue.size(); i ++) {
					// Parameter index i follows the order in which the ? marks were appended:
					// mailname first, then username when both are given.
					query.setParameter(i, sqlvalue.get(i));
				}
				
				List valueList = query.list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1]);
					map.put("username", ((Object[]) valueObject)[2]);
					list.add(map);
				}
				dsResponse.setData(list);
				
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric id, yields a null response. The finally block
			// still commits the transaction, which this method only reads from.
			dsResponse =null;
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
	 * Deletes one receive-list entry, named by the "id" value, together with every link row whose
	 * mailid equals that id.
	 */
	public DSResponse remove(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			// The link rows are deleted before the entry itself, so no row in the link table keeps
			// the removed id.
			Criteria cr = session.createCriteria(EntityStrategyMailReceiveListToUser.class); 
			cr.add(Restrictions.eq("mailid", Long.valueOf(dsRequest.getValues().get("id").toString())));
			List list = cr.list();
			if (list != null) {
				for (Object o : list) {
					session.delete(o);
				}
			}
			
			EntityStrategyMailReceiveList Userobj= (EntityStrategyMailReceiveList) session.load(EntityStrategyMailReceiveList.class,Long.valueOf(dsRequest.getValues().get("id").toString()));
			session.delete(Userobj);
			
			// On success the request values are echoed back as the response data so the client can
			// drop the record.
			dsResponse.setData(dsRequest.getValues());
			
		} catch (Exception e) {
			dsResponse = null;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed commit also turns the response into null, even when the deletes
				// themselves succeeded.
				dsResponse = null;
			}
		}
		return dsResponse;
	}
	
	
	
	
	/**
	 * Both fields are instance state. processDeptExcel resets entityList for each import,
	 * isExistMail reads it, and upload reports uploadSize after processDeptExcel has set it.
	 */
	private int uploadSize = 0;
	private List<EntityStrategyMailReceiveList> entityList;
	
	/**
	 * Only the first uploaded file is processed. Every outcome is reported in the "upload"
	 * property, and the response is always marked successful.
	 */
	public DSResponse upload(DSRequest dsRequest) throws Exception {
		DSResponse dsResponse = new DSResponse();
		dsRequest.getValues();
		List files = dsRequest.getUploadedFiles();
		if (files != null && files.size() > 0) {
			
			final ISCFileItem item = (ISCFileItem) files.get(0);
			final InputStream is = item.getInputStream();
			String fileName = item.getFileName();
			final String orgFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			
			// 提交数据库
			Transaction trx = HibernateDataSource.startTransaction();
			Session session = HibernateDataSource.getTransactionSession(trx);
			// The temporary name gets a millisecond timestamp, so each upload writes to its own
			// file in the upload directory. processDeptExcel deletes that file when it finishes.
			String temp = DirPath.getUploadDir()+ File.separator + "upload"+System.currentTimeMillis();
			try {
				OutputStream fos = new FileOutputStream(temp);
				Utility.copyIntput2Output(is, fos);

				Object result = this.processDeptExcel(new File(temp), session);
				
				HibernateDataSource.commitTransaction(trx);
				// A null result means every row passed. Otherwise the result is the validation
				// message, and the commit above has saved nothing, because processDeptExcel saves
				// only after the whole sheet passes.
				if (result == null) {
					dsResponse.setProperty("uploadSize", this.uploadSize);
					dsResponse.setProperty("upload", "ok");
				} else {
					dsResponse.setProperty("upload", ""+ result);
				}
				
			} catch (Throwable e) {
				// Any error, including an unreadable workbook, is sent back as its text in
				// "upload", and the transaction is rolled back.
				e.printStackTrace();
				dsResponse.setProperty("upload", e.toString()); 
				HibernateDataSource.rollbackTransaction(trx);
			}
			
		}
		dsResponse.setSuccess();
		return dsResponse;
	}
	
	/**
	 * Reads the sheet's rows in order and returns null on success, or a localized message that
	 * stops at the first bad row. Row 0 must hold the two expected column titles. Each later row
	 * needs a well-formed address in column 0 and may have a name in column 1.
	 */
	public Object processDeptExcel(File file, Session session) throws Exception {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file);
			if (wb == null) {
				return null;
			}
			Sheet[] sheet = wb.getSheets();
			if (sheet != null && sheet.length > 0) {
				// The loop bound is 1, so only the first sheet is read and any other sheets are
				// ignored.
				for (int i = 0; i < 1; i++) {
					int rowNum = sheet[i].getRows();
					// 用于判断Excel中是否有重复数据
					 entityList = new ArrayList<EntityStrategyMailReceiveList>();
					for (int j = 0; j < rowNum; j++) {
							Cell[] cells = sheet[i].getRow(j);
							if (cells != null && cells.length > 0) {
								//第一行用于标题 检查
								if(j == 0){
									//文件格式不匹配
									if(!(cells[0].getContents().trim().equals(I18nUtil.getI18NString("StrategyMail_white_list"))
											&&cells[1].getContents().trim().equals(I18nUtil.getI18NString("StrategyMail_white_desc")))){
										// A header mismatch returns before any row is read.
										return 			I18nUtil.getI18NString("export_file_title_not_matched");
									}
									continue;
								}
								
								EntityStrategyMailReceiveList mail = new EntityStrategyMailReceiveList(); 
								
								// The row number in the message is one-based. For example, the
								// fourth spreadsheet row (j = 3) is reported as 4.
								if (cells.length < 1 || cells[0].getContents() == null || cells[0].getContents().trim().equals("")) {
									return I18nUtil.getI18NString("StrategyMailReceiveListDMI_white_list_null", j+1) ;
								}
								
								//校验邮箱格式
								if(!isEmail(cells[0].getContents().trim())){
									return I18nUtil.getI18NString("StrategyMailReceiveListDMI_email_schema", j+1);
								}
								
								// Addresses already in the table, or already collected from
								// earlier rows, are skipped silently and are not counted in
								// uploadSize.
								if(!isExistMail(session, cells[0].getContents().trim())){
									mail.setMailname(cells[0].getContents().trim());
									if (cells.length > 1 && cells[1].getContents() != null  && !cells[1].getContents().trim().equals("")) {
										mail.setUsername(cells[1].getContents().trim());
									}
									entityList.add(mail);
								}
							}
					}
						// uploadSize is the number of new addresses about to be saved, not the
						// number of rows read.
						this.uploadSize = entityList.size();
						for (EntityStrategyMailReceiveList m : entityList) {
							// Saving waits until every row has been checked, so an early return
							// leaves nothing saved.
							session.save(m);
						}
				}
			}
			return null;
		} finally {
			if (wb != null) {
				wb.close();
			}
			// The temporary file is deleted on every path, including validation failures and
			// exceptions.
			file.delete();
		}
	}
	
	
	/**
	 * Returns true when the query finds exactly one stored row with this address, or else when a
	 * row already collected from the current sheet has it. It depends on entityList having been
	 * set by processDeptExcel. Any exception counts as "not existing".
	 */
	private boolean isExistMail(Session session, String mailname) {
		try {
			if(mailname != null && session.createCriteria(EntityStrategyMailReceiveList.class).add(Restrictions.eq("mailname", mailname)).list().size() == 1) {
					return true;
			} else if (mailname != null) {
				for (EntityStrategyMailReceiveList e : entityList) {
					if (e.getMailname().equals(mailname)) {
						return true;
					}
				}
			}
		} catch (Exception  e) {
			return false;
		}
		return false;
	} 
	
	/**
	 * 邮箱格式检测
	 */
	public static boolean isEmail(String email) {
		email = email.trim();
		if (email == null || email.equals("")) {
			return false;
		}
		int indexOfAt = email.indexOf("@");
		if (indexOfAt <= 0 || indexOfAt >= email.length() - 1) {
			return false;
		}
		int indexOfDot = email.indexOf(".", indexOfAt);
		if (indexOfDot <= indexOfAt || indexOfDot >= email.length() - 1) {
			return false;
		}
		return true;
	}
}
