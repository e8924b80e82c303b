/*
 * Runs after the bind button's saveComputer call succeeds. It refreshes unBindList, removes the
 * bound tree row from userTreeGrid, runs leftPanelCheck(true), shows a localized message, calls
 * refreshMessage and logs the binding.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$16$1 extends DefaultAsyncCallback<Void> {
	
	//通过自定义的构造方法实现类似匿名内部类的作用
	final ComputerManagePanel$16 clickHandler;
	private final Record sr;
	private final Record computerRecord;
	/**
	 * These are the two records the click handler checked and then edited. The log therefore gets
	 * the tree row's name and the cid that was copied from the computer's id.
	 */
	ComputerManagePanel$16$1(ComputerManagePanel$16 clickHandler,Record sr, Record computerRecord) {
		super();
		this.clickHandler = clickHandler;
		this.sr = sr;
		this.computerRecord=computerRecord;
	}

	@Override
	public void onSuccess(Void result) {
		// 刷新绑定电脑
		this.clickHandler.panel.unBindList.invalidateCache();/** 将待绑定电脑信息清空**/
		// The cache was invalidated just above, so this fetch goes back to the data source instead
		// of reusing cached rows.
		this.clickHandler.panel.unBindList.fetchData(this.clickHandler.panel.unBindCriteria);
		this.clickHandler.panel.userTreeGrid.removeData(sr);
		this.clickHandler.panel.leftPanelCheck(true);
		this.clickHandler.panel.userTreeGrid.removeData(sr);
		SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_27());
		this.clickHandler.panel.refreshMessage();
		/** 电脑绑定**/
		SysLogUtil.bindComputerLog(1, sr.getAttribute("name"), computerRecord.getAttribute("cid"));
	}
}
