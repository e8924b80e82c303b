/*
 * Starts the server once, in a fixed order: it takes the Hibernate session factory from the Spring
 * web context and registers it with HibernateDataSource, applies pending SQL upgrade scripts, runs
 * the LicenseManager check, loads the code table into a shared map, starts the background threads,
 * then calls the GetOnlineNotify and PolicyVer initializers. A failed upgrade is wrapped in a
 * ServletException, so the servlet does not start. The stored session factory also backs
 * openSession once init has run.
 */
package com.welmeria.docsafe.server;

import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.util.IOUtil;
import com.welmeria.docsafe.server.background.servlet.GetOnlineNotify;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.background.thread.ActiveMachines;
import com.welmeria.docsafe.server.background.thread.BackupThread;
import com.welmeria.docsafe.server.background.thread.DataReceiveThread;
import com.welmeria.docsafe.server.entity.EntityCode;
import com.welmeria.docsafe.server.license.LicenseManager;
import com.welmeria.docsafe.server.util.ClasspathScanningAnnotationSessionFactoryBean;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.LicenseUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Order;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 项目初始化
 */
public class DocSafeInitServlet extends HttpServlet {
    /**
     * Real file-system path of the web application root, set in init; upgrade scripts are looked
     * for under its sql folder.
     */
    public static String WEB_BASE;

    private static SessionFactory sessionFactory;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        WEB_BASE = config.getServletContext().getRealPath("/");

        // 初始化web环境
        WebApplicationContext cxt = WebApplicationContextUtils.getWebApplicationContext(
                config.getServletContext());
        // Must be set before the upgrade, the code loading and openSession run, since all of them
        // open sessions from it.
        sessionFactory = cxt.getBean("sessionFactory",
                SessionFactory.class);

        // 初始化数据库
        initHibernate(config, cxt);
        try {
            // 更新
            upgrade(config, sessionFactory);
        } catch (Exception e) {
            throw new ServletException(e);
        }

        // 验证许可证
        new LicenseManager().check();

        // 初始化代码表
        initCode();

        // 启动线程
        startThreads();

        // 初始化客户端请求机器列表
        GetOnlineNotify.initMachineBhIdMap();

        // 初始化策略版本（之后的版本重置只改其中一项）
        PolicyVer.getInstance().initXml();
    }

    private void startThreads() {

        // 启动活动机器清除线程
        new Thread(ActiveMachines.getInstance()).start();

        // 启动接收数据线程
        new Thread(new DataReceiveThread()).start();

        // 启动定时备份线程
        new Thread(new BackupThread()).start();
    }

    /**
     * 初始化代码表
     */
    @SuppressWarnings("unchecked")
    private void initCode() {
        // Maps each code type to its codes, as code text to name, in ascending id order; for
        // example rows (id 1, keytype, 1, A) and (id 2, keytype, 2, B) give keytype -> {1=A, 2=B}.
        Map<String, LinkedHashMap> codeMap = new HashMap<String, LinkedHashMap>();
        // 读取代码表
        Session session = sessionFactory.openSession();
        Criteria c = session.createCriteria(EntityCode.class.getName());
        c.addOrder(Order.asc("id"));
        List<EntityCode> list = c.list();
        // 加入map中
        int count = 0;
        for (EntityCode entityCode : list) {
            // A repeated code within one type replaces the name but keeps its first position in
            // the LinkedHashMap.
            if (codeMap.get(entityCode.getType()) == null) {
                LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
                temp.put(String.valueOf(entityCode.getCode()), entityCode.getName());
                codeMap.put(entityCode.getType(), temp);
            } else {
                LinkedHashMap<String, String> temp = codeMap.get(entityCode.getType());
                temp.put(String.valueOf(entityCode.getCode()), entityCode.getName());
            }
        }

        // 更新密钥类型table中下拉列表
        if (GlobalPara.getInstance().getKeyType() == 2) {
            // With key type 2, code 1 is dropped from the keytype list; this needs at least one
            // keytype row, since get returns null otherwise.
            codeMap.get("keytype").remove("1");
        }

        session.close();

        // Added after the table rows, so it replaces any rows of type strategysort.
        codeMap.put("strategysort", LicenseUtil.getStrategysortMap());

        this.getServletContext().setAttribute("code", codeMap);

        DocsafeUtility.setCodeMap(codeMap);
    }

    /**
     * 版本更新
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void upgrade(ServletConfig config, SessionFactory sessionFactory)
                  throws FileNotFoundException, IOException {
        // Steps live in numbered folders sql/1, sql/2 and so on, tried in that order; the first
        // missing number ends the scan, so with folders 1, 2 and 4 only 1 and 2 are processed.
        File baseDir = new File(WEB_BASE, "/sql");

        int start = 0;
        Session session = sessionFactory.openSession();
        try {
        end: while (true) {
            start++;
            File upgradeDir = new File(baseDir, start + "");
            if (!upgradeDir.exists() || !upgradeDir.isDirectory()) {
                break end;
            }
            Properties upgradeProperty = new Properties();
            FileReader propertyReader = new FileReader(new File(upgradeDir,
                        "upgrade.properties"));
            try {
                upgradeProperty.load(propertyReader);
            } finally {
                propertyReader.close();
            }

            String checkTable = upgradeProperty.getProperty("check_table");
            // If the check table can already be queried, the step counts as applied and is
            // skipped, so a restart does not repeat it.
            if (isTableExist(session, checkTable)) {
                continue;
            }

            upgrade(upgradeDir, upgradeProperty, session);
        }
        } finally {
            session.close();
        }
    }

    /**
     * 版本更新
     *
     * @throws IOException
     */
    private void upgrade(File upgradeDir, Properties upgradeProperty,
                  Session session) throws IOException {
        // Runs upgrade_sql_file.1, .2 and onward until a number has no entry; each file has its
        // own transaction, so files committed before a failing one stay applied.
        int count = 0;
        end: while (true) {
            count++;
            String fileName = upgradeProperty.getProperty("upgrade_sql_file." +
                    count);
            if (fileName == null) {
                return;
            }

            String string = readStringFromFile(upgradeDir, fileName);
            Transaction txn = session.beginTransaction();
            try {

            String[] sqls = string.split("\n");

            StringBuffer statement = new StringBuffer();

            for (String sql : sqls) {
                // Trimming also strips the carriage return left when CRLF text is split on newline
                // only; lines starting with -- are skipped as SQL comments.
                sql = sql.trim();
                if (sql.startsWith("--")) {
                    continue;
                }

                // Lines are joined with a space, so "CREATE TABLE t (" and "id INT);" become
                // "CREATE TABLE t ( id INT);".
                statement.append(sql).append(' ');

                // A statement runs when a trimmed line ends with ";". Text after the last such
                // line in a file is dropped.
                if (sql.endsWith(";")) {
                    session.createSQLQuery(statement.toString())
                           .executeUpdate();
                    statement = new StringBuffer();
                } else {
                    continue;
                }
            }

            txn.commit();
            } catch (RuntimeException e) {
                // A failure rolls back only the current file's statements and is rethrown, which
                // ends the upgrade run and start-up.
                txn.rollback();
                throw e;
            }
        }
    }

    /**
     * 读取升级文件内容
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    private String readStringFromFile(File upgradeDir, String fileName)
                             throws FileNotFoundException, IOException {
        File upgradeFile = new File(upgradeDir, fileName);
        StringWriter writer = new StringWriter();
        // FileReader decodes with the platform default charset, so non-ASCII script text depends
        // on the server's locale.
        FileReader in = new FileReader(upgradeFile);
        IOUtil.copyCharacterStreams(in, writer);

        in.close();
        writer.close();

        String string = writer.toString();
        return string;
    }

    /**
     * 判断表是否存在,查询出错时视为不存在
     */
    private boolean isTableExist(Session session, String checkTable) {
        try {
            // Any error, not just a missing table (a lost connection too), makes this return
            // false, so the upgrade step then runs.
            SQLQuery sqlQuery = session.createSQLQuery("select count(*) from " +
                    checkTable);
            sqlQuery.uniqueResult();
            return true;
        } catch (Throwable e) {
            return false;
        }

    }

    /**
     * 初始化表结构资料库
     */
    private void initHibernate(ServletConfig config, WebApplicationContext cxt) {
        // The & prefix makes Spring return the factory bean itself rather than the SessionFactory
        // it produces, which is needed to reach its Hibernate Configuration.
        ClasspathScanningAnnotationSessionFactoryBean factory = (ClasspathScanningAnnotationSessionFactoryBean) cxt.getBean(
                "&sessionFactory");
        HibernateDataSource.setHibernateConfig(factory.getConfiguration());
        HibernateDataSource.setSessionFactory((SessionFactory) cxt.getBean(
                "sessionFactory"));
    }

    /**
     * 打开session
     */
    public static Session openSession() {
        // Works only after init has set sessionFactory; each call opens a new session the caller
        // must close.
        return sessionFactory.openSession();
    }
}
