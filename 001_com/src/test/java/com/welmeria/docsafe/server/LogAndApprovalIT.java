/*
 * Drives the approval-flow, application and log DataSources end to end through IDACall on the
 * running web app, acting as the admin, an applicant or an approver. seed inserts rows with ids
 * 9301 and 9302 into users, computers, an application with its nodes, files and offline time, and
 * each log table. Where a log has two rows, one falls inside the grid filter's range and one falls
 * the next morning, outside it. Tests fetch pages, export xls sheets and read them with jxl,
 * delete filtered rows, and check the results through WebApp.value. clean removes ids 9301 to 9302
 * from every seeded table, and tests that add other ids remove those themselves.
 */
package com.welmeria.docsafe.server;

import static com.welmeria.docsafe.server.DataSourceCalls.and;
import static com.welmeria.docsafe.server.DataSourceCalls.call;
import static com.welmeria.docsafe.server.DataSourceCalls.criterion;
import static com.welmeria.docsafe.server.DataSourceCalls.gridFilter;
import static com.welmeria.docsafe.server.DataSourceCalls.map;
import static com.welmeria.docsafe.server.DataSourceCalls.operation;
import static com.welmeria.docsafe.server.DataSourceCalls.post;
import static com.welmeria.docsafe.WebApp.sql;
import static com.welmeria.docsafe.server.DataSourceCalls.user;
import static com.welmeria.docsafe.WebApp.value;
import static com.welmeria.docsafe.server.DataSourceCalls.xlsExport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmeria.docsafe.server.entity.EntityUser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Menus 5 and 6: approval flows, applications and their approval, the logs (DataSources through IDACall). */
public class LogAndApprovalIT {

	/**
	 * The braced uuids link the seeded users to log_apply.userid and log_apply_node_user.userid,
	 * which store the uuid rather than the numeric id.
	 */
	private static final String APPLICANT = "{DS3-APPLICANT}", APPROVER = "{DS3-APPROVER}";
	/**
	 * These are loaded from the database, so they carry the fields that login puts into the
	 * session.
	 */
	private static EntityUser admin, applicant, approver;

	@BeforeClass
	public static void seed() throws Exception {
		// This must come before the inserts: it starts the web app, and the first start empties
		// the database.
		admin = user(1);
		// "in" falls inside the range of filter() and "out" falls the next morning, outside it.
		String in = "'2030-05-10 18:00:00'", out = "'2030-05-11 09:00:00'";
		// The applicant gets role id 6, which DocsafeUtility treats as an ordinary user. The node
		// with nodeno 2 is inserted with the lower id, so the order check in
		// applicationHistoryWithDetails passes only if nodes are not returned by id. The approver
		// is the user of node 9302, which has nodeno 1 and is the current node.
		sql("insert into sm_user (id, username, roleid, deptid, useruuid) values (9301, 'ds3applicant', 6, 1, '" + APPLICANT
				+ "'), (9302, 'ds3approver', 5, 1, '" + APPROVER + "')",
				"insert into sm_computer (id, jxjbh, jxjm, ip, userid) values (9301, 'DS3PC', 'ds3-pc', '127.0.0.93', 9301)",
				"insert into log_apply (id, time, status, userid, type, reason, curnode, totalnode, valid, applydecrypt) values (9301, "
						+ in + ", 1, '" + APPLICANT + "', 2, '出差查看', 1, 2, 1, 1)",
				"insert into log_apply_node (id, applyid, nodename, nodeno) values (9301, 9301, '复核', 2), (9302, 9301, '初审', 1)",
				"insert into log_apply_node_user (id, nodeid, username, userid, status) values (9301, 9302, 'ds3approver', '" + APPROVER + "', 1)",
				"insert into log_apply_files (id, applyid, filepath) values (9301, 9301, 'C:/ds3/plan.doc')",
				"insert into log_apply_offline (id, applyid, offlinetime) values (9301, 9301, 30)",
				"insert into log_document (id, time, machineID, filepath, dense, doctype, status, oper) values (9301, " + in + ", 'DS3PC', 'a.doc', 1, 1, 1, 1), (9302, "
						+ out + ", 'DS3PC', 'b.doc', 3, 2, 1, 2)",
				"insert into log_print (id, time, machineID, documentname) values (9301, " + in + ", 'DS3PC', 'a.doc'), (9302, " + out + ", 'DS3PC', 'b.doc')",
				"insert into log_run (id, time, machineID, descr, type, level) values (9301, " + in + ", 'DS3PC', 'a', 1, 1), (9302, " + out + ", 'DS3PC', 'b', 1, 1)",
				"insert into sm_syslog (id, actiontime, ip, username, actiontype, actionlevel) values (9301, " + in + ", '127.0.0.93', 'admin', 1, 1), (9302, "
						+ out + ", '127.0.0.93', 'admin', 1, 1)",
				"insert into log_authorizea (id, time, machineID, filepath) values (9301, " + in + ", 'DS3PC', 'a.doc'), (9302, " + out + ", 'DS3PC', 'b.doc')",
				"insert into log_authorizea_authar (id, authorizeaid, code, type) values (9301, 9301, '001', 1), (9302, 9301, '" + APPROVER + "', 2)");
		// These users exist only now that the inserts have run.
		applicant = user(9301);
		approver = user(9302);
	}

	@AfterClass
	public static void clean() throws Exception {
		// Table by table, each delete covers only ids 9301 and 9302.
		for (String table : new String[] { "sm_user", "sm_computer", "log_apply", "log_apply_node", "log_apply_node_user", "log_apply_files",
				"log_apply_offline", "log_document", "log_print", "log_run", "sm_syslog", "log_authorizea", "log_authorizea_authar" }) {
			sql("delete from " + table + " where id between 9301 and 9302");
		}
	}

	/**
	 * Parses a timestamp as UTC, matching the way DataSourceCalls writes dates.
	 */
	private static Date utc(String time) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(time);
	}

	/** The grid's filter for 2030-05-09 to 2030-05-10: the end is a whole day, so 18:00 on the 10th is in and the 11th out. */
	private static Map<String, Object> filter(String timeField) throws Exception {
		return gridFilter(timeField, utc("2030-05-09T12:00:00"), utc("2030-05-10T12:00:00"));
	}

	private static String page(EntityUser user, String dataSource, Map<String, Object> criteria) throws Exception {
		// A plain grid fetch with no operationId, asking for rows 0 to 40.
		return call(user, operation(dataSource, "fetch", null, criteria, "startRow", 0, "endRow", 40));
	}

	/** The sheet the export of the panel downloads (columns id and department). */
	private static Sheet export(EntityUser user, String dataSource, Map<String, Object> criteria) throws Exception {
		// The export operationId with xls parameters makes the answer the workbook bytes. The code
		// column holds the department name, as browseExportDelete checks against sm_department.
		byte[] xls = post(user, operation(dataSource, "fetch", "export", criteria, "parameters", xlsExport("id", "code")), null, null, null)
				.getContentAsByteArray();
		return Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
	}

	/** A log panel: the page of the filter, its export, then (where the panel deletes) the delete of the filtered rows only. */
	private static void browseExportDelete(String dataSource, String timeField, String table) throws Exception {
		String page = page(admin, dataSource, filter(timeField));
		// Only row 9301 lies in the range, so the page holds exactly one row.
		assertTrue(page, page.startsWith("[{\"status\":0,") && page.contains("\"totalRows\":1,") && page.contains("\"id\":9301"));
		Sheet sheet = export(admin, dataSource, filter(timeField));
		// The sheet has two rows: the title row and row 9301.
		assertEquals(2, sheet.getRows());
		assertEquals("9301", sheet.getCell(0, 1).getContents());
		assertEquals(value("select name from sm_department where id = 1"), sheet.getCell(1, 1).getContents());
		if (table != null) {
			// The delete is a fetch with operationId delete on the same filter. Afterwards the
			// check expects only 9302 to remain of the two seeded ids.
			assertTrue(call(admin, operation(dataSource, "fetch", "delete", filter(timeField))).startsWith("[{\"status\":0"));
			assertEquals("9302", value("select group_concat(id) from " + table + " where id in (9301, 9302)"));
		}
	}

	@Test
	public void documentLog() throws Exception {
		browseExportDelete("log_document", "time", "log_document");
	}

	/** An auditor of a sub-department deletes the filtered document log: the rows of other departments stay. */
	@Test
	public void deleteKeepsTheLogsOfOtherDepartments() throws Exception {
		// The auditor sits in the new department 9301, a child of department 1. Row 9303 is on
		// DS3PC, whose computer belongs to user 9301 in department 1.
		sql("insert into sm_department (id, name, code, parentID) values (9301, 'ds3部门', '001.931', 1)",
				"insert into sm_user (id, username, roleid, deptid, useruuid) values (9303, 'ds3auditor', 4, 9301, '{DS3-AUDITOR}')",
				"insert into log_document (id, time, machineID, filepath, dense, doctype, status, oper) values (9303, '2030-05-12 10:00:00', 'DS3PC', 'c.doc', 1, 1, 1, 1)");
		try {
			Date day = utc("2030-05-12T12:00:00");
			// A one-day range on the 12th matches only row 9303, which must still be there after
			// the auditor's delete.
			call(user(9303), operation("log_document", "fetch", "delete", gridFilter("time", day, day)));
			assertEquals("9303", value("select id from log_document where id = 9303"));
		} finally {
			// Cleanup runs in finally, so a failed assertion does not leave the extra department
			// and user behind for later tests.
			sql("delete from log_document where id = 9303", "delete from sm_user where id = 9303", "delete from sm_department where id = 9301");
		}
	}

	@Test
	public void printLog() throws Exception {
		browseExportDelete("log_print", "time", "log_print");
	}

	@Test
	public void runLog() throws Exception {
		browseExportDelete("log_run", "time", "log_run");
	}

	/** The first log's ip belongs to two computers (one in a list of addresses), the second's to none: each shows once, in the page and in the export. */
	@Test
	public void operationLog() throws Exception {
		sql("insert into sm_computer (id, jxjbh, jxjm, ip) values (9303, 'DS3PC2', 'ds3-pc2', '127.0.0.93,10.0.0.93')",
				"update sm_syslog set ip = '127.0.0.94' where id = 9302");
		try {
			// The range is widened to the 11th so both logs fall on the page; totalRows 2 shows
			// that neither row is counted twice.
			String page = page(admin, "syslog", gridFilter("actiontime", utc("2030-05-09T12:00:00"), utc("2030-05-11T12:00:00")));
			assertTrue(page, page.contains("\"totalRows\":2,") && page.contains("\"id\":9301") && page.contains("\"id\":9302"));
			// The shared panel check then runs on the narrower filter and deletes 9301 from
			// sm_syslog.
			browseExportDelete("syslog", "actiontime", "sm_syslog");
		} finally {
			sql("delete from sm_computer where id = 9303");
		}
	}

	@Test
	public void authorizationLogWithItsGrantees() throws Exception {
		// With a null table, the delete step is skipped for this panel.
		browseExportDelete("log_authorizea", "time", null);
		// The type 1 grantee comes back as the name of department 1, and the type 2 grantee,
		// stored by uuid, comes back as the username ds3approver.
		String grantees = call(admin, operation("log_authorizeaAuthtar", "fetch", null, map("authorizeaid", "9301")));
		String department = value("select name from sm_department where id = 1");
		assertTrue(grantees, grantees.contains("\"code\":\"" + department + "\"") && grantees.contains("\"code\":\"ds3approver\""));
	}

	/** A first page larger than what the filter finds starts at the first row (22 rows, page 0-40). */
	@Test
	public void authorizationLogFirstPageStartsAtTheFirstRow() throws Exception {
		// Adds 21 rows, 9311 to 9331, at the in-range time. Together with the seeded 9301 that
		// makes 22 matches.
		StringBuilder rows = new StringBuilder("(9311, '2030-05-10 18:00:00', 'DS3PC', 'c.doc')");
		for (int id = 9312; id <= 9331; id++) {
			rows.append(", (").append(id).append(", '2030-05-10 18:00:00', 'DS3PC', 'c.doc')");
		}
		sql("insert into log_authorizea (id, time, machineID, filepath) values " + rows);
		try {
			String page = page(admin, "log_authorizea", filter("time"));
			// startRow must be 0 even though the requested end row, 40, is past the 22 matching
			// rows.
			assertTrue(page, page.contains("\"startRow\":0,") && page.contains("\"totalRows\":22,"));
		} finally {
			sql("delete from log_authorizea where id between 9311 and 9331");
		}
	}

	/** The document log's sheet as the panel exports it (titles from I18nMsg) is taken again by the panel's upload. */
	@Test
	public void exportedLogSheetImportsAgain() throws Exception {
		Properties texts = new Properties();
		// The bundle is read through a UTF-8 reader, because Properties.load on a raw stream
		// assumes ISO-8859-1.
		texts.load(new InputStreamReader(LogAndApprovalIT.class.getResourceAsStream("/com/welmeria/docsafe/client/I18nMsg.properties"), "UTF-8"));
		// The string holds pairs of field name and message key, split on spaces into one flat
		// array.
		String[] columns = ("time common_field_time machineid common_field_machineid jxjm common_field_machinename ip common_field_ip username common_field_username"
				+ " userid LogDocumentPanel_3 ownuserid LogDocumentPanel_4 modifyid LogDocumentPanel_5 filepath LogDocumentPanel_6 dense LogDocumentPanel_7"
				+ " doctype LogDocumentPanel_8 windowsuser LogDocumentPanel_9 status LogDocumentPanel_10 descr LogDocumentPanel_11 oper LogDocumentPanel_12"
				+ " procpath LogDocumentPanel_13 renamepath LogDocumentPanel_14 docid LogDocumentPanel_15 code common_field_deptname").split(" ");
		Map<String, Object> titles = map();
		// The LinkedHashMap keeps the pairs' order, and its key set becomes the export's field
		// order.
		for (int i = 0; i < columns.length; i += 2) {
			titles.put(columns[i], texts.getProperty(columns[i + 1]));
		}
		Map<String, Object> parameters = xlsExport(titles.keySet().toArray(new String[0]));
		parameters.put("exportFieldTitles", titles);
		// A one-day range on the 11th selects only row 9302, the b.doc row.
		Date day = utc("2030-05-11T12:00:00");
		byte[] xls = post(admin, operation("log_document", "fetch", "export", gridFilter("time", day, day), "parameters", parameters), null, null, null)
				.getContentAsByteArray();
		// The sheet goes back as a multipart upload under the field "content" to log_upload, with
		// type document.
		String answer = post(admin, operation("log_upload", "add", "uploadLog", map("content", "C:\\fakepath\\Results.xls", "type", "document")),
				"content", "Results.xls", xls).getContentAsString();
		assertTrue(answer, answer.contains("\"uploadSize\":1,\"upload\":\"ok\""));
		// The imported row gets a new id. Its machine, dense, doctype and oper must equal those of
		// row 9302.
		assertEquals("DS3PC 3 2 2", value("select concat(machineID, ' ', dense, ' ', doctype, ' ', oper) from log_document where filepath = 'b.doc' and id <> 9302"));
		// Removes the imported copy, which the id range of clean does not cover.
		sql("delete from log_document where filepath = 'b.doc' and id <> 9302");
	}

	@Test
	public void applicationHistoryWithDetails() throws Exception {
		Map<String, Object> filter = filter("time");
		// The applicant sees the application through its uuid, and so does the approver of the
		// current node.
		assertTrue(page(applicant, "apply", filter).contains("\"reason\":\"出差查看\""));
		assertTrue(page(approver, "apply", filter).contains("\"reason\":\"出差查看\""));
		// Only the nodeno order puts 初审 first, since 复核 has the lower id.
		String nodes = call(admin, operation("applyNode", "fetch", null, map("applyid", "9301")));
		assertTrue(nodes, nodes.indexOf("\"nodename\":\"初审\"") < nodes.indexOf("\"nodename\":\"复核\""));
		// The nodeid is sent as a string, the way a grid's criteria carry it.
		assertTrue(call(admin, operation("applyNodeUser", "fetch", null, map("nodeid", "9302"))).contains("\"username\":\"ds3approver\""));
		assertTrue(call(admin, operation("applyFiles", "fetch", null, map("applyid", "9301"))).contains("\"filepath\":\"C:/ds3/plan.doc\""));
		assertTrue(call(admin, operation("applyOffline", "fetch", null, map("applyid", "9301"))).contains("\"offlinetime\":30"));
	}

	@Test
	public void exportOfTheApplicationHistory() throws Exception {
		// Fetched as the applicant. The status column comes out as its label text, and descr as
		// the application's file path.
		byte[] xls = post(applicant, operation("apply", "fetch", "export", filter("time"), "parameters", xlsExport("reason", "status", "descr")),
				null, null, null).getContentAsByteArray();
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
		assertEquals(2, sheet.getRows());
		assertEquals("出差查看 待审批 C:/ds3/plan.doc", sheet.getCell(0, 1).getContents() + " " + sheet.getCell(1, 1).getContents() + " "
				+ sheet.getCell(2, 1).getContents());
	}

	@Test
	public void pendingApplicationsOfTheApprover() throws Exception {
		// Only the approver of the current node sees 9301 as pending; the applicant gets an empty
		// list.
		String pending = page(approver, "apply_db", filter("time"));
		assertTrue(pending, pending.contains("\"id\":9301"));
		pending = page(applicant, "apply_db", filter("time"));
		assertTrue(pending, pending.contains("\"totalRows\":0,"));
	}

	/** After a decision the panel reloads the pending list with no criteria at all. */
	@Test
	public void pendingApplicationsWithoutCriteria() throws Exception {
		// map() with no pairs serializes as an empty data element.
		String pending = call(approver, operation("apply_db", "fetch", null, map(), "startRow", 0, "endRow", 20));
		assertTrue(pending, pending.startsWith("[{\"status\":0,") && pending.contains("\"id\":9301"));
	}

	/** 5_3 lists the computers whose user has the flow through the department, not only those set to it themselves. */
	@Test
	public void computersThatUseAFlow() throws Exception {
		// Sets the flow on the user directly. It is reset right after the call, before the
		// assertion.
		sql("update sm_user set flowid = 9301 where id = 9301");
		String users = call(admin, operation("userinfo", "fetch", null, map("flowid", "9301"), "startRow", 0, "endRow", 75));
		sql("update sm_user set flowid = null where id = 9301");
		// cid 9301 is the computer whose userid is 9301.
		assertTrue(users, users.contains("\"cid\":9301,"));
	}

	@Test
	public void flowsAreAddedEditedAndRemoved() throws Exception {
		String added = call(admin, operation("flow", "add", null, map("name", "ds3流程", "applydecrypt", true)));
		// Pulls the generated id out of the add answer with a regex; (?s) lets .* cross line
		// breaks.
		String id = added.replaceAll("(?s).*\"id\":(\\d+).*", "$1");
		assertTrue(call(admin, operation("flow", "fetch", null, map())).contains("\"name\":\"ds3流程\""));
		call(admin, operation("flow", "update", null, map("id", Long.valueOf(id), "applydecrypt", false)));
		// Adding 0 turns the stored flag into a number, so the false update reads back as "0".
		assertEquals("0", value("select applydecrypt + 0 from sm_flow where id = " + id));
		call(admin, operation("flow", "remove", null, map("id", Long.valueOf(id))));
		assertNull(value("select id from sm_flow where id = " + id));
	}

	@Test
	public void nodesOfAFlowAndTheirApprovers() throws Exception {
		String added = call(admin, operation("node", "add", null, map("name", "ds3初审", "ruletype", "1", "number", "1", "chose", false,
				"termapproval", false, "approvaldecrypt", true, "flowid", 9301, "indexs", 1)));
		// The node's generated id is taken from the add answer the same way as the flow's id.
		long node = Long.parseLong(added.replaceAll("(?s).*\"id\":(\\d+).*", "$1"));
		call(admin, operation("node", "update", null, map("id", node, "indexs", 2)));
		assertTrue(call(admin, operation("node", "fetch", null, map("flowid", "9301"))).contains("\"indexs\":2"));
		// The tree criteria read as (roleid 5 or the department icon) and a code starting with
		// 001. The assertion expects the approver's tree id and department 1, but not the
		// applicant.
		String tree = call(admin, operation("usertree", "fetch", null, and(map("_constructor", "AdvancedCriteria", "operator", "or", "criteria",
				Arrays.asList(criterion("roleid", "equals", 5), criterion("icon", "equals", "department.gif"))),
				criterion("code", "startsWith", "001"))));
		assertTrue(tree, tree.contains("\"id\":93020000") && tree.contains("\"id\":1,") && !tree.contains("\"id\":93010000"));
		call(admin, operation("nodeuser", "add", null, map("nodeid", node, "userid", 9302)));
		assertTrue(call(admin, operation("nodeuser", "fetch", null, map("nodeid", String.valueOf(node)))).contains("\"userid\":9302"));
		call(admin, operation("node", "remove", null, map("id", node)));
		assertNull(value("select id from sm_node where id = " + node));
		// Deletes the node's approver links, which the id range of clean does not cover.
		sql("delete from sm_nodeuser where nodeid = " + node);
	}
}
