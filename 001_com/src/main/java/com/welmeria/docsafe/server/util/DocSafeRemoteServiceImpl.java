package com.welmeria.docsafe.server.util;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;

import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.hibernate.XMLDataSource;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.server.background.AbstractCommand;
import com.welmeria.docsafe.server.background.recordtime.T_R_APPLY;
import com.welmeria.docsafe.server.background.servlet.GetOnlineNotify;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniMain;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniTempCommand;
import com.welmeria.docsafe.server.background.thread.ActiveMachines;
import com.welmeria.docsafe.server.entity.EntityComputer;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutward;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutwardOdmauth;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutwardOdmauthDesc;
import com.welmeria.docsafe.server.entity.EntityPolicy;
import com.welmeria.docsafe.server.entity.EntityProcess;
import com.welmeria.docsafe.server.entity.EntityStrategyAllEncrypt;
import com.welmeria.docsafe.server.entity.EntityStrategyDocBackup;
import com.welmeria.docsafe.server.entity.EntityStrategyEncryptProcess;
import com.welmeria.docsafe.server.entity.EntityStrategyGateWay;
import com.welmeria.docsafe.server.entity.EntityStrategyMDVpn;
import com.welmeria.docsafe.server.entity.EntityStrategyServerBackup;
import com.welmeria.docsafe.server.entity.EntityStrategyUsbCopy;
import com.welmeria.docsafe.server.entity.EntitySubProcess;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.entity.EntityUserDelete;
import com.welmeria.docsafe.shared.Constant;

/**
 * 控制台的RPC服务（dazzle/DocSafeRemoteService）
 */
public class DocSafeRemoteServiceImpl extends RemoteServiceServlet implements DocSafeRemoteService {

	// ---- 1. 会话与菜单 ----

	public String[][] getMenuItem() {
		throw new UnsupportedOperationException();
	}

	public String[][] getMenuNameArray() {
		throw new UnsupportedOperationException();
	}

	public String login(String userName) {
		throw new UnsupportedOperationException();
	}

	public Map getCurrentOnlineUser() {
		throw new UnsupportedOperationException();
	}

	public void saveSysLog(int EncryptAll, int state, String computerIDs) {
		throw new UnsupportedOperationException();
	}

	public Map<Object, Object> getSessionAttribute(String sessionKey) {
		throw new UnsupportedOperationException();
	}

	public void logout() {
		throw new UnsupportedOperationException();
	}

	public Boolean sessionValid() {
		throw new UnsupportedOperationException();
	}

	// ---- 2. 部门与用户 ----

	public void saveUser(Map user) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateUserPurviewBatch(String PurviewForm, Map ids) {
		throw new UnsupportedOperationException();
	}

	public String[][] getDept() {
		throw new UnsupportedOperationException();
	}

	public String[][] getAllDept() {
		throw new UnsupportedOperationException();
	}

	public String[][] getUsers() {
		throw new UnsupportedOperationException();
	}

	public String[][] getAllUsers() {
		throw new UnsupportedOperationException();
	}

	public Boolean removeDepartmentByID(Long deptID) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateUserShareBatch(String shareID, String userIDs) {
		throw new UnsupportedOperationException();
	}

	public String updateDeptCode(long id,String parentDeptCode) {
		throw new UnsupportedOperationException();
	}

	public Boolean isUserExist(String userName) {
		throw new UnsupportedOperationException();
	}

	public String[][] getDeptUser() {
		throw new UnsupportedOperationException();
	}

	public void setDefaultStrategyToUser(long userId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void setDefaultStrategyToUser(long computerIDs, List userIDs) {
		throw new UnsupportedOperationException();
	}

	public static String getDeptCode(Session session, Long id, Long parentId, String parentCode) {
		throw new UnsupportedOperationException();
	}

	public static void removeUserRelatedRecord(Session session, Long userId, String userUuid) {
		throw new UnsupportedOperationException();
	}

	// ---- 3. 角色与权限 ----

	public void updateUserRoleBatch(String roleId, String userID) {
		throw new UnsupportedOperationException();
	}

	public Boolean canRemove(Long id, int whichClass) {
		throw new UnsupportedOperationException();
	}

	public Boolean[][] getUserRoleEditable(Long[] userIDs) {
		throw new UnsupportedOperationException();
	}

	public Boolean purviewMovemed2Computer(String userIDs,String computerIDs,String classifySelect,String encryptSelect) {
		throw new UnsupportedOperationException();
	}

	public Boolean purviewMovemed2User(String userIDs,String computerIDs,String classifySelect,String encryptSelect) {
		throw new UnsupportedOperationException();
	}

	public boolean isHasModule(String purviewModule) {
		throw new UnsupportedOperationException();
	}

	// ---- 10. 授权、代码与系统 ----

	public Map getRecordByID(String tableName,Long sessionKey) {
		throw new UnsupportedOperationException();
	}

	public Map getLicenseInfo() {
		throw new UnsupportedOperationException();
	}

	public void resetPolicyVer(int[] computerIDs) {
		throw new UnsupportedOperationException();
	}

	public Map getCode(String label) {
		throw new UnsupportedOperationException();
	}

	public Boolean isExist(String tableName, Map dataMap) {
		throw new UnsupportedOperationException();
	}

	public String cleckDBCapability() {
		throw new UnsupportedOperationException();
	}

	public String cleckPasswordChange() {
		throw new UnsupportedOperationException();
	}

	public Integer getHighSecretLevel() {
		throw new UnsupportedOperationException();
	}

	public Boolean isSimpleInternet() {
		throw new UnsupportedOperationException();
	}

	// ---- 11. LDAP ----

	public Boolean ldapConnect(String hostName,String port,String loginName,String password,String searchBase) {
		throw new UnsupportedOperationException();
	}

	public Boolean synchroDeptUserFromLdap() {
		throw new UnsupportedOperationException();
	}

	// ======== 以下为第二部分 ========

	// ---- 4. 计算机 ----

	public void saveComputerPolicy(String computerId, String policy) {
		final Long id = asLong(computerId);
		final Long policyId = asLong(policy);
		inTransaction(s -> update(s, "update sm_computer set policyid = ? where id = ?", policyId, id));
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * computer为usercomputer的一行，property为要保存的属性（如flowid）
	 */
	public void saveComputer(Map computer, final String property) {
		final Long id = asLong(computer.get("cid") != null ? computer.get("cid") : computer.get("id"));
		final Map values = new HashMap();
		values.put(property, computer.get(property));
		inTransaction(s -> {
			EntityComputer entity = (EntityComputer) s.get(EntityComputer.class, id);
			new HibernateDataSource().setProperties(values, entity);
			// 流程列表显示的是用户的流程（usercomputer.flowid），用户的流程同时改为该流程
			if ("flowid".equals(property) && entity.getUserid() != null) {
				update(s, "update sm_user set flowid = ? where id = ?", entity.getFlowid(), entity.getUserid());
			}
			return null;
		});
		if ("flowid".equals(property)) {
			PolicyVer.getInstance().reSetApprovalVer();
		} else {
			PolicyVer.getInstance().reSetMainVer();
		}
	}

	public void saveComputerBatch(final Map[] computerBatch) {
		inTransaction(s -> {
			for (Map computer : computerBatch) {
				EntityComputer entity = (EntityComputer) s.get(EntityComputer.class, asLong(computer.get("id") != null ? computer.get("id") : computer.get("cid")));
				if (entity != null) {
					Map values = new HashMap(computer);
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
	public void saveDocObject(final Map RecordToDocObject) {
		final String entityName = (String) RecordToDocObject.get("entityName");
		if (entityName == null || !entityName.startsWith("com.welmeria.docsafe.server.entity.")) {
			throw new IllegalArgumentException(entityName);
		}
		inTransaction(s -> {
			Class entityClass = Class.forName(entityName);
			Map values = new HashMap(RecordToDocObject);
			values.remove("entityName");
			Object entity = null;
			if (entityClass != EntityUserDelete.class && values.get("id") != null) {
				entity = s.get(entityClass, asLong(values.get("id")));
			}
			if (entity == null) {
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
	 * shareMode：1预绑定，2绑定（Windows用户），3解除绑定
	 */
	public void saveComputerBindBatch(String computerIDs, final int shareMode) {
		final List<Long> ids = idList(computerIDs);
		if (ids.isEmpty()) {
			return;
		}
		inTransaction(s -> s.createSQLQuery(shareMode == 3 ? "update sm_computer set userid = null, bindstatus = null where id in (:ids)"
				: "update sm_computer set bindstatus = '1' where id in (:ids)").setParameterList("ids", ids).executeUpdate());
		GetOnlineNotify.initMachineBhIdMap();
		PolicyVer.getInstance().reSetMainVer();
	}

	public Map getSystemMessage() {
		return inTransaction(s -> {
			HashMap<String, Integer> message = new HashMap<String, Integer>();
			message.put("bindnum", count(s, "select count(*) from sm_computer where userid is not null"));
			message.put("prebindnum", count(s, "select count(*) from sm_computer where bindstatus = '1'"));
			message.put("unbindnum", count(s, "select count(*) from sm_computer where userid is null and (status is null or status <> '3')"));
			int bound = 0;
			int online = 0;
			for (Object id : s.createSQLQuery("select id from sm_computer where bindstatus = '1' and userid is not null").list()) {
				bound++;
				if (ActiveMachines.getInstance().getActiveMachines().contains(asLong(id))) {
					online++;
				}
			}
			message.put("onlinenum", online);
			message.put("notonlinenum", bound - online);
			return message;
		});
	}

	public void setComputerInstallType(final int installType, final String computerIDs) {
		// 调用方传入（计算机ID, 注册类型）
		inTransaction(s -> update(s, "update sm_computer set installtype = ? where id = ?", computerIDs, (long) installType));
	}

	// ---- 5. 保护策略与进程 ----

	public List getProcessTemplate() {
		return new ArrayList(XMLDataSource.getProcessList());
	}

	/**
	 * 将模板中选中的进程（序号以;分隔）加入保护策略
	 */
	public void saveProcessTemplate(final String DocObjectID, final int action, final String DocObjectName) {
		inTransaction(s -> {
			for (Long index : idList(DocObjectName)) {
				EntityProcess process = new EntityProcess();
				new HibernateDataSource().setProperties(templateProcess(index), process);
				process.setPolicyid(asLong(DocObjectID));
				process.setType((long) action);
				s.save(process);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 将模板中选中的进程（序号以;分隔）加入加密策略
	 */
	public void saveProcessEncrypt(final String DocObjectID, int action, final String DocObjectName) {
		inTransaction(s -> {
			for (Long index : idList(DocObjectName)) {
				EntityStrategyEncryptProcess process = new EntityStrategyEncryptProcess();
				new HibernateDataSource().setProperties(templateProcess(index), process);
				process.setPolicyid(asLong(DocObjectID));
				s.save(process);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * isModify为true时新建：复制模板策略（templateID）及其子表，否则修改
	 */
	public void savePolicy(final Map policyForm, final Boolean isModify) {
		final String name = (String) policyForm.get("name");
		final Long id = asLong(policyForm.get("id"));
		inTransaction(s -> {
			if (count(s, "select count(*) from sm_policy where name = ? and id <> ?", name, isModify || id == null ? -1L : id) > 0) {
				throw new Exception("策略名称已存在！");
			}
			if (isModify) {
				Long templateId = asLong(policyForm.get("templateID"));
				Map values = HibernateDataSource.castMap(s.get(EntityPolicy.class, templateId));
				values.remove("id");
				values.put("name", name);
				EntityPolicy policy = new EntityPolicy();
				new HibernateDataSource().setProperties(values, policy);
				s.save(policy);
				copyTree(s, "sm_process", "policyid", templateId, policy.getId(), "sm_subprocess", "processid");
				for (String table : POLICY_TABLES) {
					copyRows(s, table, "policyid", templateId, policy.getId());
				}
			} else {
				Map values = new HashMap(policyForm);
				values.remove("id");
				new HibernateDataSource().setProperties(values, s.get(EntityPolicy.class, id));
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public Map getAllPolicy() {
		return inTransaction(s -> {
			LinkedHashMap<String, String> policies = new LinkedHashMap<String, String>();
			for (Object row : s.createSQLQuery("select id, name from sm_policy order by id").list()) {
				policies.put(String.valueOf(((Object[]) row)[0]), (String) ((Object[]) row)[1]);
			}
			return policies;
		});
	}

	public String[] getPolicyModule() {
		List<String> modules = new ArrayList<String>();
		for (String module : new String[] { LicenseUtil.MODULE_PC, LicenseUtil.MODULE_MU }) {
			if (LicenseUtil.isHasModule(module)) {
				modules.add(module);
			}
		}
		return modules.toArray(new String[0]);
	}

	public void saveProcess(final Map DocObjectFormObject, final String[][] PolicyList, int shareID) {
		inTransaction(s -> {
			EntityProcess process = new EntityProcess();
			Map values = new HashMap(DocObjectFormObject);
			Object docperm = values.remove("docperm");
			values.remove("id");
			new HibernateDataSource().setProperties(values, process);
			process.setDocperm(docperm == null || docperm instanceof List ? (List) docperm : Arrays.asList(docperm.toString().split(",")));
			s.save(process);
			for (String[] row : PolicyList) {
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
		inTransaction(s -> {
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
		inTransaction(s -> update(s, "delete from sm_subprocess where id = ?", subProcessID));
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 调用方传入（进程ID列表, 审核, 进程权限）
	 */
	public void updateAccreditProcessBatch(String userIDs, final String accredits, final String processIDs) {
		final List<Long> ids = idList(userIDs);
		if (ids.isEmpty()) {
			return;
		}
		inTransaction(s -> s.createSQLQuery("update sm_accreditprocess set audit = coalesce(:audit, audit), status = coalesce(:status, status) where id in (:ids)")
				.setParameter("audit", code(accredits), StandardBasicTypes.STRING).setParameter("status", code(processIDs), StandardBasicTypes.STRING)
				.setParameterList("ids", ids).executeUpdate());
		PolicyVer.getInstance().reSetProcessVer();
	}

	// ---- 6. 策略 ----

	/**
	 * 策略组的策略（userType为组ID，userIDs为"strategygroup"）：strategyType_config为全部策略，strategyType_group为其中的解密进程
	 */
	public void applyStrategy(String userType, String userIDs, boolean containsChild, boolean isModify, boolean isDel, String strategyType_config, String strategyType_group) {
		if (!"strategygroup".equals(userIDs)) {
			return;
		}
		final Long group = asLong(userType);
		final List<Long> strategies = idList(strategyType_config);
		final List<Long> decrypts = idList(strategyType_group);
		inTransaction(s -> {
			update(s, "delete from sm_strategygrouptostrategy where strategygroupid = ?", group);
			for (Long id : decrypts) {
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
	 * 将策略应用到部门（编码）或用户（ID）：userIDs为类型（部门/用户），isModify为同时应用到部门的用户，mod为策略组
	 */
	public void applyStrategy(final String userType, String userIDs, final boolean containsChild, final boolean isModify, final Map<Long, Long> strategyItem_group, final String mod) {
		final boolean dept = isDepartment(userIDs, userType);
		inTransaction(s -> {
			if (dept) {
				List<String> codes = deptCodes(s, userType, containsChild);
				for (String code : codes) {
					writeStrategies(s, "dept", "deptcode", code, strategyItem_group, mod, true);
				}
				if (isModify) {
					for (Long user : clientUsers(s, codes)) {
						writeStrategies(s, "user", "userid", user, strategyItem_group, mod, true);
					}
				}
			} else {
				writeStrategies(s, "user", "userid", asLong(userType), strategyItem_group, mod, true);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void applyStrategy(final String userType, final Map<Long, Long> strategyItem_group, final String mod) {
		inTransaction(s -> {
			writeStrategies(s, "user", "userid", asLong(userType), strategyItem_group, mod, true);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 策略明细：对用户（ID以,分隔；null为当前查询的全部用户）应用（isDel为true）或取消一个策略或策略组
	 */
	public void applyStrategy(String userType, final int userID, final boolean containsChild, final boolean isModify, final boolean isDel) {
		HttpSession session = getThreadLocalRequest().getSession();
		final List<Long> ids = userType == null ? null : idList(userType);
		final String sql = (String) session.getAttribute("StrategyDetailSql");
		final List values = (List) session.getAttribute("StrategyDetailValueList");
		final long strategy = userID;
		final long decrypt = isModify ? 1 : 0;
		inTransaction(s -> {
			List<Long> users = ids;
			if (users == null) {
				if (sql == null) {
					return null;
				}
				SQLQuery query = s.createSQLQuery(sql);
				for (int i = 0; values != null && i < values.size(); i++) {
					query.setParameter(i, values.get(i));
				}
				users = new ArrayList<Long>();
				for (Object id : query.list()) {
					users.add(asLong(id));
				}
			}
			for (Long user : users) {
				if (containsChild && isDel) {
					update(s, "delete from sm_strategygrouptouser where userid = ?", user);
					update(s, "insert into sm_strategygrouptouser (userid, strategygroupid) values (?, ?)", user, strategy);
				} else if (containsChild) {
					update(s, "delete from sm_strategygrouptouser where userid = ? and strategygroupid = ?", user, strategy);
				} else {
					update(s, "delete from sm_strategytouser where userid = ? and strategyid = ? and decryptProcess = ?", user, strategy, decrypt);
					update(s, "insert into sm_strategytouser (userid, strategyid, decryptProcess, apply) values (?, ?, ?, ?)", user, strategy, decrypt, isDel ? 1L : 0L);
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
		inTransaction(s -> {
			Set<Long> users = new LinkedHashSet<Long>();
			for (Object id : userIds) {
				users.add(asLong(id));
			}
			for (Object id : deptIds) {
				List codes = s.createSQLQuery("select code from sm_department where id = ?").setParameter(0, asLong(id)).list();
				if (!codes.isEmpty()) {
					codes = deptCodes(s, (String) codes.get(0), containDept);
					for (Object code : codes) {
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
	public String canExportStrategy(final String strategyIDs) {
		return inTransaction(s -> {
			EntityUser user = (EntityUser) s.get(EntityUser.class, asLong(strategyIDs));
			if (user == null) {
				return null;
			}
			return count(s, "select count(*) from (select strategyid from sm_strategytouser where userid = ? and apply = 1 union "
					+ "select gs.strategyid from sm_strategygrouptouser gu, sm_strategygrouptostrategy gs where gu.strategygroupid = gs.strategygroupid and gu.userid = ?) t",
					user.getId(), user.getId()) == 0 ? "无可导出策略" : user.getUsername();
		});
	}

	/**
	 * 导出用户（ID）的离线策略：导出参数与客户端策略（SetupIniMain）写入xml，以口令打包为resources/strategy/下的zip，返回文件名；失败时为null
	 */
	public String exportStrategy(final String strategyIDs, boolean isExport, Map paramsMap) {
		String[][] fields = isExport ? new String[][] { { "operateselfdocument", null }, { "operatesharedocument", null }, { "operateauthdocument", null }, { "leveltime", null },
				{ "begindate", "yyyy-MM-dd" }, { "enddate", "yyyy-MM-dd" }, { "begintime", "HH:mm:ss" }, { "endtime", "HH:mm:ss" } }
				: new String[][] { { "datelimit", null }, { "validdateb", "yyyy-MM-dd" }, { "validdatee", "yyyy-MM-dd" }, { "offlinevertype", null } };
		try {
			EntityUser user = inTransaction(s -> (EntityUser) s.get(EntityUser.class, asLong(strategyIDs)));
			if (user == null) {
				return null;
			}
			StringBuilder xml = new StringBuilder("<t_policy_export>\n");
			for (String[] field : fields) {
				Object value = paramsMap.get(field[0]);
				String text = value instanceof Boolean ? Utility.boolean2String((Boolean) value) : DocsafeUtility.null2Space(value);
				if (field[1] != null && text.length() > 0) {
					SimpleDateFormat format = new SimpleDateFormat(field[1]);
					format.setLenient(false);
					format.parse(text);
				}
				xml.append("\t<" + field[0] + ">" + text + "</" + field[0] + ">\n");
			}
			xml.append(SetupIniMain.getXml(null, user.getUseruuid())).append("\n</t_policy_export>");
			File dir = new File(DirPath.getResourcesDir(), "strategy");
			dir.mkdirs();
			String name = "strategy_" + user.getId() + "_" + System.currentTimeMillis();
			File file = new File(dir, name + ".xml");
			Files.write(file.toPath(), xml.toString().getBytes("UTF-8"));
			DecryptionZipUtil.zip(file.getPath(), new File(dir, name + ".zip").getPath(), (String) paramsMap.get("password"));
			file.delete();
			return name + ".zip";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void removeStrategy(final long deptID) {
		inTransaction(s -> {
			for (String table : new String[] { "sm_strategytouser", "sm_strategytodept", "sm_strategygrouptostrategy" }) {
				update(s, "delete from " + table + " where strategyid = ?", deptID);
			}
			for (String table : STRATEGY_TABLES) {
				update(s, "delete from " + table + " where policyid = ?", deptID);
			}
			update(s, "delete from sm_strategyencryptprocess where policyid = ?", deptID);
			return update(s, "delete from sm_strategy where id = ?", deptID);
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 调用方传入（新策略ID, 源策略ID）
	 */
	public void copyStrategyPara(final long sourceStrategyID, final long destStrategyID) {
		inTransaction(s -> {
			for (String table : STRATEGY_TABLES) {
				copyRows(s, table, "policyid", destStrategyID, sourceStrategyID);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 调用方传入（新策略ID, 源策略ID）
	 */
	public void copyStrategyEncrypt(final long sourceStrategyID, final long destStrategyID) {
		inTransaction(s -> copyRows(s, "sm_strategyencryptprocess", "policyid", destStrategyID, sourceStrategyID));
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 新策略的默认参数：strategyType_config为参数策略的类别，或"encryptProcess"（复制默认进程策略的进程）
	 */
	public void setStrategyDefaultValue(final long computerIDs, final String strategyType_config) {
		inTransaction(s -> {
			Map values = new HashMap();
			values.put("policyid", computerIDs);
			Object entity = null;
			if ("encryptProcess".equals(strategyType_config)) {
				Object defaults = s.createSQLQuery("select min(id) from sm_strategy where type = ? and defaults in ('1', 'true') and id <> ?")
						.setParameter(0, I18nUtil.getI18NString("strategy_type_process")).setParameter(1, computerIDs).uniqueResult();
				if (defaults != null) {
					copyRows(s, "sm_strategyencryptprocess", "policyid", defaults, computerIDs);
				}
			} else if (strategyType_config.equals(I18nUtil.getI18NString("strategysort_Gateway"))) {
				entity = new EntityStrategyGateWay();
			} else if (strategyType_config.equals(I18nUtil.getI18NString("strategysort_DocBackup"))) {
				entity = new EntityStrategyDocBackup();
				// 与默认保护策略相同：默认路径，间隔2，保留1份
				values.put("backopp", 1);
				values.put("freq", 2);
				values.put("history", 1);
			} else if (strategyType_config.equals(I18nUtil.getI18NString("strategysort_ServerBackup"))) {
				entity = new EntityStrategyServerBackup();
				EntitySysConfig sysConfig = SysConfigUtil.getSysConfig();
				values.put("fileserverip", sysConfig.getFileserverip());
				values.put("fileserverport", sysConfig.getFileserverport());
				values.put("fusername", sysConfig.getFusername());
				values.put("fpassword", sysConfig.getFpassword());
			} else if (strategyType_config.equals(I18nUtil.getI18NString("strategysort_MDVpn"))) {
				entity = new EntityStrategyMDVpn();
			} else if (strategyType_config.equals(I18nUtil.getI18NString("strategysort_UsbCopy"))) {
				entity = new EntityStrategyUsbCopy();
			}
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
		final String scope = login == null ? "" : DocsafeUtility.null2Space(DepartmentUtil.getDeptCodeByID(login.getDeptid()));
		final String children = scope.length() == 0 ? "%" : scope + ".%";
		return inTransaction(s -> {
			List<String[]> rows = new ArrayList<String[]>();
			for (Object row : s.createSQLQuery("select d.id, d.name, d.parentID, d.code, (select count(*) from sm_strategyauth a where a.policyid = ? and a.type = 'dept' and a.item = d.code) "
					+ "from sm_department d where d.code = ? or d.code like ? order by d.code").setParameter(0, strategyID).setParameter(1, scope).setParameter(2, children).list()) {
				Object[] r = (Object[]) row;
				rows.add(new String[] { String.valueOf(r[0]), DocsafeUtility.null2Space(r[1]), DocsafeUtility.null2Space(r[2]), DocsafeUtility.null2Space(r[3]),
						asLong(r[4]) > 0 ? "departmentA.gif" : "department.gif" });
			}
			for (Object row : s.createSQLQuery("select u.id, u.username, u.deptid, u.useruuid from sm_user u, sm_department d where u.deptid = d.id and u.roleid in (5, 6) "
					+ "and (d.code = ? or d.code like ?) and not exists (select a.id from sm_strategyauth a where a.policyid = ? and a.type = 'user' and a.item = u.useruuid) order by u.id")
					.setParameter(0, scope).setParameter(1, children).setParameter(2, strategyID).list()) {
				Object[] r = (Object[]) row;
				rows.add(new String[] { String.valueOf(asLong(r[0]) * 10000 + asLong(r[2])), DocsafeUtility.null2Space(r[1]), String.valueOf(r[2]), DocsafeUtility.null2Space(r[3]), "person.gif" });
			}
			return rows.toArray(new String[0][]);
		});
	}

	/**
	 * 调用方传入（新策略组ID, 源策略组ID）
	 */
	public void copyStrategyGroup(final long sourceStrategyID, final long destStrategyID) {
		inTransaction(s -> copyRows(s, "sm_strategygrouptostrategy", "strategygroupid", destStrategyID, sourceStrategyID));
	}

	// ---- 7. 打印、邮件、全盘加密 ----

	/**
	 * 打印策略应用到部门（编码，及其用户）或用户（ID）：参数依次为对象、类型、含下级部门、控制类型、允许打印、记录日志、水印、水印内容、打印机ID
	 */
	public void applyPrint(final String userType, String userIDs, final boolean containsChild, int modifyMode, boolean isEncrypt, boolean isWatermark, boolean isLog, String printName, String configName) {
		final boolean dept = isDepartment(userIDs, userType);
		final Object[] print = { modifyMode, isEncrypt, isWatermark, isLog, printName };
		final List<Long> printIds = idList(configName);
		inTransaction(s -> {
			List<Long> users = new ArrayList<Long>();
			if (dept) {
				List<String> codes = deptCodes(s, userType, containsChild);
				for (String code : codes) {
					writePrint(s, "deptcode", code, print, printIds);
				}
				users = clientUsers(s, codes);
			} else {
				users.add(asLong(userType));
			}
			for (Long user : users) {
				writePrint(s, "userid", user, print, printIds);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void applyPrint(final String userType, int userID, boolean isModify, boolean isPrint, boolean isLog, String printName, String configName) {
		final Object[] print = { userID, isModify, isPrint, isLog, printName };
		final List<Long> printIds = idList(configName);
		inTransaction(s -> {
			writePrint(s, "userid", asLong(userType), print, printIds);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 邮件策略应用到部门（编码，及其用户）或用户（ID）：参数依次为对象、类型、含下级部门、允许设置邮件服务器、服务器、端口、个人邮箱、收件地址ID
	 */
	public void applyMail(final String userType, String userIDs, final boolean containsChild, boolean isModify, String mailName, String mailPass, String mailName_, String mailSubject) {
		final boolean dept = isDepartment(userIDs, userType);
		final Object[] mail = { isModify, mailName, asInt(mailPass, 25), mailName_ };
		final List<Long> mailIds = idList(mailSubject);
		inTransaction(s -> {
			List<Long> users = new ArrayList<Long>();
			if (dept) {
				List<String> codes = deptCodes(s, userType, containsChild);
				for (String code : codes) {
					writeMail(s, "deptcode", code, mail, mailIds);
				}
				users = clientUsers(s, codes);
			} else {
				users.add(asLong(userType));
			}
			for (Long user : users) {
				writeMail(s, "userid", user, mail, mailIds);
			}
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	public void applyMail(final String userType, boolean isModify, String mailName, String mailPass, String mailName_, String mailSubject) {
		final Object[] mail = { isModify, mailName, asInt(mailPass, 25), mailName_ };
		final List<Long> mailIds = idList(mailSubject);
		inTransaction(s -> {
			writeMail(s, "userid", asLong(userType), mail, mailIds);
			return null;
		});
		PolicyVer.getInstance().reSetMainVer();
	}

	/**
	 * 全盘加密任务：调用方传入（用户ID列表, 后缀, 操作, 模式）
	 */
	public void applyAllEncrypt(String userType, final String userIDs, final String encryptType, final String encryptPassName) {
		final List<Long> users = idList(userType);
		inTransaction(s -> {
			for (Long user : users) {
				long ver = System.currentTimeMillis();
				update(s, "delete from sm_strategyallencrypt where userid = ?", user);
				EntityStrategyAllEncrypt task = new EntityStrategyAllEncrypt();
				task.setUserid(user);
				task.setSuffs(userIDs);
				task.setAction(asInt(encryptType, 0));
				task.setModel(asInt(encryptPassName, 0));
				task.setStatus(0);
				task.setValid(1L);
				task.setVer(ver);
				s.save(task);
				PolicyVer.getInstance().reSetAllEncryptVer(String.valueOf(user), ver, s);
			}
			return null;
		});
	}

	// ---- 8. 审批流程 ----

	/**
	 * 删除节点的审批人（参数为节点ID）
	 */
	public void removeNodeUsers(final Integer deptId) {
		inTransaction(s -> update(s, "delete from sm_nodeuser where nodeid = ?", deptId.longValue()));
	}

	/**
	 * 调用方传入（源流程ID, 新流程ID）：复制节点及节点的审批人
	 */
	public void copyFlow(final String computerIDs, final String sourceDocObjectID) {
		inTransaction(s -> {
			copyTree(s, "sm_node", "flowid", asLong(computerIDs), asLong(sourceDocObjectID), "sm_nodeuser", "nodeid");
			return null;
		});
		PolicyVer.getInstance().reSetApprovalVer();
	}

	/**
	 * 审批一个申请（log_apply.id）的当前节点：state为节点序号，suggestion为"2"同意或"3"拒绝，modifyPolicyIDs为意见
	 */
	public Boolean approvalApply(long applyID, int state, String suggestion, String modifyPolicyIDs) {
		EntityUser user = loginUser();
		if (user == null) {
			return Boolean.FALSE;
		}
		try {
			T_R_APPLY apply = T_R_APPLY.getApplyLog(applyID);
			if (apply == null || !"1".equals(apply.getC_status())
					|| !apply.setCurrentNodeUserApprovalInfo(state, user.getUseruuid(), suggestion, modifyPolicyIDs)) {
				return Boolean.FALSE;
			}
			apply.processMessageByRule(null, user.getUseruuid());
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * 外发申请（log_apply.id）的外发设置；授权方式authtype：1口令，2机器码，3序列号
	 */
	public Map getOutward(final String outwardDocObjectID) {
		return inTransaction(s -> {
			List list = s.createCriteria(EntityLogApplyOutward.class).add(Restrictions.eq("applyid", asLong(outwardDocObjectID))).list();
			if (list.isEmpty()) {
				return null;
			}
			EntityLogApplyOutward outward = (EntityLogApplyOutward) list.get(0);
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("print", outward.getPrint() != 0);
			result.put("onlyread", outward.getOnlyread() != 0);
			result.put("internettime", outward.getInternettime() != 0);
			result.put("useminute", outward.getUseminute() > 0);
			result.put("minute", String.valueOf(outward.getUseminute()));
			result.put("usecount", outward.getUsecount() > 0);
			result.put("count", String.valueOf(outward.getUsecount()));
			result.put("displayperm", outward.isDisplayperm());
			Date begin = outward.getValiddateb();
			Date end = outward.getValiddatee();
			result.put("validdateb", begin == null || begin.getTime() <= 0 ? null : new Date(begin.getTime()));
			result.put("validdatee", end == null || end.getTime() <= 0 ? null : new Date(end.getTime()));
			result.put("keytype", outward.getKeytype() == 0 ? "" : ExportUtil.getCodeValue(outward.getKeytype(), "keytype"));
			String[] authTypes = { "psd", "machinecode", "serial" };
			for (String authType : authTypes) {
				result.put(authType, false);
				result.put(authType + "List", new ArrayList<String>());
			}
			for (Object o : s.createCriteria(EntityLogApplyOutwardOdmauth.class).add(Restrictions.eq("outwardid", outward.getId())).list()) {
				EntityLogApplyOutwardOdmauth auth = (EntityLogApplyOutwardOdmauth) o;
				if (auth.getAuthtype() >= 1 && auth.getAuthtype() <= authTypes.length) {
					result.put(authTypes[auth.getAuthtype() - 1], true);
					for (Object desc : s.createCriteria(EntityLogApplyOutwardOdmauthDesc.class).add(Restrictions.eq("outwardodmauthid", auth.getId())).list()) {
						((List) result.get(authTypes[auth.getAuthtype() - 1] + "List")).add(((EntityLogApplyOutwardOdmauthDesc) desc).getDescr());
					}
				}
			}
			result.remove("psdList");
			return result;
		});
	}

	/**
	 * kind为"flow"时删除流程（ID）的节点及审批人并取消其分配，为"node"时删除节点（ID）的审批人；流程或节点本身由调用方删除
	 */
	public boolean removeFlow(final Long sourceDocObjectID, final String computerIDs) {
		try {
			inTransaction(s -> {
				if ("flow".equals(computerIDs)) {
					update(s, "delete from sm_nodeuser where nodeid in (select id from sm_node where flowid = ?)", sourceDocObjectID);
					update(s, "delete from sm_node where flowid = ?", sourceDocObjectID);
					for (String table : new String[] { "sm_department", "sm_user", "sm_computer" }) {
						update(s, "update " + table + " set flowid = null where flowid = ?", sourceDocObjectID);
					}
				} else {
					update(s, "delete from sm_nodeuser where nodeid = ?", sourceDocObjectID);
				}
				return null;
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
		PolicyVer.getInstance().reSetApprovalVer();
		return true;
	}

	/**
	 * 部门（ID或编码）的流程ID
	 */
	public String getDeptFlow(final String deptIDs) {
		return inTransaction(s -> {
			Object flow = s.createSQLQuery("select max(flowid) from sm_department where cast(id as char) = ? or code = ?").setParameter(0, deptIDs).setParameter(1, deptIDs).uniqueResult();
			return flow == null ? null : String.valueOf(flow);
		});
	}

	/**
	 * 调用方传入（部门编码, 含下级部门, 流程ID或null）：部门及其用户使用该流程
	 */
	public void setDeptFlow(final String deptIDs, final boolean isEnable, final String sourceDocObjectID) {
		final Long flow = asLong(sourceDocObjectID);
		inTransaction(s -> {
			List<String> codes = deptCodes(s, deptIDs, isEnable);
			if (!codes.isEmpty()) {
				s.createSQLQuery("update sm_department set flowid = :flow where code in (:codes)").setParameter("flow", flow, StandardBasicTypes.LONG).setParameterList("codes", codes).executeUpdate();
				s.createSQLQuery("update sm_user set flowid = :flow where deptid in (select id from sm_department where code in (:codes))").setParameter("flow", flow, StandardBasicTypes.LONG)
						.setParameterList("codes", codes).executeUpdate();
			}
			return null;
		});
		PolicyVer.getInstance().reSetApprovalVer();
	}

	// ---- 9. 远程控制 ----

	/**
	 * 远程控制命令（action为0x1000至0x1003）放入计算机（computerIDs[0]为计算机ID）的临时命令，客户端下次请求tempcommand时取得；成功为1
	 */
	public int RemoteControlMessage(int action, String[] computerIDs) {
		if (AbstractCommand.getCommant(action) == null || computerIDs == null || computerIDs.length == 0) {
			return 0;
		}
		final String id = computerIDs[0];
		if (inTransaction(s -> PolicyVer.getJxjbhByID(id, s)) == null) {
			return 0;
		}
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
		default:
			return "";
		}
	}

	// ---- 第二部分的辅助方法 ----

	/** 保护策略的子表（policyid），进程表另有子进程 */
	private static final String[] POLICY_TABLES = { "sm_folder", "sm_suff", "sm_gatewaypolicy", "sm_gatewayprocess", "sm_movemedpolicy", "sm_vpn" };

	/** 参数策略的表（policyid） */
	private static final String[] STRATEGY_TABLES = { "sm_strategyunencryptpath", "sm_strategygateway", "sm_strategygatewayprocess", "sm_strategygatewaypolicy",
			"sm_strategydocbackup", "sm_strategydocbackuppath", "sm_strategydocbackupsuff", "sm_strategymdvpn", "sm_strategymdvpncontrol", "sm_strategymdvpnwhite",
			"sm_strategyoleprocess", "sm_strategywhiteantiprocess", "sm_strategyserverbackup", "sm_strategyfileguard", "sm_strategyhook2process",
			"sm_strategyprocessstart2", "sm_strategyauth", "sm_strategyusbcopy", "sm_strategyusbcopysuff", "sm_strategydircopydir", "sm_strategydircopysuff" };

	private interface Work<T> {
		T run(Session session) throws Exception;
	}

	/**
	 * 在一个事务中执行，成功后提交，出错时回滚并抛出
	 */
	private static <T> T inTransaction(Work<T> work) {
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			T result = work.run(HibernateDataSource.getTransactionSession(trx));
			HibernateDataSource.commitTransaction(trx);
			return result;
		} catch (Exception e) {
			try {
				HibernateDataSource.rollbackTransaction(trx);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
		}
	}

	private static Integer update(Session s, String sql, Object... values) {
		SQLQuery query = s.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				query.setParameter(i, null, StandardBasicTypes.STRING);
			} else {
				query.setParameter(i, values[i]);
			}
		}
		return query.executeUpdate();
	}

	private static int count(Session s, String sql, Object... values) {
		SQLQuery query = s.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		return ((Number) query.uniqueResult()).intValue();
	}

	/**
	 * "3,7,"、"3;7;"形式的ID列表
	 */
	private static List<Long> idList(String ids) {
		List<Long> list = new ArrayList<Long>();
		if (ids != null) {
			for (String id : ids.split("[,;]")) {
				if (id.trim().length() > 0) {
					list.add(asLong(id));
				}
			}
		}
		return list;
	}

	/**
	 * 数字或数字文本（如"5.0"），null及空白为null
	 */
	private static Long asLong(Object value) {
		if (value == null || value.toString().trim().length() == 0) {
			return null;
		}
		return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString().trim());
	}

	private static int asInt(Object value, int defaultValue) {
		Long number = asLong(value);
		return number == null ? defaultValue : number.intValue();
	}

	/**
	 * 代码值："1.0"为"1"
	 */
	private static String code(String value) {
		return value == null || !value.endsWith(".0") ? value : value.substring(0, value.length() - 2);
	}

	private EntityUser loginUser() {
		HttpSession session = getThreadLocalRequest().getSession(false);
		return session == null ? null : (EntityUser) session.getAttribute("user");
	}

	/**
	 * 对象为部门（编码）还是用户（ID）：按客户端传来的类型文字，否则编码不全为数字时为部门
	 */
	private static boolean isDepartment(String type, String id) {
		return I18nUtil.getI18NString("department").equals(type) || !I18nUtil.getI18NString("user").equals(type) && !id.matches("\\d+");
	}

	/**
	 * 部门编码code，children时加上其下级部门
	 */
	private static List<String> deptCodes(Session s, String code, boolean children) {
		return s.createSQLQuery("select code from sm_department where code = ? or (? = 1 and code like ?) order by code")
				.setParameter(0, code).setParameter(1, children ? 1 : 0).setParameter(2, code + ".%").list();
	}

	/**
	 * 这些部门的客户端用户（审批用户与普通用户）
	 */
	private static List<Long> clientUsers(Session s, List codes) {
		List<Long> users = new ArrayList<Long>();
		if (!codes.isEmpty()) {
			for (Object id : s.createSQLQuery("select u.id from sm_user u, sm_department d where u.deptid = d.id and u.roleid in (5, 6) and d.code in (:codes) order by u.id")
					.setParameterList("codes", codes).list()) {
				users.add(asLong(id));
			}
		}
		return users;
	}

	/**
	 * 用户或部门的策略改为items（键为编码的策略ID，值1/0为应用/不应用，11/10为解密进程的应用/不应用），withGroup时策略组改为group
	 */
	private static void writeStrategies(Session s, String to, String column, Object owner, Map items, String group, boolean withGroup) {
		update(s, "delete from sm_strategyto" + to + " where " + column + " = ?", owner);
		for (Object o : items.entrySet()) {
			Map.Entry item = (Map.Entry) o;
			long value = asLong(item.getValue());
			update(s, "insert into sm_strategyto" + to + " (" + column + ", strategyid, decryptProcess, apply) values (?, ?, ?, ?)",
					owner, asLong(item.getKey()) % 10000, value >= 10 ? 1L : 0L, value % 10);
		}
		if (withGroup) {
			update(s, "delete from sm_strategygroupto" + to + " where " + column + " = ?", owner);
			if (asLong(group) != null) {
				update(s, "insert into sm_strategygroupto" + to + " (" + column + ", strategygroupid) values (?, ?)", owner, asLong(group));
			}
		}
	}

	/**
	 * print为控制类型、允许打印、记录日志、水印、水印内容
	 */
	private static void writePrint(Session s, String column, Object owner, Object[] print, List<Long> printIds) {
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
		for (Object column : s.createSQLQuery("select column_name from information_schema.columns where table_schema = database() and table_name = ? and column_name <> 'id' order by ordinal_position")
				.setParameter(0, table).list()) {
			columns.append(columns.length() > 0 ? ", " : "").append(column);
			values.append(values.length() > 0 ? ", " : "").append(key.equalsIgnoreCase(column.toString()) ? "?" : column);
		}
		return update(s, "insert into " + table + " (" + columns + ") select " + values + " from " + table + " where " + key + " = ? order by id", to, from);
	}

	/**
	 * 复制table中key为from的行（key改为to）及其在child中的子行（childKey）
	 */
	private static void copyTree(Session s, String table, String key, Long from, Long to, String child, String childKey) {
		Long last = asLong(s.createSQLQuery("select coalesce(max(id), 0) from " + table).uniqueResult());
		List sources = s.createSQLQuery("select id from " + table + " where " + key + " = ? order by id").setParameter(0, from).list();
		copyRows(s, table, key, from, to);
		List copies = s.createSQLQuery("select id from " + table + " where " + key + " = ? and id > ? order by id").setParameter(0, to).setParameter(1, last).list();
		for (int i = 0; i < sources.size(); i++) {
			copyRows(s, child, childKey, asLong(sources.get(i)), asLong(copies.get(i)));
		}
	}

	/**
	 * 加密进程模板中序号为index的进程（procinfo为进程名）
	 */
	private static Map templateProcess(Long index) {
		Map process = new HashMap((Map) XMLDataSource.getProcessList().get(index.intValue()));
		process.put("name", process.get("procinfo"));
		process.remove("id");
		return process;
	}
}
