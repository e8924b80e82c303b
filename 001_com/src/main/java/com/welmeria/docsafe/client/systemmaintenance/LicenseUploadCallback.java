/*
 * Defines a data source callback for a license upload that shows a success dialog when the raw
 * server reply equals "success" and a failure dialog otherwise.
 */
package com.welmeria.docsafe.client.systemmaintenance;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickHandler;

class LicenseUploadCallback implements DSCallback {
	
			final ClickHandler owner;
	LicenseUploadCallback(ClickHandler owner) 
	{
		this.owner = owner;
		
	}
	
	public void execute(DSResponse response, Object rawData,
			DSRequest request) {
		// The check is an exact string match on the raw reply.
		if (rawData.equals("success")) {
			SC.say("许可文件上传成功,请重启服务！");
		} else {
			SC.say("许可文件上传失败！");
		}
	}
}
