package com.welmeria.docsafe.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 公用方法工具类
 * 
 * 
 */
public class ExportUtil {
    /**
     * 日期格式转换对象
     */
    static private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    static private SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 将日期转换为yyyy-MM-dd HH:mm:ss格式的字符串前加一空格(防止只读属性导致导出的日期缺失数据)
     * 
     * @param date 日期对象
     * @return 日期字符串
     */
    public static synchronized String getDateTimeStr(Date date) {
        if (date == null) {
            return "";
        }
        // The result is one space followed by the 19-character timestamp, so 20 characters in
        // total. A null date gives "" instead, with no leading space.
        return new StringBuilder(" ").append(sdtf.format(date)).toString();
    }

    /**
     * 日期时间字符串转换为日期对象
     * 
     * @param dateValue 日期时间字符串
     * @return 日期对象
     */
    public static synchronized Date parseDateTime(String dateValue) {
        Date time = null;
        try {
            if (dateValue == null) {
                return null;
            }
            // Any parse failure gives null, the same as a null input. parse(String) reads only
            // from the start of the text, so trailing text after the seconds is ignored.
            time = sdtf.parse(dateValue);
        } catch (Exception e) {
            time = null;
        }
        return time;
    }

    /**
     * 将日期转换为yyyy-MM-dd格式的字符串
     * 
     * @param date 日期对象
     * @return 日期字符串
     */
    public static synchronized String getDateStr(Date date) {
        if (date == null) {
            return "";
        }
        return sdf.format(date);
    }

    /**
     * 根据编码获取编码值，如编码为1编码值为公司
     * 
     * @param code 编码
     * @param type 编码类别
     * @return 编码值
     */
    public static String getCodeValue(Object code, String type) {
        if (code == null) {
            return null;
        }
        // Concatenating with "" turns the Integer 1 and the String "1" into the same lookup key.
        return DocsafeUtility.getCodeMap(type).get(code + "");
    }

    /**
     * 根据编码值获取编码，如编码为1编码值为公司
     * 
     * @param name 编码值
     * @param type 编码类别
     * @return 编码
     */
    public static Integer getCodeByName(Object name, String type) {
        if (name == null) {
            return null;
        }
        Map<String, String> codeMap = DocsafeUtility.getCodeMap(type);
        for (Iterator<String> i = codeMap.keySet().iterator(); i.hasNext();) {
            Object k = i.next();
            // This is a linear search by value. If two codes share one name, the code returned
            // depends on the map's iteration order. A key that is not a plain integer makes
            // Integer.valueOf throw.
            if (codeMap.get(k).equals(name)) {
                return Integer.valueOf(k.toString());
            }
        }
        return null;
    }

    /**
     * 根据编码值获取编码，如编码为1编码值为公司
     * 
     * @param name 编码值
     * @param type 编码类别
     * @param row 行号
     * @param col 列号
     * @return 编码
     */
    public static Integer getCodeByName(Object name, String type, int row, int col) throws NullPointerException {
        if (name == null) {
            return null;
        }
        Map<String, String> codeMap = DocsafeUtility.getCodeMap(type);
        for (Iterator<String> i = codeMap.keySet().iterator(); i.hasNext();) {
            Object k = i.next();
            if (codeMap.get(k).equals(name)) {
                return Integer.valueOf(k.toString());
            }
        }
        // Unlike the two-argument overload, an unmatched name throws here instead of returning
        // null. Row and col are zero-based and reported one-based, so row 0, col 2 is shown as 1,
        // 3.
        throw new NullPointerException(I18nUtil.getI18NString("ExportUtil_getCodeByName_error", row + 1, col + 1, name)); //$NON-NLS-1$
    }

    /**
     * Get the Integer representation of the String value.
     * 
     * @param value String value
     * @param row Row
     * @param col Column
     * @return the Integer value of the String value.
     * @throws NullPointerException Exception for invalid value.
     */
    public static Integer getInteger(Object value, int row, int col) throws NullPointerException {
        if (value == null) {
            return null;
        }
        Integer number;
        try {
            // The text must be a plain decimal int. Values like "12.0", " 12" or "3000000000" fail
            // and are reported through the NullPointerException below.
            number = Integer.valueOf(value.toString());
        } catch (Exception e) {
            number = null;
        }
        if (number == null) {
            throw new NullPointerException(I18nUtil.getI18NString("ExportUtil_getInteger_error", row + 1, col + 1, value)); //$NON-NLS-1$
        }
        return number;
    }

    /**
     * 将生成的编码列表里的编码转换为对应的编码值，如置入11,12，编码类别为cRankType，则返回部长, 事业部主管
     */
    public static String getMuliCodeValue(List codeList, String type) {
        if (codeList == null) {
            return null;
        }
        String codeValue = ""; //$NON-NLS-1$
        for (Object code : codeList) {
            // A null element in the list throws here.
            String temp = DocsafeUtility.getCodeMap(type).get(code.toString());
            if (!Utility.isNull(temp)) {
                codeValue += temp + ", "; //$NON-NLS-1$
            }
        }
        if (codeValue.length() > 0) {
            // This strips the trailing ", ". For codes 11 and 12 the text "A, B, " becomes "A, B".
            // Codes whose names Utility.isNull rejects are skipped, and an empty list yields ""
            // rather than null.
            codeValue = codeValue.substring(0, codeValue.length() - 2);
        }
        return codeValue;
    }

}
