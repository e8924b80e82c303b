/*
 * Builds absolute paths to fixed subdirectories of the web root (WEB_BASE) and creates each
 * directory when it is asked for, so callers can write into the returned path at once. Every
 * getter goes through getDir, which returns the path with a trailing separator; getTemplateEncrypt
 * relies on that to append a file name.
 */
package com.welmeria.docsafe.server.util;

import java.io.File;

import com.welmeria.docsafe.server.DocSafeInitServlet;

/**
 * 服务器目录：都在web根目录（DocSafeInitServlet.WEB_BASE）下，不存在时创建
 */
public class DirPath {

	/**
	 * web根目录下的目录，以分隔符结尾
	 */
	private static String getDir(String path) {
		File dir = new File(DocSafeInitServlet.WEB_BASE, path);
		// The directory is created on every request if absent; the result of mkdirs is not
		// checked, so the path is returned either way.
		makeSureDirExist(dir.getPath());
		// The trailing separator lets callers append a file name directly, e.g. getLcaDir() +
		// name.
		return dir.getPath() + File.separator;
	}

	public static void makeSureDirExist(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	// WEB-INF
	public static String getWebInfoDir() {
		return getDir("WEB-INF");
	}

	// 资源目录
	public static String getResourcesDir() {
		return getDir("resources");
	}

	// 授权文件目录
	public static String getLcaDir() {
		return getDir("resources/lca");
	}

	// 配置备份目录
	public static String getBackupDir() {
		return getDir("resources/backup");
	}

	// 恢复文件目录
	public static String getRecoverDir() {
		return getDir("resources/recover");
	}

	// 数据库升级包目录
	public static String getDBSQLDir() {
		return getDir("resources/dbsql");
	}

	// 上传文件目录
	public static String getUploadDir() {
		return getDir("resources/upload");
	}

	// 客户端安装程序目录
	public static String getSoftDir() {
		return getDir("resources/downloads");
	}

	// 客户端升级包临时目录
	public static String getSoftTempDir() {
		return getDir("resources/softtemp");
	}

	// 加密进程模板
	public static String getTemplateEncrypt() {
		return getDir("resources/template") + "encrypt.xml";
	}
}
