/*
 * Answers client polling by reading the machineid, user and policyname request parameters and
 * writing back one XML document chosen by policy name. doPost forwards to doGet, so both methods
 * behave the same. getXml picks the SetupIni* builder that matches the exact policy name. A
 * missing parameter, an unknown name or an exception inside a builder gives an empty body. A
 * Throwable that escapes in doGet is logged and the body becomes 0, and the writer is closed in
 * finally.
 */
package com.welmeria.docsafe.server.background.servlet;

import com.welmeria.docsafe.server.background.servlet.xml.SetupIniAllEncrypt;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniApproval;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniAuthorizea;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniDept;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniMail;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniMain;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniProcess;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniTempCommand;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniVer;
import com.welmeria.docsafe.server.util.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 客户端开机启动后, 定期请求服务器上的在XML文件来同确定哪些文件需要更新, 本类为文件请求提供服务
 */
public class GetSetupIni extends HttpServlet {

  private static Logger log = Logger.getLogger(GetSetupIni.class);

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {
    
		PrintWriter p = null;
		try {
			String machineid = request.getParameter("machineid");
			String useruuid = request.getParameter("user");
			String policyName = request.getParameter("policyname");
			// Upper-casing here means every builder downstream receives upper-case IDs, however
			// the client spelled them.
			if (machineid != null) machineid = machineid.toUpperCase();
			if (useruuid != null) useruuid = useruuid.toUpperCase();
			// The encoding must be set before getWriter is called, because the writer's charset is
			// fixed once it is obtained.
			response.setCharacterEncoding("utf-8");
			p = response.getWriter();
			
			// 生成xml
			String xml = getXml(machineid, useruuid, policyName);
			
			// A null from a builder becomes an empty body rather than the literal text "null".
			if (Utility.isNull(xml)) {
				xml = "";
			}
			p.print(xml);
		} catch (Throwable ex) {
			log.error("", ex);
			// Failures print 0, so a client can tell an error apart from an empty reply that only
			// means no data.
			p.print(0);
		} finally {
			if (p != null) {
				p.close();
			}
		}
    
  }

  /**
   * 为机器传来的参数返回, 一个合法xml文档
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {
    doGet(request, response);
  }

  /**
   * 根据不同的策略名称, 发送不同的xml文件
   */
  private String getXml(String machineid, String useruuid, String policyName) {
  	try {
  		// 参数非法
  		if ((Utility.isNull(machineid) && Utility.isNull(useruuid)) || Utility.isNull(policyName)) {
  			return "";
  		}
  		
  		// The match is exact and case-sensitive, so "Main" falls through to the empty result. Only
  		// main and approval also receive the user UUID.
  		if (policyName.equals("main")) {
  			return SetupIniMain.getXml(machineid, useruuid);
  		} else if (policyName.equals("ver")) {
  			return SetupIniVer.getXml(machineid);
  		} else if (policyName.equals("dep")) {
  			return SetupIniDept.getXml(machineid);
  		} else if (policyName.equals("authorizea")) {
  			return SetupIniAuthorizea.getXml(machineid);
  		} else if (policyName.equals("mail")) {
  			return SetupIniMail.getXml(machineid);
  		} else if (policyName.equals("approval")) {
  			return SetupIniApproval.getXml(machineid, useruuid);
  		} else if (policyName.equals("process")) {
  			return SetupIniProcess.getXml(machineid);
  		} else if (policyName.equals("allencrypt")) {
  			return SetupIniAllEncrypt.getXml(machineid);
  		} else	if (policyName.equals("tempcommand")) {
  			return SetupIniTempCommand.getXml(machineid);
  		}
  	} catch (Exception e) {
  		// Builder exceptions are only logged, and control falls through to the empty-string return
  		// below.
  		log.error(e);
  	}
    return "";
  }
}
