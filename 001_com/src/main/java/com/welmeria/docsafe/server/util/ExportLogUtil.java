/*
 * Archives log tables by exporting their rows to CSV files, zipping the files, and then deleting
 * the rows. A shared instance is built when the class loads. Its constructor fills four lists that
 * are read together by index: header arrays, select SQL, time column name and delete SQL. The
 * no-argument exportLog() checks the system config to decide whether an archive period has passed.
 * If so, it calls exportLog(begin, end) and then deleteLog(begin, end), and saves a new archive
 * time only when both return true. getValue and its helpers turn each database cell into CSV text.
 */
package com.welmeria.docsafe.server.util;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntitySysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.welmeria.docsafe.shared.IConstants;

public class ExportLogUtil
{
    private static Logger log = Logger.getLogger(ExportLogUtil.class);

    /**
     * Number of rows per CSV file. It is used both as the LIMIT row count and as the offset step.
     * The first page is written to "<tag>.csv" and later pages to "<tag>2.csv", "<tag>3.csv", and
     * so on.
     */
    public static long PageNum = 65534;

    /**
     * Element 0 of each array is a tag. It names the output file and selects special handling
     * ("authorizea", "apply*", "applyNode"). The remaining elements are column labels, one for
     * each trailing column of the matching select.
     */
    private List<String[]> headerList = new ArrayList<String[]>();
    /**
     * Index i in sqlList, timeList and delSqlList describes the same log type as headerList index
     * i. Entries must be added to all four lists together.
     */
    private List<String> sqlList = new ArrayList<String>();
    /**
     * Name of the time column that the begin/end bounds filter on. exportLog prefixes it with the
     * alias "l."; deleteLog uses it unqualified.
     */
    private List<String> timeList = new ArrayList<String>();

    private List<String> delSqlList = new ArrayList<String>();
    
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Maps an authorizeaid to text of the form "name(label); name(label)". It stays null until
     * authorizea runs, which rebuilds it from scratch on each call.
     */
    private Map<String, String> authorizeaAuthtarMap;
    /**
     * Code-to-name lookup for "processperview" codes. It is loaded once in the constructor and
     * used by getValue to expand permission lists.
     */
    private Map<String, String> processperviewMap = new HashMap<String, String>();

    /**
     * Created eagerly when the class initializes, so the localized labels and the processperview
     * lookup are resolved at that point.
     */
    private static ExportLogUtil exportLogUtil = new ExportLogUtil();

    /**
     * Each block below adds one log type to all four parallel lists at the same index, so index 0
     * is document, 1 is run, 2 is print and 3 is syslog.
     */
    public ExportLogUtil()
    {
        /** 文档日志 */
        headerList.add(new String[]{"document",
            I18nUtil.getI18NString("field_common_time"),//时间
            I18nUtil.getI18NString("field_common_computer_id"),//编号
            I18nUtil.getI18NString("field_common_computer_name"),//计算机名
            I18nUtil.getI18NString("field_common_ip"),//IP地址
            I18nUtil.getI18NString("field_common_user_name"),//用户名
            I18nUtil.getI18NString("field_document_userid"),//操作者
            I18nUtil.getI18NString("field_document_ownuserid"),//文档所有者
            I18nUtil.getI18NString("field_document_modifyid"),//修改者
            I18nUtil.getI18NString("field_document_filepath"),//文件路径
            I18nUtil.getI18NString("field_document_dense"),//密级
            I18nUtil.getI18NString("field_document_doctype"),//文档类型
            I18nUtil.getI18NString("field_document_windowsuser"),//Windows用户
            I18nUtil.getI18NString("field_document_status"),//状态
            I18nUtil.getI18NString("field_document_descr"),//描述
            I18nUtil.getI18NString("field_document_oper"),//操作
            I18nUtil.getI18NString("field_document_procpath"),//进程路径
            I18nUtil.getI18NString("field_document_renamepath"),//重命名路径
            I18nUtil.getI18NString("field_document_docid"),//文档编号
            I18nUtil.getI18NString("field_common_department_name")//部门名称
        });
        // The sm_code subselects replace stored codes with display names. The left joins keep log
        // rows whose machine, user or department has no match. The trailing "where 1=1" lets
        // callers append " and ..." filters without checking for an existing WHERE.
        sqlList.add(
            "select DATE_FORMAT(l.time,' %Y-%m-%d %H:%i:%s') time, c.id as machineid, c.jxjm, c.ip, u.username,"+
                "l.userid, l.ownuserid, l.modifyid, l.filepath, (select name from sm_code where type = 'doclevel' and code = l.dense) as dense,"+
                " (select name from sm_code where type = 'doctype' and code = l.doctype) as doctype, l.windowsuser,"+
                " (select name from sm_code where type = 'docprocessstatus' and code = l.status) as status,"+
                " l.descr, (select name from sm_code where type = 'docprocessaction' and code = l.oper) as oper, l.procpath, l.renamepath, l.docid, d.name"+
                " from log_document l left join sm_computer c on l.machineID = c.jxjbh left join sm_user u on c.userid = u.id left join sm_department d on u.deptid = d.id where 1=1"
        );
        // The document, run and print logs filter on "time"; syslog filters on "actiontime".
        timeList.add("time");

        delSqlList.add("delete from log_document where 1=1 ");

        /** 运行日志 */
        headerList.add(new String[]{"run",
            I18nUtil.getI18NString("field_common_time"),//时间
            I18nUtil.getI18NString("field_common_computer_id"),//编号
            I18nUtil.getI18NString("field_common_computer_name"),//计算机名
            I18nUtil.getI18NString("field_common_ip"),//IP地址
            I18nUtil.getI18NString("field_common_user_name"),//用户名
            I18nUtil.getI18NString("field_common_descript"),//描述
            I18nUtil.getI18NString("field_common_type"),//类型
            I18nUtil.getI18NString("field_common_level"),//级别
            I18nUtil.getI18NString("field_common_department_name")//部门名称
        });
        sqlList.add(
            "select DATE_FORMAT(l.time,' %Y-%m-%d %H:%i:%s') time, c.id as machineid, c.jxjm, c.ip, u.username,"+
                " l.descr, (select name from sm_code where type = 'runlogtype' and code = l.type) as type,"+
                " (select name from sm_code where type = 'runloglevel' and code = l.level) as level, d.name "+
                "from log_run l left join sm_computer c on l.machineID = c.jxjbh left join sm_user u on c.userid = u.id left join sm_department d on u.deptid = d.id where 1=1"
        );
        timeList.add("time");

        delSqlList.add("delete from log_run where 1=1 ");

        /** 打印日志 */
        headerList.add(new String[]{
            "print",
            I18nUtil.getI18NString("field_common_time"),//时间
            I18nUtil.getI18NString("field_common_computer_id"),//编号
            I18nUtil.getI18NString("field_common_computer_name"),//计算机名
            I18nUtil.getI18NString("field_common_ip"),//IP地址
            I18nUtil.getI18NString("field_common_user_name"),//用户名
            I18nUtil.getI18NString("field_print_documentname"),//文档名称
            I18nUtil.getI18NString("field_print_printername"),//打印机名称
            I18nUtil.getI18NString("field_print_machinename"),//计算机名
            I18nUtil.getI18NString("field_print_printusername"),//打印用户
            I18nUtil.getI18NString("field_print_status"),//状态
            I18nUtil.getI18NString("field_print_totalpages"),//总页数
            I18nUtil.getI18NString("field_print_pagesprinted"),//已打印页数
            I18nUtil.getI18NString("field_print_filesize"),//文件大小
            I18nUtil.getI18NString("field_print_sharename"),//共享名
            I18nUtil.getI18NString("field_print_portname"),//端口
            I18nUtil.getI18NString("field_print_windowsuser"),//Windows用户
            I18nUtil.getI18NString("field_common_department_name")//部门名称
        });
        sqlList.add(
            "select DATE_FORMAT(l.time,' %Y-%m-%d %H:%i:%s') time, c.id as machineid, c.jxjm, c.ip, u.username,"+
                " l.documentname, l.printername, l.machinename, l.username as printusername,"+
                " (select name from sm_code where type = 'logprintstatus' and code = l.status) as status,"+
                " l.totalpages, l.pagesprinted, l.filesize, l.sharename, l.portname, l.windowsuser, d.name "+
                "from log_print l left join sm_computer c on l.machineID = c.jxjbh left join sm_user u on c.userid = u.id left join sm_department d on u.deptid = d.id where 1=1 "
        );
        timeList.add("time");

        delSqlList.add("delete from log_print where 1=1 ");

        /** 操作日志 */
        headerList.add(new String[]{
            "syslog",
            I18nUtil.getI18NString("field_common_time"),//时间
            I18nUtil.getI18NString("field_common_ip"),//IP地址
            I18nUtil.getI18NString("field_syslog_administrator"),//管理员
            I18nUtil.getI18NString("field_common_type"),//类型
            I18nUtil.getI18NString("field_common_descript"),//描述
            I18nUtil.getI18NString("field_common_level"),//级别
            I18nUtil.getI18NString("field_common_computer_id"),//编号
            I18nUtil.getI18NString("field_common_computer_name"),//计算机名
            I18nUtil.getI18NString("field_common_user_name"),//用户名
            I18nUtil.getI18NString("field_common_department_name")//部门名称
        });
        // The computer is matched on IP when it is equal to l.ip, or when c.ip is a comma list
        // that ends with ", ip" or starts with "ip,". This select has 11 columns against 10
        // labels, so the leading id is not written out; see the offset calculation in exportLog.
        sqlList.add(
            "select distinct(l.id) as id, DATE_FORMAT(l.actiontime,' %Y-%m-%d %H:%i:%s') actiontime, l.ip," +
            " l.username, (select name from sm_code where type = 'operatelogtype' and code = l.actiontype) as actiontype, l.actiondesc,"+
            "(select name from sm_code where type = 'operateloglevel' and code = l.actionlevel) as actionlevel, c.id as machineid"+
            " , c.jxjm, u.username, d.name from sm_syslog l left join sm_computer c on (c.ip = l.ip or c.ip like concat('%, ',l.ip) or c.ip like concat(l.ip, ',%'))"+
            " left join sm_user u on c.userid = u.id left join sm_department d on u.deptid = d.id where 1=1 "
        );
        timeList.add("actiontime");

        delSqlList.add("delete from sm_syslog where 1=1 ");

        // The lookup runs inside its own transaction, which is committed in finally even after a
        // failure. If the lookup fails, the map stays empty and permission codes are not expanded.
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = HibernateDataSource.getTransactionSession(trx);
        try
        {
            List processperviewList = session.createSQLQuery("select code,name from sm_code where type = 'processperview'").list();
            for (Object processPerObject : processperviewList)
            {
                // The row is an Object[] of {code, name}. Concatenating with "" converts each
                // value to a String key or value.
                processperviewMap.put(((Object[])processPerObject)[0] + "", ((Object[])processPerObject)[1] + "");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                HibernateDataSource.commitTransaction(trx);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static ExportLogUtil getInstance()
    {
        return exportLogUtil;
    }
    
    /**
     * Entry point for scheduled archiving. It may archive once per call and then always prunes old
     * zip backups.
     */
    public void exportLog()
    {
        // With no recorded archive time, the first call only stores the current time and returns.
        // Archiving starts on a later call measured from that time.
        Date archivetime = SysConfigUtil.getSysConfig().getArchivetime();
        if(archivetime == null)
        {
            saveArchivetime(new Date());
            return;
        }
                
        int archiveperiodtype = SysConfigUtil.getSysConfig().getArchiveperiodtype();//归档周期类型，1表示月，2表示天
        // Concatenating with "" and parsing converts whatever numeric type the config returns into
        // a long.
        long archiveperiod = Long.valueOf(SysConfigUtil.getSysConfig().getArchiveperiod() + "");//归档周期
        int archivetype = SysConfigUtil.getSysConfig().getArchivetype();//归档类型，1表示导出并删除，2表示只删除
        long archivedeleteperiod = Long.valueOf(SysConfigUtil.getSysConfig().getArchivedeleteperiod() + "");//备份文件保存时长
        
        Calendar archiveCalendar = Calendar.getInstance();
        archiveCalendar.setTime(archivetime);
        Date today = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(today);
                
        //1表示月，2表示天
        boolean isOntime = false;
        //如果归档周期类型为1表示，归档周期为月
        if(archiveperiodtype == 1)
        {
            // If the clock reads an earlier year than the stored archive time, nothing is archived
            // or pruned.
            if(todayCalendar.get(Calendar.YEAR) < archiveCalendar.get(Calendar.YEAR))
            {
                return;
            }
            int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;//月份加1
            int archiveMonth = archiveCalendar.get(Calendar.MONTH) + 1;//月份加1
            // An archive time that is not on day 1 is moved forward to day 1 of the next month.
            // That way only whole months count. Example: a stored time on day 15 of month 12,
            // checked in month 2 of the next year. The year is incremented and the month becomes
            // 1, so archiveMonth = 1. The years are now equal, so todayMonth stays 2. 2 - 1 = 1 >=
            // a period of 1, so archiving is due.
            if(archiveCalendar.get(Calendar.DAY_OF_MONTH) != 1)//如果当前归档时间不是一个月的第一天
            {
                archiveCalendar.set(Calendar.DAY_OF_MONTH, 1);//将当前归档时间设置为一个月的第一天
                if(archiveMonth == 12 && todayCalendar.get(Calendar.YEAR) > archiveCalendar.get(Calendar.YEAR))//年份
                {
                    archiveCalendar.set(Calendar.YEAR, archiveCalendar.get(Calendar.YEAR) + 1);//将当前归档时间的年份自增1
                    archiveCalendar.set(Calendar.MONTH, 0);//将当前归档时间的月份设置为1月
                    archiveMonth = 1;//月份从1从开始，也就是下一个月的第一天
                }
                else//月份自增1
                {
                    // Setting MONTH to the 1-based value moves to the next month. A value of 12 is
                    // rolled into January of the following year by the lenient Calendar.
                    archiveCalendar.set(Calendar.MONTH, archiveMonth);//将当前归档时间的月份，检验加1变长下一个月的第一天
                    archiveMonth += 1;
                }
            }
            // Years are converted to months so the difference spans year ends. Example: archive
            // month 11 and today month 3 one year later gives todayMonth = 3 + 12 = 15, and 15 -
            // 11 = 4.
            if(todayCalendar.get(Calendar.YEAR) > archiveCalendar.get(Calendar.YEAR))//如果今天年份大于归档年份
            {
                //加上年份相差之间的月份数
                todayMonth += (todayCalendar.get(Calendar.YEAR) - archiveCalendar.get(Calendar.YEAR)) * 12;
            }
            if(todayMonth - archiveMonth >= archiveperiod)//如果今天的月份减去归档的月份是否大于归档周期
            {
                isOntime = true;
                // In monthly mode, the time saved after a successful run is the first day of the
                // current month. The next period is therefore counted from a month start.
                todayCalendar.set(Calendar.DAY_OF_MONTH, 1);//归档时间设置为本月的第一天
            }
        }
        else
        {
            // In daily mode, archiving is due once the period in days, less 180 minutes, has
            // passed. Example: a period of 7 triggers after 6 days and 21 hours. The margin keeps
            // a daily scheduler that runs slightly early from skipping a whole cycle.
            if(today.getTime() - archivetime.getTime() > archiveperiod*IConstants.ONE_DAY - 180*IConstants.ONE_MINUTE)
            {
                isOntime = true;
            }
        }
        if(isOntime)
        {
            if(archivetype == 1)
            {
                // The cutoff is archiveCalendar formatted as yyyy-MM-dd and used as an exclusive
                // upper bound with no lower bound. In monthly mode this is the adjusted month
                // start; in daily mode it is the date of the previous archive. Rows are deleted
                // only after the export succeeds, and the archive time is saved only when both
                // steps succeed.
                if(exportLog(null, sdf.format(archiveCalendar.getTime())) && deleteLog(null, sdf.format(archiveCalendar.getTime())))
                {
                    saveArchivetime(todayCalendar.getTime());
                }
            }
            else
            {
                if(deleteLog(null, sdf.format(archiveCalendar.getTime())))
                {
                    saveArchivetime(todayCalendar.getTime());
                }
            }
        }
        // Pruning runs on every call, whether or not archiving happened.
        File backPath = new File(DirPath.getBackupDir());
        if(backPath.isDirectory())
        {
            for(File file : backPath.listFiles())
            {
                String fileName = file.getName();
                // Backup names are expected to be "yyyy-MM-dd.zip", matching the export folder
                // name. Files whose prefix does not parse throw, are skipped by the empty catch,
                // and are kept.
                if(fileName.endsWith(".zip"))
                {
                    try
                    {
                        Date fileDate = sdf.parse(fileName.substring(0, fileName.length() - 4));
                        // Uses the same 180-minute margin as daily archiving. Example: with a keep
                        // period of 30, a zip is deleted once it is older than 30 days less 3
                        // hours.
                        if(today.getTime() - fileDate.getTime() > archivedeleteperiod*IConstants.ONE_DAY - 180*IConstants.ONE_MINUTE)
                        {
                            file.delete();
                        }
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }

    }

    /**
     * Writes every log type with rows in [begintime, endtime) as CSV files into a folder named
     * after endtime, then zips the folder and deletes it. Either bound may be null, which omits
     * that filter. Returns false on any failure, and the no-argument exportLog then skips
     * deletion.
     */
    public boolean exportLog(String begintime, String endtime)
    {
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = HibernateDataSource.getTransactionSession(trx);
        OutputStreamWriter osw = null;
        try
        {
            String pathName = DirPath.getBackupDir() + File.separator + endtime;
            File srcPath = new File(pathName);
            if (!srcPath.exists())//判断文件夹是否创建，没有创建则创建新文件夹
            {
                srcPath.mkdirs();
            }
            // The lists are filled in pairs, so both sizes agree and i addresses the same log type
            // in every list.
            for (int i = 0; i < sqlList.size() || i < headerList.size(); i++)
            {
                String sql = sqlList.get(i);
                if (begintime != null)
                {
                    // The bounds are compared as text against the yyyy-MM-dd strings. The lower
                    // bound is inclusive and the upper bound is exclusive, so a cutoff of day D
                    // covers everything before midnight of D.
                    sql += " and l." + timeList.get(i) + " >= '" + begintime + "'";
                }
                if (endtime != null)
                {
                    sql += " and l." + timeList.get(i) + " < '" + endtime + "'";
                }
                // For an "authorizea" entry, the approver lookup must be built before its rows are
                // formatted, because getValue reads authorizeaAuthtarMap.
                if(headerList.get(i)[0].equals("authorizea"))
                {
                    authorizea(begintime, endtime, timeList.get(i));
                }
                String countsql = "";
                // The count query reuses everything from the FROM clause onward, including joins
                // and filters, with the select list replaced by count(l.id). If neither "from
                // log_" nor "from sm_syslog" appears, the entry is skipped and no file is written.
                int logTableIndex = sql.indexOf("from log_");
                if(logTableIndex < 0)
                {
                	logTableIndex = sql.indexOf("from sm_syslog");
                }
                if(logTableIndex >= 0)
                {
                    countsql = "select count(l.id) " + sql.substring(logTableIndex);
                    // The count comes back as a single row. Its value is converted through
                    // toString, so any numeric type returned by the driver works.
                    long recordNum = Long.valueOf((session.createSQLQuery(countsql).list().get(0).toString()));
                    if(recordNum == 0)
                    {//如果获取到的数据为0，则跳过本次循环
                        continue;
                    }
                    // Each page holds at most PageNum rows. For example, 70000 rows gives (70000 +
                    // 65533) / 65534 = 2 files.
                    for(int num = 0; num < (recordNum + PageNum - 1) / PageNum; num ++)
                    {
                        String numString = "";
                        if(num == 0)
                        {
                            numString = "";
                        }
                        else
                        {
                            numString = num+1+"";
                        }
                        // Example: tag "document" with num = 1 gives "<endtime
                        // folder>/document2.csv".
                        String fileName = pathName + File.separator + headerList.get(i)[0] + numString +".csv"; //保存的文件路径
                        // Tags that start with "apply" but are not exactly "apply" are written
                        // into an "apply" subfolder of the export folder.
                        if (headerList.get(i)[0].indexOf("apply") == 0 && !headerList.get(i)[0].equals("apply"))
                        {
                            File applyPath = new File(pathName + File.separator + "apply");
                            if (!applyPath.exists())//判断文件夹是否创建，没有创建则创建新文件夹
                            {
                                applyPath.mkdirs();
                            }
                            fileName = pathName + File.separator + "apply" + File.separator + headerList.get(i)[0] + numString +".csv"; //保存的文件路径
                        }
                        File srcFile =  new File (fileName); //将csv文档路径写入创建文件实例
                        // Deleting and recreating the file means the append-mode stream below
                        // starts on an empty file when an export is re-run for the same cutoff.
                        if (srcFile.exists())//文件已存在则先删除，再创建新文件
                        {
                            srcFile.delete();
                        }
                        srcFile.createNewFile();
                        // The CSV is written in GBK, and the separators and line ends are plain
                        // "," and "\n".
                        osw = new OutputStreamWriter(new FileOutputStream(srcFile,true), "GBK");
                        String headers = "";
                        String[] headerArray = headerList.get(i);
                        // Starts at 1 so the tag in element 0 is not written as a column label.
                        for(int j = 1; j < headerArray.length; j++)
                        {//写文件列名
                            headers += headerArray[j] + ",";
                        }
                        if(headers.length() > 0)
                        {
                            headers = headers.substring(0, headers.length() - 1);
                        }
                        osw.write(headers + "\n");
                        // The pages follow l.id order with MySQL-style "limit offset, count". For
                        // example, num = 1 reads "limit 65534, 65534", which is rows 65535 to
                        // 131068.
                        List list = session.createSQLQuery(sql + " order by l.id limit " + (num * PageNum) + ", " + PageNum).list();
                        // For "applyNode", a row whose first two columns equal those of the
                        // previous row has its first five columns left blank. This groups repeated
                        // rows under one heading. The comparison only looks within the current
                        // page.
                        if(headerList.get(i)[0].equals("applyNode"))
                        {
                            for(int row = 0; row < list.size(); row++)
                            {
                                Object[] result = (Object[])list.get(row);
                                Object[] lastResult = null;
                                if(row != 0)
                                {
                                    lastResult = (Object[])list.get(row - 1);
                                }
                                String values = "";
                                if(lastResult != null && lastResult[0].equals(result[0]) && lastResult[1].equals(result[1]))
                                {
                                    values += ",,,,,";
                                    // Column valueIndex is formatted using the label at valueIndex
                                    // + 1, because label element 0 is the tag.
                                    for(int valueIndex = 5; valueIndex < result.length; valueIndex ++)
                                    {
                                        values += getValue(headerList.get(i)[valueIndex + 1], result[valueIndex]) + ",";
                                    }
                                }
                                else
                                {
                                    for(int valueIndex = 0; valueIndex < result.length; valueIndex ++)
                                    {
                                        values += getValue(headerList.get(i)[valueIndex + 1], result[valueIndex]) + ",";
                                    }
                                }
                                if(values.length() > 0)
                                {
                                    values = values.substring(0, values.length() - 1);
                                }
                                osw.write(values + "\n"); //写内容
                            }
                        }
                        else
                        {
                            for(int row = 0; row < list.size(); row++)
                            {
                                Object[] result = (Object[])list.get(row);
                                String values = "";
                                // Extra leading select columns are skipped so that the last
                                // columns line up with the labels. Example: syslog returns 11
                                // columns and its header array has 11 elements, so valueIndex
                                // starts at 11 - 11 + 1 = 1 and the id is dropped. Document
                                // returns 19 columns against 20 elements, so it starts at 0.
                                int valueIndex = result.length - headerList.get(i).length + 1;
                                int valueIndexBegin = valueIndex;
                                for(; valueIndex < result.length; valueIndex ++)
                                {
                                    values += getValue(headerList.get(i)[valueIndex - valueIndexBegin + 1], result[valueIndex]) + ",";
                                }

                                if(values.length() > 0)
                                {
                                    values = values.substring(0, values.length() - 1);
                                }
                                osw.write(values + "\n"); //写内容
                            }
                        }
                        // Each page closes its own writer before the next page reassigns osw. The
                        // finally block closes only the writer that was open when an error
                        // occurred.
                        osw.close(); //关闭流
                    }
                }
            }
            // The folder is zipped first and then removed, so only the archive is left in the
            // backup directory.
            ZipUtil.zip(pathName);//zip打包
            deleteFile(srcPath);////导出完成后，删除csv文件所在文件夹
            return true;
        }
        catch (Throwable e)
        {
            System.out.println("归档日志出错" + e);
            log.error("归档日志出错", e);
            return false;
        }
        finally
        {
            if (osw != null)
            {
                try
                {
                    osw.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                // The transaction is committed even after a failure. It has only been used for
                // selects.
                HibernateDataSource.commitTransaction(trx);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds authorizeaAuthtarMap for authorization records whose "time" column falls in the
     * bounds. Departments (type 1) and users (type 2) are joined into one result by a union. Each
     * row contributes "name(label)", where the label is the localized "department" or "user" text.
     * Rows with a null name add nothing, but the id is still put, with a null value if it has no
     * earlier entry.
     */
    private void authorizea(String begintime, String endtime, String time)
    {
        String auWhereSql = "";
        if(begintime != null)
        {
            auWhereSql += " and au." + time + " >= '" + begintime + "'";
        }
        if(endtime != null)
        {
            auWhereSql += " and au." + time + " < '" + endtime + "'";
        }
        authorizeaAuthtarMap = new HashMap<String, String>();
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = HibernateDataSource.getTransactionSession(trx);
        try
        {
            List authorizeaAuthtarList = session.createSQLQuery(
                "select authorizeaid, code, type from " +
                "(select l.authorizeaid, '" + I18nUtil.getI18NString("department") + "' as type," +
                "(select name from sm_department d where d.code = l.code) as code " +
                "from log_authorizea_authar l, log_authorizea au " +
                "where l.type = 1 and l.authorizeaid = au.id "+auWhereSql+" " +
                "union " +
                "select l.authorizeaid, '" + I18nUtil.getI18NString("user") + "' as type," +
                "(select username from sm_user u where u.useruuid = l.code) as code " +
                "from log_authorizea_authar l, log_authorizea au " +
                "where l.type = 2 and l.authorizeaid = au.id "+auWhereSql+") a"
            ).list();
            for(Object authorizeaAuthtarObject : authorizeaAuthtarList)
            {
                Object[] authorizeaAuthtarObjects = (Object[])authorizeaAuthtarObject;
                String value = authorizeaAuthtarMap.get(authorizeaAuthtarObjects[0].toString());
                if(value == null)
                {
                    if(authorizeaAuthtarObjects[1] != null)
                    {
                        value = authorizeaAuthtarObjects[1].toString() + "(" + authorizeaAuthtarObjects[2] +")";
                    }
                }
                else
                {
                    if(authorizeaAuthtarObjects[1] != null)
                    {
                        // A later row for the same authorizeaid is appended with "; ". Example:
                        // "Sales(department); alice(user)".
                        value = value + "; " + authorizeaAuthtarObjects[1].toString() + "(" + authorizeaAuthtarObjects[2] +")";
                    }
                }
                authorizeaAuthtarMap.put(authorizeaAuthtarObjects[0].toString(), value);
            }
        }
        catch (Throwable e)
        {
            // Failures are only logged. The export then continues with whatever the map holds at
            // that point.
            log.error("归档日志出错", e);
        }
        finally
        {
            try
            {
                HibernateDataSource.commitTransaction(trx);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes rows in [begintime, endtime) from each table in delSqlList, using the same time
     * columns as the export. With auto-commit on, each delete is committed on its own. A failure
     * part-way leaves the earlier deletes in place and returns false.
     */
    public boolean deleteLog(String begintime, String endtime)
    {
        Connection connection = null;
        try
        {
            connection = HibernateDataSource.getConnection();
            Statement statement;
            String sql = "";
            connection.setAutoCommit(true);
            for(int i = 0; i < delSqlList.size(); i++)
            {
                sql = delSqlList.get(i);
                if(begintime != null)
                {
                    // The column is unqualified because the delete statements use no alias.
                    sql += " and " + timeList.get(i) + " >= '" + begintime + "'";
                }
                if(endtime != null)
                {
                    sql += " and " + timeList.get(i) + " < '" + endtime + "'";
                }
                statement = connection.createStatement();
                statement.executeUpdate(sql);
            }

            sql = "delete from log_authorizea_authar where authorizeaid in(select id from log_authorizea where 1=1 ";
            sql += "delete from log_authorizea where 1=1 ";
            sql += "delete from log_apply_offline where applyid in(select id from log_apply where 1=1 ";
            sql += "delete from log_apply_files where applyid in(select id from log_apply where 1=1 ";
            sql += "delete from log_apply_outward where applyid in(select id from log_apply where 1=1 ";
            sql += "delete from log_apply_node_user where nodeid in (select id from log_apply_node where applyid in (select id from log_apply where 1=1 ";
            sql += "delete from log_apply_node where applyid in(select id from log_apply where 1=1 ";
            sql += "delete from log_apply where 1=1 ";

            String whereSql = "";
            if(begintime != null)
            {
                whereSql += " and time >= '" + begintime + "'";
            }
            if(endtime != null)
            {
                whereSql += " and time < '" + endtime + "'";
            }
            return true;
        }
        catch (Throwable e)
        {
            log.error("删除日志出错", e);
            return false;
        }
        finally
        {
            try
            {
                connection.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses a formatter by comparing the column's localized label with known label keys, then
     * falls back to formatting by the value's type. The labels must come from the same I18nUtil
     * lookups used for the headers. Null cells always become an empty string.
     */
    private String getValue(String header, Object value)
    {
        if(value == null)
        {
            return "";
        }

        if(header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_authfor")))//“审批用户”
        {//审批用户
            // The cell holds an authorization id, which is replaced by its approver text. An
            // unknown id gives "".
            String authorizeaAuthtarValue = authorizeaAuthtarMap.get(value.toString());
            if(authorizeaAuthtarValue == null)
            {
                authorizeaAuthtarValue = "";
            }
            return authorizeaAuthtarValue;
        }
        else if(header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_file_power")))//“文件权限”
        {
            // The cell is a comma list of processperview codes. Example: "1,3" becomes "<name of
            // 1>; <name of 3>" after the trailing "; " is removed.
            String perm = "";
            for(String docperm : value.toString().split(","))
            {
                perm += processperviewMap.get(docperm) + "; ";
            }
            if(perm.length() > 2)
            {
                perm = perm.substring(0, perm.length() - 2);
            }
            return perm;
        }
        else if(header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_effective_begintime"))//“生效开始时间”
                 || header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_effective_endtime"))//“生效结束时间”
                 || header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_begintime"))//“开始时间”
                 || header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_endtime")))//“结束时间”
        {
            return getTime(value);
        }
        else if(header.equals(I18nUtil.getI18NString("ExportLogUtil_getValue_filesize")))//“文件大小”
        {
            return formatFileSize(value);
        }

        if(value instanceof String)
        {
            // There is no CSV quoting, so line breaks are removed and ASCII commas are replaced
            // with full-width commas. This keeps every row on one line with the right number of
            // columns.
            String value_ = (String)value;
            if (value_.contains("\r")){
                value_ = value_.replaceAll("\r","");
            }
            if (value_.contains("\n")){
                value_ = value_.replaceAll("\n","");
            }
            if (value_.contains(",")){
                value_ = value_.replaceAll(",","，");
            }
            return value_;
        }
        else if(value instanceof Long || value instanceof Integer || value instanceof BigInteger)
        {
            return value + "";
        }
        else if(value instanceof Boolean)
        {
            // Booleans are written as "1" or "0".
            return ((Boolean)value) ? "1" : "0";
        }
        else if(value instanceof byte[])
        {
            try
            {
                // The charset name is read from the "CharacterSet" resource entry. An unsupported
                // name yields "".
                return new String((byte[]) value, I18nUtil.getI18NString("CharacterSet"));
            }
            catch (Exception e)
            {
                return "";
            }
        }
        return value + "";
    }

    /**
     * Formats a count of seconds as HH:mm:ss. Example: 3725 gives hour 1, remainder 125, minute 2,
     * second 5, so "01:02:05". Hours of 100 or more print with more digits. Non-integer input
     * gives "".
     */
    public static String getTime(Object value)
    {
        if(value == null)
        {
            return "";
        }
        try
        {
            Integer v = Integer.valueOf(value.toString());
            if(v == null)
            {
                return "";
            }
            int hour = v / 3600;
            v = v - hour * 3600;
            int minute = v / 60;
            int sec = v % 60;

            return (hour < 10 ? "0"+ hour : hour) + ":" + (minute < 10 ? "0"+ minute : minute) + ":" + (sec < 10 ? "0"+ sec : sec);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Formats a byte count with two decimal places in the largest unit it strictly exceeds.
     * Example: 1536 / 1024 = 1.5, times 100 is 150, rounded and divided by 100.0 gives "1.5 KB".
     * Exactly 1024 gives "1024 B", and 0 or less gives "".
     */
    public static String formatFileSize(Object value)
    {
        double size = Double.valueOf(value.toString());
        if (size > 1024*1024*1024)
        {
            return Math.round(size/(1024*1024*1024)*100)/100.0 + " GB";
        }
        else if (size > 1024*1024)
        {
            return Math.round(size/(1024*1024)*100)/100.0 + " MB";
        }
        else if (size > 1024)
        {
            return Math.round(size/1024*100)/100.0 + " KB";
        }
        else if (size > 0)
        {
            return (int)size + " B";
        }
        return "";
    }

    /**
     * Changes the archive time on the shared config object itself, then persists it in its own
     * transaction. A failed update is only logged, so the in-memory value may differ from the
     * stored one.
     */
    private void saveArchivetime(Date currentDate)
    {
        EntitySysConfig entitySysConfig = SysConfigUtil.getSysConfig();
        entitySysConfig.setArchivetime(currentDate);
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = HibernateDataSource.getTransactionSession(trx);
        try
        {
            session.update(entitySysConfig);
        }
        catch (Throwable e)
        {
            log.error("归档日志出错", e);
        }
        finally
        {
            try
            {
                HibernateDataSource.commitTransaction(trx);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth-first, so a folder's contents go before the folder itself. File.delete does
     * not remove a non-empty folder.
     */
    private void deleteFile(File srcFile)
    {
        if(srcFile.isDirectory())
        {
            File[] fl = srcFile.listFiles();
            for (int i = 0; i < fl.length; i++) {
                this.deleteFile(fl[i]);
            }
        }
        srcFile.delete();
    }
}
