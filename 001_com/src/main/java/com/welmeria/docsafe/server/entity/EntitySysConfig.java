/*
 * JPA entity mapped to table sm_sysconfig that holds server-wide settings: ports, login lockout,
 * password rules, storage server, client behaviour, archiving schedule, document control and LDAP
 * synchronisation. Nearly every member is a plain field with a getter and setter that read or
 * write it unchanged. The exception is the process list. It is persisted as one comma-joined
 * string and exposed to callers as a List: the setter joins the elements and the getter splits the
 * string. Both conversions rely on Utility.isNull to decide when there is nothing to convert.
 */
package com.welmeria.docsafe.server.entity;

import com.welmeria.docsafe.server.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_sysconfig")
public class EntitySysConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * Ports are kept as Strings, as are the file server port and the client listener port, and
	 * this class does no numeric check on them.
	 */
	private String serverport; // 服务端口
	/**
	 * setKeytype accepts any int; nothing here limits it to the codes listed.
	 */
	private int keytype;// 0：无key，1：USB教控，2：网络教控
	private String keyvalue;
	private boolean needimagecode;// 登录是否需要验证码
	private int loginfailenum; // 密码输入错误锁定次数
	private int loginfaileinterval; // 密码输入错误锁定时间间隔（分钟）
	private int isaddclient; // 是否拒绝未安装客户端用户登录
	private int recordnumperpage; // 每页记录条数
	private int pagevalidtime; // 分页有效时间（分钟）
	private int newusersecretlevel; // 新增用户的安全级别
	private int newdeptusersecretlevel; // 新增用户的安全级别（部门管理员）
	/**
	 * Values passed in through the setter must not contain commas, since the getter splits on
	 * every comma; an element "a,b" would come back as two elements.
	 */
	private String newprocessperview;// 以逗号分隔存储的流程列表
	private int passwordlength; // 口令最小长度
	private int passwordsolid; // 口令复杂度
	private int passwordchangetime; // 口令修改周期
	private int ipmacmodify;// IPMAC是否可以修改，0：不可修改，1：可修改
	private String fileserverip; // 存储服务IP
	private String fileserverport; // 存储服务端口
	private int backupfiledelete; // 是否清除多余的备份文件，0：不清除；1：清除
	private String filepath; // 本地文件存放路径
	private int samefilenum; // 属性相似文件数量

	private String fusername; // 文件存储用户名
	private String fpassword; // 文件存储密码

	private String clientlistenerport; // 客户端监听端口
	private int clientauthenticat; // 客户端验证方式，0：初始化证书；1：用户名密码
	private int clientnotify; // 站内消息频率（秒）
	private int leveltime; // 分级浏览 配置时间
	private boolean safemodel; // 是否启用安全模式
	private String safemodelpassword; // 安全模式密码

	private Date archivetime; // （档案：固定最后一次归档时间）与周期、周期类型 依据算出 下次归档日期
	/**
	 * The setter accepts any int. Nothing in this class restricts it to the five listed codes or
	 * computes a next archive date from it.
	 */
	private int archiveperiodtype; // 归档周期类型（0：天、1：周、2：月、3：季、4：年）
	private int archiveperiod; // 归档周期
	private int archivetype; // 关于历史回话文件的处理方式 （0：移除，1：销毁）
	private int archivedeleteperiod; // 删除周期（作废、注销的信息删除周期-年）

	private int doccontrolrule;// 电子文档使用控制系统 策略，0：分布式，1：集中控制
	/**
	 * Being an int, the size in bytes cannot exceed 2,147,483,647.
	 */
	private int clipboardsize;// 客户端剪贴板大小（字节）
	private boolean outlookdisableole;// 是否禁用outlook office插件
	private boolean approvalfile;// 审批管理 中在 客户端导出带密级校验的.000文件 中选择控制后 = 可输出未授权文件
	private boolean mustodmselect;// 审批管理 申请定密文件 中 定密文件 等级选择 参照 密级标准
	private boolean hdcheck;// 是否该用户必须绑定硬件码
	private int offlineverno;// 服务端设置 用户（包括离线包）版本号

	private int offlinevertype;// 服务端设置 用户（包括离线包）版本号更新方式

	private int highsecretlevel;// 定密控制中 高密级（涉密人员）人员解密权限

	private boolean ldapauto;// LDAP同步机制 自动执行机制
	private int ldapperiod;// LDAP同步机制 同步周期类型
	private String ldapaddress;// LDAP同步机制 LDAP域控地址
	private String ldapaccount;// LDAP同步机制 同步登陆账号
	private String ldappassword;// LDAP同步机制 同步登陆密码
	private String ldapdc;
	private String ldapou;

	// LDAP同步机制 开始同步时间
	private Date ldaptime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getServerport() {
		return serverport;
	}

	public void setServerport(String serverport) {
		this.serverport = serverport;
	}

	public int getLoginfailenum() {
		return loginfailenum;
	}

	public void setLoginfailenum(int loginfailenum) {
		this.loginfailenum = loginfailenum;
	}

	public int getLoginfaileinterval() {
		return loginfaileinterval;
	}

	public void setLoginfaileinterval(int loginfaileinterval) {
		this.loginfaileinterval = loginfaileinterval;
	}

	public int getIsaddclient() {
		return isaddclient;
	}

	public void setIsaddclient(int isaddclient) {
		this.isaddclient = isaddclient;
	}

	public int getRecordnumperpage() {
		return recordnumperpage;
	}

	public void setRecordnumperpage(int recordnumperpage) {
		this.recordnumperpage = recordnumperpage;
	}

	public int getPagevalidtime() {
		return pagevalidtime;
	}

	public void setPagevalidtime(int pagevalidtime) {
		this.pagevalidtime = pagevalidtime;
	}

	public int getNewusersecretlevel() {
		return newusersecretlevel;
	}

	public void setNewusersecretlevel(int newusersecretlevel) {
		this.newusersecretlevel = newusersecretlevel;
	}

	public int getNewdeptusersecretlevel() {
		return newdeptusersecretlevel;
	}

	public void setNewdeptusersecretlevel(int newdeptusersecretlevel) {
		this.newdeptusersecretlevel = newdeptusersecretlevel;
	}

	public int getPasswordlength() {
		return passwordlength;
	}

	public void setPasswordlength(int passwordlength) {
		this.passwordlength = passwordlength;
	}

	public int getPasswordsolid() {
		return passwordsolid;
	}

	public void setPasswordsolid(int passwordsolid) {
		this.passwordsolid = passwordsolid;
	}

	public int getPasswordchangetime() {
		return passwordchangetime;
	}

	public void setPasswordchangetime(int passwordchangetime) {
		this.passwordchangetime = passwordchangetime;
	}

	public String getFileserverip() {
		return fileserverip;
	}

	public void setFileserverip(String fileserverip) {
		this.fileserverip = fileserverip;
	}

	public String getFileserverport() {
		return fileserverport;
	}

	public void setFileserverport(String fileserverport) {
		this.fileserverport = fileserverport;
	}

	public int getBackupfiledelete() {
		return backupfiledelete;
	}

	public void setBackupfiledelete(int backupfiledelete) {
		this.backupfiledelete = backupfiledelete;
	}

	/**
	 * @return 本地文件存放路径
	 */
	public String getFilepath() {
		return filepath;
	}

	/**
	 * @param filepath
	 *            本地文件存放路径
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getSamefilenum() {
		return samefilenum;
	}

	public void setSamefilenum(int samefilenum) {
		this.samefilenum = samefilenum;
	}

	public String getClientlistenerport() {
		return clientlistenerport;
	}

	public void setClientlistenerport(String clientlistenerport) {
		this.clientlistenerport = clientlistenerport;
	}

	public int getClientauthenticat() {
		return clientauthenticat;
	}

	public void setClientauthenticat(int clientauthenticat) {
		this.clientauthenticat = clientauthenticat;
	}

	public int getClientnotify() {
		return clientnotify;
	}

	public void setClientnotify(int clientnotify) {
		this.clientnotify = clientnotify;
	}

	public int getKeytype() {
		return keytype;
	}

	public void setKeytype(int keytype) {
		this.keytype = keytype;
	}

	public boolean isNeedimagecode() {
		return needimagecode;
	}

	public void setNeedimagecode(boolean needimagecode) {
		this.needimagecode = needimagecode;
	}

	public int getIpmacmodify() {
		return ipmacmodify;
	}

	public void setIpmacmodify(int ipmacmodify) {
		this.ipmacmodify = ipmacmodify;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	/**
	 * Returns the stored process list split on commas, or a new empty ArrayList when
	 * Utility.isNull judges the stored string absent. The split result is wrapped by
	 * Arrays.asList, which is fixed-size: add or remove on it throws
	 * UnsupportedOperationException, while set works. The empty-case list is an ordinary mutable
	 * ArrayList. Because String.split drops trailing empty strings, "3,7," yields ["3","7"], while
	 * ",3" yields ["","3"]. Elements always come back as Strings, even if the setter was given
	 * numbers.
	 */
	@SuppressWarnings("rawtypes")
	public List getNewprocessperview() {
		if (!Utility.isNull(newprocessperview)) {
			return Arrays.asList(newprocessperview.split(","));
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Joins the elements into one comma-separated string and stores it. If Utility.isNull judges
	 * the list absent, the stored value is left as it was, so passing null does not clear it. Each
	 * element is appended through StringBuffer.append(Object), that is, its String.valueOf form,
	 * so a null element becomes the text "null". Example: [3, 7] builds "3,7,", and removing the
	 * last character leaves "3,7".
	 */
	@SuppressWarnings("rawtypes")
	public void setNewprocessperview(List newprocessperview) {
		if (!Utility.isNull(newprocessperview)) {
			StringBuffer sb = new StringBuffer();
			for (Object pro : newprocessperview) {
				sb.append(pro);
				sb.append(",");
			}
			// Removes the trailing comma added after the last element. If an empty list reaches
			// this point, the buffer is empty and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			this.newprocessperview = sb.substring(0, sb.length() - 1);
		}
	}

	public String getFusername() {
		return fusername;
	}

	public void setFusername(String fusername) {
		this.fusername = fusername;
	}

	public String getFpassword() {
		return fpassword;
	}

	public void setFpassword(String fpassword) {
		this.fpassword = fpassword;
	}

	/**
	 * @return 分级浏览配置时间
	 */
	public int getLeveltime() {
		return leveltime;
	}

	/**
	 * @param leveltime
	 *            分级浏览配置时间
	 */
	public void setLeveltime(int leveltime) {
		this.leveltime = leveltime;
	}

	public boolean isSafemodel() {
		return safemodel;
	}

	public void setSafemodel(boolean safemodel) {
		this.safemodel = safemodel;
	}

	public String getSafemodelpassword() {
		return safemodelpassword;
	}

	public void setSafemodelpassword(String safemodelpassword) {
		this.safemodelpassword = safemodelpassword;
	}

	/**
	 * @return 最近一次归档日期（档案）
	 */
	public Date getArchivetime() {
		// Returns the stored Date object itself, not a copy, so changing it through the returned
		// reference changes this entity's value.
		return archivetime;
	}

	/**
	 * @param archivetime
	 *            最近一次归档日期（档案）
	 */
	public void setArchivetime(Date archivetime) {
		// Keeps the caller's Date reference, so later changes the caller makes to that object also
		// show up here.
		this.archivetime = archivetime;
	}

	/**
	 * @return 归档周期类型
	 */
	public int getArchiveperiodtype() {
		return archiveperiodtype;
	}

	/**
	 * @param archiveperiodtype
	 *            归档周期类型
	 */
	public void setArchiveperiodtype(int archiveperiodtype) {
		this.archiveperiodtype = archiveperiodtype;
	}

	/**
	 * @return 归档周期
	 */
	public int getArchiveperiod() {
		return archiveperiod;
	}

	/**
	 * @param archiveperiod
	 *            归档周期
	 */
	public void setArchiveperiod(int archiveperiod) {
		this.archiveperiod = archiveperiod;
	}

	/**
	 * @return 历史回话文件处理方式
	 */
	public int getArchivetype() {
		return archivetype;
	}

	/**
	 * @param archivetype
	 *            历史回话文件处理方式
	 */
	public void setArchivetype(int archivetype) {
		this.archivetype = archivetype;
	}

	/**
	 * @return 删除周期
	 */
	public int getArchivedeleteperiod() {
		return archivedeleteperiod;
	}

	/**
	 * @param archivedeleteperiod
	 *            删除周期
	 */
	public void setArchivedeleteperiod(int archivedeleteperiod) {
		this.archivedeleteperiod = archivedeleteperiod;
	}

	public int getDoccontrolrule() {
		return doccontrolrule;
	}

	public void setDoccontrolrule(int doccontrolrule) {
		this.doccontrolrule = doccontrolrule;
	}

	public int getClipboardsize() {
		return clipboardsize;
	}

	public void setClipboardsize(int clipboardsize) {
		this.clipboardsize = clipboardsize;
	}

	public boolean isOutlookdisableole() {
		return outlookdisableole;
	}

	public void setOutlookdisableole(boolean outlookdisableole) {
		this.outlookdisableole = outlookdisableole;
	}

	public boolean isApprovalfile() {
		return approvalfile;
	}

	public void setApprovalfile(boolean approvalfile) {
		this.approvalfile = approvalfile;
	}

	public boolean isMustodmselect() {
		return mustodmselect;
	}

	public void setMustodmselect(boolean mustodmselect) {
		this.mustodmselect = mustodmselect;
	}

	public boolean isHdcheck() {
		return hdcheck;
	}

	public void setHdcheck(boolean hdcheck) {
		this.hdcheck = hdcheck;
	}

	public int getOfflineverno() {
		return offlineverno;
	}

	public void setOfflineverno(int offlineverno) {
		this.offlineverno = offlineverno;
	}

	public int getOfflinevertype() {
		return offlinevertype;
	}

	public void setOfflinevertype(int offlinevertype) {
		this.offlinevertype = offlinevertype;
	}

	public int getHighsecretlevel() {
		return highsecretlevel;
	}

	public void setHighsecretlevel(int highsecretlevel) {
		this.highsecretlevel = highsecretlevel;
	}

	public int getLdapperiod() {
		return ldapperiod;
	}

	public void setLdapperiod(int ldapperiod) {
		this.ldapperiod = ldapperiod;
	}

	public String getLdapaddress() {
		return ldapaddress;
	}

	public void setLdapaddress(String ldapaddress) {
		this.ldapaddress = ldapaddress;
	}

	public String getLdapaccount() {
		return ldapaccount;
	}

	public void setLdapaccount(String ldapaccount) {
		this.ldapaccount = ldapaccount;
	}

	public String getLdappassword() {
		return ldappassword;
	}

	public void setLdappassword(String ldappassword) {
		this.ldappassword = ldappassword;
	}

	public boolean isLdapauto() {
		return ldapauto;
	}

	public void setLdapauto(boolean ldapauto) {
		this.ldapauto = ldapauto;
	}

	/**
	 * The mutable Date reference is shared here in the same way as in the archive time accessors.
	 */
	public Date getLdaptime() {
		return ldaptime;
	}

	/**
	 * Stores the given Date as is; the caller and the entity then share one object.
	 */
	public void setLdaptime(Date ldaptime) {
		this.ldaptime = ldaptime;
	}

	public String getLdapdc() {
		return ldapdc;
	}

	public void setLdapdc(String ldapdc) {
		this.ldapdc = ldapdc;
	}

	public String getLdapou() {
		return ldapou;
	}

	public void setLdapou(String ldapou) {
		this.ldapou = ldapou;
	}

}
