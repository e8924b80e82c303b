package com.welmeria.docsafe.server.background.servlet;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.background.thread.ActiveMachines;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GetOnlineNotify extends HttpServlet {
	private static Logger log = Logger.getLogger(GetOnlineNotify.class);
	private Map<String,Integer> activeMachineNum = new HashMap<String,Integer>();
	private static Map<String,Long> machineBhIdMap = new HashMap<String,Long>();
	
	/**
	 * 初始化绑定计算机机器码列表
	 */
	public synchronized static void initMachineBhIdMap(){
		machineBhIdMap.clear();
		
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			//所有绑定且有用户的计算机
			List machines = session.createSQLQuery("select jxjbh,id from sm_computer where bindstatus = 1 and userid is not null").list();
			Iterator iterator = machines.iterator();
			while (iterator.hasNext()) {
				Object machinesObj = iterator.next();
				machineBhIdMap.put((String)((Object[])machinesObj)[0],Long.valueOf(((Object[])machinesObj)[1].toString()));
			}
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取有效且绑定计算机的数量
	 */
	public static int getMachineNum(){
		return machineBhIdMap.keySet().size();
	}
	
	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param httpServletRequest the request send by the client to the server
	 * @param httpServletResponse the response send by the server to the client
	 * @throws  ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)  
	throws ServletException, IOException{
		httpServletResponse.setCharacterEncoding("utf-8");
		httpServletResponse.setHeader("Connection", "keep-alive");
		PrintWriter out = null;
		try {
			out = httpServletResponse.getWriter();
			
			String machineID=httpServletRequest.getParameter("machineid");
			if(machineID==null){
				throw new Exception(I18nUtil.getI18NString("GetOnlineNotify_doGet_schema_wrong"));
			}
			machineID=machineID.toUpperCase();
			Long machineDbId;
			synchronized (GetOnlineNotify.class) {
				//初始化绑定计算机机器码列表
				if (machineBhIdMap.isEmpty()) {
					this.initMachineBhIdMap();
				}
				machineDbId = machineBhIdMap.get(machineID);
			}
			//检测机器码在绑定计算机机器码列表中
			if(machineDbId!=null)
				ActiveMachines.getInstance().updateActiveMachine(machineDbId);
			
			out.print(PolicyVer.getInstance().getXml(machineID));
		} catch (Throwable e) {
			log.error("通知在线计算机失败！", e);
			out.print("0");
		} finally {
			if (out!=null) {
				out.close();
			}
		}
	}   

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param httpServletRequest the request send by the client to the server
	 * @param httpServletResponse the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws ServletException, IOException {
		
		this.doGet(httpServletRequest, httpServletResponse);
	}	
}
