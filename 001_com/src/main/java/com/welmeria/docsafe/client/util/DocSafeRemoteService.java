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
	
	/**
	 * GWT RPC interface served at the path DocSafeRemoteService relative to the module base URL,
	 * so the server mapping must use that path. Every method needs a counterpart in
	 * DocSafeRemoteServiceAsync that returns void and takes an extra AsyncCallback. All parameter
	 * and return types must be GWT-serializable.
	 */
	void saveComputerPolicy(String computerId, String policy);

	void saveComputer(Map computer, String computerId);

	void saveComputerBatch(Map[] computerBatch);

	String[][] getMenuItem();

	String[][] getMenuNameArray();

	String login(String userName);

	Map getCurrentOnlineUser();

	/**
	 * An exception declared here and thrown on the server is delivered to the client's onFailure.
	 */
	void saveUser(Map user) throws Exception;

	void removeNodeUsers(Integer deptId);

	void updateUserRoleBatch(String roleId, String userID);

	void updateUserPurviewBatch(String PurviewForm, Map ids);

	void saveDocObject(Map RecordToDocObject);

	List getProcessTemplate();

	void saveProcessTemplate(String DocObjectID, int action, String DocObjectName);

	void saveProcessEncrypt(String DocObjectID, int action, String DocObjectName);

	void saveSysLog(int EncryptAll, int state, String computerIDs);
	
	Map<Object, Object> getSessionAttribute(String sessionKey);

	Map getRecordByID(String tableName,Long sessionKey);	
	
	void savePolicy(Map policyForm, Boolean isModify);

	Map getAllPolicy();	
	
	String[][] getDept();
	
	String[][] getAllDept();	

	String[][] getUsers();//用户数组

	String[][] getAllUsers();
	
	Boolean removeDepartmentByID(Long deptID) throws Exception;

	void logout();

	void updateUserShareBatch(String shareID, String userIDs);

	void saveComputerBindBatch(String computerIDs, int shareMode);

	int RemoteControlMessage(int action,String[] computerIDs);

	void copyFlow(String computerIDs,String sourceDocObjectID);

	Map getLicenseInfo();

	String[] getPolicyModule();
	
	String updateDeptCode(long id,String parentDeptCode);

	void resetPolicyVer(int[] computerIDs);

	Map getCode(String label);

	void saveProcess(Map DocObjectFormObject, String[][] PolicyList,int shareID);
	
	Boolean approvalApply(long applyID, int state, String suggestion, String modifyPolicyIDs);

	Boolean sessionValid();

	Boolean canRemove(Long id, int whichClass);

	Boolean isExist(String tableName, Map dataMap);
	
	Boolean isUserExist(String userName);
	
	Boolean[][] getUserRoleEditable(Long[] userIDs);

	void removePolicy(long policyID);

	void removeSubProcess(long subProcessID);

	Boolean purviewMovemed2Computer(String userIDs,String computerIDs,String classifySelect,String encryptSelect);

	Boolean purviewMovemed2User(String userIDs,String computerIDs,String classifySelect,String encryptSelect);

	void updateAccreditProcessBatch(String userIDs,String accredits,String processIDs);

	/**
	 * applyStrategy, applyPrint and applyMail are overloaded, and the async interface must carry
	 * each overload with the same parameter list.
	 */
	void applyStrategy(String userType,String userIDs,boolean containsChild,boolean isModify,boolean isDel,String strategyType_config,String strategyType_group);	
	
	void applyStrategy(String userType,String userIDs,boolean containsChild,boolean isModify,Map<Long, Long> strategyItem_group,String mod);
	
	void applyStrategy(String userType,Map<Long, Long> strategyItem_group,String mod);
	
	void applyStrategy(String userType,int userID,boolean containsChild,boolean isModify,boolean isDel);
	
	void applyStrategy(List<Long> userIds,List<Long> deptIds,boolean containDept,boolean appuser,Map<Long, Long> strategyMap);
	
	String canExportStrategy(String strategyIDs);
	
	String exportStrategy(String strategyIDs,boolean isExport,Map paramsMap);
	
	void removeStrategy(long deptID);
	
	void copyStrategyPara(long sourceStrategyID, long destStrategyID);
	
	void copyStrategyEncrypt(long sourceStrategyID, long destStrategyID);

	void setStrategyDefaultValue(long computerIDs,String strategyType_config);

	/**
	 * Rows feed DeptUserTree: column 0 id, 1 name, 2 parent id, 5 code, 7 icon. The first row is
	 * treated as the tree root.
	 */
	String[][] getDeptUser();

	void setDefaultStrategyToUser(long userId) throws Exception;	
	
	void applyPrint(String userType,String userIDs,boolean containsChild,int modifyMode,boolean isEncrypt,boolean isWatermark,boolean isLog,String printName,String configName);

	void applyPrint(String userType,int userID,boolean isModify,boolean isPrint,boolean isLog,String printName,String configName);
	
	void applyMail(String userType,String userIDs,boolean containsChild,boolean isModify,String mailName,String mailPass,String mailName_,String mailSubject);

	void applyMail(String userType,boolean isModify,String mailName,String mailPass,String mailName_,String mailSubject);
	
	void applyAllEncrypt(String userType,String userIDs,String encryptType,String encryptPassName);
	
	Map getSystemMessage();

	boolean isHasModule(String purviewModule);
	
	void setDefaultStrategyToUser(long computerIDs, List userIDs);
	
	void setComputerInstallType(int installType, String computerIDs);
	
	Map getOutward(String outwardDocObjectID);
	
	boolean removeFlow(Long sourceDocObjectID, String computerIDs);
	
	String getDeptFlow(String deptIDs);
	
	void setDeptFlow(String deptIDs,boolean isEnable,String sourceDocObjectID);	
	
	String cleckDBCapability();

	String cleckPasswordChange();
	
	String[][] getStrategyParaAuthUsers(long strategyID); 
	
	Integer getHighSecretLevel();

	Boolean ldapConnect(String hostName,String port,String loginName,String password,String searchBase);
	
	Boolean synchroDeptUserFromLdap();
	
	Boolean  isSimpleInternet();

	void copyStrategyGroup(long sourceStrategyID, long destStrategyID);

	public static class Util{
		private static DocSafeRemoteServiceAsync instance;
		
		/**
		 * Lazily creates one proxy that every caller shares. No locking is needed because browser
		 * script runs on a single thread.
		 */
		public static DocSafeRemoteServiceAsync getInstance(){
			if(instance==null){
				instance=(DocSafeRemoteServiceAsync)GWT.create(DocSafeRemoteService.class);
			}
			return instance;
		}
		
	}
}
