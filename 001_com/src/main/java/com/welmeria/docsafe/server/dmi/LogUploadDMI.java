/*
 * Imports the first sheet of an uploaded Excel log file as Hibernate log entities. uploadLog
 * copies the first uploaded file to a temporary file and opens a transaction. It then calls
 * processLogExcel, which checks the header row against the title array chosen by the type value
 * and turns each later row into one entity. Entities are saved to the session only after every row
 * has parsed. uploadLog commits when processLogExcel returns null and rolls back when it returns a
 * message. entityList, uploadSize and the machineMap cache are instance state shared by these
 * calls.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.entity.EntityLogDocument;
import com.welmeria.docsafe.server.entity.EntityLogPrint;
import com.welmeria.docsafe.server.entity.EntityLogRun;
import com.welmeria.docsafe.server.entity.EntitySysLog;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.ExportUtil;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class LogUploadDMI {
	
	/**
	 * Header row expected for "document" uploads, also used for any unrecognised type. Data rows
	 * read positions 0, 1 and 5 to 17. Positions 2 to 4 and the final department name are only
	 * checked in the header.
	 */
	private String[] document = new String[]{
			I18nUtil.getI18NString("field_common_time"),
			I18nUtil.getI18NString("field_common_computer_id"),
			I18nUtil.getI18NString("field_common_computer_name"),
			I18nUtil.getI18NString("field_common_ip"),
			I18nUtil.getI18NString("field_common_user_name"),
			
			I18nUtil.getI18NString("field_document_userid"),
			I18nUtil.getI18NString("field_document_ownuserid"),
			I18nUtil.getI18NString("field_document_modifyid"),
			I18nUtil.getI18NString("field_document_filepath"),

			I18nUtil.getI18NString("field_document_dense"),
			I18nUtil.getI18NString("field_document_doctype"),
			I18nUtil.getI18NString("field_document_windowsuser"),
			I18nUtil.getI18NString("field_document_status"),
			I18nUtil.getI18NString("field_document_descr"),
			I18nUtil.getI18NString("field_document_oper"),

			I18nUtil.getI18NString("field_document_procpath"),
			I18nUtil.getI18NString("field_document_renamepath"),
			I18nUtil.getI18NString("field_document_docid"),
			I18nUtil.getI18NString("field_common_department_name"),
	};
	
	/**
	 * Header row for "run" uploads; data rows read positions 0, 1, 5, 6 and 7.
	 */
	private String[] run = new String[]{
			I18nUtil.getI18NString("field_common_time"),
			I18nUtil.getI18NString("field_common_computer_id"),
			I18nUtil.getI18NString("field_common_computer_name"),
			I18nUtil.getI18NString("field_common_ip"),
			I18nUtil.getI18NString("field_common_user_name"),
			
			I18nUtil.getI18NString("field_common_descript"),
			I18nUtil.getI18NString("field_common_type"),
			I18nUtil.getI18NString("field_common_level"),	
			I18nUtil.getI18NString("field_common_department_name"),
	};
	
	/**
	 * Header row for "print" uploads; data rows read positions 0, 1 and 5 to 15.
	 */
	private String[] print = new String[]{
			I18nUtil.getI18NString("field_common_time"),
			I18nUtil.getI18NString("field_common_computer_id"),
			I18nUtil.getI18NString("field_common_computer_name"),
			I18nUtil.getI18NString("field_common_ip"),
			I18nUtil.getI18NString("field_common_user_name"),
			
			I18nUtil.getI18NString("field_print_documentname"),
			I18nUtil.getI18NString("field_print_printername"),
			I18nUtil.getI18NString("field_print_machinename"),
			I18nUtil.getI18NString("field_print_printusername"),
			I18nUtil.getI18NString("field_print_status"),
			I18nUtil.getI18NString("field_print_totalpages"),
			
			I18nUtil.getI18NString("field_print_pagesprinted"),
			I18nUtil.getI18NString("field_print_filesize"),
			I18nUtil.getI18NString("field_print_sharename"),
			I18nUtil.getI18NString("field_print_portname"),	
			I18nUtil.getI18NString("field_print_windowsuser"),
			I18nUtil.getI18NString("field_common_department_name"),
	};

	/**
	 * Header row for "syslog" uploads, in a different order from the others: the IP comes second,
	 * so rows read positions 0 to 5 and have no computer id check.
	 */
	private String[] syslog = new String[]{
			I18nUtil.getI18NString("field_common_time"),
			I18nUtil.getI18NString("field_common_ip"),
			I18nUtil.getI18NString("field_syslog_administrator"),
			I18nUtil.getI18NString("field_common_type"),
			I18nUtil.getI18NString("field_common_descript"),
			I18nUtil.getI18NString("field_common_level"),			
			
			I18nUtil.getI18NString("field_common_computer_id"),
			I18nUtil.getI18NString("field_common_computer_name"),
			I18nUtil.getI18NString("field_common_user_name"),			
			I18nUtil.getI18NString("field_common_department_name"),
	};
	
	/**
	 * Set by processLogExcel to the number of parsed rows, and reported by uploadLog only on
	 * success.
	 */
	private int uploadSize = 0;
	public DSResponse uploadLog(DSRequest dsRequest) throws Exception {			
		DSResponse dsResponse = new DSResponse();

		//获取页面传过来的参数（日志类型）
		Map valueMap = (Map) dsRequest.getValues();
		// A request without "type" makes get return null, so toString throws here, outside the try
		// below.
		String type = valueMap.get("type").toString();
		
		//仅需用到第1个upload文件
		List uploadedFiles = dsRequest.getUploadedFiles();
		// With no uploaded file, nothing is imported and the response still succeeds, with no
		// "upload" property.
		if (uploadedFiles != null && uploadedFiles.size() > 0){
			ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
			InputStream is = file.getInputStream();
			String filename = file.getFileName();
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			// This session is handed to processLogExcel, so its saves belong to this transaction.
			Transaction trx = HibernateDataSource.startTransaction();
			Session session = HibernateDataSource.getTransactionSession(trx);	
			// The upload is copied to a millisecond-stamped file because jxl reads a workbook from
			// a File. processLogExcel deletes that file whenever it returns.
			String uploadFileName =  DirPath.getUploadDir() + File.separator + "upload" + System.currentTimeMillis();
			try {
				OutputStream fos = new FileOutputStream(uploadFileName);
				// copyIntput2Output closes both streams itself.
				copyIntput2Output(is, fos);

				//处理上传的excel內容
				Object processResult = processLogExcel(type, new File(uploadFileName), session);

				// The commit happens only when no message comes back. Entities are only saved after
				// every row has parsed, and any message rolls back whatever reached the session.
				if (processResult == null){
					HibernateDataSource.commitTransaction(trx);
					//处理成功
					dsResponse.setProperty("uploadSize", uploadSize);
					dsResponse.setProperty("upload", "ok");
				}else{
					HibernateDataSource.rollbackTransaction(trx);
					//处理失败
					dsResponse.setProperty("upload", processResult + "");
				}				
			} catch (Throwable e) {
				// Any failure, including one during the copy, is reported through the "upload"
				// property and rolls the transaction back.
				try { is.close(); } catch (IOException ignored) { }
				e.printStackTrace();
				dsResponse.setProperty("upload", e.toString());
				HibernateDataSource.rollbackTransaction(trx);
			}
		}
		// Success is set on every path, so the client tells "ok" from an error text only by the
		// "upload" property.
		dsResponse.setSuccess();
		return dsResponse;
	}	
	
	/**
	 * Returns null on success, or a message text when the header, a date, a computer id, a
	 * required cell, a conversion or an empty sheet fails. A workbook with no sheets also returns
	 * null, which uploadLog treats as success.
	 */
	@SuppressWarnings("unchecked")
	public Object processLogExcel(String type, File file, Session session) {
		
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file);
			if (wb == null) return null;
			Sheet[] sheet = wb.getSheets();
			if (sheet == null || sheet.length <= 0) {
				return null;
			}
			for (int i = 0; i < 1; i++) { //只处理第1个工作簿内容
				int rowNum = sheet[i].getRows();
				// Reset on each call, so rows from an earlier upload are never saved again.
				entityList = new ArrayList();
				// Column offset: it becomes 1 when cell A1 reads "id". Example: with that column
				// present, the time is read from cells[1] and the computer id from cells[2].
				int begin = 0;		
				for (int j = 0; j < rowNum; j++) {
					Cell[] cells = sheet[i].getRow(j);
					if (cells == null || cells.length <= 0) continue;
					if (j == 0){//检查标题头
						if (cells[0].getContents().trim().equals("id")) begin = 1;//第1列为id字段，忽略之
						// For an unknown type, the header is checked as "document", but no row
						// branch below matches. uploadSize then stays 0 and the empty-file message
						// is returned.
						String[] titles = document;
						if (type.equals("document")){
							titles = document;
						}else if(type.equals("run")){
							titles = run;
						}else if(type.equals("print")){
							titles = print;
						}else if(type.equals("syslog")){
							titles = syslog;
						}
						for (int titleI = 0; titleI < titles.length; titleI++) {
							// The error gives the 1-based title position, not counting the id
							// column. A header row shorter than the title array throws
							// ArrayIndexOutOfBoundsException, which the outer catch returns as
							// text.
							if (cells[titleI + begin] == null || cells[titleI + begin].getContents() == null || !cells[titleI + begin].getContents().trim().equals(titles[titleI])){
								return I18nUtil.getI18NString("LogUploadDMI_processLogExcel_error_1", (titleI+1)); //第1行第XX个字段应为：
							}
						}						
					}else{												
						// The message gives 1-based positions. Example: j = 4 with an id column
						// reports row 5, column 2.
						if (cells.length < begin+0 || ExportUtil.parseDateTime(cells[begin+0].getContents().trim()) == null) {
							return I18nUtil.getI18NString("LogUploadDMI_processLogExcel_error_2", (j+1), (begin+1));  //第XX行第XX个字段应为日期（如：1999-1-1）。(检查本文件是否与本系统版本兼容)
						}		
						// syslog rows hold the IP in column begin+1, so only the other types look
						// up a computer id.
						if (!type.equals("syslog")){//手工操作日志不需要机器识别号
							// The id must map to a jxjbh from sm_computer. That mapped value, not
							// the sheet text, is what the entity stores.
							if (cells.length <= begin+1 || getJxjbhByMachineId(cells[begin+1].getContents().trim()) == null) {
								return I18nUtil.getI18NString("LogUploadDMI_processLogExcel_error_3",  (j+1), (begin+2)); //第XX行第XX个字段应为机器识别号
							}	
						}													
						// The first failing cell ends the whole import with its message. Nothing
						// has been saved yet, so no rows are partly imported.
						try{
							if (type.equals("document")){//文档操作日志
								EntityLogDocument entity = new EntityLogDocument();
								entity.setTime(ExportUtil.parseDateTime(cells[begin+0].getContents().trim()));
								entity.setMachineID(getJxjbhByMachineId(cells[begin+1].getContents().trim()));
								
								// Optional cells become null when blank. Cells passed true must be
								// filled or getCellValue throws, and that exception reaches the
								// catch below.
								entity.setUserid(getCellValue(cells,j, begin+5, false));
								entity.setOwnuserid(getCellValue(cells,j, begin+6, false));
								entity.setModifyid(getCellValue(cells,j, begin+7, false));
								entity.setFilepath(getCellValue(cells,j, begin+8, false));
								
								// Coded fields pass the display text, a dictionary key, and the
								// row and column to ExportUtil.getCodeByName, and store its
								// result.
								entity.setDense(ExportUtil.getCodeByName(getCellValue(cells,j, begin+9, true), "doclevel", j, (begin+9)));
								entity.setDoctype(ExportUtil.getCodeByName(getCellValue(cells,j, begin+10, true), "doctype", j, (begin+10)));
								entity.setWindowsuser(getCellValue(cells,j, begin+11, false));
								entity.setStatus(ExportUtil.getCodeByName(getCellValue(cells,j, begin+12, true), "docprocessstatus", j, (begin+12)));
								entity.setDescr(getCellValue(cells,j, begin+13, false));
								
								entity.setOper(ExportUtil.getCodeByName(getCellValue(cells,j, begin+14, true), "docprocessaction", j, (begin+14)));
								entity.setProcpath(getCellValue(cells,j, begin+15, false));
								entity.setRenamepath(getCellValue(cells,j, begin+16, false));
								entity.setDocid(getCellValue(cells,j, begin+17, false));
								
								entityList.add(entity);
							}else if (type.equals("run")){//计算机运行日志
								EntityLogRun entity = new EntityLogRun();
								entity.setTime(ExportUtil.parseDateTime(cells[begin+0].getContents().trim()));
								entity.setMachineID(getJxjbhByMachineId(cells[begin+1].getContents().trim()));
								
								entity.setDescr(getCellValue(cells,j, begin+5, false));
								// Unlike the coded document fields, run type and level are read as
								// optional.
								entity.setType(ExportUtil.getCodeByName(getCellValue(cells,j, begin+6, false), "runlogtype", j, (begin+6)));
								entity.setLevel(ExportUtil.getCodeByName(getCellValue(cells,j, begin+7, false), "runloglevel", j, (begin+7)));
								
								entityList.add(entity);
							}else if (type.equals("print")){//文档输出日志
								EntityLogPrint entity = new EntityLogPrint();
								entity.setTime(ExportUtil.parseDateTime(cells[begin+0].getContents().trim()));
								entity.setMachineID(getJxjbhByMachineId(cells[begin+1].getContents().trim()));
								
								entity.setDocumentname(getCellValue(cells,j, begin+5, false));
								entity.setPrintername(getCellValue(cells,j, begin+6, false));
								entity.setMachinename(getCellValue(cells,j, begin+7, false));
								entity.setUsername(getCellValue(cells,j, begin+8, false));
								
								entity.setStatus(ExportUtil.getCodeByName(getCellValue(cells,j, begin+9, true), "logprintstatus", j, (begin+9)));
								// The three page and size counts are required and pass through
								// ExportUtil.getInteger with their row and column.
								entity.setTotalpages(ExportUtil.getInteger(getCellValue(cells,j, begin+10, true), j, (begin+10)));
								entity.setPagesprinted(ExportUtil.getInteger(getCellValue(cells,j, begin+11, true), j, (begin+11)));
								entity.setFilesize(ExportUtil.getInteger(getCellValue(cells,j, begin+12, true), j, (begin+12)));
								
								entity.setSharename(getCellValue(cells,j, begin+13, false));
								entity.setPortname(getCellValue(cells,j, begin+14, false));
								entity.setWindowsuser(getCellValue(cells,j, begin+15, false));
								
								entityList.add(entity);
							}else if (type.equals("syslog")){//手动操作日志
								EntitySysLog entity = new EntitySysLog();
								entity.setActiontime(ExportUtil.parseDateTime(cells[begin+0].getContents().trim()));
								
								entity.setIp(getCellValue(cells,j, begin+1, false));
								entity.setUsername(getCellValue(cells,j, begin+2, false));
								entity.setActiontype(ExportUtil.getCodeByName(getCellValue(cells,j, begin+3, false), "operatelogtype", j, (begin+3)));
								
								entity.setActiondesc(getCellValue(cells,j, begin+4, false));
								entity.setActionlevel(ExportUtil.getCodeByName(getCellValue(cells,j, begin+5, false), "operateloglevel", j, (begin+5)));
								
								entityList.add(entity);
							}
						}catch(Exception ex){
							return ex.getMessage();
						}
					}						
				}
				// Set before the empty check, so a failed empty upload also leaves 0 here.
				uploadSize = entityList.size();
				if (uploadSize == 0){
					return I18nUtil.getI18NString("LogUploadDMI_processLogExcel_error_4");  //上传文件内容为空或不完全
				}
				// Saves happen only after every row parsed. The commit is left to uploadLog.
				for(Object dept : entityList){
					session.save(dept);
				}
			}

	        return null;
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		} finally {
			// Runs on every return, so the temporary copy is deleted after error messages as well
			// as after success.
			if (wb != null) wb.close();
			file.delete();
		}
	}
	
	/**
	 * Returns the trimmed text, or null when the column lies past the row's end or the cell is
	 * blank. When the cell is required, that case throws NullPointerException with a localised
	 * message instead.
	 */
	private String getCellValue(Cell[] cells, int row, int column, boolean required) throws NullPointerException{
		if (cells.length <= column || cells[column].getContents() == null || cells[column].getContents().trim().equals("")) {
			if (required){
				throw new NullPointerException(I18nUtil.getI18NString("LogUploadDMI_getCellValue_null_error")); //存在一些必须项未填写，请检查后再导入
			}
			return null;
		}
		return cells[column].getContents().trim();
	}
	
	/**
	 * Computer id to jxjbh cache, filled on the first lookup and kept for the life of this
	 * instance. It is filled in a transaction of its own, committed in finally even after a
	 * failure.
	 */
	private Map<String, String> machineMap = new HashMap<String, String>();
	@SuppressWarnings("unchecked")
	private String getJxjbhByMachineId(String machineid){
		// If sm_computer has no rows, the map stays empty, so every lookup queries again.
		if (machineMap.isEmpty()){
			Transaction trx = HibernateDataSource.startTransaction();
			try {
				Session session = HibernateDataSource.getTransactionSession(trx);
				List list = session.createSQLQuery("select id, jxjbh from sm_computer").setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
				for (Iterator iter = list.iterator(); iter.hasNext();){
					Object machineObject = iter.next();
					// A null jxjbh makes toString throw, and the catch then returns null. That
					// null is what the caller reports as a bad computer id.
					machineMap.put(((Map)machineObject).get("id").toString(), ((Map)machineObject).get("jxjbh").toString());
				}
			}catch(Exception ex){
				return null;
			}finally{
				try {
					HibernateDataSource.commitTransaction(trx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return machineMap.get(machineid);		
	}
	/**
	 * Holds the entities parsed by the current processLogExcel call until they are saved.
	 */
	private List entityList;
	
	/**
	 * 1 MiB copy buffer.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;	
	public static long copyIntput2Output(InputStream is, OutputStream os) throws IOException{
		return copyIntput2Output(is, os, DEFAULT_BUFFER_SIZE);
	}
	/**
	 * Copies chunks until read returns 0 or less and returns the number of bytes copied. Both
	 * streams are closed in finally, even on failure, so callers must not use them afterwards.
	 */
	public static long copyIntput2Output(InputStream is, OutputStream os, int bufferSize) throws IOException{
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;
		long size = 0;
		try
		{
			// Check if resources are valid.
			if (is == null || os == null)
				throw new IllegalArgumentException("Specified resource does not exist: " + is + "or" + os + ".");
			do {
				// Read chunk.
				bytesRead = is.read(buffer);
				if (bytesRead > 0)
				{
					// Write chunk to output stream.
					size += bytesRead;
					os.write(buffer, 0, bytesRead);
				}
			}while(bytesRead > 0);
			
		    os.flush();
		}
		finally
		{
			is.close();
			os.close();
		}
		return size;
	}
	
}
