/*
 * Handles completion of a data-source save request: shows the fixed message "保存成功" (save
 * succeeded) and records a system-configuration log entry, without reading the response.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.SysLogUtil;

class SystemParaConfigPanel5Callback implements DSCallback {
	final SystemParaConfigPanel$5 owner;

	SystemParaConfigPanel5Callback(final SystemParaConfigPanel$5 owner1) {
		super();
		this.owner = owner1;
	}

	@Override
	public void execute(DSResponse dsResponse, Object o, DSRequest dsRequest) {
		SC.say("保存成功");
		SysLogUtil.systemConfigLog(null);
	}
}
