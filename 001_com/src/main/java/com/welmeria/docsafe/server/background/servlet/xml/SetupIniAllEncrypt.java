/*
 * Builds the all-encrypt policy XML for one machine and uses it up in the same call. It finds the
 * uid for the JXJBH, takes the first EntityStrategyAllEncrypt with valid=1 and writes out its
 * action, mode and suffix list. It then sets valid=0, so the next poll gets the empty template.
 * Everything runs in one transaction committed in finally, so the change to valid is saved
 * together with the read.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyAllEncrypt;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class SetupIniAllEncrypt {
	
	public static String getXml(String jxjbh) {
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session s = HibernateDataSource.getTransactionSession(trx);
			
			String uid = "";
			List uidList = s.createSQLQuery("select uid from usercomputer where JXJBH = :jxjbh")
					.setString("jxjbh", jxjbh).list();
			// If the machine maps to several uids, the first one is used. With no row, uid stays
			// empty and the strategy query is skipped below.
			if (uidList.size() > 0) {
				uid = uidList.get(0).toString();
			}
			
			// 从表中取对象
			List list = uid.equals("") ? Collections.EMPTY_LIST : s.createCriteria(EntityStrategyAllEncrypt.class).add(Restrictions.eq("userid", Long.valueOf(uid))).add(Restrictions.eq("valid", 1L)).list();
			
			StringBuffer sb = new StringBuffer();
			// 有有效策略时输出该策略并置为无效, 否则输出空策略
			if (list.size() > 0) {
				EntityStrategyAllEncrypt e = (EntityStrategyAllEncrypt)list.get(0);
				
				sb.append("<t_s_allencrypt>\n");
				// 文件加密标志
				sb.append("\t<action>").append(e.getAction()).append("</action>\n");
				// 加密模式
				sb.append("\t<mode>").append(e.getModel()).append("</mode>\n");
				sb.append("\t<insuff>\n");
				
				// Suffixes are stored comma-separated. For example, "doc,xls" gives two ls
				// entries. split does not trim, so a space after a comma stays in the suffix.
				if (e.getSuffs() != null && !e.getSuffs().equals("")) {
					String[] suffArr = e.getSuffs().split(",");
					for (String suff : suffArr) {
						sb.append("\t\t<ls>\n");
						sb.append("\t\t\t<pa>").append(suff).append("</pa>\n");
						sb.append("\t\t</ls>\n");
					}
				}
				sb.append("\t</insuff>\n");
				sb.append("</t_s_allencrypt>");
						
				// Clearing valid makes each strategy a one-time delivery to the first poll that
				// reads it.
				e.setValid(0L);
				s.update(e);
			} else {
				sb.append("<t_s_allencrypt>\n");
				sb.append("\t<action></action>\n");
				sb.append("\t<mode></mode>\n");
				sb.append("\t<insuff>\n");
				sb.append("\t</insuff>\n");
				sb.append("</t_s_allencrypt>");
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the reply is empty, but the finally block still commits whatever the
			// session holds.
			return "";
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
