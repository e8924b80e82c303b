/*
 * Stores an uploaded license file as the license record and then completes the server setup, all
 * within one Hibernate transaction. add reads the first uploaded file and updates, or creates, the
 * LicenseEntity whose id comes from LicVerifyApply.getLicid(). It then writes the request's local
 * address into the main EntityServer and into the EntitySysConfig row with id 1 where those
 * addresses are empty, and sets the EntityPolicyVer main version to the current time. After the
 * commit in finally, the license is checked again and cached configuration is reset. The response
 * data is "success" or "fail", and it holds no data when nothing was uploaded.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniMain;
import com.welmeria.docsafe.server.entity.EntityPolicyVer;
import com.welmeria.docsafe.server.entity.EntityServer;
import com.welmeria.docsafe.server.entity.EntitySysConfig;
import com.welmeria.docsafe.server.entity.LicenseEntity;
import com.welmeria.docsafe.server.license.LicVerifyApply;
import com.welmeria.docsafe.server.license.LicenseManager;
import com.welmeria.docsafe.server.util.SysConfigUtil;
import com.welmeria.docsafe.server.util.Utility;

import java.io.InputStream;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class LicenseUpLoadDMI {
	public DSResponse add(DSRequest req) throws Exception {
		DSResponse dsResponse=new DSResponse();
		List<ISCFileItem> fileItems = req.getUploadedFiles();
		if(fileItems!=null && fileItems.size() > 0){
			ISCFileItem fileItem = fileItems.get(0);
			InputStream is = fileItem.getInputStream();
			Transaction trx = HibernateDataSource.startTransaction();
			try {
				// Only the bytes returned by a single read call are kept, and content is sized to
				// that count. An empty stream makes read return -1, so the array allocation throws
				// and the outer catch reports "fail".
				byte[] bytes = new byte[102400];
				int size = is.read(bytes);
				byte[] content = new byte[size];
				for(int i=0; i<size; i++){
					content[i] = bytes[i];
				}
				
				Session session = HibernateDataSource.getTransactionSession(trx);
				try {
					// session.load returns a proxy, so a missing row only surfaces when setContent
					// first touches it. The catch below then saves a new entity under the same id.
					LicenseEntity license = (LicenseEntity)session.load(LicenseEntity.class, Long.valueOf(LicVerifyApply.getLicid()));
					license.setContent(content);
					license.setRecordtime(System.currentTimeMillis());
					session.update(license);
				} catch (Throwable e) {
					// no stored license yet: create one
					LicenseEntity license = new LicenseEntity();
					license.setId(LicVerifyApply.getLicid());
					license.setContent(content);
					license.setRecordtime(System.currentTimeMillis());
					session.save(license);
				}
				
				String ip = req.getHttpServletRequest().getLocalAddr();
				// Only the first main server found is used, and an address it already has is never
				// overwritten.
				List<EntityServer> slist = session.createCriteria(EntityServer.class).add(Restrictions.eq("ismain", true)).list();
				if(slist.size()>0){
					EntityServer server=slist.get(0);
					if (Utility.isNull(server.getIpaddress())) {
						server.setIpaddress(ip);
						session.update(server);
					}
				}
				EntitySysConfig  entitySysConfig = (EntitySysConfig)session.load(EntitySysConfig.class, 1L);
				if (Utility.isNull(entitySysConfig.getFileserverip())) {
					entitySysConfig.setFileserverip(ip);
					session.update(entitySysConfig);
				}
				
				EntityPolicyVer epv = (EntityPolicyVer)session.load(EntityPolicyVer.class, 1L);
				// The version changes on every upload because it is the current epoch milliseconds
				// as a string.
				epv.setMainVer(System.currentTimeMillis()+"");
				session.update(epv);
				dsResponse.setData("success");
			} catch (Throwable e) {
				System.out.println(e);
				e.printStackTrace();
				dsResponse.setData("fail");
			}finally{
				try {
					// The commit runs whether or not the body succeeded. If the commit throws, the
					// license check and the resets after it are skipped.
					HibernateDataSource.commitTransaction(trx);
					LicenseManager licm  = new LicenseManager();
					licm.check();
					SysConfigUtil.reset();
					SetupIniMain.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		return dsResponse;
	}
}
