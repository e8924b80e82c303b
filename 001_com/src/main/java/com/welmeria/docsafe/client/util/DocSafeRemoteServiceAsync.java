package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Asynchronous GWT RPC interface. Each method must match a method of the synchronous service
 * interface by name and leading parameters, with the synchronous return type moved into the
 * AsyncCallback type argument. Void means the service returns nothing, and onSuccess then receives
 * null. Every call returns at once; the result or any failure reaches only the callback.
 */
public interface DocSafeRemoteServiceAsync {

	void saveComputerPolicy(String varCloserGroup, String varPolicy,
			AsyncCallback<Void> callback);

	void saveComputer(Map varComputerMap, String varCloserGroup,
			AsyncCallback<Void> callback);

	/**
	 * The whole array goes in one call, so only one callback fires for all the maps.
	 */
	void saveComputerBatch(Map[] varClientMaps, AsyncCallback<Void> callback);

	void getMenuItem(AsyncCallback<String[][]> callback);

	void login(String varUserCode, AsyncCallback<String> callback);

	void getCurrentOnlineUser(AsyncCallback<Map> callback);

	void saveUser(Map varUserMap, AsyncCallback<Void> callback);

	/**
	 * Wrapper parameters such as Integer, Long and Boolean can carry null. The primitive int, long
	 * and boolean parameters elsewhere always carry a value.
	 */
	void removeNodeUsers(Integer varDeptId, AsyncCallback<Void> callback);

	void updateUserRoleBatch(String varUserCodes, String varRoleCode,
			AsyncCallback<Void> callback);

	void updateUserPurviewBatch(String varUserCodes,
			Map varUserPurviewMap, AsyncCallback<Void> callback);

	void getMenuNameArray(AsyncCallback<String[][]> callback);

	void saveDocObject(Map varDocObjectMap, AsyncCallback<Void> callback);

	void getProcessTemplate(AsyncCallback<List> callback);

	void saveProcessTemplate(String varProcessType, int tempName,
			String varBufferNum, AsyncCallback<Void> callback);

	void saveProcessEncrypt(String varDescribe, int varProcessID,
			String varType, AsyncCallback<Void> callback);

	void saveSysLog(int varLogType, int varLogLevel, String varLogBuffer,
			AsyncCallback<Void> callback);

	void getSessionAttribute(String varAttributeName,
			AsyncCallback<Map<Object, Object>> callback);

	void getRecordByID(String varTable, Long id, AsyncCallback<Map> callback);

	void savePolicy(Map varPolicyMap, Boolean varFlag,
			AsyncCallback<Void> callback);

	void getAllPolicy(AsyncCallback<Map> callback);

	void getDept(AsyncCallback<String[][]> callback);

	void getAllDept(AsyncCallback<String[][]> callback);

	void getUsers(AsyncCallback<String[][]> callback);

	void getAllUsers(AsyncCallback<String[][]> callback);

	void removeDepartmentByID(Long varDeptId, AsyncCallback<Boolean> callback);

	void logout(AsyncCallback<Void> callback);

	void updateUserShareBatch(String varUserCodes, String varRoleCode,
			AsyncCallback<Void> callback);

	void saveComputerBindBatch(String tempName, int varType,
			AsyncCallback<Void> callback);

	void RemoteControlMessage(int varWmsgCode, String[] varParams,
			AsyncCallback<Integer> callback);

	void copyFlow(String sourceCode, String targetCode, AsyncCallback<Void> callback);

	void getLicenseInfo(AsyncCallback<Map> callback);

	void getPolicyModule(AsyncCallback<String[]> callback);

	void updateDeptCode(long varId, String varCode,
			AsyncCallback<String> callback);

	void resetPolicyVer(int[] varPolicyIds, AsyncCallback<Void> callback);

	void getCode(String varBuffer, AsyncCallback<Map> callback);

	void saveProcess(Map varBuffer, String[][] varBuilPara, int varModelVer,
			AsyncCallback<Void> callback);

	void approvalApply(long varClientNo, int requestType,
			String buffer, String bufferFlow, AsyncCallback<Boolean> callback);

	void sessionValid(AsyncCallback<Boolean> callback);

	void canRemove(Long id, int varType, AsyncCallback<Boolean> callback);

	void isExist(String varTable, Map varCriteria,
			AsyncCallback<Boolean> callback);

	void isUserExist(String userCode, AsyncCallback<Boolean> callback);

	void getUserRoleEditable(Long[] varUsers, AsyncCallback<Boolean[][]> callback);

	void removePolicy(long varId, AsyncCallback<Void> callback);

	void removeSubProcess(long varSubProcessId, AsyncCallback<Void> callback);

	void purviewMovemed2Computer(String varSourceUserCode, String varType,
			String varBinded, String label, AsyncCallback<Boolean> callback);

	void purviewMovemed2User(String varSourceUserCode, String varType,
			String varPurview, String remark, AsyncCallback<Boolean> callback);

	void updateAccreditProcessBatch(String varUserCodes, String varPolicyIds,
			String varExpireTime, AsyncCallback<Void> callback);

	/**
	 * applyStrategy has five overloads. GWT RPC resolves the server method by the full parameter
	 * type list, so each overload must keep a distinct list and a matching service method.
	 */
	void applyStrategy(String varUserCodes, String processDefId,
			boolean activityInstId,boolean secondFlag,boolean oldPassword,
			String firstValue, String secondValue, AsyncCallback<Void> callback);

	void applyStrategy(String varUserCodes, String oldPassword,
			boolean pathListBuffer, boolean secondFlag,
			Map<Long, Long> deleteUsersBuffer, String docPaths,
			AsyncCallback<Void> callback);

	void applyStrategy(String varUserCodes, 
			Map<Long, Long> deleteUsersBuffer, String docPaths,
			AsyncCallback<Void> callback);

	void applyStrategy(String varUserCodes, 
			int strategyType, boolean varCodeMessage, boolean oldPassword,
			boolean permitOffLine, AsyncCallback<Void> callback);

	void applyStrategy(List<Long> userIds, List<Long> deptIds,
			boolean containDept, boolean appuser,
			Map<Long, Long> strategyMap, AsyncCallback<Void> callback);

	void canExportStrategy(String varUserCodes, AsyncCallback<String> callback);

	void exportStrategy(String id, boolean pathListBuffer,
			Map deleteUsersBuffer, AsyncCallback<String> callback);

	void removeStrategy(long strategyId,
			AsyncCallback<Void> callback);

	void copyStrategyPara(long strategyId,
			long targetStrategyId, AsyncCallback<Void> callback);

	void copyStrategyEncrypt(long strategyId,
			long strategyParaId, AsyncCallback<Void> callback);

	void setStrategyDefaultValue(long strategyParaId,
			String strategyValue, AsyncCallback<Void> callback);

	void getDeptUser(AsyncCallback<String[][]> callback);

	/**
	 * Overloaded further down; the two versions differ only by the extra List of user codes.
	 */
	void setDefaultStrategyToUser(long strategyGroup, AsyncCallback<Void> callback);

	/**
	 * The two applyPrint overloads are told apart by the second parameter, a String here and an
	 * int in the next one.
	 */
	void applyPrint(String varUserCode, String printerName,
			boolean varReceivePrintTaskStrategy, int printTaskStrategy,
			boolean copyInstallBidirection, boolean generateHtml, boolean pdf, String description, String remark,AsyncCallback<Void> callback);

	void applyPrint(String varUserCode, int printTaskStrategy,
			boolean varReceivePrintTaskStrategy, boolean copyInstallBidirection,
			boolean generateHtml, String description, String remark, AsyncCallback<Void> callback);

	/**
	 * The applyMail overloads differ in the type of the second parameter, a String here and a
	 * boolean in the next one, and in their parameter counts.
	 */
	void applyMail(String userCodes, String mailValue, boolean firstFlag, boolean secondFlag,
			String firstValue, String secondValue, String thirdValue, String fourthValue,
			AsyncCallback<Void> callback);

	void applyMail(String userCodes, boolean firstFlag, String firstValue, String secondValue,
			String thirdValue, String fourthValue, AsyncCallback<Void> callback);

	void applyAllEncrypt(String userCodes, String generatePersonalFlow, String flowPath, String description, AsyncCallback<Void> callback);

	void getSystemMessage(AsyncCallback<Map> callback);

	void isHasModule(String moduleName, AsyncCallback<Boolean> callback);

	void setDefaultStrategyToUser(long document, List userCodes, AsyncCallback<Void> callback);

	void setComputerInstallType(int version, String varComputerCode, AsyncCallback<Void> callback);

	void getOutward(String code, AsyncCallback<Map> callback);

	void removeFlow(Long strategyId, String varPolicyCode, AsyncCallback<Boolean> callback);

	void getDeptFlow(String varIdentifier, AsyncCallback<String> callback);

	void setDeptFlow(String id, boolean startProcess, String remark,
			AsyncCallback<Void> callback);

	void cleckDBCapability(AsyncCallback<String> callback);

	void cleckPasswordChange(AsyncCallback<String> callback);

	void getStrategyParaAuthUsers(long strategyParaId,
			AsyncCallback<String[][]> callback);

	void getHighSecretLevel(AsyncCallback<Integer> callback);

	void ldapConnect(String host, String port, String username, String password, String baseDN, AsyncCallback<Boolean> callback);

	void synchroDeptUserFromLdap(AsyncCallback<Boolean> callback);

	void isSimpleInternet(AsyncCallback<Boolean> callback);

	void copyStrategyGroup(long sourceStrategyGroup, long targetStrategyGroup, AsyncCallback<Void> callback);

}
