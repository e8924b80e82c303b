/*
 * Runs after the save triggered by ComputerManagePanel$17 succeeds. It refreshes unBindList, shows
 * a localized message, calls refreshMessage and logs the change. Unlike the bind callbacks, it
 * leaves userTreeGrid and leftPanelCheck alone.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$17$1 extends
	DefaultAsyncCallback<Void> {
	
	//通过自定义的构造方法实现类似匿名内部类的作用
	final ComputerManagePanel$17 clickHandler;
	private final Record computerRecord;
	ComputerManagePanel$17$1(ComputerManagePanel$17 clickHandler, Record computerRecord) {
		super();
		this.clickHandler = clickHandler;
		this.computerRecord=computerRecord;
	}

	@Override
	public void onSuccess(Void result) {
		// 刷新绑定电脑
		this.clickHandler.panel.unBindList.invalidateCache();/** 将待绑定电脑信息清空**/
		this.clickHandler.panel.unBindList.fetchData(this.clickHandler.panel.unBindCriteria);
		SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_29());
		this.clickHandler.panel.refreshMessage();
		// The log entry passes 4, a null name and the computer's cid, because no tree row is
		// involved here.
		SysLogUtil.bindComputerLog(4, null,computerRecord.getAttribute("cid"));
	}
}
