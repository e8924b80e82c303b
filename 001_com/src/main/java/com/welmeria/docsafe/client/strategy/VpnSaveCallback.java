/*
 * A DSCallback that repeats the VPN dialog's post-save steps: it refetches the dialog's grid for
 * its policyid, closes the dialog, and logs 1 for an add or 2 for a modify under a fixed label. It
 * reads package-visible dialog fields, so listGrid must be set first.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.welmeria.docsafe.client.util.SysLogUtil;

class VpnSaveCallback implements DSCallback {

	final StrategyParaMDVpnEditDialog dialog;

	VpnSaveCallback(StrategyParaMDVpnEditDialog o) {
		this.dialog = o;
	}

	@Override
	public void execute(DSResponse response, Object rawData, DSRequest request) {
		Criteria criteria = new Criteria();
		criteria.addCriteria("policyid", "" + dialog.policyid);
		dialog.listGrid.fetchData(criteria);
		dialog.okClick();
		// 记录日志
		 SysLogUtil.strategyParaManageLog(
				(dialog.isNewRecord?1:2), "VPN设置");
	}
}
