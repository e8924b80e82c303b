/*
 * Handles the backup page's actions, chosen by the request value "type". 1 runs a backup now, 2
 * stores an uploaded restore SQL file, and 3 restores from it. 4 stores an uploaded domain XML,
 * and 5 imports departments from it. 6 stores an uploaded SQL zip, and 7 executes those SQL
 * statements. Uploads go to fixed file names in the recover or DB-SQL directory and overwrite any
 * earlier file. The later step reads from that path, so each upload type must precede its restore
 * or import type. Results are returned as response data, usually localized messages, not as
 * errors.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.background.DataDigester;
import com.welmeria.docsafe.server.background.recordtime.T_S_DEPARTMENT;
import com.welmeria.docsafe.server.util.BackupConfigInfoUtil;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;

/**
 * 备份数据上传与还原处理类.
 * 
 */
public class BackupUpLoadDMI {

	public DSResponse add(DSRequest dsRequest) {

		DSResponse dsResponse = new DSResponse();
		// type must be present, or toString throws. A type outside 1 to 7 returns a response with
		// no data.
		String type = dsRequest.getValues().get("type").toString();
		if(type.equals("1")){//手动备份
			if(BackupConfigInfoUtil.backup()){
				dsResponse.setData("success");
			}else{
				dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_generate_file_failed"));
			}
		}else if(type.equals("2")){//上传伴随软件备份文件
			// Only the first uploaded file is used. With no upload the response carries no data.
			List uploadedFiles = dsRequest.getUploadedFiles();
			if ((uploadedFiles != null) && (uploadedFiles.size() > 0)) {
				ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
				InputStream is = file.getInputStream();
				try {
					String receiveFile = DirPath.getRecoverDir() + File.separator + "recover.sql";
					OutputStream fos = new FileOutputStream(receiveFile);
					copyIntput2Output(is, fos);
					dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_upload_success"));
				} catch (Throwable e) {
					dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_upload_failed"));
				}
			}
		}else if(type.equals("3")){//还原数据文件
			try{
				// Reads the recover.sql stored by type 2; any failure here is reported as a
				// database connection failure.
				dsResponse.setData(BackupConfigInfoUtil.getInstance().recorver());
			}catch(Throwable e){//连接数据库失败
				dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_connectDB_failed"));
			}
		}else if(type.equals("4")){//域配置文件上传
			List uploadedFiles = dsRequest.getUploadedFiles();
			if ((uploadedFiles != null) && (uploadedFiles.size() > 0)) {
				ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
				InputStream is = file.getInputStream();
				try {
					String receiveFile = DirPath.getRecoverDir() + File.separator + "domain.xml";
					OutputStream fos = new FileOutputStream(receiveFile);
					copyIntput2Output(is, fos);
					dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_domain_upload_success"));
				} catch (Throwable e) {
					dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_domain_upload_failed"));
				}
			}
		}else if(type.equals("5")){//导入域配置文件
			try{
				String result = "";
				// Same path that type 4 writes to.
				File file = new File(DirPath.getRecoverDir() + File.separator + "domain.xml");
				if(!file.exists()){
					result = I18nUtil.getI18NString("BackupUpLoadDMI_domain_not_exist");
				}else{
					// convertStreamToString drops the file's first line before the rest is parsed.
					String deptxml = convertStreamToString(new FileInputStream(file));
					DataDigester digester = new DataDigester();
					// The digester must build a T_S_DEPARTMENT from this XML, or the cast fails
					// and the import-failed message is returned.
					T_S_DEPARTMENT department = (T_S_DEPARTMENT)digester.parse(new StringReader(deptxml));
					department.importDept();
					result = I18nUtil.getI18NString("BackupUpLoadDMI_domain_import_success");
				}
				// The file is removed after a successful import, or when it did not exist. A parse
				// or import failure jumps to the catch first, so the file stays for another try.
				file.delete();
				dsResponse.setData(result); 
			}catch(Throwable e){
				dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_domain_import_failed"));
			}			
		}else if(type.equals("6")){//上传sql压缩包
			List uploadedFiles = dsRequest.getUploadedFiles();
			if ((uploadedFiles != null) && (uploadedFiles.size() > 0)) {
				ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
				InputStream is = file.getInputStream();
				try {
					String sqlFile = DirPath.getDBSQLDir() + File.separator + "sql.zip";
					OutputStream fos = new FileOutputStream(sqlFile);
					copyIntput2Output(is, fos);
					dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_sql_upload_success"));
				} catch (Throwable e) {
					dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_sql_upload_failed"));
				}
			}
		}else if (type.equals("7")){//从sql还原其他数据到数据库
			try{
				// Executes SQL from the zip stored by type 6. Only Exception is caught here,
				// unlike the Throwable catches of the other branches.
				dsResponse.setData(BackupConfigInfoUtil.getInstance().excuteSQL());
			}catch(Exception e){//连接数据库失败
				dsResponse.setData(I18nUtil.getI18NString("BackupUpLoadDMI_connectDB_failed"));
			}
		}
			
		return dsResponse;
	}
	
	public static long copyIntput2Output(InputStream is, OutputStream os) throws IOException {
		// Same copy with a 4096-byte buffer.
		return copyIntput2Output(is, os, 4096);
	}

	/**
	 * 将InputStream中的数据拷贝到OutputStream中.
	 * 
	 * @param is InputStream
	 * @param os OutputStream
	 * @param buffersize 缓冲区大小
	 * @return 拷贝数据的字节数
	 * @throws IOException 数据拷贝过程中发生异常
	 */
	public static long copyIntput2Output(InputStream is, OutputStream os, int buffersize)
			throws IOException {
		byte[] buffer = new byte[buffersize];
		int bytesRead = 0;
		long size = 0;
		try {
			if ((is == null) || (os == null)) {
				throw new IllegalArgumentException("Specified resource does not exist: " + is
						+ "or" + os + ".");
			}
			// Copies until read returns 0 or -1. For 10000 bytes with a 4096 buffer, reads return
			// 4096, 4096, 1808 and then -1, so size is 10000.
			do {
				bytesRead = is.read(buffer);
				if (bytesRead > 0) {
					size += bytesRead;
					os.write(buffer, 0, bytesRead);
				}
			} while (bytesRead > 0);
			os.flush();
		} finally {
			// Both streams are closed here whether or not the copy succeeded, so callers must not
			// use them afterwards.
			is.close();
			os.close();
		}
		return size;
	}
	
	/**
	 * 读取流内容为字符串，跳过第一行.
	 */
	public static String convertStreamToString(InputStream is) {    
	    
	    StringBuilder sb = new StringBuilder();
	    try {       
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);          
	        String line = null;          
	        // Discards the first line. Each later line is appended with "\n", so a file with only
	        // one line yields "".
	        reader.readLine();
	        while ((line = reader.readLine()) != null) {          
	            sb.append(line + "\n");       
	        }       
	    } catch (IOException e) {       
	        // A read error returns "" instead of partial text. A failed close returns null.
	        sb.delete(0, sb.length());
	    } finally {       
	        try {          
	            is.close();       
	        } catch (IOException e) {          
	            return null;
	        }       
	    }          
	    return sb.toString();

	}     
}
