/*
 * Static helpers for loose type conversion, string checks, SQL text building and stream copying.
 * The converters parseInteger, parseLong, parseDouble, parseBoolean and list2String first pass
 * their input through isNull. Null, empty or blank strings and empty collections or maps therefore
 * return a default instead of throwing. The copy methods move data through a 4096-sized buffer and
 * close both ends in a finally block, so callers give up the streams they pass in. The two shared
 * DateFormat instances are locked while formatting because DateFormat is not thread-safe.
 */
package com.welmeria.docsafe.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class  Utility {

	private static Logger log = Logger.getLogger(Utility.class);
	/**
	 * 把list对象解析成以逗号隔开的字符串
	 * @return
	 */
	public static String list2String(List list){
		// An empty list returns null rather than an empty string; without this check the
		// trailing-comma cut below would call substring with an end of -1 and throw.
		if (isNull(list)) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
	    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Object t = iterator.next();
			sb.append(t).append(",");
		}
		// Drops the trailing comma: [1, 2] builds "1,2," and returns "1,2". Elements print through
		// toString, so a null element appears as "null".
		return sb.substring(0, sb.length() - 1);
	}
	/**
	 * @param list
	 * @return
	 */
	public static String list2String(Object list){
		if (isNull(list)) {
			return null;
		}
		// Lists are joined with commas; any other non-blank object is returned through its own
		// toString.
		if (list instanceof List) {
			return list2String((List) list);
		}
		return list.toString();
	}
	/**
	 * Treats null, "", whitespace-only strings and empty collections or maps as empty; any other
	 * object, including the number 0, counts as present.
	 */
	public static boolean isNull(Object obj) {
		boolean isNull = true;
		if (obj == null || "".equals(obj)) {
			return isNull = true;
		} else if (obj instanceof String) {
			return isNull = "".equals(((String) obj).trim());
		} else if (obj instanceof Collection) {
			return isNull = ((Collection) obj).isEmpty();
		} else if (obj instanceof Array) {
			return isNull = Array.getLength(obj) == 0;
		} else if (obj instanceof Map) {
			return isNull = ((Map) obj).isEmpty();
		} else {
			return isNull = false;
		}
	}
	public static String toString(Object object){
		if (object == null) {
			return "";
		}
		return object.toString();
	}
	/**
	 * 转换 Object 为 int,如果为空或不合法返回默认值 0
	 * @param value
	 * @return
	 */
	public static int parseInteger(Object value) {
			// Blank input returns 0 early. Padded text such as " 12 " passes isNull but fails
			// parseInt, so it also yields 0, as does "1.5".
			if (isNull(value)) {
				return 0;
			}
			try {
				return Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
	}
	/**
	 * Object 参数 是 t表示 ture f 为 false 1表示 ture 0 为 false;表示 true 和 false；布尔值
	 * @param obj
	 * @return
	 */
	public static boolean parseBoolean(Object obj){
		if (isNull(obj)) {
			return false;
		}
		// Only the exact strings "t" and "1" give true; "true", a Boolean object or anything else
		// ends up false.
		if ("t".equals(obj)) {
			return true;
		}
		if ("f".equals(obj)) {
			return false;
		}
		if ("1".equals(obj)) {
			return true;
		}
		if ("0".equals(obj)) {
			return false;
		}
		return false;
	}
	public static String boolean2String(boolean value){
		if(value){
			return "1";
		}
		return "0";
	}
	public static String  booleanStr2String(Object obj){
		if (isNull(obj)) {
			return "0";
		}
		// Unlike parseBoolean, this also accepts Boolean objects and the words "true" and "false";
		// anything unrecognised maps to "0".
		if (obj instanceof Boolean) {
			if((Boolean)obj){
				return "1";
			}else{
				return "0";
			}
		}
		if("t".equals(obj.toString())){
			return "1";
		}
		if("f".equals(obj.toString())){
			return "0";
		}
		if("true".equals(obj.toString())){
			return "1";
		}
		if("false".equals(obj.toString())){
			return "0";
		}
		if("1".equals(obj.toString())){
			return "1";
		}
		if("0".equals(obj.toString())){
			return "0";
		}
		return "0";
	}
	/**
	 * 转换 Object 为 long,如果为空或不合法返回默认值 0
	 * @param value
	 * @return
	 */
	public static long parseLong(Object value) {
			if (isNull(value)) {
				return 0;
			}
			try {
				// Same fallback as parseInteger: malformed or out-of-range text returns 0, which
				// can't be told apart from a real zero.
				return Long.parseLong(value.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
	}
	
	/**
	 * 转换 Object 为 double,如果为空或不合法返回默认值 0.0
	 * @param value
	 * @return
	 */
	public static double parseDouble(Object value) {
		if (isNull(value)) {
			return 0;
		}
		try {
			// Double.parseDouble ignores surrounding whitespace, so " 1.5 " parses to 1.5, unlike
			// the integer and long helpers.
			return Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Both formats use the default locale with MEDIUM style; each format call below locks the
	 * instance it uses.
	 */
	private final static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM);
    private static final int BUFFER_SIZE =  4096;
    /**
     * Timestamp and java.sql.Date both extend java.util.Date, so the overload is chosen by the
     * argument's static type: Timestamp gets date and time, Date gets the date only.
     */
    public static String formatDate(Timestamp date) {
        if (date == null) {
            return "";
        }
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(date);
        }
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }
    public static String getString (Object obj) {
    	if (obj == null) {
    		return "";
    	}
    	return obj.toString();
    }
    /**
     * Returns true when the name is not acceptable. It must start with an ASCII letter and contain
     * only letters, digits or underscores, so "a_1" is legal while "1a" and "a-b" are not.
     */
    public static boolean illegalName(String name) {
		if (isNull(name)) {
			return true;
		}
		char xia = '_';
		if (!isLetter(name.charAt(0)))	// 判断第一个是否是字母
			return true;
		char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			if (Character.isWhitespace(aChar))	// 判断是否有空格
				return true;
			if ((!isLetter(aChar)) && (!Character.isDigit(aChar)) && aChar != xia) // 判断是否包含特殊字符
				return true;
		}
		return false;
	}
    
	/**
	 * Limited to A-Z and a-z, unlike Character.isLetter, so accented or CJK letters make a name
	 * illegal.
	 */
	private static boolean isLetter(char c) {
		// 判断是否是字母
		if ('a' <= c && c <= 'z') {
			return true;
		}
		if ('A' <= c && c <= 'Z') {
			return true;
		}
		return false;
	}
	
	public static boolean isEmail(String text){
		if (text == null){
			return false;
		}
		Pattern pattern=Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = pattern.matcher(text);
		return m.matches();
	}
	/**
	 * 取得字符串对应的 byte 数量
	 * @param str
	 * @return
	 */
	public static int getStringLength(String str){
		if (str == null) {
			return 0;
		}
		// Counts bytes in the platform default charset, so a CJK character counts as 2 or 3
		// depending on that charset.
		return str.getBytes().length;
	}
	/**
	 * 取得字符串对应的 byte 数量，去除空格之后
	 * @param str
	 * @return
	 */
	public static int getStringLengthByTrim(String str) {
		if (str == null) {
			return 0;
		}
		return str.trim().getBytes().length;
	}
	/**
	 * @param password
	 * @return 当前始终返回空字符串
	 */
	public static String digestedPassword(String password) {
		return "";
	}
	
	/**
	 * Null is ignored, and a failure to close is printed and swallowed, so these helpers never
	 * throw IOException.
	 */
	public static void close (InputStream is) {
        if (is != null) {
            try {
                is.close ();
                is = null;
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }
	public static void close (OutputStream os) {
        if (os != null) {
            try {
                os.close ();
                os = null;
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }
	public static void close (Reader reader) {
        if (reader != null) {
            try {
                reader.close ();
                reader = null;
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }
	public static void close (Writer writer) {
        if (writer != null) {
            try {
                writer.close ();
                writer = null;
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }
	/**
	 * Delegates with the 4096-byte default buffer.
	 */
	public static long copyIntput2Output (InputStream is, OutputStream os) throws IOException {
        return copyIntput2Output (is, os, BUFFER_SIZE);
    }
	public static long copyIntput2Output(InputStream is, OutputStream os, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int bytesRead = 0;
        long size = 0;
        try {
            if (is == null || os == null) {
                throw new IllegalArgumentException ("Specified resource does not exist: " + is + "or" + os + ".");
            }
            // Loops until read returns 0 or -1 and adds up the bytes written. The finally block
            // closes both streams even when a read or write throws.
            do {
                bytesRead = is.read (buffer);
                if (bytesRead > 0) {
                    size += bytesRead;
                    os.write (buffer, 0, bytesRead);
                }
            } while (bytesRead > 0);
            os.flush ();
        }
        finally {
            close (is);
            close (os);
        }
        return size;
    }
	/**
	 * Copies end - begin bytes starting at offset begin. A negative end means up to the count
	 * available() reports after the skip.
	 */
	public static void copyIntput2Output (InputStream is, OutputStream os, long begin, long end) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        long loop; // 缓存循环次数
        int tail; // 余数
        is.skip(begin);
        if(end < 0) {
        	end = begin + is.available();
        }
        // A range with begin past end copies nothing but still closes both streams, like the other
        // exit paths.
        if (begin > end) {
        	close (is);
        	close (os);
        	return ;
        }
        // Splits the length into whole buffers plus a remainder: begin 0 and end 10000 give loop 2
        // and tail 10000 - 8192 = 1808.
        loop = (end - begin )/ BUFFER_SIZE ;
        tail = (int) (end - begin ) % BUFFER_SIZE;
        try {
            if (is != null && os != null) {
            	for (int i = 0; i < loop; i++) {
					bytesRead = is.read(buffer);
					if (bytesRead > 0) {
						os.write(buffer, 0, bytesRead);
					}
				}
            	bytesRead = is.read(buffer,0,tail);
            	if (bytesRead > 0) {
					os.write(buffer, 0, bytesRead);
				}
            	os.flush ();
            } else {
            	throw new IllegalArgumentException ("Specified resource does not exist: " + is + "or" + os + ".");
			}
        }
        finally {
            close (is);
            close (os);
        }
    }
	/**
	 * Char counterpart of the unbounded byte copy, with the same null check and loop, and the same
	 * closing of both ends.
	 */
	public static void copyReader2Writer (Reader reader , Writer writer) throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        int charsRead = 0;
        try {
            if (reader == null || writer == null) {
                throw new IllegalArgumentException ("Specified resource does not exist: " + reader + "or" + writer + ".");
            }
            do {
                charsRead = reader.read (buffer);
                if (charsRead > 0) {
                    writer.write (buffer, 0, charsRead);
                }
            } while (charsRead > 0);
            writer.flush ();
        }
        finally {
            close (reader);
            close (writer);
        }
    }

	/**
	 * @param arr
	 * @param value
	 * @return 返回值的索引，不存在返回 -1
	 */
	public static int SearchArray(Object[] arr,Object value){
		// Returns the first index whose element equals value. A null value returns -1 even if the
		// array holds null.
		if (arr == null || value == null) {
			return -1;
		}
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			if (value.equals(arr[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * 如果给定的字符串长度不小于 len个字节长度将被截断，抛弃的部分将被使用“...”代替
	 * @param str
	 * @param len
	 * @return
	 */
	public static String truncate(String str,int len) {
		if (isNull(str)) {
			return "";
		}
		// Works on default-charset bytes. For "abcdef" with len 5, the 6 bytes are not under 5, so
		// len - 3 = 2 bytes "ab" plus "..." gives "ab...". A string exactly len bytes long is cut
		// as well.
		byte[] bt = str.getBytes();
		if (bt.length < len) {
			return str;
		}
		byte[] bt2 = new byte[len - 3];
		System.arraycopy(bt, 0, bt2, 0, bt2.length);
		String dst = new String(bt2);
		int hzCount = 0;
		for (int i = 0; i < bt2.length; i++) {
			if (bt2[i] < 0) {
				hzCount++;
			}
		}
		// Negative bytes are non-ASCII. An odd count is taken to mean a multi-byte character was
		// split, so one more byte is dropped before adding the ellipsis.
		if (hzCount % 2 == 0) {
			return dst + "...";
		} else {
			bt2 = new byte[len - 4];
			System.arraycopy(bt, 0, bt2, 0, bt2.length);
			dst = new String(bt2);
			return dst + "...";
		}
	}
	public static int getByteLength(String str) {
		if (isNull(str)) {
			return 0;
		}
		byte[] bt = str.getBytes();
		return bt.length;
	}
	/**
	 * Rebuilds sql around the first occurrence of sign, putting gene after it with spaces added:
	 * "a where b" with sign "where" and gene "x and" becomes "a  where x and  b".
	 */
	private static String injectOne(String sql,String sign,String gene){
		int pos = sql.indexOf(sign);
		if (pos != -1) {
			return sql.substring(0, pos) + " " +sign+" "+ gene + " " + sql.substring(pos + sign.length());
		}
		return sql;
	}
	/**
	 * 在 sql 中第一次出现 sign 的位置之后插入 gene；sql 含 union 时对前两段分别处理。
	 * 当 sign 或 sql 为空时原样返回 sql。
	 * @param sql
	 * @param sign
	 * @param gene
	 */
	public static String injectSql(String sql,String sign,String gene){
		if (sign == null || "".equals(sign.trim()) || sql == null || "".equals(sql.trim()) ) {
			return sql;
		}
		String finalSql = "";
		
		// The check is case-sensitive, so text containing only "UNION" takes the single-statement
		// path.
		if (sql.indexOf("union")!=-1) {
			String[] sqls = sql.split("union");
			finalSql = injectOne(sqls[0], sign, gene)+" union "+injectOne(sqls[1], sign, gene);
		} else {
			finalSql = injectOne(sql, sign, gene);
		}
		return finalSql;
	}
	/**
	 * 比较两个密码；当前始终返回 false
	 * @return
	 */
	public static boolean isSamePassword(String passWord, String passwdInDb) {
		return false;
	}
	/**
	  * 去除首尾空白，并去掉其中的空格和不间断空格（%C2%A0）。
	  */
	public static synchronized String widgetEncode(String value){
		if(value != null && !value.equals("")){
			value=value.trim();
			
			try {
				// Encoding turns spaces into "+" and a literal plus into %2B. Removing "+"
				// afterwards therefore deletes only the former spaces: "a b" becomes "ab", while
				// "a+b" keeps its plus.
				value=URLEncoder.encode(value,"utf8");
				value=value.replaceAll("%C2%A0", "");
				value=value.replaceAll("\\+", "");
				value=URLDecoder.decode(value, "utf8");
				
			} catch (UnsupportedEncodingException e) {		
				e.printStackTrace();
			}
			
			return value;
		}else{
			return value;
		}
	}
	
	/**
	 * 转换 LIST 的字符串形式，以 (',') 分隔开
	 * @param list
	 * @return
	 */
	public static String list2SqlString(List list) {
		// Relies on the "[a, b]" form of List.toString: the separators become "','" and the
		// brackets are swapped for quotes, giving "'a','b'". An empty list gives "''".
		String str = list.toString();
		str = str.replaceAll(", ", "','");
		return "'" + str.substring(1, str.length() - 1) + "'";
	}
	
	/**
	 * 将 str 解析成 MAP
	 * @param str
	 * 
	 * @return
	 */
	public static Map pareseToMap (String str) {
		Map map = new HashMap();
		// Each ;-separated token is split at its first "=", so "a=1;b=x=y" maps a to 1 and b to
		// x=y. A later duplicate key replaces the earlier one, and a token without "=" throws
		// StringIndexOutOfBoundsException.
		StringTokenizer st = new StringTokenizer(str, ";");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			map.put(s.substring(0, s.indexOf("=")), s.substring(s.indexOf("=") + 1));
		}
		return map;
	}
}
