/*
 * Dumps a fixed list of configuration tables to a GBK SQL script, zips it and copies the zip to
 * extra folders; it can also replay a restore script and execute a zipped DDL script. The backup
 * path runs backupConfigInfo, which opens a Hibernate transaction, then creStmt, which writes
 * TRUNCATE lines in table-list order and then INSERT lines in reverse order. The session, the
 * transaction and the table list are kept in fields of the shared singleton and are valid only
 * during a backup call. The two restore methods take their own JDBC connection with auto-commit
 * and double each backslash in every line before running it.
 */
package com.welmeria.docsafe.server.util;

import com.belvenix.hibernate.HibernateDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class BackupConfigInfoUtil {

	private static Logger log = Logger.getLogger(BackupConfigInfoUtil.class);
	/**
	 * Marker written directly before and after each byte[] value in the dump, outside its quotes.
	 */
	private String licenseIndicate = "#D$Z#";

	/**
	 * Set at the start of backupConfigInfo and used by findAll, so findAll works only while a
	 * backup is running.
	 */
	private Transaction trx;
	private Session session;
	public final static String FILE_HEAD = "DazzleRecoverFile";
	public final static String SQL_HEAD = "DazzleSQLFile";

	/**
	 * Filled by creDelStmt and read by creInsStmt, so creDelStmt must run first.
	 */
	private List tables;
	
	/**
	 * Instance used by the static backup(), so its trx, session and tables fields are shared by
	 * every call that goes through it.
	 */
	private static BackupConfigInfoUtil backupConfigInfoUtil = new BackupConfigInfoUtil();
	
	public static BackupConfigInfoUtil getInstance(){
		return backupConfigInfoUtil;
	}
	
	/**
	 * 备份系统配置表相关数据
	 */
	public static boolean backup(){
		return getInstance().backupConfigInfo();
	}
	
	public boolean backupConfigInfo() {
		trx = HibernateDataSource.startTransaction();
		session = HibernateDataSource.getTransactionSession(trx);
		try {
			
			// The writer below opens the file in append mode, so an old dump is deleted first;
			// otherwise the new statements would be added after the previous run's.
			String fileName = DirPath.getBackupDir() + File.separator + "dazzle.sql";
			File file = new File(fileName);
			if(file.exists()){
				file.delete();
			}
			
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true), "GBK");
			try {
				// Closed in finally so the file is flushed and released before it is zipped, even
				// when writing fails partway.
				creStmt(osw);
			} finally {
				osw.close();
			}
			
			String zipFile = DirPath.getBackupDir() + File.separator+"dazzle.zip";
			
			// Zips the dump into the backup directory with a fixed password; the same password is
			// passed to the copies below.
			DecryptionZipUtil.zip(fileName, zipFile, "db20101012");
			
			// Each extra copy goes to a folder named by an I18n string on another drive;
			// backupToSafePlace catches its own errors, so a missing drive does not change the
			// result.
			zipFile = "D:/"+I18nUtil.getI18NString("BackupConfigInfoUtil_backupConfigInfo")+"/";
			backupToSafePlace(fileName, zipFile, "db20101012");
			zipFile = "E:/"+I18nUtil.getI18NString("BackupConfigInfoUtil_backupConfigInfo")+"/";
			backupToSafePlace(fileName, zipFile, "db20101012");
		}catch (Throwable e) {
			log.error("Backup Config information error:", e);
			return false;
		}finally{
			try {
				// Commits on both success and failure, which closes the transaction opened above;
				// a commit error is only printed and does not change the return value.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * 在安全的地方备份
	 */
	private void backupToSafePlace(String fileName, String destPath, String password){
		try{
			// Creates the destination folder first so the rename and zip below have a place to
			// write.
			DirPath.makeSureDirExist(destPath);
			{
				File file = new File(destPath +"dazzle.zip");
				// Keeps one generation of history: a previous dazzle.zip becomes dazzle-old.zip,
				// and an older dazzle-old.zip is deleted first to free that name for the rename.
				if(file.exists()){
					file = new File(destPath +"dazzle-old.zip");
					if(file.exists()){
						file.delete();
					}
					File oldFile = new File(destPath +"dazzle.zip");
					oldFile.renameTo(new File(destPath +"dazzle-old.zip"));
				}
			}
			// Any exception here, including one from the zip, is swallowed, so the caller cannot
			// tell whether this copy was made.
			DecryptionZipUtil.zip(fileName, destPath +"dazzle.zip", password);
		}catch (Exception e) {
			
		}
	}
	
	

	/**
	 * 创建 sql语句
	 * 
	 * @param osw OutputStreamWriter对象
	 * @throws Throwable 异常
	 */
	public void creStmt(OutputStreamWriter osw) throws Throwable {
		// 备份开始
		osw.write("#  start exec sqlstmt!! --- " + FILE_HEAD + " ----\n");

		// del
		creDelStmt(osw);

		creInsStmt(osw);
	}

	/**
	 * 删除表数据sql创建
	 * 
	 * @param osw OutputStreamWriter对象
	 * @throws Throwable 异常
	 */
	private void creDelStmt(OutputStreamWriter osw) throws Throwable {
		// Rebuilt on every call so tables from a previous run are not added again.
		tables = new ArrayList();
		for (String table : getBackupTable()) {
			// Blank names are skipped and therefore get neither a TRUNCATE nor an INSERT.
			if(Utility.isNull(table)){
				continue;
			}
			try {
				tables.add(table);
				// The name is recorded before the write, so a failed write still leaves the table
				// in the list for creInsStmt.
				osw.write("TRUNCATE TABLE " + table + "\n");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 创建新增表数据sql
	 * 
	 * @param osw OutputStreamWriter对象
	 * @throws Throwable 异常
	 */
	private void creInsStmt(OutputStreamWriter osw) throws Throwable {
		// Walks the list backwards, so the rows of the last truncated table are written first and
		// the rows of sm_computer last.
		for (int i = tables.size() - 1; i >= 0; i--) {
			String table = (String)tables.get(i);
			if(Utility.isNull(table)){
				continue;
			}
			insertValues(osw, table);
		}
	}

	/**
	 * 导出表数据
	 * 
	 * @param osw
	 *            OutputStreamWriter对象
	 * @param table
	 *            表名称
	 * @throws Throwable
	 *             异常
	 */
	@SuppressWarnings("unchecked")
	public void insertValues(OutputStreamWriter osw, String table) throws Throwable {
		// One map per row, mapping column alias to value (ALIAS_TO_ENTITY_MAP); an empty table
		// writes nothing.
		List list = findAll(table.toLowerCase());
		Iterator etor = list.iterator();
		while (etor.hasNext()) {
			Map map1 = (Map) etor.next();
			// Names and values are appended in the same key order, so each column stays paired
			// with its value.
			Object objs[] = map1.keySet().toArray();
			String vFieldName = "";
			String vFieldValue = "";
			for (int i = 0; i < objs.length; i++) {
				vFieldName += objs[i] + ",";
				vFieldValue += getValue(map1.get(objs[i])) + ",";
			}
			// Drops the trailing comma left by the loop above.
			vFieldName = vFieldName.substring(0, vFieldName.length() - 1);
			vFieldValue = vFieldValue.substring(0, vFieldValue.length() - 1);
			// Example: a row {id=1, name=a} in sm_role becomes "insert into sm_role(id,name)
			// values(1,concat('a'))" followed by a newline.
			osw.write(connectStr(table.toLowerCase(), vFieldName, vFieldValue));
		}
	}

	/**
	 * 组织 insert sql 语句
	 * 
	 * @param tableName
	 *            表名称
	 * @param vFieldName
	 *            字段名
	 * @param vFieldValue
	 *            表内容
	 * @return
	 */
	private String connectStr(String tableName, String vFieldName, String vFieldValue) {
		// Each statement ends with a newline and no semicolon, so every statement must fit on one
		// line of the script.
		String insertStmt = "insert into " + tableName + "(" + vFieldName + ") " + "values" + "(" + vFieldValue + ")\n";

		return insertStmt;
	}

	/**
	 * 获取对应数据类型数据值
	 * 
	 * @param object
	 *            sql执行表对象值
	 * @return 结果值 String
	 */
	private String getValue(Object object) {
		// Null becomes the bare SQL keyword null, not a quoted string.
		if (object == null)
			return "null";
		// Whole numbers are written without quotes.
		if (object instanceof Long || object instanceof Integer||object instanceof BigInteger) {
			return "" + object;
		}
		// Booleans become MySQL bit literals.
		if(object instanceof Boolean){
			Boolean b = (Boolean)object;
			return b ?"b'1'":"b'0'";
		}
		// Strings are wrapped in concat(...) so that embedded line breaks can be split out as
		// separate char() arguments.
		if (object instanceof String) {
			String object_ = (String) object;

			// Doubles single quotes so they stay inside the literal; for example, it's becomes
			// 'it''s'.
			if (object_.contains("'")) {
				object_ = object_.replaceAll("'", "''");
			}

			// Line breaks are written as char(13) and char(10): the restore keeps every backslash.
			if (object_.contains("\r")) {
				// Example: a\r\nb becomes concat('a', char(13 using utf8mb4), '', char(10 using
				// utf8mb4), 'b'), so the statement stays on one line.
				object_ = object_.replaceAll("\r", "', char(13 using utf8mb4), '");
			}
			if (object_.contains("\n")) {
				object_ = object_.replaceAll("\n", "', char(10 using utf8mb4), '");
			}

			return "concat('" + object_ + "')";
		}

		// Binary columns are decoded with the configured character set and placed between the
		// marker strings; a decoding failure writes an empty literal.
		if (object instanceof byte[]) {
			try {
				return this.licenseIndicate + "'" + new String((byte[]) object, I18nUtil.getI18NString("CharacterSet")) + "'" + licenseIndicate;
			} catch (Exception e) {
				return "''";
			}
		} else {
			// Any other type, for example a Date or a BigDecimal, is quoted through its toString()
			// form without escaping.
			return "'" + object + "'";
		}
	}

	/**
	 * 根据表名称查询表内容
	 * 
	 * @param table
	 *            表名称
	 * @return partList
	 */
	@SuppressWarnings("unchecked")
	private List findAll(String table) {
		// Requires the session field opened by backupConfigInfo; the table name is put directly
		// into the query text.
		List rtnList = session.createSQLQuery("select * from " + table).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
		return rtnList;
	}

	
	/**
	 * 单独恢复备份中的数据 
	 */
	public String recorver() throws Throwable {
		// Uses a plain JDBC connection rather than the Hibernate session, so it works outside a
		// backup call.
		Connection conn = HibernateDataSource.getConnection();
		
		// With auto-commit on, statements that ran before a failure in the batch are not rolled
		// back by this method.
		conn.setAutoCommit(true); // 自动提交

		Statement stmt = conn.createStatement();
		String line = null;
		BufferedReader br = null;

		try {
			File file = new File(DirPath.getRecoverDir() + File.separator + "recover.sql");

			if (!file.exists()) {
				return I18nUtil.getI18NString("BackupConfigInfoUtil_recorver_nofile");
			}

			InputStreamReader isr = new InputStreamReader(new FileInputStream(
					file), I18nUtil.getI18NString("CharacterSet"));
			br = new BufferedReader(isr);
			line = br.readLine();
			// The header that creStmt writes has a prefix before FILE_HEAD, so a valid file gives
			// an index above 0; a file without it is deleted and rejected.
			if (line.indexOf(FILE_HEAD) <= 0) {
				br.close();
				isr.close();
				file.delete();
				return I18nUtil.getI18NString("BackupConfigInfoUtil_recorver_file_error");
			}
			log.info(line);
			// The header line is not added to the batch because readLine is called before each
			// addBatch.
			while (line != null) {
				line = br.readLine();
				if(Utility.isNull(line) || line.length()<=0) continue;
				// Each non-empty line is one statement; backslashes are doubled first (see
				// connectString).
				stmt.addBatch(connectString(line, "\\", "\\"));
			}
			// All lines run in a single batch after the whole file has been read.
			stmt.executeBatch();
		}
		catch (Throwable e) {
			e.printStackTrace();
			log.error("error line：" + line + "\n" + e);
			return I18nUtil.getI18NString("BackupConfigInfoUtil_recorver_failed");
		} 
		finally 
		{
			// 关闭联接
			stmt.close();
			stmt.close();
			// The reader is closed after the connection has been freed; on the header-mismatch
			// path it is closed twice.
			HibernateDataSource.freeConnection(conn);
			if (br != null) br.close();
		}
		return I18nUtil.getI18NString("BackupConfigInfoUtil_recorver_success");
	}

	/**
	 * 执行备份时创建的ddl语句
	 * @return String
	 * @throws Exception 异常
	 */
	public String excuteSQL() throws Exception {

		// Runs dazzleDDL.sql from sql.zip. The result message is replaced as each stage is
		// reached, so the returned text shows how far the run got.
		Connection conn = HibernateDataSource.getConnection();
		conn.setAutoCommit(true); // 自动提交
		Statement stmt = conn.createStatement();
		// Returned when the method fails before the unzip finishes.
		String result = I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_not_decompression");
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader br = null;

		try {//进入文件所处目录判断是否有文件
			
			File file = new File(DirPath.getDBSQLDir() + File.separator + "sql.zip");
			if (!file.exists()) {
				return I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_not_exist");
			}
			
			// Extracts into the same directory that holds the zip, which is why the later clean-up
			// loops also delete sql.zip.
			Zip4jUtil.unzip(file, DirPath.getDBSQLDir(), "db20101012");

			// Remains the result if the archive contains no file named dazzleDDL.sql.
			result = I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_not_excute");
			int count = 1;
			File sqlFiles = new File(DirPath.getDBSQLDir());
			for (File sqlFile : sqlFiles.listFiles()) {
				if (sqlFile.getName().equals("dazzleDDL.sql")) {
					InputStreamReader isr = new InputStreamReader(
							new FileInputStream(sqlFile), "GBK");
					br = new BufferedReader(isr);
					line = br.readLine();
					// The header line must contain SQL_HEAD after at least one leading character;
					// otherwise only this file is deleted and an error is returned.
					if (line.indexOf(SQL_HEAD) <= 0) {
						br.close();
						isr.close();
						sqlFile.delete();
						result = I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_file_wrong");
						return result;
					}
					log.info(line);
					while (line != null) {
						line = br.readLine();
						// Counts lines read, starting at 1 for the header, so error messages give
						// the line number on which the failing statement ended.
						count++;

						if (Utility.isNull(line))
							continue;

						// Lines are joined with spaces until a line ends with a semicolon, so one
						// statement may span several lines.
						sb.append(" ").append(
								connectString(line, "\\", "\\"));
						// The semicolon stays in the text that is sent; each statement runs on its
						// own with auto-commit, so earlier statements remain applied if a later
						// one fails.
						if (line.trim().endsWith(";")) {
							try {
								stmt.executeUpdate(sb.toString());	
							}catch (Throwable e) {
								e.printStackTrace();
								log.error(I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_sql_error", count, e.getMessage()));
								result = I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_sql_error", count, e.getMessage());
								stmt.close();
								isr.close();
								// On a failing statement, every file in the directory, including
								// sql.zip, is deleted before the error is returned.
								for (File sqlddlFile : sqlFiles.listFiles()) {
									sqlddlFile.delete();
								}
								return result;
							}
							// Clears the buffer so the next statement starts empty.
							sb.delete(0, sb.length());
						}
					}
					isr.close();
					// Only the first dazzleDDL.sql is run; the break stops the directory scan.
					result =  I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_excute_success");
					break;
				}
			}
			
			//执行后删除文件：防止重复执行同一条备份文件
			for (File sqlFile : sqlFiles.listFiles()) {
				sqlFile.delete();
			}

		} 
		catch (Throwable e)
		{
			e.printStackTrace();
			result = I18nUtil.getI18NString("BackupConfigInfoUtil_excuteSQL_excute_error", (Object) e.getMessage());
			log.error(result);
			return result;
		} 
		finally 
		{
			// 关闭联接
			stmt.close();
			HibernateDataSource.freeConnection(conn);
			if (br != null) br.close();
		}
		return result;
	}

	/**
	 * 字符串替换函数
	 * 
	 * @param sou
	 *            源字符串
	 * @param targ
	 *            被替换字符串
	 * @param rep
	 *            替换字符串
	 * @return 结果字符串
	 */
	public String connectString(String sou, String targ, String rep) {
		// Inserts rep in front of every occurrence of targ instead of replacing it; with both set
		// to a backslash, each backslash is doubled.
		int begin = 0;

		int index = 0;
		while (true) {
			index = sou.indexOf(targ, begin);
			if (index < 0)
				break;
			// Example: a\b becomes a\\b; the new backslash is put at index and the original moves
			// to index+1.
			sou = sou.substring(0, index) + rep + sou.substring(index);
			// Skipping two characters passes the doubled pair; this step size assumes targ and rep
			// are each one character long.
			begin = index + 2;
		}
		return sou;
	}

	/**
	 * The array order sets the TRUNCATE order, and creInsStmt writes the INSERTs in the reverse
	 * order.
	 */
	private String[] getBackupTable(){
		//	1 sm_computer机器表
		//	2 sm_accountlock帐户锁定表
		//	3 sm_department部门表
		//	4 sm_flow流程
		//	5 sm_folder授权文件夹
		//	6 sm_node授权流程节点
		//	7 sm_nodeuser授权流程节点用户
		//	8 sm_policy文件级保护策略
		//	9 sm_policyver文件级保护策略版本信息
		//	10 sm_process程序
		//	11 sm_role角色表
		//	12 sm_rolepermission角色权限表  
		//	13 sm_server服务
		//	14 sm_subprocess授权子流程程序
		//	15 sm_suff格式
		//	16 sm_sysconfig系统设置
		//	17 sm_user用户表
		//	18 sm_movemed移动介质表
		//	19 sm_movemedcomputer移动介质关联计算机表
		//	20 sm_movemedpolicy移动介质关联策略表
		//	21 sm_accreditprocess授权程序
		//	22 sm_gatewayprocess外网网关授权程序
		//	23 sm_gatewaypolicy外网网关授权策略
		//	24 sm_iplimit外网网关允许访问的IP地址
		//	25 sm_strategy策略组
		//	26 sm_strategyallencrypt全盘加密策略
		//	27 sm_strategyallencryptsufflist全盘加密策略文件格式表
		//	28 sm_strategygateway外网网关策略
		//	29 sm_strategydocbackup文档备份策略
		//	30 sm_strategydocbackuppath文档备份策略备份路径
		//	31 sm_strategydocbackupsuff文档备份策略文件格式表
		//	32 sm_strategyencryptprocess文件自动加密程序
		//	33 sm_strategyfileguard文件级保护策略
		//	34 sm_strategygatewaypolicy跨网网关策略-网关文档策略关联表
		//	35 sm_strategygatewayprocess跨网网关策略程序
		//	36 sm_strategymail邮件策略
		//	37 sm_strategymailprocesslist邮件策略白名单程序
		//	38 sm_strategymailprocesslisttouser邮白名单策略-用户关联表
		//	39 sm_strategymailreceivelist邮件策略接收邮件域名表
		//	40 sm_strategymailreceivelisttouser邮件策略接收邮件域名-用户关联表
		//	41 sm_strategymailsendlist邮件策略发送邮件域名表
		//	42 sm_strategymailsendlisttouser邮件策略发送邮件域名-用户关联表
		//	43 sm_strategymailsufflist邮件策略格式白名单表
		//	44 sm_strategymailsufflisttouser邮件策略格式白名单-用户关联表
		//	45 sm_strategymdvpn移动VPN配置策略 
		//	46 sm_strategyoleprocess嵌入文档授权程序
		//	47 sm_strategyprint用户打印控制
		//	48 sm_strategyprintlist用户打印控制打印设备白名单
		//	49 sm_strategyprintlisttouser用户打印控制打印设备白名单-用户关联表
		//	50 sm_strategyprintvlist用户打印控制打印虚拟设备白名单
		//	51 sm_strategyprintvlisttouser用户打印控制打印虚拟设备白名单-用户关联表
		//	52 sm_strategyserverbackup服务器备份策略
		//	53 sm_strategytodept策略-部门关联表
		//	54 sm_strategytouser用户-策略关联表
		//	55 sm_strategyunencryptpath未加密目录
		//	56 sm_strategywhiteantiprocess白名单防护
		//	57 sm_strategyusbcopy移动介质拷贝控制策略
		//	58 sm_strategyusbcopysuff移动介质拷贝控制策略格式
		//	59 sm_strategydircopydir文件目录拷贝策略目录
		//	60 sm_strategydircopysuff文件目录拷贝策略格式
		//	61 sm_strategygroup策略组
		//	62 sm_strategygrouptostrategy策略组-策略关联表
		//	63 sm_strategygrouptodept策略组-部门关联表
		//	64 sm_strategygrouptouser策略组-用户关联表
		
		return new String[]{
				"sm_computer",
				"sm_department",
				"sm_flow",
				"sm_folder",
				"sm_node",
				"sm_nodeuser",
				"sm_policy",
				"sm_policyver",
				"sm_process",
				"sm_role",
				"sm_rolepermission",
				"sm_server",
				"sm_subprocess",
				"sm_suff",
				"sm_sysconfig",
				"sm_user",
				"sm_user_delete",
				"sm_machinelock",
				"sm_accountlock",
				"sm_vpn",
				"sm_movemedpolicy",
				"sm_movemed",
				"sm_movemedcomputer",
				"sm_accreditprocess",
				"sm_gatewayprocess",
				"sm_gatewaypolicy",
				"sm_iplimit",
				"sm_strategy",
				"sm_strategyallencrypt",
				"sm_strategyallencryptsufflist",
				"sm_strategygateway",
				"sm_strategydocbackup",
				"sm_strategydocbackuppath",
				"sm_strategydocbackupsuff",
				"sm_strategyencryptprocess",
				"sm_strategyfileguard",
				"sm_strategygatewaypolicy",
				"sm_strategygatewayprocess",
				"sm_strategymail",
				"sm_strategymailprocesslist",
				"sm_strategymailprocesslisttouser",
				"sm_strategymailreceivelist",
				"sm_strategymailreceivelisttouser",
				"sm_strategymailsendlist",
				"sm_strategymailsendlisttouser",
				"sm_strategymailsufflist",
				"sm_strategymailsufflisttouser",
				"sm_strategymdvpn",
				"sm_strategymdvpncontrol",
				"sm_strategymdvpnwhite",
				"sm_strategyoleprocess",
				"sm_strategyprint",
				"sm_strategyprintlist",
				"sm_strategyprintlisttouser",
				"sm_strategyprintvlist",
				"sm_strategyprintvlisttouser",
				"sm_strategyserverbackup",
				"sm_strategytodept",
				"sm_strategytouser",
				"sm_strategyunencryptpath",
				"sm_strategywhiteantiprocess",
				"sm_strategyusbcopy",
				"sm_strategyusbcopysuff",
				"sm_strategydircopydir",
				"sm_strategydircopysuff",
				"sm_strategygroup",
				"sm_strategygrouptostrategy",
				"sm_strategygrouptodept",
				"sm_strategygrouptouser"
		};
	}
}
