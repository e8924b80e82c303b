/*
 * Declares the synchronous side of a GWT RPC service whose calls go to the servlet path
 * DocSafeRemoteService, relative to the module base URL. Client code calls the
 * DocSafeRemoteServiceAsync proxy from Util.getInstance(), not these methods. Each matching async
 * method takes an AsyncCallback that later receives the result or failure, as DeptUserTree does
 * with getDeptUser. Every parameter and return type must be serializable by GWT RPC.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

/**
 * 异步服务接口
 */
@RemoteServiceRelativePath("DocSafeRemoteService")
public interface DocSafeRemoteService  extends RemoteService{
	
	void saveComputerPolicy(String computerId, String policy);

	void saveComputer(Map computer, String property);

	void saveComputerBatch(Map[] computerBatch);

	String[][] getMenuItem();

	String[][] getMenuNameArray();

	String login(String userName);

	Map getCurrentOnlineUser();

	/**
	 * When the server throws a checked exception declared here, the client gets it through the
	 * callback's onFailure rather than as a thrown exception; the same holds for the other methods
	 * declaring throws.
	 */
	void saveUser(Map user) throws Exception;

	void removeNodeUsers(Integer nodeId);

	void updateUserRoleBatch(String userIds, String roleId);

	void updateUserPurviewBatch(String userIds, Map values);

	void saveDocObject(Map record);

	List getProcessTemplate();

	void saveProcessTemplate(String policyId, int type, String templateIds);

	void saveProcessEncrypt(String strategyId, int type, String templateIds);

	void saveSysLog(int level, int type, String message);
	
	Map<Object, Object> getSessionAttribute(String sessionKey);

	Map getRecordByID(String entityName,Long id);	
	
	void savePolicy(Map policyForm, Boolean isNew);

	Map getAllPolicy();	
	
	String[][] getDept();
	
	String[][] getAllDept();	

	String[][] getUsers();//用户数组

	String[][] getAllUsers();
	
	Boolean removeDepartmentByID(Long deptID) throws Exception;

	void logout();

	void updateUserShareBatch(String userIds, String share);

	void saveComputerBindBatch(String computerIDs, int bindMode);

	int RemoteControlMessage(int action,String[] machine);

	void copyFlow(String sourceFlowId,String newFlowId);

	Map getLicenseInfo();

	String[] getPolicyModule();
	
	String updateDeptCode(long id,String parentDeptCode);

	void resetPolicyVer(int[] types);

	Map getCode(String label);

	void saveProcess(Map processForm, String[][] subProcesses,int shareID);
	
	Boolean approvalApply(long applyID, int curnode, String status, String reason);

	Boolean sessionValid();

	Boolean canRemove(Long id, int whichClass);

	Boolean isExist(String entityName, Map criteria);
	
	Boolean isUserExist(String userName);
	
	Boolean[][] getUserRoleEditable(Long[] userIDs);

	void removePolicy(long policyID);

	void removeSubProcess(long subProcessID);

	Boolean purviewMovemed2Computer(String showtype,String movemedIds,String pageComputerIds,String selectedComputerIds);

	Boolean purviewMovemed2User(String showtype,String movemedIds,String pageUserIds,String selectedUserIds);

	void updateAccreditProcessBatch(String processIds,String audit,String status);

	/**
	 * applyStrategy is overloaded five times. GWT RPC tells the overloads apart by their parameter
	 * types, so the async interface needs a matching overload for each one.
	 */
	void applyStrategy(String groupId,String kind,boolean containsChild,boolean isModify,boolean isDel,String strategyIds,String decryptIds);	
	
	void applyStrategy(String target,String targetType,boolean containsChild,boolean applyToUsers,Map<Long, Long> strategyItems,String group);
	
	void applyStrategy(String userId,Map<Long, Long> strategyItems,String group);
	
	void applyStrategy(String userIds,int strategyId,boolean isGroup,boolean isDecrypt,boolean apply);
	
	void applyStrategy(List<Long> userIds,List<Long> deptIds,boolean containDept,boolean appuser,Map<Long, Long> strategyMap);
	
	String canExportStrategy(String userId);
	
	String exportStrategy(String userId,boolean isLevelExport,Map paramsMap);
	
	void removeStrategy(long strategyID);
	
	void copyStrategyPara(long newStrategyID, long sourceStrategyID);
	
	void copyStrategyEncrypt(long newStrategyID, long sourceStrategyID);

	void setStrategyDefaultValue(long strategyID,String sort);

	/**
	 * Each row is a string array. DeptUserTree parses column 0 as a long and reads columns 1, 2, 5
	 * and 7, so every row needs at least eight entries and a numeric first column.
	 */
	String[][] getDeptUser();

	void setDefaultStrategyToUser(long userId) throws Exception;	
	
	/**
	 * applyPrint and applyMail each come in two forms: one addresses a target with a target type
	 * and a containsChild flag, the other takes a userIds string.
	 */
	void applyPrint(String target,String targetType,boolean containsChild,int ctltype,boolean allowPrint,boolean auditPrint,boolean shadow,String shadowtext,String printListIds);

	void applyPrint(String userIds,int ctltype,boolean allowPrint,boolean auditPrint,boolean shadow,String shadowtext,String printListIds);
	
	void applyMail(String target,String targetType,boolean containsChild,boolean allowsetupmailserver,String mailserver,String port,String personmail,String receiveIds);

	void applyMail(String userIds,boolean allowsetupmailserver,String mailserver,String port,String personmail,String receiveIds);
	
	void applyAllEncrypt(String userIds,String suffixes,String action,String model);
	
	Map getSystemMessage();

	boolean isHasModule(String purviewModule);
	
	void setDefaultStrategyToUser(long userId, List deptIds);
	
	void setComputerInstallType(int computerId, String installType);
	
	Map getOutward(String applyId);
	
	boolean removeFlow(Long id, String kind);
	
	String getDeptFlow(String deptId);
	
	void setDeptFlow(String deptCode,boolean containsChild,String flowId);	
	
	String cleckDBCapability();

	String cleckPasswordChange();
	
	String[][] getStrategyParaAuthUsers(long strategyID); 
	
	Integer getHighSecretLevel();

	Boolean ldapConnect(String address,String account,String password,String ou,String dc);
	
	Boolean synchroDeptUserFromLdap();
	
	Boolean  isSimpleInternet();

	void copyStrategyGroup(long newGroupID, long sourceGroupID);

	/**
	 * Caches one proxy in a static field: the first getInstance() call creates it, and later calls
	 * return the same object.
	 */
	public static class Util{
		private static DocSafeRemoteServiceAsync instance;
		
		public static DocSafeRemoteServiceAsync getInstance(){
			if(instance==null){
				// GWT.create on the service interface yields an object implementing
				// DocSafeRemoteServiceAsync, hence the cast.
				instance=(DocSafeRemoteServiceAsync)GWT.create(DocSafeRemoteService.class);
			}
			return instance;
		}
		
	}
}
