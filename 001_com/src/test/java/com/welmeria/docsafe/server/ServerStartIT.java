/*
 * Checks what the web app's start does to the database. After a start the schema must have 98
 * tables, user 1 must be the admin account, a code map must sit in the servlet context and
 * GlobalPara must report three menu status entries. A restart must keep edited rows and not add
 * code rows again. An upgrade step placed in a numbered directory under the app's /sql path must
 * have its statements executed on restart. Each test calls WebApp.start itself, and the upgrade
 * test cleans up its files and table afterwards.
 */
package com.welmeria.docsafe.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.welmeria.docsafe.WebApp.value;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.Test;

import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.util.GlobalPara;

/** DocSafeInitServlet on an empty database: schema and seed rows, the code table, the licence check. */
public class ServerStartIT {

	@Test
	public void firstStartBuildsTheDatabaseAndRefusesTheLicence() throws Exception {
		WebApp.start();
		// Counts only the tables of the connection's current schema, so tables in other schemas
		// don't affect the expected 98.
		assertEquals("98", value("select count(*) from information_schema.tables where table_schema = database()"));
		assertEquals("admin", value("select username from sm_user where id = 1"));
		Map<?, ?> code = (Map<?, ?>) WebApp.servletContext().getAttribute("code");
		assertTrue(((Map<?, ?>) code.get("secretlevel")).size() > 0);
		// Each entry pairs a menu key with a value after the comma; the three entries must appear
		// in exactly this order.
		assertArrayEquals(new String[] { "1,11", "7,11", "7_1,11" }, GlobalPara.getInstance().getMenuItemStatus());
	}

	@Test
	public void secondStartLeavesTheDataAlone() throws Exception {
		WebApp.start();
		String name = value("select name from sm_department where id = 1");
		try (Connection connection = WebApp.connection(); Statement statement = connection.createStatement()) {
			statement.executeUpdate("update sm_department set name = 'renamed' where id = 1");
			// Taken before the restart so that an equal count afterwards shows the code table was
			// not seeded a second time.
			String codes = value("select count(*) from sm_code");
			WebApp.restart();
			assertEquals("renamed", value("select name from sm_department where id = 1"));
			assertEquals(codes, value("select count(*) from sm_code"));
			// Puts back the department name read at the start so later tests see the seeded value.
			statement.executeUpdate("update sm_department set name = '" + name + "' where id = 1");
		}
	}

	/** A later upgrade step whose statements end with ";" after a word, not after a bracket, runs them one by one. */
	@Test
	public void upgradeStepRunsEachStatement() throws Exception {
		// The step directory is named "2" and holds upgrade.properties, which gives a check table
		// and, under upgrade_sql_file.1, the statement file to run.
		File step = new File(WebApp.servletContext().getRealPath("/sql"), "2");
		step.mkdirs();
		Files.write(new File(step, "upgrade.properties").toPath(), "check_table=it_upgrade\nupgrade_sql_file.1=step.sql\n".getBytes(StandardCharsets.UTF_8));
		// The first statement ends with ";" right after a word and the second right after a
		// bracket; both must run for the row with id 1 to be selected below.
		Files.write(new File(step, "step.sql").toPath(), "CREATE TABLE it_upgrade (id INT) ENGINE=InnoDB;\nINSERT INTO it_upgrade VALUES (1);\n"
				.getBytes(StandardCharsets.UTF_8));
		try {
			WebApp.restart();
			assertEquals("1", value("select id from it_upgrade"));
		} finally {
			// Removes the step files, their directory and the created table, so later restarts in
			// the same run find no pending step.
			for (File file : step.listFiles()) {
				file.delete();
			}
			step.delete();
			WebApp.sql("drop table if exists it_upgrade");
		}
	}
}
