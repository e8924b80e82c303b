/*
 * Integration tests that drive the organisation, computer and system-parameter DataSources the way
 * the browser client posts them. Each test builds one XML operation with op, c and advanced, and
 * wraps it in a transaction. It then posts it URL-encoded through send and post, or as multipart
 * with a file through upload. Finally it checks the answer text and reads the database back with
 * value. seed inserts fixed-id rows once before all tests, and clean deletes rows by their DS1,
 * ds1 or 001.901 prefixes, so any row a test adds must carry such a prefix or be removed by the
 * test itself. loginAdmin sets the session user to id 1 before every test, so a test that switches
 * user with login never affects the next one.
 */
package com.welmeria.docsafe.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welmeria.docsafe.WebApp.sql;
import static com.welmeria.docsafe.WebApp.value;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.entity.EntityUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DataSources of the organisation, computer and system-parameter panels (menus 2_x, 3_x): each operation
 * as its panel posts it to dazzle/sc/IDACall, in a session holding the logged-in user. Own rows:
 * departments 001.901 (id 9101) and its child 001.901.902 (9102), user ds1user (9101, role 6) in the
 * first, administrator ds1admin (9102) in the child, computers DS1-PC and DS1-PC2 of ds1user, unbound DS1-FREE;
 * rows with fixed ids are all seeded here, before the tests add rows with generated ids.
 */
public class OrganisationDataSourcesIT {

	/**
	 * Paging window appended to fetch operations: rows 0 to 75 only, so each fetch's criteria must
	 * narrow the result enough for the seeded rows to fall inside it.
	 */
	private static final String PAGE = "<startRow xsi:type=\"xsd:long\">0</startRow><endRow xsi:type=\"xsd:long\">75</endRow>";

	@BeforeClass
	public static void seed() throws Exception {
		WebApp.start();
		// Each seeded row is there for a test: ds1gone (9103) is deleted, ds1synced (9104) is
		// matched by the special-source sync, and ds1share (9105) is edited in the grid. Computer
		// DS1-PC carries a pending ipmac that differs from its ipmacdisplay, DS1-FREE has no user
		// or status, DS1-DEL is deleted and DS1-PC2 is a second computer of ds1user.
		sql("insert into sm_department (id, name, code, parentID, share, source) values (9101, 'DS1部门', '001.901', 1, '1', 1), (9102, 'DS1子部门', '001.901.902', 9101, '1', 1)",
				"insert into sm_user (id, username, password, miji, share, roleid, deptid, useruuid, source) values (9101, 'ds1user', 'MTIzNDU2', '1', '1', 6, 9101, '{D5100000-0000-0000-0000-000000000001}', '1'),"
						+ " (9102, 'ds1admin', 'MTIzNDU2', '1', '1', 1, 9102, '{D5100000-0000-0000-0000-000000000002}', '1'),"
						+ " (9103, 'ds1gone', null, null, null, 6, 9101, null, null), (9104, 'ds1synced', null, null, null, 6, 9101, null, null),"
						+ " (9105, 'ds1share', null, null, '1', 6, 9101, null, null)",
				"insert into sm_computer (id, jxjbh, jxjm, ip, mac, userid, bindstatus, status, zjzxzj, ipmac, ipmacdisplay, installtype) values"
						+ " (9101, 'DS1-A', 'DS1-PC', '10.9.0.1', 'AA-01', 9101, '1', '1', now(), '10.9.0.2,AA-02;', '10.9.0.1,AA-01;', '0'),"
						+ " (9102, 'DS1-B', 'DS1-FREE', '10.9.0.3', 'AA-03', null, null, null, now(), null, null, '1'),"
						+ " (9103, 'DS1-C', 'DS1-DEL', null, null, null, null, null, null, null, null, null), (9104, 'DS1-D', 'DS1-PC2', null, null, 9101, '2', null, null, null, null, null)");
	}

	@AfterClass
	public static void clean() throws Exception {
		// Prefix matches also catch rows with generated ids, such as DS1新部门 and the imported
		// departments, whose codes start with 001.901. Rows from the role, server and IP-limit
		// tests are removed inside those tests instead.
		sql("delete from sm_computer where jxjbh like 'DS1%' or jxjm like 'DS1%'", "delete from sm_user where username like 'ds1%'",
				"delete from sm_department where code like '001.901%' or name like 'DS1%'", "delete from sm_accreditprocess where machineID like 'DS1%'",
				"delete from sm_movemed where uuid like 'DS1%'", "delete from sm_movemedcomputer where movemedid like 'DS1%'");
	}

	@Before
	public void loginAdmin() throws Exception {
		// User id 1 sees every department, which the media test relies on when it compares against
		// the child-department administrator.
		login(1);
	}

	// ---- 2_1 departments and users

	@Test
	public void usersOfADepartmentAndItsChildren() throws Exception {
		// startsWith on the code prefix takes in the child 001.901.902 too, so the answer must
		// hold both ds1user (9101) and ds1admin (9102); id notEqual 1 keeps user 1 out.
		String answer = post(op("userbydept", "fetch", advanced("and", c("id", "notEqual", 1L), c("deptcode", "startsWith", "001.901"))) + PAGE);
		assertTrue(answer, answer.contains("\"username\":\"ds1user\"") && answer.contains("\"username\":\"ds1admin\""));
		assertFalse(answer, answer.contains("\"username\":\"admin\""));
	}

	@Test
	public void departmentAddedThenEdited() throws Exception {
		String added = post(op("dept", "add", "<parentID xsi:type=\"xsd:long\">9101</parentID><code>001.901.000</code><share>1</share><name>DS1新部门</name>"));
		// A successful add answers status 0 and echoes the saved row, including the parentID it
		// was given.
		assertTrue(added, added.startsWith("[{\"status\":0,") && added.contains("\"parentID\":9101"));
		String id = value("select id from sm_department where name = 'DS1新部门'");
		// The update sends only the id and the changed fields; the assertion shows both name and
		// share are written.
		post(op("dept", "update", "<id xsi:type=\"xsd:long\">" + id + "</id><name>DS1改名</name><share>2</share>"));
		assertEquals("DS1改名,2", value("select concat(name, ',', share) from sm_department where id = " + id));
	}

	@Test
	public void importedDepartmentsTakeTheirCodeFromTheParent() throws Exception {
		// The operation's data names the target parent (id 9101, code 001.901). The first sheet
		// row is the header. A row with an empty code gets one built from the parent code and its
		// new id, and an explicit code under 001.901 gets parent 9101. A code outside the parent
		// (001.009.001) is skipped, so only 2 rows count.
		String answer = upload(op("deptuser", "add", "uploadDept", "<id>9101</id><code>001.901</code>"), "dept.xls",
				xls(new String[] { "部门编码", "部门名称" }, new String[] { "", "DS1导入部" }, new String[] { "001.901.950", "DS1导入组" },
						new String[] { "001.009.001", "DS1别处" }));
		assertTrue(answer, answer.contains("\"uploadSize\":2,\"upload\":\"ok\""));
		String id = value("select id from sm_department where name = 'DS1导入部'");
		assertEquals("001.901." + id + ",9101",
				value("select concat(code, ',', parentID) from sm_department where id = " + id));
		assertEquals("9101", value("select parentID from sm_department where code = '001.901.950'"));
		assertNull(value("select id from sm_department where name = 'DS1别处'"));
	}

	@Test
	public void departmentsExported() throws Exception {
		// The exported row for department 9101 has empty username and useruuid cells, and its
		// share 1 is rendered as the label 一级 rather than the raw value.
		String sheet = sheet(export(op("deptuser", "fetch", "exportDept", ""), "code", "username", "useruuid", "share"));
		assertTrue(sheet, sheet.contains("\n001.901|DS1部门||一级\n"));
	}

	@Test
	public void userAddedThenEdited() throws Exception {
		// The password value is sent as the panel encodes it and is not checked here.
		post(op("user", "add", "<deptid>9101</deptid><password>QWIxMjM0NTY=</password><roleid xsi:type=\"xsd:long\">6</roleid><miji>1</miji><share>1</share>"
				+ "<applyresultmessageVer>1</applyresultmessageVer><approvalmessageVer>1</approvalmessageVer><source>1</source><username>ds1new</username>"));
		String id = value("select id from sm_user where username = 'ds1new'");
		// The update carries deptcode 001.901 and userdesc; the assertion shows deptid stays 9101
		// and roleid stays 6.
		post(op("user", "update", "<id xsi:type=\"xsd:long\">" + id + "</id><userdesc>新用户</userdesc><deptcode>001.901</deptcode>"));
		assertEquals("9101,6,新用户", value("select concat(deptid, ',', roleid, ',', userdesc) from sm_user where id = " + id));
	}

	@Test
	public void userWithATakenNameIsRefusedWithItsReason() throws Exception {
		String answer = post(op("userbydept", "add", "<deptid>9101</deptid><roleid xsi:type=\"xsd:long\">6</roleid><miji>1</miji><share>1</share><username>ds1user</username>"));
		// A taken username is refused with status -1 and a data message naming the existing user,
		// not with an exception.
		assertTrue(answer, answer.startsWith("[{\"status\":-1,\"data\":\"系统中已存在用户名为:"));
	}

	@Test
	public void userDeleted() throws Exception {
		post(op("userbydept", "remove", "<id xsi:type=\"xsd:long\">9103</id>"));
		assertNull(value("select id from sm_user where id = 9103"));
	}

	@Test
	public void importOfUsersRefusesATakenName() throws Exception {
		// The first row reuses ds1user and is skipped, leaving that user's userdesc null, so only
		// one row counts. The second row's code 001.901.902 resolves to department 9102, and the
		// imported user gets role 6.
		String answer = upload(op("deptuser", "add", "uploadUser", "<id>9101</id><code>001.901</code>"), "user.xls",
				xls(new String[] { "用户名", "用户描述", "部门编码" }, new String[] { "ds1user", "重名", "" }, new String[] { "ds1imported", "导入", "001.901.902" }));
		assertTrue(answer, answer.contains("\"uploadSize\":1,\"upload\":\"ok\""));
		assertEquals("9102,6", value("select concat(deptid, ',', roleid) from sm_user where username = 'ds1imported'"));
		assertNull(value("select userdesc from sm_user where username = 'ds1user'"));
	}

	@Test
	public void usersExported() throws Exception {
		String sheet = sheet(export(op("deptuser", "fetch", "exportUser", ""), "username", "deptcode", "deptname", "share", "roleid"));
		// share 1 is exported as 一级 and roleid 6 as 普通用户, with the department's code and name
		// filled in from deptid.
		assertTrue(sheet, sheet.contains("\nds1user|001.901|DS1部门|一级|普通用户\n"));
	}

	@Test
	public void roleAndItsPermissions() throws Exception {
		// Runs the whole role lifecycle, and removes what it adds, because clean does not touch
		// sm_role or sm_rolepermission.
		post(op("sm_role", "add", "<rolename>DS1角色</rolename>"));
		String role = value("select id from sm_role where rolename = 'DS1角色'");
		post(op("sm_role", "update", "<id xsi:type=\"xsd:long\">" + role + "</id><rolename>DS1角色改</rolename>"));
		post(op("sm_rolepermission", "add", "<roleid xsi:type=\"xsd:long\">" + role + "</roleid><permissionid>2_1</permissionid>"));
		String permissions = post(op("sm_rolepermission", "fetch", "<roleid xsi:type=\"xsd:long\">" + role + "</roleid>"));
		assertTrue(permissions, permissions.contains("\"totalRows\":1,") && permissions.contains("\"permissionid\":\"2_1\""));
		// No user holds the new role, so a user fetch by that roleid answers zero rows.
		assertTrue(post(op("user", "fetch", "<roleid xsi:type=\"xsd:long\">" + role + "</roleid>")).contains("\"totalRows\":0,"));
		post(op("sm_rolepermission", "remove", "<id xsi:type=\"xsd:long\">" + value("select id from sm_rolepermission where roleid = " + role) + "</id>"));
		// After the role is removed, both the role and its permissions must be gone.
		post(op("sm_role", "remove", "<id xsi:type=\"xsd:long\">" + role + "</id><rolename>DS1角色改</rolename>"));
		assertNull(value("select id from sm_role where id = " + role));
		assertNull(value("select id from sm_rolepermission where roleid = " + role));
	}

	@Test
	public void usersShareLevelEditedInTheGrid() throws Exception {
		// Grid edits post oldValues beside the changed fields; only share changes, and deptid must
		// stay 9101.
		post(op("userbydept", "update", "<id xsi:type=\"xsd:long\">9105</id><share>3</share>") + "<oldValues xsi:type=\"xsd:Object\"><id xsi:type=\"xsd:long\">9105</id><share>1</share></oldValues>");
		assertEquals("ds1share,3,9101", value("select concat(username, ',', share, ',', deptid) from sm_user where id = 9105"));
	}

	// ---- 2_7 system parameters, 2_71 processes, 2_8 IP limits, 2_11 removable media

	@Test
	public void systemParametersSaved() throws Exception {
		// The current value is saved so the finally block can restore it whatever the assertions
		// do.
		String old = value("select clientnotify from sm_sysconfig where id = 1");
		try {
			assertTrue(post(op("sm_sysconfig", "fetch", "<id>1</id>")).contains("\"clientnotify\":" + old + ","));
			// the panel sends the whole form, its null dates and texts as empty elements
			post(op("sm_sysconfig", "update", "<id xsi:type=\"xsd:long\">1</id><clientnotify>45</clientnotify><needimagecode xsi:type=\"xsd:boolean\">false</needimagecode>"
					+ "<archivetime></archivetime><ldaptime></ldaptime><ldapaddress></ldapaddress>"));
			assertEquals("45", value("select clientnotify from sm_sysconfig where id = 1"));
			// An empty element is stored as null, not as an empty string.
			assertNull(value("select ldapaddress from sm_sysconfig where id = 1"));
		} finally {
			sql("update sm_sysconfig set clientnotify = " + old + " where id = 1");
		}
	}

	@Test
	public void serverListMaintained() throws Exception {
		// sm_server rows are not removed by clean, so the added server is removed at the end of
		// this test.
		post(op("sm_server", "add", "<name>DS1备用</name><ipaddress>192.0.2.9</ipaddress>"));
		String id = value("select id from sm_server where name = 'DS1备用'");
		post(op("sm_server", "update", "<id xsi:type=\"xsd:long\">" + id + "</id><ipaddress>192.0.2.10</ipaddress>"));
		assertEquals("192.0.2.10", value("select ipaddress from sm_server where id = " + id));
		// 设为主服务器 saves each whole row, the seed's main server still without an address
		post(op("sm_server", "update", "<id xsi:type=\"xsd:long\">1</id><ismain xsi:type=\"xsd:boolean\">false</ismain><name>主服务器</name><ipaddress></ipaddress>"));
		post(op("sm_server", "update", "<id xsi:type=\"xsd:long\">" + id + "</id><ismain xsi:type=\"xsd:boolean\">true</ismain><name>DS1备用</name><ipaddress>192.0.2.10</ipaddress>"));
		// group_concat over ismain = 1 must give exactly the new id, so setting one server as main
		// leaves no other main server.
		assertEquals(id, value("select group_concat(id) from sm_server where ismain = 1"));
		// In MySQL, ismain = id = 1 assigns the comparison (id = 1). Server 1 gets 1 and every
		// other row 0, which restores server 1 as the only main server before the added one is
		// removed.
		sql("update sm_server set ismain = id = 1");
		post(op("sm_server", "remove", "<id xsi:type=\"xsd:long\">" + id + "</id>"));
		assertNull(value("select id from sm_server where id = " + id));
	}

	/** The MySQL source (id 2) on this MariaDB; the SQL Server source (id 1) needs a server that does not run here. */
	@Test
	public void specialServerSourceSavedTestedAndSynced() throws Exception {
		String db = System.getProperty("jdbc.url").replaceAll(".*/([^/?]+).*", "$1");
		// The source tables are created in the test's own database under the names the sync reads.
		// The person row's LoginName equals the seeded username ds1synced.
		sql("create table 视图_客服系统_组织 (Id varchar(40), Name varchar(100), ParentId varchar(40), Status int, OrderId int)",
				"create table 视图_客服系统_人员 (Id varchar(40), LoginName varchar(100), Name varchar(100), OrganizationId varchar(40), Status int)",
				"insert into 视图_客服系统_组织 values ('DS1-R', '总部', '00000000-0000-0000-0000-000000000000', 1, 1)",
				"insert into 视图_客服系统_人员 values ('DS1-P', 'ds1synced', '同步用户', 'DS1-R', 1)");
		try {
			String source = "<id xsi:type=\"xsd:long\">2</id><address>localhost</address><port>3306</port><dbname>" + db + "</dbname><account>docsafe</account>";
			post(op("sm_specialsync", "update", source + "<password>docsafe</password>"));
			assertEquals("localhost," + db, value("select concat(address, ',', dbname) from sm_specialsync where id = 2"));
			// connect answers status 1 when the stored settings with this password reach the
			// database, and status 0 when the password is wrong.
			assertTrue(post(op("sm_specialsync", "fetch", "connect", source + "<password>docsafe</password>")).startsWith("[{\"status\":1,"));
			assertTrue(post(op("sm_specialsync", "fetch", "connect", source + "<password>wrong</password>")).startsWith("[{\"status\":0,"));
			assertTrue(post(op("sm_specialsync", "fetch", "sync", "<id>2</id>")).startsWith("[{\"status\":1,"));
			// The sync matched ds1synced by its login name and wrote the person's Name into
			// loginname, source 2, and the department it mapped from the organisation row, id 1.
			assertEquals("2,同步用户,1", value("select concat(source, ',', loginname, ',', deptid) from sm_user where id = 9104"));
		} finally {
			// Besides dropping the tables and clearing source 2's settings, the sync's writes to
			// department 1 (uSNCreated, source) are reset, since other tests share that row.
			sql("drop table 视图_客服系统_组织", "drop table 视图_客服系统_人员",
					"update sm_specialsync set address = null, dbname = null, account = null, password = null where id = 2",
					"update sm_department set uSNCreated = null, source = 1 where id = 1");
		}
	}

	@Test
	public void reportedProcessesReviewed() throws Exception {
		// The Java literal C:\\\\ becomes the SQL literal 'C:\\', which MySQL stores as C:\. The
		// row is dated today at 18:00 so that only a whole-day end bound takes it in.
		sql("insert into sm_accreditprocess (id, time, machineID, name, path, filesize, fileversion, hash, audit, status) values (9101, concat(curdate(), ' 18:00:00'), 'DS1-A', 'ds1.exe', 'C:\\\\', 10, '1.0', 'h', '0', '0')");
		// a date range ending today takes in the whole of today (SQLQueryDataSource)
		String today = "<elem xsi:type=\"xsd:Object\"><fieldName>time</fieldName><operator>lessOrEqual</operator><value xsi:type=\"xsd:date\">"
				+ java.time.LocalDate.now() + "</value></elem>";
		String answer = post(op("accreditprocess", "fetch", advanced("and", c("id", "notEqual", 1L), c("audit", "equals", 0L), c("name", "iContains", "ds1"), today)) + PAGE);
		// Dates come back as new Date( expressions. The row's machineID DS1-A is answered as
		// computer 9101 with its name DS1-PC.
		assertTrue(answer, answer.contains("\"time\":new Date(") && answer.contains("\"machineids\":9101,\"jxjm\":\"DS1-PC\""));
		answer = post(op("accreditprocess", "update", "<id xsi:type=\"xsd:long\">9101</id><audit>1</audit><status>2</status>")
				+ "<oldValues xsi:type=\"xsd:Object\"><id xsi:type=\"xsd:long\">9101</id><name>ds1.exe</name><audit>0</audit></oldValues>");
		// The answer to an update with oldValues carries the row's name as well as the changed
		// fields.
		assertTrue(answer, answer.startsWith("[{\"status\":0,") && answer.contains("\"name\":\"ds1.exe\""));
		assertEquals("1,2", value("select concat(audit, ',', status) from sm_accreditprocess where id = 9101"));
	}

	@Test
	public void ipLimitRanges() throws Exception {
		post(op("iplimit", "add", "<beginip>192.0.2.1</beginip><endip>192.0.2.50</endip>"));
		String id = value("select id from sm_iplimit where beginip = '192.0.2.1'");
		post(op("iplimit", "update", "<id xsi:type=\"xsd:long\">" + id + "</id><endip>192.0.2.99</endip>"));
		assertTrue(post(op("iplimit", "fetch", "") + PAGE).contains("\"beginip\":\"192.0.2.1\",\"endip\":\"192.0.2.99\""));
		post(op("iplimit", "remove", "<id xsi:type=\"xsd:long\">" + id + "</id>"));
		assertNull(value("select id from sm_iplimit where id = " + id));
	}

	/** MovemedDMI through DeptPurviewUtil: an administrator sees the media of his own department and below. */
	@Test
	public void mediaListedWithinTheAdministratorsDepartment() throws Exception {
		sql("insert into sm_movemed (uuid, time, label, size, dense, type, depid) values ('DS1-M1', now(), 'DS1盘一', 8, 1, 1, '001.901'), ('DS1-M2', now(), 'DS1盘二', 8, 1, 1, '001.901.902')");
		String media = op("sm_movemed", "fetch", advanced("and", c("id", "notEqual", 1L), c("label", "iContains", "DS1"))) + PAGE;
		String answer = post(media);
		assertTrue(answer, answer.contains("DS1-M1") && answer.contains("DS1-M2"));
		// From here the session holds ds1admin of department 9102, until the next test's
		// loginAdmin.
		login(9102);
		answer = post(media);
		assertTrue(answer, answer.contains("DS1-M2") && !answer.contains("DS1-M1"));
	}

	@Test
	public void usersGrantedAMedium() throws Exception {
		// The grant uses a movemedid starting DS1 so clean removes it.
		sql("insert into sm_movemedcomputer (movemedid, userid) values ('DS1-M9', 9101)");
		String answer = post(op("sm_movemedcomputer", "fetch",
				advanced("and", c("id", "equals", 1L), c("movemedid", "equals", "DS1-M9"), c("showtype", "equals", "1"), c("machineid", "equals", 9101L))) + PAGE);
		// The criteria ask for showtype 1 and machineid 9101, and the single row returned carries
		// showtype 2.
		assertTrue(answer, answer.contains("\"totalRows\":1,") && answer.contains("\"showtype\":\"2\""));
	}

	// ---- 3_1 computers, 3_2 IP/MAC, 3_3 remote control

	@Test
	public void computersOfADepartmentOneRowEach() throws Exception {
		String answer = post(op("usercomputer", "fetch", advanced("and", c("deptcode", "startsWith", "001.901"), c("deptcode", "notNull", null), c("username", "equals", "ds1user"))) + PAGE);
		// ds1user has two computers, 9101 (DS1-PC) and 9104 (DS1-PC2), and the answer must list
		// both.
		assertTrue(answer, answer.contains("\"cid\":9101,") && answer.contains("\"jxjm\":\"DS1-PC2\""));
	}

	@Test
	public void computersExported() throws Exception {
		String sheet = sheet(export(op("usercomputer", "fetch", "exportUserComputer", ""), "cid", "jxjm", "username", "miji", "bindstatus", "installtype", "deptid"));
		// The bindstatus label is read from sm_code instead of written out. miji 1 exports as 公开,
		// installtype 0 as 前台注册, and deptid as the department name.
		assertTrue(sheet, sheet.contains("\n9101|DS1-PC|ds1user|公开|" + value("select name from sm_code where type = 'bindtype' and code = 1") + "|前台注册|DS1部门\n"));
	}

	@Test
	public void computerDetailsSaved() throws Exception {
		// Fetching by id alone returns the full row; the update then writes only the two fields it
		// sends.
		assertTrue(post(op("computer", "fetch", "<id>9101</id>")).contains("\"jxjm\":\"DS1-PC\""));
		post(op("computer", "update", "<id xsi:type=\"xsd:long\">9101</id><bqbh>DS1-BQ</bqbh><syr>张三</syr>"));
		assertEquals("DS1-BQ,张三", value("select concat(bqbh, ',', syr) from sm_computer where id = 9101"));
	}

	@Test
	public void unboundComputerBoundToAUser() throws Exception {
		assertTrue(post(op("sm_users", "fetch", "") + PAGE).contains("\"id\":9101,\"name\":\"ds1user\",\"deptname\":\"DS1部门\""));
		// A nested AdvancedCriteria is passed as one more criterion wrapped in elem: userid isNull
		// and (status isNull or status notEqual 3). DS1-FREE passes with both null, and DS1-PC
		// fails on its user.
		String unbound = post(op("computer", "fetch", advanced("and", c("userid", "isNull", null),
				"<elem xsi:type=\"xsd:Object\">" + advanced("or", c("status", "isNull", null), c("status", "notEqual", "3")) + "</elem>")) + PAGE);
		assertTrue(unbound, unbound.contains("\"jxjm\":\"DS1-FREE\"") && !unbound.contains("\"jxjm\":\"DS1-PC\""));
		// Binding sets the user, status and install type in one update on the unbound computer.
		post(op("computer", "update", "<id xsi:type=\"xsd:long\">9102</id><userid>9101</userid><status xsi:type=\"xsd:long\">2</status><installtype>1</installtype>"));
		assertEquals("9101,2,1", value("select concat(userid, ',', status, ',', installtype) from sm_computer where id = 9102"));
	}

	@Test
	public void unboundComputerDeleted() throws Exception {
		post(op("computer", "remove", "<id xsi:type=\"xsd:long\">9103</id>"));
		assertNull(value("select id from sm_computer where id = 9103"));
	}

	@Test
	public void computerRegisteredFromMachineXml() throws Exception {
		// The machine file carries the computer name, one IP/MAC pair and a serial. A successful
		// registration answers a message holding the new computer id, which the assertion looks up
		// by name.
		String answer = upload(op("sm_regbyxml", "add", ""), "machine.xml", ("<t_s_machineinfo><c_time>1700000000000</c_time><c_name>DS1-REG</c_name>"
				+ "<c_ipmac><c_ls><c_ip>10.9.0.9</c_ip><c_mac>DS1-MAC</c_mac></c_ls></c_ipmac><c_serial>DS1-SERIAL</c_serial></t_s_machineinfo>").getBytes(StandardCharsets.UTF_8));
		assertTrue(answer, answer.contains("\"data\":\"注册成功，计算机编号为" + value("select id from sm_computer where jxjm = 'DS1-REG'") + "！\""));
		// A file that is not XML is answered with a format message instead of failing the request.
		assertTrue(upload(op("sm_regbyxml", "add", ""), "bad.xml", "no xml".getBytes(StandardCharsets.UTF_8)).contains("\"data\":\"注册文件格式不正确！\""));
	}

	@Test
	public void ipMacConfirmed() throws Exception {
		// The substring match on jxjm returns DS1-PC with its pending ipmac pair from the seed.
		assertTrue(post(op("computer", "fetch", "<jxjm>DS1-PC</jxjm>") + "<textMatchStyle>substring</textMatchStyle>" + PAGE).contains("\"ipmac\":\"10.9.0.2,AA-02;\""));
		// Confirming copies the pending pair into ipmacdisplay, ip and mac and sends ipmac empty.
		// The check after shows the empty value stored as null.
		post(op("computer", "update", "<id xsi:type=\"xsd:long\">9101</id><ipmacdisplay>10.9.0.2,AA-02;</ipmacdisplay><ip>10.9.0.2</ip><mac>AA-02</mac><ipmac></ipmac>"));
		assertEquals("10.9.0.2,AA-02,10.9.0.2,AA-02;", value("select concat(ip, ',', mac, ',', ipmacdisplay) from sm_computer where id = 9101"));
		assertNull(value("select ipmac from sm_computer where id = 9101"));
	}

	@Test
	public void ipMacExported() throws Exception {
		String sheet = sheet(export(op("computer", "fetch", "ipMacExport", advanced("and", c("jxjm", "iContains", "DS1-FR"))), "id", "jxjm", "ipmacdisplay", "ipmac"));
		// The whole sheet is compared. The header row holds the field names, and the null
		// ipmacdisplay and ipmac of DS1-FREE export as empty cells.
		assertEquals("id|jxjm|ipmacdisplay|ipmac\n9102|DS1-FREE||\n", sheet);
	}

	@Test
	public void computersWithTheirOnlineStatus() throws Exception {
		String answer = post(op("remotecontrol", "fetch", advanced("and", c("id", "notEqual", 1L), c("jxjm", "iContains", "DS1-PC"), c("status", "equals", "全部"))) + PAGE);
		// The status value 全部 still returns a row, and the computer with no live connection is
		// reported as 离线 with its department name.
		assertTrue(answer, answer.contains("\"totalRows\":1,") && answer.contains("\"status\":\"离线\"") && answer.contains("\"deptname\":\"DS1部门\""));
	}

	// ---- the users' computers by department (5_2 flows, the strategy user picker)

	@Test
	public void computersAndUsersOfADepartment() throws Exception {
		String answer = post(op("userinfo", "fetch", advanced("and", c("deptcode", "startsWith", "001.901"), c("deptcode", "notNull", null))) + PAGE);
		// userinfo rows join computer and user, so cid and uid both appear beside the username.
		assertTrue(answer, answer.contains("\"cid\":9101,\"uid\":9101,\"username\":\"ds1user\""));
		answer = post(op("sm_deptuserselect", "fetch", advanced("and", c("id", "notEqual", 1L), c("deptcodeEquals", "equals", "001.901"))) + PAGE);
		// deptcodeEquals matches the code exactly, unlike startsWith, so ds1admin of the child
		// department 001.901.902 must be absent.
		assertTrue(answer, answer.contains("\"uid\":9101,\"username\":\"ds1user\",\"machineid\":9101") && !answer.contains("ds1admin"));
	}

	@Test
	public void loaderDefinesEveryDataSource() throws Exception {
		String ids = "dept,deptuser,user,userbydept,userdept,sm_role,sm_rolepermission,sm_deptuserselect,sm_users,sm_windowsuser,computerusertree,"
				+ "computer,usercomputer,userinfo,remotecontrol,sm_code,sm_regbyxml,accreditprocess,iplimit,sm_sysconfig,sm_server,sm_specialsync,sm_movemed,sm_movemedcomputer";
		// The loader answers JavaScript for all requested ids in one request.
		String js = WebApp.request("dazzle/sc/DataSourceLoader?dataSource=" + ids, null, null).text();
		for (String id : ids.split(",")) {
			// Each id must be created with a fields array that starts with an object, so an empty
			// field list fails too.
			assertTrue(id, js.contains("isc.DataSource.create({\"ID\":\"" + id + "\",\"fields\":[{"));
		}
	}

	// ---- helpers

	/** Puts the user into the session, as the login does (session attribute "user"). */
	private static void login(long userId) throws Exception {
		// Gets the Jetty context behind the app's servlet context so a servlet can be added while
		// the server runs.
		ServletContextHandler context = (ServletContextHandler) ContextHandler.getContextHandler(WebApp.servletContext());
		// login runs before every test, so the servlet is mapped only on the first call; mapping
		// the same path again would add a second holder.
		if (context.getServletHandler().getServletMapping("/ds1-login") == null) {
			context.addServlet(new ServletHolder(new LoginServlet()), "/ds1-login");
		}
		// The servlet writes nothing, so status 200 is all there is to check.
		assertEquals(200, WebApp.request("ds1-login?id=" + userId, null, null).status);
	}

	/**
	 * Loads the EntityUser with its own Hibernate session and closes it before returning, so the
	 * session attribute holds a detached entity. A missing id parameter makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public static class LoginServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) {
			Session session = HibernateDataSource.getSessionFactory().openSession();
			try {
				request.getSession().setAttribute("user", session.get(EntityUser.class, Long.valueOf(request.getParameter("id"))));
			} finally {
				session.close();
			}
		}
	}

	/**
	 * Shorthand for an operation without an operationId.
	 */
	private static String op(String dataSource, String type, String data) {
		return op(dataSource, type, null, data);
	}

	/**
	 * operationId picks a named operation of the DataSource, such as uploadDept, exportUser,
	 * connect or sync. It is left out when null so the plain operation type applies.
	 */
	private static String op(String dataSource, String type, String operationId, String data) {
		return "<dataSource>" + dataSource + "</dataSource><operationType>" + type + "</operationType>"
				+ (operationId == null ? "" : "<operationId>" + operationId + "</operationId>") + "<data xsi:type=\"xsd:Object\">" + data + "</data>";
	}

	/** One criterion of an AdvancedCriteria. */
	private static String c(String field, String operator, Object value) {
		// Long values are typed xsd:long, e.g. c("id", "notEqual", 1L) gives value 1 as long. null
		// leaves the value out for isNull and notNull, and anything else is sent as untyped text,
		// so "3" compares as a string.
		return "<elem xsi:type=\"xsd:Object\"><fieldName>" + field + "</fieldName><operator>" + operator + "</operator>"
				+ (value instanceof Long ? "<value xsi:type=\"xsd:long\">" + value + "</value>" : value == null ? "" : "<value>" + value + "</value>") + "</elem>";
	}

	private static String advanced(String operator, String... criteria) {
		// Criteria are joined as given; a nested group is passed as advanced(...) wrapped in its
		// own elem.
		return "<_constructor>AdvancedCriteria</_constructor><operator>" + operator + "</operator><criteria xsi:type=\"xsd:List\">" + String.join("", criteria) + "</criteria>";
	}

	/** The "_transaction" of one operation, as isc.Comm.xmlSerialize writes it. */
	private static String transaction(String operation) {
		// Each transaction carries exactly one operation; the xsi namespace declaration makes the
		// xsi:type attributes inside resolvable.
		return "<transaction xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" xsi:type=\"xsd:Object\">"
				+ "<operations xsi:type=\"xsd:List\"><elem xsi:type=\"xsd:Object\">" + operation + "</elem></operations></transaction>";
	}

	private static WebApp.Response send(String operation) throws Exception {
		// The transaction XML is URL-encoded as UTF-8 into the _transaction form field, so the
		// Chinese text and the XML's own characters reach the server intact.
		return WebApp.request("dazzle/sc/IDACall", "application/x-www-form-urlencoded; charset=UTF-8",
				("_transaction=" + URLEncoder.encode(transaction(operation), "UTF-8")).getBytes(StandardCharsets.UTF_8));
	}

	private static String post(String operation) throws Exception {
		return send(operation).text();
	}

	/** An export as ListGrid.exportData sends it: the downloaded sheet. */
	private static byte[] export(String operation, String... fields) throws Exception {
		// Each export field becomes one list element, and its order sets the sheet's column order.
		StringBuilder list = new StringBuilder();
		for (String field : fields) {
			list.append("<elem>").append(field).append("</elem>");
		}
		// exportResults with exportAs xls makes the server answer the sheet's bytes instead of
		// JSON, so the raw body is returned.
		return send(operation + "<parameters xsi:type=\"xsd:Object\"><exportResults xsi:type=\"xsd:boolean\">true</exportResults><exportAs>xls</exportAs>"
				+ "<exportFields xsi:type=\"xsd:List\">" + list + "</exportFields></parameters>").body;
	}

	/** A form with a file (field "content") saved: the multipart post of its hidden frame. */
	private static String upload(String operation, String fileName, byte[] file) throws Exception {
		// The boundary text must not appear inside the uploaded file bytes, or the server would
		// split the part early.
		String boundary = "----DS1Boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The file part comes first under the name content, followed by the _transaction part, and
		// the closing boundary ends with --.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"_transaction\"\r\n\r\n" + transaction(operation)
				+ "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return WebApp.request("dazzle/sc/IDACall", "multipart/form-data; boundary=" + boundary, body.toByteArray()).text();
	}

	/**
	 * Each string array is one row in order. Labels are placed by column then row, so the first
	 * array becomes the header row the imports skip.
	 */
	private static byte[] xls(String[]... rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("sheet", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				sheet.addCell(new Label(c, r, rows[r][c]));
			}
		}
		// The workbook bytes are complete only after write and close, so the stream is read after
		// both.
		book.write();
		book.close();
		return out.toByteArray();
	}

	/** The first sheet, a line a row, cells joined by "|". */
	private static String sheet(byte[] xls) throws Exception {
		// Reads getRows by getColumns, so a shorter row is padded with empty cells. Every row, the
		// header included, ends with a newline, which is why the assertions search for rows framed
		// by newlines.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
		StringBuilder text = new StringBuilder();
		for (int r = 0; r < sheet.getRows(); r++) {
			for (int c = 0; c < sheet.getColumns(); c++) {
				text.append(c > 0 ? "|" : "").append(sheet.getCell(c, r).getContents());
			}
			text.append('\n');
		}
		return text.toString();
	}

}
