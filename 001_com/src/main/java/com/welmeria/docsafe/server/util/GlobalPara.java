/*
 * Holds process-wide license and client settings in one lazily created instance, plus a static
 * queue shared by every user of the class. Callers get the instance through getInstance and read
 * or write its fields through accessors. Only instance creation is synchronized, so the fields
 * themselves are read and written without locking. Two accessors do more than move a field:
 * setEndDate also derives licensetime, and getMenuItemStatus calls LicenseManager.isOutOfDate
 * before passing the stored array through LicenseUtil.getMenuItemStatus.
 */
package com.welmeria.docsafe.server.util;

import com.welmeria.docsafe.server.background.bean.ReceiveData;
import com.welmeria.docsafe.server.license.LicenseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GlobalPara {
    private static GlobalPara instance = null;

    private Map selectedModules = null;

    private int limitClient = 400;

    private String customeId;

    private String[] menuItemStatus = null;

    private Map<Integer, String> commandStatus = null;

    private String endDate = null;

    private boolean isValid = false;

    private String licensetime;

    private String licensetype;

    public static final int QUEUE_LENGTH = 200000;

    public static final int THREADPOOL_LENGTH = 10;

    /**
     * Created without a capacity argument, so LinkedBlockingQueue accepts up to Integer.MAX_VALUE
     * elements. Being static final, it exists apart from the singleton and before getInstance is
     * first called.
     */
    public static final BlockingQueue<ReceiveData> dataReceiveQueue = new LinkedBlockingQueue<ReceiveData>();

    private String version;

    private int type = 2;

    private String customeName;

    private int keyType;

    private String keyValue;

    private String uploadTime;

    /**
     * -1 means the count has not been loaded yet. getLogCount treats only -1 as unset, so a loaded
     * value of 0 is kept and not read again.
     */
    private long logCount = -1; // 注意 0 也是有意义的

    public static long MAXLOGCOUNT = 100000;

    private boolean isSecurityVersion = false;

    private GlobalPara() {
    };

    public static long getLogCountFromTable() {
        List<String> logTables = getLogTableNames();
        String sql;
        long logcount = 0;
        // getLogTableNames returns a new empty list, so this loop runs zero times and the method
        // returns 0.
        for (String logTable : logTables) {
            sql = "select count(*) as logcount from " + logTable; //$NON-NLS-1$
        }
        return logcount;
    }

    public static List<String> getLogTableNames() {
        List<String> logTables = new ArrayList<String>();
        return logTables;
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance. The lock is
     * still taken on every later call.
     */
    public synchronized static GlobalPara getInstance() {
        if (null == instance) {
            instance = new GlobalPara();
        }
        return instance;

    }

    public String[] getMenuItemStatus() {
        // Called before the status array is filtered; its return value is not used here.
        LicenseManager.isOutOfDate();
        return LicenseUtil.getMenuItemStatus(menuItemStatus);
    }

    public void setMenuItemStatus(String[] menuItemStatus) {
        this.menuItemStatus = menuItemStatus;
    }

    public Map<Integer, String> getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(Map<Integer, String> commandStatus) {
        this.commandStatus = commandStatus;
    }

    public int getLimitClient() {
        return limitClient;
    }

    public void setLimitClient(int limitClient) {
        this.limitClient = limitClient;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
        // Parses endDate as yyyyMMdd in the default time zone and stores midnight of that day as
        // epoch milliseconds written in decimal. A null or unparsable endDate makes parse throw,
        // which leaves licensetime as the empty string while endDate is still stored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
        try {
            licensetime = sdf.parse(endDate).getTime() + ""; //$NON-NLS-1$
        } catch (Exception e) {
            licensetime = ""; //$NON-NLS-1$
        }
    }

    public Map getSelectedModules() {
        // Replaces a null map with an empty HashMap, including one set through
        // setSelectedModules(null), so this getter does not return null.
        if (selectedModules == null) {
            selectedModules = new HashMap();
        }
        return selectedModules;
    }

    public void setSelectedModules(Map selectedModules) {
        this.selectedModules = selectedModules;
    }

    public long getLogCount() {
        // Loads from the tables only in a trial version and only while the count is still -1.
        // Outside a trial the stored value is returned as is, and that value is -1 by default.
        if (LicenseManager.isTrialVersion() && -1 == logCount) {
            logCount = getLogCountFromTable();
        }
        return logCount;
    }

    public void setLogCount(long logCount) {
        this.logCount = logCount;
    }

    public String getCustomeId() {
        return customeId;
    }

    public void setCustomeId(String customeId) {
        this.customeId = customeId;
    }

    public String getCustomeName() {
        return customeName;
    }

    public void setCustomeName(String customeName) {
        this.customeName = customeName;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUploadTime() {
        return this.uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLicensetype() {
        return licensetype;
    }

    public void setLicensetype(String licensetype) {
        this.licensetype = licensetype;
    }

    public String getLicensetime() {
        return licensetime;
    }

    /**
     * @return the isSecurityVersion
     */
    public boolean isSecurityVersion() {
        return isSecurityVersion;
    }

    /**
     * @param isSecurityVersion the isSecurityVersion to set
     */
    public void setSecurityVersion(boolean isSecurityVersion) {
        this.isSecurityVersion = isSecurityVersion;
    }

}
