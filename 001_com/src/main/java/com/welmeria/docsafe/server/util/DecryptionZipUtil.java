/*
 * Writes one file into a new password-protected zip using zip4j with standard zip encryption.
 */
package com.welmeria.docsafe.server.util;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * 加密的zip打包
 */
public class DecryptionZipUtil {

	/**
	 * 将文件src打包为带口令的zip文件zip（已有的zip文件被替换）
	 */
	public static void zip(String src, String zip, String password) throws IOException {
		File zipFile = new File(zip);
		// Without this step zip4j would open the existing archive and add src to it instead of
		// starting a new one.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		// password must not be null, since toCharArray would throw NullPointerException.
		ZipFile zipper = new ZipFile(zipFile, password.toCharArray());
		try {
			zipper.addFile(new File(src), parameters);
		} finally {
			// Closing in finally releases the archive even when addFile throws.
			zipper.close();
		}
	}
}
