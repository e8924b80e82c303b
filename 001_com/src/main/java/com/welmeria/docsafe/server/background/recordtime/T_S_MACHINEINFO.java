/*
 * Carries the hardware details a client machine reports (time, name, operating system, CPU,
 * memory, client version, serial and a list of IP/MAC pairs) and writes them into sm_computer
 * records through Hibernate. insertIntoDB refreshes the record found by a machine ID. reg
 * registers a machine under a given ID and answers with a numeric status code. levelreg matches by
 * serial and MAC instead, creates a record with a generated ID when nothing matches, and answers
 * with a localized message. The setters and setC_ipmac must fill the fields before any of these
 * runs, because each of the three opens its own transaction and commits it in a finally block;
 * toXml writes the same fields back out as an XML fragment.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityComputer;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.license.LicenseManager;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.UUIDUtil;
import com.welmeria.docsafe.server.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class T_S_MACHINEINFO extends PersistenceObject implements
		java.io.Serializable 
{
	private static Logger log = Logger.getLogger(T_S_MACHINEINFO.class);
	private String c_time;
	private String c_name;
	private String c_oper;	
	private String c_cpu; // cpu(主频)
	private String c_mem; // 内存(容量)
	private String c_clientver; //客户端程序的版本号
	/**
	 * Each entry is a map with keys "c_ip" and "c_mac", added one pair per setC_ipmac call;
	 * insertion order decides the order of the joined ip, mac and ipmac strings built below.
	 */
	private List<Map> c_ipmac = new ArrayList<Map>();
	
	private String c_serial;  //序列号

	/**
	 * Updates the sm_computer row whose jxjbh equals machineID only when exactly one row matches;
	 * zero or several matches write nothing. On an exception the transaction is rolled back and
	 * the error logged, and the finally block still calls commit.
	 */
	@Override
	public void insertIntoDB( String machineID )
	{
		Transaction trx = HibernateDataSource.startTransaction( );
		Session session = HibernateDataSource.getTransactionSession( trx );
		try  
		{		
			List list = session.createCriteria( EntityComputer.class )
			.add( Restrictions.eq( "jxjbh", machineID )).list();
			if( list.size( ) == 1 )
			{
				EntityComputer machineinfo = (EntityComputer) list.get( 0 );
				// c_time must be epoch milliseconds as a numeric string; a value Long cannot parse
				// throws and lands in the catch block before anything is updated.
				machineinfo.setZjzxzj( new Date( new Long( DocsafeUtility.space2Null(c_time)).longValue() ));
				machineinfo.setJxjm( DocsafeUtility.space2Null(c_name) );
				machineinfo.setCzxt( DocsafeUtility.space2Null(c_oper) );
				machineinfo.setCpu( DocsafeUtility.space2Null(c_cpu) );
				machineinfo.setNc( DocsafeUtility.space2Null(c_mem) );
				machineinfo.setClientver( DocsafeUtility.space2Null(c_clientver) );
				// The serial is filled only when the record has none, so a serial already stored
				// is kept even if the client later reports a different one.
				if ( Utility.isNull(machineinfo.getXlh()) )
				{
					machineinfo.setXlh(DocsafeUtility.space2Null( c_serial ));
				}					
				String ip = "";
				String mac = "";
				for( Iterator iterator = c_ipmac.iterator( ) ; 
				iterator.hasNext( ); )
				{
					Map map = (Map) iterator.next( );
					ip += map.get( "c_ip") + ", ";	
					mac += map.get( "c_mac") + ", ";	
				}
				// Both strings are empty only when c_ipmac has no entries, in which case the
				// stored address columns stay as they were.
				if ( ip.length() > 0 && mac.length() > 0 )
				{
					ip = ip.substring(0, ip.length() - 2);
					mac = mac.substring(0, mac.length() - 2);
					// The ipmac column is rebuilt only when the joined ip or mac differs from the
					// stored value or the stored value is null.
					if ( machineinfo.getIp() == null || !machineinfo.getIp().equals(ip)
							|| machineinfo.getMac() == null || !machineinfo.getMac().equals(mac) )
					{
						//ip和mac有变化,重新设置ip+mac字段
						String ipmac = "";
						for( Iterator iterator = c_ipmac.iterator( ) ; 
						iterator.hasNext( ); )
						{
							Map map = (Map) iterator.next( );
							ipmac += map.get( "c_ip") + ",";	
							ipmac += map.get( "c_mac") + ";";	
						}
						ipmac = ipmac.substring(0, ipmac.length()-1);
						machineinfo.setIpmac(ipmac);
					}
				}
				session.update( machineinfo );
			}			
		}catch (Exception e)
		{
			try {
				HibernateDataSource.rollbackTransaction( trx );
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			log.error( e );
		}finally
		{
			try {
				HibernateDataSource.commitTransaction( trx );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * 当与读取到的硬件识别码在服务器中找不到的这一事件发生时
	 * client向服务器发送该机的信息进行注册
	 * @param machineID
	 * @return
	 */
	public String reg( String machineID )
	{
		
		Transaction trx = HibernateDataSource.startTransaction( );
		Session session = HibernateDataSource.getTransactionSession( trx );
		
		// Return codes: "0" for the history-query license or any exception, "4" when config row 1
		// has isaddclient 2, "2" for an active machine with bindstatus 1 or 2, "3" when the client
		// limit is reached, and "1" otherwise.
		boolean isHistoryQuery = LicenseManager.isHistoryQueryVersion();
		
		if( isHistoryQuery )
		{
			return "0";
		}
		
		// The config row is loaded outside the try block, so a failure here is thrown to the
		// caller rather than mapped to "0".
		EntitySysConfig sysConfig = (EntitySysConfig) session.load(EntitySysConfig.class, 1L);
		if( sysConfig.getIsaddclient() == 2 )
		{
			return "4";
		}
				
		try
		{			
			/*查询是否已经存在该计算机*/
			List list = session .createCriteria( EntityComputer.class )
			.add( Restrictions.eq( "jxjbh", machineID )) .list( );
			// A machine that exists and is not status "3" is answered at once, without counting
			// licenses; a status-"3" row falls through so it can be reactivated further down.
			if( list.size( ) == 1 )
			{
				EntityComputer machineinfo = (EntityComputer) list.get( 0 );
				if ( machineinfo.getStatus() == null ||!machineinfo.getStatus().equals("3"))
				{
					//如果已经存在且不在注销状态,则按绑定状态返回
					if( machineinfo.getBindstatus() != null&&(machineinfo.getBindstatus().toString().equals("1") || machineinfo.getBindstatus().toString().equals("2")))
					{
						return  "2";	
					}
					return "1";
				}
			}

			/*查询当前已存在客户端数目*/
			SQLQuery sql = session.createSQLQuery("select count(*) num from sm_computer where status is null or status!=3");
			List listnum = sql.list();
			Object computercount = listnum.get(0);
			int currentnum = Integer.parseInt(computercount.toString());
			
			int limitnum = GlobalPara.getInstance().getLimitClient();
			// With a limit of 50 and 50 active rows this returns "3"; the check runs before
			// reactivation, so a deregistered machine also needs a free slot.
			if( currentnum >= limitnum )
			{
				return "3";
			}

			// The same lookup is repeated; at this point only a status-"3" row can match, and it
			// is reactivated by clearing its status to null.
			list = session .createCriteria( EntityComputer.class )
			.add( Restrictions.eq( "jxjbh", machineID )) .list( );
			if( list.size( ) == 1 )
			{
				EntityComputer machineinfo = (EntityComputer) list.get( 0 );
				if ( machineinfo.getStatus()!=null&&machineinfo.getStatus().equals("3"))
				{
					//如果已经存在且在注销状态,则修改为允许正常登陆的用户名
					machineinfo.setStatus(null);
					session.update(machineinfo);
					return  "1";	
				}
			}			
			
			// No row exists for machineID, so a new one is created with default policy 1.
			EntityComputer machineinfo = new EntityComputer();
			machineinfo.setJxjbh( machineID );
			machineinfo.setZjzxzj( new Date( new Long( DocsafeUtility.space2Null(c_time)).longValue() ));
			machineinfo.setJxjm( DocsafeUtility.space2Null(c_name) );
			machineinfo.setCzxt( DocsafeUtility.space2Null(c_oper) );
			machineinfo.setCpu( DocsafeUtility.space2Null(c_cpu) );
			machineinfo.setNc( DocsafeUtility.space2Null(c_mem) );			
			machineinfo.setClientver( DocsafeUtility.space2Null(c_clientver) );
			machineinfo.setXlh(DocsafeUtility.space2Null(c_serial));
			/* 设置默认策略为1*/
			machineinfo.setPolicyid(1L);
			
			
			// New records get the ip and mac columns plus ipmacdisplay in "ip,mac;ip,mac" form.
			String ip = "", mac = "", ipmacdisplay = "";
			for( Map map : c_ipmac )
			{
				ip = ip + map.get( "c_ip") + ", ";
				mac = mac + map.get("c_mac") + ", ";
				
				ipmacdisplay += map.get("c_ip") + ",";	
				ipmacdisplay += map.get("c_mac") + ";";	
			}
			if ( ipmacdisplay.length() > 0 )
			{
				ip = ip.substring(0, ip.length() - 2);
				mac = mac.substring(0, mac.length() - 2);
				ipmacdisplay = ipmacdisplay.substring(0, ipmacdisplay.length()-1);
				
				machineinfo.setIp(ip);
				machineinfo.setMac(mac);
				machineinfo.setIpmacdisplay(ipmacdisplay);
			}
			session.save( machineinfo );
			
			return "1";	
		}
		catch (Exception e)
		{
			// Any failure answers "0", and the finally block still commits.
			log.error( e );
			return "0";
		}finally
		{
			try {
				HibernateDataSource.commitTransaction( trx );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 升级版本客户端注册
	 * @return
	 */
	public String levelreg(){
		// Registers an upgraded client that sends no machine ID: it looks for an existing row by
		// serial and MAC and otherwise creates one. It returns a localized message, or the bare
		// row id when the match is neither deregistered nor installtype "1".
		Transaction trx = HibernateDataSource.startTransaction( );
		Session session = HibernateDataSource.getTransactionSession( trx );
		String result="";
		boolean isHistoryQuery = LicenseManager.isHistoryQueryVersion();
		if( isHistoryQuery )
		{
			return I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_query");
		}
		EntitySysConfig sysConfig = (EntitySysConfig) session.load(EntitySysConfig.class, 1L);
		if( sysConfig.getIsaddclient() == 2 )
		{
			return I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_addclient");
		}
				
		try
		{			
			/*查询当前已存在客户端数目*/
			SQLQuery sql = session.createSQLQuery("select count(*) num from sm_computer where status is null or status!=3");
			List listnum = sql.list();
			Object computercount = listnum.get(0);
			int currentnum = Integer.parseInt(computercount.toString());
			int limitnum = GlobalPara.getInstance().getLimitClient();
			// The limit check runs before matching, so even an already registered machine is
			// refused once the count reaches the limit.
			if( currentnum >= limitnum )
			{
				return I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_outof_licNum");
			}
			/**
			 * ips和macs判空
			 */
			if(c_ipmac.isEmpty()){
				return I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_content_error");
			}
			List<String> params = new ArrayList<String>();
			String querystring="";
			// The always-true "1=1" lets the MAC clauses be appended with "and" when no serial is
			// given.
			if(Utility.isNull(c_serial)){
				querystring="select id, installtype,status from sm_computer where 1=1 ";
			}else{
				querystring="select id, installtype,status from sm_computer where xlh = ? ";
				params.add(c_serial);
			}
			String macstring="";
			for(int i=0;i<c_ipmac.size();i++){
				if(!Utility.isNull(c_ipmac.get(i))){
					// Each pair adds two placeholders, both bound to the same MAC wrapped in %,
					// which matches it anywhere inside the ipmac or the mac column.
					macstring+=" ipmac like ? or mac like ? or ";
					params.add("%"+c_ipmac.get(i).get("c_mac")+"%");
					params.add("%"+c_ipmac.get(i).get("c_mac")+"%");
				}
			}
			// Cuts the final "or " and leaves a trailing space, which is harmless before ")".
			if(macstring.length()>3){
				macstring=macstring.substring(0,macstring.length()-3);
			}
			// With serial S and one MAC M this gives "... where xlh = ? and ( ipmac like ? or mac
			// like ? ) order by id" with parameters [S, %M%, %M%].
			querystring=querystring+(macstring.length()>0?("and ("+macstring+")"):"");
			querystring=querystring+" order by id";
			//查询是否已经存在该计算机
			SQLQuery query = session.createSQLQuery( querystring );
			// Placeholders are bound in list order, so the serial has to go into params before the
			// MAC values, as it does above.
			for(int i=0;i<params.size();i++){
				query.setString(i, params.get(i));
			}
			List jxjbhList = query.list( );
			
			if( jxjbhList.size( ) > 0)
			{
				// Only the lowest-id match is used; the columns are [0] id, [1] installtype, [2]
				// status.
				Object[] jxjInfo=(Object [])jxjbhList.get(0);
				// A deregistered row (status 3) is reactivated here by setting status to 1, where
				// reg sets it to null.
				if(jxjInfo[2]!=null&&jxjInfo[2].toString().equals("3")){
					session .createSQLQuery( "update sm_computer set status = 1 where id = "+jxjInfo[0]) .executeUpdate( );
					result=I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_success", jxjInfo[0]);
				}else if(jxjInfo[1]!=null&&jxjInfo[1].equals("1")){
					result=I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_hasreged", jxjInfo[0]);
				}else{
					result=jxjInfo[0].toString();
				}
			}else{
				
				EntityComputer machineinfo = new EntityComputer();
				machineinfo.setJxjbh( UUIDUtil.getUUID() );
				machineinfo.setZjzxzj( new Date( new Long( DocsafeUtility.space2Null(c_time)).longValue() ));
				machineinfo.setJxjm( DocsafeUtility.space2Null(c_name) );
				machineinfo.setCzxt( DocsafeUtility.space2Null(c_oper) );
				machineinfo.setCpu( DocsafeUtility.space2Null(c_cpu) );
				machineinfo.setNc( DocsafeUtility.space2Null(c_mem) );			
				machineinfo.setClientver( DocsafeUtility.space2Null(c_clientver) );
				machineinfo.setXlh(DocsafeUtility.space2Null(c_serial));
				/* 设置默认策略为1*/
				machineinfo.setPolicyid(1L);
				machineinfo.setInstalltype("1");
				
				String ip = "", mac = "", ipmacdisplay = "";
				for( Map map : c_ipmac )
				{
					ip = ip + map.get( "c_ip") + ", ";
					mac = mac + map.get("c_mac") + ", ";
					
					ipmacdisplay += map.get("c_ip") + ",";	
					ipmacdisplay += map.get("c_mac") + ";";	
				}
				if ( ipmacdisplay.length() > 0 )
				{
					ip = ip.substring(0, ip.length() - 2);
					mac = mac.substring(0, mac.length() - 2);
					ipmacdisplay = ipmacdisplay.substring(0, ipmacdisplay.length()-1);
					
					machineinfo.setIp(ip);
					machineinfo.setMac(mac);
					machineinfo.setIpmacdisplay(ipmacdisplay);
				}
				session.save( machineinfo );
				// The id passed to the message is the one Hibernate assigned during save.
				result=I18nUtil.getI18NString("T_S_MACHINEINFO_levelreg_success", machineinfo.getId());
			}		
		}
		catch (Exception e)
		{
			log.error( e );
			// The exception text itself becomes the returned result.
			result=e.toString();
		}finally
		{
			try {
				HibernateDataSource.commitTransaction( trx );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public String getC_time() {
		return c_time;
	}

	public void setC_time(String c_time) {
		this.c_time = c_time;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_oper() {
		return c_oper;
	}

	public void setC_oper(String c_oper) {
		this.c_oper = c_oper;
	}

	public String getC_cpu() {
		return c_cpu;
	}

	public void setC_cpu(String c_cpu) {
		this.c_cpu = c_cpu;
	}

	public String getC_mem() {
		return c_mem;
	}

	public void setC_mem(String c_mem) {
		this.c_mem = c_mem;
	}

	/**
	 * Appends a pair instead of replacing the list, so repeated calls accumulate entries and keep
	 * duplicates.
	 */
	public void setC_ipmac(String c_ip, String c_mac)
	{
		Map map = new HashMap();
		map.put("c_ip", c_ip);
		map.put("c_mac", c_mac);		
		c_ipmac.add( map );
	}
	
	public List<Map> getC_ipmac()
	{
		return c_ipmac;
	}
	
	/**
	 * Field values are inserted as they are, so a null field appears as the text "null"; the
	 * client version is not written.
	 */
	public String toXml()
	{
		StringBuffer sb = new StringBuffer( );
		sb.append( "<t_s_machineinfo>\n");
		sb.append( "\t<c_time>" + c_time + "</c_time>\n" );
		sb.append( "\t<c_name>" + c_name + "</c_name>\n" );
		sb.append( "\t<c_oper>" + c_oper + "</c_oper>\n" );
		sb.append( "\t<c_cpu>" + c_cpu + "</c_cpu>\n" );
		sb.append( "\t<c_mem>" + c_mem + "</c_mem>\n" );
		sb.append( "\t<c_ipmac>\n" );
		for( Map ipmac : c_ipmac )
		{
			sb.append( "\t\t<c_ls>\n" );
			sb.append( "\t\t\t<c_ip>" + ipmac.get( "c_ip" ) + "</c_ip>\n" );
			sb.append( "\t\t\t<c_mac>" + ipmac.get("c_mac") + "</c_mac>\n" );
			sb.append( "\t\t</c_ls>\n" );
		}
		sb.append( "\t</c_ipmac>\n" );
		sb.append("\t<c_serial>" + c_serial + "</c_serial>\n");
		sb.append( "</t_s_machineinfo>" );
		
		return new String(sb);
	}

	public String getC_clientver() {
		return c_clientver;
	}

	public void setC_clientver(String c_clientver) {
		this.c_clientver = c_clientver;
	}

	public String getC_serial() {
		return c_serial;
	}

	public void setC_serial(String c_serial) {
		this.c_serial = c_serial;
	}	
}
