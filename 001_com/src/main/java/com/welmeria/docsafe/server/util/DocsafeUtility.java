/*
 * Converts values exchanged with the client agent between strings, numbers and dates, builds the
 * XML status reply, turns a permission bit mask into a list of codes, holds the code tables and
 * sorts users by role id. Every method is static. The only shared state is the code-table map:
 * setCodeMap replaces it as a whole and getCodeMap reads one category from it. The number and date
 * parsers run through space2Null (string2Date by way of string2Long), so null or blank input
 * yields null rather than a parse error.
 */
package com.welmeria.docsafe.server.util;

import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.shared.IConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器公用方法：与客户端代理交换的数据转换、代码表、用户角色
 */
public class DocsafeUtility {

	// 普通用户的角色ID（审批用户为IConstants.ROLE_COMMON）
	private static final long ROLE_ORDINARY = 6;

	// 代码表：类别 -> (代码 -> 名称)，由DocSafeInitServlet.initCode设置
	private static Map<String, LinkedHashMap> codeMap = new HashMap<String, LinkedHashMap>();

	/**
	 * null转为""，其余转为字符串
	 */
	public static String null2Space(Object value) {
		if (value == null) {
			return "";
		}
		return value.toString();
	}

	/**
	 * XML元素文本中的&、<、>转义，null转为"null"
	 */
	public static String escapeXml(Object value) {
		// String.valueOf turns null into "null". The & is replaced first so that the & inside the
		// &lt; and &gt; added later is not escaped a second time.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * null、""及空白字符串转为null，其余转为字符串
	 */
	public static String space2Null(Object value) {
		// Input that is only whitespace counts as empty, but a non-blank value comes back
		// untrimmed; the numeric parsers below trim it themselves.
		if (value == null || value.toString().trim().length() == 0) {
			return null;
		}
		return value.toString();
	}

	/**
	 * 毫秒数转为日期，空时为null
	 */
	public static Date string2Date(Object value) {
		Long time = string2Long(value);
		if (time == null) {
			return null;
		}
		return new Date(time.longValue());
	}

	/**
	 * 转为Integer，空时为null
	 */
	public static Integer string2Integer(Object value) {
		String s = space2Null(value);
		if (s == null) {
			return null;
		}
		// Only blank input maps to null; a non-numeric string such as "12a" throws
		// NumberFormatException.
		return Integer.valueOf(s.trim());
	}

	/**
	 * 转为Long，空时为null
	 */
	public static Long string2Long(Object value) {
		String s = space2Null(value);
		if (s == null) {
			return null;
		}
		return Long.valueOf(s.trim());
	}

	/**
	 * 返回给客户端代理的结果：状态（1成功，0失败）和描述
	 */
	public static String getReturnXml(String status, String desc) {
		StringBuffer sb = new StringBuffer();
		sb.append("<t_s_return>\n");
		// Only the description is escaped. The status is inserted as given, and null becomes an
		// empty element.
		sb.append("\t<c_status>").append(null2Space(status)).append("</c_status>\n");
		sb.append("\t<c_desc>").append(escapeXml(null2Space(desc))).append("</c_desc>\n");
		sb.append("</t_s_return>");
		return sb.toString();
	}

	/**
	 * 4个字节（高位在前）转为int
	 */
	public static int bytes2Int(int[] bytes) {
		// With each element in 0..255, {0, 0, 1, 2} gives 1 << 8 plus 2, which is 258.
		return (bytes[0] << 24) | (bytes[1] << 16) | (bytes[2] << 8) | bytes[3];
	}

	/**
	 * 权限位（第n位对应代码n）转为以“,”分隔的代码，如33转为"1,6"
	 */
	public static String nestFormula(Long perm) {
		if (perm == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// Bit i stands for code i+1, and the bits are scanned from low to high, so the codes come
		// out ascending. For 33, bits 0 and 5 are set, which gives "1,6". A mask of 0 gives an
		// empty string, not null.
		for (int i = 0; i < 64; i++) {
			if ((perm.longValue() & (1L << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(i + 1);
			}
		}
		return sb.toString();
	}

	/**
	 * Answers null for a category that is not in the table. The LinkedHashMap values keep the
	 * codes in the order they were inserted.
	 */
	public static Map<String, String> getCodeMap(String type) {
		return codeMap.get(type);
	}

	/**
	 * Stores the given map by reference, so later changes to the caller's map show through here.
	 */
	public static void setCodeMap(Map<String, LinkedHashMap> map) {
		codeMap = map;
	}

	/**
	 * 审批用户
	 */
	public static boolean isApprovalUser(EntityUser user) {
		return user.getRoleid() == IConstants.ROLE_COMMON;
	}

	/**
	 * 普通用户
	 */
	public static boolean isOrdinaryUser(EntityUser user) {
		return user.getRoleid() == ROLE_ORDINARY;
	}

	/**
	 * 终端用户（审批用户或普通用户），只能看到与自己有关的记录
	 */
	public static boolean isCommonUser(EntityUser user) {
		// A user whose role id matches either constant counts as a terminal user.
		return isApprovalUser(user) || isOrdinaryUser(user);
	}
}
