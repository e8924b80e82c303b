/*
 * Shared codes for binding and computer statuses, key types, document rights, remote commands,
 * upload levels, log types, version modules, removable kinds and policy items. Most groups reuse
 * small integers starting at 1, so the same number means different things in different groups, and
 * the group has to be known from context. All members are compile-time constants, so classes
 * compiled against them keep the old values until they are recompiled.
 */
package com.welmeria.docsafe.shared;

public class Constant {
	/**
	 * Status codes 1 to 3 have the same values as the Computer_STATUS group, so a bare int doesn't
	 * say which group it belongs to.
	 */
	public static final int BINDING_STATUS_1 = 1; // 未绑定
	public static final int BINDING_STATUS_2 = 2; // 绑定已使用
	public static final int BINDING_STATUS_3 = 3; // 绑定已停用
	
	public static final int Computer_STATUS_1 = 1; // 新增
	public static final int Computer_STATUS_2 = 2; // 已使用
	public static final int Computer_STATUS_3 = 3; // 停用
	
	public static final int KEY_TYPE_1 = 1; // U 盾
	public static final int KEY_TYPE_2 = 2; // 器印
	
	public static final int DOC_PURVIEW_1 = 1; // 完全控制
	public static final int DOC_PURVIEW_2 = 2; // 内部文档
	public static final int DOC_PURVIEW_3 = 3; // 外部文档
	
	/**
	 * The JIEM and JIAM groups both use 1 and 2, so only the constant name tells them apart.
	 */
	public static final int DOC_COMM_JIEM_FA_1 = 1; // 返回给客户端
	public static final int DOC_COMM_JIEM_FA_2 = 2; // 服务器解密，传明文
	
	public static final int DOC_COMM_JIAM_FA_1 = 1; // 客户端加密
	public static final int DOC_COMM_JIAM_FA_2 = 2; // 服务端加密
	
	/**
	 * Command codes start at 4096 (0x1000) and run one after another to 4099, which keeps them
	 * clear of the small group codes. IConstant repeats the same four values.
	 */
	public static final int COMMAND_SHUTDOWN = 4096; // 关机命令
	public static final int COMMAND_RESTART = 4097; // 重启命令
	public static final int COMMAND_STOP = 4098; // 断网命令
	public static final int COMMAND_UNINSTALL = 4099; // 卸载命令
	
	public static final int LEVEL_1 = 1; // 不允许上传指定的文档类型 
	public static final int LEVEL_2 = 2; // 仅上传指定的文档类型 
	public static final int LEVEL_3 = 3; // 完全上传
	
	/**
	 * Log types run from 1 to 26 with no value 9.
	 */
	public static final int LOGTYPE_LOGIN = 1; // 系统登录
	public static final int LOGTYPE_LOGOUT = 2; // 系统登出
	public static final int LOGTYPE_DEPARTMENT_MANAGE = 3; // 部门配置管理
	public static final int LOGTYPE_USER_MANAGE = 4; // 用户管理
	public static final int LOGTYPE_ROLE_MANAGE = 5; // 角色管理
	public static final int LOGTYPE_SHARE_MANAGE = 6; // 共享管理
	public static final int LOGTYPE_PERVIEW_MANAGE = 7; // 权限标签
	public static final int LOGTYPE_MAIL_DOC = 8; // dmg上传
	public static final int LOGTYPE_SYSTEM_CONFIG = 10; // 系统配置
	public static final int LOGTYPE_LOGIN_ADDRESS = 11; // 网点管理
	public static final int LOGTYPE_ACCOUNT_INFO = 12; // 授权管理
	public static final int LOGTYPE_POLICY_MANAGE = 13; // 策略管理
	public static final int LOGTYPE_POLICY_APPLY = 14; // 策略下发
	public static final int LOGTYPE_FLOW_MANAGE = 15; // 流程管理
	public static final int LOGTYPE_FLOW_APPLY = 16; // 流程下发
	public static final int LOGTYPE_DATABASE_MANAGE = 17; // 备份还原操作
	public static final int LOGTYPE_BAK_INFO = 18; // 备份还原策略
	public static final int LOGTYPE_CLIENT_UPDATE = 19; // 客户端升级
	public static final int LOGTYPE_COMPUTER_MANAGE = 20; // PC管理
	public static final int LOGTYPE_IPMAC_MANAGE = 21; // IPMAC共享管理
	public static final int LOGTYPE_REMOTE_CONTROL = 22; // 远程授权
	public static final int LOGTYPE_MOVEMED = 23; // 移动介质授权
	public static final int LOGTYPE_PROCESS = 24; // 进程设置
	public static final int LOGTYPE_IPLIMIT_MANAGE = 25; // IP 流量监控
	public static final int LOGTYPE_STRATEGY_GROUP_MANAGE = 26; // 策略组管理
	
	/**
	 * Module codes run from 1 to 11 without gaps.
	 */
	public static final int VER_MAIN = 1; 				// 主框架
	public static final int VER_VER = 2;				// 版本
	public static final int VER_DEP = 3;				// 部门配置管理
	public static final int VER_AUTHORIZEA = 4;			// 授权操作
	public static final int VER_MAIL = 5; 				// 安铠上传
	public static final int VER_APPROVAL = 6; 			// 审批
	public static final int VER_APPLY_RESULT_MESSAGE = 7; 	// 申请结果信息
	public static final int VER_APPROVAL_MESSAGE = 8; 	// 审批信息
	public static final int VER_SYSCONFIG = 9; 			// 系统配置
	public static final int VER_PROCESS = 10; 			// 进程设置
	public static final int VER_ALLENCRYPT = 11; 		// 全盘加密
	
	public static final int CAN_REMOVE_FLOW = 1; 				// 流程
	public static final int CAN_REMOVE_USER = 2; 				// 用户
	public static final int CAN_REMOVE_ROLE = 3; 				// 角色
	public static final int CAN_REMOVE_POLICY = 4; 				// 策略
	public static final int CAN_REMOVE_STRATEGY = 5; 			// 项
	public static final int CAN_REMOVE_STRATEGY_GROUP = 6; 		// 策略组
	
	/**
	 * Integer item kinds, separate from the string item names below.
	 */
	public static final int POLICY_ITEM_GENERAL = 1; 			// 通用策略项
	public static final int POLICY_ITEM_BACKUP = 2; 			// 安全备份项
	
	/**
	 * Module and item names are strings, so comparisons need equals and are case-sensitive.
	 */
	public static final String POLICY_MODULE_PC = "PC"; 			// PC策略组
	public static final String POLICY_MODULE_MU = "MU"; 			// 便携媒体策略组
	
	public static final String POLICY_ITEM_FILE = "File"; 			// 文件管理
	public static final String POLICY_ITEM_PORT = "Port"; 			// 端口管理
	public static final String POLICY_ITEM_PROCESS = "Process"; 	// 进程管理
	public static final String POLICY_ITEM_SHARE = "Share"; 		// 共享管理
	public static final String POLICY_ITEM_SCREEN = "Screen"; 		// 屏幕监控
	public static final String POLICY_ITEM_WINDOW = "Window"; 		// 窗口过滤
	public static final String POLICY_ITEM_SW = "SW"; 			// 软件管理
	public static final String POLICY_ITEM_HW = "HW"; 			// 硬件管理
	public static final String POLICY_ITEM_MODEM = "Modem"; 		// 调制解调器管理
	public static final String POLICY_ITEM_PP = "PP"; 			// 桌面防泄密
	public static final String POLICY_ITEM_SCAN = "Scan"; 			// 刻录机扫描
	public static final String POLICY_ITEM_PRINT = "Print"; 		// 打印机审计
	public static final String POLICY_ITEM_NET = "Net"; 			// 网络行为管理
	public static final String POLICY_ITEM_SYSTEM = "System"; 		// 系统行为管理
	public static final String POLICY_ITEM_BLOCK = "Block"; 		// 命令屏蔽管理
	
	/**
	 * Log record kinds 1 to 3 share their values with the other small integer groups.
	 */
	public static final int MOVEMED_LOG_1 = 1; 		// 移动设备存储日志记录
	public static final int MOVEMED_LOG_2 = 2; 		// 网络监测日志记录
	public static final int MOVEMED_LOG_3 = 3; 		// 日志监测日志记录
	
}
