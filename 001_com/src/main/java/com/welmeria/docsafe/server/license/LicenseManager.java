/*
 * Runs the license check and applies its result to the global settings held in GlobalPara.
 * validateKey drives LicVerifyApply through writing the apply record and verifying, and sets the
 * default menu when the license is not issued. parseLicense decodes the license string into
 * GlobalPara fields and writes the customer name to department 1. isOutOfDate and the version
 * predicates read those fields afterwards. check also stores the key value into department 1 and
 * system config 1 for key type 2.
 */
package com.welmeria.docsafe.server.license;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.util.DateTime;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.SysInfoUtil;
import com.welmeria.docsafe.server.util.UUIDUtil;
import com.welmeria.docsafe.server.util.Utility;
import com.welmeria.license.clientEnd.VerifyResultWarp;
import com.welmeria.license.common.util.Revert;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class LicenseManager extends HttpServlet {

	 private static Logger log = Logger.getLogger(LicenseManager.class);
	
	public void check(){
		boolean validate = validateKey();
		// The key type read here was set by parseLicense during validateKey, so the order of the
		// two calls matters.
		if(validate && GlobalPara.getInstance().getKeyType() == 2){
			Transaction trx = HibernateDataSource.startTransaction();
			try{
				Session session = HibernateDataSource.getTransactionSession(trx);
				session.createSQLQuery("update sm_sysconfig set keytype = 2 where id=1").executeUpdate();
				String keyValue = GlobalPara.getInstance().getKeyValue();
				// Only a value wrapped in braces is copied, and only into fields that are still
				// empty, so existing keys are never overwritten.
				if(!Utility.isNull(keyValue) && keyValue.startsWith("{") && keyValue.endsWith("}")){
					EntityDepartment entityDepartment = (EntityDepartment) session.load(EntityDepartment.class, Long.valueOf(1l));
					if(Utility.isNull(entityDepartment.getDeptkey())){
						entityDepartment.setDeptkey(keyValue);
						entityDepartment.setUuid(UUIDUtil.getUUID());
						session.update(entityDepartment);
					}
					EntitySysConfig entitySysConfig = (EntitySysConfig) session.load(EntitySysConfig.class, Long.valueOf(1l));
					if(Utility.isNull(entitySysConfig.getKeyvalue())){
						entitySysConfig.setKeyvalue(keyValue);
						session.update(entitySysConfig);
					}
					
				}
			}catch (Exception e) {
				log.error(e);
			}finally{
				try {
					HibernateDataSource.commitTransaction(trx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean checkLicense(){
		return validateKey();
	}

	  public boolean validateKey() {
			try {
				LicVerifyApply lva = new LicVerifyApply();
				// The apply file is rewritten with the current machine's client info on every
				// check, before verification reads the database record.
				lva.createNewApplyRecord("GodEyesV3", "3.1", "54tifkds75i");
				VerifyResultWarp vrw = lva.applyVerify("GodEyesV3", "3.1","54tifkds75i");
				boolean issued = vrw.getVr().issued;
				if (issued) {
					return true;
				}
				else{
					// An unissued license restricts the menu to the default entries.
					setDefaultMenu();
				}
				return issued;
			} catch (Exception e) {				
				e.printStackTrace();
				log.warn("license check error!");
				return false;
			}
			
		}
	
	private static String getKeyFromFile(VerifyResultWarp vrw) throws Exception {
		return parseLicense((String) vrw.getLic());
	}
	
	public static boolean isOutOfDate(){
		// An end date that is null, empty or "0" means no expiry.
		if(GlobalPara.getInstance().getEndDate()!=null && !GlobalPara.getInstance().getEndDate().equals("") && !GlobalPara.getInstance().getEndDate().equals("0")){
			DateTime dt = new DateTime();
			// Builds today's date by joining year, month and day as text and compares it with the
			// end date as a string; a greater value counts as expired and also resets the menu.
			String date = ""+dt.getYear()+dt.getMonth() + dt.getDay();
			if(date.compareTo(GlobalPara.getInstance().getEndDate())>0){
				setDefaultMenu();
				return true;
			}
		}else{
			return false;
		}
		return false;
	}
	/**
	 * 设置默认菜单状态
	 */
	public static void setDefaultMenu(){
		// Each entry has the "menu number,check state" form used by field 11 of the license.
		GlobalPara.getInstance().setMenuItemStatus(new String[]{"1,11","7,11","7_1,11"});
	}
	
    //解析license串，各字段以%分隔：
    //[1]限制用户数 [2]最后期限 [3]版本号 [4]版本类型 [5]客户编号 [6]客户全称
    //[7]激活方式 [8]license类型 [9]关键字的值 [10]选中的模块
    //[11]{菜单编号,勾选状态...}; [12]{命令编号,勾选状态...};
    public static String parseLicense(String keyFromFile) throws Exception{
    	if (keyFromFile == null) {
    		setDefaultMenu();
    		return null;
    	}
    	// The string is reverted first and then split on "%"; field 0 is not stored but is
    	// returned to the caller.
    	keyFromFile = Revert.revert(keyFromFile);
    	String[] strFull = keyFromFile.split("%");
    	String limitClient = strFull[1];				
    	int limitClientCount = Integer.parseInt(limitClient);
    	GlobalPara.getInstance().setLimitClient(limitClientCount);				
    	String endDate = strFull[2];
    	GlobalPara.getInstance().setEndDate(endDate);					
    	String version = strFull[3];
    	// The license's version field is read but not stored; the global version comes from
    	// SysInfoUtil.
    	GlobalPara.getInstance().setVersion(SysInfoUtil.getVersion());		
    	String versionType = strFull[4];
    	GlobalPara.getInstance().setType(Integer.parseInt(versionType));
    	String customeId = strFull[5];
    	GlobalPara.getInstance().setCustomeId(customeId);
    	String customeName = strFull[6];
    	GlobalPara.getInstance().setCustomeName(customeName);
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try{
			// The customer name from the license replaces the name of department 1 through a bound
			// parameter.
			session.createSQLQuery("update sm_department set name = ? where id=1").setString(0, customeName).executeUpdate();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	String keyType = strFull[7];
    	GlobalPara.getInstance().setKeyType(Integer.parseInt(keyType));
    	String licensetype = strFull[8];
    	GlobalPara.getInstance().setLicensetype(licensetype);
    	String keyValue = strFull[9];
    	// Underscores in the key value are turned into hyphens before it is stored.
    	keyValue = keyValue.replace("_", "-");
    	GlobalPara.getInstance().setKeyValue(keyValue);
    	
    	String[] modules=strFull[10].split(",");
    	Map<String, String> selectedModule = new HashMap<String, String>();
    	for(int i=0;i<modules.length;i++){
    		// Each listed module maps to "selected", so a repeated module gives only one entry.
    		selectedModule.put(modules[i]  , "selected");
    	}
    	GlobalPara.getInstance().setSelectedModules(selectedModule);
    	
    	String[] menus=strFull[11].split(";");
    	GlobalPara.getInstance().setMenuItemStatus(menus);
    	
    	String[] commands=strFull[12].split(";");
    	Map<Integer,String> commandStatus = new HashMap<Integer, String>();
    	for(int i=0;i<commands.length;i++){
    		// Each command is "number,status", so "12,1" maps 12 to "1"; a part without a comma
    		// fails on index 1.
    		Integer  key = new Integer(commands[i].split(",")[0]);
    		String content = commands[i].split(",")[1];
    		commandStatus.put(key, content); 
    	}
    	GlobalPara.getInstance().setCommandStatus(commandStatus);
		return strFull[0];
	}
    public static boolean isNormalVersion(){
    	// Type 0 is also the type for which identitySystem builds the hardware-based fingerprint.
    	if(GlobalPara.getInstance().getType() == 0 ){
    		return true;
    	}else{
    		return false;
    	}
    }
    public static boolean isHistoryQueryVersion(){
    	if(1 == GlobalPara.getInstance().getType()){
    		return true;
    	}else{
    		return false;
    	}
    }
    public static boolean isTrialVersion(){
    	if(2 == GlobalPara.getInstance().getType()){
    		return true;
    	}else{
    		return false;
    	}
    }
}
