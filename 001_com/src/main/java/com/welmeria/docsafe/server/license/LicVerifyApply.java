/*
 * Builds a machine fingerprint from network-interface MAC digests and a controlled-app value,
 * writes the encrypted client info to an apply file, and checks the stored license record against
 * that fingerprint. init puts the app name, version and license string into the ControlledApp
 * entity of the shared cei client info. identitySystem then combines getHardwareInfo,
 * getSoftwareInfo and getAppInfo into one or more digests joined by ",,,,,". verify loads the
 * license row whose id comes from getLicid, decrypts its serialized objects and hands the license
 * string to LicenseManager.parseLicense. It then recomputes the digest for the parsed version type
 * and marks the result issued when a stored digest matches a current one and the end date has not
 * passed.
 */
package com.welmeria.docsafe.server.license;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.LicenseEntity;
import com.welmeria.docsafe.server.util.DateTime;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.Utility;
import com.welmeria.license.clientEnd.ClientEnviromentIdentify;
import com.welmeria.license.clientEnd.VerifyResultWarp;
import com.welmeria.license.common.entities.ClientInfo;
import com.welmeria.license.common.entities.InfoEntity;
import com.welmeria.license.common.entities.InfoEntityType;
import com.welmeria.license.common.entities.VerifyResult;
import com.welmeria.license.common.scrt.LCphW;
import com.welmeria.license.common.scrt.LCrptT;
import com.welmeria.license.common.scrt.LMngDgst;
import com.welmeria.license.common.scrt.LScrsCfg;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.safehaus.uuid.EthernetAddress;
import org.safehaus.uuid.NativeInterfaces;

import java.util.Base64;

public class LicVerifyApply {
	/**
	 * Holds the ClientInfo shared by every method here: core values set in init and digests set in
	 * identitySystem are read back later by verify.
	 */
	private ClientEnviromentIdentify cei = new ClientEnviromentIdentify();
	private LCphW lcw = new LCphW();//安全配置项，参见类来了解
	private LMngDgst lmd;
	private LScrsCfg lskc = new LScrsCfg();//安全配置项，参见类来了解
	private static Logger log=Logger.getLogger(LicVerifyApply.class);

	public LicVerifyApply() {
		try {
			// If the digest algorithm is missing, the exception is only printed and lmd stays
			// null, so the later digest steps in getHardwareInfo and getAppInfo will fail.
			lmd = new LMngDgst();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The second and third arguments become the controlled-app version and license values in init;
	 * init must run first because getAppInfo hashes the "3yr56h" value it stores.
	 */
	public VerifyResultWarp applyVerify(String appName, String userName,String pwd)throws IOException, GeneralSecurityException, ClassNotFoundException{
		init(appName, userName, pwd);
		return this.verify();
	}

	public void init(String appName, String controlledAppVersion, String controlledAppLisence) throws IOException,
			GeneralSecurityException, ClassNotFoundException {
		// Changes the ControlledApp entity in place, so the values are visible through cei without
		// any copying back.
		InfoEntity ci = cei.getClientInfo().getInfoEntity(
				InfoEntityType.ControlledApp.toString());
		ci.addCoreValue("sdfrrdf", appName);
		ci.addCoreValue("5j543hg8", controlledAppVersion);
		ci.addCoreValue("3yr56h", controlledAppLisence);
		setAppInfo(ci);
	}
	
	public void createNewApplyRecord(String appName, String userName, String pwd){
		try {
			init(appName, userName, pwd);
			createNewApplyRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes the type-0 (hardware-based) digest, then serializes the whole ClientInfo through
	 * the LCphW cipher into apply.lca, replacing any earlier file.
	 */
	private void createNewApplyRecord() {
		identitySystem(0);
		ClientInfo ci=cei.getClientInfo();
		try{
			File f = new File(DirPath.getLcaDir()+"apply.lca");
			FileOutputStream fos = new FileOutputStream(f);
			LCphW lcw = new LCphW();
			OutputStream os = lcw.getCipherOutputStream(Cipher.ENCRYPT_MODE, fos);
			// A single leading byte goes in before the object stream; verify likewise skips one
			// byte with cis.read() before reading the license content.
			os.write(-85);
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(ci);
			// Closing the object stream also closes the cipher stream, which flushes the final
			// encrypted block into the file.
			oos.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the id from the first file in the LCA directory whose name starts with "Licid", so
	 * "Licid12345" gives 12345. If there is none, it creates such a file named with the current
	 * millisecond time, so later calls reuse the same id.
	 */
	public static long getLicid(){
		Long id=null;
		File f=new File(DirPath.getLcaDir());
		for(String name:f.list()){
			if(name.startsWith("Licid")){
				id=Long.valueOf(name.substring(5));
				break;
			}
		}
		if(id==null){
			try {
				id=System.currentTimeMillis();
				File file=new File(DirPath.getLcaDir()+"Licid"+id);
				file.createNewFile();
			} catch (Exception e) {}
		}
		//检查db中LicenseEntity里面是否存在该id，不存在则插入
		Transaction trx = HibernateDataSource.startTransaction();
		try{
			Session session = HibernateDataSource.getTransactionSession(trx);
			List licenseList = session.createCriteria(LicenseEntity.class).add(Restrictions.eq("id", id)).list();
			if (licenseList.size() == 0) {
				LicenseEntity license=new LicenseEntity();
				session.save(license);
				// save assigns a generated id, and the update then rewrites it to the licid, so
				// the lookup by id in verify finds this row.
				session.createQuery("update LicenseEntity set id = "+id+" where id = "+license.getId()).executeUpdate();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * The result starts out unissued and only turns issued on a digest match, so any failure
	 * inside the inner try returns a wrapper with issued false.
	 */
	private VerifyResultWarp verify() throws IOException, GeneralSecurityException,
			ClassNotFoundException {
		try {
			VerifyResult vr = new VerifyResult();
			vr.issued = false;// 默认未授权
			VerifyResultWarp vrw = new VerifyResultWarp();
			vrw.setVr(vr);
			Transaction trx = HibernateDataSource.startTransaction();
			try{
				Session session = HibernateDataSource.getTransactionSession(trx);
				// getLicid runs first and may insert the row in its own transaction before this
				// criteria query.
				List licenseList = session.createCriteria(LicenseEntity.class).add(Restrictions.eq("id", getLicid())).list();
				if(!(licenseList.size() == 0) && ((LicenseEntity) licenseList.get(0)).getContent() != null && !((LicenseEntity) licenseList.get(0)).getContent().equals("")){
					LicenseEntity license = (LicenseEntity) licenseList.get(0);
					// A recordtime above 1000 is treated as an epoch-millisecond value and becomes
					// the global upload time.
					if(!Utility.isNull(license.getRecordtime()) && license.getRecordtime() > 1000){
						GlobalPara.getInstance().setUploadTime (new DateTime(new Date(license.getRecordtime())).getDate());
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(license.getContent());
					CipherInputStream cis = new LCphW().getCipherInputStream(Cipher.DECRYPT_MODE, bis);
					// Skips the one marker byte that precedes the object stream in the stored
					// content.
					cis.read();
					ObjectInputStream ois = new ObjectInputStream(cis);
					// The stored content holds three objects in a fixed order: the digest record,
					// an object that is read and ignored, and the license string.
					Object digestRecord = ois.readObject();
					ois.readObject();
					Object licenseKey = ois.readObject();
					String licenseStr = (String) licenseKey;
					LicenseManager.parseLicense(licenseStr);
					// parseLicense has just set the version type, so the current digest is
					// recomputed for that type: hardware-based for type 0, and the fixed source
					// for any other type.
					identitySystem(GlobalPara.getInstance().getType());
					
					boolean valide = false;
					// Compares every stored digest entry with every current one. For example,
					// stored "a,,,,,b,,,,," splits into "a" and "b", because split drops the
					// trailing empty parts, and a current "b" matches if the license is not out of
					// date.
					for (String digestEntry:digestRecord.toString().split(",,,,,")) {
						for (String digest:cei.getClientInfo().getDigest().split(",,,,,")) {
							if(digestEntry.equals(digest) && !LicenseManager.isOutOfDate())
							{
								vr.issued = true;
								GlobalPara.getInstance().setValid(true);
								vrw.setLic(licenseKey);
								valide = true;
								break;
							}
						}
						if(valide){
							break;
						}
					}
				}
			}catch (Exception e) {
			}finally{
				try {
					HibernateDataSource.commitTransaction(trx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return vrw;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure outside the transaction block yields null, so callers that read getVr()
			// must expect this.
			return null;
		}
		
	}
	/**
	 * get real path
	 */
	protected String getRealPath(){
		return System.getProperty("user.dir") + File.separator
			+ "resources" + File.separator + "lmpd";
	}

	/**
	 * 在这里由你来告诉我们，客户系统的环境元素，以作为系统标识
	 */
	public void identitySystem(int type) {
		String digestSource="";
		String lmDigest="";
		try{
			if(type == 0){
				String[] hardwareInfos = getHardwareInfo();
				if(hardwareInfos != null){	//多网卡
					for(String hardwareInfo : hardwareInfos){
						digestSource = hardwareInfo + getSoftwareInfo() + getAppInfo();
						
						log.info("licenseLog digestSource:"+digestSource);
						
						LScrsCfg scrsCfg = new LScrsCfg();
						String encoding = scrsCfg.DefaultEncoding;
						LMngDgst mngDgst = new LMngDgst();
						lmDigest = lmDigest + mngDgst.lmDigest(digestSource.getBytes(encoding)) + ",,,,,";
						log.info("licenseLog lmDigest:"+lmDigest);
						
					}
				}else{
					digestSource = digestSource + getSoftwareInfo();
					digestSource = digestSource + getAppInfo();
					
					LScrsCfg scrsCfg = new LScrsCfg();
					String encoding = scrsCfg.DefaultEncoding;
					LMngDgst mngDgst = new LMngDgst();
					lmDigest = mngDgst.lmDigest(digestSource.getBytes(encoding));
				}
			}else{
				//非0版本类型使用固定的指纹源
				digestSource = "d0Fky1ExtjF2CvqtSjzegPsmAywokwi3/DHapyj3hQw="+"7sxh8VjQtqHsRl4hfeK8HQireqlY1buIoLlYkfcgyGM=";
				LScrsCfg scrsCfg = new LScrsCfg();
				String encoding = scrsCfg.DefaultEncoding;
				LMngDgst mngDgst = new LMngDgst();
				lmDigest = mngDgst.lmDigest(digestSource.getBytes(encoding));
			}
			
			// This overwrites any digest set earlier, which is why verify calls identitySystem
			// again after parsing the license.
			cei.getClientInfo().setDigest(lmDigest);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 用网卡MAC地址生成系统指纹
     */
	protected String[] getHardwareInfo() throws GeneralSecurityException, IOException, ClassNotFoundException {
		List<String> macList = new ArrayList<String>();
		String mac;
		String digest;
		InfoEntity ie = cei.getClientInfo().getInfoEntity(
				InfoEntityType.Hardware.toString());
		// MACs are collected only when bit 2 of infomationSetting is set; otherwise macList stays
		// empty and the method returns null.
		if ((cei.infomationSetting & 2) != 0) {
			// 因为所有MAC均为用户系统信息的核心部分，因此不作散列的核心值，而进行散列的数字指纹。
			lmd.reset();
			String macs = "";
			String digests = "";
			//获取多网卡地址
			EthernetAddress[] allInterfaces;
			for(EthernetAddress address:allInterfaces = NativeInterfaces.getAllInterfaces()){
				mac = address.toString();	//多网卡地址
				lmd.update(mac.getBytes(lskc.DefaultEncoding));
				digest = lmd.lmDigest();
				macs = macs + mac + ",";
				digests = digests + digest + ",";
				
				log.info("licenseLog mac:"+mac);	
				log.info("licenseLog digest:"+digest);
				macList.add(digest);
			}
			// Drops the trailing comma, so two MACs give "m1,m2".
			if(macs.length()>1){
				macs = macs.substring(0, macs.length()-1);
			}
			if(digests.length()>1){
				digests = digests.substring(0, digests.length()-1);
			}
			Base64.Encoder encoder=Base64.getMimeEncoder();
			// The joined MAC list is stored as an encrypted, MIME-Base64 core value, while the
			// plain digests go to ie.digest.
			ie.addCoreValue("8976df", encoder.encodeToString(lcw.getCipher(LCrptT.SYMMETRY, Cipher.ENCRYPT_MODE).doFinal(macs.getBytes((new LScrsCfg()).DefaultEncoding))));
			ie.digest=digests;
			
			log.info("licenseLog ie.digest:"+ie.digest);
		}
		
		// Returns one digest per interface, or null when none were collected, which sends
		// identitySystem to its no-hardware branch.
		if(macList.size()>0){
			String[] macs = new String[macList.size()];
			macList.toArray(macs);
			return macs;
		}
		return null;
	}

	/**
	 * 软件环境信息，目前不参与系统指纹
	 */
	protected String getSoftwareInfo() {
		// Always returns an empty string, so it adds nothing to the digest source.
		String softVersion = "";
		System.getProperties();
		return softVersion;
	}

	protected void setAppInfo(InfoEntity appInfo) {
	}

	/**
	 * 序列号机构中的4号来生成系统指纹
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * 
	 */
	protected String getAppInfo() throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		InfoEntity ie = cei.getClientInfo().getInfoEntity(
				InfoEntityType.ControlledApp.toString());
		// The app digest is recomputed from the "3yr56h" license value only when bit 0x2000 is
		// set; otherwise the digest the entity already holds is returned.
		if ((cei.infomationSetting & 0x2000) != 0) {
			lmd.reset();
			String s = ie.get("3yr56h").toString();
			lmd.update(s.getBytes((new LScrsCfg()).DefaultEncoding));
			ie.digest = lmd.lmDigest();
		}
		
		log.info("licenseLog app.ie.digest:"+ie.digest);
		return ie.digest;
	}
	
	public void writeInfoOut(OutputStream out) {
		int infomationSetting = cei.infomationSetting;
	}
	
}
