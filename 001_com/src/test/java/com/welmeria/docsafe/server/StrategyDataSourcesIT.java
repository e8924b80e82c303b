/*
 * Provides the harness shared by the data source tests, plus tests for the strategy panels' data
 * sources. start boots the web app, initialises an IDACall servlet on its context and stores user
 * 1, loaded through Hibernate, in a mock HTTP session. post wraps one operation in transaction
 * XML, runs it through servlet.service with that session and insists on status 0; rows adds a
 * paging window, and and builds AdvancedCriteria. id and has read numbers back out of the JSON
 * text with regular expressions. PolicyDataSourcesIT imports these helpers statically, so start
 * must run before any post. Most tests seed rows with WebApp.insert, drive add, fetch, update and
 * remove, and check the result in the answer or by SQL.
 */
package com.welmeria.docsafe.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welmeria.docsafe.WebApp.insert;
import static com.welmeria.docsafe.WebApp.value;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.entity.EntityUser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/**
 * The DataSources of the strategy panels (menu 4_x), posted to
 * IDACall as the panels post them, in the running web app's context, by a session holding the
 * logged-in admin (as login leaves it).
 */
public class StrategyDataSourcesIT {

	/**
	 * One servlet instance, created and initialised in start, serves every post from both test
	 * classes.
	 */
	private static IDACall servlet;
	/**
	 * Holds the logged-in user under "user"; every request built by post or by the upload test is
	 * given this session.
	 */
	private static MockHttpSession session;

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ServletContext context = WebApp.servletContext();
		servlet = new IDACall();
		servlet.init(new MockServletConfig(context));
		session = new MockHttpSession(context);
		// The user is read in a short Hibernate session that is closed at once; the loaded entity
		// stays in the HTTP session attribute afterwards.
		Session hibernate = HibernateDataSource.getSessionFactory().openSession();
		session.setAttribute("user", hibernate.get(EntityUser.class, 1L));
		hibernate.close();
	}

	/** The answer to one operation; data is the inner XML of its data (values or criteria), rows those of a grid's fetch. */
	static String post(String dataSource, String operationType, String operationId, String data, boolean rows) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebApp.servletContext(), "POST", "/dazzle/sc/IDACall");
		request.setSession(session);
		// A form-urlencoded body lets the servlet read _transaction as an ordinary request
		// parameter.
		request.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		// For example, post("sm_strategygroup", "fetch", "") sends one elem with dataSource,
		// operationType and an empty data object; operationId is added only when non-null, and
		// rows adds startRow 0 and endRow 75.
		request.addParameter("_transaction", "<transaction xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" xsi:type=\"xsd:Object\">"
				+ "<operations xsi:type=\"xsd:List\"><elem xsi:type=\"xsd:Object\"><dataSource>" + dataSource + "</dataSource><operationType>"
				+ operationType + "</operationType>" + (operationId == null ? "" : "<operationId>" + operationId + "</operationId>")
				+ "<data xsi:type=\"xsd:Object\">" + data + "</data>"
				+ (rows ? "<startRow xsi:type=\"xsd:long\">0</startRow><endRow xsi:type=\"xsd:long\">75</endRow>" : "") + "</elem></operations></transaction>");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		String answer = response.getContentAsString();
		// Any answer that does not start with status 0 fails the test and shows the whole answer
		// as the message.
		assertTrue(answer, answer.startsWith("[{\"status\":0"));
		return answer;
	}

	static String post(String dataSource, String operationType, String data) throws Exception {
		// Sends a single operation with no operationId and no paging window.
		return post(dataSource, operationType, null, data, false);
	}

	/** A grid's fetch of its first rows. */
	static String rows(String dataSource, String criteria) throws Exception {
		// Paged fetch for grids whose answers carry totalRows, which some tests check for 0.
		return post(dataSource, "fetch", null, criteria, true);
	}

	/** AdvancedCriteria "and" of the given criteria (each fieldName, operator, value). */
	static String and(String... criteria) {
		StringBuilder xml = new StringBuilder("<_constructor>AdvancedCriteria</_constructor><operator>and</operator><criteria xsi:type=\"xsd:List\">");
		// Reads the arguments in groups of three, so and("id", "notEqual", "1") yields one elem; a
		// count that is not a multiple of three runs past the array and throws.
		for (int i = 0; i < criteria.length; i += 3) {
			xml.append("<elem xsi:type=\"xsd:Object\"><fieldName>").append(criteria[i]).append("</fieldName><operator>").append(criteria[i + 1])
					.append("</operator><value>").append(criteria[i + 2]).append("</value></elem>");
		}
		return xml.append("</criteria>").toString();
	}

	/** The first "id" of an answer. */
	static long id(String answer) {
		// Takes the first unquoted numeric id anywhere in the answer; an answer without one fails
		// the assertion rather than returning a value.
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(answer);
		assertTrue(answer, m.find());
		return Long.parseLong(m.group(1));
	}

	/** Whether an answer holds a record whose field has this number. */
	static boolean has(String answer, String field, long value) {
		// The trailing comma or brace stops a prefix match: has(answer, "id", 12) finds "id":12,
		// but not "id":123, and quoted values never match.
		return Pattern.compile("\"" + field + "\":" + value + "[,}]").matcher(answer).find();
	}

	static long strategy(String name, String type, String sort) throws Exception {
		// A null sort is written as SQL null rather than as a quoted string; the value returned is
		// the one WebApp.insert returns for the new row.
		return insert("insert into sm_strategy (name, type, sort) values ('" + name + "', '" + type + "', " + (sort == null ? "null" : "'" + sort + "'") + ")");
	}

	@Test
	public void strategiesComeWithTheirEncodedIds() throws Exception {
		long para = strategy("ds2明文", "参数策略", "明文路径");
		long process = strategy("ds2办公", "进程策略", "办公软件");
		long user = insert("insert into sm_user (username, roleid, deptid) values ('ds2enc', 6, 1)");
		insert("insert into sm_strategytouser (strategyid, userid, decryptProcess, apply) values (" + process + ", " + user + ", 1, 0)");
		// all strategies: type band + sort band + id, and each process strategy once more as decrypt process (+500000)
		String all = post("sm_strategy", "fetch", "<allStrategy>-1</allStrategy>");
		// For a process strategy with id 37, the list must hold 110037 and, as its decrypt-process
		// copy, 610037; the parameter strategy appears as 410000 plus its id, and seeded strategy
		// 1 as 200001.
		assertTrue(all, has(all, "id", 200001) && has(all, "id", 410000 + para) && has(all, "id", 110000 + process) && has(all, "id", 610000 + process));
		// a parameter category list keeps the plain ids
		assertTrue(has(post("sm_strategy", "fetch", "<strategypara>para</strategypara>"), "id", para));
		// applied to a user as decrypt process, not applied
		String applied = post("sm_strategy", "fetch", "<userStrategyApply>" + user + "</userStrategyApply>");
		// The link was inserted with decryptProcess 1 and apply 0, so the user's list shows the
		// encoded decrypt id with apply false.
		assertTrue(applied, has(applied, "id", 610000 + process) && applied.contains("\"apply\":false") && applied.contains("解密进程策略"));
	}

	@Test
	public void addAndRenameAStrategy() throws Exception {
		// The id is read from the add answer and used to check by SQL that sort was stored exactly
		// as sent.
		long id = id(post("sm_strategy", "add", "<name>ds2新策略</name><sort>文档备份</sort><type>参数策略</type><module></module><defaults xsi:type=\"xsd:boolean\">false</defaults>"));
		assertEquals("文档备份", value("select sort from sm_strategy where id = " + id));
		post("sm_strategy", "update", "<id xsi:type=\"xsd:long\">" + id + "</id><name>ds2改名</name>");
		assertEquals("ds2改名", value("select name from sm_strategy where id = " + id));
	}

	@Test
	public void parameterListsOfAStrategy() throws Exception {
		long policy = strategy("ds2列表", "参数策略", "明文路径");
		// Each row names a list data source and one record's values; policyid is appended to every
		// record below.
		String[][] lists = { { "sm_strategyunencryptpath", "<name>C:\\ds2</name>" }, { "sm_strategydocbackuppath", "<name>D:\\ds2</name><type>2</type>" },
				{ "sm_strategydocbackupsuff", "<name>.doc</name>" }, { "sm_strategyhook2process", "<name>a.exe</name>" },
				{ "sm_strategyoleprocess", "<name>b.exe</name>" }, { "sm_strategyprocessstart2", "<name>c.exe</name>" },
				{ "sm_strategywhiteantiprocess", "<name>d.exe</name>" }, { "sm_strategydircopydir", "<name>E:\\ds2</name><action>1</action>" },
				{ "sm_strategydircopysuff", "<name>.xls</name><action>1</action>" }, { "sm_strategyusbcopysuff", "<name>.ppt</name><action>2</action>" },
				{ "sm_strategyfileguard", "<name>F:\\ds2</name><type>1</type><desiredaccess>2</desiredaccess>" },
				{ "sm_strategygatewaypolicy", "<descr>ds2</descr><sip>10.0.0.1</sip><gip>10.0.0.2</gip><sport>80</sport><gport>8080</gport><pass xsi:type=\"xsd:boolean\">true</pass>" },
				{ "sm_strategymdvpncontrol", "<beginip>10.0.0.1</beginip><endip>10.0.0.9</endip><beginport>1</beginport><endport>9</endport><mac>ds2</mac>" },
				{ "sm_strategymdvpnwhite", "<beginip>10.0.1.1</beginip><endip>10.0.1.9</endip><type>2</type>" } };
		for (String[] list : lists) {
			String record = list[1] + "<policyid xsi:type=\"xsd:long\">" + policy + "</policyid>";
			long id = id(post(list[0], "add", record));
			String fetched = rows(list[0], "<policyid>" + policy + "</policyid>");
			// The fetched rows must carry both the new id and the strategy's policyid.
			assertTrue(list[0] + fetched, has(fetched, "id", id) && has(fetched, "policyid", policy));
			// A policyid 1000 higher must not return the record, showing the fetch is filtered by
			// policyid.
			assertFalse(list[0], has(rows(list[0], "<policyid>" + (policy + 1000) + "</policyid>"), "id", id));
			// The same update values are sent to every list whatever fields it has; only the
			// status 0 check applies here.
			post(list[0], "update", "<id xsi:type=\"xsd:long\">" + id + "</id><name>ds2</name><descr>ds2</descr><mac>ds2x</mac>");
			post(list[0], "remove", "<id xsi:type=\"xsd:long\">" + id + "</id>");
			// Zero rows must remain for the new strategy, and the record added above is the only
			// one made for it.
			assertEquals(list[0], "0", value("select count(*) from " + list[0] + " where policyid = " + policy));
		}
	}

	@Test
	public void settingFormsOfAStrategy() throws Exception {
		long policy = strategy("ds2设置", "参数策略", "文档备份");
		// Each row gives the data source, the initial values, the field to change, its new value
		// and the JSON fragment expected after the update.
		String[][] forms = { { "sm_strategydocbackup", "<backopp>1</backopp><freq>30</freq><history>5</history>", "freq", "60", "\"freq\":60" },
				{ "sm_strategygateway", "<entdi xsi:type=\"xsd:boolean\">false</entdi>", "entdi", "true", "\"entdi\":true" },
				{ "sm_strategymdvpn", "<isserver xsi:type=\"xsd:boolean\">true</isserver><strongvpn xsi:type=\"xsd:boolean\">false</strongvpn>", "strongvpn", "true", "\"strongvpn\":true" },
				{ "sm_strategyserverbackup", "<fileserverip>10.0.0.5</fileserverip><fileserverport>21</fileserverport><fusername>ds2</fusername><fpassword>pw</fpassword>", "fusername", "ds2b", "\"fusername\":\"ds2b\"" },
				{ "sm_strategyusbcopy", "<usbcopyencrypt xsi:type=\"xsd:boolean\">true</usbcopyencrypt>", "usbcopydecrypt", "true", "\"usbcopydecrypt\":true" },
				{ "sm_strategyencryptprocess", "<name>winword.exe</name><enopp>1</enopp><trustchild xsi:type=\"xsd:boolean\">true</trustchild><insuff>.doc</insuff>", "netctl", "true", "\"netctl\":true" } };
		for (String[] form : forms) {
			// the panel's form: fetch by strategy (nothing yet), save as new, then save the fetched record
			assertFalse(form[0], post(form[0], "fetch", "<policyid>" + policy + "</policyid>").contains("\"policyid\""));
			long id = id(post(form[0], "add", form[1] + "<policyid>" + policy + "</policyid>"));
			// The update sends the id, the changed field and the policyid again, the way the panel
			// saves a fetched record.
			post(form[0], "update", "<id xsi:type=\"xsd:long\">" + id + "</id><" + form[2] + ">" + form[3] + "</" + form[2] + "><policyid>" + policy + "</policyid>");
			String fetched = post(form[0], "fetch", "<policyid>" + policy + "</policyid>");
			assertTrue(form[0] + fetched, has(fetched, "id", id) && fetched.contains(form[4]));
		}
	}

	@Test
	public void gatewayProcessesAndAuthorisations() throws Exception {
		long policy = strategy("ds2网关", "参数策略", "安全网关");
		long process = strategy("ds2进程", "进程策略", "办公软件");
		// the process strategies to choose from, then the chosen one shown by name and removed
		assertTrue(has(post("sm_strategy", "fetch", "<strategyencrypt>encrypt</strategyencrypt>"), "id", process));
		post("sm_strategygatewayprocess", "add", "<processid xsi:type=\"xsd:long\">" + process + "</processid><policyid xsi:type=\"xsd:long\">" + policy + "</policyid>");
		String shown = post("sm_strategygatewayprocessquery", "fetch", "<policyid>" + policy + "</policyid>");
		assertTrue(shown, shown.contains("\"processname\":\"ds2进程\""));
		// The first id in the query answer is the link row's id; removing it through the query
		// data source must delete the sm_strategygatewayprocess row.
		post("sm_strategygatewayprocessquery", "remove", "<id xsi:type=\"xsd:long\">" + id(shown) + "</id>");
		assertEquals("0", value("select count(*) from sm_strategygatewayprocess where policyid = " + policy));
		// an authorisation strategy granted to a department, listed with its path, then withdrawn
		insert("insert into sm_department (name, code, parentID) values ('ds2部门', '001ds2', 1)");
		long auth = strategy("ds2授权", "参数策略", "授权");
		long grant = id(post("sm_strategyauth", "add", "<item>001ds2</item><type>dept</type><policyid xsi:type=\"xsd:long\">" + auth + "</policyid>"));
		String granted = rows("sm_strategyauthquery", "<policyid>" + auth + "</policyid>");
		// The grant must be listed with its type shown as a department label and a path ending in
		// a backslash, a space and the department name, the backslash doubled by JSON escaping.
		assertTrue(granted, has(granted, "id", grant) && granted.contains("\"type\":\"部门\"") && granted.contains("\\\\ ds2部门\""));
		assertTrue(post("sm_strategyauth", "fetch", "<id>" + grant + "</id>").contains("\"item\":\"001ds2\""));
		post("sm_strategyauth", "remove", "<id xsi:type=\"xsd:long\">" + grant + "</id>");
		assertEquals("0", value("select count(*) from sm_strategyauth where policyid = " + auth));
	}

	@Test
	public void strategyGroups() throws Exception {
		long group = id(post("sm_strategygroup", "add", "<name>ds2组</name>"));
		post("sm_strategygroup", "update", "<id xsi:type=\"xsd:long\">" + group + "</id><name>ds2组二</name>");
		assertTrue(post("sm_strategygroup", "fetch", "").contains("\"name\":\"ds2组二\""));
		// the group's strategies: the ones in it (encoded ids) and the ones not in it
		insert("insert into sm_strategygrouptostrategy (strategygroupid, strategyid, decryptProcess) values (" + group + ", 1, 0)");
		insert("insert into sm_strategygrouptouser (strategygroupid, userid) values (" + group + ", 1)");
		insert("insert into sm_strategygrouptodept (strategygroupid, deptcode) values (" + group + ", '001')");
		// The strategygroupto criterion lists strategies in the group, so the linked strategy 1
		// appears under its encoded id 200001.
		assertTrue(has(post("sm_strategy", "fetch", "<strategygroupto>" + group + "</strategygroupto>"), "id", 200001));
		// The strategygroupid criterion lists strategies outside the group, so the same encoded id
		// must be absent.
		assertFalse(has(post("sm_strategy", "fetch", "<strategygroupid>" + group + "</strategygroupid>"), "id", 200001));
		// removing the group removes its links
		post("sm_strategygroup", "remove", "<id xsi:type=\"xsd:long\">" + group + "</id>");
		// The four counts are summed in one query, so "0" holds only if the group and all three
		// kinds of link rows are gone.
		assertEquals("0", value("select (select count(*) from sm_strategygroup where id = " + group + ") + (select count(*) from sm_strategygrouptostrategy where strategygroupid = "
				+ group + ") + (select count(*) from sm_strategygrouptouser where strategygroupid = " + group + ") + (select count(*) from sm_strategygrouptodept where strategygroupid = " + group + ")"));
	}

	@Test
	public void usersAStrategyAppliesTo() throws Exception {
		long strategy = strategy("ds2明细", "系统策略", null);
		long with = insert("insert into sm_user (username, roleid, deptid, miji) values ('ds2有', 6, 1, '1')");
		long without = insert("insert into sm_user (username, roleid, deptid, miji) values ('ds2无', 5, 1, '1')");
		insert("insert into sm_computer (userid, jxjm, ip) values (" + with + ", 'ds2pc', '10.1.1.1')");
		insert("insert into sm_strategytouser (strategyid, userid, decryptProcess, apply) values (" + strategy + ", " + with + ", 0, 1)");
		// The strategyid value "1,<id>,0" asks for users with the strategy applied, while id
		// notEqual 1 excludes user 1; the answer must hold the linked user and their computer, not
		// the unlinked one.
		String applied = rows("sm_strategydetail", and("id", "notEqual", "1", "strategyid", "equals", "1," + strategy + ",0", "username", "iContains", "ds2"));
		assertTrue(applied, applied.contains("\"username\":\"ds2有\"") && applied.contains("\"jxjm\":\"ds2pc\"") && !applied.contains("ds2无"));
		// The value "2,<id>,0" asks for users without the strategy, so only the unlinked user may
		// appear, identified by uid.
		String notApplied = rows("sm_strategydetail", and("strategyid", "equals", "2," + strategy + ",0", "username", "iContains", "ds2"));
		assertTrue(notApplied, has(notApplied, "uid", without) && !notApplied.contains("ds2有"));
		// the panel's first fetch ("0,0,0") finds nobody
		assertTrue(rows("sm_strategydetail", and("strategyid", "equals", "0,0,0")).contains("\"totalRows\":0"));
	}
	@Test
	public void printStrategyAndPrinterCatalogue() throws Exception {
		// a user without a print strategy gets the defaults; a department its stored one
		assertTrue(post("sm_strategyprint", "fetch", "<strategyPrintUser>1</strategyPrintUser>").contains("\"ctltype\":3"));
		// The row is stored under the department code with type 2 and is then fetched by that
		// code.
		insert("insert into sm_strategyprint (ctltype, allowPrint, shadow, shadowtext, deptcode, type) values (1, 1, 1, 'ds2水印', '001ds2', 2)");
		assertTrue(post("sm_strategyprint", "fetch", "<strategyPrintDept>001ds2</strategyPrintDept>").contains("\"shadowtext\":\"ds2水印\""));
		long printer = id(post("sm_strategyprintlist", "add", "<printname>ds2打印机</printname>"));
		insert("insert into sm_strategyprintlisttouser (printid, deptcode, type) values (" + printer + ", '001ds2', 2)");
		// The printer is listed for the department only through the link row inserted just before.
		assertTrue(has(post("sm_strategyprintlist", "fetch", "<strategyPrintDept>001ds2</strategyPrintDept>"), "id", printer));
		post("sm_strategyprintlist", "update", "<id xsi:type=\"xsd:long\">" + printer + "</id><printname>ds2打印机二</printname>");
		// The strategyPrint criterion fetches the whole printer catalogue, where the renamed entry
		// must appear.
		assertTrue(post("sm_strategyprintlist", "fetch", "<strategyPrint>strategyPrint</strategyPrint>").contains("ds2打印机二"));
		post("sm_strategyprintlist", "remove", "<id xsi:type=\"xsd:long\">" + printer + "</id>");
		assertEquals("0", value("select count(*) from sm_strategyprintlist where id = " + printer));
	}

	@Test
	public void mailStrategyAndAddressCatalogue() throws Exception {
		// User 1 has no mail strategy row, so the answer must carry the default port 25.
		assertTrue(post("sm_strategymail", "fetch", "<strategyMailUser>1</strategyMailUser>").contains("\"port\":25"));
		insert("insert into sm_strategymail (port, allowsetupmailserver, mailserver, deptcode, type) values (465, 1, 'smtp.ds2', '001ds2', 2)");
		assertTrue(post("sm_strategymail", "fetch", "<strategyMailDept>001ds2</strategyMailDept>").contains("\"mailserver\":\"smtp.ds2\""));
		long listed = id(post("sm_strategymailreceivelist", "add", "<mailname>ds2a@mail.example</mailname><username>甲</username>"));
		long other = id(post("sm_strategymailreceivelist", "add", "<mailname>ds2b@mail.example</mailname>"));
		insert("insert into sm_strategymailreceivelisttouser (mailid, deptcode, type) values (" + listed + ", '001ds2', 2)");
		String node = post("sm_strategymailreceivelist", "fetch", "<strategyMailDept>001ds2</strategyMailDept>");
		// Only the address linked to the department may appear; the second catalogue address has
		// no link.
		assertTrue(node, has(node, "id", listed) && !has(node, "id", other));
		// the catalogue dialog offers the addresses not yet in the node's list
		String offered = rows("sm_strategymailreceivelist",
				and("id", "equals", "1", "status", "iContains", "未应用", "notinids", "iContains", "" + listed, "mailname", "iContains", "ds2"));
		assertTrue(offered, has(offered, "id", other) && !has(offered, "id", listed));
		// removing an address removes its links
		post("sm_strategymailreceivelist", "remove", "<id xsi:type=\"xsd:long\">" + listed + "</id>");
		assertEquals("0", value("select count(*) from sm_strategymailreceivelisttouser where mailid = " + listed));
		// import from Excel: the title row, a new address, one already there
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(xls);
		WritableSheet sheet = book.createSheet("ds2", 0);
		String[][] rows = { { "邮箱白名单", "说明" }, { "ds2c@mail.example", "丙" }, { "ds2b@mail.example", "" } };
		for (int r = 0; r < rows.length; r++) {
			sheet.addCell(new Label(0, r, rows[r][0]));
			sheet.addCell(new Label(1, r, rows[r][1]));
		}
		book.write();
		book.close();
		String boundary = "----ds2";
		MockHttpServletRequest request = new MockHttpServletRequest(WebApp.servletContext(), "POST", "/dazzle/sc/IDACall");
		request.setSession(session);
		request.setContentType("multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The file part is named content and the transaction part _transaction; the operation's
		// content field holds a browser-style path, and operationId upload selects the import.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"mail.xls\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(xls.toByteArray());
		body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"_transaction\"\r\n\r\n"
				+ "<transaction xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" xsi:type=\"xsd:Object\"><operations xsi:type=\"xsd:List\">"
				+ "<elem xsi:type=\"xsd:Object\"><dataSource>sm_strategymailreceivelist</dataSource><operationType>add</operationType>"
				+ "<operationId>upload</operationId><data xsi:type=\"xsd:Object\"><content>C:\\fakepath\\mail.xls</content></data></elem>"
				+ "</operations></transaction>\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		request.setContent(body.toByteArray());
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		String answer = response.getContentAsString();
		// An uploadSize of 1 means only one row was added; the title row and the address already
		// in the catalogue were not.
		assertTrue(answer, answer.contains("\"upload\":\"ok\"") && answer.contains("\"uploadSize\":1"));
		// The note from the second column must be stored as the username of the imported address.
		assertEquals("丙", value("select username from sm_strategymailreceivelist where mailname = 'ds2c@mail.example'"));
	}

	@Test
	public void fullEncryptionStateAndSuffixes() throws Exception {
		long user = insert("insert into sm_user (username, roleid, deptid) values ('ds2全盘', 6, 1)");
		insert("insert into sm_computer (userid, jxjm, ip) values (" + user + ", 'ds2qp', '10.2.2.2')");
		insert("insert into sm_strategyallencrypt (userid, action, model, status) values (" + user + ", 1, 2, 3)");
		// The user belongs to department 1, so a startsWith filter on 001 finds them with the
		// stored status, model and computer name.
		String state = rows("sm_strategyallencrypt", and("id", "notEqual", "1", "deptcodeStartWith", "startsWith", "001", "username", "iContains", "ds2全盘"));
		assertTrue(state, has(state, "uid", user) && has(state, "status", 3) && has(state, "model", 2) && state.contains("\"jxjm\":\"ds2qp\""));
		// An exact deptcode of 001ds2 must find no rows, since the user is not in that department.
		assertTrue(rows("sm_strategyallencrypt", and("deptcodeEquals", "equals", "001ds2", "username", "iContains", "ds2全盘")).contains("\"totalRows\":0"));
		// the suffix list: added, listed by the grid's plain fetch, removed
		long suffix = id(post("sm_strategyallencryptsufflist", "add", "<name>.ds2</name>"));
		// The grid's plain fetch with empty data must list the newly added suffix.
		assertTrue(has(post("sm_strategyallencryptsufflist", "fetch", ""), "id", suffix));
		post("sm_strategyallencryptsufflist", "remove", "<id xsi:type=\"xsd:long\">" + suffix + "</id>");
		assertEquals("0", value("select count(*) from sm_strategyallencryptsufflist where id = " + suffix));
	}
}
