package com.welmeria.docsafe.server.util;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;

import com.belvenix.hibernate.HibernateDataSource;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.server.background.recordtime.T_R_DOCUMENT;
import com.welmeria.docsafe.server.background.recordtime.T_S_BINDUSER;
import com.welmeria.docsafe.server.background.servlet.GetOnlineNotify;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntityRole;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.entity.EntitySysLog;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.license.LicenseManager;
import com.welmeria.docsafe.shared.Constant;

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
		T run(Session session) throws Exception;
	}

	/** 执行成功则提交，否则回滚并抛出（受检异常包装为RuntimeException，消息不变） */
	static <T> T transaction(Work<T> work) {
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			T result = work.run(HibernateDataSource.getTransactionSession(trx));
			HibernateDataSource.commitTransaction(trx);
			return result;
		} catch (Exception e) {
			try {
				// commitTransaction has rolled back already when the commit failed
				if (trx.isActive())
					trx.rollback();
				HibernateDataSource.getTransactionSession(trx).close();
				HibernateDataSource.removeTransaction(trx);
			} catch (Exception e1) {
				log.warn(e1);
			}
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
		}
	}

	/** SQL的count结果 */
	static long count(Session session, String sql, Object... values) {
		org.hibernate.Query query = session.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++)
			query.setParameter(i, values[i]);
		return ((Number) query.uniqueResult()).longValue();
	}

	/** 登录用户（会话属性"user"），未登录时抛出 */
	EntityUser currentUser() {
		HttpSession session = getThreadLocalRequest().getSession(false);
		EntityUser user = session == null ? null : (EntityUser) session.getAttribute("user");
		if (user == null)
			throw new IllegalStateException("not logged in");
		return user;
	}

	/** 除登录、退出、会话检查与登录前的系统参数外，每个调用都要求已登录 */
	@Override
	protected void onAfterRequestDeserialized(RPCRequest rpcRequest) {
		String name = rpcRequest.getMethod().getName();
		if (!Arrays.asList("login", "logout", "sessionValid", "getSessionAttribute").contains(name))
			currentUser();
	}

	/** 客户端的数值：Integer、Long、Double或"5.0"之类的文本 */
	static Long toLong(Object value) {
		if (value == null || value.toString().trim().length() == 0)
			return null;
		return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString().trim());
	}

	static Integer toInt(Object value) {
		Long l = toLong(value);
		return l == null ? null : l.intValue();
	}

	static boolean toBool(Object value) {
		return value instanceof Boolean ? (Boolean) value : value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equals("1"));
	}

	/** 整数值的数字不带小数（5.0为"5"） */
	static String toStr(Object value) {
		if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue())
			return String.valueOf(((Number) value).longValue());
		return value == null ? null : value.toString();
	}

	/** "3,7,"、"3;7"之类的id串 */
	static List<Long> toIds(String ids) {
		List<Long> list = new ArrayList<Long>();
		if (ids != null)
			for (String id : ids.split("[,;]"))
				if (id.trim().length() > 0)
					list.add(Long.valueOf(id.trim()));
		return list;
	}

	/** 实体的属性表，只留GWT能传送的值 */
	static Map plain(Object entity) {
		Map map = HibernateDataSource.castMap(entity);
		for (Object key : new ArrayList(map.keySet())) {
			Object value = map.get(key);
			if (value instanceof List)
				map.put(key, new ArrayList((List) value));
			else if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Date))
				map.remove(key);
		}
		return map;
	}

	/** 口令的存储形式（Base64） */
	static String encode(String password) {
		return new String(Base64.encode(password.getBytes()));
	}

	/** 只允许访问实体类 */
	private static String entity(String entityName) {
		if (!entityName.startsWith("com.welmeria.docsafe.server.entity."))
			throw new IllegalArgumentException(entityName);
		return entityName;
	}

	/** 部门行[id, name, parentID, include, uuid, code, share, source]，编码以scope开头，按编码排序 */
	private static List<String[]> deptRows(Session s, String scope) {
		List<String[]> rows = new ArrayList<String[]>();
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
			for (Object o : s.createSQLQuery("select u.id, u.username, u.deptid from sm_user u, sm_department d where u.deptid = d.id and d.code like ? and u.roleid > 4 and u.roleid < 7 order by u.username")
					.setString(0, scope + "%").list()) {
				Object[] r = (Object[]) o;
				rows.add(new String[] { String.valueOf(toLong(r[0]) * 10000 + toLong(r[2])), toStr(r[1]), toStr(r[2]), "", "", "1", "", "person.gif" });
			}
			return rows.toArray(new String[rows.size()][]);
		});
	}

	/** 当前用户所在部门的编码：可见部门的前缀 */
	private String scope() {
		return DepartmentUtil.getDeptCodeByID(currentUser().getDeptid());
	}

	/** 许可允许且角色有权的菜单[id, image, name, 许可状态]，许可顺序；roleid为0时不按角色过滤 */
	private static String[][] menuRows(final long roleid) {
		return transaction(s -> {
			Map<String, Object[]> menus = new HashMap<String, Object[]>();
			for (Object o : s.createSQLQuery("select m.id, m.image, m.name from sm_menu m where ? = 0 or m.id in (select permissionid from sm_rolepermission where roleid = ?)")
					.setLong(0, roleid).setLong(1, roleid).list())
				menus.put((String) ((Object[]) o)[0], (Object[]) o);
			List<String[]> rows = new ArrayList<String[]>();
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

	// ---- 1. 会话与菜单 ----

	public String[][] getMenuItem() {
		return menuRows(currentUser().getRoleid());
	}

	public String[][] getMenuNameArray() {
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
		final String[] parts = userName.split(";", 3);
		final HttpServletRequest request = getThreadLocalRequest();
		final HttpSession session = request.getSession();
		final EntitySysConfig config = SysConfigUtil.getSysConfig();
		if (config.isNeedimagecode()) {
			Object code = session.getAttribute(AUTH_CODE);
			session.removeAttribute(AUTH_CODE);
			if (code == null || parts.length < 3 || !code.toString().equalsIgnoreCase(parts[2].trim()))
				return I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_code");
		}
		return transaction(s -> {
			String name = parts[0];
			List lock = s.createSQLQuery("select failcount, locktime from sm_accountlock where username = ?").setString(0, name).list();
			Object[] failed = lock.isEmpty() ? null : (Object[]) lock.get(0);
			if (failed != null && failed[1] != null && ((Date) failed[1]).getTime() + config.getLoginfaileinterval() * 60000L > System.currentTimeMillis())
				return I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_locked", config.getLoginfaileinterval());
			s.createSQLQuery("delete from sm_accountlock where username = ?").setString(0, name).executeUpdate();
			EntityUser user = (EntityUser) s.createCriteria(EntityUser.class).add(Restrictions.eq("username", name)).uniqueResult();
			if (user == null || parts.length < 2 || !encode(parts[1]).equals(user.getPassword())) {
				// 连续失败loginfailenum次则锁定loginfaileinterval分钟
				int failcount = failed == null ? 1 : toInt(failed[0]) + 1;
				boolean locked = config.getLoginfailenum() > 0 && failcount >= config.getLoginfailenum();
				s.createSQLQuery("insert into sm_accountlock (username, failcount, locktime) values (?, ?, ?)").setString(0, name)
						.setInteger(1, locked ? 0 : failcount).setTimestamp(2, locked ? new Date() : null).executeUpdate();
				return locked ? I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_locked", config.getLoginfaileinterval())
						: I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_error");
			}
			session.setAttribute("user", user);
			s.save(new EntitySysLog(request.getRemoteAddr(), name, new Date(), Constant.LOGTYPE_LOGIN,
					I18nUtil.getI18NString("DocSafeRemoteServiceImpl_login_log", (Object) name), 1));
			return null;
		});
	}

	public Map getCurrentOnlineUser() {
		final Long id = currentUser().getId();
		return transaction(s -> {
			EntityUser user = (EntityUser) s.get(EntityUser.class, id);
			Map map = plain(user);
			EntityRole role = (EntityRole) s.get(EntityRole.class, user.getRoleid());
			map.put("roleName", role == null ? null : role.getRolename());
			EntityDepartment dept = user.getDeptid() == null ? null : (EntityDepartment) s.get(EntityDepartment.class, user.getDeptid());
			map.put("deptcode", dept == null ? null : dept.getCode());
			map.put("deptname", dept == null ? null : dept.getName());
			return map;
		});
	}

	public void saveSysLog(int level, int type, String message) {
		final EntitySysLog entry = new EntitySysLog(getThreadLocalRequest().getRemoteAddr(), currentUser().getUsername(), new Date(), type, message, level);
		transaction(s -> s.save(entry));
	}

	/**
	 * "sysConfig"：系统参数（登录前只有needimagecode），新用户的userkey、useruuid已生成；其它为会话属性
	 */
	public Map<Object, Object> getSessionAttribute(String sessionKey) {
		HttpSession session = getThreadLocalRequest().getSession();
		if (!"sysConfig".equals(sessionKey)) {
			Object value = session.getAttribute(sessionKey);
			return value == null ? null : value instanceof Map ? new HashMap((Map) value) : plain(value);
		}
		EntitySysConfig config = SysConfigUtil.getSysConfig();
		Map map = new HashMap();
		if (session.getAttribute("user") == null) {
			map.put("needimagecode", config.isNeedimagecode());
			return map;
		}
		map = plain(config);
		map.put("keytype", String.valueOf(config.getKeytype()));
		map.put("userkey", config.getKeytype() == 1 ? UUIDUtil.getUUID() : config.getKeyvalue());
		map.put("useruuid", UUIDUtil.getUUID());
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
		if (user != null)
			saveSysLog(1, Constant.LOGTYPE_LOGOUT, I18nUtil.getI18NString("DocSafeRemoteServiceImpl_logout_log", (Object) user.getUsername()));
		session.invalidate();
	}

	public Boolean sessionValid() {
		HttpSession session = getThreadLocalRequest().getSession(false);
		return session != null && session.getAttribute("user") != null;
	}

	// ---- 2. 部门与用户 ----

	/**
	 * 修改登录用户自己：有oldpassword时只改口令（须与原口令相符），否则改描述、邮箱、口令（送回原存储值为未改），admin可改用户名
	 */
	public void saveUser(final Map user) throws Exception {
		final Long id = currentUser().getId();
		final String[] oldName = new String[1];
		EntityUser saved = transaction(s -> {
			EntityUser u = (EntityUser) s.get(EntityUser.class, id);
			oldName[0] = u.getUsername();
			String password = toStr(user.get("password"));
			if (user.containsKey("oldpassword")) {
				if (!encode(toStr(user.get("oldpassword"))).equals(u.getPassword()))
					throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_old"));
			} else {
				if (user.containsKey("userdesc"))
					u.setUserdesc(toStr(user.get("userdesc")));
				if (user.containsKey("email"))
					u.setEmail(toStr(user.get("email")));
				String name = toStr(user.get("username"));
				if (name != null && !name.equals(u.getUsername()) && "admin".equals(u.getUsername())) {
					if (!s.createCriteria(EntityUser.class).add(Restrictions.eq("username", name)).list().isEmpty())
						throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_user_exist", (Object) name));
					u.setUsername(name);
				}
				if (password != null && password.equals(u.getPassword()))
					password = null;
			}
			if (password != null) {
				// 口令最小长度，复杂度（代码passwordlevel：1无要求，2字母加数字，3字母数字加特殊字符）
				EntitySysConfig config = SysConfigUtil.getSysConfig();
				if (password.length() < config.getPasswordlength())
					throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_length", config.getPasswordlength()));
				boolean lettersAndDigits = password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
				if (config.getPasswordsolid() >= 2 && !lettersAndDigits || config.getPasswordsolid() >= 3 && !password.matches(".*[^A-Za-z0-9].*"))
					throw new Exception(I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_solid_" + config.getPasswordsolid()));
				u.setPassword(encode(password));
			}
			s.update(u);
			return u;
		});
		getThreadLocalRequest().getSession().setAttribute("user", saved);
		if (!saved.getUsername().equals(oldName[0]))
			T_R_DOCUMENT.resetUserMap();
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * @param ids 用户id，如"3;7"
	 * @param values 要修改的属性（只含勾选的项），djwdfwxz、sqwdfwxz为"'[1, 2]'"之类，存为"1,2"
	 */
	public void updateUserPurviewBatch(final String ids, final Map values) {
		if (toIds(ids).isEmpty())
			return;
		transaction(s -> {
			for (Object key : values.keySet()) {
				if (!PURVIEW_FIELDS.contains(key))
					continue;
				Object value = values.get(key);
				if ("deptid".equals(key))
					value = toLong(value);
				else if (key.toString().endsWith("fwxz"))
					value = value == null ? null : value.toString().replaceAll("['\\[\\] ]", "");
				else if (!(value instanceof Boolean))
					value = toStr(value);
				s.createQuery("update EntityUser set " + key + " = :value where id in (:ids)").setParameter("value", value)
						.setParameterList("ids", toIds(ids)).executeUpdate();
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
			if (dept == null || dept.getParentID() == null || dept.getParentID() < 0
					|| count(s, "select count(*) from sm_department where parentID = ?", deptID) > 0
					|| count(s, "select count(*) from sm_user where deptid = ?", deptID) > 0)
				return false;
			for (String table : new String[] { "sm_strategytodept", "sm_strategygrouptodept", "sm_strategyprint", "sm_strategymail",
					"sm_strategyprintlisttouser", "sm_strategyprintvlisttouser", "sm_strategymailsendlisttouser", "sm_strategymailreceivelisttouser",
					"sm_strategymailsufflisttouser", "sm_strategymailprocesslisttouser" })
				s.createSQLQuery("delete from " + table + " where deptcode = ?").setString(0, dept.getCode()).executeUpdate();
			s.createSQLQuery("delete from sm_strategyauth where type = 'dept' and item = ?").setString(0, dept.getCode()).executeUpdate();
			s.createSQLQuery("delete from sm_userdept where deptid = ?").setLong(0, deptID).executeUpdate();
			s.delete(dept);
			return true;
		});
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
			s.createSQLQuery("delete from sm_userdept where userid = ?").setLong(0, userId).executeUpdate();
			if (deptIds != null)
				for (Object deptId : deptIds)
					s.createSQLQuery("insert into sm_userdept (userid, deptid) values (?, ?)").setLong(0, userId).setLong(1, toLong(deptId)).executeUpdate();
			return null;
		});
		PolicyVer.getInstance().reSetDepVer();
	}

	/**
	 * 部门编码：上级编码 + "." + 补足三位的id，已被其它部门占用时id加一
	 */
	public static String getDeptCode(Session session, Long id, Long parentId, String parentCode) {
		for (long n = id;; n++) {
			String code = parentCode + "." + String.format("%03d", n);
			if (count(session, "select count(*) from sm_department where code = ? and id <> ?", code, id) == 0)
				return code;
		}
	}

	/**
	 * 删除用户名下的策略、打印、邮件、全盘加密、所属部门、审批节点、移动介质、Windows用户与授权记录（在调用者的事务中）
	 */
	public static void removeUserRelatedRecord(Session session, Long userId, String userUuid) {
		for (String[] tables : new String[][] { USER_STRATEGY_TABLES, USER_OTHER_TABLES })
			for (String table : tables)
				session.createSQLQuery("delete from " + table + " where userid = ?").setLong(0, userId).executeUpdate();
		session.createSQLQuery("delete from sm_strategyauth where type = 'user' and item = ?").setString(0, userUuid).executeUpdate();
	}

	// ---- 3. 角色与权限 ----

	/**
	 * @param userIds 如"3,8,"
	 * @param roleId 如"5"或"5.0"
	 */
	public void updateUserRoleBatch(final String userIds, final String roleId) {
		if (toIds(userIds).isEmpty())
			return;
		transaction(s -> s.createSQLQuery("update sm_user set roleid = :role where id in (:ids)").setLong("role", toLong(roleId))
				.setParameterList("ids", toIds(userIds)).executeUpdate());
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * @param whichClass Constant.CAN_REMOVE_*：内置的记录与仍被引用的记录不能删除
	 */
	public Boolean canRemove(final Long id, int whichClass) {
		if (id <= BUILT_IN[whichClass])
			return false;
		final StringBuilder sql = new StringBuilder("select 0");
		for (String use : IN_USE[whichClass].split(" "))
			sql.append(" + (select count(*) from ").append(use.replace(".", " where ")).append(" = :id)");
		return transaction(s -> ((Number) s.createSQLQuery(sql.toString()).setLong("id", id).uniqueResult()).longValue() == 0);
	}

	/**
	 * @return [0][i]：用户未绑定计算机；[1][i]：用户不是审批节点的审批人
	 */
	public Boolean[][] getUserRoleEditable(final Long[] userIDs) {
		return transaction(s -> {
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
			String[] users = { "", "" };
			String[] computers = { pageComputerIds, selectedComputerIds };
			for (int i = 0; i < 2; i++)
				if (!toIds(computers[i]).isEmpty())
					for (Object userid : s.createSQLQuery("select userid from sm_computer where userid is not null and id in (:ids)")
							.setParameterList("ids", toIds(computers[i])).list())
						users[i] += userid + ",";
			return users;
		});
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
				for (String movemedId : movemedIds.split(",")) {
					if (movemedId.trim().length() == 0)
						continue;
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
			log.error(e);
			return false;
		}
	}

	public boolean isHasModule(String purviewModule) {
		return LicenseUtil.isHasModule(purviewModule);
	}

	// ---- 10. 授权、代码与系统 ----

	/**
	 * @param entityName 实体类的全名
	 */
	public Map getRecordByID(final String entityName, final Long id) {
		entity(entityName);
		return transaction(s -> {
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
		map.put("version", para.getVersion() != null ? para.getVersion() : SysInfoUtil.getVersion());
		map.put("type", I18nUtil.getI18NString("DocSafeRemoteServiceImpl_type_" + para.getType()));
		map.put("limitClient", String.valueOf(para.getLimitClient()));
		long hasClient = transaction(s -> count(s, "select count(*) num from sm_computer where status is null or status!=3"));
		map.put("hasClient", String.valueOf(hasClient));
		map.put("endDate", para.getEndDate());
		StringBuilder modules = new StringBuilder();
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
			if (type == Constant.VER_SYSCONFIG) {
				SysConfigUtil.reset();
				SysConfig.reset();
			}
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
			default:
			}
		}
	}

	/**
	 * @param label 代码类型，null为全部
	 */
	public Map getCode(String label) {
		Map<String, LinkedHashMap> codes = (Map<String, LinkedHashMap>) getServletContext().getAttribute("code");
		return label == null ? new HashMap(codes) : codes.get(label);
	}

	/**
	 * @param entityName 实体类的全名
	 * @param criteria 属性值（按属性的类型转换）
	 */
	public Boolean isExist(final String entityName, final Map criteria) {
		entity(entityName);
		return transaction(s -> {
			ClassMetadata meta = HibernateDataSource.getSessionFactory().getClassMetadata(entityName);
			Criteria c = s.createCriteria(entityName);
			for (Object key : criteria.keySet()) {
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
				c.add(Restrictions.eq(key.toString(), value));
			}
			return !c.list().isEmpty();
		});
	}

	/**
	 * 试用版的日志数达到上限时为提示，否则为null
	 */
	public String cleckDBCapability() {
		if (LicenseManager.isTrialVersion() && GlobalPara.getInstance().getLogCount() >= GlobalPara.MAXLOGCOUNT)
			return I18nUtil.getI18NString("DocSafeRemoteServiceImpl_db_capability", GlobalPara.MAXLOGCOUNT);
		return null;
	}

	/**
	 * 登录用户的口令须修改时为原因（仍为初始口令），否则为null
	 */
	public String cleckPasswordChange() {
		return DEFAULT_PASSWORD.equals(currentUser().getPassword()) ? I18nUtil.getI18NString("DocSafeRemoteServiceImpl_password_default") : null;
	}

	public Integer getHighSecretLevel() {
		return SysConfigUtil.getSysConfig().getHighsecretlevel();
	}

	public Boolean isSimpleInternet() {
		return LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DSIMPLE_INTERNET);
	}

	// ---- 11. LDAP ----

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
		boolean synchro = new LdapUtil().synchroDeptUserFromLdap(false);
		PolicyVer.getInstance().reSetDepVer();
		PolicyVer.getInstance().reSetMainVer();
		GetOnlineNotify.initMachineBhIdMap();
		return synchro;
	}

	// ======== 以下为第二部分 ========

	// ---- 4. 计算机 ----

	public void saveComputerPolicy(String computerId, String policy) {
		throw new UnsupportedOperationException();
	}

	public void saveComputer(Map computer, String computerId) {
		throw new UnsupportedOperationException();
	}

	public void saveComputerBatch(Map[] computerBatch) {
		throw new UnsupportedOperationException();
	}

	public void saveDocObject(Map RecordToDocObject) {
		throw new UnsupportedOperationException();
	}

	public void saveComputerBindBatch(String computerIDs, int shareMode) {
		throw new UnsupportedOperationException();
	}

	public Map getSystemMessage() {
		throw new UnsupportedOperationException();
	}

	public void setComputerInstallType(int installType, String computerIDs) {
		throw new UnsupportedOperationException();
	}

	// ---- 5. 保护策略与进程 ----

	public List getProcessTemplate() {
		throw new UnsupportedOperationException();
	}

	public void saveProcessTemplate(String DocObjectID, int action, String DocObjectName) {
		throw new UnsupportedOperationException();
	}

	public void saveProcessEncrypt(String DocObjectID, int action, String DocObjectName) {
		throw new UnsupportedOperationException();
	}

	public void savePolicy(Map policyForm, Boolean isModify) {
		throw new UnsupportedOperationException();
	}

	public Map getAllPolicy() {
		throw new UnsupportedOperationException();
	}

	public String[] getPolicyModule() {
		throw new UnsupportedOperationException();
	}

	public void saveProcess(Map DocObjectFormObject, String[][] PolicyList,int shareID) {
		throw new UnsupportedOperationException();
	}

	public void removePolicy(long policyID) {
		throw new UnsupportedOperationException();
	}

	public void removeSubProcess(long subProcessID) {
		throw new UnsupportedOperationException();
	}

	public void updateAccreditProcessBatch(String userIDs,String accredits,String processIDs) {
		throw new UnsupportedOperationException();
	}

	// ---- 6. 策略 ----

	public void applyStrategy(String userType,String userIDs,boolean containsChild,boolean isModify,boolean isDel,String strategyType_config,String strategyType_group) {
		throw new UnsupportedOperationException();
	}

	public void applyStrategy(String userType,String userIDs,boolean containsChild,boolean isModify,Map<Long, Long> strategyItem_group,String mod) {
		throw new UnsupportedOperationException();
	}

	public void applyStrategy(String userType,Map<Long, Long> strategyItem_group,String mod) {
		throw new UnsupportedOperationException();
	}

	public void applyStrategy(String userType,int userID,boolean containsChild,boolean isModify,boolean isDel) {
		throw new UnsupportedOperationException();
	}

	public void applyStrategy(List<Long> userIds, List<Long> deptIds, boolean containDept, boolean appuser, Map<Long, Long> strategyMap) {
		throw new UnsupportedOperationException();
	}

	public String canExportStrategy(String strategyIDs) {
		throw new UnsupportedOperationException();
	}

	public String exportStrategy(String strategyIDs,boolean isExport,Map paramsMap) {
		throw new UnsupportedOperationException();
	}

	public void removeStrategy(long deptID) {
		throw new UnsupportedOperationException();
	}

	public void copyStrategyPara(long sourceStrategyID, long destStrategyID) {
		throw new UnsupportedOperationException();
	}

	public void copyStrategyEncrypt(long sourceStrategyID, long destStrategyID) {
		throw new UnsupportedOperationException();
	}

	public void setStrategyDefaultValue(long computerIDs,String strategyType_config) {
		throw new UnsupportedOperationException();
	}

	public String[][] getStrategyParaAuthUsers(long strategyID) {
		throw new UnsupportedOperationException();
	}

	public void copyStrategyGroup(long sourceStrategyID, long destStrategyID) {
		throw new UnsupportedOperationException();
	}

	// ---- 7. 打印、邮件、全盘加密 ----

	public void applyPrint(String userType,String userIDs,boolean containsChild,int modifyMode,boolean isEncrypt,boolean isWatermark,boolean isLog,String printName,String configName) {
		throw new UnsupportedOperationException();
	}

	public void applyPrint(String userType,int userID,boolean isModify,boolean isPrint,boolean isLog,String printName,String configName) {
		throw new UnsupportedOperationException();
	}

	public void applyMail(String userType,String userIDs,boolean containsChild,boolean isModify,String mailName,String mailPass,String mailName_,String mailSubject) {
		throw new UnsupportedOperationException();
	}

	public void applyMail(String userType,boolean isModify,String mailName,String mailPass,String mailName_,String mailSubject) {
		throw new UnsupportedOperationException();
	}

	public void applyAllEncrypt(String userType,String userIDs,String encryptType,String encryptPassName) {
		throw new UnsupportedOperationException();
	}

	// ---- 8. 审批流程 ----

	public void removeNodeUsers(Integer deptId) {
		throw new UnsupportedOperationException();
	}

	public void copyFlow(String computerIDs,String sourceDocObjectID) {
		throw new UnsupportedOperationException();
	}

	public Boolean approvalApply(long applyID, int state, String suggestion, String modifyPolicyIDs) {
		throw new UnsupportedOperationException();
	}

	public Map getOutward(String outwardDocObjectID) {
		throw new UnsupportedOperationException();
	}

	public boolean removeFlow(Long sourceDocObjectID, String computerIDs) {
		throw new UnsupportedOperationException();
	}

	public String getDeptFlow(String deptIDs) {
		throw new UnsupportedOperationException();
	}

	public void setDeptFlow(String deptIDs,boolean isEnable,String sourceDocObjectID) {
		throw new UnsupportedOperationException();
	}

	// ---- 9. 远程控制 ----

	public int RemoteControlMessage(int action,String[] computerIDs) {
		throw new UnsupportedOperationException();
	}

	public static String getRemoteControlMessageType(int commandId) {
		throw new UnsupportedOperationException();
	}
}
