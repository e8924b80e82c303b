/*
 * Integration tests that call DocSafeRemoteServiceImpl directly, each time with a mock request on
 * the test thread whose session holds a user. They then check the database rows the call leaves
 * and the XML that PolicyVer and the SetupIni builders produce for computer POLPC1. seed runs once
 * per class and creates two departments (001.861 and its child 001.861.862), one user in each, a
 * computer bound to the first user, and an admin Impl. All tests share that static state, and each
 * adds its own rows with "pol" names and reads results back through WebApp.value.
 */
package com.welmeria.docsafe.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welmeria.docsafe.WebApp.insert;
import static com.welmeria.docsafe.WebApp.value;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.background.servlet.GetOnlineNotify;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniAllEncrypt;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniApproval;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniTempCommand;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.shared.Constant;

/**
 * The console's RPC calls on computers, strategies, print/mail, full encryption, flows and remote
 * control, made on the Impl as the RPC servlet makes them, and what the agent then gets.
 */
public class DocSafeRemoteServiceImplPolicyIT {

	/**
	 * Created before the class runs and deleted after it; the export test unzips into it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Ids of the seeded rows, set once in seed and read by every test.
	 */
	private static long deptA, deptB, user1, user2, computer1;
	/**
	 * Acts as user id 1 with no uuid in department 1.
	 */
	private static DocSafeRemoteServiceImpl admin;

	@BeforeClass
	public static void seed() throws Exception {
		// Runs before any row is inserted through WebApp.insert.
		WebApp.start();
		deptA = insert("insert into sm_department (name, code, parentID, share) values ('pol部门', '001.861', 1, '1')");
		// The child's code extends the parent's code by ".862" and its parentID is deptA, so
		// applying something to 001.861 "with children" is expected to reach it.
		deptB = insert("insert into sm_department (name, code, parentID, share) values ('pol下级', '001.861.862', " + deptA + ", '1')");
		user1 = user("poluser1", "POLU1", 6, deptA);
		user2 = user("poluser2", "POLU2", 6, deptB);
		// Bound ('1') to user1 under jxjbh POLPC1, the key every agent-side getXml call below
		// passes.
		computer1 = insert("insert into sm_computer (jxjbh, jxjm, userid, bindstatus) values ('POLPC1', 'polpc1', " + user1 + ", '1')");
		admin = rpc(1L, null, 1L);
	}

	/**
	 * Every user starts with both message versions at '1', which
	 * approveAnApplicationThroughItsNodes compares against; role 6 is used for plain users and 5
	 * for an approver.
	 */
	private static long user(String name, String uuid, int role, long dept) throws Exception {
		return insert("insert into sm_user (username, password, miji, share, roleid, deptid, useruuid, applyresultmessageVer, approvalmessageVer) values ('"
				+ name + "', 'MTIzNDU2', '1', '1', " + role + ", " + dept + ", '" + uuid + "', '1', '1')");
	}

	/** The Impl with the thread's request holding the logged-in user, as the servlet calls it. */
	private static DocSafeRemoteServiceImpl rpc(Long id, String uuid, Long dept) {
		// The session attribute "user" below carries the id, uuid and department that the Impl
		// acts as.
		final MockHttpServletRequest request = new MockHttpServletRequest("POST", "/dazzle/DocSafeRemoteService");
		EntityUser user = new EntityUser();
		user.setId(id);
		user.setUseruuid(uuid);
		user.setDeptid(dept);
		request.getSession().setAttribute("user", user);
		// The instance initializer puts a fresh ThreadLocal holding the mock into
		// perThreadRequest; a ThreadLocal value is only seen on the thread that set it, so the
		// Impl must be called from the test thread that built it.
		return new DocSafeRemoteServiceImpl() {
			{
				perThreadRequest = new ThreadLocal<HttpServletRequest>();
				perThreadRequest.set(request);
			}
		};
	}

	/** The main policy version changed, and the agent's next version answer (GetSetupIni) carries it. */
	private static void assertAgentGetsANewMainVersion(String before) throws Exception {
		// Reads row 1 of sm_policyver, the single row holding the main version.
		String ver = value("select mainVer from sm_policyver where id = 1");
		assertNotEquals(before, ver);
		// Matches the exact tag layout, a newline plus two tabs between <na> and <ver>, so a
		// change in the XML's indentation fails this check.
		assertTrue(PolicyVer.getInstance().getXml("POLPC1").contains("<na>main</na>\n\t\t<ver>" + ver + "</ver>"));
	}

	@Test
	public void preBindAndUnbindComputers() throws Exception {
		// Inserted without bindstatus, so the computer starts unbound.
		long pc = insert("insert into sm_computer (jxjbh, jxjm, userid) values ('POLPCBIND', 'polbind', " + user2 + ")");
		// Rebuilds the map first, so the baseline count reflects the rows present now.
		GetOnlineNotify.initMachineBhIdMap();
		int bound = GetOnlineNotify.getMachineNum();
		// Ids go in as a ";"-terminated list; the test expects mode 1 to bind and add one to the
		// machine count, and mode 3 to clear userid and take it away again.
		admin.saveComputerBindBatch(pc + ";", 1);
		assertEquals("1", value("select bindstatus from sm_computer where id = " + pc));
		assertEquals(bound + 1, GetOnlineNotify.getMachineNum());
		admin.saveComputerBindBatch(pc + ";", 3);
		assertNull(value("select userid from sm_computer where id = " + pc));
		assertEquals(bound, GetOnlineNotify.getMachineNum());
		// At least 1 rather than exactly 1, because other unbound rows may already exist.
		assertTrue(((Long) admin.getSystemMessage().get("unbindnum")) >= 1);
	}

	@Test
	public void strategiesForADepartmentWithAndWithoutItsChildren() throws Exception {
		// Item keys are an offset plus the strategy id. With process id 42, for example, the key
		// is 610000 + 42 = 610042.
		long process = insert("insert into sm_strategy (name, type, sort) values ('pol进程', '进程策略', '办公软件')");
		long auth = insert("insert into sm_strategy (name, type, sort) values ('pol授权', '参数策略', '授权')");
		Map<Long, Long> items = new HashMap<Long, Long>();
		items.put(200001L, 1L); // system strategy 1 applied
		items.put(610000L + process, 11L); // the process strategy as decrypt process, applied
		items.put(510000L + auth, 1L); // a parameter strategy whose key is above 500000 too
		String mainVer = value("select mainVer from sm_policyver where id = 1");
		// The third argument, false, keeps the strategies on the department itself; the test then
		// expects no rows for the child department or its user.
		admin.applyStrategy("001.861", "部门", false, true, items, null);
		// One department row per item in the map, so three.
		assertEquals("3", value("select count(*) from sm_strategytodept where deptcode = '001.861'"));
		assertEquals("0", value("select count(*) from sm_strategytodept where deptcode = '001.861.862'"));
		assertEquals("0", value("select count(*) from sm_strategytouser where userid = " + user2));
		// Only the process strategy, sent with value 11 under a 61xxxx key, is expected to be
		// stored with decryptProcess 1.
		assertEquals("1", value("select decryptProcess from sm_strategytouser where userid = " + user1 + " and strategyid = " + process));
		assertEquals("0", value("select decryptProcess from sm_strategytouser where userid = " + user1 + " and strategyid = " + auth));
		assertAgentGetsANewMainVersion(mainVer);
		// The same call with children included is expected to give the child department and its
		// user all three items as applied.
		admin.applyStrategy("001.861", "部门", true, true, items, null);
		assertEquals("3", value("select count(*) from sm_strategytodept where deptcode = '001.861.862'"));
		assertEquals("3", value("select count(*) from sm_strategytouser where userid = " + user2 + " and apply = 1"));
	}

	@Test
	public void copyAndRemoveAParameterStrategy() throws Exception {
		long source = insert("insert into sm_strategy (name, type, sort) values ('pol明文', '参数策略', '明文路径')");
		insert("insert into sm_strategyunencryptpath (policyid, name) values (" + source + ", 'D:/pol')");
		// Assigning the source to user2 is what makes canRemove refuse it below.
		insert("insert into sm_strategytouser (userid, strategyid, decryptProcess, apply) values (" + user2 + ", " + source + ", 0, 1)");
		long copy = insert("insert into sm_strategy (name, type, sort) values ('pol明文2', '参数策略', '明文路径')");
		// The target comes first: the copy receives the source's unencrypted path.
		admin.copyStrategyPara(copy, source);
		assertEquals("D:/pol", value("select name from sm_strategyunencryptpath where policyid = " + copy));
		assertFalse(admin.canRemove(source, Constant.CAN_REMOVE_STRATEGY)); // a user has it
		assertTrue(admin.canRemove(copy, Constant.CAN_REMOVE_STRATEGY));
		// The test expects removal to delete the strategy, its paths and its user rows, and to
		// leave the copy's path in place.
		admin.removeStrategy(source);
		assertEquals("0", value("select count(*) from sm_strategy where id = " + source));
		assertEquals("0", value("select count(*) from sm_strategyunencryptpath where policyid = " + source));
		assertEquals("0", value("select count(*) from sm_strategytouser where strategyid = " + source));
		assertEquals("1", value("select count(*) from sm_strategyunencryptpath where policyid = " + copy));
	}

	@Test
	public void exportAnOfflineStrategyFile() throws Exception {
		long user = user("polexport", "POLUE", 6, deptA);
		// A user with no strategies is expected to get the message "无可导出策略", and an id with no
		// user is expected to get null.
		assertEquals("无可导出策略", admin.canExportStrategy(String.valueOf(user)));
		assertNull(admin.canExportStrategy("999999"));
		Map<Long, Long> items = new HashMap<Long, Long>();
		items.put(200001L, 1L);
		// This overload takes user ids as a string rather than a department code.
		admin.applyStrategy(String.valueOf(user), items, null);
		// Once the user has something to export, the answer is the user's name.
		assertEquals("polexport", admin.canExportStrategy(String.valueOf(user)));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("datelimit", "1");
		params.put("validdateb", "2030-01-01");
		params.put("validdatee", "2030-02-01");
		params.put("offlinevertype", "1");
		params.put("password", "Ab123456");
		// The answer is the name of a zip in the resources "strategy" folder, locked with the
		// given password; the XML inside it has the same base name with .xml.
		String name = admin.exportStrategy(String.valueOf(user), false, params);
		Zip4jUtil.unzip(new File(DirPath.getResourcesDir() + "strategy", name), folder.getRoot().getPath(), "Ab123456");
		String xml = new String(Files.readAllBytes(new File(folder.getRoot(), name.replace(".zip", ".xml")).toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.startsWith("<t_policy_export>") && xml.contains("<validdatee>2030-02-01</validdatee>"));
		// Month 13 is not a valid date, and the test expects no file (null).
		params.put("validdatee", "2030-13-01");
		assertNull(admin.exportStrategy(String.valueOf(user), false, params));
	}

	@Test
	public void printAndMailSettings() throws Exception {
		long printer = insert("insert into sm_strategyprintlist (printname) values ('polprinter')");
		String mainVer = value("select mainVer from sm_policyver where id = 1");
		// The printer id is passed as a string; the test expects the department row, user1's row
		// and user1's printer link.
		admin.applyPrint("001.861", "部门", false, 1, true, true, false, "", String.valueOf(printer));
		assertEquals("1", value("select ctltype from sm_strategyprint where deptcode = '001.861'"));
		assertEquals("1", value("select ctltype from sm_strategyprint where userid = " + user1));
		assertEquals(String.valueOf(printer), value("select printid from sm_strategyprintlisttouser where userid = " + user1));
		assertAgentGetsANewMainVersion(mainVer);
		// 应用到: the users chosen in the picker
		String users = user1 + "," + user2;
		admin.applyMail(users, true, "smtp.pol", "465", "u1@pol", "");
		// group_concat joins one port per user row, so two users give "465,465".
		assertEquals("465,465", value("select group_concat(port) from sm_strategymail where userid in (" + users + ")"));
		assertEquals("smtp.pol", value("select mailserver from sm_strategymail where userid = " + user1));
		// The user-list overload with mode 2 is expected to overwrite both users' ctltype.
		admin.applyPrint(users, 2, true, true, false, "", "");
		assertEquals("2,2", value("select group_concat(ctltype) from sm_strategyprint where userid in (" + users + ")"));
	}

	@Test
	public void startFullEncryption() throws Exception {
		admin.applyAllEncrypt(String.valueOf(user1), "doc,xls", "1", "2");
		String ver = value("select ver from sm_strategyallencrypt where valid = 1 and userid = " + user1);
		// The agent's version answer is expected to carry the ver stored on the valid row.
		assertTrue(PolicyVer.getInstance().getXml("POLPC1").contains("<na>allencrypt</na>\n\t\t<ver>" + ver + "</ver>"));
		String xml = SetupIniAllEncrypt.getXml("POLPC1");
		assertTrue(xml, xml.contains("<action>1</action>") && xml.contains("<pa>xls</pa>"));
		// Checked after SetupIniAllEncrypt has built the agent's XML; by then the user's row is
		// expected to hold valid 0 and status 1.
		assertEquals("0,1", value("select concat(valid, ',', status) from sm_strategyallencrypt where userid = " + user1));
	}

	@Test
	public void copyAssignAndRemoveAFlow() throws Exception {
		long approver = user("pol审批", "POLA0", 5, deptA);
		// b'1' is a bit literal for the applydecrypt column.
		long flow = insert("insert into sm_flow (name, applydecrypt) values ('pol流程', b'1')");
		long node = insert("insert into sm_node (name, indexs, number, flowid) values ('pol节点', 1, '1', " + flow + ")");
		insert("insert into sm_nodeuser (nodeid, userid) values (" + node + ", " + approver + ")");
		long copy = insert("insert into sm_flow (name, applydecrypt) values ('pol流程2', b'1')");
		// The source comes first, then the target; the test expects the node and its approver to
		// be copied.
		admin.copyFlow(String.valueOf(flow), String.valueOf(copy));
		assertEquals("1", value("select count(*) from sm_node n, sm_nodeuser u where u.nodeid = n.id and n.flowid = " + copy + " and u.userid = " + approver));
		// With true, the test expects the child department and user1 to get the flow as well.
		admin.setDeptFlow("001.861", true, String.valueOf(copy));
		assertEquals(String.valueOf(copy), admin.getDeptFlow(String.valueOf(deptB)));
		assertEquals(String.valueOf(copy), value("select flowid from sm_user where id = " + user1));
		assertTrue(SetupIniApproval.getXml("POLPC1", null).contains("<approvalid>" + copy + "</approvalid>"));
		// The test expects removing the copy to drop its nodes and the department's flow, while
		// the source flow keeps its node.
		assertTrue(admin.removeFlow(copy, "flow"));
		assertEquals("0", value("select count(*) from sm_node where flowid = " + copy));
		assertNull(admin.getDeptFlow("001.861"));
		assertEquals("1", value("select count(*) from sm_node where flowid = " + flow));
	}

	@Test
	public void approveAnApplicationThroughItsNodes() throws Exception {
		// The application belongs to POLU1, user1's uuid, and sits at node 1 of 2, so the result
		// version that changes at the end is user1's.
		long apply = insert("insert into log_apply (time, applyid, status, userid, type, reason, approval_approvalname, approval_approvalid, curnode, totalnode, valid) "
				+ "values (now(), 'POLAPPLY', 1, 'POLU1', 2, 'pol', 'pol流程', '1', 1, 2, b'1')");
		for (int i = 1; i <= 2; i++) {
			// Each node has one approver, POLA1 for node 1 and POLA2 for node 2, identified by
			// uuid.
			long node = insert("insert into log_apply_node (applyid, nodename, nodeid, nodeno, usernum) values (" + apply + ", 'n" + i + "', '" + i + "', " + i + ", 1)");
			insert("insert into log_apply_node_user (nodeid, username, userid, status) values (" + node + ", 'pola" + i + "', 'POLA" + i + "', 1)");
		}
		// Approvers are known only by uuid; their id is null.
		DocSafeRemoteServiceImpl approver1 = rpc(null, "POLA1", deptA);
		DocSafeRemoteServiceImpl approver2 = rpc(null, "POLA2", deptA);
		assertTrue(approver1.approvalApply(apply, 1, "2", "同意"));
		// Approval at node 1 is expected to move curnode on to 2.
		assertEquals("2", value("select curnode from log_apply where id = " + apply));
		assertFalse(approver1.approvalApply(apply, 2, "2", "同意")); // not an approver of node 2
		assertTrue(approver2.approvalApply(apply, 2, "2", "同意"));
		assertEquals("2", value("select status from log_apply where id = " + apply)); // the last node ends it
		// Once the last node has ended the application, a further approval is refused.
		assertFalse(approver2.approvalApply(apply, 2, "2", "再次"));
		String ver = value("select applyresultmessageVer from sm_user where id = " + user1);
		// The seeded value was '1', so any other value shows the version was bumped.
		assertNotEquals("1", ver);
		assertTrue(PolicyVer.getInstance().getXml("POLPC1").contains("<na>applyresultmessage</na>\n\t\t<ver>" + ver + "</ver>"));
	}

	@Test
	public void aRemoteCommandReachesTheAgentOnce() throws Exception {
		// The array holds the computer id, its name and two empty strings; command 1, and a
		// shutdown sent to an id with no computer, are both expected to answer 0.
		assertEquals(0, admin.RemoteControlMessage(1, new String[] { String.valueOf(computer1), "polpc1", "", "" }));
		assertEquals(0, admin.RemoteControlMessage(Constant.COMMAND_SHUTDOWN, new String[] { "999999", "", "", "" }));
		assertEquals(1, admin.RemoteControlMessage(Constant.COMMAND_SHUTDOWN, new String[] { String.valueOf(computer1), "polpc1", "", "" }));
		// After the shutdown, the tempcommand version the agent sees is no longer 0.
		assertFalse(PolicyVer.getInstance().getXml("POLPC1").contains("<na>tempcommand</na>\n\t\t<ver>0</ver>"));
		String xml = SetupIniTempCommand.getXml("POLPC1");
		assertTrue(xml, xml.contains("<id>4096</id>") && xml.contains("<desc>关机</desc>"));
		// A second read carries no command, so the agent receives the command only once.
		assertFalse(SetupIniTempCommand.getXml("POLPC1").contains("<id>"));
	}

	@Test
	public void aNewPolicyCopiesItsTemplate() throws Exception {
		// The template's freq of 5, its process with one subprocess, and its folder are what the
		// new policy is expected to copy.
		long template = insert("insert into sm_policy (name, backopp, freq, history) values ('pol模板', 1, 5, 1)");
		long process = insert("insert into sm_process (policyid, name, type) values (" + template + ", 'pol.exe', 1)");
		insert("insert into sm_subprocess (proc, processid) values ('polsub.exe', " + process + ")");
		insert("insert into sm_folder (policyid, name, type) values (" + template + ", 'D:/pol', 1)");
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("name", "pol策略");
		values.put("templateID", String.valueOf(template));
		// templateID names the policy to copy from.
		admin.savePolicy(values, true);
		String policy = value("select id from sm_policy where name = 'pol策略'");
		assertEquals("5", value("select freq from sm_policy where id = " + policy));
		assertEquals("polsub.exe", value("select s.proc from sm_subprocess s, sm_process p where s.processid = p.id and p.policyid = " + policy));
		assertEquals("D:/pol", value("select name from sm_folder where policyid = " + policy));
		admin.removePolicy(Long.parseLong(policy));
		assertEquals("0", value("select count(*) from sm_process where policyid = " + policy));
		// Removing the new policy must leave the template's own process row in place.
		assertEquals("1", value("select count(*) from sm_process where policyid = " + template));
	}
}
