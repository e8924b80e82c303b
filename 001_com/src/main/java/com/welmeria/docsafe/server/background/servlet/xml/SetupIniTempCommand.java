/*
 * Queues one-shot remote commands per machine in memory and hands them out as XML. setCommandMap
 * resolves the machine id to a jxjbh value through PolicyVer, then stores [timestamp, command
 * type] pairs under that key. getXml reads the list stored under its argument, emits entries
 * younger than validTime, then removes the whole list so each command is handed out once. All map
 * access holds the class lock.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.DocSafeRemoteServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.welmeria.docsafe.shared.Constant;
import com.welmeria.docsafe.shared.IConstants;

public class SetupIniTempCommand {

	private static Logger log = Logger.getLogger(SetupIniTempCommand.class);
	/**
	 * Age limit in milliseconds; older commands are dropped when read.
	 */
	private static long validTime = IConstants.ONE_MINUTE;

	private static StringBuffer sb = new StringBuffer();
	/**
	 * Key is jxjbh; each value holds Long[2] pairs of {timestamp ms, command type}.
	 */
	private static Map<String, List<Long[]>> commandMap = new HashMap<String, List<Long[]>>();
	
	public static void setCommandMap(String machineId, long commandType) {
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		String jxjbh = null;
		try {
			// If the lookup fails, jxjbh stays null and the command is stored under a null key,
			// which HashMap allows.
			jxjbh = PolicyVer.getJxjbhByID(machineId, session);
		} 
		catch(Exception e) {
			log.error(e);
		}
		finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//添加或者修改命令的时候，记录当前时间戳
		long currentTime = System.currentTimeMillis();

		// The database lookup above runs outside this lock; only the map update is serialized.
		synchronized (SetupIniTempCommand.class) {
			List<Long[]> commandList = commandMap.get(jxjbh);
			if (commandList == null) {
				commandList = new ArrayList<Long[]>();
				commandMap.put(jxjbh, commandList);
			}
			// 互斥命令只保留最新的一个
			for (Long[] commandContent : commandList) {
				if (isHC(commandContent[1]) && isHC(commandType)) {
					// 记录当前时间戳
					commandContent[0] = currentTime;
					commandContent[1] = commandType;
					return;
				}
			}
			Long[] commandContent = new Long[2];
			commandContent[0] = currentTime;
			commandContent[1] = commandType;
			commandList.add(commandContent);
		}
	}

	/**
	 * Returns 0 when nothing is queued under this key, otherwise the current time, so a pending
	 * command reports a newer version on every call.
	 */
	public static synchronized long getCommandVer(String machineId) {
		if(commandMap.get(machineId) == null)
			return 0;
		else
			return System.currentTimeMillis();
	}
	
	public static synchronized String getXml(String machineId) {
		sb.delete(0, sb.length());
		List<Long[]> commandList = commandMap.get(machineId);
		if (commandList == null || commandList.size() == 0) {
			sb.append("<t_s_tempcommand>\n");
			sb.append("</t_s_tempcommand>");
		} else {
			sb.append("<t_s_tempcommand>\n");
			for (Long[] commandContent : commandList) {
				//如果该命令有效（效期内）
				if(commandContent[0] > (System.currentTimeMillis() - validTime)){
					sb.append("	<ls>\n");
					sb.append("		<id>" + commandContent[1] + "</id>\n");
					sb.append("		<affecttime></affecttime>\n");
					sb.append("		<desc>" + DocSafeRemoteServiceImpl.getRemoteControlMessageType(commandContent[1].intValue()) + "</desc>\n");
					sb.append("	</ls>\n");
				}
			}
			sb.append("</t_s_tempcommand>");

			// Removed even when every entry had expired, so stale commands are discarded.
			commandMap.remove(machineId);
		}
		return sb.toString();
	}

	/**
	 * True for the shutdown, restart, stop and uninstall command types.
	 */
	private static boolean isHC(Long commandId) {
		if (commandId == Constant.COMMAND_SHUTDOWN || commandId == Constant.COMMAND_RESTART || commandId == Constant.COMMAND_STOP || commandId == Constant.COMMAND_UNINSTALL) {
			return true;
		}
		return false;
	}
}
