/*
 * Drives the console's system-maintenance panel through the web app's operation endpoint and
 * checks the outcome in the database, on disk or through a download. Every post acts as the
 * administrator that login() loads once. Backup actions are numbered by a "type" field, and the
 * backup() helper unwraps the answer to its bare message. Some actions must run in order: an
 * upload (types 2, 4, 6) comes before the action that uses it (3, 5, 7). Tests that change shared
 * state, such as database rows, config fields or ExportLogUtil's static page size, undo it
 * themselves.
 */
package com.welmeria.docsafe.server;

import static com.welmeria.docsafe.server.DataSourceCalls.map;
import static com.welmeria.docsafe.server.DataSourceCalls.operation;
import static com.welmeria.docsafe.server.DataSourceCalls.post;
import static com.welmeria.docsafe.WebApp.sql;
import static com.welmeria.docsafe.server.DataSourceCalls.user;
import static com.welmeria.docsafe.WebApp.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DecryptionZipUtil;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.ExportLogUtil;
import com.welmeria.docsafe.server.util.GlobalPara;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Menu 7: licence upload and application file, backup and restore, domain file, SQL package, client update (through IDACall). */
public class SystemMaintenanceIT {

	/**
	 * JUnit creates a fresh directory before each test and deletes it afterwards, so the SQL
	 * package files never outlive their test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static EntityUser admin;

	@BeforeClass
	public static void login() throws Exception {
		// The user returned by user(1) is the poster for every call in this class.
		admin = user(1);
	}

	/** The message BackupUpLoadDMI answers to an action of the backup panel (type), with the panel's file if any. */
	private static String backup(String type, String fileName, byte[] file) throws Exception {
		// The operation names the backup table, carries type and content in its form map, and
		// attaches the file bytes under the field "content"; a null file sends the action alone.
		String answer = post(admin, operation("sm_backuprecover", "add", null, map("type", type, "content", fileName)), "content", fileName, file)
				.getContentAsString();
		// The dot-all regex keeps only the text of the last "data" string. For example, an answer
		// ending in "data":"success"}] becomes success. An answer that does not match comes back
		// unchanged, so the assertion shows it whole.
		return answer.replaceAll("(?s).*\"data\":\"(.*)\"}]", "$1");
	}

	@Test
	public void anUploadedLicenceIsStoredThenRefusedAndTheMenuStays() throws Exception {
		byte[] licence = "not a licence".getBytes(StandardCharsets.UTF_8);
		// The content value has the fake path a browser reports for a chosen file, while the
		// upload itself is named dazzle.lic.
		String answer = post(admin, operation("sm_license", "add", null, map("content", "C:\\fakepath\\dazzle.lic")), "content", "dazzle.lic", licence)
				.getContentAsString();
		// the panel shows "uploaded" for "success"; the check that follows refuses the licence
		assertTrue(answer, answer.endsWith("\"data\":\"success\"}]"));
		// The bytes are stored as sent, even though they fail the licence check.
		assertEquals("not a licence", value("select content from sm_license"));
		// After the refused licence, the menu status keeps exactly these three items.
		assertArrayEquals(new String[] { "1,11", "7,11", "7_1,11" }, GlobalPara.getInstance().getMenuItemStatus());
		// The application file must still be downloadable, with a non-empty body.
		WebApp.Response lca = WebApp.request("resources/lca/apply.lca", null, null);
		assertTrue(lca.status == 200 && lca.body.length > 0);
		// Clears the licence row and empties the server and file-server addresses, so later tests
		// begin without them.
		sql("delete from sm_license", "update sm_server set ipaddress = '' where id = 1", "update sm_sysconfig set fileserverip = '' where id = 1");
	}

	/** The log archive writes, a page a file, every log row that it then deletes, also those of a machine that is not registered. */
	@Test
	public void theLogArchiveKeepsEveryRowItDeletes() throws Exception {
		// PageNum is static, so the old value is saved here and put back in the finally block for
		// the other tests.
		long pageNum = ExportLogUtil.PageNum;
		// With one row per page, the two rows below go to run.csv and run2.csv, and the assertion
		// below checks that no run3.csv exists.
		ExportLogUtil.PageNum = 1;
		sql("insert into log_run (time, machineID, descr, type, level) values ('1999-12-30', 'unregistered', 'archived first', 1, 1), ('1999-12-31', 'unregistered', 'archived second', 1, 1)");
		File archive = new File(DirPath.getBackupDir(), "2000-01-01.zip");
		try {
			// Because of &&, deleteLog runs only if exportLog returned true.
			assertTrue(ExportLogUtil.getInstance().exportLog(null, "2000-01-01") && ExportLogUtil.getInstance().deleteLog(null, "2000-01-01"));
			assertEquals("0", value("select count(*) from log_run where machineID = 'unregistered'"));
			try (ZipFile zip = new ZipFile(archive)) {
				assertNull(zip.getEntry("2000-01-01/run3.csv"));
				// The archive pages are read as GBK, the charset used to check them here.
				String pages = new String(zip.getInputStream(zip.getEntry("2000-01-01/run.csv")).readAllBytes(), "GBK")
						+ new String(zip.getInputStream(zip.getEntry("2000-01-01/run2.csv")).readAllBytes(), "GBK");
				assertTrue(pages, pages.contains("archived first") && pages.contains("archived second"));
			}
		} finally {
			ExportLogUtil.PageNum = pageNum;
			sql("delete from log_run where machineID = 'unregistered'");
			archive.delete();
		}
	}

	@Test
	public void backupIsDownloadedAndRestoredIntoAnEmptiedTable() throws Exception {
		// The backslash escape in the SQL literal stores a real line break, so the backup and
		// restore must carry a multi-line value.
		sql("insert into sm_flow (id, name) values (9311, 'ds3备份流程\\n第二行')");
		assertEquals("success", backup("1", null, null));
		// The backup zip is served under resources/backup; the dump file sits beside it in the
		// backup directory.
		WebApp.Response zip = WebApp.request("resources/backup/dazzle.zip", null, null);
		// ISO-8859-1 maps each byte to one char, so the first two chars are the zip signature
		// "PK".
		assertTrue(zip.status == 200 && new String(zip.body, StandardCharsets.ISO_8859_1).startsWith("PK"));
		// The dump written by type 1 is sent back as the upload of type 2.
		byte[] sql = Files.readAllBytes(new File(DirPath.getBackupDir(), "dazzle.sql").toPath());
		assertEquals("备份文件上传成功！", backup("2", "dazzle.sql", sql));
		// The table is emptied so that only the restore can bring row 9311 back.
		sql("delete from sm_flow");
		assertEquals("数据恢复成功！", backup("3", null, null));
		assertEquals("ds3备份流程\n第二行", value("select name from sm_flow where id = 9311"));
		sql("delete from sm_flow where id = 9311");
	}

	@Test
	public void departmentsAndUsersComeFromADomainFile() throws Exception {
		// Of the two ls entries, the one with ty 1 becomes a department and the ty 0 entry becomes
		// a user whose par names that department; the asserts below check both.
		String domain = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<t_dazzle><ls><na>ds3部门</na><par>dazzlexab</par><ty>1</ty></ls>"
				+ "<ls><na>ds3员工</na><par>ds3部门</par><ty>0</ty></ls></t_dazzle>\n";
		assertEquals("域配置文件上传成功！", backup("4", "domain.xml", domain.getBytes(StandardCharsets.UTF_8)));
		assertEquals("域配置导入成功！", backup("5", null, null));
		// The new department is expected under department 1, and the user's deptid must match it.
		String dept = value("select id from sm_department where name = 'ds3部门' and parentID = 1");
		assertEquals(dept, value("select deptid from sm_user where username = 'ds3员工'"));
		sql("delete from sm_user where username = 'ds3员工'", "delete from sm_department where id = " + dept);
	}

	@Test
	public void anUploadedSqlPackageIsRun() throws Exception {
		File script = folder.newFile("dazzleDDL.sql");
		// The script is written in GBK, starting with the header line that precedes its
		// statements.
		Files.write(script.toPath(), "#  start exec sqlstmt!! --- DazzleSQLFile ----\ninsert into sm_flow (id, name)\n values (9312, 'ds3脚本');\n"
				.getBytes(Charset.forName("GBK")));
		File zip = new File(folder.getRoot(), "sql.zip");
		// DecryptionZipUtil packs the script under the given key into sql.zip, which type 6 then
		// uploads.
		DecryptionZipUtil.zip(script.getPath(), zip.getPath(), "db20101012");
		assertEquals("SQL压缩包上传成功！", backup("6", "sql.zip", Files.readAllBytes(zip.toPath())));
		assertEquals("SQL脚本执行成功！", backup("7", null, null));
		assertEquals("ds3脚本", value("select name from sm_flow where id = 9312"));
		sql("delete from sm_flow where id = 9312");
	}

	@Test
	public void aClientUpdateBringsTheInstallerToItsDownloadLink() throws Exception {
		uploadClientUpdate("dazzle_client_setup.exe", "ds3 installer");
		assertEquals("ds3 installer", WebApp.request("resources/downloads/dazzle_client_setup.exe", null, null).text());
	}

	@Test
	public void aClientUpdateWithAFolderIsUnpackedWhole() throws Exception {
		uploadClientUpdate("ds3tools/", null, "ds3tools/readme.txt", "ds3 readme");
		assertEquals("ds3 readme", WebApp.request("resources/downloads/ds3tools/readme.txt", null, null).text());
	}

	/** Uploads a zip of the given name/content pairs (null: no content) as the panel's client update does. */
	private void uploadClientUpdate(String... entries) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// Entries come in name/content pairs, so an odd count would read past the end of the
			// array.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				// A null content leaves the entry empty, as for the folder entry "ds3tools/".
				if (entries[i + 1] != null) {
					out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		// The client update goes to the clientUpLoad operation under the form field "file"; the
		// upload answers "success" when it is accepted.
		String answer = post(admin, operation("clientUpLoad", "add", null, map("file", "C:\\fakepath\\client.zip")), "file", "client.zip",
				zip.toByteArray()).getContentAsString();
		assertTrue(answer, answer.endsWith("\"data\":\"success\"}]"));
	}
}
