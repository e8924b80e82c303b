/*
 * Receives a zip upload from the admin page, saves it in the soft temp directory and unpacks it
 * into the soft directory. It then resets the policy version through PolicyVer. add always answers
 * "success" unless saving or unpacking throws, in which case it answers "fail".
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.util.DirPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 客户端上传文件处理类.
 * 
 */
public class ClientUpLoadDMI {

	/**
	 * for uploading and decompressing zip-file into the soft dir.
	 */
	public DSResponse add(DSRequest dsRequest) {

		DSResponse dsResponse = new DSResponse();
		// Stays "success" when no file was uploaded, and the version reset below still runs.
		dsResponse.setData("success");
		List uploadedFiles = dsRequest.getUploadedFiles();
		if ((uploadedFiles != null) && (uploadedFiles.size() > 0)) {
			ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
			InputStream is = file.getInputStream();
			try {
				acceptUploadedZipFile(is);
			} catch (Throwable e) {
				dsResponse.setData("fail");
			}
		}
		// Runs on every call; after a successful unpack it has already run once inside
		// decompressFiles.
		PolicyVer.getInstance().reSetVerVer();
		return dsResponse;
	}
	
	private void acceptUploadedZipFile(InputStream is) throws Throwable{
        // Fixed name, so each upload replaces the previous zip.
        String zipedFile = DirPath.getSoftTempDir() + File.separator + "dazzle.zip";
		OutputStream fos = new FileOutputStream(zipedFile);
		copyIntput2Output(is, fos);
		decompressFiles(zipedFile);
	}
	
	private void decompressFiles(String zipedFile) throws Exception{
		ZipFile zis = new ZipFile(zipedFile);
		try {
		String basedDir = DirPath.getSoftDir();
		// The trailing separator matters for the prefix check. Base "/x/soft/" does not match
		// "/x/softother/a", whereas "/x/soft" would.
		String basedPath = new File(basedDir).getCanonicalPath() + File.separator;
	    Enumeration enu = zis.entries();
	    while(enu.hasMoreElements()){
	    	ZipEntry entry = (ZipEntry)enu.nextElement();
	    	// Entry names are resolved against the soft directory; a name such as "../a" resolves
	    	// outside it and is skipped below.
	    	File nextFile = new File(basedDir + File.separator + entry.getName());
	    	// skip entries that would be written outside the soft dir
	    	if (!nextFile.getCanonicalPath().startsWith(basedPath)) {
	    		continue;
	    	}
			if (entry.isDirectory()) {
				nextFile.mkdirs();
				continue;
			}
			// Zip files need not list parent directories as entries, so they are created here.
			nextFile.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(nextFile);
			// The copy closes both the entry stream and the file stream after each entry.
			copyIntput2Output(zis.getInputStream(entry), os);
	    }
		} finally {
	    	// Closes the zip even when an entry fails. A failure stops the unpacking, leaving
	    	// entries already written in place.
	    	zis.close();
		}
	    PolicyVer.getInstance().reSetVerVer();
	}


	
	public static long copyIntput2Output(InputStream is, OutputStream os) throws IOException {
		// Same copy as in BackupUpLoadDMI: 4096-byte buffer, byte count returned, both streams
		// closed.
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
			do {
				bytesRead = is.read(buffer);
				if (bytesRead > 0) {
					size += bytesRead;
					os.write(buffer, 0, bytesRead);
				}
			} while (bytesRead > 0);
			os.flush();
		} finally {
			is.close();
			os.close();
		}
		return size;
	}
}
