/*
 * Calls the endpoint agents' servlets over the running web app, then reads the database and
 * in-memory server state to check what each call changed. post() form-encodes name/value pairs,
 * update() runs one SQL statement on its own connection, and value() reads a single result. Each
 * test first starts the web app, then inserts the rows it needs, often a sm_computer row keyed by
 * a machine number (jxjbh), and then plays the agent's calls in the order an agent makes them. The
 * tests show that machine ids sent in lower case are stored and matched in upper case.
 */
package com.welmeria.docsafe.server.background.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welmeria.docsafe.WebApp.value;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;

import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniTempCommand;
import com.welmeria.docsafe.server.background.thread.ActiveMachines;
import com.welmeria.docsafe.shared.Constant;

/**
 * The endpoint agents' servlets as an agent calls them (form parameters, XML in "data", a deflated
 * batch), answered by the running web app. Each test uses its own machine ids. The web app's
 * threads do not touch these rows meanwhile: ActiveMachines drops a machine only after three quiet
 * minutes, BackupThread expires applications older than seven days (these are new).
 */
public class AgentServletsIT {

	/**
	 * Runs before each test so every servlet call finds the web app up; a test can be run alone
	 * this way.
	 */
	@Before
	public void start() throws Exception {
		WebApp.start();
	}

	/**
	 * Params alternate name and value. Only the values are URL-encoded in UTF-8, and the first
	 * pair gets no '&'. For example, post("GetReal", "type", "reg", "machineid", "x") sends
	 * type=reg&machineid=x. An odd count throws when it reads the missing value.
	 */
	private static String post(String servlet, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return WebApp.request(servlet, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8")).text();
	}

	private static void update(String sql) throws Exception {
		// try-with-resources closes the statement and the connection even when the SQL fails.
		try (Connection connection = WebApp.connection(); Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}

	@Test
	public void registeredMachineIsBoundToANewUser() throws Exception {
		String info = "<t_s_machineinfo><c_time>1700000000000</c_time><c_name>PC-IT</c_name><c_oper>Windows 7</c_oper>"
				+ "<c_ipmac><c_ls><c_ip>10.1.1.1</c_ip><c_mac>AA-BB-CC-00-00-01</c_mac></c_ls></c_ipmac><c_serial>ITSN1</c_serial></t_s_machineinfo>";
		// The machine id is sent in lower case here, yet the row below is found as ITREG1.
		assertTrue(post("GetReal", "type", "reg", "machineid", "itreg1", "data", info).contains("<c_status>1</c_status>"));
		// ipmacdisplay joins the reported IP and MAC with a comma.
		assertEquals("10.1.1.1,AA-BB-CC-00-00-01", value("select ipmacdisplay from sm_computer where jxjbh = 'ITREG1'"));

		// Department code "001" binds the new user to department 1 with role 6, as the query below
		// requires.
		post("GetReal", "type", "bind", "machineid", "ITREG1",
				"data", "<t_s_binduser><c_username>itbind</c_username><c_pwd>pw</c_pwd><c_depid>001</c_depid></t_s_binduser>");
		// Returns null unless a user exists with exactly this name, role and department; the next
		// assertEquals then compares it with the machine's userid.
		String userId = value("select id from sm_user where username = 'itbind' and roleid = 6 and deptid = 1");
		assertEquals(userId, value("select userid from sm_computer where jxjbh = 'ITREG1'"));
	}

	/** A bind that fails after the user is saved (a department without a parent) leaves no user behind. */
	@Test
	public void failedBindLeavesNoUser() throws Exception {
		// The department has no parent, which makes the bind fail after the user row has been
		// written.
		update("insert into sm_department (id, name, code, parentID) values (9111, 'itbind部门', '091', null)");
		try {
			assertTrue(post("GetReal", "type", "bind", "machineid", "ITBIND2",
					"data", "<t_s_binduser><c_username>itbindfail</c_username><c_pwd>pw</c_pwd><c_depid>9111</c_depid></t_s_binduser>")
					.contains("<c_status>0</c_status>"));
			// The user saved before the failure must not remain.
			assertNull(value("select id from sm_user where username = 'itbindfail'"));
		} finally {
			// The finally block removes the rows even if an assertion fails, so a rerun can insert
			// id 9111 again.
			update("delete from sm_user where username = 'itbindfail'");
			update("delete from sm_department where id = 9111");
		}
	}

	@Test
	public void unknownSerialWithoutMacFindsNoMachine() throws Exception {
		// This machine row has a number but no serial and no MAC, so the lookup by an unknown
		// serial must not pick it up.
		update("insert into sm_computer (jxjbh) values ('ITNOSN1')");
		assertTrue(post("GetReal", "type", "getmachineid", "machineid", "ITNEW1", "data", "<t_s_mac><c_serial>ITSN-UNKNOWN</c_serial></t_s_mac>")
				.contains("<c_status>0</c_status>"));
	}

	@Test
	public void heartbeatMarksTheBoundMachineAndAnswersNewVersions() throws Exception {
		update("insert into sm_computer (jxjbh, userid, bindstatus) values ('ITBEAT1', 1, '1')");
		long id = Long.parseLong(value("select id from sm_computer where jxjbh = 'ITBEAT1'"));
		// Reloads the machine-number-to-id map so the row just inserted is known to the heartbeat.
		GetOnlineNotify.initMachineBhIdMap(); // as the console's binding does
		// The lower-case id must still resolve to ITBEAT1.
		String before = post("GetOnlineNotify", "machineid", "itbeat1");
		// ActiveMachines records machines by their database id, not their number.
		assertTrue(ActiveMachines.getInstance().getActiveMachines().contains(id));

		PolicyVer.getInstance().reSetMainVer(); // as resetPolicyVer(1) does after a strategy change
		String after = post("GetOnlineNotify", "machineid", "ITBEAT1");
		// The text up to the first </ver> must change after the main version is reset.
		assertNotEquals(before.substring(0, before.indexOf("</ver>")), after.substring(0, after.indexOf("</ver>")));
		// The tail from the entry named ver onward must stay the same.
		assertEquals(before.substring(before.indexOf("<na>ver</na>")), after.substring(after.indexOf("<na>ver</na>")));
	}

	@Test
	public void batchChunksLandInTheLogs() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Each chunk is written as a 4-byte big-endian length followed by its UTF-8 bytes, and the
		// whole stream is deflated. Closing the stream at the end of the try finishes the
		// deflater; without that, bytes would miss the final block.
		try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
			// The first chunk is the machine id, which the checks below find in upper case; the
			// other three are one document log, one print log and one mail log.
			for (String chunk : new String[] { "itbatch1",
					"<t_r_document><c_time>1700000001000</c_time><c_filepath>C:\\plan.doc</c_filepath><c_dense>1</c_dense><c_doctype>1</c_doctype>"
							+ "<c_status>1</c_status><c_oper>2</c_oper></t_r_document>",
					"<t_r_print><c_time>1700000002000</c_time><c_documentname>plan.doc</c_documentname><c_status>1</c_status>"
							+ "<c_totalpages>3</c_totalpages><c_pagesprinted>2</c_pagesprinted><c_filesize>100</c_filesize></t_r_print>",
					"<t_r_docmail><c_time>1700000003000</c_time><c_filepath>C:\\mail.doc</c_filepath><c_dense>1</c_dense><c_doctype>1</c_doctype>"
							+ "<c_mode>2</c_mode></t_r_docmail>" }) {
				byte[] utf8 = chunk.getBytes("UTF-8");
				out.writeInt(utf8.length);
				out.write(utf8);
			}
		}
		String answer = WebApp.request("DataReceiveServlet", "application/octet-stream", bytes.toByteArray()).text();
		assertTrue(answer.contains("<c_status>1</c_status>"));
		assertEquals("C:\\plan.doc", value("select filepath from log_document where machineID = 'ITBATCH1'"));
		assertEquals("2", value("select pagesprinted from log_print where machineID = 'ITBATCH1'"));
		// The mail log keeps its file path and the mode 2 sent in c_mode.
		assertEquals("C:\\mail.doc 2", value("select concat(filepath, ' ', mode) from log_documail where machineID = 'ITBATCH1'"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void queuedCommandIsAnsweredOnceAndExpires() throws Exception {
		update("insert into sm_computer (jxjbh) values ('ITCMD1')");
		String id = value("select id from sm_computer where jxjbh = 'ITCMD1'");
		// setCommandMap takes the machine's database id, but the map read below is keyed by its
		// number ITCMD1.
		SetupIniTempCommand.setCommandMap(id, Constant.COMMAND_RESTART); // as RemoteControlMessage queues it
		// Checks that the heartbeat does not report a tempcommand version of 0 once a command is
		// queued.
		assertFalse(post("GetOnlineNotify", "machineid", "ITCMD1").contains("<na>tempcommand</na>\n\t\t<ver>0<"));
		// The first fetch of tempcommand lists the queued command.
		assertTrue(post("GetSetupIni", "machineid", "ITCMD1", "policyname", "tempcommand").contains("<id>4097</id>"));
		// A second fetch lists nothing, so each command is answered once.
		assertFalse(post("GetSetupIni", "machineid", "ITCMD1", "policyname", "tempcommand").contains("<ls>"));

		SetupIniTempCommand.setCommandMap(id, Constant.COMMAND_SHUTDOWN);
		Field map = SetupIniTempCommand.class.getDeclaredField("commandMap");
		map.setAccessible(true);
		((Map<String, List<Long[]>>) map.get(null)).get("ITCMD1").get(0)[0] -= 61000;
		assertFalse(post("GetSetupIni", "machineid", "ITCMD1", "policyname", "tempcommand").contains("<ls>"));
	}

	/**
	 * Builds an application with two approval nodes, each with one approver, ITA1 or ITA2. status1
	 * and status2 are those approvers' statuses, and curnode is the current node. For example,
	 * apply(x, 1, 2, 1) means node 1 has approved (2) and node 2 is still at 1. c_time is the
	 * current time.
	 */
	private static String apply(String applicant, int curnode, int status1, int status2) {
		String node = "<ls><nodename>n%d</nodename><nodeid>ITN%d</nodeid><nodeno>%d</nodeno><usernum>1</usernum><selectuser>0</selectuser><rules>1</rules>"
				+ "<userls><ls><username>a%d</username><userid>{ITA%d}</userid><status>%d</status><isselectuser>0</isselectuser></ls></userls></ls>";
		return "<t_r_apply><c_applyid>ITAP1</c_applyid><c_time>" + System.currentTimeMillis() + "</c_time><c_status>1</c_status><c_userid>"
				+ applicant + "</c_userid><c_type>2</c_type><c_curnode>" + curnode + "</c_curnode><c_nodels>"
				+ String.format(node, 1, 1, 1, 1, 1, status1) + String.format(node, 2, 2, 2, 2, 2, status2) + "</c_nodels></t_r_apply>";
	}

	@Test
	public void approvalMovesTheApplicationToTheNextNodeThenEndsIt() throws Exception {
		// The useruuid values match the userid of the approvers in the XML, so the servlet can
		// find these users.
		update("insert into sm_user (id, username, deptid, roleid, useruuid) values (9101, 'ita1', 1, 5, '{ITA1}'), (9102, 'ita2', 1, 5, '{ITA2}')");
		// Each approver's machine is bound to its user, so a call from ITAPP1 or ITAPP2 acts as
		// that approver.
		update("insert into sm_computer (jxjbh, userid, bindstatus) values ('ITAPP1', 9101, '1'), ('ITAPP2', 9102, '1')");
		post("GetReal", "type", "applyuser", "machineid", "ITAPPLY", "data", apply("{ITAPPLICANT}", 0, 1, 1));
		// A new application (curnode 0) is logged with status 1 at node 1.
		assertEquals("1 1", value("select concat(status, ' ', curnode) from log_apply where applyid = 'ITAP1'"));

		// Node 1's approver approves, which moves the application to node 2 while its status stays
		// 1.
		post("GetReal", "type", "approvaluser", "machineid", "ITAPP1", "data", apply("{ITAPPLICANT}", 1, 2, 1));
		assertEquals("1 2", value("select concat(status, ' ', curnode) from log_apply where applyid = 'ITAP1'"));
		// The second approver's pending list now includes ITAP1.
		assertTrue(post("GetReal", "type", "approvalstatus", "machineid", "ITAPP2", "data", "1/10").contains("<c_applyid>ITAP1</c_applyid>"));

		post("GetReal", "type", "approvaluser", "machineid", "ITAPP2", "data", apply("{ITAPPLICANT}", 2, 2, 2));
		// After the last node approves, the status becomes 2 and curnode stays 2.
		assertEquals("2 2", value("select concat(status, ' ', curnode) from log_apply where applyid = 'ITAP1'"));
	}
}
