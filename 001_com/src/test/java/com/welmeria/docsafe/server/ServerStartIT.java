package com.welmeria.docsafe.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.welmeria.docsafe.WebApp.value;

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
		assertEquals("98", value("select count(*) from information_schema.tables where table_schema = database()"));
		assertEquals("admin", value("select username from sm_user where id = 1"));
		Map<?, ?> code = (Map<?, ?>) WebApp.servletContext().getAttribute("code");
		assertTrue(((Map<?, ?>) code.get("secretlevel")).size() > 0);
		assertArrayEquals(new String[] { "1,11", "7,11", "7_1,11" }, GlobalPara.getInstance().getMenuItemStatus());
	}

	@Test
	public void secondStartLeavesTheDataAlone() throws Exception {
		WebApp.start();
		String name = value("select name from sm_department where id = 1");
		try (Connection connection = WebApp.connection(); Statement statement = connection.createStatement()) {
			statement.executeUpdate("update sm_department set name = 'renamed' where id = 1");
			String codes = value("select count(*) from sm_code");
			WebApp.restart();
			assertEquals("renamed", value("select name from sm_department where id = 1"));
			assertEquals(codes, value("select count(*) from sm_code"));
			statement.executeUpdate("update sm_department set name = '" + name + "' where id = 1");
		}
	}
}
