/*
 * Serves the GWT RPC calls of the management console: login and session, departments and users,
 * roles, computers, protection and parameter strategies, print and mail settings, approval flows
 * and remote-control commands. Database work runs inside transaction(), which commits on success
 * or rolls back and rethrows; most writes then reset a PolicyVer version so clients notice the
 * change. onAfterRequestDeserialized requires the session attribute "user", which login stores on
 * a renewed session, for every method except login, logout, sessionValid and getSessionAttribute.
 * Loosely typed client values are normalised by toLong, toInt, toBool, toStr and toIds, and
 * entities sent back are reduced by plain() to values GWT can transfer.
 */
package com.welmeria.docsafe.server.util;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.util.Base64;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.StandardBasicTypes;

import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.hibernate.XMLDataSource;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.server.background.AbstractCommand;
import com.welmeria.docsafe.server.background.recordtime.T_R_APPLY;
import com.welmeria.docsafe.server.background.recordtime.T_R_DOCUMENT;
import com.welmeria.docsafe.server.background.recordtime.T_S_BINDUSER;
import com.welmeria.docsafe.server.background.servlet.GetOnlineNotify;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniMain;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniTempCommand;
import com.welmeria.docsafe.server.background.thread.ActiveMachines;
import com.welmeria.docsafe.server.entity.EntityComputer;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutward;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutwardOdmauth;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutwardOdmauthDesc;
import com.welmeria.docsafe.server.entity.EntityPolicy;
import com.welmeria.docsafe.server.entity.EntityProcess;
import com.welmeria.docsafe.server.entity.EntityRole;
import com.welmeria.docsafe.server.entity.EntityStrategyAllEncrypt;
import com.welmeria.docsafe.server.entity.EntityStrategyDocBackup;
import com.welmeria.docsafe.server.entity.EntityStrategyEncryptProcess;
import com.welmeria.docsafe.server.entity.EntityStrategyGateWay;
import com.welmeria.docsafe.server.entity.EntityStrategyMDVpn;
import com.welmeria.docsafe.server.entity.EntityStrategyServerBackup;
import com.welmeria.docsafe.server.entity.EntityStrategyUsbCopy;
import com.welmeria.docsafe.server.entity.EntitySubProcess;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.entity.EntitySysLog;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.entity.EntityUserDelete;
import com.welmeria.docsafe.server.license.LicenseManager;
import com.welmeria.docsafe.shared.Constant;
import com.welmeria.docsafe.shared.IConstants;

/**
 * 控制台的RPC服务（dazzle/DocSafeRemoteService）
 */
public class DocSafeRemoteServiceImpl extends RemoteServiceServlet implements DocSafeRemoteService {

	private static Logger log = Logger.getLogger(DocSafeRemoteServiceImpl.class);

	/** 会话中验证码的属性名：AuthImgServlet写入，login校验 */
	public static final String AUTH_CODE = "authcode";

	/** 新建用户的初始口令（Base64），仍在使用时口令视为过期 */
	private static final String DEFAULT_PASSWORD = "QWIxMjM0NTY=";

	/** T_S_BINDUSER.setDefaultStrategyToUser为用户写入的表 */
	private static final String[] USER_STRATEGY_TABLES = { "sm_strategytouser", "sm_strategygrouptouser", "sm_strategyprint",
			"sm_strategyprintlisttouser", "sm_strategymail", "sm_strategymailsendlisttouser", "sm_strategymailreceivelisttouser",
			"sm_strategymailsufflisttouser" };

	/** 用户的其它记录（按userid） */
	private static final String[] USER_OTHER_TABLES = { "sm_strategyprintvlisttouser", "sm_strategymailprocesslisttouser",
			"sm_strategyallencrypt", "sm_strategyallencryptsufflisttouser", "sm_userdept", "sm_nodeuser", "sm_movemedcomputer",
			"sm_windowsuser" };

	/** 在一个事务中执行的操作 */
	interface Work<T> {
		/**
		 * Receives the session of the running transaction; any exception thrown here makes
		 * transaction() roll back.
		 */
		T run(Session session) throws Exception;
	}

	/** 执行成功则提交，否则回滚并抛出（受检异常包装为RuntimeException，消息不变） */
	static <T> T transaction(Work<T> work) {
		// The work and the commit share this transaction's session, so everything done in run() is
		// committed or rolled back together.
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			T result = work.run(HibernateDataSource.getTransactionSession(trx));
			// The commit is inside the try, so a failing commit also goes through the cleanup
			// below.
			HibernateDataSource.commitTransaction(trx);
			return result;
		} catch (Exception e) {
			try {
				// commitTransaction has rolled back already when the commit failed
				if (trx.isActive())
					trx.rollback();
				// Closes the transaction's session and removes the transaction from
				// HibernateDataSource so a failed call leaves no open session behind.
				HibernateDataSource.getTransactionSession(trx).close();
				HibernateDataSource.removeTransaction(trx);
			} catch (Exception e1) {
				// Cleanup errors are only logged, so the caller receives the original exception
				// rather than the cleanup one.
				log.warn(e1);
			}
			// RuntimeExceptions pass unchanged; checked ones, such as the Exception with an I18n
			// message thrown in saveUser, are wrapped with the same message so the client can
			// still show the text.
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
		}
	}

	/** SQL的count结果 */
	static long count(Session session, String sql, Object... values) {
		// Parameters bind positionally from index 0, e.g. count(s, "select count(*) from sm_user
		// where deptid = ?", 7L); the query must return one numeric cell, read through Number
		// because the driver may return Long or BigInteger.
		org.hibernate.Query query = session.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++)
			query.setParameter(i, values[i]);
		return ((Number) query.uniqueResult()).longValue();
	}

	/** 登录用户（会话属性"user"），未登录时抛出 */
	EntityUser currentUser() {
		// getSession(false) so a call without a session does not create one just to be rejected.
		HttpSession session = getThreadLocalRequest().getSession(false);
		EntityUser user = session == null ? null : (EntityUser) session.getAttribute("user");
		// Called from onAfterRequestDeserialized, this throw stops the RPC before the service
		// method runs.
		if (user == null)
			throw new IllegalStateException("not logged in");
		return user;
	}

	/** 除登录、退出、会话检查与登录前的系统参数外，每个调用都要求已登录 */
	@Override
	protected void onAfterRequestDeserialized(RPCRequest rpcRequest) {
		String name = rpcRequest.getMethod().getName();
		// The check is by method name: any name not in this list requires a logged-in user, and
		// every overload of a listed name is exempt.
		if (!Arrays.asList("login", "logout", "sessionValid", "getSessionAttribute").contains(name))
			currentUser();
	}

	/** 客户端的数值：Integer、Long、Double或"5.0"之类的文本 */
	static Long toLong(Object value) {
		// null, empty or blank text gives null rather than 0, so callers must handle null.
		if (value == null || value.toString().trim().length() == 0)
			return null;
		// Text is parsed as a double and truncated by the cast: "5.0" gives 5 and "5.9" gives 5;
		// non-numeric text throws NumberFormatException.
		return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString().trim());
	}

	static Integer toInt(Object value) {
		Long l = toLong(value);
		// Narrowed with intValue, so values outside the int range wrap.
		return l == null ? null : l.intValue();
	}

	static boolean toBool(Object value) {
		// Boolean values pass through; otherwise only "true" in any case or "1" count as true, and
		// null or any other text is false.
		return value instanceof Boolean ? (Boolean) value : value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equals("1"));
	}

	/** 整数值的数字不带小数（5.0为"5"） */
	static String toStr(Object value) {
		// GWT sends numbers as doubles; whole values lose the fraction (5.0 gives "5", 7L gives
		// "7") while 5.5 stays "5.5".
		if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue())
			return String.valueOf(((Number) value).longValue());
		return value == null ? null : value.toString();
	}

	/** "3,7,"、"3;7"之类的id串 */
	static List<Long> toIds(String ids) {
		// Splits on both ',' and ';' and skips empty pieces, so "3,7," yields [3, 7]; each piece
		// goes through toLong, so "3.0" is accepted and non-numbers throw. null gives an empty
		// list.
		List<Long> list = new ArrayList<Long>();
		if (ids != null)
			for (String id : ids.split("[,;]"))
				if (id.trim().length() > 0)
					list.add(toLong(id));
		return list;
	}

	/** 实体的属性表，只留GWT能传送的值 */
	static Map plain(Object entity) {
		// castMap turns the entity into a property map, which is then edited in place.
		Map map = HibernateDataSource.castMap(entity);
		// Iterates over a copy of the keys because entries are removed inside the loop.
		for (Object key : new ArrayList(map.keySet())) {
			Object value = map.get(key);
			// Lists are replaced by an ArrayList copy; any other non-null value that is not a
			// String, Number, Boolean or Date is dropped, while null values stay.
			if (value instanceof List)
				map.put(key, new ArrayList((List) value));
			else if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Date))
				map.remove(key);
		}
		return map;
	}

	/** 口令的存储形式（Base64） */
	static String encode(String password) {
		// Uses the platform default charset; login, saveUser and cleckPasswordChange all compare
		// against this exact Base64 form.
		return new String(Base64.encode(password.getBytes()));
	}

	/** 只允许访问实体类 */
	private static void checkEntityName(String entityName) {
		// Limits getRecordByID and isExist to classes in the entity package; the name is otherwise
		// handed straight to Hibernate.
		if (!entityName.startsWith("com.welmeria.docsafe.server.entity."))
			throw new IllegalArgumentException(entityName);
	}

	/** 部门行[id, name, parentID, include, uuid, code, share, source]，编码以scope开头，按编码排序 */
	private static List<String[]> deptRows(Session s, String scope) {
		List<String[]> rows = new ArrayList<String[]>();
		// The LIKE on scope + "%" returns the scope department and its descendants (all
		// departments for an empty scope), ordered by code so a parent code sorts before its
		// children; the include column is always an empty string.
		for (Object o : s.createSQLQuery("select id, name, parentID, '' include, uuid, code, share, source from sm_department where code like ? order by code")
				.setString(0, scope + "%").list()) {
			Object[] r = (Object[]) o;
			String[] row = new String[r.length];
			for (int i = 0; i < r.length; i++)
				row[i] = r[i] == null ? "" : r[i].toString();
			rows.add(row);
		}
		return rows;
	}

	/** 部门行（图标department.gif）及其终端用户行（id为用户id*10000+部门id，编码"1"，图标person.gif） */
	private static String[][] deptUserRows(final String scope) {
		return transaction(s -> {
			List<String[]> rows = deptRows(s, scope);
			for (String[] row : rows)
				row[7] = "department.gif";
			// Only users with roleid 5 or 6 (the range above 4 and below 7) are listed, joined
			// through their department code.
			for (Object o : s.createSQLQuery("select u.id, u.username, u.deptid from sm_user u, sm_department d where u.deptid = d.id and d.code like ? and u.roleid > 4 and u.roleid < 7 order by u.username")
					.setString(0, scope + "%").list()) {
				Object[] r = (Object[]) o;
				// The tree id combines user and department so a user row does not collide with a
				// department id: user 12 in department 3 gives 120003; parentID is the department
				// id and column 5 is "1".
				rows.add(new String[] { String.valueOf(toLong(r[0]) * 10000 + toLong(r[2])), toStr(r[1]), toStr(r[2]), "", "", "1", "", "person.gif" });
			}
			return rows.toArray(new String[rows.size()][]);
		});
	}

	/** 当前用户所在部门的编码：可见部门的前缀 */
	private String scope() {
		// Uses the deptid of the EntityUser held in the session, so a department change to the
		// logged-in user shows only after the session copy is replaced.
		return DepartmentUtil.getDeptCodeByID(currentUser().getDeptid());
	}

	/** 许可允许且角色有权的菜单[id, image, name, 许可状态]，许可顺序；roleid为0时不按角色过滤 */
	private static String[][] menuRows(final long roleid) {
		return transaction(s -> {
			Map<String, Object[]> menus = new HashMap<String, Object[]>();
			// With roleid 0 the "? = 0" test is true and every menu is returned; otherwise only
			// menus granted to the role in sm_rolepermission.
			for (Object o : s.createSQLQuery("select m.id, m.image, m.name from sm_menu m where ? = 0 or m.id in (select permissionid from sm_rolepermission where roleid = ?)")
					.setLong(0, roleid).setLong(1, roleid).list())
				menus.put((String) ((Object[]) o)[0], (Object[]) o);
			List<String[]> rows = new ArrayList<String[]>();
			// Order and filtering come from the license's menu status entries "id,status": a menu
			// the role has but the license lacks is left out, and a licensed id with no menu row
			// is skipped.
			for (String status : GlobalPara.getInstance().getMenuItemStatus()) {
				String[] item = status.split(",");
				Object[] menu = menus.get(item[0]);
				if (menu != null)
					rows.add(new String[] { item[0], (String) menu[1], (String) menu[2], item[1] });
			}
			return rows.toArray(new String[rows.size()][]);
		});
	}

	/** canRemove：各类记录被哪些表的哪一列引用（Constant.CAN_REMOVE_*为下标） */
	private static final String[] IN_USE = { "", "sm_department.flowid sm_user.flowid sm_computer.flowid", "sm_computer.userid sm_nodeuser.userid",
			"sm_user.roleid", "sm_computer.policyid", "sm_strategytouser.strategyid sm_strategytodept.strategyid sm_strategygrouptostrategy.strategyid",
			"sm_strategygrouptouser.strategygroupid sm_strategygrouptodept.strategygroupid" };

	/** canRemove：内置记录的最大id（内置用户1-5，角色1-6，默认策略1） */
	private static final long[] BUILT_IN = { 0, 0, 5, 6, 1, 0, 0 };

	/** updateUserPurviewBatch可修改的用户属性 */
	private static final List<String> PURVIEW_FIELDS = Arrays.asList("miji", "share", "deptid", "swdmjkz", "swdqqkz", "wjwf", "wjjm", "lxsq",
			"cjwf", "cjjm", "wjdj", "wjsq", "djwdfwxz", "sqwdfwxz");

	// ---- 会话与菜单 ----

	public String[][] getMenuItem() {
		// The role is taken from the session copy of the user.
		return menuRows(currentUser().getRoleid());
	}

	public String[][] getMenuNameArray() {
		// roleid 0 lists every licensed menu regardless of role; only id and name are kept.
		String[][] menus = menuRows(0);
		String[][] names = new String[menus.length][];
		for (int i = 0; i < menus.length; i++)
			names[i] = new String[] { menus[i][0], menus[i][2] };
		return names;
	}

	/**
	 * @param userName 登录面板发布的"用户名;口令;验证码"
	 * @return 登录成功为null，否则为原因
	 */
	public String login(String userName) {
		// At most three parts: "alice;secret;ab12" gives name, password and code; missing parts
		// are handled by the length checks below.
		final String[] parts = userName.split(";", 3);
		final HttpServletRequest request = getThreadLocalRequest();
		// getSession() creates a session when needed, since the captcha code was stored in it
		// before login.
		final HttpSession session = request.getSession();
		final EntitySysConfig config = SysConfigUtil.getSysConfig();
		if (config.isNeedimagecode()) {
			Object code = session.getAttribute(AUTH_CODE);
			// The code is removed before the comparison, so each captcha value can be tried only
			// once, right or wrong.
			session.removeAttribute(AUTH_CODE);
			// Compared case-insensitively against the trimmed client value; a missing third part
			// fails.
			if (code == null || parts.length < 3 || !code.toString().equalsIgnoreCase(parts[2].trim()))
				return I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_code");
		}
		return transaction(s -> {
			String name = parts[0];
			List lock = s.createSQLQuery("select failcount, locktime from sm_accountlock where username = ?").setString(0, name).list();
			// failed holds [failcount, locktime] of the first lock row for this name, or null when
			// there is none.
			Object[] failed = lock.isEmpty() ? null : (Object[]) lock.get(0);
			// A non-null locktime means locked until locktime + loginfaileinterval minutes: locked
			// at 10:00 with interval 30, every attempt is refused until 10:30, even with the right
			// password.
			if (failed != null && failed[1] != null && ((Date) failed[1]).getTime() + config.getLoginfaileinterval() * IConstants.ONE_MINUTE > System.currentTimeMillis())
				return I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_locked", config.getLoginfaileinterval());
			// The row is always deleted here: a failure below re-inserts it with the new count and
			// a success leaves none, which resets the counter; an expired lock is cleared the same
			// way.
			s.createSQLQuery("delete from sm_accountlock where username = ?").setString(0, name).executeUpdate();
			EntityUser user = (EntityUser) s.createCriteria(EntityUser.class).add(Restrictions.eq("username", name)).uniqueResult();
			// An unknown name and a wrong password give the same message; the password is compared
			// in its Base64 form.
			if (user == null || parts.length < 2 || !encode(parts[1]).equals(user.getPassword())) {
				// 连续失败loginfailenum次则锁定loginfaileinterval分钟
				int failcount = failed == null ? 1 : toInt(failed[0]) + 1;
				// loginfailenum of 0 or less disables locking; with 3, the third failure in a row
				// locks the account.
				boolean locked = config.getLoginfailenum() > 0 && failcount >= config.getLoginfailenum();
				// A locking failure stores count 0 and the current time; other failures store the
				// count with a null time, which step 375 treats as not locked.
				s.createSQLQuery("insert into sm_accountlock (username, failcount, locktime) values (?, ?, ?)").setString(0, name)
						.setInteger(1, locked ? 0 : failcount).setTimestamp(2, locked ? new Date() : null).executeUpdate();
				return locked ? I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_locked", config.getLoginfaileinterval())
						: I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_error");
			}
			// The user is stored on the renewed session; the old one has been invalidated by
			// renewSession.
			renewSession(request, session).setAttribute("user", user);
			// The login log entry is written in the same transaction as the lock-row deletion.
			s.save(new EntitySysLog(request.getRemoteAddr(), name, new Date(), Constant.LOGTYPE_LOGIN,
					I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_log", (Object) name), 1));
			// null tells the login panel that the login succeeded.
			return null;
		});
	}

	/** 登录成功后换用新会话，保留原会话的属性 */
	private static HttpSession renewSession(HttpServletRequest request, HttpSession old) {
		// Attributes are copied out first because invalidate() makes the old session unusable.
		Map<String, Object> attributes = new HashMap<String, Object>();
		for (String key : Collections.list(old.getAttributeNames()))
			attributes.put(key, old.getAttribute(key));
		old.invalidate();
		// After invalidate, getSession(true) returns a fresh session with a new id, into which the
		// saved attributes are copied.
		HttpSession renewed = request.getSession(true);
		for (Map.Entry<String, Object> e : attributes.entrySet())
			renewed.setAttribute(e.getKey(), e.getValue());
		return renewed;
	}

	public Map getCurrentOnlineUser() {
		// Reloads the user by id so the result reflects the database rather than the session copy.
		final Long id = currentUser().getId();
		return transaction(s -> {
			EntityUser user = (EntityUser) s.get(EntityUser.class, id);
			Map map = plain(user);
			EntityRole role = (EntityRole) s.get(EntityRole.class, user.getRoleid());
			// roleName, deptcode and deptname are added to the plain property map; each is null
			// when the referenced row or deptid is missing.
			map.put("roleName", role == null ? null : role.getRolename());
			EntityDepartment dept = user.getDeptid() == null ? null : (EntityDepartment) s.get(EntityDepartment.class, user.getDeptid());
			map.put("deptcode", dept == null ? null : dept.getCode());
			map.put("deptname", dept == null ? null : dept.getName());
			return map;
		});
	}

	public void saveSysLog(int level, int type, String message) {
		// The entry records the caller's address and the session user name; level and type are
		// stored as given.
		final EntitySysLog entry = new EntitySysLog(getThreadLocalRequest().getRemoteAddr(), currentUser().getUsername(), new Date(), type, message, level);
		transaction(s -> s.save(entry));
	}

	/**
	 * "sysConfig"：系统参数（登录前只有needimagecode），新用户的userkey、useruuid已生成；其它为会话属性
	 */
	public Map<Object, Object> getSessionAttribute(String sessionKey) {
		// getSession() creates a session when absent, so this works before login.
		HttpSession session = getThreadLocalRequest().getSession();
		if (!"sysConfig".equals(sessionKey)) {
			Object value = session.getAttribute(sessionKey);
			// A Map attribute is returned as a HashMap copy; other objects go through plain(), so
			// entities reach the client as property maps.
			return value == null ? null : value instanceof Map ? new HashMap((Map) value) : plain(value);
		}
		EntitySysConfig config = SysConfigUtil.getSysConfig();
		Map map = new HashMap();
		// Before login only needimagecode is exposed, which the login panel needs to decide
		// whether to show the captcha.
		if (session.getAttribute("user") == null) {
			map.put("needimagecode", config.isNeedimagecode());
			return map;
		}
		map = plain(config);
		map.put("keytype", String.valueOf(config.getKeytype()));
		// keytype 1 returns a new random key on each call; other types return the configured
		// keyvalue.
		map.put("userkey", config.getKeytype() == 1 ? UUIDUtil.getUUID() : config.getKeyvalue());
		map.put("useruuid", UUIDUtil.getUUID());
		// Password properties are removed before the configuration map goes to the browser.
		map.remove("ldappassword");
		map.remove("fpassword");
		map.remove("safemodelpassword");
		return map;
	}

	public void logout() {
		HttpSession session = getThreadLocalRequest().getSession(false);
		if (session == null)
			return;
		EntityUser user = (EntityUser) session.getAttribute("user");
		// saveSysLog reads the user from the session, so it must run before invalidate().
		if (user != null)
			saveSysLog(1, Constant.LOGTYPE_LOGOUT, I18nUtil.getI18NString("DocSafeRemoteServiceImpl_logout_log", (Object) user.getUsername()));
		session.invalidate();
	}

	public Boolean sessionValid() {
		HttpSession session = getThreadLocalRequest().getSession(false);
		return session != null && session.getAttribute("user") != null;
	}

	// ---- 部门与用户 ----

	/**
	 * 修改登录用户自己：有oldpassword时只改口令（须与原口令相符），否则改描述、邮箱、口令（送回原存储值为未改），admin可改用户名
	 */
	public void saveUser(final Map user) throws Exception {
		// Always edits the logged-in user; the client map carries no id that is used.
		final Long id = currentUser().getId();
		// One-element array because the lambda cannot assign a local; it keeps the name before any
		// rename for the check after the commit.
		final String[] oldName = new String[1];
		EntityUser saved = transaction(s -> {
			EntityUser u = (EntityUser) s.get(EntityUser.class, id);
			oldName[0] = u.getUsername();
			String password = toStr(user.get("password"));
			// With oldpassword present only the password may change; a mismatch throws, which
			// rolls back and sends this message to the client.
			if (user.containsKey("oldpassword")) {
				if (!encode(toStr(user.get("oldpassword"))).equals(u.getPassword()))
					throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_old"));
			} else {
				if (user.containsKey("userdesc"))
					u.setUserdesc(toStr(user.get("userdesc")));
				if (user.containsKey("email"))
					u.setEmail(toStr(user.get("email")));
				String name = toStr(user.get("username"));
				// Only the account named admin may rename itself, and only to a name no other user
				// holds.
				if (name != null && !name.equals(u.getUsername()) && "admin".equals(u.getUsername())) {
					if (!s.createCriteria(EntityUser.class).add(Restrictions.eq("username", name)).list().isEmpty())
						throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_user_exist", (Object) name));
					u.setUsername(name);
				}
				// The form sends back the stored encoded password when the field is untouched;
				// equal to it means no change, so it is not encoded a second time.
				if (password != null && password.equals(u.getPassword()))
					password = null;
			}
			if (password != null) {
				// 口令最小长度，复杂度（代码passwordlevel：1无要求，2字母加数字，3字母数字加特殊字符）
				EntitySysConfig config = SysConfigUtil.getSysConfig();
				// Length first, then complexity: with passwordsolid 2 "abc123" passes and "abcdef"
				// fails; with 3 "abc123" fails and "abc12#" passes, since level 3 needs letters,
				// digits and a character outside A-Z, a-z, 0-9.
				if (password.length() < config.getPasswordlength())
					throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_length", config.getPasswordlength()));
				boolean lettersAndDigits = password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
				// && binds tighter than ||, so this reads (level >= 2 and no letter-digit mix) or
				// (level >= 3 and no special character).
				if (config.getPasswordsolid() >= 2 && !lettersAndDigits || config.getPasswordsolid() >= 3 && !password.matches(".*[^A-Za-z0-9].*"))
					throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_solid_" + config.getPasswordsolid()));
				u.setPassword(encode(password));
			}
			s.update(u);
			return u;
		});
		// The session copy is replaced after the commit so later calls see the new name and
		// password.
		getThreadLocalRequest().getSession().setAttribute("user", saved);
		if (!saved.getUsername().equals(oldName[0]))
			T_R_DOCUMENT.resetUserMap();
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * @param userIds 用户id，如"3;7"
	 * @param values 要修改的属性（只含勾选的项），djwdfwxz、sqwdfwxz为"'[1, 2]'"之类，存为"1,2"
	 */
	public void updateUserPurviewBatch(final String userIds, final Map values) {
		// Returns without work for an empty id list, which would otherwise produce an empty IN
		// list.
		if (toIds(userIds).isEmpty())
			return;
		transaction(s -> {
			for (Object key : values.keySet()) {
				// Keys outside PURVIEW_FIELDS are skipped; the key is concatenated into the HQL,
				// so only these names reach the query.
				if (!PURVIEW_FIELDS.contains(key))
					continue;
				Object value = values.get(key);
				// deptid becomes Long; the *fwxz values lose quotes, brackets and spaces via the
				// regex; Booleans are kept; everything else goes through toStr, so 3.0 becomes
				// "3".
				if ("deptid".equals(key))
					value = toLong(value);
				else if (key.toString().endsWith("fwxz"))
					value = value == null ? null : value.toString().replaceAll("['\\[\\] ]", "");
				else if (!(value instanceof Boolean))
					value = toStr(value);
				// One HQL update per field, each applied to all selected ids.
				s.createQuery("update EntityUser set " + key + " = :value where id in (:ids)").setParameter("value", value)
						.setParameterList("ids", toIds(userIds)).executeUpdate();
			}
			return null;
		});
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
	}

	public String[][] getDept() {
		final String scope = scope();
		return transaction(s -> deptRows(s, scope).toArray(new String[0][]));
	}

	public String[][] getAllDept() {
		// The empty scope matches every department code.
		return transaction(s -> deptRows(s, "").toArray(new String[0][]));
	}

	public String[][] getUsers() {
		return deptUserRows(scope());
	}

	public String[][] getAllUsers() {
		return deptUserRows("");
	}

	/**
	 * 根部门、有下级部门或用户的部门不能删除（false）；删除时一并删除部门的策略、打印、邮件、授权设置
	 */
	public Boolean removeDepartmentByID(final Long deptID) throws Exception {
		boolean removed = transaction(s -> {
			EntityDepartment dept = (EntityDepartment) s.get(EntityDepartment.class, deptID);
			// A null or negative parentID marks the root; departments with children or users are
			// refused too, and false is returned with nothing changed.
			if (dept == null || dept.getParentID() == null || dept.getParentID() < 0
					|| count(s, "select count(*) from sm_department where parentID = ?", deptID) > 0
					|| count(s, "select count(*) from sm_user where deptid = ?", deptID) > 0)
				return false;
			// These settings are keyed by department code, so the code is read from the entity
			// before the row is deleted.
			for (String table : new String[] { "sm_strategytodept", "sm_strategygrouptodept", "sm_strategyprint", "sm_strategymail",
					"sm_strategyprintlisttouser", "sm_strategyprintvlisttouser", "sm_strategymailsendlisttouser", "sm_strategymailreceivelisttouser",
					"sm_strategymailsufflisttouser", "sm_strategymailprocesslisttouser" })
				s.createSQLQuery("delete from " + table + " where deptcode = ?").setString(0, dept.getCode()).executeUpdate();
			// Department authorisations store the code in item with type 'dept'.
			s.createSQLQuery("delete from sm_strategyauth where type = 'dept' and item = ?").setString(0, dept.getCode()).executeUpdate();
			s.createSQLQuery("delete from sm_userdept where deptid = ?").setLong(0, deptID).executeUpdate();
			s.delete(dept);
			return true;
		});
		// Versions are reset only when a department was actually removed.
		if (removed) {
			PolicyVer.getInstance().reSetDepVer();
			PolicyVer.getInstance().reSetMainVer();
		}
		return removed;
	}

	/**
	 * @param userIds 如"3,7,"
	 * @param share 共享级别代码
	 */
	public void updateUserShareBatch(final String userIds, final String share) {
		if (toIds(userIds).isEmpty())
			return;
		// share is stored as the text given.
		transaction(s -> s.createSQLQuery("update sm_user set share = :share where id in (:ids)").setString("share", share)
				.setParameterList("ids", toIds(userIds)).executeUpdate());
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 新部门的编码由上级部门在库中的编码算出（客户端送来的编码不用）
	 * 
	 * @return 新编码，出错时为null
	 */
	public String updateDeptCode(final long id, String parentDeptCode) {
		try {
			String code = transaction(s -> {
				EntityDepartment dept = (EntityDepartment) s.get(EntityDepartment.class, id);
				// The parent comes from the stored parentID; parentDeptCode from the client is
				// ignored.
				EntityDepartment parent = (EntityDepartment) s.get(EntityDepartment.class, dept.getParentID());
				dept.setCode(getDeptCode(s, id, parent.getId(), parent.getCode()));
				s.update(dept);
				return dept.getCode();
			});
			PolicyVer.getInstance().reSetDepVer();
			PolicyVer.getInstance().reSetMainVer();
			return code;
		} catch (RuntimeException e) {
			log.error(e);
			return null;
		}
	}

	public Boolean isUserExist(final String userName) {
		return transaction(s -> !s.createCriteria(EntityUser.class).add(Restrictions.eq("username", userName)).list().isEmpty());
	}

	public String[][] getDeptUser() {
		return deptUserRows(scope());
	}

	/**
	 * 用户取其部门的策略、策略组、打印、邮件设置与审批流程（原有的这些设置先删除）
	 */
	public void setDefaultStrategyToUser(final long userId) throws Exception {
		transaction(s -> {
			// Existing rows in USER_STRATEGY_TABLES are cleared first so T_S_BINDUSER writes the
			// department's settings into empty tables.
			for (String table : USER_STRATEGY_TABLES)
				s.createSQLQuery("delete from " + table + " where userid = ?").setLong(0, userId).executeUpdate();
			T_S_BINDUSER.setDefaultStrategyToUser(s, userId);
			return null;
		});
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * @param deptIds 用户所属的其它部门的id
	 */
	public void setDefaultStrategyToUser(final long userId, final List deptIds) {
		transaction(s -> {
			// Replaces every secondary membership; a null list leaves the user with none.
			s.createSQLQuery("delete from sm_userdept where userid = ?").setLong(0, userId).executeUpdate();
			if (deptIds != null)
				for (Object deptId : deptIds)
					s.createSQLQuery("insert into sm_userdept (userid, deptid) values (?, ?)").setLong(0, userId).setLong(1, toLong(deptId)).executeUpdate();
			return null;
		});
		// Only the department version is reset here.
		PolicyVer.getInstance().reSetDepVer();
	}

	/**
	 * 部门编码：上级编码 + "." + 补足三位的id，已被其它部门占用时id加一
	 */
	public static String getDeptCode(Session session, Long id, Long parentId, String parentCode) {
		// Starts from the department's own id: parent "001" and id 7 give "001.007"; if another
		// department holds that code, "001.008" is tried, and so on. Ids of four or more digits
		// are not padded, so 1234 gives "001.1234".
		for (long n = id;; n++) {
			String code = parentCode + "." + String.format("%03d", n);
			// id <> ? lets a department keep the code it already has.
			if (count(session, "select count(*) from sm_department where code = ? and id <> ?", code, id) == 0)
				return code;
		}
	}

	/**
	 * 删除用户名下的策略、打印、邮件、全盘加密、所属部门、审批节点、移动介质、Windows用户与授权记录（在调用者的事务中）
	 */
	public static void removeUserRelatedRecord(Session session, Long userId, String userUuid) {
		// Uses the caller's session, so the deletions commit or roll back with the caller's
		// transaction.
		for (String[] tables : new String[][] { USER_STRATEGY_TABLES, USER_OTHER_TABLES })
			for (String table : tables)
				session.createSQLQuery("delete from " + table + " where userid = ?").setLong(0, userId).executeUpdate();
		// User authorisations are keyed by the user's uuid, not the numeric id.
		session.createSQLQuery("delete from sm_strategyauth where type = 'user' and item = ?").setString(0, userUuid).executeUpdate();
	}

	// ---- 角色与权限 ----

	/**
	 * @param userIds 如"3,8,"
	 * @param roleId 如"5"或"5.0"
	 */
	public void updateUserRoleBatch(final String userIds, final String roleId) {
		if (toIds(userIds).isEmpty())
			return;
		// toLong accepts both "5" and "5.0" for the role.
		transaction(s -> s.createSQLQuery("update sm_user set roleid = :role where id in (:ids)").setLong("role", toLong(roleId))
				.setParameterList("ids", toIds(userIds)).executeUpdate());
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * @param whichClass Constant.CAN_REMOVE_*：内置的记录与仍被引用的记录不能删除
	 */
	public Boolean canRemove(final Long id, int whichClass) {
		// Ids up to BUILT_IN[whichClass] are built in: for roles (index 3) ids 1 to 6 are refused;
		// classes with 0 accept every positive id.
		if (id <= BUILT_IN[whichClass])
			return false;
		final StringBuilder sql = new StringBuilder("select 0");
		for (String use : IN_USE[whichClass].split(" "))
			sql.append(" + (select count(*) from ").append(use.replace(".", " where ")).append(" = :id)");
		// Removable only when the summed count is 0.
		return transaction(s -> ((Number) s.createSQLQuery(sql.toString()).setLong("id", id).uniqueResult()).longValue() == 0);
	}

	/**
	 * @return [0][i]：用户未绑定计算机；[1][i]：用户不是审批节点的审批人
	 */
	public Boolean[][] getUserRoleEditable(final Long[] userIDs) {
		return transaction(s -> {
			// Row 0 and row 1 run parallel to userIDs, one entry per user.
			Boolean[][] editable = new Boolean[2][userIDs.length];
			for (int i = 0; i < userIDs.length; i++) {
				editable[0][i] = count(s, "select count(*) from sm_computer where userid = ?", userIDs[i]) == 0;
				editable[1][i] = count(s, "select count(*) from sm_nodeuser where userid = ?", userIDs[i]) == 0;
			}
			return editable;
		});
	}

	/**
	 * 同purviewMovemed2User，id为计算机id（取其使用人）
	 */
	public Boolean purviewMovemed2Computer(String showtype, String movemedIds, final String pageComputerIds, final String selectedComputerIds) {
		String[] userIds = transaction(s -> {
			// Builds comma-terminated user id strings such as "3,7," for the page and the
			// selection; computers without a user are skipped and empty input stays "".
			String[] users = { "", "" };
			String[] computers = { pageComputerIds, selectedComputerIds };
			for (int i = 0; i < 2; i++)
				if (!toIds(computers[i]).isEmpty())
					for (Object userid : s.createSQLQuery("select userid from sm_computer where userid is not null and id in (:ids)")
							.setParameterList("ids", toIds(computers[i])).list())
						users[i] += userid + ",";
			return users;
		});
		// Delegates so computers and users share the same delete-then-insert logic.
		return purviewMovemed2User(showtype, movemedIds, userIds[0], userIds[1]);
	}

	/**
	 * 之后选中的用户有这些移动介质的权限，本页其余用户没有
	 * 
	 * @param showtype 列表的显示方式（1全部，2已授权，3未授权）
	 * @param movemedIds 移动介质的uuid，逗号分隔
	 * @param pageUserIds 本页的用户id
	 * @param selectedUserIds 选中的用户id
	 */
	public Boolean purviewMovemed2User(String showtype, final String movemedIds, final String pageUserIds, final String selectedUserIds) {
		try {
			transaction(s -> {
				// Empty pieces, e.g. from a trailing comma, are skipped.
				for (String movemedId : movemedIds.split(",")) {
					if (movemedId.trim().length() == 0)
						continue;
					// First removes the grants of every user on the page, then grants to the
					// selected ones: page users not selected lose the medium, users off the page
					// are untouched.
					if (!toIds(pageUserIds).isEmpty())
						s.createSQLQuery("delete from sm_movemedcomputer where movemedid = :movemed and userid in (:ids)").setString("movemed", movemedId)
								.setParameterList("ids", toIds(pageUserIds)).executeUpdate();
					for (Long userId : toIds(selectedUserIds))
						s.createSQLQuery("insert into sm_movemedcomputer (movemedid, userid) values (?, ?)").setString(0, movemedId).setLong(1, userId)
								.executeUpdate();
				}
				return null;
			});
			PolicyVer.getInstance().reSetMainVer();
			return true;
		} catch (RuntimeException e) {
			// Any failure rolls back all media and is reported as false.
			log.error(e);
			return false;
		}
	}

	public boolean isHasModule(String purviewModule) {
		return LicenseUtil.isHasModule(purviewModule);
	}

	// ---- 授权、代码与系统 ----

	/**
	 * @param entityName 实体类的全名
	 */
	public Map getRecordByID(final String entityName, final Long id) {
		checkEntityName(entityName);
		return transaction(s -> {
			// Looked up by entity name; an unknown id gives null.
			Object record = s.get(entityName, id);
			return record == null ? null : plain(record);
		});
	}

	public Map getLicenseInfo() {
		GlobalPara para = GlobalPara.getInstance();
		Map map = new HashMap();
		map.put("isValid", I18nUtil.getI18NString(para.isValid() ? "yes" : "no"));
		map.put("uploadTime", para.getUploadTime());
		map.put("customeId", para.getCustomeId());
		map.put("customeName", para.getCustomeName());
		// Falls back to the installed version when the license carries none.
		map.put("version", para.getVersion() != null ? para.getVersion() : SysInfoUtil.getVersion());
		map.put("type", I18nUtil.getI18NString("DocSafeRemoteServiceImpl_type_" + para.getType()));
		map.put("limitClient", String.valueOf(para.getLimitClient()));
		// Counts computers whose status is not 3; a null status counts.
		long hasClient = transaction(s -> count(s, "select count(*) num from sm_computer where status is null or status!=3"));
		map.put("hasClient", String.valueOf(hasClient));
		map.put("endDate", para.getEndDate());
		StringBuilder modules = new StringBuilder();
		// Module names are joined with commas in the map's key order.
		for (Object module : para.getSelectedModules().keySet())
			modules.append(modules.length() > 0 ? "," : "").append(LicenseUtil.getModuleName(module.toString()));
		map.put("module", modules.toString());
		map.put("DocSafe", LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE));
		map.put("PCManage", LicenseUtil.isHasModule(LicenseUtil.MODULE_PC));
		return map;
	}

	/**
	 * @param types Constant.VER_*（系统配置9先重读配置，再同主框架1）
	 */
	public void resetPolicyVer(int[] types) {
		Set<Integer> vers = new LinkedHashSet<Integer>();
		for (int type : types) {
			// A system-config change first reloads both cached configurations, then counts as a
			// main-version change.
			if (type == Constant.VER_SYSCONFIG) {
				SysConfigUtil.reset();
				SysConfig.reset();
			}
			// The LinkedHashSet keeps first-seen order and drops duplicates, so types
			// {VER_SYSCONFIG, VER_MAIN} reset the main version once.
			vers.add(type == Constant.VER_SYSCONFIG ? Constant.VER_MAIN : type);
		}
		PolicyVer policyVer = PolicyVer.getInstance();
		for (int ver : vers) {
			switch (ver) {
			case Constant.VER_MAIN:
				policyVer.reSetMainVer();
				break;
			case Constant.VER_VER:
				policyVer.reSetVerVer();
				break;
			case Constant.VER_DEP:
				policyVer.reSetDepVer();
				break;
			case Constant.VER_AUTHORIZEA:
				policyVer.reSetAuthorizeaVer();
				break;
			case Constant.VER_MAIL:
				policyVer.reSetMailVer();
				break;
			case Constant.VER_APPROVAL:
				policyVer.reSetApprovalVer();
				break;
			case Constant.VER_PROCESS:
				policyVer.reSetProcessVer();
				break;
			// Unknown types are ignored.
			default:
			}
		}
	}

	/**
	 * @param label 代码类型，null为全部
	 */
	public Map getCode(String label) {
		// The code tables live in the servlet context attribute "code"; a null label returns a
		// shallow copy of all tables, otherwise that table or null if the label is unknown.
		Map<String, LinkedHashMap> codes = (Map<String, LinkedHashMap>) getServletContext().getAttribute("code");
		return label == null ? new HashMap(codes) : codes.get(label);
	}

	/**
	 * @param entityName 实体类的全名
	 * @param criteria 属性值（按属性的类型转换）
	 */
	public Boolean isExist(final String entityName, final Map criteria) {
		checkEntityName(entityName);
		return transaction(s -> {
			// Metadata gives each property's Hibernate type so client values, often doubles or
			// strings, are converted before comparison.
			ClassMetadata meta = HibernateDataSource.getSessionFactory().getClassMetadata(entityName);
			Criteria c = s.createCriteria(entityName);
			for (Object key : criteria.keySet()) {
				// The identifier property is looked up through the identifier type, every other
				// key through its property type.
				Class type = (key.equals(meta.getIdentifierPropertyName()) ? meta.getIdentifierType() : meta.getPropertyType(key.toString()))
						.getReturnedClass();
				Object value = criteria.get(key);
				if (type == Long.class || type == long.class)
					value = toLong(value);
				else if (type == Integer.class || type == int.class)
					value = toInt(value);
				else if (type == Boolean.class || type == boolean.class)
					value = toBool(value);
				else if (type == String.class)
					value = toStr(value);
				// All keys are combined with AND; an empty map matches any row, so the result is
				// then true if the table has rows.
				c.add(Restrictions.eq(key.toString(), value));
			}
			return !c.list().isEmpty();
		});
	}

	/**
	 * 试用版的日志数达到上限时为提示，否则为null
	 */
	public String cleckDBCapability() {
		// Only trial licenses are limited; the log count comes from GlobalPara.
		if (LicenseManager.isTrialVersion() && GlobalPara.getInstance().getLogCount() >= GlobalPara.MAXLOGCOUNT)
			return I18nUtil.getI18NString("DocSafeRemoteServiceImpl_db_capability", GlobalPara.MAXLOGCOUNT);
		return null;
	}

	/**
	 * 登录用户的口令须修改时为原因（仍为初始口令），否则为null
	 */
	public String cleckPasswordChange() {
		// Compares the session copy of the password with the initial one; saveUser refreshes that
		// copy after a change.
		return DEFAULT_PASSWORD.equals(currentUser().getPassword()) ? I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_default") : null;
	}

	public Integer getHighSecretLevel() {
		return SysConfigUtil.getSysConfig().getHighsecretlevel();
	}

	public Boolean isSimpleInternet() {
		return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSIMPLE_INTERNET);
	}

	// ---- LDAP ----

	/**
	 * 用未保存的域设置测试连接
	 */
	public Boolean ldapConnect(String address, String account, String password, String ou, String dc) {
		return new LdapUtil().testConnectLdap(address, account, password, ou, dc);
	}

	/**
	 * 按保存的域设置立即同步部门与用户
	 */
	public Boolean synchroDeptUserFromLdap() {
		// The result is returned as is, but versions are reset and the machine map rebuilt
		// regardless of success.
		boolean synchro = new LdapUtil().synchroDeptUserFromLdap(false);
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
		GetOnlineNotify.initMachineBhIdMap();
		return synchro;
	}

	// ---- 计算机 ----

	public void saveComputerPolicy(String computerId, String policy) {
		final Long id = toLong(computerId);
		final Long policyId = toLong(policy);
		// Both ids arrive as text and pass through toLong, so "3.0" is accepted.
		transaction(s -> update(s, "update sm_computer set policyid = ? where id = ?", policyId, id));
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * computer为usercomputer的一行，property为要保存的属性（如flowid）
	 */
	public void saveComputer(Map computer, final String property) {
		// Rows from the usercomputer view may carry the computer id as cid; id is used otherwise.
		final Long id = toLong(computer.get("cid") != null ? computer.get("cid") : computer.get("id"));
		final Map values = new HashMap();
		// Only the named property is copied to the entity; other fields of the row are ignored.
		values.put(property, computer.get(property));
		transaction(s -> {
			EntityComputer entity = (EntityComputer) s.get(EntityComputer.class, id);
			new HibernateDataSource().setProperties(values, entity);
			// 流程列表显示的是用户的流程（usercomputer.flowid），用户的流程同时改为该流程
			if ("flowid".equals(property) && entity.getUserid() != null) {
				update(s, "update sm_user set flowid = ? where id = ?", entity.getFlowid(), entity.getUserid());
			}
			return null;
		});
		// Flow changes reset the approval version, any other property the main version.
		if ("flowid".equals(property)) {
			PolicyVer.getInstance().reSetApprovalVer();
		} else {
			PolicyVer.getInstance().reSetMainVer();
		}
	}

	public void saveComputerBatch(final Map[] computerBatch) {
		transaction(s -> {
			for (Map computer : computerBatch) {
				// Here id is preferred over cid, the reverse of saveComputer.
				EntityComputer entity = (EntityComputer) s.get(EntityComputer.class, toLong(computer.get("id") != null ? computer.get("id") : computer.get("cid")));
				// Unknown ids are skipped without error.
				if (entity != null) {
					Map values = new HashMap(computer);
					// id is removed so setProperties does not overwrite the identifier.
					values.remove("id");
					new HibernateDataSource().setProperties(values, entity);
				}
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 按record中的entityName保存记录：有id且存在时修改，否则新增（EntityUserDelete为删除用户的存档，总是新增）
	 */
	public void saveDocObject(final Map record) {
		final String entityName = (String) record.get("entityName");
		// Same package check as checkEntityName, but a missing entityName is rejected instead of
		// failing on null.
		if (entityName == null || !entityName.startsWith("com.welmeria.docsafe.server.entity.")) {
			throw new IllegalArgumentException(entityName);
		}
		transaction(s -> {
			Class entityClass = Class.forName(entityName);
			Map values = new HashMap(record);
			values.remove("entityName");
			Object entity = null;
			// EntityUserDelete rows are always inserted, even when an id is sent.
			if (entityClass != EntityUserDelete.class && values.get("id") != null) {
				entity = s.get(entityClass, toLong(values.get("id")));
			}
			if (entity == null) {
				// An id matching no row is dropped, so saveOrUpdate inserts a new row with a
				// generated id.
				entity = entityClass.newInstance();
				values.remove("id");
			}
			new HibernateDataSource().setProperties(values, entity);
			s.saveOrUpdate(entity);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * bindMode：1预绑定，2绑定（Windows用户），3解除绑定
	 */
	public void saveComputerBindBatch(String computerIDs, final int bindMode) {
		final List<Long> ids = toIds(computerIDs);
		if (ids.isEmpty()) {
			return;
		}
		// Mode 3 clears user and bind status; any other mode only sets bindstatus to '1'.
		transaction(s -> s.createSQLQuery(bindMode == 3 ? "update sm_computer set userid = null, bindstatus = null where id in (:ids)"
				: "update sm_computer set bindstatus = '1' where id in (:ids)").setParameterList("ids", ids).executeUpdate());
		// The machine map is rebuilt because the binding of these computers changed.
		GetOnlineNotify.initMachineBhIdMap();
		PolicyVer.getInstance().reSetMainVer();
	}

	public Map getSystemMessage() {
		return transaction(s -> {
			HashMap<String, Long> message = new HashMap<String, Long>();
			message.put("bindnum", count(s, "select count(*) from sm_computer where userid is not null"));
			message.put("prebindnum", count(s, "select count(*) from sm_computer where bindstatus = '1'"));
			message.put("unbindnum", count(s, "select count(*) from sm_computer where userid is null and (status is null or status <> '3')"));
			long bound = 0;
			long online = 0;
			// Counts pre-bound computers that have a user and how many of their ids are in
			// ActiveMachines; notonlinenum is the remainder, e.g. 10 bound with 4 active gives 4
			// online and 6 not online.
			for (Object id : s.createSQLQuery("select id from sm_computer where bindstatus = '1' and userid is not null").list()) {
				bound++;
				if (ActiveMachines.getInstance().getActiveMachines().contains(toLong(id))) {
					online++;
				}
			}
			message.put("onlinenum", online);
			message.put("notonlinenum", bound - online);
			return message;
		});
	}

	public void setComputerInstallType(final int computerId, final String installType) {
		// The int id is widened to long before binding.
		transaction(s -> update(s, "update sm_computer set installtype = ? where id = ?", installType, (long) computerId));
	}

	// ---- 保护策略与进程 ----

	public List getProcessTemplate() {
		// Returned as an ArrayList copy of the template list.
		return new ArrayList(XMLDataSource.getProcessList());
	}

	/**
	 * 将模板中选中的进程（序号以;分隔）加入保护策略
	 */
	public void saveProcessTemplate(final String policyId, final int type, final String templateIds) {
		transaction(s -> {
			// templateIds are positions in the template list, not database ids: "0;2" takes the
			// first and third entries.
			for (Long index : toIds(templateIds)) {
				EntityProcess process = new EntityProcess();
				// templateProcess copies the entry, maps procinfo to name and drops id so each
				// save inserts a new row.
				new HibernateDataSource().setProperties(templateProcess(index), process);
				process.setPolicyid(toLong(policyId));
				// policyid and type are set after the template values, so the caller's values win.
				process.setType((long) type);
				s.save(process);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 将模板中选中的进程（序号以;分隔）加入加密策略
	 */
	public void saveProcessEncrypt(final String strategyId, int type, final String templateIds) {
		transaction(s -> {
			for (Long index : toIds(templateIds)) {
				EntityStrategyEncryptProcess process = new EntityStrategyEncryptProcess();
				new HibernateDataSource().setProperties(templateProcess(index), process);
				// Only the strategy id is set here; the type argument is not written to these
				// rows.
				process.setPolicyid(toLong(strategyId));
				s.save(process);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * isNew为true时新建：复制模板策略（templateID）及其子表，否则修改
	 */
	public void savePolicy(final Map policyForm, final Boolean isNew) {
		final String name = (String) policyForm.get("name");
		final Long id = toLong(policyForm.get("id"));
		transaction(s -> {
			// For a new policy or a missing id, -1 excludes nothing, so any same-named policy
			// conflicts; when editing, the policy itself is excluded.
			if (count(s, "select count(*) from sm_policy where name = ? and id <> ?", name, isNew || id == null ? -1L : id) > 0) {
				// Throwing rolls the transaction back and the message reaches the client through
				// transaction().
				throw new Exception("策略名称已存在！");
			}
			if (isNew) {
				Long templateId = toLong(policyForm.get("templateID"));
				// The new policy starts from the template's properties with id removed and the
				// name replaced.
				Map values = HibernateDataSource.castMap(s.get(EntityPolicy.class, templateId));
				values.remove("id");
				values.put("name", name);
				EntityPolicy policy = new EntityPolicy();
				new HibernateDataSource().setProperties(values, policy);
				// Saved first so policy.getId() is assigned before the child rows are copied.
				s.save(policy);
				// Processes are copied together with their subprocesses, each remapped to its
				// copied process.
				copyTree(s, "sm_process", "policyid", templateId, policy.getId(), "sm_subprocess", "processid");
				// The other policy tables are copied row for row with policyid changed.
				for (String table : POLICY_TABLES) {
					copyRows(s, table, "policyid", templateId, policy.getId());
				}
			} else {
				Map values = new HashMap(policyForm);
				values.remove("id");
				// Every form value except id is applied to the loaded policy; the changes are
				// written at commit.
				new HibernateDataSource().setProperties(values, s.get(EntityPolicy.class, id));
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public Map getAllPolicy() {
		return transaction(s -> {
			// LinkedHashMap keeps the id order; keys are the ids as text.
			LinkedHashMap<String, String> policies = new LinkedHashMap<String, String>();
			for (Object row : s.createSQLQuery("select id, name from sm_policy order by id").list()) {
				policies.put(String.valueOf(((Object[]) row)[0]), (String) ((Object[]) row)[1]);
			}
			return policies;
		});
	}

	public String[] getPolicyModule() {
		List<String> modules = new ArrayList<String>();
		// Only these two modules are checked, each included when the license has it.
		for (String module : new String[] { LicenseUtil.MODULE_PC, LicenseUtil.MODULE_MU }) {
			if (LicenseUtil.isHasModule(module)) {
				modules.add(module);
			}
		}
		return modules.toArray(new String[0]);
	}

	public void saveProcess(final Map processForm, final String[][] subProcesses, int shareID) {
		transaction(s -> {
			EntityProcess process = new EntityProcess();
			Map values = new HashMap(processForm);
			// docperm is taken out before setProperties and set separately: a List is kept, text
			// like "1,3" becomes ["1", "3"].
			Object docperm = values.remove("docperm");
			values.remove("id");
			new HibernateDataSource().setProperties(values, process);
			process.setDocperm(docperm == null || docperm instanceof List ? (List) docperm : Arrays.asList(docperm.toString().split(",")));
			s.save(process);
			// Each row is [proc, hash, matchname] and is linked to the id assigned by the save
			// above.
			for (String[] row : subProcesses) {
				EntitySubProcess subProcess = new EntitySubProcess();
				subProcess.setProc(row[0]);
				subProcess.setHash(row[1]);
				subProcess.setMatchname(row[2]);
				subProcess.setProcessid(process.getId());
				s.save(subProcess);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void removePolicy(final long policyID) {
		transaction(s -> {
			// Children go first: subprocesses, processes and the policy tables, then computers are
			// detached and the policy row deleted last.
			update(s, "delete from sm_subprocess where processid in (select id from sm_process where policyid = ?)", policyID);
			update(s, "delete from sm_process where policyid = ?", policyID);
			for (String table : POLICY_TABLES) {
				update(s, "delete from " + table + " where policyid = ?", policyID);
			}
			update(s, "update sm_computer set policyid = null where policyid = ?", policyID);
			return update(s, "delete from sm_policy where id = ?", policyID);
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void removeSubProcess(final long subProcessID) {
		transaction(s -> update(s, "delete from sm_subprocess where id = ?", subProcessID));
		PolicyVer.getInstance().reSetMainVer();
	}

	public void updateAccreditProcessBatch(String processIds, final String audit, final String status) {
		final List<Long> ids = toIds(processIds);
		if (ids.isEmpty()) {
			return;
		}
		// coalesce keeps the current value when a parameter is null, so either field can be left
		// unchanged; code() turns "1.0" into "1", and the explicit STRING type lets null be bound.
		transaction(s -> s.createSQLQuery("update sm_accreditprocess set audit = coalesce(:audit, audit), status = coalesce(:status, status) where id in (:ids)")
				.setParameter("audit", code(audit), StandardBasicTypes.STRING).setParameter("status", code(status), StandardBasicTypes.STRING)
				.setParameterList("ids", ids).executeUpdate());
		PolicyVer.getInstance().reSetProcessVer();
	}

	// ---- 策略 ----

	/**
	 * 策略组（kind为"strategygroup"）的策略：strategyIds为全部策略，decryptIds为其中的解密进程
	 */
	public void applyStrategy(String groupId, String kind, boolean containsChild, boolean isModify, boolean isDel, String strategyIds, String decryptIds) {
		// Only the strategygroup kind is handled; other kinds return without changes.
		if (!"strategygroup".equals(kind)) {
			return;
		}
		final Long group = toLong(groupId);
		final List<Long> strategies = toIds(strategyIds);
		final List<Long> decrypts = toIds(decryptIds);
		transaction(s -> {
			// The group's membership is rebuilt from scratch.
			update(s, "delete from sm_strategygrouptostrategy where strategygroupid = ?", group);
			for (Long id : decrypts) {
				// Decrypt ids are taken out of the full list so each strategy is inserted once:
				// strategyIds "4,5,6" with decryptIds "5" store (5,1), (4,0) and (6,0).
				strategies.remove(id);
				update(s, "insert into sm_strategygrouptostrategy (strategygroupid, strategyid, decryptProcess) values (?, ?, 1)", group, id);
			}
			for (Long id : strategies) {
				update(s, "insert into sm_strategygrouptostrategy (strategygroupid, strategyid, decryptProcess) values (?, ?, 0)", group, id);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 将策略应用到部门（编码）或用户（ID）：targetType为类型（部门/用户），applyToUsers为同时应用到部门的用户，group为策略组
	 */
	public void applyStrategy(final String target, String targetType, final boolean containsChild, final boolean applyToUsers, final Map<Long, Long> strategyItems, final String group) {
		final boolean dept = isDepartment(targetType, target);
		transaction(s -> {
			if (dept) {
				// Codes of the department, plus its sub-departments when containsChild is set.
				List<String> codes = deptCodes(s, target, containsChild);
				for (String code : codes) {
					writeStrategies(s, "dept", "deptcode", code, strategyItems, group, true);
				}
				if (applyToUsers) {
					// The departments' client users are rewritten as well, replacing their own
					// strategy rows and group.
					for (Long user : clientUsers(s, codes)) {
						writeStrategies(s, "user", "userid", user, strategyItems, group, true);
					}
				}
			} else {
				// A user target is the numeric user id.
				writeStrategies(s, "user", "userid", toLong(target), strategyItems, group, true);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void applyStrategy(final String userId, final Map<Long, Long> strategyItems, final String group) {
		transaction(s -> {
			writeStrategies(s, "user", "userid", toLong(userId), strategyItems, group, true);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 策略明细：对用户（ID以,分隔；null为当前查询的全部用户）应用（apply为true）或取消一个策略或策略组（isGroup）
	 */
	public void applyStrategy(String userIds, final int strategyId, final boolean isGroup, final boolean isDecrypt, final boolean apply) {
		HttpSession session = getThreadLocalRequest().getSession();
		// null ids means every user listed by the last strategy-detail query kept in the session.
		final List<Long> ids = userIds == null ? null : toIds(userIds);
		final String sql = (String) session.getAttribute("StrategyDetailSql");
		final List values = (List) session.getAttribute("StrategyDetailValueList");
		final long strategy = strategyId;
		final long decrypt = isDecrypt ? 1 : 0;
		transaction(s -> {
			List<Long> users = ids;
			if (users == null) {
				if (sql == null) {
					// Without a saved query there is nothing to apply.
					return null;
				}
				SQLQuery query = s.createSQLQuery(sql);
				// The saved values bind positionally in their stored order.
				for (int i = 0; values != null && i < values.size(); i++) {
					query.setParameter(i, values.get(i));
				}
				users = new ArrayList<Long>();
				for (Object id : query.list()) {
					users.add(toLong(id));
				}
			}
			for (Long user : users) {
				if (isGroup && apply) {
					// A user has at most one group: applying replaces any existing group,
					// cancelling removes only this one.
					update(s, "delete from sm_strategygrouptouser where userid = ?", user);
					update(s, "insert into sm_strategygrouptouser (userid, strategygroupid) values (?, ?)", user, strategy);
				} else if (isGroup) {
					update(s, "delete from sm_strategygrouptouser where userid = ? and strategygroupid = ?", user, strategy);
				} else {
					// For a single strategy a row is kept either way; apply 1 or 0 records whether
					// it is on for this user.
					update(s, "delete from sm_strategytouser where userid = ? and strategyid = ? and decryptProcess = ?", user, strategy, decrypt);
					update(s, "insert into sm_strategytouser (userid, strategyid, decryptProcess, apply) values (?, ?, ?, ?)", user, strategy, decrypt, apply ? 1L : 0L);
				}
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 将策略应用到选中的用户与部门（部门ID；containDept含下级部门，appuser同时应用到部门的用户），策略组不变
	 */
	public void applyStrategy(final List<Long> userIds, final List<Long> deptIds, final boolean containDept, final boolean appuser, final Map<Long, Long> strategyMap) {
		transaction(s -> {
			// A LinkedHashSet, so a user chosen directly and again through a department is written
			// once.
			Set<Long> users = new LinkedHashSet<Long>();
			for (Object id : userIds) {
				users.add(toLong(id));
			}
			for (Object id : deptIds) {
				// Department ids are turned into codes; unknown ids are skipped.
				List codes = s.createSQLQuery("select code from sm_department where id = ?").setParameter(0, toLong(id)).list();
				if (!codes.isEmpty()) {
					codes = deptCodes(s, (String) codes.get(0), containDept);
					for (Object code : codes) {
						// withGroup false leaves group assignments untouched.
						writeStrategies(s, "dept", "deptcode", code, strategyMap, null, false);
					}
					if (appuser) {
						users.addAll(clientUsers(s, codes));
					}
				}
			}
			for (Long user : users) {
				writeStrategies(s, "user", "userid", user, strategyMap, null, false);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 用户（ID）不存在时为null，没有应用任何策略时为"无可导出策略"，否则为用户名
	 */
	public String canExportStrategy(final String userId) {
		return transaction(s -> {
			EntityUser user = (EntityUser) s.get(EntityUser.class, toLong(userId));
			if (user == null) {
				return null;
			}
			// Counts strategies applied directly (apply = 1) plus those reached through the user's
			// groups; union removes duplicates, and 0 means nothing to export.
			return count(s, "select count(*) from (select strategyid from sm_strategytouser where userid = ? and apply = 1 union "
					+ "select gs.strategyid from sm_strategygrouptouser gu, sm_strategygrouptostrategy gs where gu.strategygroupid = gs.strategygroupid and gu.userid = ?) t",
					user.getId(), user.getId()) == 0 ? "无可导出策略" : user.getUsername();
		});
	}

	/**
	 * 导出用户（ID）的离线策略：导出参数与客户端策略（SetupIniMain）写入xml，以口令打包为resources/strategy/下的zip，返回文件名；失败时为null
	 */
	public String exportStrategy(final String userId, boolean isLevelExport, Map paramsMap) {
		// Each entry is [parameter name, date pattern or null]; the set of parameters depends on
		// isLevelExport.
		String[][] fields = isLevelExport ? new String[][] { { "operateselfdocument", null }, { "operatesharedocument", null }, { "operateauthdocument", null }, { "leveltime", null },
				{ "begindate", "yyyy-MM-dd" }, { "enddate", "yyyy-MM-dd" }, { "begintime", "HH:mm:ss" }, { "endtime", "HH:mm:ss" } }
				: new String[][] { { "datelimit", null }, { "validdateb", "yyyy-MM-dd" }, { "validdatee", "yyyy-MM-dd" }, { "offlinevertype", null } };
		try {
			EntityUser user = transaction(s -> (EntityUser) s.get(EntityUser.class, toLong(userId)));
			if (user == null) {
				return null;
			}
			StringBuilder xml = new StringBuilder("<t_policy_export>\n");
			for (String[] field : fields) {
				Object value = paramsMap.get(field[0]);
				String text = value instanceof Boolean ? Utility.boolean2String((Boolean) value) : DocsafeUtility.null2Space(value);
				// Date fields are parsed strictly, so a month of 13 throws ParseException; the
				// catch then returns null and no file is written.
				if (field[1] != null && text.length() > 0) {
					SimpleDateFormat format = new SimpleDateFormat(field[1]);
					format.setLenient(false);
					format.parse(text);
				}
				xml.append("\t<" + field[0] + ">" + text + "</" + field[0] + ">\n");
			}
			// The client policy XML of the user is appended after the export parameters.
			xml.append(SetupIniMain.getXml(null, user.getUseruuid())).append("\n</t_policy_export>");
			File dir = new File(DirPath.getResourcesDir(), "strategy");
			dir.mkdirs();
			// The name combines the user id and the current millis to keep exports apart.
			String name = "strategy_" + user.getId() + "_" + System.currentTimeMillis();
			File file = new File(dir, name + ".xml");
			Files.write(file.toPath(), xml.toString().getBytes("UTF-8"));
			// The zip is protected with paramsMap's password; the plain xml is deleted afterwards
			// so only the zip remains.
			DecryptionZipUtil.zip(file.getPath(), new File(dir, name + ".zip").getPath(), (String) paramsMap.get("password"));
			file.delete();
			return name + ".zip";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void removeStrategy(final long strategyID) {
		transaction(s -> {
			// Assignments to users, departments and groups go first, then parameter and
			// encrypt-process rows, and the strategy row last.
			for (String table : new String[] { "sm_strategytouser", "sm_strategytodept", "sm_strategygrouptostrategy" }) {
				update(s, "delete from " + table + " where strategyid = ?", strategyID);
			}
			for (String table : STRATEGY_TABLES) {
				update(s, "delete from " + table + " where policyid = ?", strategyID);
			}
			update(s, "delete from sm_strategyencryptprocess where policyid = ?", strategyID);
			return update(s, "delete from sm_strategy where id = ?", strategyID);
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void copyStrategyPara(final long newStrategyID, final long sourceStrategyID) {
		transaction(s -> {
			for (String table : STRATEGY_TABLES) {
				// Each parameter table is copied with policyid changed to the new strategy.
				copyRows(s, table, "policyid", sourceStrategyID, newStrategyID);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void copyStrategyEncrypt(final long newStrategyID, final long sourceStrategyID) {
		transaction(s -> copyRows(s, "sm_strategyencryptprocess", "policyid", sourceStrategyID, newStrategyID));
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 新策略的默认参数：sort为参数策略的类别，或"encryptProcess"（复制默认进程策略的进程）
	 */
	public void setStrategyDefaultValue(final long strategyID, final String sort) {
		transaction(s -> {
			Map values = new HashMap();
			// policyid links the new parameter row to the strategy.
			values.put("policyid", strategyID);
			Object entity = null;
			if ("encryptProcess".equals(sort)) {
				// Finds the lowest-id default process strategy other than this one; type and sort
				// are compared with localized names from I18nUtil.
				Object defaults = s.createSQLQuery("select min(id) from sm_strategy where type = ? and defaults in ('1', 'true') and id <> ?")
						.setParameter(0, I18nUtil.getI18NString("strategy_type_process")).setParameter(1, strategyID).uniqueResult();
				if (defaults != null) {
					// When no default exists nothing is copied.
					copyRows(s, "sm_strategyencryptprocess", "policyid", defaults, strategyID);
				}
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_Gateway"))) {
				entity = new EntityStrategyGateWay();
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_DocBackup"))) {
				entity = new EntityStrategyDocBackup();
				// 与默认保护策略相同：默认路径，间隔2，保留1份
				values.put("backopp", 1);
				values.put("freq", 2);
				values.put("history", 1);
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_ServerBackup"))) {
				entity = new EntityStrategyServerBackup();
				EntitySysConfig sysConfig = SysConfigUtil.getSysConfig();
				// Server-backup defaults take the file-server settings from the system
				// configuration.
				values.put("fileserverip", sysConfig.getFileserverip());
				values.put("fileserverport", sysConfig.getFileserverport());
				values.put("fusername", sysConfig.getFusername());
				values.put("fpassword", sysConfig.getFpassword());
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_MDVpn"))) {
				entity = new EntityStrategyMDVpn();
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_UsbCopy"))) {
				entity = new EntityStrategyUsbCopy();
			}
			// encryptProcess and unknown sorts save no entity.
			if (entity != null) {
				new HibernateDataSource().setProperties(values, entity);
				s.save(entity);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 授权树：部门（已授权的图标为departmentA.gif）及未授权的用户（ID为用户ID*10000+部门ID），列为[id, name, parentID, code, icon]
	 */
	public String[][] getStrategyParaAuthUsers(final long strategyID) {
		EntityUser login = loginUser();
		// Without a session user the scope is empty and every department matches.
		final String scope = login == null ? "" : DocsafeUtility.null2Space(DepartmentUtil.getDeptCodeByID(login.getDeptid()));
		// Scope "001" matches "001" itself through code = ? and its descendants through "001.%";
		// an empty scope uses "%".
		final String children = scope.length() == 0 ? "%" : scope + ".%";
		return transaction(s -> {
			List<String[]> rows = new ArrayList<String[]>();
			// The subquery counts authorisations of this strategy for the department code; more
			// than 0 selects the departmentA.gif icon.
			for (Object row : s.createSQLQuery("select d.id, d.name, d.parentID, d.code, (select count(*) from sm_strategyauth a where a.policyid = ? and a.type = 'dept' and a.item = d.code) "
					+ "from sm_department d where d.code = ? or d.code like ? order by d.code").setParameter(0, strategyID).setParameter(1, scope).setParameter(2, children).list()) {
				Object[] r = (Object[]) row;
				rows.add(new String[] { String.valueOf(r[0]), DocsafeUtility.null2Space(r[1]), DocsafeUtility.null2Space(r[2]), DocsafeUtility.null2Space(r[3]),
						toLong(r[4]) > 0 ? "departmentA.gif" : "department.gif" });
			}
			// Only role 5 and 6 users not yet authorised by uuid are listed, with the same id *
			// 10000 + deptid scheme as deptUserRows.
			for (Object row : s.createSQLQuery("select u.id, u.username, u.deptid, u.useruuid from sm_user u, sm_department d where u.deptid = d.id and u.roleid in (5, 6) "
					+ "and (d.code = ? or d.code like ?) and not exists (select a.id from sm_strategyauth a where a.policyid = ? and a.type = 'user' and a.item = u.useruuid) order by u.id")
					.setParameter(0, scope).setParameter(1, children).setParameter(2, strategyID).list()) {
				Object[] r = (Object[]) row;
				rows.add(new String[] { String.valueOf(toLong(r[0]) * 10000 + toLong(r[2])), DocsafeUtility.null2Space(r[1]), String.valueOf(r[2]), DocsafeUtility.null2Space(r[3]), "person.gif" });
			}
			return rows.toArray(new String[0][]);
		});
	}

	public void copyStrategyGroup(final long newGroupID, final long sourceGroupID) {
		transaction(s -> copyRows(s, "sm_strategygrouptostrategy", "strategygroupid", sourceGroupID, newGroupID));
	}

	// ---- 打印、邮件、全盘加密 ----

	/**
	 * 打印策略应用到部门（编码，及其用户）或用户（ID）：参数依次为对象、类型、含下级部门、控制类型、允许打印、记录日志、水印、水印内容、打印机ID
	 */
	public void applyPrint(final String target, String targetType, final boolean containsChild, int ctltype, boolean allowPrint, boolean auditPrint, boolean shadow, String shadowtext, String printListIds) {
		final boolean dept = isDepartment(targetType, target);
		// Values are packed in the column order writePrint inserts.
		final Object[] print = { ctltype, allowPrint, auditPrint, shadow, shadowtext };
		final List<Long> printIds = toIds(printListIds);
		transaction(s -> {
			// forDeptOrUser calls writePrint once per department code and once per user, passing
			// the column name to use.
			forDeptOrUser(s, dept, target, containsChild, (column, owner) -> writePrint(s, column, owner, print, printIds));
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void applyPrint(final String userIds, int ctltype, boolean allowPrint, boolean auditPrint, boolean shadow, String shadowtext, String printListIds) {
		final Object[] print = { ctltype, allowPrint, auditPrint, shadow, shadowtext };
		final List<Long> printIds = toIds(printListIds);
		transaction(s -> {
			// Each user id in the list gets the same print settings.
			for (Long user : toIds(userIds))
				writePrint(s, "userid", user, print, printIds);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 邮件策略应用到部门（编码，及其用户）或用户（ID）：参数依次为对象、类型、含下级部门、允许设置邮件服务器、服务器、端口、个人邮箱、收件地址ID
	 */
	public void applyMail(final String target, String targetType, final boolean containsChild, boolean allowsetupmailserver, String mailserver, String port, String personmail, String receiveIds) {
		final boolean dept = isDepartment(targetType, target);
		// An empty or missing port defaults to 25; "587.0" gives 587; other text throws from
		// toLong.
		final Object[] mail = { allowsetupmailserver, mailserver, asInt(port, 25), personmail };
		final List<Long> mailIds = toIds(receiveIds);
		transaction(s -> {
			// Same department-or-user walk as applyPrint, writing mail settings.
			forDeptOrUser(s, dept, target, containsChild, (column, owner) -> writeMail(s, column, owner, mail, mailIds));
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void applyMail(final String userIds, boolean allowsetupmailserver, String mailserver, String port, String personmail, String receiveIds) {
		final Object[] mail = { allowsetupmailserver, mailserver, asInt(port, 25), personmail };
		final List<Long> mailIds = toIds(receiveIds);
		transaction(s -> {
			for (Long user : toIds(userIds))
				writeMail(s, "userid", user, mail, mailIds);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 全盘加密任务
	 */
	public void applyAllEncrypt(String userIds, final String suffixes, final String action, final String model) {
		final List<Long> users = toIds(userIds);
		transaction(s -> {
			for (Long user : users) {
				// Each user gets its own millisecond version, which is also passed to PolicyVer.
				long ver = System.currentTimeMillis();
				// One task per user: the previous task is deleted before the new one is saved.
				update(s, "delete from sm_strategyallencrypt where userid = ?", user);
				EntityStrategyAllEncrypt task = new EntityStrategyAllEncrypt();
				task.setUserid(user);
				task.setSuffs(suffixes);
				// A missing action or model becomes 0.
				task.setAction(asInt(action, 0));
				task.setModel(asInt(model, 0));
				task.setStatus(1);
				task.setValid(1L);
				task.setVer(ver);
				s.save(task);
				// The user's version is updated through the same session as the task.
				PolicyVer.getInstance().reSetAllEncryptVer(String.valueOf(user), ver, s);
			}
			return null;
		});
	}

	// ---- 审批流程 ----

	/**
	 * 删除节点的审批人
	 */
	public void removeNodeUsers(final Integer nodeId) {
		// The node id is unboxed, so a null argument throws.
		transaction(s -> update(s, "delete from sm_nodeuser where nodeid = ?", nodeId.longValue()));
	}

	/**
	 * 复制节点及节点的审批人
	 */
	public void copyFlow(final String sourceFlowId, final String newFlowId) {
		transaction(s -> {
			// Copies the flow's nodes and remaps each copied node's approvers to its copy.
			copyTree(s, "sm_node", "flowid", toLong(sourceFlowId), toLong(newFlowId), "sm_nodeuser", "nodeid");
			return null;
		});
		PolicyVer.getInstance().reSetApprovalVer();
	}

	/**
	 * 审批一个申请（log_apply.id）的当前节点（curnode为节点序号）：status为"2"同意或"3"拒绝，reason为意见
	 */
	public Boolean approvalApply(long applyID, int curnode, String status, String reason) {
		EntityUser user = loginUser();
		if (user == null) {
			// Without a session user the call is refused.
			return Boolean.FALSE;
		}
		try {
			T_R_APPLY apply = T_R_APPLY.getApplyLog(applyID);
			// Only applications with status "1" can be approved; setCurrentNodeUserApprovalInfo
			// returning false also refuses.
			if (apply == null || !"1".equals(apply.getC_status())
					|| !apply.setCurrentNodeUserApprovalInfo(curnode, user.getUseruuid(), status, reason)) {
				return Boolean.FALSE;
			}
			// Then the rule processing continues the application with the approver's uuid.
			apply.processMessageByRule(null, user.getUseruuid());
			return Boolean.TRUE;
		} catch (Exception e) {
			// Any exception is printed and reported as false.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * 外发申请（log_apply.id）的外发设置；授权方式authtype：1口令，2机器码，3序列号
	 */
	public Map getOutward(final String applyId) {
		return transaction(s -> {
			List list = s.createCriteria(EntityLogApplyOutward.class).add(Restrictions.eq("applyid", toLong(applyId))).list();
			if (list.isEmpty()) {
				return null;
			}
			EntityLogApplyOutward outward = (EntityLogApplyOutward) list.get(0);
			HashMap<String, Object> result = new HashMap<String, Object>();
			// Numeric flags become booleans: non-zero means on.
			result.put("print", outward.getPrint() != 0);
			result.put("onlyread", outward.getOnlyread() != 0);
			result.put("internettime", outward.getInternettime() != 0);
			// useminute and usecount each give a flag (greater than 0) and the raw number as text.
			result.put("useminute", outward.getUseminute() > 0);
			result.put("minute", String.valueOf(outward.getUseminute()));
			result.put("usecount", outward.getUsecount() > 0);
			result.put("count", String.valueOf(outward.getUsecount()));
			result.put("displayperm", outward.isDisplayperm());
			Date begin = outward.getValiddateb();
			Date end = outward.getValiddatee();
			// Zero or negative timestamps mean no limit and are sent as null; others are copied
			// into a new java.util.Date.
			result.put("validdateb", begin == null || begin.getTime() <= 0 ? null : new Date(begin.getTime()));
			result.put("validdatee", end == null || end.getTime() <= 0 ? null : new Date(end.getTime()));
			result.put("keytype", outward.getKeytype() == 0 ? "" : ExportUtil.getCodeValue(outward.getKeytype(), "keytype"));
			// authtype 1 to 3 maps to index 0 to 2; each type starts as false with an empty list.
			String[] authTypes = { "psd", "machinecode", "serial" };
			for (String authType : authTypes) {
				result.put(authType, false);
				result.put(authType + "List", new ArrayList<String>());
			}
			for (Object o : s.createCriteria(EntityLogApplyOutwardOdmauth.class).add(Restrictions.eq("outwardid", outward.getId())).list()) {
				EntityLogApplyOutwardOdmauth auth = (EntityLogApplyOutwardOdmauth) o;
				// Authtypes outside 1 to 3 are ignored.
				if (auth.getAuthtype() >= 1 && auth.getAuthtype() <= authTypes.length) {
					result.put(authTypes[auth.getAuthtype() - 1], true);
					for (Object desc : s.createCriteria(EntityLogApplyOutwardOdmauthDesc.class).add(Restrictions.eq("outwardodmauthid", auth.getId())).list()) {
						((List) result.get(authTypes[auth.getAuthtype() - 1] + "List")).add(((EntityLogApplyOutwardOdmauthDesc) desc).getDescr());
					}
				}
			}
			// The password list is not sent; only the psd flag remains.
			result.remove("psdList");
			return result;
		});
	}

	/**
	 * kind为"flow"时删除流程（ID）的节点及审批人并取消其分配，为"node"时删除节点（ID）的审批人；流程或节点本身由调用方删除
	 */
	public boolean removeFlow(final Long id, final String kind) {
		try {
			transaction(s -> {
				if ("flow".equals(kind)) {
					// Approvers go before nodes; then the flow is cleared from departments, users
					// and computers.
					update(s, "delete from sm_nodeuser where nodeid in (select id from sm_node where flowid = ?)", id);
					update(s, "delete from sm_node where flowid = ?", id);
					for (String table : new String[] { "sm_department", "sm_user", "sm_computer" }) {
						update(s, "update " + table + " set flowid = null where flowid = ?", id);
					}
				} else {
					update(s, "delete from sm_nodeuser where nodeid = ?", id);
				}
				return null;
			});
		} catch (RuntimeException e) {
			// On failure the approval version is left alone and false returned.
			e.printStackTrace();
			return false;
		}
		PolicyVer.getInstance().reSetApprovalVer();
		return true;
	}

	/**
	 * 部门（ID或编码）的流程ID
	 */
	public String getDeptFlow(final String deptId) {
		return transaction(s -> {
			// The argument may be an id or a code: cast(id as char) lets one text match either,
			// and max() yields one value, null when nothing matches.
			Object flow = s.createSQLQuery("select max(flowid) from sm_department where cast(id as char) = ? or code = ?").setParameter(0, deptId).setParameter(1, deptId).uniqueResult();
			return flow == null ? null : String.valueOf(flow);
		});
	}

	/**
	 * 部门及其用户使用该流程（flowId为null时不用流程）
	 */
	public void setDeptFlow(final String deptCode, final boolean containsChild, final String flowId) {
		// null or empty flowId gives null, which clears the flow.
		final Long flow = toLong(flowId);
		transaction(s -> {
			List<String> codes = deptCodes(s, deptCode, containsChild);
			if (!codes.isEmpty()) {
				// The explicit LONG type lets a null flow be bound.
				s.createSQLQuery("update sm_department set flowid = :flow where code in (:codes)").setParameter("flow", flow, StandardBasicTypes.LONG).setParameterList("codes", codes).executeUpdate();
				// Users in these departments get the same flow.
				s.createSQLQuery("update sm_user set flowid = :flow where deptid in (select id from sm_department where code in (:codes))").setParameter("flow", flow, StandardBasicTypes.LONG)
						.setParameterList("codes", codes).executeUpdate();
			}
			return null;
		});
		PolicyVer.getInstance().reSetApprovalVer();
	}

	// ---- 远程控制 ----

	/**
	 * 远程控制命令（action为0x1000至0x1003）放入计算机（machine[0]为计算机ID）的临时命令，客户端下次请求tempcommand时取得；成功为1
	 */
	public int RemoteControlMessage(int action, String[] machine) {
		// Unknown command ids, a null machine array or an empty one return 0.
		if (AbstractCommand.getCommant(action) == null || machine == null || machine.length == 0) {
			return 0;
		}
		final String id = machine[0];
		// The machine id must be known to PolicyVer, otherwise 0.
		if (transaction(s -> PolicyVer.getJxjbhByID(id, s)) == null) {
			return 0;
		}
		// The command is kept in memory keyed by machine id until the client asks for it.
		SetupIniTempCommand.setCommandMap(id, action);
		return 1;
	}

	public static String getRemoteControlMessageType(int commandId) {
		switch (commandId) {
		case Constant.COMMAND_SHUTDOWN:
			return "关机";
		case Constant.COMMAND_RESTART:
			return "重启";
		case Constant.COMMAND_STOP:
			return "停止客户端";
		case Constant.COMMAND_UNINSTALL:
			return "卸载客户端";
		// Unknown command ids give an empty string.
		default:
			return "";
		}
	}

	// ---- 辅助方法 ----

	/** 保护策略的子表（policyid），进程表另有子进程 */
	private static final String[] POLICY_TABLES = { "sm_folder", "sm_suff", "sm_gatewaypolicy", "sm_gatewayprocess", "sm_movemedpolicy", "sm_vpn" };

	/** 参数策略的表（policyid） */
	private static final String[] STRATEGY_TABLES = { "sm_strategyunencryptpath", "sm_strategygateway", "sm_strategygatewayprocess", "sm_strategygatewaypolicy",
			"sm_strategydocbackup", "sm_strategydocbackuppath", "sm_strategydocbackupsuff", "sm_strategymdvpn", "sm_strategymdvpncontrol", "sm_strategymdvpnwhite",
			"sm_strategyoleprocess", "sm_strategywhiteantiprocess", "sm_strategyserverbackup", "sm_strategyfileguard", "sm_strategyhook2process",
			"sm_strategyprocessstart2", "sm_strategyauth", "sm_strategyusbcopy", "sm_strategyusbcopysuff", "sm_strategydircopydir", "sm_strategydircopysuff" };

	private static Integer update(Session s, String sql, Object... values) {
		SQLQuery query = s.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			// A null parameter needs an explicit type to bind; STRING is used for every null.
			if (values[i] == null) {
				query.setParameter(i, null, StandardBasicTypes.STRING);
			} else {
				query.setParameter(i, values[i]);
			}
		}
		return query.executeUpdate();
	}

	private static int asInt(Object value, int defaultValue) {
		Long number = toLong(value);
		// Missing or blank values give defaultValue; non-numeric text throws from toLong.
		return number == null ? defaultValue : number.intValue();
	}

	/**
	 * 代码值："1.0"为"1"
	 */
	private static String code(String value) {
		// Only a trailing ".0" is cut: "1.0" gives "1", "1.5" stays, null stays null.
		return value == null || !value.endsWith(".0") ? value : value.substring(0, value.length() - 2);
	}

	private EntityUser loginUser() {
		HttpSession session = getThreadLocalRequest().getSession(false);
		return session == null ? null : (EntityUser) session.getAttribute("user");
	}

	/**
	 * 对象为部门（编码）还是用户（ID）：按客户端传来的类型文字，否则编码不全为数字时为部门
	 */
	private static boolean isDepartment(String type, String target) {
		// The localized "department" label selects a department and the "user" label a user; with
		// any other label an all-digit target such as "42" is a user id and anything else, such as
		// "001.002", a department code.
		return I18nUtil.getI18NString("department").equals(type) || !I18nUtil.getI18NString("user").equals(type) && !target.matches("\\d+");
	}

	/**
	 * 部门编码code，children时加上其下级部门
	 */
	private static List<String> deptCodes(Session s, String code, boolean children) {
		// With children 0 the LIKE branch is off; with 1, "001" also returns "001.002" and
		// "001.002.005". Ordered by code, parents first.
		return s.createSQLQuery("select code from sm_department where code = ? or (? = 1 and code like ?) order by code")
				.setParameter(0, code).setParameter(1, children ? 1 : 0).setParameter(2, code + ".%").list();
	}

	/**
	 * 这些部门的客户端用户（审批用户与普通用户）
	 */
	private static List<Long> clientUsers(Session s, List codes) {
		List<Long> users = new ArrayList<Long>();
		// An empty code list skips the query, which would otherwise have an empty IN list.
		if (!codes.isEmpty()) {
			for (Object id : s.createSQLQuery("select u.id from sm_user u, sm_department d where u.deptid = d.id and u.roleid in (5, 6) and d.code in (:codes) order by u.id")
					.setParameterList("codes", codes).list()) {
				users.add(toLong(id));
			}
		}
		return users;
	}

	/**
	 * 用户或部门的策略改为items（键为编码的策略ID，值1/0为应用/不应用，11/10为解密进程的应用/不应用），withGroup时策略组改为group
	 */
	private static void writeStrategies(Session s, String to, String column, Object owner, Map items, String group, boolean withGroup) {
		// Replaces all strategy rows of the owner in sm_strategytouser or sm_strategytodept:
		// delete, then one insert per item.
		update(s, "delete from sm_strategyto" + to + " where " + column + " = ?", owner);
		for (Object o : items.entrySet()) {
			Map.Entry item = (Map.Entry) o;
			long value = toLong(item.getValue());
			// The key may carry extra digits: key % 10000 is the strategy id. Value 11 stores
			// decryptProcess 1 and apply 1, 10 stores 1 and 0, 1 stores 0 and 1. E.g. key 20015
			// with value 11 stores strategy 15, decryptProcess 1, apply 1.
			update(s, "insert into sm_strategyto" + to + " (" + column + ", strategyid, decryptProcess, apply) values (?, ?, ?, ?)",
					owner, toLong(item.getKey()) % 10000, value >= 10 ? 1L : 0L, value % 10);
		}
		// withGroup false leaves the group table alone; otherwise the group is replaced, and an
		// empty or non-numeric-free null group just removes it.
		if (withGroup) {
			update(s, "delete from sm_strategygroupto" + to + " where " + column + " = ?", owner);
			if (toLong(group) != null) {
				update(s, "insert into sm_strategygroupto" + to + " (" + column + ", strategygroupid) values (?, ?)", owner, toLong(group));
			}
		}
	}

	/** 一次写入：列名（deptcode或userid）与其值 */
	private interface OwnerWork {
		void write(String column, Object owner);
	}

	/** 对部门（编码，可含下级）及其客户端用户，或对一个用户（ID）执行写入 */
	private static void forDeptOrUser(Session s, boolean dept, String target, boolean containsChild, OwnerWork work) {
		List<Long> users = new ArrayList<Long>();
		if (dept) {
			List<String> codes = deptCodes(s, target, containsChild);
			for (String code : codes) {
				work.write("deptcode", code);
			}
			// Users are gathered from all listed codes, so with containsChild users of
			// sub-departments get the settings too.
			users = clientUsers(s, codes);
		} else {
			users.add(toLong(target));
		}
		for (Long user : users) {
			work.write("userid", user);
		}
	}

	/**
	 * print为控制类型、允许打印、记录日志、水印、水印内容
	 */
	private static void writePrint(Session s, String column, Object owner, Object[] print, List<Long> printIds) {
		// The owner's print settings and printer list are replaced; every row is written with type
		// 1.
		update(s, "delete from sm_strategyprint where " + column + " = ?", owner);
		update(s, "insert into sm_strategyprint (" + column + ", ctltype, allowPrint, auditPrint, shadow, shadowtext, type) values (?, ?, ?, ?, ?, ?, 1)",
				owner, print[0], print[1], print[2], print[3], print[4]);
		update(s, "delete from sm_strategyprintlisttouser where " + column + " = ?", owner);
		for (Long id : printIds) {
			update(s, "insert into sm_strategyprintlisttouser (" + column + ", printid, type) values (?, ?, 1)", owner, id);
		}
	}

	/**
	 * mail为允许设置邮件服务器、服务器、端口、个人邮箱
	 */
	private static void writeMail(Session s, String column, Object owner, Object[] mail, List<Long> mailIds) {
		// The owner's mail settings and receive list are replaced; every row is written with type
		// 1.
		update(s, "delete from sm_strategymail where " + column + " = ?", owner);
		update(s, "insert into sm_strategymail (" + column + ", allowsetupmailserver, mailserver, port, personmail, type) values (?, ?, ?, ?, ?, 1)",
				owner, mail[0], mail[1], mail[2], mail[3]);
		update(s, "delete from sm_strategymailreceivelisttouser where " + column + " = ?", owner);
		for (Long id : mailIds) {
			update(s, "insert into sm_strategymailreceivelisttouser (" + column + ", mailid, type) values (?, ?, 1)", owner, id);
		}
	}

	/**
	 * 复制table中key为from的行，key改为to
	 */
	private static Integer copyRows(Session s, String table, String key, Object from, Object to) {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		// The column list is read from information_schema for the current database, so the copy
		// follows the live table layout; id is left out so new ids are generated.
		for (Object column : s.createSQLQuery("select column_name from information_schema.columns where table_schema = database() and table_name = ? and column_name <> 'id' order by ordinal_position")
				.setParameter(0, table).list()) {
			columns.append(columns.length() > 0 ? ", " : "").append(column);
			// The key column becomes a parameter: columns a, policyid, b give "select a, ?, b",
			// bound first to the new key and then to the old one in the where clause.
			values.append(values.length() > 0 ? ", " : "").append(key.equalsIgnoreCase(column.toString()) ? "?" : column);
		}
		// order by id keeps the copies in source order, which copyTree relies on.
		return update(s, "insert into " + table + " (" + columns + ") select " + values + " from " + table + " where " + key + " = ? order by id", to, from);
	}

	/**
	 * 复制table中key为from的行（key改为to）及其在child中的子行（childKey）
	 */
	private static void copyTree(Session s, String table, String key, Long from, Long to, String child, String childKey) {
		// The current max id marks where the copied rows start.
		Long last = toLong(s.createSQLQuery("select coalesce(max(id), 0) from " + table).uniqueResult());
		List sources = s.createSQLQuery("select id from " + table + " where " + key + " = ? order by id").setParameter(0, from).list();
		copyRows(s, table, key, from, to);
		// Rows of the new key with id above last are the copies, read in id order so the i-th copy
		// pairs with the i-th source.
		List copies = s.createSQLQuery("select id from " + table + " where " + key + " = ? and id > ? order by id").setParameter(0, to).setParameter(1, last).list();
		for (int i = 0; i < sources.size(); i++) {
			copyRows(s, child, childKey, toLong(sources.get(i)), toLong(copies.get(i)));
		}
	}

	/**
	 * 加密进程模板中序号为index的进程（procinfo为进程名）
	 */
	private static Map templateProcess(Long index) {
		// The template entry is copied before editing so the shared list is left unchanged; an
		// index outside the list throws.
		Map process = new HashMap((Map) XMLDataSource.getProcessList().get(index.intValue()));
		process.put("name", process.get("procinfo"));
		process.remove("id");
		return process;
	}
}
