/*
 * Declares the asynchronous client-side side of a GWT RPC service. Each method returns at once,
 * and its result or failure arrives later through the AsyncCallback's onSuccess or onFailure. A
 * method with an AsyncCallback<Void> gets null on success, so the callback only signals
 * completion. Calls are independent requests: a caller that needs one call to finish before
 * another must start the second from the first's callback. Method names and parameter type lists
 * here have to line up with the service interface, because the GWT proxy dispatches by both.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Raw Map and List parameters and results carry whatever keys and values the caller and server
 * agree on; the compiler checks none of their contents.
 */
public interface DocSafeRemoteServiceAsync {

	void saveComputerPolicy(String computerId, String policy,
			AsyncCallback<Void> callback);

	/**
	 * Takes one record map plus a separate property string in a single round trip.
	 */
	void saveComputer(Map computer, String property,
			AsyncCallback<Void> callback);

	/**
	 * Array form of saving computers, so many records travel in one request instead of one call
	 * per record.
	 */
	void saveComputerBatch(Map[] computerBatch, AsyncCallback<Void> callback);

	void getMenuItem(AsyncCallback<String[][]> callback);

	/**
	 * Only a user name is sent; the String result is passed to onSuccess.
	 */
	void login(String userName, AsyncCallback<String> callback);

	void getCurrentOnlineUser(AsyncCallback<Map> callback);

	void saveUser(Map user, AsyncCallback<Void> callback);

	void removeNodeUsers(Integer nodeId, AsyncCallback<Void> callback);

	/**
	 * Several user ids travel as one String, so the caller and the server must agree on how that
	 * string is separated.
	 */
	void updateUserRoleBatch(String userIds, String roleId,
			AsyncCallback<Void> callback);

	void updateUserPurviewBatch(String userIds,
			Map values, AsyncCallback<Void> callback);

	void getMenuNameArray(AsyncCallback<String[][]> callback);

	void saveDocObject(Map record, AsyncCallback<Void> callback);

	void getProcessTemplate(AsyncCallback<List> callback);

	void saveProcessTemplate(String policyId, int type,
			String templateIds, AsyncCallback<Void> callback);

	void saveProcessEncrypt(String strategyId, int type,
			String templateIds, AsyncCallback<Void> callback);

	void saveSysLog(int level, int type, String message,
			AsyncCallback<Void> callback);

	/**
	 * The only result in this interface with typed Map keys and values; the other Map results are
	 * raw.
	 */
	void getSessionAttribute(String sessionKey,
			AsyncCallback<Map<Object, Object>> callback);

	void getRecordByID(String entityName, Long id, AsyncCallback<Map> callback);

	void savePolicy(Map policyForm, Boolean isNew,
			AsyncCallback<Void> callback);

	void getAllPolicy(AsyncCallback<Map> callback);

	void getDept(AsyncCallback<String[][]> callback);

	void getAllDept(AsyncCallback<String[][]> callback);

	void getUsers(AsyncCallback<String[][]> callback);

	void getAllUsers(AsyncCallback<String[][]> callback);

	/**
	 * Reports its outcome as a Boolean, unlike removePolicy and removeStrategy, which only signal
	 * completion.
	 */
	void removeDepartmentByID(Long deptID, AsyncCallback<Boolean> callback);

	void logout(AsyncCallback<Void> callback);

	void updateUserShareBatch(String userIds, String share,
			AsyncCallback<Void> callback);

	void saveComputerBindBatch(String computerIDs, int bindMode,
			AsyncCallback<Void> callback);

	/**
	 * The name is used exactly as written, capital R included, since the generated proxy matches
	 * methods by name.
	 */
	void RemoteControlMessage(int action, String[] machine,
			AsyncCallback<Integer> callback);

	void copyFlow(String sourceFlowId, String newFlowId, AsyncCallback<Void> callback);

	void getLicenseInfo(AsyncCallback<Map> callback);

	void getPolicyModule(AsyncCallback<String[]> callback);

	void updateDeptCode(long id, String parentDeptCode,
			AsyncCallback<String> callback);

	void resetPolicyVer(int[] types, AsyncCallback<Void> callback);

	void getCode(String label, AsyncCallback<Map> callback);

	void saveProcess(Map processForm, String[][] subProcesses, int shareID,
			AsyncCallback<Void> callback);

	void approvalApply(long applyID, int curnode,
			String status, String reason, AsyncCallback<Boolean> callback);

	/**
	 * The Boolean in onSuccess is the server's answer about the session; a failed request goes to
	 * onFailure instead.
	 */
	void sessionValid(AsyncCallback<Boolean> callback);

	void canRemove(Long id, int whichClass, AsyncCallback<Boolean> callback);

	void isExist(String entityName, Map criteria,
			AsyncCallback<Boolean> callback);

	void isUserExist(String userName, AsyncCallback<Boolean> callback);

	/**
	 * One array of ids in, a two-dimensional Boolean array back through the callback.
	 */
	void getUserRoleEditable(Long[] userIDs, AsyncCallback<Boolean[][]> callback);

	void removePolicy(long policyID, AsyncCallback<Void> callback);

	void removeSubProcess(long subProcessID, AsyncCallback<Void> callback);

	void purviewMovemed2Computer(String showtype, String movemedIds,
			String pageComputerIds, String selectedComputerIds, AsyncCallback<Boolean> callback);

	void purviewMovemed2User(String showtype, String movemedIds,
			String pageUserIds, String selectedUserIds, AsyncCallback<Boolean> callback);

	void updateAccreditProcessBatch(String processIds, String audit,
			String status, AsyncCallback<Void> callback);

	/**
	 * applyStrategy has five overloads. GWT RPC resolves the server method by the full parameter
	 * type list, so each overload must keep a distinct list and a matching service method.
	 */
	void applyStrategy(String groupId, String kind,
			boolean containsChild,boolean isModify,boolean isDel,
			String strategyIds, String decryptIds, AsyncCallback<Void> callback);

	/**
	 * Targets a named target and target type, optionally including children, with strategy items
	 * as a Long-to-Long map.
	 */
	void applyStrategy(String target, String targetType,
			boolean containsChild, boolean applyToUsers,
			Map<Long, Long> strategyItems, String group,
			AsyncCallback<Void> callback);

	/**
	 * The single-user form: one user id plus the same Long-to-Long strategy map and group.
	 */
	void applyStrategy(String userId, 
			Map<Long, Long> strategyItems, String group,
			AsyncCallback<Void> callback);

	/**
	 * Identifies one strategy by an int id and the users by an id string, with three flags instead
	 * of a map.
	 */
	void applyStrategy(String userIds, 
			int strategyId, boolean isGroup, boolean isDecrypt,
			boolean apply, AsyncCallback<Void> callback);

	/**
	 * The only overload that takes ids as typed lists of Long, for users and departments
	 * separately.
	 */
	void applyStrategy(List<Long> userIds, List<Long> deptIds,
			boolean containDept, boolean appuser,
			Map<Long, Long> strategyMap, AsyncCallback<Void> callback);

	void canExportStrategy(String userId, AsyncCallback<String> callback);

	void exportStrategy(String userId, boolean isLevelExport,
			Map paramsMap, AsyncCallback<String> callback);

	void removeStrategy(long strategyID,
			AsyncCallback<Void> callback);

	void copyStrategyPara(long newStrategyID,
			long sourceStrategyID, AsyncCallback<Void> callback);

	void copyStrategyEncrypt(long newStrategyID,
			long sourceStrategyID, AsyncCallback<Void> callback);

	void setStrategyDefaultValue(long strategyID,
			String sort, AsyncCallback<Void> callback);

	void getDeptUser(AsyncCallback<String[][]> callback);

	/**
	 * Overloaded further down; the two versions differ only by the extra List of department ids.
	 */
	void setDefaultStrategyToUser(long userId, AsyncCallback<Void> callback);

	/**
	 * Applies print settings to a target and target type, optionally including children.
	 */
	void applyPrint(String target, String targetType,
			boolean containsChild, int ctltype,
			boolean allowPrint, boolean auditPrint, boolean shadow, String shadowtext, String printListIds,AsyncCallback<Void> callback);

	/**
	 * The same print settings applied to a user-id string instead of a target.
	 */
	void applyPrint(String userIds, int ctltype,
			boolean allowPrint, boolean auditPrint,
			boolean shadow, String shadowtext, String printListIds, AsyncCallback<Void> callback);

	/**
	 * Mail settings for a target and target type; the overload below takes a user-id string
	 * instead.
	 */
	void applyMail(String target, String targetType, boolean containsChild, boolean allowsetupmailserver,
			String mailserver, String port, String personmail, String receiveIds,
			AsyncCallback<Void> callback);

	void applyMail(String userIds, boolean allowsetupmailserver, String mailserver, String port,
			String personmail, String receiveIds, AsyncCallback<Void> callback);

	void applyAllEncrypt(String userIds, String suffixes, String action, String model, AsyncCallback<Void> callback);

	void getSystemMessage(AsyncCallback<Map> callback);

	void isHasModule(String purviewModule, AsyncCallback<Boolean> callback);

	/**
	 * Second setDefaultStrategyToUser overload; it adds a raw List of department ids, which is how
	 * the proxy tells the two apart.
	 */
	void setDefaultStrategyToUser(long userId, List deptIds, AsyncCallback<Void> callback);

	void setComputerInstallType(int computerId, String installType, AsyncCallback<Void> callback);

	void getOutward(String applyId, AsyncCallback<Map> callback);

	void removeFlow(Long id, String kind, AsyncCallback<Boolean> callback);

	void getDeptFlow(String deptId, AsyncCallback<String> callback);

	/**
	 * The containsChild flag is passed through with the department code and the flow id.
	 */
	void setDeptFlow(String deptCode, boolean containsChild, String flowId,
			AsyncCallback<Void> callback);

	void cleckDBCapability(AsyncCallback<String> callback);

	void cleckPasswordChange(AsyncCallback<String> callback);

	void getStrategyParaAuthUsers(long strategyID,
			AsyncCallback<String[][]> callback);

	void getHighSecretLevel(AsyncCallback<Integer> callback);

	void ldapConnect(String address, String account, String password, String ou, String dc, AsyncCallback<Boolean> callback);

	void synchroDeptUserFromLdap(AsyncCallback<Boolean> callback);

	void isSimpleInternet(AsyncCallback<Boolean> callback);

	void copyStrategyGroup(long newGroupID, long sourceGroupID, AsyncCallback<Void> callback);

}
