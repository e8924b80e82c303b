/*
 * Registers machine data uploaded as an XML file. The first uploaded file is read fully,
 * DataDigester parses it into a T_S_MACHINEINFO, and the response data is set to the result of its
 * levelreg(). Failures are not thrown but become a localized error message in the response data.
 * With no upload, the response carries no data.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.belvenix.servlet.ISCFileItem;
import com.welmeria.docsafe.server.background.DataDigester;
import com.welmeria.docsafe.server.background.recordtime.T_S_MACHINEINFO;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.hibernate.Transaction;

public class RegByXmlDMI {

	public DSResponse add(DSRequest dsRequest) throws Exception {
		DSResponse dsResponse = new DSResponse();
		List uploadedFiles = dsRequest.getUploadedFiles();
		if (uploadedFiles != null && uploadedFiles.size() > 0) {
			ISCFileItem file = (ISCFileItem) uploadedFiles.get(0);
			InputStream is = file.getInputStream();
			Transaction trx = HibernateDataSource.startTransaction();
			try {
				byte[] buf = new byte[1024 * 100]; // 100k
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int readLength;
				while ((readLength = is.read(buf)) != -1) {
					bos.write(buf, 0, readLength);
				}
				byte[] buf0 = bos.toByteArray();
				// The bytes are decoded with the platform default charset.
				String content = new String(buf0);

				DataDigester digester = new DataDigester();
				try {
					T_S_MACHINEINFO mi = (T_S_MACHINEINFO) digester.parse(new StringReader(content));
					dsResponse.setData(mi.levelreg());
				} catch (Throwable e) {
					e.printStackTrace();
					dsResponse.setData(I18nUtil.getI18NString("RegByXmlDMI_schema_wrong"));
				}
			} catch (Throwable e) {
				System.out.println(e);
				e.printStackTrace();
				dsResponse.setData(I18nUtil.getI18NString("RegByXmlDMI_reg_wrong", (Object) e.toString()));
			} finally {
				// The stream is closed and the transaction committed whatever happened above, each
				// guarded so one failure does not skip the other.
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					HibernateDataSource.commitTransaction(trx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return dsResponse;
	}

}
