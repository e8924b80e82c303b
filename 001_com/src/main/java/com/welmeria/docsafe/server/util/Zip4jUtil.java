/*
 * Extracts a password-protected zip archive into a directory with zip4j, and closes the archive
 * even when extraction throws.
 */
package com.welmeria.docsafe.server.util;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;

/**
 * zip解包
 */
public class Zip4jUtil {

	/**
	 * 用口令password将zip文件解包到目录dest
	 */
	public static void unzip(File zip, String dest, String password) throws IOException {
		ZipFile zipFile = new ZipFile(zip, password.toCharArray());
		try {
			zipFile.extractAll(dest);
		} finally {
			zipFile.close();
		}
	}
}
