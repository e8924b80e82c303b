/*
 * Holds shared constants as fields of one interface, so each is implicitly public, static and
 * final and can be read by qualified name or by implementing the interface. Most groups are small
 * int codes. Several groups set 0 apart for an ALL entry. String constants hold replay codes,
 * plugin module names and lowercase entity names. Three long values give durations in
 * milliseconds.
 */
package com.welmeria.docsafe.shared;

public interface IConstants {

	//GodEyes 类型
	int GODEYES_TYPE_NORMAL = 0;
	/**
	 * NORMAL takes 0, so an int field left at Java's default value compares equal to this type
	 * unless it is set explicitly.
	 */
	int GODEYES_TYPE_HISTORYQUERY = 1;
	int GODEYES_TYPE_TRIAL = 2;
	
	//组种类 在基础数据访问时使用
	int ROLE_SYSTEM = 1;
	/**
	 * Role group codes run from 1 to 5 with no 0 entry, so a zero value matches none of them.
	 */
	int ROLE_SECURITY = 2;
	int ROLE_POLICY = 3;
	int ROLE_DB = 4;
	int ROLE_COMMON = 5;
	
	//文件系统审批类别使用
	int FILE_REQUEST_ACTION_ALL = 0;
	/**
	 * ALL holds 0, the same value as the other ALL codes in this interface. The action codes 1 to
	 * 5 are distinct, so one int names a single action or the ALL entry.
	 */
	int FILE_REQUEST_ACTION_READ = 1;
	int FILE_REQUEST_ACTION_WRITE = 2;
	int FILE_REQUEST_ACTION_DEL = 3;
	int FILE_REQUEST_ACTION_RENAME = 4;
	int FILE_REQUEST_ACTION_GETOUT = 5;
	
	//客户端日志级别
	int RUN_LOG_LEVEL_ALL = 0;  //所有
	/**
	 * The level codes rise by one from 0 to 4 in the listed order, so two levels can be ordered by
	 * plain int comparison.
	 */
	int RUN_LOG_LEVEL_RUN = 1;  //运行
	int RUN_LOG_LEVEL_COMMON = 2;  //普通
	int RUN_LOG_LEVEL_SEVERITY = 3;  //严重
	int RUN_LOG_LEVEL_GRAVENESS = 4; //严肃
	
	//外出级别安全设置使用
	int GETOUTOFLINELEVEL_ALL = 0;
	/**
	 * These levels reuse the labels common, severity and graveness but with values 1 to 3, one
	 * less than the matching run log codes. For example, COMMON is 2 as a run log level but 1
	 * here, so the two scales cannot be swapped without mapping.
	 */
	int GETOUTOFLINELEVEL_COMMON = 1;
	int GETOUTOFLINELEVEL_SEVERITY = 2;
	int GETOUTOFLINELEVEL_GRAVENESS = 3;
	
	/**
	 * YES and NO store a flag as the ints 1 and 0.
	 */
	int YES = 1;
	int NO = 0;

	
	//定时策略检验类别
	public final static String AUTO_REPLAY = "1";
	/**
	 * Unlike most codes here these are Strings, so they must be compared with equals, and a check
	 * against the int 1 needs a conversion first.
	 */
	public final static String MANUAL_REPLAY = "2";

	//存储的机器IPMAC的类型
	public final static int SYSCONFIG_SCANIM_IPMAC = 1;
	/**
	 * These are ints 1 and 2, sharing only their digits with the string replay codes above, not
	 * their type.
	 */
	public final static int SYSCONFIG_SCANIM_MAC = 2;
	
	
	//盘符类别
	public final static int DRIVETYPE_ALL = 0;  //全部
	/**
	 * Drive codes 1 to 7 each name one kind of drive, with 0 again set apart for ALL.
	 */
	public final static int DRIVETYPE_UNKNOW = 1;  //未知
	public final static int DRIVETYPE_INVALIDPATH = 2; //不存在根目录
	public final static int DRIVETYPE_MOBILE = 3; //移动磁盘
	public final static int DRIVETYPE_UNMOBILE = 4;   //非移动磁盘
	public final static int DRIVETYPE_NET = 5;   //网络磁盘
	public final static int DRIVETYPE_CDROM = 6;  //光驱
	public final static int DRIVETYPE_RAM = 7;  // RAM 磁盘
	
	//插件模块
    public final static String PLUGIN_MODEL_MANAGER = "Manager";
    /**
     * Module names are mixed-case strings, and String.equals is case-sensitive, so "hw" would not
     * match PLUGIN_MODEL_HW.
     */
    public final static String PLUGIN_MODEL_HW = "HW";
    public final static String PLUGIN_MODEL_PRINT = "Print";
    public final static String PLUGIN_MODEL_SCREEN = "Screen";
    public final static String PLUGIN_MODEL_SHARE = "Share";
    public final static String PLUGIN_MODEL_PP = "PP";
    public final static String PLUGIN_MODEL_PROCESS = "Process";
    public final static String PLUGIN_MODEL_VIEW = "View";
    public final static String PLUGIN_MODEL_SW = "SW";
    public final static String PLUGIN_MODEL_SCAN = "Scan";	

    //作业类型
    public final static int TASKTYPE_MAIL = 1;
    /**
     * Task types start at 1, leaving 0 outside the set.
     */
    public final static int TASKTYPE_HTTP = 2;
    public final static int TASKTYPE_DATABASE = 3;
    public final static int TASKTYPE_FTP = 4;
    
	
	
	//实体
	public final static String ENTITY_LOG_FILES = "log_files";
	/**
	 * Entity names are all lowercase with prefixes such as log_, ms_, sm_ and m_, and a lookup by
	 * one must use the exact text.
	 */
	public final static String ENTITY_LOG_INTERCEPTSCREEN = "log_interceptscreen";
	public final static String ENTITY_LOG_GETOUTOFLINEEVENT = "log_getoutoflineevent";
	public final static String ENTITY_LOG_RUN = "log_run";
	public final static String ENTITY_LOG_MONITORNOTWORK = "log_monitornotwork";
	public final static String ENTITY_LOG_NETACESS = "log_netacess";
	public final static String ENTITY_LOG_NOMONITOR = "log_nomonitor";
	public final static String ENTITY_LOG_MODFILENAMEANDOUT = "log_modfilenameandout";
	public final static String ENTITY_LOG_MODFILENAMEANDCOPY = "log_modfilenameandcopy";
	public final static String ENTITY_LOG_FILECOPYANDDELETED = "log_filecopyanddeleted";
	public final static String ENTITY_LOG_FILEOUTANDDELETED = "log_fileoutanddeleted";
	public final static String ENTITY_LOG_CLIENTREQUEST = "log_clientrequest";
	public final static String ENTITY_MS_NAME = "ms_name";
	public final static String ENTITY_MS_PORTSMONITOR = "ms_portsmonitor";
	public final static String ENTITY_MS_PORTOPENED = "ms_portopened";
	public final static String ENTITY_MS_SHAREMONITOR = "ms_sharemonitor";
	public final static String ENTITY_MS_SCANONLINECOMPUTER = "ms_scanonlinecomputer";
	public final static String ENTITY_MS_SAFEMODE = "ms_safemode";
	public final static String ENTITY_MS_LEAVEMONITOR = "ms_leavemonitor";
	public final static String ENTITY_MS_HARDWAREMONITOR = "ms_hardwaremonitor";
	public final static String ENTITY_MS_FORBITUSEDEVICE = "ms_forbitusedevice";
	public final static String ENTITY_MS_DIALUP = "ms_dialup";
	public final static String ENTITY_MS_NETMONITOR = "ms_netmonitor";
	public final static String ENTITY_MS_ELIMINATEFILES = "ms_eliminatefiles";
	public final static String ENTITY_MS_NETACCESS = "ms_netaccess";
	public final static String ENTITY_MS_SCREENMONITOR = "ms_screenmonitor";
	public final static String ENTITY_MS_LOADEDMODULE = "ms_loadedmodule";
	public final static String ENTITY_MS_FORBIDPROCESS = "ms_forbidprocess";
	public final static String ENTITY_MS_PRINTMONITOR = "ms_printmonitor";
	public final static String ENTITY_MS_PROCESSMONITOR = "ms_processmonitor";
	public final static String ENTITY_MS_PROCESSOFFORBITED = "ms_processofforbited";
	public final static String ENTITY_MS_PROCESSTOFILES = "ms_processtofiles";
	public final static String ENTITY_MS_STOREMEDIUM = "ms_storemedium";
	public final static String ENTITY_MS_STRATEGYTOMACHINE = "ms_strategytomachine";
	public final static String ENTITY_SM_DISPENSEPACKAGE = "sm_dispensepackage";
	public final static String ENTITY_SM_DISPENSEPOLICY = "sm_dispensepolicy";
	public final static String ENTITY_SM_DISPENSETASK = "sm_dispensetask";
	public final static String ENTITY_SM_DISPENSETOMACHINE = "sm_dispensetomachine";
	public final static String ENTITY_LOG_DISPENSERUNSTATUS = "log_dispenserunstatus";
	public final static String ENTITY_M_ARITHMETIC = "m_arithmetic";
	public final static String ENTITY_M_DBTYPE = "m_dbtype";
	public final static String ENTITY_M_FILESTYPE = "m_filestype";
	public final static String ENTITY_M_HARDLIST = "m_hardlist";
	public final static String ENTITY_M_PROCESS = "m_process";
	public final static String ENTITY_M_SETUPTYPE = "m_setuptype";
	public final static String ENTITY_M_ACTIONTYPE = "m_actiontype";
	public final static String ENTITY_M_DISPENSETYPE = "m_dispensetype";
	public final static String ENTITY_M_DISPENSERUNTYPE = "m_dispenseruntype";	
    
	/**
	 * These entities come in year, month and day triples for three subjects: blacklist,
	 * getoutofline and logrun.
	 */
	public static final String ENTITY_ST_YEAR_BLACKLIST ="st_year_blacklist";
	public static final String ENTITY_ST_MON_BLACKLIST ="st_mon_blacklist";
	public static final String ENTITY_ST_DAY_BLACKLIST="st_day_blacklist";
	public static final String ENTITY_ST_YEAR_GETOUTOFLINE="st_year_getoutofline";
	public static final String ENTITY_ST_MON_GETOUTOFLINE="st_mon_getoutofline";
	public static final String ENTITY_ST_DAY_GETOUTOFLINE="st_day_getoutofline";
	public static final String ENTITY_ST_YEAR_LOGRUN="st_year_logrun";
	public static final String ENTITY_ST_MON_LOGRUN="st_mon_logrun";
	public static final String ENTITY_ST_DAY_LOGRUN="st_day_logrun";
	
	
	//常量数据
	long ONE_MINUTE = 60 * 1000;
	/**
	 * Durations are in milliseconds: 60 * 1000 gives 60,000 for a minute, and 60 * 60 * 1000 gives
	 * 3,600,000 for an hour.
	 */
	long ONE_HOUR = 60 * 60 * 1000;
	/**
	 * The product is computed in int before widening to long. 24 * 60 * 60 * 1000 is 86,400,000,
	 * well under the int limit of 2,147,483,647, so the value is exact.
	 */
	long ONE_DAY = 24 * 60 * 60 * 1000;
}
