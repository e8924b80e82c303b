/*
 * Callback that hands the records of a completed data source request to the component returned by
 * MailSetup._access$6.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;

/**
 * 数据源返回后乘载Grid数据
 * 
 */
class MailSetup$21 implements DSCallback {
	private final MailSetup mailSetup;

	MailSetup$21(MailSetup mailSetup) {
		this.mailSetup = mailSetup;
	}

	@Override
    public void execute(DSResponse response, Object rawData,
            DSRequest request) {
        // The response data goes straight to setData, with no filtering or null check.
        Record[] recordArray = response.getData();
        MailSetup._access$6(mailSetup).setData(recordArray);
    }
}
