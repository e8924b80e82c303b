/*
 * Client-side audit helpers: each public method formats a localized message and sends it through
 * the remote service's saveSysLog. For changes that affect policy data, it also asks the server,
 * through resetPolicyVer, to reset one or more Constant.VER_* version kinds. Some methods log at
 * once from their arguments; others attach handlers to a ListGrid, so each later completed edit,
 * or each mouse-up on the last column, logs itself. Log and reset requests use a
 * DefaultAsyncCallback, and nothing here waits for them or checks their results. The role-change
 * grid handler is the exception: it chains two record lookups through OldRoleCallback and
 * NewRoleCallback before anything is logged.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.grid.events.EditFailedEvent;
import com.smartgwt.client.widgets.grid.events.EditFailedHandler;
import com.smartgwt.client.widgets.grid.events.RowMouseUpEvent;
import com.smartgwt.client.widgets.grid.events.RowMouseUpHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.shared.Constant;

/**
 * 系统日志工具类
 */

public class SysLogUtil {
	/**
	 * 系统操作记录
	 * @param logLevel 日志级别
	 * @param logType 日志类型
	 * @param message 日志信息
	 */
	public static void log(int logLevel, int logType, String message) {
		// The call returns at once. The logLevel values used in this class are 1, 2
		// (bindComputerLog type 4) and 3 (backupSysConfig).
		DocSafeRemoteService.Util.getInstance().saveSysLog(logLevel, logType,
				message, new DefaultAsyncCallback<>());
	}

	
	/**
	 * 重置策略版本号
	 * @param type 策略类型
	 */
	public static void resetPolicyVer(int...type) {
		// The varargs array goes to the server as passed. Callers here pass one or two kinds, for
		// example VER_MAIN with VER_DEP after user changes.
		DocSafeRemoteService.Util.getInstance().resetPolicyVer(
				type,
				new DefaultAsyncCallback<>());
	}

	
	/**
	 * 用户信息操作日志
	 * @param isAdd 是否为添加
	 * @param oldUserName 原用户名称
	 * @param newUserName 现用户名称
	 */
	public static void userManageLog(boolean isAdd, String oldUserName, String newUserName) {
		// Both branches reset the main and department versions. Only the message differs: adding
		// names just newUserName, editing names the old and new names.
		if (isAdd) {
			log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_1(newUserName));
			resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
		} else {
			log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_2(oldUserName, newUserName));
			resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
		}

	}

	/**
	 * 用户信息修改操作日志
	 * @param userGrid 属性表对象
	 */
	public static void userManageLog(final ListGrid userGrid) {
		// Each call adds new handlers. Calling this twice on the same grid therefore logs every
		// edit twice.
		userGrid.addEditCompleteHandler(new EditCompleteHandler() {
			public void onEditComplete(EditCompleteEvent event) {
				// A null old record marks a newly added row. It is logged with the new "username",
				// which must be among the new values, or toString throws NullPointerException.
				if (event.getOldRecord() == null) {
					log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
							.SysLogUtil_1(
									event.getNewValues().get("username")
											.toString()));
					resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
				} else {
					// getValue falls back to the old username when the new values carry no
					// "username". For example, editing only another field of user "a" logs "a" as
					// both the old and the new name.
					log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
							.SysLogUtil_2(
									event.getOldRecord().getAttribute(
											"username"), getValue(event.getNewValues().get("username"),
											event.getOldRecord().getAttribute("username"))));
					resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
				}

			}
		});
		userGrid.addEditFailedHandler(new EditFailedHandler() {
			@Override
			public void onEditFailed(EditFailedEvent event) {
			}
		});
		userGrid.addRowMouseUpHandler(new RowMouseUpHandler() {
			@Override
			public void onRowMouseUp(RowMouseUpEvent event) {
				// Only a mouse-up on the last column counts; with 5 fields that is column index 4.
				// It logs with the same SysLogUtil_3 message as userManageDeleteLog and reads
				// "username" from the clicked row.
				if (userGrid.getFields().length - 1 == event.getColNum()) {
					log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
							.SysLogUtil_3(
									event.getRecord().getAttribute("username")));
					resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
				}
			}
		});
	}
	
	
	/**
	 * 用户信息删除操作日志
	 * @param userName 用户名称
	 */
	public static void userManageDeleteLog(String userName) {
		// Unlike the grid handler that uses the same message, this method resets no policy
		// version.
		log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_3(userName));
	}

	/**
	 * 用户信息修改角色操作日志
	 * @param roleGrid 属性表对象
	 */
	public static void userManageRoleLog(final ListGrid roleGrid) {
		roleGrid.addEditCompleteHandler(new EditCompleteHandler() {
			public void onEditComplete(EditCompleteEvent event) {
				// This lookup fetches the old role. OldRoleCallback then fetches the new role, and
				// NewRoleCallback writes the entry, so the entry appears only after both lookups
				// succeed. The old record must not be null; without a "roleid" the lookup runs
				// with -1 and OldRoleCallback names no old role.
				long roleID = -1;
				if (event.getOldRecord().getAttribute("roleid") != null) {
					// A non-numeric attribute throws NumberFormatException here, which skips both
					// the lookup and the reset below.
					roleID = Long.valueOf(event.getOldRecord().getAttribute("roleid"));
				}
				// The handler passes itself as the callback's handler. The reset below is sent
				// immediately, not after the lookups, so versions are reset even if neither lookup
				// succeeds.
				DocSafeRemoteService.Util.getInstance().getRecordByID(
						"com.welmeria.docsafe.server.entity.EntityRole",
						roleID,
						new OldRoleCallback(this, event));
				// 重置策略版本
				resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
			}
		});
	}
	
	/**
	 * 用户信息修改角色操作日志
	 * @param res 记录数
	 * @param newRoleName 修改后角色名称
	 */
	public static void userManageRoleLog(ListGridRecord[] res, String newRoleName) {
		// Each username is followed by ", ", so rows "a" and "b" give "a, b, " with the trailing
		// separator kept. An empty array gives an empty list, and a null array throws
		// NullPointerException.
		StringBuilder names = new StringBuilder();
		for (ListGridRecord listGridRecord : res) {
			names.append(listGridRecord.getAttribute("username") + ", ");
		}
		// The text is concatenated from three parts: the SysLogUtil_7 prefix, then the names, then
		// SysLogUtil_10 with the new role. NewRoleCallback uses the same prefix for single-row
		// changes.
		log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_7()
				+ names.toString()
				+ I18nMsgUtil.getI18nMsg()
				.SysLogUtil_10(newRoleName));
		resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
	}

	
	/**
	 * 用户信息修改权限操作日志
	 * @param res 记录数
	 */
	public static void userManagePurviewLog(ListGridRecord[] res) {
		// Builds the names the same way as userManageRoleLog(ListGridRecord[], String), keeping
		// the trailing separator.
		StringBuilder names = new StringBuilder();
		for (ListGridRecord listGridRecord : res) {
			names.append(listGridRecord.getAttribute("username") + ", ");
		}
		log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_11(names.toString()));
		resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
	}
	
	/**
	 * 用户信息修改权限操作日志
	 * @param purviewGrid 属性表对象
	 */
	public static void userManagePurviewLog(final ListGrid purviewGrid) {
		purviewGrid.addEditCompleteHandler(new EditCompleteHandler() {
			public void onEditComplete(EditCompleteEvent event) {
				// The entry names the edited row's old "username". Only the main version is reset,
				// whereas role changes also reset the department version.
				log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
						.SysLogUtil_12(
								event.getOldRecord().getAttribute("username")));
				resetPolicyVer(Constant.VER_MAIN);
			}
		});
	}

	
	/**
	 * 用户信息修改共享策略操作日志
	 * @param purviewGrid 属性表对象
	 */
	public static void userManageShareLog(final ListGrid purviewGrid) {
		purviewGrid.addEditCompleteHandler(new EditCompleteHandler() {
			public void onEditComplete(EditCompleteEvent event) {
				// The old and new "share" codes are both looked up in the "share" code map, and
				// the values found there are what the entry shows.
				log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
						.SysLogUtil_14(
								event.getOldRecord().getAttribute("username"),
								CodeUtil.getCodeMapByType("share")
										.get(event.getOldRecord().getAttribute(
												"share")).toString(),
								CodeUtil.getCodeMapByType("share")
										.get(event.getNewValues().get("share"))
										.toString()));
				// Share changes reset only the department version.
				resetPolicyVer(Constant.VER_DEP);
			}
		});
	}
	
	/**
	 * 用户信息修改共享策略操作日志
	 * @param res 记录数
	 * @param newShareName 修改后的共享策略
	 */
	public static void userManageShareLog(ListGridRecord[] res, String newShareName) {
		StringBuilder names = new StringBuilder();
		for (ListGridRecord listGridRecord : res) {
			names.append(listGridRecord.getAttribute("username") + ", ");
		}
		log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_17(names.toString(),
						newShareName));
		resetPolicyVer(Constant.VER_DEP);
	}
	
	/**
	 * 部门信息修改共享策略操作日志
	 * @param oldDeptName 部门名称
	 * @param oldShareName 修改前共享策略
	 * @param newShareName 修改后共享策略
	 */
	public static void deptManageShareLog(String oldDeptName, String oldShareName, String newShareName) {
		log(1, Constant.LOGTYPE_USER_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_19(
						oldDeptName,
						newShareName));
		resetPolicyVer(Constant.VER_DEP);
	}
	
	/**
	 * 系统配置修改操作日志
	 * @param serverGrid 属性表对象
	 */
	public static void systemConfigLog(final ListGrid serverGrid) {
		//如果传入的ListGrid为空，则直接记录日志并重置策略
		if(null==serverGrid){
			log(1, Constant.LOGTYPE_SYSTEM_CONFIG, I18nMsgUtil.getI18nMsg()
			.SysLogUtil_20());
	resetPolicyVer(Constant.VER_MAIN, Constant.VER_SYSCONFIG);
		}else{
			// With a grid, nothing is logged now. Each later completed edit logs the same fixed
			// message and resets the main and system-config versions.
			serverGrid.addEditCompleteHandler(new EditCompleteHandler() {
		public void onEditComplete(EditCompleteEvent event) {
					log(1, Constant.LOGTYPE_SYSTEM_CONFIG, I18nMsgUtil.getI18nMsg()
							.SysLogUtil_20());
					resetPolicyVer(Constant.VER_MAIN, Constant.VER_SYSCONFIG);
		}
	});
		}
		
	}
	
	
	/**
	 * 策略信息修改操作日志
	 * @param type 操作类别
	 * @param name 策略名称
	 */
	public static void policyManageLog(int type, String name) {
		// Types 1 and 3 only log, type 2 also resets the main version, and any other type does
		// nothing.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_21(name));
			break;
		case 2:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_22(name));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 3:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_23(name));
			break;
		}
	}

	
	/**
	 * 策略组信息修改操作日志
	 * @param type 操作类别
	 * @param name 策略组名称
	 */
	public static void strategyGroupManageLog(int type, String name) {
		// In this method only type 3 resets the main version; types 1 and 2 only log.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_STRATEGY_GROUP_MANAGE,
					I18nMsgUtil.getI18nMsg().SysLogUtil_24(name));
			break;
		case 2:
			log(1, Constant.LOGTYPE_STRATEGY_GROUP_MANAGE,
					I18nMsgUtil.getI18nMsg().SysLogUtil_25(name));
			break;
		case 3:
			log(1, Constant.LOGTYPE_STRATEGY_GROUP_MANAGE,
					I18nMsgUtil.getI18nMsg().SysLogUtil_26(name));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		}
	}

	
	/**
	 * 策略信息修改操作日志
	 * @param type 操作类别
	 * @param name 策略名称
	 */
	public static void strategyManageLog(int type, String name) {
		// Types 1 to 3 use the same messages and reset rule as policyManageLog; type 4 only logs.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_21(name));
			break;
		case 2:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_22(name));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 3:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_23(name));
			break;
		case 4:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_27(name));
			break;
		}
	}

	
	/**
	 * 策略参数修改操作日志
	 * @param type 操作类别
	 * @param name 参数名称
	 */
	public static void strategyParaManageLog(int type, String name) {
		// Every handled type resets the main version; any other type does nothing.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_28(name));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 2:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_29(name));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 3:
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_30(name));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		}
	}

	
	/**
	 * 策略场景修改操作日志
	 * @param name 参数名称
	 */
	public static void strategyEncryptProcessManageLog(String name) {
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_31(name));
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 策略场景执行窗口操作日志
	 * @param value 参数值
	 * @param isAdd 是否为添加
	 */
	public static void policyEntryProcess(String value, boolean isAdd) {
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_32(value));
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 策略场景执行窗口删除操作日志
	 * @param listGrid 属性表对象
	 */
	public static void policyEntryProcessDelete(final ListGrid listGrid) {
		listGrid.addRowMouseUpHandler(new RowMouseUpHandler() {
			@Override
			public void onRowMouseUp(RowMouseUpEvent event) {
				// Uses the same last-column rule as the user grid. The row's "policyid", not a
				// name, goes into the message.
				if (listGrid.getFields().length - 1 == event.getColNum()) {
					log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil
							.getI18nMsg().SysLogUtil_34(
									event.getRecord().getAttribute("policyid")));
					resetPolicyVer(Constant.VER_MAIN);
				}
			}
		});
	}

	
	/**
	 * 适用某策略信息操作日志
	 * @param targetName 目标名称
	 * @param policyName 策略名称
	 * @param publicPolicy 是否重置策略版本号
	 */
	public static void policyApplyLog(String targetName, String policyName,
			boolean publicPolicy) {
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_35(targetName, policyName));
		// publicPolicy only decides whether the main version is reset; the entry is written either
		// way.
		if (publicPolicy) {
			resetPolicyVer(Constant.VER_MAIN);
		}
	}

	/**
	 * 使用某策略信息操作日志
	 * @param targetName 目标名称
	 * @param policyName 策略名称
	 * @param containDept 是否包含子部门
	 */
	public static void strategyApplyLog(String targetName, String policyName,
			boolean containDept) {
		// The third argument is built from one or two parts. With containDept true it is just the
		// contain-child-dept text; with false, SysLogUtil_40 is put in front of it.
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_37(
						targetName,
						policyName,
						(containDept ? "" : I18nMsgUtil.getI18nMsg()
								.SysLogUtil_40())
								+ I18nMsgUtil.getI18nMsg()
								.common_section_contain_child_dept()));
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 使用某策略组信息操作日志
	 * @param targetName 目标名称
	 */
	public static void strategyGroupApplyLog(String targetName) {
		log(1, Constant.LOGTYPE_STRATEGY_GROUP_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_41(targetName));
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 使用某策略信息操作日志
	 * @param targetNames 目标名称，以逗号分隔
	 */
	public static void strategyApplyLog(String targetNames) {
		// Writes one entry per comma-separated part, without trimming, so "a, b" logs "a" and "
		// b". String.split drops trailing empty parts, so "a," logs once, while "" still logs one
		// entry. The reset is sent once, after the loop.
		for (String targetName : targetNames.split(",")) {
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_38(targetName));
		}
		resetPolicyVer(Constant.VER_MAIN);
	}
	
	
	/**
	 * 策略打印信息修改操作日志
	 * @param targetName 目标名称
	 * @param type 类型
	 * @param containDept 是否包含子部门
	 */
	public static void applyPrintLog(String targetName, String type,
			boolean containDept) {
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_42(
						targetName,
						type,
						(containDept ? "" : I18nMsgUtil.getI18nMsg()
								.SysLogUtil_40())
								+ I18nMsgUtil.getI18nMsg()
								.common_section_contain_child_dept()));
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 策略打印信息修改操作日志
	 * @param targetNames 目标名称，以逗号分隔
	 */
	public static void applyPrintLog(String targetNames) {
		// Splits and logs per part under the same rules as strategyApplyLog(String), then resets
		// the main version once.
		for (String targetName : targetNames.split(",")) {
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_43(targetName));
		}
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 策略邮件维度修改操作日志
	 * @param targetName 目标名称
	 * @param type 类型
	 * @param containDept 是否包含子部门
	 */
	public static void applyMailLog(String targetName, String type,
			boolean containDept) {
		// Builds its third argument from containDept the same way strategyApplyLog does.
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_44(
						targetName,
						type,
						(containDept ? "" : I18nMsgUtil.getI18nMsg()
								.SysLogUtil_40())
								+ I18nMsgUtil.getI18nMsg()
								.common_section_contain_child_dept()));
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 策略邮件维度修改操作日志
	 * @param targetNames 目标名称，以逗号分隔
	 */
	public static void applyMailLog(String targetNames) {
		// Splits and logs per part under the same rules as strategyApplyLog(String), then resets
		// the main version once.
		for (String targetName : targetNames.split(",")) {
			log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_45(targetName));
		}
		resetPolicyVer(Constant.VER_MAIN);
	}
	
	
	/**
	 * 策略整体文件加密维度修改操作日志
	 * @param username 用户名称
	 * @param action 操作
	 * @param model 模式
	 */
	public static void applyAllEncryptLog(String username, String action,
			String model) {
		// Logs only; no policy version is reset.
		log(1, Constant.LOGTYPE_POLICY_MANAGE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_46(username, action, model));

	}

	/**
	 * 部门信息修改操作日志
	 * @param type 部门类别
	 * @param oldDeptName 原部门名称
	 * @param newDeptName 现部门名称
	 */
	public static void deptManageLog(int type, String oldDeptName, String newDeptName) {
		// Each of the three handled types resets the main and department versions. Type 1 names
		// only the new name, and type 3 only the old one.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_DEPARTMENT_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_49(newDeptName));
			resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
			break;
		case 2:
			log(1, Constant.LOGTYPE_DEPARTMENT_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_50(oldDeptName, newDeptName));
			resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
			break;
		case 3:
			log(1, Constant.LOGTYPE_DEPARTMENT_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_51(oldDeptName));
			resetPolicyVer(Constant.VER_MAIN, Constant.VER_DEP);
			break;
		}
	}

	
	/**
	 * 流程信息修改操作日志
	 * @param type 流程类别
	 * @param oldFlowName 原流程名称
	 * @param newFlowName 现流程名称
	 */
	public static void flowManageLog(int type, String oldFlowName,
			String newFlowName) {
		// Only types 2, 4 and 5 reset the approval version; types 1, 3 and 6 only log. Types 4 and
		// 6 log under LOGTYPE_FLOW_APPLY and pass newFlowName before oldFlowName.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_FLOW_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_52(newFlowName));
			break;
		case 2:
			log(1, Constant.LOGTYPE_FLOW_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_53(oldFlowName));
			resetPolicyVer(Constant.VER_APPROVAL);
			break;
		case 3:
			log(1, Constant.LOGTYPE_FLOW_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_54(oldFlowName));
			break;
		case 4:
			log(1, Constant.LOGTYPE_FLOW_APPLY, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_55(newFlowName, oldFlowName));
			resetPolicyVer(Constant.VER_APPROVAL);
			break;
		case 5:
			log(1, Constant.LOGTYPE_FLOW_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_57(oldFlowName));
			resetPolicyVer(Constant.VER_APPROVAL);
			break;
		case 6:
			log(1, Constant.LOGTYPE_FLOW_APPLY, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_58(newFlowName, oldFlowName));
			break;
		}
	}

	
	/**
	 * 用户登录日志
	 */
	public static void loginLog() {
	}

	
	/**
	 * 用户注销日志
	 */
	public static void logoutLog() {
	}

	
	/**
	 * 远程控制日志
	 */
	public static void remoteControlLog() {

	}

	/**
	 * 电脑绑定信息修改操作日志
	 * @param type 类别
	 * @param userNameList 用户名称，多个以分号分隔
	 * @param machineNameList 机器名称，多个以分号分隔
	 */
	public static void bindComputerLog(int type, String userNameList, String machineNameList) {
		switch (type) {
		case 1:
			// Type 1 writes the two lists, unsplit, as a single entry.
			log(1, Constant.LOGTYPE_COMPUTER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_59(userNameList, machineNameList));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 2:
			// Users and machines are paired by position. machineNameList must split into at least as many
			// parts as userNameList, or indexing throws ArrayIndexOutOfBoundsException. Extra machine
			// names are ignored.
			String[] userNameArray = userNameList.split(";");
			String[] machineNamesArray = machineNameList.split(";");
			for (int i = 0; i < userNameArray.length; i++) {
				log(1, Constant.LOGTYPE_COMPUTER_MANAGE,
						I18nMsgUtil.getI18nMsg().SysLogUtil_61(
								userNameArray[i], machineNamesArray[i]));
			}
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 3:
			// Pairs names by position under the same length rule as type 2, but with the
			// SysLogUtil_62 message.
			String[] userNames = userNameList.split(";");
			String[] machineNames = machineNameList.split(";");

			for (int i = 0; i < userNames.length; i++) {
				log(1, Constant.LOGTYPE_COMPUTER_MANAGE, I18nMsgUtil.getI18nMsg()
						.SysLogUtil_62(userNames[i], machineNames[i]));
			}
			resetPolicyVer(Constant.VER_MAIN);

			break;
		case 4:
			// Type 4 logs at level 2, reads only machineNameList and resets nothing.
			log(2, Constant.LOGTYPE_COMPUTER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_63(machineNameList));
			break;
		}
	}

	
	/**
	 * 电脑绑定信息修改操作日志
	 * @param type 类别
	 * @param userName 用户名称
	 * @param windowsUserName windows用户名称
	 */
	public static void bindWindowuserLog(int type, String userName,
			String windowsUserName) {
		// Every handled type resets the main version. Types 2 and 3 put only windowsUserName into
		// the entry.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_COMPUTER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_64(userName, windowsUserName));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 2:
			log(1, Constant.LOGTYPE_COMPUTER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_65(windowsUserName));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		case 3:
			log(1, Constant.LOGTYPE_COMPUTER_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_66(windowsUserName));
			resetPolicyVer(Constant.VER_MAIN);
			break;
		}
	}

	
	/**
	 * 账号管理日志
	 */
	public static void accountManager() {

	}

	/**
	 * 系统备份配置信息操作日志 
	 * @param type 操作类型
	 */
	public static void backupSysConfig(int type) {
		// Type 1 reads as export and every other value as upload. Type 3 then writes a second
		// entry, so it logs the upload entry followed by SysLogUtil_68. Both entries use level 3,
		// and nothing is reset.
		String str = (type == 1) ? I18nMsgUtil.getI18nMsg().common_export()
				: I18nMsgUtil.getI18nMsg().common_upload();
		log(3, Constant.LOGTYPE_BAK_INFO, str
				+ I18nMsgUtil.getI18nMsg().SysLogUtil_67());
		if (type == 3) {
			log(3, Constant.LOGTYPE_BAK_INFO, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_68());
		}
	}

	
	/**
	 * 执行SQL文件操作日志
	 */
	public static void excuteSQLFile() {
		log(1, Constant.LOGTYPE_BAK_INFO, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_69());
	}

	/**
	 * 客户端上传时操作日志
	 */
	public static void uploadClient() {
		log(1, Constant.LOGTYPE_CLIENT_UPDATE, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_70());
	}

	/**
	 * 添加一个新的机器记录。或者机器基本属性修改
	 * @param type 操作类型
	 * @param machineRecord 机器信息记录对象
	 * @param newIP 修改后IP地址
	 */
	public static void ipMacManage(int type, Record machineRecord, String newIP) {
		// Type 1 starts the text with the modify wording and any other type with SysLogUtil_71.
		// The record's "id", "jxjm" and "ip" follow, then newIP. Nothing is reset.
		log(1, Constant.LOGTYPE_IPMAC_MANAGE, ((type == 1) ? I18nMsgUtil
				.getI18nMsg().common_modify() : I18nMsgUtil.getI18nMsg()
				.SysLogUtil_71())
				+ machineRecord.getAttributeAsString("id")
				+ " "
				+ I18nMsgUtil.getI18nMsg().common_field_machinename() + ": "
				+ machineRecord.getAttributeAsString("jxjm") + "IP："
				+ machineRecord.getAttributeAsString("ip")
				+ I18nMsgUtil.getI18nMsg().SysLogUtil_74() + newIP);
	}

	
	/**
	 * 角色信息修改操作日志
	 * @param type 角色类别
	 * @param oldRoleName 原角色名称
	 * @param nowRoleName 现角色名称
	 */
	public static void roleManage(int type, String oldRoleName, String nowRoleName) {
		// Role changes only log and never reset a policy version. Type 4 puts oldRoleName in
		// double quotes between the modify text and SysLogUtil_78.
		switch (type) {
		case 1:
			log(1, Constant.LOGTYPE_ROLE_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_75(nowRoleName));
			break;
		case 2:
			log(1, Constant.LOGTYPE_ROLE_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_76(oldRoleName, nowRoleName));
			break;
		case 3:
			log(1, Constant.LOGTYPE_ROLE_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_77(oldRoleName));
			break;
		case 4:
			log(1, Constant.LOGTYPE_ROLE_MANAGE, I18nMsgUtil.getI18nMsg()
					.common_modify()
					+ "\"" + oldRoleName + "\"" + I18nMsgUtil.getI18nMsg()
					.SysLogUtil_78());
			break;
		}
	}

	/**
	 * 移动介质管理操作日志
	 */
	public static void movemedManageLog() {
		log(1, Constant.LOGTYPE_MOVEMED, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_79());
		resetPolicyVer(Constant.VER_MAIN);
	}

	
	/**
	 * 进程管理操作日志
	 * @param res 记录数
	 * @param status 进程状态
	 */
	public static void processManageLog(ListGridRecord[] res, String status) {
		// Each "name" is followed by ", ", as in the other list builders.
		StringBuilder names = new StringBuilder();
		for (ListGridRecord listGridRecord : res) {
			names.append(listGridRecord.getAttribute("name") + ", ");
		}
		// Removes only the final space, so "a" and "b" become "a, b,". An empty array leaves
		// nothing to remove, and deleteCharAt(-1) throws StringIndexOutOfBoundsException before
		// anything is logged.
		names.deleteCharAt(names.length() - 1);

		// status is a key in the "accreditprocessperm" code map, and the value found there is what
		// the entry shows. Process changes reset only the process version.
		log(1, Constant.LOGTYPE_PROCESS, I18nMsgUtil.getI18nMsg()
				.SysLogUtil_80(names.toString(),
						CodeUtil.getCodeMapByType("accreditprocessperm")
								.get(status).toString()));
		resetPolicyVer(Constant.VER_PROCESS);
	}

	
	/**
	 * 进程管理操作日志
	 * @param listGrid 属性表对象
	 */
	public static void processManageLog(final ListGrid listGrid) {
		listGrid.addEditCompleteHandler(new EditCompleteHandler() {
			public void onEditComplete(EditCompleteEvent event) {
				// Appending "" turns the new status into a String key for the code map, the same
				// kind of key the record-array overload gets. A missing status becomes the key
				// "null".
				log(1, Constant.LOGTYPE_PROCESS, I18nMsgUtil.getI18nMsg()
						.SysLogUtil_82(
								event.getOldRecord().getAttribute("name"),
								CodeUtil.getCodeMapByType("accreditprocessperm")
										.get(event.getNewValues().get("status") + "")
										.toString()));
				resetPolicyVer(Constant.VER_PROCESS);
			}
		});
	}

	
	/**
	 * 限制IP管理操作日志
	 * @param type 操作类型
	 * @param oldBeginip 原起始IP地址
	 * @param oldEndip 原结束IP地址
	 * @param beginip 起始IP地址
	 * @param endip 结束IP地址
	 */
	public static void ipLimitManage(int type, String oldBeginip, String oldEndip,
			String beginip, String endip) {
		// Ranges are shown as "begin - end". Types 1 and 3 show the new range, type 2 shows the
		// old and then the new range, and other types log nothing. No version is reset.
		if (type == 1) {
			log(1, Constant.LOGTYPE_IPLIMIT_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_83(beginip + " - " + endip));
		} else if (type == 2) {
			log(1, Constant.LOGTYPE_IPLIMIT_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_84(oldBeginip + " - " + oldEndip, beginip + " - " + endip));
		} else if (type == 3) {
			log(1, Constant.LOGTYPE_IPLIMIT_MANAGE, I18nMsgUtil.getI18nMsg()
					.SysLogUtil_86(beginip + " - " + endip));

		}
	}

	@SuppressWarnings("unused")
	private static String getValue(Object target, Object defaultValue) {
		// Returns target's text when present, otherwise defaultValue's text, otherwise "". For
		// example, (null, "bob") gives "bob" and (null, null) gives "".
		if (target == null) {
			return defaultValue == null ? "" : defaultValue.toString();
		} else {
			return target.toString();
		}

	}
}
