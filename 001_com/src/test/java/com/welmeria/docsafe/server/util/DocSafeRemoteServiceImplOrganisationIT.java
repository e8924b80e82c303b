/*
 * Calls DocSafeRemoteServiceImpl directly, as the console's panels do, and checks the results in
 * returned values and database rows. rpc() builds a fresh Impl for every call. Each Impl gets a
 * mock request on the web app's real servlet context, initialised with that context, and the
 * request carries the session field. Because that request replaces the field with any session it
 * gets back, a login that renews the session hands the new one to all later rpc() calls, much as a
 * cookie would. admin() logs in first, newUser() inserts a user row directly, and removeUser()
 * deletes a user with its related records in one transaction. Tests that change sysconfig call
 * SysConfigUtil.reset() after each change, so the Impl rereads the settings.
 */
package com.welmeria.docsafe.server.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.welmeria.docsafe.WebApp.insert;
import static com.welmeria.docsafe.WebApp.value;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.shared.Constant;

/**
 * The console's RPC calls on the session, menu, departments, users, roles, licence, codes and LDAP, made on the
 * Impl with the servlet context and the request of the running web app, as its panels make them.
 */
public class DocSafeRemoteServiceImplOrganisationIT {

	/**
	 * Holds the session shared by all rpc() calls in one test; JUnit gives each test a new
	 * instance, so each test starts anonymous.
	 */
	private MockHttpSession session = new MockHttpSession();

	/** The Impl as the servlet runs it for a request in this test's session. */
	private DocSafeRemoteServiceImpl rpc() throws Exception {
		// A subclass of the mock request, so that a session renewed during a call becomes the
		// field used by later calls.
		final MockHttpServletRequest request = new MockHttpServletRequest(WebApp.servletContext()) {
			/** The session that a login renews is the one later calls carry, as a browser's cookie does. */
			@Override
			public HttpSession getSession(boolean create) {
				HttpSession current = super.getSession(create);
				// A null result (no session and create false) leaves the field unchanged.
				if (current != null)
					session = (MockHttpSession) current;
				return current;
			}
		};
		request.setSession(session);
		DocSafeRemoteServiceImpl impl = new DocSafeRemoteServiceImpl() {
			{
				// Fills the Impl's per-thread request in the instance initializer, before init, so
				// calls made on this thread find this request.
				perThreadRequest = new ThreadLocal<HttpServletRequest>();
				perThreadRequest.set(request);
			}
		};
		// Initialises the Impl with a config on the web app's own servlet context.
		impl.init(new MockServletConfig(WebApp.servletContext()));
		return impl;
	}

	private DocSafeRemoteServiceImpl admin() throws Exception {
		// login returns null on success and an error message otherwise. The fresh Impl returned
		// next carries the session that the login left in the field.
		assertNull(rpc().login("admin;123456;"));
		return rpc();
	}

	/** A user of department 1 as the user DataSource adds one (initial password Ab123456). */
	private static long newUser(String name) throws Exception {
		// insert returns the generated id. The user gets role 6, department 1 and its name in
		// braces as uuid.
		return insert("insert into sm_user (username, password, roleid, deptid, useruuid, miji, share) values ('" + name
				+ "', 'QWIxMjM0NTY=', 6, 1, '{" + name + "}', '1', '1')");
	}

	private static void removeUser(final long id) throws Exception {
		DocSafeRemoteServiceImpl.transaction(s -> {
			// The uuid is read before the delete, because removeUserRelatedRecord needs it and the
			// row is gone afterwards.
			DocSafeRemoteServiceImpl.removeUserRelatedRecord(s, id, (String) s.createSQLQuery("select useruuid from sm_user where id = ?").setLong(0, id).uniqueResult());
			return s.createSQLQuery("delete from sm_user where id = ?").setLong(0, id).executeUpdate();
		});
	}

	@Test
	public void loginChecksPasswordCaptchaAndLock() throws Exception {
		// Starts the web app, because the captcha servlet below is fetched over it.
		WebApp.start();
		assertEquals("用户名或密码错误！", rpc().login("admin;654321;"));
		assertFalse(rpc().sessionValid());
		// With image codes off, the session's sysConfig reports needimagecode as FALSE.
		assertEquals(Boolean.FALSE, rpc().getSessionAttribute("sysConfig").get("needimagecode"));
		assertEquals("image/jpeg", WebApp.request("dazzle/authImgServlet", null, null).contentType);
		WebApp.sql("update sm_sysconfig set needimagecode = 1 where id = 1");
		// Drops the cached config so the next call reads needimagecode = 1.
		SysConfigUtil.reset();
		try {
			assertEquals(Boolean.TRUE, rpc().getSessionAttribute("sysConfig").get("needimagecode"));
			MockHttpServletRequest image = new MockHttpServletRequest("GET", "/dazzle/authImgServlet");
			image.setSession(session);
			MockHttpServletResponse response = new MockHttpServletResponse();
			// The servlet writes a readable image and stores its code in the session under
			// AUTH_CODE.
			new AuthImgServlet().service(image, response);
			assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(response.getContentAsByteArray())));
			assertNotNull(session.getAttribute(DocSafeRemoteServiceImpl.AUTH_CODE));
			// Once codes are required, a login without one fails with the captcha error even
			// though the password is correct.
			assertEquals("验证码错误！", rpc().login("admin;123456;"));
			// A new image stores a new code, which the next login then sends.
			new AuthImgServlet().service(image, response);
			MockHttpSession anonymous = session;
			// The code is sent in lower case, and the login still succeeds.
			assertNull(rpc().login("admin;123456;" + session.getAttribute(DocSafeRemoteServiceImpl.AUTH_CODE).toString().toLowerCase()));
			// the session of before the login is not the one that is logged in
			assertTrue(anonymous.isInvalid());
		} finally {
			// Runs even if an assertion fails, so later tests log in without a code.
			WebApp.sql("update sm_sysconfig set needimagecode = 0 where id = 1");
			SysConfigUtil.reset();
		}
		assertTrue(rpc().sessionValid());
		assertEquals("admin", value("select username from sm_syslog where actiontype = 1 and ip = '127.0.0.1' limit 1"));
		rpc().logout();
		assertFalse(rpc().sessionValid());
		// loginfailenum (5) failures lock the account for loginfaileinterval (10) minutes
		for (int i = 0; i < 4; i++)
			assertEquals("用户名或密码错误！", rpc().login("log;x;"));
		// The fifth failure returns the lock message instead of the password error.
		assertEquals("登录失败次数过多，账户已锁定，请10分钟后再试！", rpc().login("log;x;"));
		// While the lock row exists, even the correct password is refused.
		assertEquals("登录失败次数过多，账户已锁定，请10分钟后再试！", rpc().login("log;123456;"));
		// Deleting the lock row is enough to let the user log in again.
		WebApp.sql("delete from sm_accountlock where username = 'log'");
		assertNull(rpc().login("log;123456;"));
	}

	@Test
	public void headerMenuAndLicenceUnderTheDefaultLicence() throws Exception {
		DocSafeRemoteServiceImpl rpc = admin();
		// Each menu row holds an id, an icon or name, a title and a status; this admin sees three
		// rows.
		String[][] menu = rpc.getMenuItem();
		assertArrayEquals(new String[] { "1", "menu_welcome.gif", "首页", "11" }, menu[0]);
		assertArrayEquals(new String[] { "7_1", "许可证书管理", "许可证书管理", "11" }, menu[2]);
		assertEquals(3, menu.length);
		// The menu names pair the id 7 with its title.
		assertArrayEquals(new String[] { "7", "系统维护" }, rpc.getMenuNameArray()[1]);
		Map user = rpc.getCurrentOnlineUser();
		assertEquals("admin", user.get("username"));
		assertEquals("系统管理员", user.get("roleName"));
		assertEquals("001", user.get("deptcode"));
		Map licence = rpc.getLicenseInfo();
		assertEquals("否", licence.get("isValid"));
		assertEquals("试用版", licence.get("type"));
		assertEquals("1.0", licence.get("version"));
		assertEquals(Boolean.FALSE, licence.get("DocSafe"));
		assertFalse(rpc.isHasModule("DSeclevel"));
		// null here means cleckDBCapability reports nothing.
		assertNull(rpc.cleckDBCapability());
		// the auditor's role has neither 7 nor 7_1
		assertNull(rpc().login("audit;123456;"));
		// The auditor's menu has a single item.
		assertEquals(1, rpc().getMenuItem().length);
	}

	@Test
	public void codesLogAndPolicyVersions() throws Exception {
		DocSafeRemoteServiceImpl rpc = admin();
		// With null, getCode returns every code table by name; getCode("share") returns the same
		// map as the "share" entry.
		Map codes = rpc.getCode(null);
		assertEquals("绝密", ((Map) codes.get("secretlevel")).get("5"));
		assertEquals(codes.get("share"), rpc.getCode("share"));
		assertEquals(Integer.valueOf(5), rpc.getHighSecretLevel());
		assertFalse(rpc.isSimpleInternet());
		assertEquals("系统管理员", rpc.getRecordByID("com.welmeria.docsafe.server.entity.EntityRole", 1L).get("rolename"));
		assertEquals("0", rpc.getSessionAttribute("sysConfig").get("keytype"));
		// Level 2 and LOGTYPE_ROLE_MANAGE are stored with the current user's name, as actionlevel
		// 2 and actiontype 5.
		rpc.saveSysLog(2, Constant.LOGTYPE_ROLE_MANAGE, "org log entry");
		assertEquals("admin", value("select username from sm_syslog where actiondesc = 'org log entry' and actionlevel = 2 and actiontype = 5"));
		String mainVer = value("select mainVer from sm_policyver where id = 1");
		// Resetting the main and sysconfig versions changes mainVer in the table.
		rpc.resetPolicyVer(new int[] { Constant.VER_MAIN, Constant.VER_SYSCONFIG });
		assertFalse(mainVer.equals(value("select mainVer from sm_policyver where id = 1")));
	}

	@Test
	public void departmentAddedCodedAndRemoved() throws Exception {
		DocSafeRemoteServiceImpl rpc = admin();
		// as the dept DataSource saves the dialog: parent 1, code parent + ".000"
		long id = insert("insert into sm_department (name, code, parentID, share) values ('org 部门', '001.000', 1, '1')");
		// For example, id 7 gives "001.007". updateDeptCode receives "001.000.007" and both
		// returns and stores "001.007".
		String code = "001." + String.format("%03d", id);
		assertEquals(code, rpc.updateDeptCode(id, "001.000." + String.format("%03d", id)));
		assertEquals(code, value("select code from sm_department where id = " + id));
		// The map is copied into a HashMap because Map.of gives an immutable map.
		assertTrue(rpc.isExist("com.welmeria.docsafe.server.entity.EntityDepartment", new HashMap(Map.of("name", "org 部门"))));
		String[][] depts = rpc.getDept();
		// Column 5 holds the code, so the first row is the root "001"; column 2 holds the parent
		// id.
		assertEquals("001", depts[0][5]);
		assertTrue(Arrays.stream(depts).anyMatch(d -> d[5].equals(code) && d[2].equals("1")));
		// Department 1 cannot be removed, while the new one can, and its row disappears.
		assertFalse(rpc.removeDepartmentByID(1L));
		assertTrue(rpc.removeDepartmentByID(id));
		assertNull(value("select id from sm_department where id = " + id));
	}

	@Test
	public void userSavedFoundAndItsPassword() throws Exception {
		DocSafeRemoteServiceImpl rpc = admin();
		long id = newUser("orguser");
		try {
			assertTrue(rpc.isUserExist("orguser"));
			assertFalse(rpc.isUserExist("org"));
			// Called twice on purpose: one print strategy row must remain, not two.
			rpc.setDefaultStrategyToUser(id);
			rpc.setDefaultStrategyToUser(id);
			assertEquals("1", value("select count(*) from sm_strategyprint where userid = " + id));
			// With a list of department ids, the user is also linked to department 1 in
			// sm_userdept.
			rpc.setDefaultStrategyToUser(id, Arrays.asList("1"));
			assertEquals("1", value("select deptid from sm_userdept where userid = " + id));
			// The user's row key is its id times 10000 plus 1; for example, id 42 gives "420001".
			// The row uses the person.gif icon.
			assertTrue(Arrays.stream(rpc.getDeptUser()).anyMatch(r -> r[0].equals(String.valueOf(id * 10000 + 1)) && r[7].equals("person.gif")));
			// the new user logs in with the initial password and must change it
			assertNull(rpc().login("orguser;Ab123456;"));
			// A non-null answer means the user must change the password.
			assertNotNull(rpc().cleckPasswordChange());
			// A mutable copy, because the same map is changed with put between attempts.
			Map change = new HashMap(Map.of("username", "orguser", "oldpassword", "wrong", "password", "abc123"));
			try {
				rpc().saveUser(change);
				fail();
			} catch (RuntimeException e) {
				assertEquals("原密码不正确！", e.getMessage());
			}
			change.put("oldpassword", "Ab123456");
			// With the old password right, the length check comes next; three characters is below
			// the six-character minimum.
			change.put("password", "abc");
			try {
				rpc().saveUser(change);
				fail();
			} catch (RuntimeException e) {
				assertEquals("密码长度不能少于6位！", e.getMessage());
			}
			change.put("password", "abc123");
			rpc().saveUser(change);
			// After a valid change, no change is requested and the new password logs in.
			assertNull(rpc().cleckPasswordChange());
			assertNull(rpc().login("orguser;abc123;"));
		} finally {
			removeUser(id);
		}
	}

	@Test
	public void rightsRolesAndSharesOfUsers() throws Exception {
		DocSafeRemoteServiceImpl rpc = admin();
		long id = newUser("orgrights"), other = newUser("orgother");
		long role = insert("insert into sm_role (rolename) values ('org 角色')");
		try {
			// The ids are comma-separated with a trailing comma. The role "5.0" is stored as 5 for
			// both users.
			rpc.updateUserRoleBatch(id + "," + other + ",", "5.0");
			assertEquals("5", value("select roleid from sm_user where id = " + other));
			assertArrayEquals(new Boolean[][] { { true }, { true } }, rpc.getUserRoleEditable(new Long[] { id }));
			rpc.updateUserRoleBatch(String.valueOf(id), String.valueOf(role));
			assertFalse(rpc.canRemove(role, Constant.CAN_REMOVE_ROLE));
			assertFalse(rpc.canRemove(6L, Constant.CAN_REMOVE_ROLE));
			// User 1 cannot be removed, while a new plain user can.
			assertFalse(rpc.canRemove(1L, Constant.CAN_REMOVE_USER));
			assertTrue(rpc.canRemove(id, Constant.CAN_REMOVE_USER));
			// Here the ids are separated by ';'. Per the query below, miji 2.0 is stored as 2,
			// wjwf true as 1 and the quoted '[1, 2]' as 1,2.
			rpc.updateUserPurviewBatch(id + ";" + other, new HashMap(Map.of("miji", 2.0, "wjwf", true, "djwdfwxz", "'[1, 2]'")));
			assertEquals("2 1 1,2", value("select concat(miji, ' ', wjwf + 0, ' ', djwdfwxz) from sm_user where id = " + other));
			rpc.updateUserShareBatch(id + "," + other + ",", "3");
			assertEquals("3", value("select share from sm_user where id = " + id));
			rpc.updateUserRoleBatch(String.valueOf(id), "6");
			assertTrue(rpc.canRemove(role, Constant.CAN_REMOVE_ROLE));
			// removable media: selected users of the page get it, the others lose it
			assertTrue(rpc.purviewMovemed2User("1", "org-usb", id + "," + other, String.valueOf(id)));
			// Of the two users on the page, only the selected one is linked to the medium.
			assertEquals(String.valueOf(id), value("select group_concat(userid) from sm_movemedcomputer where movemedid = 'org-usb'"));
			// Mode "2" with an empty selection leaves no user linked.
			assertTrue(rpc.purviewMovemed2User("2", "org-usb", String.valueOf(id), ""));
			assertNull(value("select userid from sm_movemedcomputer where movemedid = 'org-usb'"));
		} finally {
			// Cleanup runs even on failure; the users are removed before the role they may still
			// hold.
			removeUser(id);
			removeUser(other);
			WebApp.sql("delete from sm_role where id = " + role);
		}
	}

	@Test
	public void ldapConnectionAndSynchronisation() throws Exception {
		DocSafeRemoteServiceImpl rpc = admin();
		// An in-memory directory with a base entry; setSchema(null) turns off schema checks, so
		// entries may carry attributes such as uSNCreated.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=example,DC=com");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		config.setSchema(null);
		// Active Directory takes "domain\account" as the bind name
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				// Strips everything up to the last backslash and binds as cn=<rest>. For example,
				// corp\admin binds as cn=admin, and a name without a backslash is just prefixed.
				request.setRequest(new SimpleBindRequest("cn=" + bind.getBindDN().replaceAll(".*\\\\", ""), bind.getPassword().getValue()));
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: DC=example,DC=com", "objectClass: domain", "dc: example");
		// uSNCreated values are how the checks below find the synced entries again, for example
		// department 9001.
		server.add("dn: OU=Corp,DC=example,DC=com", "objectClass: organizationalUnit", "ou: Corp", "name: Corp", "uSNCreated: 9000");
		server.add("dn: OU=Sales,OU=Corp,DC=example,DC=com", "objectClass: organizationalUnit", "ou: Sales", "name: Sales", "uSNCreated: 9001");
		server.add("dn: CN=orgldap,OU=Sales,OU=Corp,DC=example,DC=com", "objectClass: person", "cn: orgldap", "name: orgldap", "uSNCreated: 9002",
				"userPrincipalName: orgldap@example.com");
		server.add("dn: CN=orgmoved,OU=Sales,OU=Corp,DC=example,DC=com", "objectClass: person", "cn: orgmoved", "name: orgmoved", "uSNCreated: 9004");
		// Users is a container, not an organizational unit; orgmoved is moved into it later.
		server.add("dn: CN=Users,DC=example,DC=com", "objectClass: container", "cn: Users");
		server.startListening();
		// The server listens on a port it picks itself, so the URL is built from that port.
		String url = "ldap://localhost:" + server.getListenPort();
		try {
			assertTrue(rpc.ldapConnect(url, "admin", "secret", "", "DC=example,DC=com"));
			// A wrong password makes ldapConnect return false rather than throw.
			assertFalse(rpc.ldapConnect(url, "admin", "wrong", "", "DC=example,DC=com"));
			WebApp.sql("update sm_sysconfig set ldapaddress = '" + url + "', ldapaccount = 'admin', ldappassword = 'secret', ldapdc = 'DC=example,DC=com' where id = 1");
			// Synchronisation reads the directory settings from the stored sysconfig, so the cache
			// is reset after they are written.
			SysConfigUtil.reset();
			assertTrue(rpc.synchroDeptUserFromLdap());
			String sales = value("select id from sm_department where uSNCreated = '9001'");
			// The Sales unit becomes a child of department 1. For example, id 12 gives code
			// "001.012".
			assertEquals("001." + String.format("%03d", Long.valueOf(sales)), value("select code from sm_department where id = " + sales));
			// A synced user gets role 6 and source 2, and its login name comes from
			// userPrincipalName.
			assertEquals(sales + " 6 2 orgldap@example.com", value("select concat(deptid, ' ', roleid, ' ', source, ' ', loginname) from sm_user where username = 'orgldap'"));
			// gone from the directory, gone from the database with its records, in the run that adds a newcomer
			server.delete("CN=orgldap,OU=Sales,OU=Corp,DC=example,DC=com");
			server.add("dn: CN=orgnew,OU=Sales,OU=Corp,DC=example,DC=com", "objectClass: person", "cn: orgnew", "name: orgnew", "uSNCreated: 9003");
			// a synced user moved to a container that is no unit keeps its department
			server.delete("CN=orgmoved,OU=Sales,OU=Corp,DC=example,DC=com");
			server.add("dn: CN=orgmoved,CN=Users,DC=example,DC=com", "objectClass: person", "cn: orgmoved", "name: orgmoved", "uSNCreated: 9004");
			// orgldap's id is read before the second sync deletes it, so its mail strategy rows
			// can still be counted afterwards.
			String user = value("select id from sm_user where username = 'orgldap'");
			assertTrue(rpc.synchroDeptUserFromLdap());
			assertNull(value("select id from sm_user where username = 'orgldap'"));
			assertEquals(sales, value("select deptid from sm_user where username = 'orgnew'"));
			assertEquals(sales, value("select deptid from sm_user where username = 'orgmoved'"));
			// The removed user's mail strategy rows are gone too.
			assertEquals("0", value("select count(*) from sm_strategymail where userid = " + user));
		} finally {
			// shutDown(true) also closes open client connections.
			server.shutDown(true);
			WebApp.sql("delete from sm_user where username = 'orgldap'");
			for (String name : new String[] { "orgnew", "orgmoved" }) {
				// Newcomers may be missing if the test failed early, hence the null check before
				// removing.
				String newcomer = value("select id from sm_user where username = '" + name + "'");
				if (newcomer != null)
					removeUser(Long.parseLong(newcomer));
			}
			WebApp.sql("delete from sm_department where uSNCreated = '9001'");
			// Resets department 1's uSNCreated and source to null and 1, and clears the LDAP
			// settings in sysconfig.
			WebApp.sql("update sm_department set uSNCreated = null, source = 1 where id = 1");
			WebApp.sql("update sm_sysconfig set ldapaddress = null, ldapaccount = null, ldappassword = null, ldapdc = null, ldaptime = null where id = 1");
			SysConfigUtil.reset();
		}
	}
}
