/*
 * Answers synchronous queries and commands from client machines through one HTTP endpoint. doGet
 * reads the machineid, user, type and data parameters, upper-cases the first two, and passes all
 * four to getXml, which picks a handler by type. Most handlers parse data with DataDigester into a
 * record object, call one method on it with the machine ID, and wrap the outcome with
 * DocsafeUtility.getReturnXml as status "1" or "0". The others query the database through
 * HibernateDataSource or build XML through SetupIniApprovalmessage and SetupIniAuthorizea. Handler
 * failures are logged and become status "0", an empty string or null; doGet writes a null result
 * as an empty body.
 */
package com.welmeria.docsafe.server.background.servlet;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.DataDigester;
import com.welmeria.docsafe.server.background.recordtime.T_R_ALLENCRYPT;
import com.welmeria.docsafe.server.background.recordtime.T_R_APPLY;
import com.welmeria.docsafe.server.background.recordtime.T_R_MOVEINFO;
import com.welmeria.docsafe.server.background.recordtime.T_S_BINDUSER;
import com.welmeria.docsafe.server.background.recordtime.T_S_ISAUTH;
import com.welmeria.docsafe.server.background.recordtime.T_S_MAC;
import com.welmeria.docsafe.server.background.recordtime.T_S_MACHINEINFO;
import com.welmeria.docsafe.server.background.recordtime.T_S_USER;
import com.welmeria.docsafe.server.background.recordtime.T_S_WINDOWSUSER;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniApprovalmessage;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniAuthorizea;
import com.welmeria.docsafe.server.entity.EntityComputer;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class GetReal extends HttpServlet {
	private static Logger log = Logger.getLogger(GetReal.class);
	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param httpServletRequest the request send by the client to the server
	 * @param httpServletResponse the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws ServletException, IOException {
		// Set before any getParameter call, because the request encoding only affects parameters
		// decoded after it is set.
		httpServletRequest.setCharacterEncoding("utf-8");
		httpServletResponse.setCharacterEncoding("utf-8");
		PrintWriter out = null;
		try {
			//查询的方式
			String machineId = httpServletRequest.getParameter("machineid");//查询请求的机器码
			String useruuid = httpServletRequest.getParameter("user");//查询请求的用户
			// Machine ID and user UUID are upper-cased here, so every handler receives them in
			// upper case; either one may still be null.
			if(machineId!=null) machineId = machineId.toUpperCase();
			if(useruuid!=null) useruuid = useruuid.toUpperCase();
			String type = httpServletRequest.getParameter("type");//查询的类型
			String data = httpServletRequest.getParameter("data");//查询的参数
			
			out = httpServletResponse.getWriter();
			String xml = this.getXml(machineId, useruuid, type, data);
			// applystatus, approvalstatus, getauthlog and getselfauthupload return null on bad
			// data, which is written as an empty body rather than the text null.
			if (Utility.isNull(xml)) {
				xml = "";
			}
			
			out.print(xml);
			
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			log.error("",throwable);
			// Anything thrown past getXml's own catch is answered with the bare body 0.
			out.print(0);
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
	
	/**
	 * Dispatch order matters. The three types checked first need only the user or data, so they
	 * are served even with no machineid. Every other type gets an empty string unless
	 * Utility.isNull accepts both machineId and type. An unknown type, or an exception escaping a
	 * handler, also yields an empty string.
	 */
	private String getXml(String machineId, String useruuid, String type, String data) {
		System.out.println(data);
		try {
			//表明是获取机器信息
			if (!Utility.isNull(type)&&type.equals("getmachineid")) {
				return this.getmachineid(machineId, data);
			}
			if (!Utility.isNull(type)&&type.equals("getauthlog")) {
				return this.getauthlog(useruuid, data);
			}
			if (!Utility.isNull(type)&&type.equals("getselfauthupload")) {
				return this.getselfauthupload(useruuid, data);
			}
			//其余类型都需要机器码和类型都有效
			if (Utility.isNull(machineId)||Utility.isNull(type)) {
				return "";
			}
			if (type.equals("reg")) {
				return reg(machineId, data);
			} else if(type.equals("bind")){
				return bind(machineId, data);
			} else if(type.equals("time")){
				return time(machineId, data);
			} else if(type.equals("user")){
				return user(machineId, data);
			} else if(type.equals("auth")){
				return auth(machineId, data);
			} else if(type.equals("ipmac")){
				return this.ipmac(machineId, data);
			} else if(type.equals("applyuser")){
				return this.applyuser(machineId, data);
			} else if(type.equals("approvaluser")){
				return this.approvaluser(machineId, data);
			} else if(type.equals("applystatus")){
				return this.applystatus(machineId,useruuid, data);
			} else if(type.equals("approvalstatus")){
				return this.approvalstatus(machineId,useruuid, data);
			} else if(type.equals("applytotalstatus")){
				return this.applytotalstatus(machineId,useruuid, data);
			} else if(type.equals("getuserkey")){
				return this.getuserkey(machineId,data);
			} else if(type.equals("getserverid")){
				return this.getserverid(machineId,data);
			} else if(type.equals("getmoveinfo")){
				return this.getmoveinfo(machineId,data);
			} else if(type.equals("setmoveinfo")){
				return this.setmoveinfo(machineId,data);
			} else if(type.equals("allencrypt")){
				return this.allencrypt(machineId,data);
			} else if(type.equals("windowsuser")){
				return this.windowsuser(machineId,data);
			} else if(type.equals("test")){
				return this.test(machineId,data);
			}
		} catch(Exception e) {
			log.error(e);
		}
		return "";
	}

	/**
	 * reg, bind, user and auth share one shape. data must be XML that DataDigester maps to the
	 * expected class, otherwise the parse or the cast throws and the reply keeps status 0. On
	 * success the status is whatever the record's method returns.
	 */
	private String reg(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String status = "0";
		try {
			T_S_MACHINEINFO machine = (T_S_MACHINEINFO)digester.parse(new StringReader(data));
			status = machine.reg(machineId);
		} catch(Exception e) {
			log.error(e);
		}
		return DocsafeUtility.getReturnXml(status, "");
	}
	private String bind(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String status = "0";
		try {
			T_S_BINDUSER binduser = (T_S_BINDUSER)digester.parse(new StringReader(data));
			status = binduser.bind(machineId);
		} catch(Exception e) {
			log.error(e);
		}
		return DocsafeUtility.getReturnXml(status, "");
	}
	
	/**
	 * Both parameters are ignored; the description is the server clock in milliseconds since the
	 * epoch.
	 */
	private String time(String machineId, String data) {
		return DocsafeUtility.getReturnXml("1", System.currentTimeMillis()+"");
	}
	
	private String user(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String status = "0";
		try {
			T_S_USER user = (T_S_USER)digester.parse(new StringReader(data));
			status = user.user(machineId);
		} catch(Exception e) {
			log.error(e);
		}
		return DocsafeUtility.getReturnXml(status, "");
	}
	
	private String auth(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String status = "0";
		try {
			T_S_ISAUTH isauth = (T_S_ISAUTH)digester.parse(new StringReader(data));
			status = isauth.auth(machineId);
		} catch(Exception e) {
			log.error(e);
		}
		return DocsafeUtility.getReturnXml(status, "");
	}
	
	private String ipmac(String machineId, String data) {
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			List computers = session.createCriteria(EntityComputer.class).add(Restrictions.eq("jxjbh",machineId)).list();
			// Zero matches and several matches for this machine code both return the bare string
			// 0, not a getReturnXml reply. The finally block still commits the transaction on this
			// early return.
			if (computers.size()!=1) {
				return "0";
			}
			EntityComputer machineinfo = (EntityComputer) computers.get(0);
			T_S_MACHINEINFO machine = new T_S_MACHINEINFO();
			// If getZjzxzj() returns null this line throws, and the reply becomes 0.
			machine.setC_time(machineinfo.getZjzxzj().getTime()+"");
			machine.setC_name(machineinfo.getJxjm());
			machine.setC_oper(machineinfo.getCzxt());
			machine.setC_cpu(machineinfo.getCpu());
			machine.setC_mem(machineinfo.getNc());
			machine.setC_serial(machineinfo.getXlh());
			String ipmac=machineinfo.getIpmacdisplay();
			if (!Utility.isNull(ipmac)) {
				String[] ipmacArray=ipmac.split(";");
				for(String ipmacString:ipmacArray){
					machine.setC_ipmac(ipmacString.split(",")[0], ipmacString.split(",")[1]);
				}
			}
			return machine.toXml();
		} catch(Exception e) {
			log.error(e);
		} finally { 
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
	
	private String applyuser(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String status = "0";
		try {
			T_R_APPLY apply = (T_R_APPLY)digester.parse(new StringReader(data));
			apply.processMessageByRule(machineId, null);
			// applyuser and approvaluser run the same steps. Status becomes 1 only when parsing
			// and processMessageByRule both finish without throwing.
			status = "1";
		} catch(Exception e) {
			log.error(e);
		}
		return DocsafeUtility.getReturnXml(status, "");
	}
	
	private String approvaluser(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String status = "0";
		try {
			T_R_APPLY apply = (T_R_APPLY)digester.parse(new StringReader(data));
			apply.processMessageByRule(machineId, null);
			status = "1";
		} catch(Exception e) {
			log.error(e);
		}
		return DocsafeUtility.getReturnXml(status, "");
	}
	
	private String applystatus(String machineId,String useruuid, String data) {
		try {
			// data is "begin/end" with an optional third field. "0/20/-1" gives begin 0, end 20
			// and isAll true, while "0/20" or "0/20/5" leave isAll false. A missing field or a
			// non-numeric bound throws, and the method returns null.
			int begin = Integer.valueOf(data.split("/")[0]);
			int end = Integer.valueOf(data.split("/")[1]);
			boolean isAll = false;
			if (data.split("/").length>2&&data.split("/")[2].equals("-1")) {
				isAll = true;
			}
			// The total-status XML always comes first, followed by a newline and then the page of
			// records.
			return SetupIniApprovalmessage.getApplyTotalStatusXMl(machineId,useruuid,isAll)+"\n"+SetupIniApprovalmessage.getApplystatusXMl(machineId, useruuid, begin, end, isAll);
		} catch(Exception e) {
			log.error(e);
		}
		return null;
	}
	
	private String approvalstatus(String machineId,String useruuid, String data) {
		try {
			int begin = Integer.valueOf(data.split("/")[0]);
			int end = Integer.valueOf(data.split("/")[1]);
			boolean isAll = false;
			if (data.split("/").length>2&&data.split("/")[2].equals("-1")) {
				isAll = true;
			}
			return SetupIniApprovalmessage.getApplyTotalStatusXMl(machineId,useruuid,isAll)+"\n"+SetupIniApprovalmessage.getApprovalstatusXMl(machineId, useruuid, begin, end, isAll);
		} catch(Exception e) {
			log.error(e);
		}
		return null;
	}
	
	private String applytotalstatus(String machineId,String useruuid, String data) {
		// Only the exact data value -1 requests all records; null or any other value passes false.
		if (data!=null&&data.equals("-1")) {
			return SetupIniApprovalmessage.getApplyTotalStatusXMl(machineId,useruuid,true);
		} else {
			return SetupIniApprovalmessage.getApplyTotalStatusXMl(machineId,useruuid,false);
		}
	}

	private String getuserkey(String machineId, String data) {
		String status = "0";
		String desc = "";
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			// data is used as the user UUID. If no row matches, get(0) throws, so the reply is
			// status 0 with an empty description. The transaction is committed in either case.
			String sql = "select u.userkey from sm_user u where u.useruuid = ? ";
			List result = session.createSQLQuery(sql).setString(0, data).list();
			desc = DocsafeUtility.null2Space(result.get(0));
			status = "1";
		} catch(Exception e) {
			log.error(e);
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return DocsafeUtility.getReturnXml(status, desc);
	}
	
	private String getmachineid(String machineId, String data) {
		DataDigester digester = new DataDigester();
		String jxjbh = null;
		try {
			T_S_MAC mac = (T_S_MAC)digester.parse(new StringReader(data));
			jxjbh = mac.getJxjbh();
		} catch(Exception e) {
			log.error(e);
		}
		// XML the digester cannot parse, or XML with no machine code, gives status 0.
		if (Utility.isNull(jxjbh)) {
			return DocsafeUtility.getReturnXml("0", "");
		} else {
			return DocsafeUtility.getReturnXml("1",jxjbh);
		}
	}
	
	/**
	 * 获取服务器ID
	 * @param machineId
	 * @param data
	 * @return
	 */
	private String getserverid(String machineId, String data) {
		// Both parameters are ignored; the description is the customer ID held by GlobalPara.
		return DocsafeUtility.getReturnXml("1", GlobalPara.getInstance().getCustomeId());
	}
	
	/**
	 * 获取散包文件整合信息
	 * @param machineId
	 * @param data
	 * @return
	 */
	private String getmoveinfo(String machineId, String data) {
		// data is passed to T_R_MOVEINFO without parsing, and its result is returned unchanged.
		return T_R_MOVEINFO.getmoveinfo(data);
	}
	
	/**
	 * 设置整合信息
	 * @param machineId
	 * @param data
	 * @return
	 */
	private String setmoveinfo(String machineId, String data) {
		DataDigester digester = new DataDigester();
		try {
			T_R_MOVEINFO moveinfo = (T_R_MOVEINFO)digester.parse(new StringReader(data));
			// Unlike reg, the status here depends only on whether parsing or setmoveinfo threw,
			// not on a returned value; allencrypt below works the same way.
			moveinfo.setmoveinfo(machineId);
		} catch(Exception e) {
			log.error(e);
			return DocsafeUtility.getReturnXml("0", "");
		}
		return DocsafeUtility.getReturnXml("1", "");
	}
	
	/**
	 * 所有文件加密
	 * @param machineId
	 * @param data
	 * @return
	 */
	private String allencrypt(String machineId, String data) {
		DataDigester digester = new DataDigester();
		try {
			T_R_ALLENCRYPT allencrypt = (T_R_ALLENCRYPT)digester.parse(new StringReader(data));
			allencrypt.changeStatus(machineId);
		} catch(Exception e) {
			log.error(e);
			return DocsafeUtility.getReturnXml("0", "");
		}
		return DocsafeUtility.getReturnXml("1", "");
	}
	
	/**
	 * 用户登录信息
	 * @param machineId
	 * @param data
	 * @return
	 */
	private String windowsuser(String machineId, String data) {
		DataDigester digester = new DataDigester();
		try {
			T_S_WINDOWSUSER windowsUser = (T_S_WINDOWSUSER)digester.parse(new StringReader(data));
			// The reply is whatever insertDB returns; only an exception from parsing or from
			// insertDB produces status 0 here.
			return windowsUser.insertDB(machineId);
		} catch(Exception e) {
			log.error(e);
			return DocsafeUtility.getReturnXml("0", "");
		}
	}
	
	private String getauthlog(String useruuid, String data) {
		try {
			// Same begin/end format as applystatus, without the -1 flag; for example, "10/20"
			// passes 10 and 20.
			int begin = Integer.valueOf(data.split("/")[0]);
			int end = Integer.valueOf(data.split("/")[1]);
			return SetupIniAuthorizea.getAuthlogXMl(useruuid,begin,end);
		} catch(Exception e) {
			log.error(e);
		}
		return null;
	}
	
	private String getselfauthupload(String useruuid, String data) {
		try {
			int begin = Integer.valueOf(data.split("/")[0]);
			int end = Integer.valueOf(data.split("/")[1]);
			return SetupIniAuthorizea.getSelfauthupload(useruuid, begin, end);
		} catch(Exception e) {
			log.error(e);
		}
		return null;
	}
	
	//测试用
	private String test(String machineId, String data) { 
		// Always status 1, whatever the parameters.
		return DocsafeUtility.getReturnXml("1", "");
	}
}
