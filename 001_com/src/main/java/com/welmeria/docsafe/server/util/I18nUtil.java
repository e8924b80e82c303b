/*
 * Looks up localized messages in two resource bundles and, through main, runs a console tool that
 * rewrites Java sources so quoted Chinese literals become message-accessor calls. getI18NString
 * picks a bundle, either the shared default set by setDefaultResourceBundle or one chosen by an
 * explicit locale name, and fills in arguments with MessageFormat. The tool's generateI18NString
 * reads source files line by line and feeds each line to getchineseStr. The iscommentLine field
 * carries block-comment state from one line to the next, so lines must be passed in order.
 */
package com.welmeria.docsafe.server.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;

/**
 * 国际化字符串工具类
 * 
 */
public class I18nUtil {

    private static String messageFileName = "i18n_message"; //$NON-NLS-1$

    private static String en = "en";
    
    private static String zh_CN = "zh_CN";

    /**
     * Both bundles load once, when the class initializes; a missing bundle makes that
     * initialization fail with MissingResourceException.
     */
    private static ResourceBundle enRB = ResourceBundle.getBundle(messageFileName, new Locale(en));

    private static ResourceBundle cnRB = ResourceBundle.getBundle(messageFileName, new Locale(zh_CN));

    private static ResourceBundle defaultRB = cnRB;

    /**
     * Only the exact string en selects English. Null, zh_CN and every other value fall back to the
     * Chinese bundle.
     */
    private static ResourceBundle getResourceBundleByType(String localType) {
        if (localType == null) {
            return cnRB;
        } else if (localType.equals(en)) {
            return enRB;
        } else if (localType.equals(zh_CN)) {
            return cnRB;
        } else {
            return cnRB;
        }
    }
    
    /**
     * defaultRB is static, so this changes the bundle for every later call of the locale-free
     * getI18NString in the process.
     */
    public static void setDefaultResourceBundle(String localType) {
        defaultRB = getResourceBundleByType(localType);
    }

    public static String getImageSub() {
        return ""; //$NON-NLS-1$
    }

    /**
     * With no arguments the raw text is returned, so apostrophes and braces stay literal. With
     * arguments the text is used as a pattern, so Row {0} with argument 3 gives Row 3.
     */
    public static String getI18NString(String name, Object... params) {
        if (params == null || params.length == 0)
            return defaultRB.getString(name);
        return MessageFormat.format(defaultRB.getString(name), params);
    }
    
    /**
     * Unlike the overload above, only a null array skips formatting. An empty argument list still
     * goes through MessageFormat, which interprets apostrophes and braces.
     */
    public static String getI18NString(String localType, String name, Object... params) {
        if (params == null) {
            return getResourceBundleByType(localType).getString(name);
        }
        return MessageFormat.format(getResourceBundleByType(localType).getString(name), params);
    }

    /**
     * Keys are the file's base name plus a counter starting at 1, so Foo.java gives Foo_1, Foo_2
     * and so on. The map is per file: a literal repeated within one file reuses its key, while the
     * same literal in another file gets a new one. Every key=value line goes to one properties
     * file, with a blank line after each file's block.
     */
    public void generateI18NString() {
        // 读取文件内容
        String propertiesPath = "C:\\I18n\\new\\properies.txt"; //$NON-NLS-1$
        String oldJavaPath = "C:\\I18n\\old\\"; //$NON-NLS-1$
        String newJavaPath = "C:\\I18n\\new\\"; //$NON-NLS-1$
        StringBuffer propertiesSB = new StringBuffer();
        try {
            File rootFile = new File(oldJavaPath);
            if (rootFile.isDirectory()) {
                for (File file : rootFile.listFiles()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".java")) { //$NON-NLS-1$
                        String mapValue = fileName.substring(0, fileName.lastIndexOf(".")) + "_"; //$NON-NLS-1$
                        Map<String, String> map = new HashMap<String, String>();
                        InputStream is = new FileInputStream(file);
                        // The reader uses the platform default charset, while the rewritten file
                        // is written as UTF-8.
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        StringBuffer content = new StringBuffer(""); //$NON-NLS-1$
                        try {
                        String line = br.readLine();
                        int index = 1;
                        while (line != null) {
                            List<String> list = getchineseStr(line);
                            for (String chineseStr : list) {
                                if (!map.containsKey(chineseStr)) {
                                    map.put(chineseStr, mapValue + index); //$NON-NLS-1$
                                    propertiesSB.append(map.get(chineseStr) + "=" + chineseStr + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                                    index++;
                                }
                                // 判断是否要加引号
                                if (line.contains("\"" + chineseStr + "\"")) { //$NON-NLS-1$ //$NON-NLS-2$
                                    line = line.replace("\"" + chineseStr + "\"", "I18nMsgUtil.getI18nMsg()." + map.get(chineseStr) + "()"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                } else {
                                    line = line.replace(chineseStr, "\" + I18nMsgUtil.getI18nMsg()." + map.get(chineseStr) + "() + \""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                    line = line.replace("\"\" + ", ""); //$NON-NLS-1$ //$NON-NLS-2$
                                    line = line.replace(" + \"\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
                                }

                            }
                            content.append(line);
                            for (String chineseStr : list) {
                                content.append("   //I18N: " + chineseStr); //$NON-NLS-1$
                            }
                            content.append("\n"); //$NON-NLS-1$
                            line = br.readLine();
                        }
                        } finally {
                            is.close();
                        }
                        OutputStream os = new FileOutputStream(new StringBuilder(newJavaPath).append(fileName).toString());
                        try {
                            os.write(content.toString().getBytes("utf-8")); //$NON-NLS-1$
                        } finally {
                            os.close();
                        }
                        propertiesSB.append("\n"); //$NON-NLS-1$
                    }
                }
                OutputStream pos = new FileOutputStream(propertiesPath);
                try {
                    pos.write(propertiesSB.toString().getBytes("utf-8")); //$NON-NLS-1$
                } finally {
                    pos.close();
                }
            }
            System.out.println("OK"); //$NON-NLS-1$
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Matches one character in the range U+0391 to U+FFE5, which spans Greek, CJK ideographs and
     * full-width forms, so it matches more than Chinese.
     */
    static String chinese = "[\u0391-\uffe5]"; //$NON-NLS-1$
    /**
     * Instance state: true while inside a block comment opened on an earlier line. It carries over
     * between files processed by the same instance.
     */
    boolean iscommentLine = false;

    public List<String> getchineseStr(String value) {
        List<String> list = new ArrayList<String>();
        if (iscommentLine) {
            if (value.indexOf("*/") < 0) { //$NON-NLS-1$
                return list;
            } else {
                iscommentLine = false;
                value = value.substring(value.indexOf("*/") + 2); //$NON-NLS-1$
            }
        }
        // A block comment that ends on its line is cut out; one that does not goes on below.
        while (!iscommentLine && value.indexOf("/*") >= 0) { //$NON-NLS-1$
            int close = value.indexOf("*/", value.indexOf("/*") + 2); //$NON-NLS-1$ //$NON-NLS-2$
            iscommentLine = close < 0;
            value = value.substring(0, value.indexOf("/*")) + (iscommentLine ? "" : value.substring(close + 2)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Everything from the first // onward is dropped before literals are scanned, even when
        // the // sits inside a string.
        if (value.indexOf("//") >= 0) { //$NON-NLS-1$
            value = value.substring(0, value.indexOf("//")); //$NON-NLS-1$
        }
        getchineseStr(list, value, 0);
        for (String str : list) {
            System.out.println(str);
        }
        return list;
    }

    private void getchineseStr(List list, String value, int begin) {
        // Escaped quotes become apostrophes so they are not taken as string boundaries.
        String newValue = value.replace("\\\"", "'"); //$NON-NLS-1$ //$NON-NLS-2$
        begin = newValue.indexOf("\"", begin); //$NON-NLS-1$
        if (begin >= 0) {
            int end = newValue.indexOf("\"", begin + 1); //$NON-NLS-1$
            if (end < 0) {
                return;
            }
            String str = newValue.substring(begin + 1, end);
            // 判断字符是中文还是符号，如果是中文则取
            int count = 0;
            for (int i = 0; i < str.length(); i++) {
                if (str.substring(i, i + 1).matches(chinese)) {
                    count += 2;
                } else {
                    count++;
                }
            }
            if (count == str.length()) {
                // 不含中文，跳过
            } else if (count == str.length() * 2) {
                list.add(str);
            } else {
                // 如果首字母和尾字母都是中文则抓全部
                if (str.substring(0, 1).matches(chinese) && str.substring(str.length() - 1, str.length()).matches(chinese)) {
                    list.add(str);
                } else {
                    // 判断是否抓全部，1是全部
                    Scanner scanner = new Scanner(System.in);
                    System.out.println(value + "\n           " + str + "\n ***********************\n" + "都提取(1), 只要中文(3)\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    String in = scanner.nextLine();
                    if (!in.equals("1")) { //$NON-NLS-1$
                        int start = -1;
                        int finsh = 0;
                        for (int i = 0; i < str.length(); i++) {
                            if (str.substring(i, i + 1).matches(chinese)) {
                                if (start == -1)
                                    start = i;
                                finsh = i;
                            }
                        }
                        list.add(str.substring(start, finsh + 1));
                    } else {
                        list.add(str);
                    }
                }
            }
            // Continues after the closing quote, so every literal on the line is examined.
            getchineseStr(list, value, end + 1);
        }
    }

    public static void main(String[] args) {
        new I18nUtil().generateI18NString();
    }
}
