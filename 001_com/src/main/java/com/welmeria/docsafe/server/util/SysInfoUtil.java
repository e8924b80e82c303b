/*
 * Reads the system version from upgrade-info.properties in the WEB-INF directory, falling back to
 * info.properties when that file is missing or has no version key. Any read error is swallowed, so
 * the result can be null.
 */
package com.welmeria.docsafe.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/** 
 * 系统信息工具类(系统版本,授权信息,...)
 */
public class SysInfoUtil {

    private static Logger log = Logger.getLogger(SysInfoUtil.class);
	
	/**
	 * 获取系统版本号
	 */
    public static String getVersion(){
		String version = null;
		try{
			Properties props = new Properties();
			
			//是否已经升级过，升级过的话读取WEB-INF/upgrade-info.properties中的版本号
			File updradeFile = new File(DirPath.getWebInfoDir() + "upgrade-info.properties");
			if(updradeFile.exists()){
				FileInputStream in = new FileInputStream(updradeFile);
				try { props.load(in); } finally { in.close(); }
				version = props.getProperty("version");
			}
			
			//如果系统未升级过WEB-INF/upgrade-info.properties版本号为空，则使用最初安装的信息
			if(version == null){
				FileInputStream in = new FileInputStream(DirPath.getWebInfoDir()  + "info.properties");
				try { props.load(in); } finally { in.close(); }
				version = props.getProperty("version");
			}
		}catch(Exception e){}

		return version;
	}
	
}
