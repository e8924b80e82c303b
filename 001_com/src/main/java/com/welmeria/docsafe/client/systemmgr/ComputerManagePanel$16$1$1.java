/*
 * Reads a save response whose raw data is either a number or a message. A numeric response is
 * taken as an already registered machine id and leads to a yes/no question. Any other response is
 * shown as-is, after which the dialog closes and unBindList reloads.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;

class ComputerManagePanel$16$1$1 implements DSCallback {
	final ComputerManagePanel$16$1 saveCallback;
	private final Dialog dialog;
	ComputerManagePanel$16$1$1(ComputerManagePanel$16$1 saveCallback, Dialog dialog) {
		super();
		this.saveCallback = saveCallback;
		this.dialog = dialog;
	}
	@Override
	public void execute(DSResponse response, Object rawData, DSRequest request) {
		try {
			// Parsing goes through the string form: raw data 42 gives machine id 42. A null
			// becomes "null" and, like any non-numeric text, throws and lands in the catch branch.
			int machineid = Integer.valueOf(rawData + "").intValue();
			SC.ask("该机器信息已注册，计算机编号为" + machineid + "，是否要修改为“离线安装”类型？",
					new ComputerManagePanel$16$1$1$1(this, machineid, dialog));
		} catch (Exception e) {
			SC.say(rawData + "");
			dialog.cancelClick();/** 关闭窗口 **/
			saveCallback.clickHandler.panel.unBindList.invalidateCache();
			saveCallback.clickHandler.panel.unBindList.fetchData(saveCallback.clickHandler.panel.unBindCriteria);
		}
	}
}
