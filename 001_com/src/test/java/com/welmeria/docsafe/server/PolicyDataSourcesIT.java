/*
 * Integration checks for the policy-screen data sources, run through the IDACall servlet, mock
 * session and helpers that StrategyDataSourcesIT sets up. One test creates a policy row and works
 * through six list data sources. For each it adds a record under that policy, fetches it back by
 * the same criteria, removes it and confirms it no longer appears. The other test seeds a process
 * with two sub-processes straight into the database, then drives the grid, edit and sub-process
 * data sources over them. WebApp's insert and value helpers write and read the same database the
 * servlet uses, so each step can be checked on either side.
 */
package com.welmeria.docsafe.server;

import static com.welmeria.docsafe.server.StrategyDataSourcesIT.has;
import static com.welmeria.docsafe.server.StrategyDataSourcesIT.id;
import static com.welmeria.docsafe.WebApp.insert;
import static com.welmeria.docsafe.server.StrategyDataSourcesIT.post;
import static com.welmeria.docsafe.WebApp.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The DataSources of the older policy screens (PolicyEditPanel and its tabs), posted to IDACall as they post them. */
public class PolicyDataSourcesIT {

	@BeforeClass
	public static void start() throws Exception {
		// Fills the servlet and session that post relies on, so this class's tests work without
		// the strategy tests running first.
		StrategyDataSourcesIT.start();
	}

	@Test
	public void listsAndSettingsOfAPolicy() throws Exception {
		// The plain fetch with empty data must include the seeded policy, showing the data source
		// reads rows present since the first start.
		assertTrue(post("sm_policy", "fetch", "").contains("\"name\":\"默认策略\""));
		long policy = insert("insert into sm_policy (name) values ('ds2策略')");
		// Only the three typed lists get this criterion; its value 2 is swapped for 1 below to
		// show that their fetch filters by type.
		String type = "<type xsi:type=\"xsd:long\">2</type>";
		// Each row holds the data source name, the record's inner XML, and the extra typed
		// criterion (empty for the last three lists).
		String[][] lists = { { "folder", "<name>C:\\ds2</name>", type }, { "suff", "<name>.ds2</name>", type },
				{ "vpn", "<beginip>10.0.0.1</beginip><endip>10.0.0.9</endip><beginport>1</beginport><endport>9</endport>", type },
				{ "sm_gatewayprocess", "<name>ds2.exe</name>", "" },
				{ "sm_gatewaypolicy", "<descr>ds2</descr><sip>10.0.0.1</sip><gip>10.0.0.2</gip><sport>80</sport><gport>81</gport>", "" },
				{ "sm_movemedpolicy", "<open xsi:type=\"xsd:boolean\">true</open><inperm>1</inperm><outperm>2</outperm><log>1</log>", "" } };
		for (String[] list : lists) {
			// The same string serves as criteria for the fetches and is appended to the added
			// values, so the new record carries this policyid and type.
			String criteria = "<policyid xsi:type=\"xsd:long\">" + policy + "</policyid>" + list[2];
			long id = id(post(list[0], "add", list[1] + criteria));
			assertTrue(list[0], has(post(list[0], "fetch", criteria), "id", id));
			if (!list[2].isEmpty()) {
				// With the type criterion changed from 2 to 1, the record just added must no
				// longer be returned.
				assertFalse(list[0], has(post(list[0], "fetch", criteria.replace(">2<", ">1<")), "id", id));
			}
			post(list[0], "remove", "<id xsi:type=\"xsd:long\">" + id + "</id>");
			assertFalse(list[0], has(post(list[0], "fetch", criteria), "id", id));
		}
	}

	@Test
	public void processEntriesOfAPolicy() throws Exception {
		// Process rows are seeded for policy 1 with type 1, matching the criteria of the grid
		// fetch below; docperm holds two permission codes that the grid shows as names.
		long process = insert("insert into sm_process (policyid, type, procclass, docperm, antiinject, trustchild) values (1, 1, 'ds2类', '1,3', 0, 1)");
		insert("insert into sm_subprocess (proc, processid) values ('ds2a.exe', " + process + "), ('ds2b.exe', " + process + ")");
		// the policy's process grid: sub-process names and permission names
		String grid = post("processBAK", "fetch", "<policyid xsi:type=\"xsd:long\">1</policyid><type xsi:type=\"xsd:long\">1</type>");
		// Sub-process names come joined with semicolons and permission codes come back as names
		// joined with a comma.
		assertTrue(grid, grid.contains("\"myprocess\":\"ds2a.exe;ds2b.exe\"") && grid.contains("\"mydocperm\":\"阅读,复制\""));
		// the edit dialog: the process by id, saved; its sub-processes added
		assertTrue(post("process", "fetch", "<id>" + process + "</id>").contains("\"procclass\":\"ds2类\""));
		// The update sends only the id and the changed field; the check reads the column directly
		// to confirm the write.
		post("process", "update", "<id xsi:type=\"xsd:long\">" + process + "</id><procdesc>ds2说明</procdesc>");
		assertEquals("ds2说明", value("select procdesc from sm_process where id = " + process));
		long sub = id(post("subprocess", "add", "<proc>ds2c.exe</proc><processid xsi:type=\"xsd:long\">" + process + "</processid>"));
		assertTrue(has(post("subprocess", "fetch", "<processid>" + process + "</processid>"), "id", sub));
		// removed from the grid
		post("processBAK", "remove", "<id xsi:type=\"xsd:long\">" + process + "</id>");
		// A remove through the grid's data source must delete the sm_process row itself.
		assertEquals("0", value("select count(*) from sm_process where id = " + process));
	}
}
