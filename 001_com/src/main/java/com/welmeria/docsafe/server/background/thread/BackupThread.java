/*
 * Background loop that wakes every five minutes and refreshes T_R_APPLY's validity. During the
 * midnight hour it also backs up configuration data, syncs departments and users from LDAP and any
 * extra domains, and exports logs. It then sleeps one more hour so the same hour does not trigger
 * a second run.
 */
package com.welmeria.docsafe.server.background.thread;

import com.welmeria.docsafe.server.background.recordtime.T_R_APPLY;
import com.welmeria.docsafe.server.dmi.SpecialSyncDMI;
import com.welmeria.docsafe.server.util.BackupConfigInfoUtil;
import com.welmeria.docsafe.server.util.ExportLogUtil;
import com.welmeria.docsafe.server.util.LdapUtil;

import java.util.Date;

import org.apache.log4j.Logger;
import com.welmeria.docsafe.shared.IConstants;

/**
 * 定时备份配置文件信息
 */
public class BackupThread implements Runnable {
	
	private static Logger log = Logger.getLogger(BackupThread.class);
	@Override
	public void run() {
		while(true){
			try{
				Thread.sleep(300000);//5分钟执行一次
				T_R_APPLY.setValid();
				// Hour of the server's local time, 0 to 23.
				int h = (new Date()).getHours();
				if(h == 0){//每天执行一次
					//备份数据库文件
					BackupConfigInfoUtil.backup();
					//从Ldap同步部门和用户
					new LdapUtil().synchroDeptUserFromLdap(true);
					//如果有需要同步的域，则进行同步
					new SpecialSyncDMI().synchroDeptUserFromLdap();
					//导出日志
					ExportLogUtil.getInstance().exportLog();
					Thread.sleep(IConstants.ONE_HOUR);//跳过当前小时，避免重复执行
				}
			}catch(Exception e){
				// Any failure is logged and the loop goes on to the next five-minute cycle.
				log.error(e);
			}
		}
	}
		
}
