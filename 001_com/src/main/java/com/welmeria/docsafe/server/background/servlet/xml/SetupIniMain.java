/*
 * Builds, for one user or machine, the t_policy_main XML policy document that a client receives.
 * The data comes from strategy, user, computer, print, mail and system-config tables read through
 * Hibernate. init clears and refills a set of static maps and preformatted fragment strings inside
 * one transaction. getXml triggers init when the cache looks empty, resolves the caller to a user
 * id, and has generateMachineStrategyXml stitch the schedule, mdess, mdmu, mdvpn and mdasset
 * sections from those caches. Fragments carry $movemed$ and $onlydecrypt$ placeholders that are
 * filled per user. All state is static, and the entry points share the class lock with init, so a
 * rebuild and a read cannot interleave through them.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import java.util.Base64;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntityServer;
import com.welmeria.docsafe.server.entity.EntityStrategyAuth;
import com.welmeria.docsafe.server.entity.EntityStrategyDirCopyDir;
import com.welmeria.docsafe.server.entity.EntityStrategyDirCopySuff;
import com.welmeria.docsafe.server.entity.EntityStrategyDocBackup;
import com.welmeria.docsafe.server.entity.EntityStrategyDocBackupPath;
import com.welmeria.docsafe.server.entity.EntityStrategyDocBackupSuff;
import com.welmeria.docsafe.server.entity.EntityStrategyEncryptProcess;
import com.welmeria.docsafe.server.entity.EntityStrategyFileGuard;
import com.welmeria.docsafe.server.entity.EntityStrategyGateWay;
import com.welmeria.docsafe.server.entity.EntityStrategyGatewayPolicy;
import com.welmeria.docsafe.server.entity.EntityStrategyHook2Process;
import com.welmeria.docsafe.server.entity.EntityStrategyMDVpn;
import com.welmeria.docsafe.server.entity.EntityStrategyMDVpnControl;
import com.welmeria.docsafe.server.entity.EntityStrategyMDVpnWhite;
import com.welmeria.docsafe.server.entity.EntityStrategyOleProcess;
import com.welmeria.docsafe.server.entity.EntityStrategyProcessStart2;
import com.welmeria.docsafe.server.entity.EntityStrategyServerBackup;
import com.welmeria.docsafe.server.entity.EntityStrategyUnEncryptPath;
import com.welmeria.docsafe.server.entity.EntityStrategyUsbCopy;
import com.welmeria.docsafe.server.entity.EntityStrategyUsbCopySuff;
import com.welmeria.docsafe.server.entity.EntityStrategyWhiteAntiProcess;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

/**
 * Holds only static state and static methods; callers reach it through getXml and reset, and both
 * take the same class lock as init.
 */
public class SetupIniMain {
	
	/**
	 * Maps a user id string from sm_computer to its bindstatus value; it is refilled on each init.
	 */
	private static final Map<String, String> bindstatusMap = new HashMap<String, String>();
	/**
	 * Maps a user id to the list of strategy id strings that apply to it, in the order the
	 * combined assignment query returns them. That order decides which parameter strategy wins in
	 * getStrategyParaXml.
	 */
	private static final Map<String, List> userStrategyMap = new HashMap<String, List>();
	/**
	 * Maps a machine number (jxjbh) to the user id on its computer row. A key that is present with
	 * a null value is how getXml recognises a registered machine that has no user.
	 */
	private static final Map<String, String> machineUserMap = new HashMap<String, String>();
	/**
	 * Maps a user id to the jxjbh of its computer, with one entry per sm_user row from the left
	 * join.
	 */
	private static final Map<String, String> userMachineMap = new HashMap<String, String>();
	/**
	 * Maps a user uuid to a user id; getXml uses it when the caller passes useruuid.
	 */
	private static final Map<String, String> userMap = new HashMap<String, String>();
	private static final Map<String, String> machineServerMap = new HashMap<String, String>();
	/**
	 * Maps a user id to a prebuilt count/lst fragment of removable media ids, which getXml
	 * substitutes for $movemed$.
	 */
	private static final Map<String, String> userMovemedMap = new HashMap<String, String>();
	/**
	 * Maps a user id to a ten-element array of department and user columns; the index layout is
	 * given where the map is filled in init.
	 */
	private static final Map<String, String[]> userInfoMap = new HashMap<String, String[]>();
	/**
	 * Maps a fixed-type strategy id to the fragment written when the user has that strategy.
	 */
	private static final Map<String, String> policyMap = new HashMap<String, String>();	
	/**
	 * Counterpart of policyMap: holds the fragment emitted for a fixed strategy id that the user
	 * is not assigned.
	 */
	private static final Map<String, String> policyNullMap = new HashMap<String, String>();
	/**
	 * Maps a sort key to a map of strategy id to fragment for parameter-type strategies. Gateway,
	 * document backup and VPN also store a second, settings-only fragment under a literal key.
	 */
	private static final Map<String, Map<String, String>> strategyParaMap = new HashMap<String, Map<String, String>>();
	/**
	 * Maps a sort key to the default fragment used when none of the user's strategies has a
	 * fragment under that sort.
	 */
	private static final Map<String, String> strategyParaNullMap = new HashMap<String, String>();
	/**
	 * Maps a process-type strategy id to its process entry fragment, which still contains the
	 * $onlydecrypt$ placeholder.
	 */
	private static final Map<String, String> strategyEncryptMap = new HashMap<String, String>();	
	/**
	 * Maps a user id to the strategy ids that user received with decryptProcess equal to 1. These
	 * decide whether $onlydecrypt$ becomes 1 or 0 for that user.
	 */
	private static final Map<String, Map<String, String>> strategyEncryptDecryptMap = new HashMap<String, Map<String, String>>();
	/**
	 * Maps a user id to a ready printctltype element; the next two maps hold the enprintlst
	 * element and the printlog/shadow elements from the same sm_strategyprint row.
	 */
	private static final Map<String, String> ctltypeMap = new HashMap<String, String>();
	private static final Map<String, String> printMap = new HashMap<String, String>();
	private static final Map<String, String> auditPrintMap = new HashMap<String, String>();
	/**
	 * Maps a user id to accumulated <ls> entries of printer names.
	 */
	private static final Map<String, StringBuffer> printListMap = new HashMap<String, StringBuffer>();
	/**
	 * Maps a user id to the mail settings fragment: allowmodify, server, port and account.
	 */
	private static final Map<String, String> mailPortMap = new HashMap<String, String>();
	/**
	 * Maps a user id to accumulated <ls> entries of mail recipients.
	 */
	private static final Map<String, StringBuffer> mailReceiveListMap = new HashMap<String, StringBuffer>();
	/**
	 * Holds the deptkey of department 1, written as topkey for every user. Null marks a missing or
	 * failed init, which makes getXml retry and then return an empty string.
	 */
	private static String deptTopKey;
	/**
	 * System-config row 1 and the full server list, kept for the fragment builders that run later
	 * in init and during XML generation.
	 */
	private static EntitySysConfig entitySysConfig;
	private static List serverList;
	/**
	 * Maps a usercomputer.uid key to accumulated Windows account entries; generateScheduleXml
	 * reads it by user id.
	 */
	private static Map<String, StringBuffer> windowsuserMap = new HashMap<String, StringBuffer>();

	/**
	 * Maps the string I18nUtil returns for each process_type key to a class code from "1" to "6";
	 * getProcessString looks the strategy sort up here to fill procclass.
	 */
	public final static Map processClass = new HashMap();

	/**
	 * Fragments precomputed by initScheduleXml from the server list, system config and GlobalPara;
	 * every user reuses them unchanged until the next init.
	 */
	private static String schedule_server;
	private static String schedule_client_1;
	private static String schedule_fbackup;
	private static String schedule_safe;
	private static String mdess_offlinetime;
	private static String schedule_visitrule;

	static {
		// Filled once at class load rather than in init, so a reset does not refresh these keys.
		processClass.put(I18nUtil.getI18NString("process_type_1"), "1");
		processClass.put(I18nUtil.getI18NString("process_type_2"), "2");
		processClass.put(I18nUtil.getI18NString("process_type_3"), "3");
		processClass.put(I18nUtil.getI18NString("process_type_4"), "4");
		processClass.put(I18nUtil.getI18NString("process_type_5"), "5");
		processClass.put(I18nUtil.getI18NString("process_type_6"), "6");
	}
	
	/**
	 * Rebuilds every cache from the database: it clears the maps, runs the queries in one
	 * transaction, and turns rows into lookup maps and preformatted fragments. The loads at the
	 * top of the try block must precede the builders, because generateStrategyParaNullXml and
	 * initScheduleXml read entitySysConfig and serverList.
	 */
	private synchronized static void init() {
		// Clearing first keeps entries for deleted users or strategies from surviving a reset. The
		// schedule fragment strings are not cleared here; they are reassigned later by
		// initScheduleXml.
		bindstatusMap.clear();
		userMovemedMap.clear();
		userStrategyMap.clear();
		machineUserMap.clear();
		userMachineMap.clear();
		userMap.clear();
		userInfoMap.clear();
		policyMap.clear();
		policyNullMap.clear();
		strategyParaMap.clear();
		strategyParaNullMap.clear();
		strategyEncryptMap.clear();
		strategyEncryptDecryptMap.clear();
		ctltypeMap.clear();
		printMap.clear();
		auditPrintMap.clear();
		printListMap.clear();
		mailPortMap.clear();
		mailReceiveListMap.clear();
		windowsuserMap.clear();

		// All reads share one Hibernate transaction, which is committed in the finally block
		// whether or not loading failed.
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
	        
			// The department with id 1 supplies the top key. session.load may return a proxy, so a
			// missing row surfaces when getDeptkey runs, and the exception lands in the catch
			// block.
			EntityDepartment dept = (EntityDepartment)session.load(EntityDepartment.class, 1L);
	        deptTopKey = dept.getDeptkey();
			
		    // Each computer row yields a bindstatus entry and triggers the removable media
		    // fragment for its user.
		    List machinelist = session.createSQLQuery("select userid, bindstatus from sm_computer").list();
		    
		    // Computes effective assignments as rows of (userid, strategyid, decryptProcess). A
		    // group strategy survives unless one of three direct rows exists: an apply-0 row with
		    // the same decryptProcess, an apply-1 row with a different decryptProcess, or an
		    // apply-1 parameter strategy of the same sort. The union then adds every direct
		    // apply-1 row and drops exact duplicate triples.
		    List userStrategyList = session.createSQLQuery(
		    	"select sgu.userid, sgs.strategyid, sgs.decryptProcess from  sm_strategygrouptouser sgu, sm_strategygrouptostrategy sgs where sgu.strategygroupid = sgs.strategygroupid " +
		    	"and not EXISTS( select su.userid from sm_strategytouser su where su.apply = 0 and su.userid=sgu.userid and su.strategyid=sgs.strategyid and su.decryptProcess=sgs.decryptProcess ) " +
		    	"and not EXISTS( select su.userid from sm_strategytouser su where su.apply = 1 and su.userid=sgu.userid and su.strategyid=sgs.strategyid and su.decryptProcess!=sgs.decryptProcess ) " +
		    	"and not EXISTS( " +
		    	"	select su.strategyid " +
		    	"	from sm_strategy s, sm_strategytouser su " +
		    	"	where s.id = su.strategyid and s.type='" + I18nUtil.getI18NString("strategy_type_parameter") + "' and su.apply = 1 and su.userid=sgu.userid " +
		    	"     and  EXISTS ( " +
		    	"      select ss.id from sm_strategy ss where ss.id = sgs.strategyid and ss.type='" + I18nUtil.getI18NString("strategy_type_parameter") + "' and s.sort = ss.sort and s.id != ss.id " +
		    	") ) " +
		    	"union " +
		    	"select userid,strategyid, decryptProcess " +
		    	"from sm_strategytouser " +
		    	"where apply = 1"
		    ).list();
		    
		    // Reads jxjbh and userid for every computer, including rows that have no user.
		    List machineUserList = session.createSQLQuery("select jxjbh,userid from sm_computer").list();
		    
		    // The left join keeps users without a computer, and gives them a null jxjbh.
		    List userMachineList = session.createSQLQuery("select u.id, c.jxjbh from sm_user u LEFT JOIN sm_computer c on u.id = c.userid").list();
		    
			// Reads useruuid and id for every user, so getXml can resolve a useruuid to a user id.
			List userList = session.createSQLQuery("select useruuid,id from sm_user").list();

		    // Ordered by id, so fragments are built in a stable order. Each row is (id, name,
		    // type, sort) and is handed to generateStrategyXml.
		    List policylist = session.createSQLQuery("select id,name,type,sort from sm_strategy order by id").list();
		    
		    // Config row 1 is read by the default server-backup fragment, by the schedule
		    // fragments and by generateMdessXml at request time.
		    entitySysConfig = (EntitySysConfig)session.load(EntitySysConfig.class, 1L);
		    
		    // serverList is read only by initScheduleXml, at the end of init.
		    serverList = session.createCriteria(EntityServer.class).list();
		    
			for(Iterator i = machinelist.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				// Computers without a user are skipped. As a result, only users that have a
				// computer get a movemed fragment; the rest fall back to a zero-count list in
				// getXml.
				if (objectArray[0] != null) {
					bindstatusMap.put(objectArray[0].toString(), DocsafeUtility.space2Null(objectArray[1]));
					
					// Runs one query per computer row; a user with several computers rebuilds the
					// same fragment each time.
					generateMovemedXml(session, objectArray[0].toString());
				}
			}

			// Each assignment row adds its strategy to the user's list and, when flagged, to the
			// user's decrypt-only set.
			for(Iterator i = userStrategyList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				
				// Column 2 is decryptProcess; only the text "1" marks the strategy as decrypt-only
				// for this user.
				if (objectArray[2].toString().equals("1")) {
					Map decrypt = strategyEncryptDecryptMap.get((objectArray[0].toString()));
					if (decrypt == null) {
						decrypt = new HashMap();
						strategyEncryptDecryptMap.put(objectArray[0].toString(), decrypt);
					}
					decrypt.put(objectArray[1].toString(), objectArray[2].toString());
				}

				// An id is appended every time it appears. A strategy that reaches the user with
				// two different decryptProcess values is therefore listed twice, which contains
				// checks treat the same as once.
				List strategyList = userStrategyMap.get((objectArray[0].toString()));
				if (strategyList == null) {
					strategyList = new ArrayList();
					userStrategyMap.put(objectArray[0].toString(), strategyList);
				} 
				strategyList.add(objectArray[1].toString());
			}
			
			// Keys and values pass through DocsafeUtility.space2Null before they are stored, so
			// getXml's lookups see the converted values; the two loops below do the same.
			for(Iterator i = machineUserList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				machineUserMap.put(DocsafeUtility.space2Null(objectArray[0]), DocsafeUtility.space2Null(objectArray[1]));
			}	
			
			for(Iterator i = userMachineList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				userMachineMap.put(DocsafeUtility.space2Null(objectArray[0]), DocsafeUtility.space2Null(objectArray[1]));
			}
			
			for(Iterator i = userList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				userMap.put(DocsafeUtility.space2Null(objectArray[0]), DocsafeUtility.space2Null(objectArray[1]));
			}
            
			// Dispatches each strategy row by type. Columns are turned into text through
			// StringBuilder.append, so a null name, type or sort becomes the text "null" instead
			// of throwing.
			for(Iterator i = policylist.iterator(); i.hasNext();) {
				Object object = i.next();
				generateStrategyXml(session, Integer.valueOf((new StringBuilder()).append(((Object[])object)[0]).toString()).intValue(), (new StringBuilder()).append(((Object[])object)[1]).toString(), (new StringBuilder()).append(((Object[])object)[2]).toString(), (new StringBuilder()).append(((Object[])object)[3]).toString());
			}	
			// Defaults are built after the per-strategy fragments, and they need entitySysConfig,
			// which was loaded above.
			generateStrategyParaNullXml();
			
			// Only users with id above 5 get an entry; the others fall back to an all-null array
			// in generateScheduleXml.
			List deptUserlist = session.createSQLQuery("select u.id, d.code, d.name, d.uuid, d.deptkey, u.useruuid, u.username, u.roleid,u.miji,u.userkey,u.password from sm_department d ,sm_user u where u.deptid = d.id and u.id>5 order by u.id").list();
			for(Iterator i = deptUserlist.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				// Array layout: 0 dept code, 1 dept name, 2 dept uuid, 3 deptkey, 4 user uuid, 5
				// username, 6 roleid, 7 miji, 8 userkey, 9 password. generateScheduleXml reads
				// these by position, so a change to the select order must be matched there.
				userInfoMap.put(objectArray[0].toString(), new String[]{(String)objectArray[1], (String)objectArray[2], (String)objectArray[3], (String)objectArray[4], (String)objectArray[5], (String)objectArray[6], objectArray[7].toString(), objectArray[8].toString(), (String)objectArray[9], (String)objectArray[10]});
			}
			
			// Reads one row of print settings per user; a later row for the same user overwrites
			// the earlier one. The Boolean casts require these columns to map to Boolean values.
			List sPrintList = session.createSQLQuery("select sp.userid, sp.ctltype, sp.allowPrint, sp.auditPrint, sp.shadow, sp.shadowtext from sm_strategyprint sp").list();
			for(Iterator i = sPrintList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				if (objectArray[0] != null) {					
	        	    ctltypeMap.put(objectArray[0].toString(), "\t\t\t<printctltype>" + DocsafeUtility.null2Space(objectArray[1]) + "</printctltype>\n");	
					printMap.put(objectArray[0].toString(), "\t\t\t<enprintlst>" + Utility.boolean2String(((Boolean)objectArray[2]).booleanValue()) + "</enprintlst>\n");
					// The printlog fragment also carries the shadow flag and the shadow text, so
					// the three elements travel together.
					auditPrintMap.put(objectArray[0].toString(), "\t\t\t<printlog>" + Utility.boolean2String(((Boolean)objectArray[3]).booleanValue()) + "</printlog>\n" +
																 "\t\t\t<shadow>" + Utility.boolean2String(((Boolean)objectArray[4]).booleanValue()) + "</shadow>\n" +
																 "\t\t\t<shadowtext>" + DocsafeUtility.null2Space(objectArray[5]) + "" + "</shadowtext>\n");	
				}
			}	

			// Printer names accumulate, one <ls> per linked row, so a user can have several
			// allowed printers.
			List sPrintlistList = session.createSQLQuery("select slu.userid, sl.printname from sm_strategyprintlisttouser slu, sm_strategyprintlist sl where slu.printid = sl.id").list();
			for(Iterator i = sPrintlistList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				if (objectArray[0] != null) {					
					StringBuffer buffer = printListMap.get(objectArray[0].toString());
					if (buffer == null) {
						buffer = new StringBuffer();
						printListMap.put(objectArray[0].toString(), buffer);
					}
					buffer.append("\t\t\t\t<ls>\n");
					buffer.append("\t\t\t\t\t<na>" + objectArray[1] + "</na>\n");
					buffer.append("\t\t\t\t</ls>\n");

				}
			}		
						
			// Reads mail settings per user. The port is written as stored, and generateMdessXml
			// supplies port 25 when a user has no row.
			List sMailList = session.createSQLQuery("select sp.userid, sp.allowsetupmailserver, sp.mailserver, sp.port, sp.personmail from sm_strategymail sp").list();
			for(Iterator i = sMailList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				if (objectArray[0] != null) {					
					mailPortMap.put(objectArray[0].toString(), (
							"\t\t\t<allowmodify>" + Utility.boolean2String(((Boolean)objectArray[1]).booleanValue()) + "</allowmodify>\n" +
							"\t\t\t<mailserver>" + DocsafeUtility.null2Space(objectArray[2]) + "</mailserver>\n" +
							"\t\t\t<port>" + DocsafeUtility.null2Space(objectArray[3]) + "</port>\n" +
							"\t\t\t<mailaccount>" + DocsafeUtility.null2Space(objectArray[4]) + "</mailaccount>\n"));	
				}
			}	

			// Recipients accumulate per user as <ls> entries, each holding the mail name and the
			// list's username column.
			List sMailReceiveList = session.createSQLQuery("select slu.userid, sl.mailname, sl.username from sm_strategymailreceivelisttouser slu, sm_strategymailreceivelist sl where slu.mailid = sl.id").list();
			for(Iterator i = sMailReceiveList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				if (objectArray[0] != null) {					
					StringBuffer buffer = mailReceiveListMap.get(objectArray[0].toString());
					if (buffer == null) {
						buffer = new StringBuffer();
						mailReceiveListMap.put(objectArray[0].toString(), buffer);
					}
					buffer.append("\t\t\t\t<ls>\n");
					buffer.append("\t\t\t\t\t<na>" + objectArray[1] + "</na>\n");
					buffer.append("\t\t\t\t\t<ca>" + DocsafeUtility.null2Space(objectArray[2]) + "</ca>\n");
					buffer.append("\t\t\t\t</ls>\n");
				}
			}		
			
			// Reads Windows accounts per computer, joined to the owning user when there is one.
			// For unlinked accounts the left join leaves the username and userid columns null.
			// Entries accumulate under c.uid.
			List windowsuserList = session.createSQLQuery("select c.uid, w.windowsusername, w.ssid, u.username, u.useruuid from usercomputer c, sm_windowsuser w LEFT JOIN sm_user u on w.userid = u.id where w.machineid = c.cid").list();
			for(Iterator i = windowsuserList.iterator(); i.hasNext();) {
				Object object = i.next();
				Object[] objectArray = (Object[])object;
				
				StringBuffer buffer = windowsuserMap.get(objectArray[0].toString());
				if (buffer == null) {
					buffer = new StringBuffer();
					windowsuserMap.put(objectArray[0].toString(), buffer);
				}
				buffer.append("\t\t\t\t<ls>\n");
				buffer.append("\t\t\t\t\t<windowsusername>" + objectArray[1] + "</windowsusername>\n");
				buffer.append("\t\t\t\t\t<ssid>" + objectArray[2] + "</ssid>\n");
				buffer.append("\t\t\t\t\t<username>" + DocsafeUtility.null2Space(objectArray[3]) + "</username>\n");
				buffer.append("\t\t\t\t\t<userid>" + DocsafeUtility.null2Space(objectArray[4]) + "</userid>\n");
				buffer.append("\t\t\t\t</ls>\n");
			}	
			
			// Must run last, because it reads serverList and entitySysConfig, both loaded above.
			initScheduleXml();
		
        } catch (Exception e) {
        	// On any failure, the three values that getXml tests are reset, so the next getXml
        	// call runs init again instead of serving a partial cache.
        	e.printStackTrace();
        	userStrategyMap.clear();
        	policyMap.clear();
        	deptTopKey = null;
        } finally {
        	try {
            	// The commit runs even after a failed load; a failure of the commit itself is only
            	// printed.
            	HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		
	}

	/**
	 * Returns the policy XML for a user, chosen by useruuid or, when useruuid is null, by machine
	 * number; it returns an empty string when neither resolves. It rebuilds the cache first if the
	 * cache looks unloaded, then fills the $movemed$ placeholder for the chosen user.
	 */
	public synchronized static String getXml(String jxjbh, String useruuid) {
		// An empty strategy map, an empty policy map or a null top key all count as not loaded. If
		// the database holds no assignment rows at all, this test stays true and every call
		// reloads.
		if (userStrategyMap.keySet().size() == 0 || policyMap.keySet().size() == 0 || deptTopKey == null) {
			init();	
		}
		String userid = null;
		// useruuid takes priority. Example: an unknown useruuid "u1" with a known jxjbh "M1"
		// leaves userid null here, and the branch below then sets "-2" rather than M1's real user.
		if (useruuid != null) {
			userid = userMap.get(useruuid);	
		} else if (jxjbh != null) {		
			userid = machineUserMap.get(jxjbh);
		}
		// "-2" marks a known machine with no resolved user. It reads whatever the caches hold
		// under "-2", and getTaskXml leaves mdess out of the task list for it.
		if (userid == null) {
			if (jxjbh != null && machineUserMap.containsKey(jxjbh)){
				userid = "-2";
			} else {
				return "";
			}
		} 
		
		// Covers an init that failed during this same call.
		if (deptTopKey == null) {
			return "";
		}

		String xmls = generateMachineStrategyXml(userid);

		// Users without a movemed fragment get a zero-count empty list. String.replace swaps every
		// occurrence of the placeholder.
		if (userMovemedMap.get(userid) == null) {
			xmls = xmls.replace("$movemed$", "\t\t\t<count>0</count>\n\t\t\t<lst>\n\t\t\t</lst>\n");
		} else {
			xmls = xmls.replace("$movemed$", userMovemedMap.get(userid));
		}
		
		return xmls;
	}	
	
	/**
	 * Forces a full rebuild whatever the cache state, and takes the class lock so it cannot
	 * overlap getXml.
	 */
	public synchronized static void reset() {
		init();
	}

	/**
	 * Assembles the document in a fixed section order from the static caches only, so it runs no
	 * queries. A user with no assignments gets an empty list and therefore every default fragment.
	 */
	private static String generateMachineStrategyXml(String userid) {
		List strategyList = userStrategyMap.get(userid);
		if (strategyList == null) {
			strategyList = new ArrayList();
		}
		StringBuffer xmls = new StringBuffer();
		xmls.append("<t_policy_main>\n");
		
		generateScheduleXml(userid, strategyList, xmls);
		generateMdessXml(userid, strategyList, xmls);
		generateMdmuXml(strategyList, xmls);
		generateMdvpnXml(userid, strategyList, xmls);
		generateMdassetXml(strategyList, xmls);

		xmls.append("</t_policy_main>");
		
		return xmls.toString();
	}
	
	/**
	 * b selects the cache: policyMap when the user has the strategy, policyNullMap when not. Ids
	 * missing from sm_strategy give "" either way. Example: id "1" assigned yields
	 * <enself>0</enself>, and unassigned yields <enself>1</enself>.
	 */
	private static String getStrategyXml(String id, boolean b) {
		if (b) {
			return policyMap.get(id) == null ? "" : policyMap.get(id);
		} else {
			return policyNullMap.get(id) == null ? "" : policyNullMap.get(id);
		}
	}
	
	/**
	 * Scans the user's list in order and returns the fragment of the first id stored under this
	 * sort, so only one parameter strategy per sort reaches the client. Example: for list
	 * ["3","88","90"] with both 88 and 90 under the sort, 88 wins. With no match, or with no map
	 * for the sort, the sort's default is returned.
	 */
	private static String getStrategyParaXml(String userid, String sort, List strategyList) {
		Map<String, String> strategyMap = strategyParaMap.get(sort);
		if (strategyMap != null) {
			for(Iterator i = strategyList.iterator(); i.hasNext();) {
				Object policy = i.next();
				if (strategyMap.get(policy) != null) {
					// The gateway fragment embeds process entries in proclst2 that carry
					// $onlydecrypt$, so it is filled for this user before being returned; the
					// other sorts are returned as stored.
					if (sort.equals(I18nUtil.getI18NString("strategysort_Gateway"))) {
						String strategy = strategyMap.get(policy);
						if (strategyEncryptDecryptMap.get(userid) != null && strategyEncryptDecryptMap.get(userid).get(policy) != null) {
							strategy = strategy.replace("$onlydecrypt$", "1");
						} else {
							strategy = strategy.replace("$onlydecrypt$", "0");
						}
						return strategy;
					} else {
						return strategyMap.get(policy);			
					}
				} 
			}
			// A null default would reach StringBuffer.append as the text "null", so each sort
			// passed to this method needs an entry in generateStrategyParaNullXml.
			return strategyParaNullMap.get(sort);
		} else {
			return strategyParaNullMap.get(sort);
		}
	}
	
	/**
	 * Uses the same first-match scan as getStrategyParaXml, but only reports whether any of the
	 * user's strategies has a fragment under the sort.
	 */
	private static boolean isHasStrategyParaXml(String sort, List strategyList) {
		Map strategyMap = strategyParaMap.get(sort);
		if (strategyMap != null) {
			for(Iterator i = strategyList.iterator(); i.hasNext();) {
				Object policy = i.next();
				if (strategyMap.get(policy) != null) {
					return true;		
				} 
			}
			
		}
		return false;
	}
	
	/**
	 * Concatenates the process entries of the user's process-type strategies in list order. Each
	 * entry gets 1 for $onlydecrypt$ when the user received that strategy with decryptProcess 1,
	 * and 0 otherwise. Ids without a process entry contribute nothing, so an empty list gives "".
	 */
	private static String getStrategyEncryptXml(String userid, List strategyList) {
		String strategy = "";
		for(Iterator i = strategyList.iterator(); i.hasNext();) {
			Object policy = i.next();
			if (strategyEncryptMap.get(policy) != null) {
				String xml = strategyEncryptMap.get(policy);
				
				if (strategyEncryptDecryptMap.get(userid) != null && strategyEncryptDecryptMap.get(userid).get(policy) != null) {
					xml = xml.replace("$onlydecrypt$", "1");
				} else {
					xml = xml.replace("$onlydecrypt$", "0");
				}
				
				strategy += xml;
			}
		}
		return strategy;
	}
	
	/**
	 * Stores one default fragment per sort, used when none of the user's strategies supplies one.
	 * Most defaults are empty list elements, so the client still receives each element.
	 */
	private static void generateStrategyParaNullXml() {
		String xmls = "";
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_UnEncryptFolder"), "\t\t\t<noencryptdir>\n\t\t\t</noencryptdir>\n");
		xmls = 		"\t\t\t<insuff>\n" +
					"\t\t\t</insuff>\n" +
					"\t\t\t<inpath>\n" +
					"\t\t\t</inpath>\n";
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_DocBackup"), xmls);
		// The document backup settings default writes backopp 3, freq 60 and history 3.
		xmls = 		"\t\t\t<backopp>3</backopp>\n" +
					"\t\t\t<freq>60</freq>\n" +
					"\t\t\t<history>3</history>\n";
		// Literal keys like this one hold the settings half of a two-part sort.
		// generateStrategyXml and the generate methods use the same literal text, so all three
		// must stay identical.
		strategyParaNullMap.put("文档备份配置", xmls);
		xmls = 		"\t\t\t<proclst>\n" +
					"\t\t\t</proclst>\n" +
					"\t\t\t<iplst>\n" +
					"\t\t\t</iplst>\n";
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_Gateway"), xmls);
		xmls = 		"\t\t\t<entdi>0</entdi>\n";
		strategyParaNullMap.put("安全网关配置", xmls);
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_OLE"), "\t\t\t\t<olelst>\n\t\t\t\t</olelst>\n");
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_WhiteAnti"),"\t\t\t<whiteantilst>\n\t\t\t</whiteantilst>\n");
		// The server-backup default is taken from the system config, which is why this method must
		// run after entitySysConfig is loaded.
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_ServerBackup"), "\t\t<fbackup>\n" +
				"\t\t\t<fserip>" + DocsafeUtility.null2Space(entitySysConfig.getFileserverip()) + "</fserip>\n" +
				"\t\t\t<fserport>" + DocsafeUtility.null2Space(entitySysConfig.getFileserverport()) + "</fserport>\n" +
				"\t\t\t<fbackuppath>" + DocsafeUtility.null2Space(entitySysConfig.getFilepath()) + "</fbackuppath>\n" +
				"\t\t\t<fusername>" + DocsafeUtility.null2Space(entitySysConfig.getFusername()) + "</fusername>\n" +
				"\t\t\t<fpassword>" + DocsafeUtility.null2Space(entitySysConfig.getFpassword()) + "</fpassword>\n" +
				"\t\t\t<outtime></outtime>\n" +
				"\t\t</fbackup>\n");	
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_FileGuard"), "\t\t\t<lst>\n\t\t\t</lst>\n");
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_MDVpn"), 
			"\t\t<iplst>" + "\n" +
			"\t\t</iplst>" + "\n" +
			"\t\t<whiteiplst>" + "\n" +
			"\t\t</whiteiplst>" + "\n" 
		);	
		strategyParaNullMap.put("VPN设置配置", 
				"\t\t<isserver>0</isserver>" + "\n" +
				"\t\t<strongvpn>0</strongvpn>"  + "\n"
			);	
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_Hook2"), "\t\t\t<hook2lst>" + "\n" +
		"\t\t\t</hook2lst>" + "\n");

		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_ProcessStart2"), "\t\t\t<processstart2lst>" + "\n" +
				"\t\t\t</processstart2lst>" + "\n");

		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_Auth"), "\t\t\t<authlst>" + "\n" +
		"\t\t\t</authlst>" + "\n");
		
		
		// The default copy settings write every flag as 0 and an empty suffix list.
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_UsbCopy"), 
			"\t\t\t<usbcopy>" + "\n" +
			"\t\t\t\t<enusbcopy>0</enusbcopy>" + "\n" +
			"\t\t\t\t<usbcopyencrypt>0</usbcopyencrypt>" + "\n" +
			"\t\t\t\t<usbcopydecrypt>0</usbcopydecrypt>" + "\n" +
			"\t\t\t\t<usbcopyhardencrypt>0</usbcopyhardencrypt>" + "\n" +
			"\t\t\t\t<suffixlst></suffixlst>" + "\n" +
			"\t\t\t</usbcopy>" + "\n" );
		
		strategyParaNullMap.put(I18nUtil.getI18NString("strategysort_DirCopy"), 
			"\t\t\t<dircopy>" + "\n" +
			"\t\t\t\t<endircopy>0</endircopy>" + "\n" +
			"\t\t\t\t<dirlst></dirlst>" + "\n" +
			"\t\t\t\t<suffixlst></suffixlst>" + "\n" +
			"\t\t\t</dircopy>" + "\n" );	

	}
	
	/**
	 * Builds and caches the fragments for one strategy row. Parameter strategies go to
	 * strategyParaMap under their sort, process strategies go to strategyEncryptMap, and every
	 * other type goes to the policyMap/policyNullMap pair chosen by id. All keys are the id as a
	 * decimal string, matching the strings stored in userStrategyMap.
	 */
	private static void generateStrategyXml(Session session, long id, String name, String type, String sort) {
		String xmls = "";
	
		if (type.equals((new StringBuilder()).append(I18nUtil.getI18NString("strategy_type_parameter")).toString())) {
			// Each branch below renders the rows linked to this policy id, then stores the result
			// in the sort's map; a sort not listed stores nothing.
			if (sort.equals(I18nUtil.getI18NString("strategysort_UnEncryptFolder"))) {
				List sNoEncryptList = session.createCriteria(EntityStrategyUnEncryptPath.class).add(Restrictions.eq("policyid", id)).list();
				
				xmls = "\t\t\t<noencryptdir>\n";
				for(Iterator i = sNoEncryptList.iterator(); i.hasNext();) {
					EntityStrategyUnEncryptPath sNoEncrypt = (EntityStrategyUnEncryptPath)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<na>" + DocsafeUtility.null2Space(sNoEncrypt.getName()) + "</na>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</noencryptdir>\n";
				
				// The per-sort map is created on first use; later strategies of the same sort add
				// their own entries beside it.
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_UnEncryptFolder"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_UnEncryptFolder"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_Gateway"))) {
				// Processes linked to the gateway are rendered with getProcessString, so the
				// stored fragment keeps their $onlydecrypt$ placeholders. The id is concatenated
				// into the SQL text as a number.
				List gatewayProcessList = session.createSQLQuery("select s.id, s.name, s.type, s.sort from sm_strategygatewayprocess p, sm_strategy s where p.processid = s.id and p.policyid = " + id + " order by s.id").list();
				xmls = "\t\t\t<proclst2>\n";
				for(Iterator i = gatewayProcessList.iterator(); i.hasNext();) {
					Object object = i.next();
					Object[] objectArray = (Object[])object;
					xmls += getProcessString(session, Long.valueOf((new StringBuilder()).append(objectArray[0]).toString()).longValue(), objectArray[1].toString(), objectArray[2].toString(), objectArray[3].toString());
				}
				xmls += "\t\t\t</proclst2>\n";
				
				// Each gateway policy row becomes one <ls>. Any <ls> in proclst2 or iplst makes
				// generateMdessXml write engateway 1.
				List<EntityStrategyGatewayPolicy> gatewayPolicyList = session.createCriteria(EntityStrategyGatewayPolicy.class).add(Restrictions.eq("policyid", id)).list();
				xmls += "\t\t\t<iplst>\n";
				for(Iterator i = gatewayPolicyList.iterator(); i.hasNext();) {
					EntityStrategyGatewayPolicy gatewayPolicy = (EntityStrategyGatewayPolicy)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<name>" + DocsafeUtility.null2Space(gatewayPolicy.getDescr()) + "</name>\n";
					xmls += "\t\t\t\t\t<gip>" + DocsafeUtility.null2Space(gatewayPolicy.getGip()) + "</gip>\n";
					xmls += "\t\t\t\t\t<gport>" + DocsafeUtility.null2Space(gatewayPolicy.getGport()) + "</gport>\n";
					xmls += "\t\t\t\t\t<sip>" + DocsafeUtility.null2Space(gatewayPolicy.getSip()) + "</sip>\n";
					xmls += "\t\t\t\t\t<sport>" + DocsafeUtility.null2Space(gatewayPolicy.getSport()) + "</sport>\n";
					xmls += "\t\t\t\t\t<pass>" + Utility.booleanStr2String(gatewayPolicy.isPass()) + "</pass>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</iplst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_Gateway"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_Gateway"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			
				// Only the first EntityStrategyGateWay row counts. Without a row, the literal-key
				// default of entdi 0 applies.
				List<EntityStrategyGateWay> gatewayList = session.createCriteria(EntityStrategyGateWay.class).add(Restrictions.eq("policyid", id)).list();
				if (gatewayList.size() > 0) {
					EntityStrategyGateWay gateway = gatewayList.get(0);
					xmls = "\t\t\t<entdi>" + Utility.booleanStr2String(gateway.isEntdi()) + "</entdi>\n";
					strategyMap = strategyParaMap.get("安全网关配置");
					if (strategyMap == null) {
						strategyMap = new HashMap();
						strategyParaMap.put("安全网关配置", strategyMap);
					}
					strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
				}
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_DocBackup"))) {
				// Suffixes and paths share one fragment: first insuff, then inpath. Each suffix
				// entry carries an empty lo element.
				List sDocBackupSuffList = session.createCriteria(EntityStrategyDocBackupSuff.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t<insuff>\n";
				for(Iterator i = sDocBackupSuffList.iterator(); i.hasNext();) {
					EntityStrategyDocBackupSuff sDocBackupSuff = (EntityStrategyDocBackupSuff)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<pa>" + DocsafeUtility.null2Space(sDocBackupSuff.getName()) + "</pa>\n";
					xmls += "\t\t\t\t\t<lo></lo>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</insuff>\n";
				
				List sDocBackupPathList = session.createCriteria(EntityStrategyDocBackupPath.class).add(Restrictions.eq("policyid", id)).list();
				xmls += "\t\t\t<inpath>\n";
				for(Iterator i = sDocBackupPathList.iterator(); i.hasNext();) {
					EntityStrategyDocBackupPath sDocBackupPath = (EntityStrategyDocBackupPath)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<pa>" + DocsafeUtility.null2Space(sDocBackupPath.getName()) + "</pa>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</inpath>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_DocBackup"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_DocBackup"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
				
				// The first EntityStrategyDocBackup row supplies backopp, freq and history under
				// the literal key. With no row, the default 3/60/3 fragment is used.
				List sDocBackupList = session.createCriteria(EntityStrategyDocBackup.class).add(Restrictions.eq("policyid", id)).list();
				if (sDocBackupList.size() > 0) {
					EntityStrategyDocBackup sDocBackup = (EntityStrategyDocBackup)sDocBackupList.get(0);
					xmls = 	"\t\t\t<backopp>" + DocsafeUtility.null2Space(sDocBackup.getBackopp()) + "</backopp>\n" +
							"\t\t\t<freq>" + DocsafeUtility.null2Space(sDocBackup.getFreq()) + "</freq>\n" +
							"\t\t\t<history>" + DocsafeUtility.null2Space(sDocBackup.getHistory()) + "</history>\n";

					strategyMap = strategyParaMap.get("文档备份配置");
					if (strategyMap == null) {
						strategyMap = new HashMap();
						strategyParaMap.put("文档备份配置", strategyMap);
					}
					strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
				}
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_OLE"))) {
				// OLE process names are indented one level deeper than the other lists, because
				// the fragment sits inside the ole element.
				List sOLEList = session.createCriteria(EntityStrategyOleProcess.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t\t<olelst>\n";
				for(Iterator i = sOLEList.iterator(); i.hasNext();) {
					EntityStrategyOleProcess sOLE = (EntityStrategyOleProcess)i.next();
					xmls += "\t\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t\t<na>" + DocsafeUtility.null2Space(sOLE.getName()) + "</na>\n";
					xmls += "\t\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t\t</olelst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_OLE"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_OLE"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_WhiteAnti"))) {
				List sWhiteAntiList = session.createCriteria(EntityStrategyWhiteAntiProcess.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t<whiteantilst>\n";
				for(Iterator i = sWhiteAntiList.iterator(); i.hasNext();) {
					EntityStrategyWhiteAntiProcess sWhiteAnti = (EntityStrategyWhiteAntiProcess)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<na>" + DocsafeUtility.null2Space(sWhiteAnti.getName()) + "</na>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</whiteantilst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_WhiteAnti"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_WhiteAnti"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_ServerBackup"))) {
				// A server-backup strategy without a row stores nothing, so its users fall back to
				// the config-based default. In this branch the path comes from entitySysConfig and
				// the other fields come from the strategy row.
				List fbackupList = session.createCriteria(EntityStrategyServerBackup.class).add(Restrictions.eq("policyid", id)).list();
				if (fbackupList.size() > 0) {
					EntityStrategyServerBackup sServerBackup = (EntityStrategyServerBackup)fbackupList.get(0);
					xmls = "\t\t<fbackup>\n" +
					"\t\t\t<fserip>" + DocsafeUtility.null2Space(sServerBackup.getFileserverip()) + "</fserip>\n" +
					"\t\t\t<fserport>" + DocsafeUtility.null2Space(sServerBackup.getFileserverport()) + "</fserport>\n" +
					"\t\t\t<fbackuppath>" + DocsafeUtility.null2Space(entitySysConfig.getFilepath()) + "</fbackuppath>\n" +
					"\t\t\t<fusername>" + DocsafeUtility.null2Space(sServerBackup.getFusername()) + "</fusername>\n" +
					"\t\t\t<fpassword>" + DocsafeUtility.null2Space(sServerBackup.getFpassword()) + "</fpassword>\n" +
					"\t\t\t<outtime></outtime>\n" +
					"\t\t</fbackup>\n";
					Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_ServerBackup"));
					if (strategyMap == null) {
						strategyMap = new HashMap();
						strategyParaMap.put(I18nUtil.getI18NString("strategysort_ServerBackup"), strategyMap);
					}
					strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
				}
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_FileGuard"))) {
				// Each file-guard row yields a name, a desiredaccess and a type element.
				List sFileGuardList = session.createCriteria(EntityStrategyFileGuard.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t<lst>\n";
				for(Iterator i = sFileGuardList.iterator(); i.hasNext();) {
					EntityStrategyFileGuard sFileGuard = (EntityStrategyFileGuard)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<name>" + DocsafeUtility.null2Space(sFileGuard.getName()) + "</name>\n";
					xmls += "\t\t\t\t\t<desiredaccess>" + DocsafeUtility.null2Space(sFileGuard.getDesiredaccess()) + "</desiredaccess>\n";
					xmls += "\t\t\t\t\t<type>" + DocsafeUtility.null2Space(sFileGuard.getType()) + "</type>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</lst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_FileGuard"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_FileGuard"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_MDVpn"))) {
				// Control ranges and white ranges are written into one fragment, in that order,
				// each as ip and port bounds plus a mac.
				List sMDVpnList = session.createCriteria(EntityStrategyMDVpnControl.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t<iplst>\n";
				for(Iterator i = sMDVpnList.iterator(); i.hasNext();) {
					EntityStrategyMDVpnControl sMDVpn = (EntityStrategyMDVpnControl)i.next();
					xmls += "\t\t\t<ls>\n";
					xmls += "\t\t\t\t<ipbegin>" + DocsafeUtility.null2Space(sMDVpn.getBeginip()) + "</ipbegin>\n";
					xmls += "\t\t\t\t<ipend>" + DocsafeUtility.null2Space(sMDVpn.getEndip()) + "</ipend>\n";
					xmls += "\t\t\t\t<portbegin>" + DocsafeUtility.null2Space(sMDVpn.getBeginport()) + "</portbegin>\n";
					xmls += "\t\t\t\t<portend>" + DocsafeUtility.null2Space(sMDVpn.getEndport()) + "</portend>\n";
					xmls += "\t\t\t\t<mac>" + DocsafeUtility.null2Space(sMDVpn.getMac()) + "</mac>\n";
					xmls += "\t\t\t</ls>\n";
				}
				xmls += "\t\t</iplst>\n";

				List sMDVpnWhiteList = session.createCriteria(EntityStrategyMDVpnWhite.class).add(Restrictions.eq("policyid", id)).list();
				xmls += "\t\t<whiteiplst>\n";
				for(Iterator i = sMDVpnWhiteList.iterator(); i.hasNext();) {
					EntityStrategyMDVpnWhite sMDVpnWhite = (EntityStrategyMDVpnWhite)i.next();
					xmls += "\t\t\t<ls>\n";
					xmls += "\t\t\t\t<ipbegin>" + DocsafeUtility.null2Space(sMDVpnWhite.getBeginip()) + "</ipbegin>\n";
					xmls += "\t\t\t\t<ipend>" + DocsafeUtility.null2Space(sMDVpnWhite.getEndip()) + "</ipend>\n";
					xmls += "\t\t\t\t<portbegin>" + DocsafeUtility.null2Space(sMDVpnWhite.getBeginport()) + "</portbegin>\n";
					xmls += "\t\t\t\t<portend>" + DocsafeUtility.null2Space(sMDVpnWhite.getEndport()) + "</portend>\n";
					xmls += "\t\t\t\t<mac>" + DocsafeUtility.null2Space(sMDVpnWhite.getMac()) + "</mac>\n";
					xmls += "\t\t\t</ls>\n";
				}
				xmls += "\t\t</whiteiplst>\n";

				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_MDVpn"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_MDVpn"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			
				// isserver and strongvpn come from the first EntityStrategyMDVpn row and are
				// stored under the literal VPN key.
				List sMDVpnSetupList = session.createCriteria(EntityStrategyMDVpn.class).add(Restrictions.eq("policyid", id)).list();
				if (sMDVpnSetupList.size() > 0) {
					EntityStrategyMDVpn sMDVpnSetup = (EntityStrategyMDVpn)sMDVpnSetupList.get(0);
					xmls = 	"\t\t<isserver>" + Utility.booleanStr2String(sMDVpnSetup.isIsserver()) + "</isserver>\n" +
							"\t\t<strongvpn>" + Utility.booleanStr2String(sMDVpnSetup.isStrongvpn()) + "</strongvpn>\n";
					strategyMap = strategyParaMap.get("VPN设置配置");
					if (strategyMap == null) {
						strategyMap = new HashMap();
						strategyParaMap.put("VPN设置配置", strategyMap);
					}
					strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
				}
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_Hook2"))) {
				// Hook2, ProcessStart2 and Auth each store a plain list of one element per linked
				// row.
				List sHook2List = session.createCriteria(EntityStrategyHook2Process.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t<hook2lst>\n";
				for(Iterator i = sHook2List.iterator(); i.hasNext();) {
					EntityStrategyHook2Process sHook2 = (EntityStrategyHook2Process)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<na>" + DocsafeUtility.null2Space(sHook2.getName()) + "</na>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</hook2lst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_Hook2"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_Hook2"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_ProcessStart2"))) {
				List sList = session.createCriteria(EntityStrategyProcessStart2.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t<processstart2lst>\n";
				for(Iterator i = sList.iterator(); i.hasNext();) {
					EntityStrategyProcessStart2 s = (EntityStrategyProcessStart2)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<na>" + DocsafeUtility.null2Space(s.getName()) + "</na>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</processstart2lst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_ProcessStart2"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_ProcessStart2"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_Auth"))) {
				List sList = session.createCriteria(EntityStrategyAuth.class).add(Restrictions.eq("policyid", id)).list();
				xmls = "\t\t\t<authlst>\n";
				for(Iterator i = sList.iterator(); i.hasNext();) {
					EntityStrategyAuth s = (EntityStrategyAuth)i.next();
					xmls += "\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t<co>" + DocsafeUtility.null2Space(s.getItem()) + "</co>\n";
					xmls += "\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t</authlst>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_Auth"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_Auth"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_UsbCopy"))) {
				xmls = "\t\t\t<usbcopy>\n";
				
				List sUsbcopyList = session.createCriteria(EntityStrategyUsbCopy.class).add(Restrictions.eq("policyid", id)).list();
				List sUsbcopySuffList = session.createCriteria(EntityStrategyUsbCopySuff.class).add(Restrictions.eq("policyid", id)).list();
				
				// The presence of a row turns enusbcopy on, and the suffix list is written either
				// way. The fragment is always stored, so a USB-copy strategy replaces the default
				// even when it has no rows.
				if (sUsbcopyList.size() > 0) {
					EntityStrategyUsbCopy sUsbcopy = (EntityStrategyUsbCopy)sUsbcopyList.get(0);
					
					xmls += "\t\t\t\t<enusbcopy>1</enusbcopy>\n";
					xmls += "\t\t\t\t<usbcopyencrypt>" + Utility.booleanStr2String(sUsbcopy.isUsbcopyencrypt()) + "</usbcopyencrypt>\n";
					xmls += "\t\t\t\t<usbcopydecrypt>" + Utility.booleanStr2String(sUsbcopy.isUsbcopydecrypt()) + "</usbcopydecrypt>\n";
					xmls += "\t\t\t\t<usbcopyhardencrypt>" + Utility.booleanStr2String(sUsbcopy.isUsbcopyhardencrypt()) + "</usbcopyhardencrypt>\n";
				} else {
					xmls += "\t\t\t\t<enusbcopy>0</enusbcopy>\n";
					xmls += "\t\t\t\t<usbcopyencrypt>0</usbcopyencrypt>\n";
					xmls += "\t\t\t\t<usbcopydecrypt>0</usbcopydecrypt>\n";
					xmls += "\t\t\t\t<usbcopyhardencrypt>0</usbcopyhardencrypt>\n";
				}
				
				xmls += "\t\t\t\t<suffixlst>\n";
				for(Iterator i = sUsbcopySuffList.iterator(); i.hasNext();) {
					EntityStrategyUsbCopySuff sUsbcopySuff = (EntityStrategyUsbCopySuff)i.next();
					xmls += "\t\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t\t<name>" + DocsafeUtility.null2Space(sUsbcopySuff.getName()) + "</name>\n";
					xmls += "\t\t\t\t\t\t<sufaction>" + DocsafeUtility.null2Space(sUsbcopySuff.getAction()) + "</sufaction>\n";
					xmls += "\t\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t\t</suffixlst>\n";
				xmls += "\t\t\t</usbcopy>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_UsbCopy"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_UsbCopy"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);	
			} else if (sort.equals(I18nUtil.getI18NString("strategysort_DirCopy"))) {
				xmls = "\t\t\t<dircopy>\n";
				List sDirCopyList = session.createCriteria(EntityStrategyDirCopyDir.class).add(Restrictions.eq("policyid", id)).list();
				List sDirCopySuffList = session.createCriteria(EntityStrategyDirCopySuff.class).add(Restrictions.eq("policyid", id)).list();

				// Copy is enabled when either the directory list or the suffix list has entries.
				// Example: zero directories and two suffixes gives endircopy 1.
				if (sDirCopyList.size() > 0 || sDirCopySuffList.size() > 0) {
					xmls += "\t\t\t\t<endircopy>1</endircopy>\n";
				} else {
					xmls += "\t\t\t\t<endircopy>0</endircopy>\n";
				}
				xmls += "\t\t\t\t<dirlst>\n";
				for(Iterator i = sDirCopyList.iterator(); i.hasNext();) {
					EntityStrategyDirCopyDir sDirCopy = (EntityStrategyDirCopyDir)i.next();
					xmls += "\t\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t\t<name>" + DocsafeUtility.null2Space(sDirCopy.getName()) + "</name>\n";
					xmls += "\t\t\t\t\t\t<diraction>" + DocsafeUtility.null2Space(sDirCopy.getAction()) + "</diraction>\n";
					xmls += "\t\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t\t</dirlst>\n";
				xmls += "\t\t\t\t<suffixlst>\n";
				for(Iterator i = sDirCopySuffList.iterator(); i.hasNext();) {
					EntityStrategyDirCopySuff sDirCopySuff = (EntityStrategyDirCopySuff)i.next();
					xmls += "\t\t\t\t\t<ls>\n";
					xmls += "\t\t\t\t\t\t<name>" + DocsafeUtility.null2Space(sDirCopySuff.getName()) + "</name>\n";
					xmls += "\t\t\t\t\t\t<sufaction>" + DocsafeUtility.null2Space(sDirCopySuff.getAction()) + "</sufaction>\n";
					xmls += "\t\t\t\t\t</ls>\n";
				}
				xmls += "\t\t\t\t</suffixlst>\n";
				xmls += "\t\t\t</dircopy>\n";
				Map strategyMap = strategyParaMap.get(I18nUtil.getI18NString("strategysort_DirCopy"));
				if (strategyMap == null) {
					strategyMap = new HashMap();
					strategyParaMap.put(I18nUtil.getI18NString("strategysort_DirCopy"), strategyMap);
				}
				strategyMap.put((new StringBuilder()).append(id).toString(), xmls);
			}
		} else if (type.equals(I18nUtil.getI18NString("strategy_type_process"))) {
			// A process strategy stores one process entry, or "" when it has no
			// EntityStrategyEncryptProcess row.
			strategyEncryptMap.put((new StringBuilder()).append(id).toString(), getProcessString(session, id, name, type, sort));
		} else {
			// Each fixed strategy id maps to one flag element; the assigned value is the opposite
			// of the unassigned one, and for some ids being assigned writes 0. Example: id 30
			// assigned gives <useusb>0</useusb> and unassigned gives 1; id 33 assigned gives
			// <enmail>1</enmail>.
			switch (Integer.valueOf((new StringBuilder()).append(id).toString()).intValue()) {
				case 1:
					policyMap.put("1", "\t\t\t<enself>0</enself>\n");
					policyNullMap.put("1", "\t\t\t<enself>1</enself>\n");
					break;
	
				case 2:
					policyMap.put("2", "\t\t\t<ver>\n\t\t\t\t<enver>0</enver>\n\t\t\t</ver>\n");
					policyNullMap.put("2", "\t\t\t<ver>\n\t\t\t\t<enver>1</enver>\n\t\t\t</ver>\n");
					break;
	
				case 3:
					policyMap.put("3", "\t\t\t<time>\n\t\t\t\t<entime>0</entime>\n\t\t\t</time>\n");
					policyNullMap.put("3", "\t\t\t<time>\n\t\t\t\t<entime>1</entime>\n\t\t\t</time>\n");
					break;
	
				case 4:
					policyMap.put("4", "\t\t\t\t<enicon>0</enicon>\n");
					policyNullMap.put("4", "\t\t\t\t<enicon>1</enicon>\n");
					break;
	
				case 5:
					policyMap.put("5", "\t\t\t\t<enprop>0</enprop>\n");
					policyNullMap.put("5", "\t\t\t\t<enprop>1</enprop>\n");
					break;
	
				case 6:
					policyMap.put("6", "\t\t\t\t<uiautostart>0</uiautostart>\n");
					policyNullMap.put("6", "\t\t\t\t<uiautostart>1</uiautostart>\n");
					break;
	
				case 7:
					policyMap.put("7", "\t\t\t\t<enmenu>0</enmenu>\n");
					policyNullMap.put("7", "\t\t\t\t<enmenu>1</enmenu>\n");
					break;
	
				case 8:
					policyMap.put("8", "\t\t\t\t<enpop>0</enpop>\n");
					policyNullMap.put("8", "\t\t\t\t<enpop>1</enpop>\n");
					break;
	
				case 9:
					policyMap.put("9", "\t\t\t\t\t<manualencrypt>1</manualencrypt>\n");
					policyNullMap.put("9", "\t\t\t\t\t<manualencrypt>0</manualencrypt>\n");
					break;
	
				case 10:
					policyMap.put("10", "\t\t\t\t\t<sudecryptself>1</sudecryptself>\n");
					policyNullMap.put("10", "\t\t\t\t\t<sudecryptself>0</sudecryptself>\n");
					break;
	
				case 11:
					policyMap.put("11", "\t\t\t\t\t<sudecryptdep>1</sudecryptdep>\n");
					policyNullMap.put("11", "\t\t\t\t\t<sudecryptdep>0</sudecryptdep>\n");
					break;
	
				case 12:
					policyMap.put("12", "\t\t\t\t\t<sudecryptall>1</sudecryptall>\n");
					policyNullMap.put("12", "\t\t\t\t\t<sudecryptall>0</sudecryptall>\n");
					break;
	
				case 13:
					policyMap.put("13", "\t\t\t\t\t<docsetdense>1</docsetdense>\n");
					policyNullMap.put("13", "\t\t\t\t\t<docsetdense>0</docsetdense>\n");
					break;
	
				case 14:
					policyMap.put("14", "\t\t\t\t\t<authself>1</authself>\n");
					policyNullMap.put("14", "\t\t\t\t\t<authself>0</authself>\n");
					break;
	
				case 15:
					policyMap.put("15", "\t\t\t\t\t<authdep>1</authdep>\n");
					policyNullMap.put("15", "\t\t\t\t\t<authdep>0</authdep>\n");
					break;
	
				case 16:
					policyMap.put("16", "\t\t\t\t\t<authall>1</authall>\n");
					policyNullMap.put("16", "\t\t\t\t\t<authall>0</authall>\n");
					break;
	
				case 17:
					policyMap.put("17", "\t\t\t\t\t<decryptselfapply>1</decryptselfapply>\n");
					policyNullMap.put("17", "\t\t\t\t\t<decryptselfapply>0</decryptselfapply>\n");
					break;
	
				case 18:
					policyMap.put("18", "\t\t\t\t\t<decryptdepapply>1</decryptdepapply>\n");
					policyNullMap.put("18", "\t\t\t\t\t<decryptdepapply>0</decryptdepapply>\n");
					break;
	
				case 19:
					policyMap.put("19", "\t\t\t\t\t<decryptallapply>1</decryptallapply>\n");
					policyNullMap.put("19", "\t\t\t\t\t<decryptallapply>0</decryptallapply>\n");
					break;
	
				case 20:
					policyMap.put("20", "\t\t\t\t\t<offlineapply>1</offlineapply>\n");
					policyNullMap.put("20", "\t\t\t\t\t<offlineapply>0</offlineapply>\n");
					break;
	
				case 21:
					policyMap.put("21", "\t\t\t<enhash>1</enhash>\n");
					policyNullMap.put("21", "\t\t\t<enhash>0</enhash>\n");
					break;

				case 23:
					policyMap.put("23", "\t\t\t<logondecryptmode>1</logondecryptmode>\n");
					policyNullMap.put("23", "\t\t\t<logondecryptmode>0</logondecryptmode>\n");
					break;
	
				case 24:
					policyMap.put("24", "\t\t\t<encryptlog>1</encryptlog>\n");
					policyNullMap.put("24", "\t\t\t<encryptlog>0</encryptlog>\n");
					break;

				case 26:
					policyMap.put("26", "\t\t\t<cut>0</cut>\n");
					policyNullMap.put("26", "\t\t\t<cut>1</cut>\n");
					break;
	
				case 27:
					policyMap.put("27", "\t\t\t<paste>0</paste>\n");
					policyNullMap.put("27", "\t\t\t<paste>1</paste>\n");
					break;
	
				case 28:
					policyMap.put("28", "\t\t\t<pastefromcrypt>1</pastefromcrypt>\n");
					policyNullMap.put("28", "\t\t\t<pastefromcrypt>0</pastefromcrypt>\n");
					break;
	
				case 29:
					policyMap.put("29", "\t\t\t<screen>0</screen>\n");
					policyNullMap.put("29", "\t\t\t<screen>1</screen>\n");
					break;
	
				case 30:
					policyMap.put("30", "\t\t\t<useusb>0</useusb>\n");
					policyNullMap.put("30", "\t\t\t<useusb>1</useusb>\n");
					break;
	
				case 31:
					policyMap.put("31", "\t\t\t<enlocalbackup>1</enlocalbackup>\n");
					policyNullMap.put("31", "\t\t\t<enlocalbackup>0</enlocalbackup>\n");
					break;
	
				case 32:
					policyMap.put("32", "\t\t\t<enremotebackup>1</enremotebackup>\n");
					policyNullMap.put("32", "\t\t\t<enremotebackup>0</enremotebackup>\n");
					break;
	
				case 33:
					policyMap.put("33", "\t\t\t<enmail>1</enmail>\n");
					policyNullMap.put("33", "\t\t\t<enmail>0</enmail>\n");
					break;
	
				case 34:
					policyMap.put("34", "\t\t\t<enprint>1</enprint>\n");
					policyNullMap.put("34", "\t\t\t<enprint>0</enprint>\n");
					break;
	
				case 35:
					policyMap.put("35", "\t\t\t<enown>1</enown>\n");
					policyNullMap.put("35", "\t\t\t<enown>0</enown>\n");
					break;
	
				case 36:
					policyMap.put("36", "\t\t\t<enshare>1</enshare>\n");
					policyNullMap.put("36", "\t\t\t<enshare>0</enshare>\n");
					break;
	
				case 37:
					policyMap.put("37", "\t\t\t<enauth>1</enauth>\n");
					policyNullMap.put("37", "\t\t\t<enauth>0</enauth>\n");
					break;

				case 38:
					policyMap.put("38", "\t\t\t<offlineprint>0</offlineprint>\n");
					policyNullMap.put("38", "\t\t\t<offlineprint>1</offlineprint>\n");
					break;
	
				case 39:
					policyMap.put("39", "\t\t\t<endecrypt>1</endecrypt>\n");
					policyNullMap.put("39", "\t\t\t<endecrypt>0</endecrypt>\n");
					break;

				case 40:
					policyMap.put("40", "\t\t\t\t<olectl>0</olectl>\n");
					policyNullMap.put("40", "\t\t\t\t<olectl>1</olectl>\n");
					break;
	
				case 41:
					policyMap.put("41", "\t\t\t<drop>0</drop>\n");
					policyNullMap.put("41", "\t\t\t<drop>1</drop>\n");
					break;
	
				case 42:
					policyMap.put("42", "\t\t\t<psdverify>1</psdverify>\n");
					policyNullMap.put("42", "\t\t\t<psdverify>0</psdverify>\n");
					break;
					
				case 44:
					policyMap.put("44", "\t\t\t\t\t<suoutwardself>1</suoutwardself>\n");
					policyNullMap.put("44", "\t\t\t\t\t<suoutwardself>0</suoutwardself>\n");
					break;
	
				case 45:
					policyMap.put("45", "\t\t\t\t\t<suoutwarddep>1</suoutwarddep>\n");
					policyNullMap.put("45", "\t\t\t\t\t<suoutwarddep>0</suoutwarddep>\n");
					break;
	
				case 46:
					policyMap.put("46", "\t\t\t\t\t<suoutwardall>1</suoutwardall>\n");
					policyNullMap.put("46", "\t\t\t\t\t<suoutwardall>0</suoutwardall>\n");
					break;
	
				case 47:
					policyMap.put("47", "\t\t\t<sumailself>1</sumailself>\n");
					policyNullMap.put("47", "\t\t\t<sumailself>0</sumailself>\n");
					break;
	
				case 48:
					policyMap.put("48", "\t\t\t<sumaildep>1</sumaildep>\n");
					policyNullMap.put("48", "\t\t\t<sumaildep>0</sumaildep>\n");
					break;
	
				case 49:
					policyMap.put("49", "\t\t\t<sumailall>1</sumailall>\n");
					policyNullMap.put("49", "\t\t\t<sumailall>0</sumailall>\n");
					break;
					
				case 50:
					policyMap.put("50", "\t\t\t<enfileguard>1</enfileguard>\n");
					policyNullMap.put("50", "\t\t\t<enfileguard>0</enfileguard>\n");
					break;
					
				case 51:
					policyMap.put("51", "\t\t<envpn>1</envpn>\n");
					policyNullMap.put("51", "\t\t<envpn>0</envpn>\n");
					break;
					
				case 52:
					policyMap.put("52", "\t\t\t\t\t<manualbackup>1</manualbackup>\n");
					policyNullMap.put("52", "\t\t\t\t\t<manualbackup>0</manualbackup>\n");
					break;
	
				case 53:
					policyMap.put("53", "\t\t\t\t\t<sudecryptkey>1</sudecryptkey>\n");
					policyNullMap.put("53", "\t\t\t\t\t<sudecryptkey>0</sudecryptkey>\n");
					break;
					
				case 54:
					policyMap.put("54", "\t\t\t\t\t<sudecryptkeypin>1</sudecryptkeypin>\n");
					policyNullMap.put("54", "\t\t\t\t\t<sudecryptkeypin>0</sudecryptkeypin>\n");
					break;
					
				case 55:
					policyMap.put("55", "\t\t\t<decryptkeymode>1</decryptkeymode>\n");
					policyNullMap.put("55", "\t\t\t<decryptkeymode>0</decryptkeymode>\n");
					break;
	
				case 56:
					policyMap.put("56", "\t\t\t\t\t<outwardselfapply>1</outwardselfapply>\n");
					policyNullMap.put("56", "\t\t\t\t\t<outwardselfapply>0</outwardselfapply>\n");
					break;
	
				case 57:
					policyMap.put("57", "\t\t\t\t\t<outwarddepapply>1</outwarddepapply>\n");
					policyNullMap.put("57", "\t\t\t\t\t<outwarddepapply>0</outwarddepapply>\n");
					break;
	
				case 58:
					policyMap.put("58", "\t\t\t\t\t<outwardallapply>1</outwardallapply>\n");
					policyNullMap.put("58", "\t\t\t\t\t<outwardallapply>0</outwardallapply>\n");
					break;
	
				case 59:
					policyMap.put("59", "\t\t\t<multiuser>1</multiuser>\n");
					policyNullMap.put("59", "\t\t\t<multiuser>0</multiuser>\n");
					break;
	
				case 60:
					policyMap.put("60", "\t\t\t<domainuser>1</domainuser>\n");
					policyNullMap.put("60", "\t\t\t<domainuser>0</domainuser>\n");
					break;
	
				case 61:
					policyMap.put("61", "\t\t\t<backup>1</backup>\n");
					policyNullMap.put("61", "\t\t\t<backup>0</backup>\n");
					break;
	
				case 62:
					policyMap.put("62", "\t\t\t<enhook2>1</enhook2>\n");
					policyNullMap.put("62", "\t\t\t<enhook2>0</enhook2>\n");
					break;
	
				case 63:
					policyMap.put("63", "\t\t\t<usbnoencrypt>1</usbnoencrypt>\n");
					policyNullMap.put("63", "\t\t\t<usbnoencrypt>0</usbnoencrypt>\n");
					break;
	
				case 64:
					policyMap.put("64", "\t\t\t<processstart2>1</processstart2>\n");
					policyNullMap.put("64", "\t\t\t<processstart2>0</processstart2>\n");
					break;
					
				case 65:
					policyMap.put("65", "\t\t\t<cdnodecrypt>1</cdnodecrypt>\n");
					policyNullMap.put("65", "\t\t\t<cdnodecrypt>0</cdnodecrypt>\n");
					break;
					
				case 66:
					policyMap.put("66", "\t\t\t\t<enpropcompany>0</enpropcompany>\n");
					policyNullMap.put("66", "\t\t\t\t<enpropcompany>1</enpropcompany>\n");
					break;
					
				case 67:
					policyMap.put("67", "\t\t\t\t<eniconcache>1</eniconcache>\n");
					policyNullMap.put("67", "\t\t\t\t<eniconcache>0</eniconcache>\n");
					break;
					
				case 68:
					policyMap.put("68", "\t\t\t<explorer2>1</explorer2>\n");
					policyNullMap.put("68", "\t\t\t<explorer2>0</explorer2>\n");
					break;
					
				case 69:
					policyMap.put("69", "\t\t\t\t\t<secondauth>1</secondauth>\n");
					policyNullMap.put("69", "\t\t\t\t\t<secondauth>0</secondauth>\n");
					break;
					
				case 70:
					policyMap.put("70", "\t\t\t<enhide>1</enhide>\n");
					policyNullMap.put("70", "\t\t\t<enhide>0</enhide>\n");
					break;					
					
				// Ids without a case, such as 22, 25 and 43, map to empty strings in both maps.
				// getTaskXml still reads 43 directly from the strategy list.
				default:
					policyMap.put((new StringBuilder()).append(id).toString(), "");
					policyNullMap.put((new StringBuilder()).append(id).toString(), "");
					break;
			}
		}
	}
	/**
	 * Precomputes the fragments shared by all users: the server element with the main server's
	 * address at its head and the other servers as <ls> entries, plus the client basics, file
	 * backup, safe mode, offline time and visit-rule fragments.
	 */
	private static void initScheduleXml() {
		for(Iterator i = serverList.iterator(); i.hasNext();) {
			EntityServer server = (EntityServer)i.next();
			// The first server flagged main starts schedule_server, and the loop stops there.
			// Because of the check in the second loop, further main servers are neither the head
			// nor listed.
			if (server.isIsmain()) {
				schedule_server = "\t\t<server>\n" +
						"\t\t\t<serip>" + server.getIpaddress() + "</serip>\n" +
						"\t\t\t<serport>" + DocsafeUtility.null2Space(entitySysConfig.getServerport()) + "</serport>\n" +
						"\t\t\t<serid>" + GlobalPara.getInstance().getCustomeId() + "</serid>\n" +
						"\t\t\t<outtime></outtime>\n" +
						"\t\t\t<lst>\n";
				
				break;
			}
		}

		// The second pass appends every non-main server as an entry; all entries share the config
		// server port and the customer id from GlobalPara.
		for(Iterator i = serverList.iterator(); i.hasNext();) {
			EntityServer server = (EntityServer)i.next();
			if (!server.isIsmain()) {
				schedule_server += "\t\t\t\t<ls>\n" +
					"\t\t\t\t\t<serip>" + server.getIpaddress() + "</serip>\n" +
					"\t\t\t\t\t<serport>" + DocsafeUtility.null2Space(entitySysConfig.getServerport()) + "</serport>\n" +
					"\t\t\t\t\t<serid>" + GlobalPara.getInstance().getCustomeId() + "</serid>\n" +
					"\t\t\t\t\t<outtime></outtime>\n" +
					"\t\t\t\t</ls>\n";
			}
		}
		// License time and type are read from GlobalPara at init, so a later change shows only
		// after the next reset.
		schedule_server += "\t\t\t</lst>\n" +
					"\t\t\t<licensetime>" + DocsafeUtility.null2Space(GlobalPara.getInstance().getLicensetime()) + "</licensetime>\n" +
					"\t\t\t<licensetype>" + DocsafeUtility.null2Space(GlobalPara.getInstance().getLicensetype()) + "</licensetype>\n" +
				"\t\t</server>\n";
		
		// The language element is fixed to chs for every client.
		schedule_client_1 =
			"\t\t\t<lisport>" + DocsafeUtility.null2Space(entitySysConfig.getClientlistenerport()) + "</lisport>\n" +
			"\t\t\t<authtype>" + DocsafeUtility.null2Space(entitySysConfig.getClientauthenticat()) + "</authtype>\n" +
			"\t\t\t<online>" + DocsafeUtility.null2Space(entitySysConfig.getClientnotify()) + "</online>\n" +
			"\t\t\t<lang>chs</lang>\n";

		schedule_fbackup =
			"\t\t<fbackup>\n" +
			"\t\t\t<fserip>" + DocsafeUtility.null2Space(entitySysConfig.getFileserverip()) + "</fserip>\n" +
			"\t\t\t<fserport>" + DocsafeUtility.null2Space(entitySysConfig.getFileserverport()) + "</fserport>\n" +
			"\t\t\t<fbackuppath>" + DocsafeUtility.null2Space(entitySysConfig.getFilepath()) + "</fbackuppath>\n" +
			"\t\t\t<fusername>" + DocsafeUtility.null2Space(entitySysConfig.getFusername()) + "</fusername>\n" +
			"\t\t\t<fpassword>" + DocsafeUtility.null2Space(entitySysConfig.getFpassword()) + "</fpassword>\n" +
			"\t\t\t<outtime></outtime>\n" +
			"\t\t</fbackup>\n";
		
		// The safe-mode flag and password are copied from the system config.
		schedule_safe = "\t\t\t<safe>\n" +
			"\t\t\t\t<ensafe>" + Utility.boolean2String(entitySysConfig.isSafemodel()) + "</ensafe>\n" +
			"\t\t\t\t<safepsd>" + DocsafeUtility.null2Space(entitySysConfig.getSafemodelpassword()) + "</safepsd>\n" +
			"\t\t\t</safe>\n";
		
		// The offline time comes from the config's leveltime column and is inserted into the mdess
		// offline section.
		mdess_offlinetime = "\t\t\t<offlinetime>" + DocsafeUtility.null2Space(entitySysConfig.getLeveltime()) + "</offlinetime>\n";
		// Holds the document control rule and three config flags; generateScheduleXml inserts them
		// into the client element after topkey.
		schedule_visitrule =
			"\t\t\t<visitrule>" + DocsafeUtility.null2Space(entitySysConfig.getDoccontrolrule()) + "</visitrule>\n" +
			"\t\t\t<approvalfile>" + Utility.boolean2String(entitySysConfig.isApprovalfile()) + "</approvalfile>\n" +
			"\t\t\t<mustodmselect>" + Utility.boolean2String(entitySysConfig.isMustodmselect()) + "</mustodmselect>\n" +
			"\t\t\t<hdcheck>" + Utility.boolean2String(entitySysConfig.isHdcheck()) + "</hdcheck>\n";

		
	}
	
	/**
	 * Writes the schedule section: task list, server, client identity and permissions, base flags,
	 * server backup and print. The element order is fixed here, and the flag ids are interleaved
	 * with it rather than sorted. Identity fields come by position from userInfoMap.
	 */
	private static void generateScheduleXml(String userid, List strategyList, StringBuffer xmls) {
		xmls.append("\t<schedule>\n");
		
		// The returned string is ignored; the task element is appended straight to xmls.
		getTaskXml(strategyList, xmls, userid);
		
		xmls.append(schedule_server);

		xmls.append("\t\t<client>\n");
		
		xmls.append(schedule_client_1);
		
		// Users without an entry, such as ids 5 or below, get an all-null array, so every identity
		// field is passed to null2Space as null.
		String[] deptUser = userInfoMap.get(userid);
		if (deptUser == null) {
			deptUser = new String[10];
		}
		xmls.append("\t\t\t<dep>\n");
		// depname reads index 1 and depid reads index 0, following the select order in init.
		xmls.append("\t\t\t\t<depname>" + DocsafeUtility.null2Space(deptUser[1]) + "</depname>\n");
		xmls.append("\t\t\t\t<depid>" + DocsafeUtility.null2Space(deptUser[0]) + "</depid>\n");
		xmls.append("\t\t\t\t<uuid>" + DocsafeUtility.null2Space(deptUser[2]) + "</uuid>\n");
		xmls.append("\t\t\t</dep>\n");
		xmls.append("\t\t\t<user>\n");
		xmls.append("\t\t\t\t<username>" + DocsafeUtility.null2Space(deptUser[5]) + "</username>\n");
		// The userid element carries the user uuid from index 4, not the numeric id.
		xmls.append("\t\t\t\t<userid>" + DocsafeUtility.null2Space(deptUser[4]) + "</userid>\n");
		xmls.append("\t\t\t\t<perm>\n");
		// Permission flags are emitted in this fixed order; the usertype element is placed between
		// 16 and 9.
		xmls.append(getStrategyXml("17", strategyList.contains("17")));
		xmls.append(getStrategyXml("18", strategyList.contains("18")));
		xmls.append(getStrategyXml("19", strategyList.contains("19")));
		xmls.append(getStrategyXml("20", strategyList.contains("20")));
		xmls.append(getStrategyXml("10", strategyList.contains("10")));
		xmls.append(getStrategyXml("11", strategyList.contains("11")));
		xmls.append(getStrategyXml("12", strategyList.contains("12")));
		xmls.append(getStrategyXml("13", strategyList.contains("13")));
		xmls.append(getStrategyXml("14", strategyList.contains("14")));
		xmls.append(getStrategyXml("15", strategyList.contains("15")));
		xmls.append(getStrategyXml("16", strategyList.contains("16")));
		
		// usertype is the roleid column from index 6.
		xmls.append("\t\t\t\t\t<usertype>" + DocsafeUtility.null2Space(deptUser[6]) + "</usertype>\n");

		xmls.append(getStrategyXml("9", strategyList.contains("9")));

		xmls.append(getStrategyXml("44", strategyList.contains("44")));
		xmls.append(getStrategyXml("45", strategyList.contains("45")));
		xmls.append(getStrategyXml("46", strategyList.contains("46")));
		
		xmls.append(getStrategyXml("52", strategyList.contains("52")));
		xmls.append(getStrategyXml("53", strategyList.contains("53")));
		xmls.append(getStrategyXml("54", strategyList.contains("54")));

		xmls.append(getStrategyXml("56", strategyList.contains("56")));
		xmls.append(getStrategyXml("57", strategyList.contains("57")));
		xmls.append(getStrategyXml("58", strategyList.contains("58")));
		xmls.append(getStrategyXml("69", strategyList.contains("69")));
		
		
		xmls.append("\t\t\t\t</perm>\n");
		// Index 9, the password column, is decoded from Base64 and turned into a String with the
		// platform default charset. A value that is not valid Base64 makes the decoder throw out
		// of getXml.
		if (deptUser[9] != null) {
			xmls.append("\t\t\t\t<userpsd>" + new String(Base64.getDecoder().decode(deptUser[9])) + "</userpsd>\n");
		} else {
			xmls.append("\t\t\t\t<userpsd>" + "" + "</userpsd>\n");
		}
		xmls.append("\t\t\t</user>\n");
		// dense is the miji column and userkey is the userkey column.
		xmls.append("\t\t\t<dense>" + DocsafeUtility.null2Space(deptUser[7]) + "</dense>\n");
		xmls.append("\t\t\t<userkey>" + DocsafeUtility.null2Space(deptUser[8]) + "</userkey>\n");
	
		
		// topkey is the same for every user, because it comes from department 1.
		xmls.append("\t\t\t<topkey>" + DocsafeUtility.null2Space(deptTopKey) + "</topkey>\n");
		
		
		xmls.append(schedule_visitrule);
				
		xmls.append(getStrategyXml("59", strategyList.contains("59")));
		xmls.append("\t\t\t<multiuserlst>\n");

		// Windows accounts are looked up by user id in a map that init filled under
		// usercomputer.uid.
		xmls.append(windowsuserMap.get(userid) == null ? "" : windowsuserMap.get(userid));
		xmls.append("\t\t\t</multiuserlst>\n");
		
		xmls.append(getStrategyXml("60", strategyList.contains("60")));
		xmls.append(getStrategyXml("61", strategyList.contains("61")));
		
		xmls.append("\t\t</client>\n");
		
		xmls.append("\t\t<base>\n");
		
		// The base element takes flags 1, 2, 3, 62 and 70, with the config safe-mode fragment
		// between 1 and 2.
		xmls.append(getStrategyXml("1", strategyList.contains("1")));
		xmls.append(schedule_safe);
		xmls.append(getStrategyXml("2", strategyList.contains("2")));
		xmls.append(getStrategyXml("3", strategyList.contains("3")));
		
		// ipmac is always written with empty children.
		xmls.append("\t\t\t<ipmac>\n");
		xmls.append("\t\t\t\t<collchange></collchange>\n");
		xmls.append("\t\t\t\t<log></log>\n");	
		xmls.append("\t\t\t\t<bind></bind>\n");
		xmls.append("\t\t\t</ipmac>\n");
		
		xmls.append(getStrategyXml("62", strategyList.contains("62")));
		xmls.append(getStrategyXml("70", strategyList.contains("70")));

		xmls.append("\t\t</base>\n");
		
		
		// The server-backup element comes from the user's first server-backup strategy, or from
		// the config default.
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_ServerBackup"), strategyList));
		
		xmls.append("\t\t<print>\n");
		xmls.append(getStrategyXml("34", strategyList.contains("34")));
		// Without a print row, the defaults are printctltype 3, enprintlst 1 and printlog 0. The
		// printlog default has no shadow elements, which a stored row adds.
		xmls.append(ctltypeMap.get(userid) == null ? "\t\t\t<printctltype>3</printctltype>\n" : ctltypeMap.get(userid));
		xmls.append(printMap.get(userid) == null ? "\t\t\t<enprintlst>1</enprintlst>\n" : printMap.get(userid));
		xmls.append("\t\t\t<printlst>\n");
		xmls.append(printListMap.get(userid) == null ? "" : printListMap.get(userid));
		xmls.append("\t\t\t</printlst>\n");
		xmls.append(auditPrintMap.get(userid) == null ? "\t\t\t<printlog>0</printlog>\n" : auditPrintMap.get(userid));
		xmls.append("\t\t</print>\n");
		
		xmls.append("\t</schedule>\n");
	}

	/**
	 * Writes the mdess section: shell and general flags with parameter fragments, the encrypt
	 * process list, then the offline, backup, gateway, mail and file-guard sections.
	 */
	private static void generateMdessXml(String userid, List strategyList, StringBuffer xmls) {
		xmls.append("\t<mdess>\n");

		xmls.append("\t\t<general>\n");
		
		xmls.append("\t\t\t<shell>\n");
		// The shell flags are written in the order 4, 5, 7, 6, 8, 66, 67, which is not numeric.
		xmls.append(getStrategyXml("4", strategyList.contains("4")));
		xmls.append(getStrategyXml("5", strategyList.contains("5")));
		xmls.append(getStrategyXml("7", strategyList.contains("7")));
		xmls.append(getStrategyXml("6", strategyList.contains("6")));
		xmls.append(getStrategyXml("8", strategyList.contains("8")));
		xmls.append(getStrategyXml("66", strategyList.contains("66")));		
		xmls.append(getStrategyXml("67", strategyList.contains("67")));		
		xmls.append("\t\t\t</shell>\n");
		xmls.append(getStrategyXml("23", strategyList.contains("23")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_UnEncryptFolder"), strategyList));
		xmls.append(getStrategyXml("24", strategyList.contains("24")));
		xmls.append(getStrategyXml("30", strategyList.contains("30"))); 
		xmls.append(getStrategyXml("21", strategyList.contains("21")));
		xmls.append(getStrategyXml("26", strategyList.contains("26")));
		xmls.append(getStrategyXml("27", strategyList.contains("27")));
		xmls.append(getStrategyXml("28", strategyList.contains("28")));
		xmls.append(getStrategyXml("29", strategyList.contains("29")));
		
		xmls.append("\t\t\t<ole>\n");
		xmls.append(getStrategyXml("40", strategyList.contains("40")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_OLE"), strategyList));
		xmls.append("\t\t\t</ole>\n");
		
		xmls.append(getStrategyXml("42", strategyList.contains("42")));
		// The clipboard size and the Outlook OLE flag are config-wide values, the same for every
		// user.
		xmls.append("\t\t\t<clipboardsize>" + DocsafeUtility.null2Space(entitySysConfig.getClipboardsize()) + "</clipboardsize>\n");
		xmls.append("\t\t\t<outlookdisableole>" + Utility.boolean2String(entitySysConfig.isOutlookdisableole()) + "</outlookdisableole>\n");
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_WhiteAnti"), strategyList));
		xmls.append(getStrategyXml("55", strategyList.contains("55")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_Hook2"), strategyList));
		xmls.append(getStrategyXml("63", strategyList.contains("63")));
		xmls.append(getStrategyXml("64", strategyList.contains("64")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_ProcessStart2"), strategyList));
		xmls.append(getStrategyXml("65", strategyList.contains("65")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_Auth"), strategyList));
		xmls.append(getStrategyXml("68", strategyList.contains("68")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_UsbCopy"), strategyList));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_DirCopy"), strategyList));
		xmls.append("\t\t</general>\n");

		
		xmls.append("\t\t<encrypt>\n");
		xmls.append("\t\t\t<proclst>\n");
		// Process entries are appended with $onlydecrypt$ already filled for this user.
		xmls.append(getStrategyEncryptXml(userid, strategyList));
		xmls.append("\t\t\t</proclst>\n");
		xmls.append("\t\t</encrypt>\n");
		
		
		xmls.append("\t\t<offline>\n");
		xmls.append(mdess_offlinetime);
		xmls.append(getStrategyXml("35", strategyList.contains("35")));
		xmls.append(getStrategyXml("36", strategyList.contains("36")));
		xmls.append(getStrategyXml("37", strategyList.contains("37")));
		xmls.append(getStrategyXml("38", strategyList.contains("38")));
		xmls.append(getStrategyXml("39", strategyList.contains("39")));
		xmls.append("\t\t</offline>\n");
		
		xmls.append("\t\t<backup>\n");
		// enbackup is 1 when either the local backup strategy (31) or the remote one (32) is
		// present.
		if (strategyList.contains("31") || strategyList.contains("32")) {
			xmls.append("\t\t\t<enbackup>1</enbackup>\n");
		} else {
			xmls.append("\t\t\t<enbackup>0</enbackup>\n");
		}
		xmls.append(getStrategyXml("31", strategyList.contains("31")));
		xmls.append(getStrategyXml("32", strategyList.contains("32")));
		// Backup settings use the literal key; the suffix and path lists use the DocBackup sort.
		xmls.append(getStrategyParaXml(userid, "文档备份配置", strategyList));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_DocBackup"), strategyList));
		xmls.append("\t\t</backup>\n");
		
		xmls.append("\t\t<gateway>\n");
		
		// The gateway fragment is fetched first so that its content decides engateway. Any <ls>,
		// whether a process or an IP rule, means 1; the default has none and gives 0.
		String s = getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_Gateway"), strategyList);
		if (s.contains("<ls>")) {
			xmls.append("\t\t\t<engateway>1</engateway>\n");
		} else {
			xmls.append("\t\t\t<engateway>0</engateway>\n");
		}
		xmls.append(s);
		// The entdi settings come from the literal gateway key, either the first matching
		// strategy's row or the default of 0.
		xmls.append(getStrategyParaXml(userid, "安全网关配置", strategyList));
		xmls.append("\t\t</gateway>\n");
		
		xmls.append("\t\t<mail>\n");
		// enmail is derived from mail strategies 47, 48 and 49, separately from the case-33 flag.
		if (strategyList.contains("47") || strategyList.contains("48") || strategyList.contains("49")) {
			xmls.append("\t\t\t<enmail>1</enmail>\n");
		} else {
			xmls.append("\t\t\t<enmail>0</enmail>\n");
		}
		xmls.append(getStrategyXml("47", strategyList.contains("47")));
		xmls.append(getStrategyXml("48", strategyList.contains("48")));
		xmls.append(getStrategyXml("49", strategyList.contains("49")));
		// Default mail settings for a user without an sm_strategymail row: modification off, empty
		// server and account, and port 25.
		xmls.append(mailPortMap.get(userid) == null ? 
				"\t\t\t<allowmodify>0</allowmodify>\n" +
				"\t\t\t<mailserver></mailserver>\n" +
				"\t\t\t<port>25</port>\n" +
				"\t\t\t<mailaccount></mailaccount>\n"	
				: mailPortMap.get(userid));
		xmls.append("\t\t\t<tolst>\n");
		// The recipient list is empty when the user has no linked recipients; the tolst element is
		// still written.
		xmls.append(mailReceiveListMap.get(userid) == null ? "" : mailReceiveListMap.get(userid));
		xmls.append("\t\t\t</tolst>\n");
		xmls.append("\t\t</mail>\n");
	
		xmls.append("\t\t<fileguard>\n");
		// Writes the file-guard flag from id 50, followed by the list from the first matching
		// file-guard strategy.
		xmls.append(getStrategyXml("50", strategyList.contains("50")));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_FileGuard"), strategyList));
		xmls.append("\t\t</fileguard>\n");
		
		xmls.append("\t</mdess>\n");
	}
	
	/**
	 * Emits only the idl shell. Its contents depend on the user's removable media, so getXml fills
	 * them after the whole document is built.
	 */
	private static void generateMdmuXml(List strategyList, StringBuffer xmls) {
		xmls.append("\t<mdmu>\n");
		
		xmls.append("\t\t<idl>\n");
		// placeholder, replaced with the per-user removable media list in getXml
		xmls.append("$movemed$");
		xmls.append("\t\t</idl>\n");
		
		xmls.append("\t</mdmu>\n");
	}
	
	/**
	 * Caches the removable media list of one user as count plus lst, for use by getXml.
	 */
	private static void generateMovemedXml(Session session, String userid) {
		StringBuffer xmls = new StringBuffer();
		// The user id is bound as a parameter; each result row is one movemedid.
		List movemedList = session.createSQLQuery("select m.movemedid from sm_movemedcomputer m where m.userid = ?").setString(0, userid).list();
		
		// count is the row count, so it always equals the number of <ls> entries that follow.
		xmls.append("\t\t\t<count>" + movemedList.size() + "</count>\n");
		xmls.append("\t\t\t<lst>\n");
		for (Iterator i = movemedList.iterator(); i.hasNext();) {
			Object movemedObject = i.next();
			xmls.append("\t\t\t\t<ls>\n");
			xmls.append("\t\t\t\t\t<id>" + movemedObject + "</id>\n");
			xmls.append("\t\t\t\t</ls>\n");
		}
		xmls.append("\t\t\t</lst>\n");
		
		// Overwrites any earlier fragment for the same user, which happens when the user has more
		// than one computer row.
		userMovemedMap.put(userid, xmls.toString());
	}
	
	/**
	 * Appends a fixed mdasset skeleton; none of its output depends on strategyList.
	 */
	private static void generateMdassetXml(List strategyList, StringBuffer xmls) {
		xmls.append("\t<mdasset>\n");

		xmls.append("\t\t<log></log>\n");
		xmls.append("\t\t<hw>\n");
		xmls.append("\t\t\t<enable></enable>\n");
		xmls.append("\t\t\t<rawcdrow></rawcdrow>\n");	
		xmls.append("\t\t\t<match></match>\n");
		xmls.append("\t\t\t<lst>\n");
		
		List lst = new ArrayList();
		
		for(Iterator i = lst.iterator(); i.hasNext();) {
			xmls.append("\t\t\t\t<ls>\n");
			xmls.append("\t\t\t\t\t<cls></cls>\n");
			xmls.append("\t\t\t\t\t<desc></desc>\n");
			xmls.append("\t\t\t\t</ls>\n");
		}
		
		xmls.append("\t\t\t</lst>\n");
		xmls.append("\t\t\t<syninfo></syninfo>\n");
		
		xmls.append("\t\t</hw>\n");
		xmls.append("\t\t<sw>\n");
		xmls.append("\t\t\t<enable></enable>\n");
		xmls.append("\t\t\t<match></match>\n");
		xmls.append("\t\t\t<lst>\n");
		
		List slst = new ArrayList();
		
		for(Iterator i = slst.iterator(); i.hasNext();) {
			xmls.append("\t\t\t\t<ls>\n");
			xmls.append("\t\t\t\t\t<desc></desc>\n");
			xmls.append("\t\t\t\t\t<ver></ver>\n");
			xmls.append("\t\t\t\t\t<hash></hash>\n");
			xmls.append("\t\t\t\t\t<keyword></keyword>\n");
			xmls.append("\t\t\t\t\t<note></note>\n");
			xmls.append("\t\t\t\t</ls>\n");
		}
		
		xmls.append("\t\t\t</lst>\n");
		xmls.append("\t\t\t<syninfo></syninfo>\n");
		
		xmls.append("\t\t</sw>\n");
		xmls.append("\t</mdasset>\n");
	}
	
	/**
	 * Writes the VPN section: the enable flag from id 51, then the settings fragment and the IP
	 * list fragment.
	 */
	private static void generateMdvpnXml(String userid, List strategyList, StringBuffer xmls) {
		xmls.append("\t<mdvpn>\n");
		
		// The envpn flag and the mdvpn task entry both depend on strategy 51.
		xmls.append(getStrategyXml("51", strategyList.contains("51")));
		xmls.append(getStrategyParaXml(userid, ("VPN设置配置"), strategyList));
		xmls.append(getStrategyParaXml(userid, I18nUtil.getI18NString("strategysort_MDVpn"), strategyList));
		
		xmls.append("\t</mdvpn>\n");
	}		

	/**
	 * Writes a comma-separated module list: mdess for every user except "-2", mdmu when strategy
	 * 43 is assigned, and mdvpn when 51 is. Example: a normal user with 43 but not 51 builds
	 * "mdess,mdmu," and writes "mdess,mdmu". For "-2" with neither, task stays empty and
	 * <task></task> is written.
	 */
	private static String getTaskXml(List strategyList, StringBuffer xmls, String userid) {
		xmls.append("\t\t<task>");
		String task = "mdess,";
		
		if (userid.equals("-2")) {
			task = "";
		}
		if (strategyList.contains("43")) {
			task += "mdmu,";
		}
		if (strategyList.contains("51")) {
			task += "mdvpn,";
		}
		
		// Drops the trailing comma; the length check keeps substring from failing on an empty
		// list.
		if (task.length() > 0) {
			task = task.substring(0, task.length() - 1);
		}
		xmls.append(task);
		xmls.append("</task>\n");
		
		return "";
	}
	
	/**
	 * Reports whether an entity with this id can be loaded. session.load may return an
	 * uninitialised proxy, so toString forces the load, and any exception becomes false.
	 */
	private static boolean isExist(Session session, Class entityClass, Long id) { 
		try {
			Object entity = session.load(entityClass, id);

			if(entity == null) {
				return false;
			}
			// A toString result of null or the text "null" is also treated as not found.
			if (entity.toString() == null || entity.toString().equals("null")) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Renders one process entry from the first EntityStrategyEncryptProcess row of the strategy,
	 * or returns "" when there is none. The onlydecrypt value is left as the $onlydecrypt$
	 * placeholder, because it depends on the user and is filled at request time.
	 */
	private static String getProcessString(Session session, long id, String name, String type, String sort) {
        String xmls = "";
        
		List encryptProcess = session.createCriteria(EntityStrategyEncryptProcess.class).add(Restrictions.eq("policyid", id)).list();
        if (encryptProcess != null && encryptProcess.size() > 0) {
        	EntityStrategyEncryptProcess sEncryptProcess = (EntityStrategyEncryptProcess)encryptProcess.get(0);
		
			xmls += "\t\t\t\t<ls>\n";
			// procclass is looked up in processClass by the strategy's sort; a sort with no entry
			// passes null to null2Space.
			xmls += "\t\t\t\t\t<procclass>" + DocsafeUtility.null2Space(processClass.get(sort)) + "</procclass>\n";
			xmls += "\t\t\t\t\t<procdesc>" + DocsafeUtility.null2Space(name) + "</procdesc>\n";
			xmls += "\t\t\t\t\t<procinfo>\n";
        		    
        	if (!Utility.isNull(sEncryptProcess.getName())) {
        		// Semicolon lists become one <ls> each. String.split drops trailing empty parts,
        		// so "a.exe;b.exe;" yields two <proc> entries.
        		for (String processName : DocsafeUtility.null2Space(sEncryptProcess.getName()).split(";")) {
        			xmls += "\t\t\t\t\t\t<ls>\n";
            		xmls += "\t\t\t\t\t\t\t<proc>" + processName + "</proc>\n";
            		xmls += "\t\t\t\t\t\t</ls>\n";
        		}
        	}
   			xmls += "\t\t\t\t\t</procinfo>\n";
        		   
   			xmls += "\t\t\t\t\t<enopp>" + DocsafeUtility.null2Space(sEncryptProcess.getEnopp()) + "</enopp>\n";
   			xmls += "\t\t\t\t\t<antiinject>" + Utility.booleanStr2String(Boolean.valueOf(sEncryptProcess.getAntiinject())) + "</antiinject>\n";
   			xmls += "\t\t\t\t\t<trustchild>" + Utility.booleanStr2String(Boolean.valueOf(sEncryptProcess.getTrustchild())) + "</trustchild>\n";
   			// Filled per user by getStrategyEncryptXml, or by getStrategyParaXml when the entry
   			// sits inside a gateway fragment.
   			xmls += "\t\t\t\t\t<onlydecrypt>$onlydecrypt$</onlydecrypt>\n";
   			xmls += "\t\t\t\t\t<drop>" + Utility.booleanStr2String(sEncryptProcess.isAllowdrop()) + "</drop>\n";
			xmls += "\t\t\t\t\t<renamemode>" + Utility.booleanStr2String(sEncryptProcess.isRenamemode()) + "</renamemode>\n";
   		    
   			xmls += "\t\t\t\t\t<insuff>\n";
   			if (!Utility.isNull(sEncryptProcess.getInsuff())) {
   		        // Entries in insuff and exsuff get an empty lo element; the path and subprocess
   		        // lists below do not.
   		        for (String insuff : sEncryptProcess.getInsuff().split(";")) {
   		        	xmls += "\t\t\t\t\t\t<ls>\n";
   		        	xmls += "\t\t\t\t\t\t\t<pa>" + insuff + "</pa>\n";
	        		xmls += "\t\t\t\t\t\t\t<lo></lo>\n";
					xmls += "\t\t\t\t\t\t</ls>\n";
				}
   			}
   			xmls += "\t\t\t\t\t</insuff>\n";

   			xmls += "\t\t\t\t\t<exsuff>\n";
   			if (!Utility.isNull(sEncryptProcess.getExsuff())) {
   				for (String exsuff : sEncryptProcess.getExsuff().split(";")) {
   					xmls += "\t\t\t\t\t\t<ls>\n";
	        		xmls += "\t\t\t\t\t\t\t<pa>" + exsuff + "</pa>\n";
	        		xmls += "\t\t\t\t\t\t\t<lo></lo>\n";
					xmls += "\t\t\t\t\t\t</ls>\n";
				}
   			}
   			xmls += "\t\t\t\t\t</exsuff>\n";

   			// inpath, expath, subprocess and specialpath are split on semicolons the same way,
   			// each producing one pa per part.
   			xmls += "\t\t\t\t\t<inpath>\n";
   			if (!Utility.isNull(sEncryptProcess.getInpath())) {
   				for (String inpath : sEncryptProcess.getInpath().split(";")) {
   					xmls += "\t\t\t\t\t\t<ls>\n";
	        		xmls += "\t\t\t\t\t\t\t<pa>" + inpath + "</pa>\n";
					xmls += "\t\t\t\t\t\t</ls>\n";
				} 
   			}
   			xmls += "\t\t\t\t\t</inpath>\n";

   			xmls += "\t\t\t\t\t<expath>\n";
   			if (!Utility.isNull(sEncryptProcess.getExpath())) {
   				for (String expath : sEncryptProcess.getExpath().split(";")) {
   					xmls += "\t\t\t\t\t\t<ls>\n";
	        		xmls += "\t\t\t\t\t\t\t<pa>" + expath + "</pa>\n";
					xmls += "\t\t\t\t\t\t</ls>\n";
				} 
   			}
   			xmls += "\t\t\t\t\t</expath>\n";

   			xmls += "\t\t\t\t\t<subprocess>\n";
   			if (!Utility.isNull(sEncryptProcess.getSubprocess())) {
   				for (String subprocess : sEncryptProcess.getSubprocess().split(";")) {
   					xmls += "\t\t\t\t\t\t<ls>\n";
	        		xmls += "\t\t\t\t\t\t\t<pa>" + subprocess + "</pa>\n";
					xmls += "\t\t\t\t\t\t</ls>\n";
				} 
   			}
   			xmls += "\t\t\t\t\t</subprocess>\n";

   			xmls += "\t\t\t\t\t<specialpath>\n";
   			if (!Utility.isNull(sEncryptProcess.getSpecialpath())) {
   				for (String specialpath : sEncryptProcess.getSpecialpath().split(";")) {
   					xmls += "\t\t\t\t\t\t<ls>\n";
	        		xmls += "\t\t\t\t\t\t\t<pa>" + specialpath + "</pa>\n";
					xmls += "\t\t\t\t\t\t</ls>\n";
				} 
   			}
   			xmls += "\t\t\t\t\t</specialpath>\n";

   			// The remaining flags go through Utility.booleanStr2String, and windowsclass is
   			// written through null2Space.
   			xmls += "\t\t\t\t\t<netctl>" + Utility.booleanStr2String(sEncryptProcess.isNetctl()) + "</netctl>\n";
   			xmls += "\t\t\t\t\t<windowsclass>" + DocsafeUtility.null2Space(sEncryptProcess.getWindowsclass()) + "</windowsclass>\n";

   			xmls += "\t\t\t\t\t<superprocess>" + Utility.booleanStr2String(sEncryptProcess.isSuperprocess()) + "</superprocess>\n";
			xmls += "\t\t\t\t\t<nopecheck>" + Utility.booleanStr2String(sEncryptProcess.isNopecheck()) + "</nopecheck>\n";
			xmls += "\t\t\t\t\t<encryptclip>" + Utility.booleanStr2String(sEncryptProcess.isEncryptclip()) + "</encryptclip>\n";

			xmls += "\t\t\t\t\t<compilemode>" + Utility.booleanStr2String(sEncryptProcess.isCompilemode()) + "</compilemode>\n";
			xmls += "\t\t\t\t\t<startspeed>" + Utility.booleanStr2String(sEncryptProcess.isStartspeed()) + "</startspeed>\n";
			xmls += "\t\t\t\t\t<safecheck>" + Utility.booleanStr2String(sEncryptProcess.isSafecheck()) + "</safecheck>\n";

   			xmls += "\t\t\t\t</ls>\n";
        }
		
        return xmls;
	}
}
