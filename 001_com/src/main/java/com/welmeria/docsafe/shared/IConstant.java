/*
 * Holds the four remote command codes, with the same values as in Constant.
 */
package com.welmeria.docsafe.shared;

public class IConstant {
	
	public static final int COMMAND_SHUTDOWN = 4096; // 关机命令
	public static final int COMMAND_RESTART = 4097; // 重启命令
	public static final int COMMAND_STOP = 4098; // 断网命令
	public static final int COMMAND_UNINSTALL = 4099; // 卸载命令
	
}
