package com.welmeria.docsafe.server.util;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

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
		switch (commandId) {
		case 0x1000:
			return "关机";
		case 0x1001:
			return "重启";
		case 0x1002:
			return "断网";
		case 0x1003:
			return "卸载";
		default:
			return "";
		}
	}
}
