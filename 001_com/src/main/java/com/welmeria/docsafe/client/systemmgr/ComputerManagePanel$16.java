/*
 * Binds the computer selected in unBindList to the row selected in userTreeGrid. It checks the
 * selections in order and stops at the first failure with a localized message. It then tags the
 * computer record and passes it as a map to saveComputer, and ComputerManagePanel$16$1 finishes
 * the work on success.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class ComputerManagePanel$16 implements ClickHandler {
	final ComputerManagePanel panel;
	ComputerManagePanel$16(ComputerManagePanel panel) {
		super();
		this.panel = panel;
	}

	public void onClick(ClickEvent event) {
		Record computerRecord = this.panel.unBindList.getSelectedRecord();// 需要绑定的电脑列表信息
		Record sr = this.panel.userTreeGrid.getSelectedRecord();// 选中部门树的信息
		// The tree selection is checked first, so with nothing selected anywhere the user sees the
		// missing-tree-row message, not the missing-computer one.
		if (sr == null) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_24());
		} else if ("department.gif".equals(sr.getAttributeAsString("icon"))) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_25());
		} else if (computerRecord == null) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_26());
		} else {
			// These writes change computerRecord itself before the call, and nothing here undoes
			// them if the save fails. For example, computer id 12 and tree id 5 give userid 5, cid
			// 12 and bindstatus 1.
			computerRecord.setAttribute("userid", sr.getAttribute("id"));// 设置userid
			computerRecord.setAttribute("cid", computerRecord.getAttribute("id"));
			computerRecord.setAttribute("bindstatus", 1);
			DocSafeRemoteService.Util.getInstance().saveComputer(JSOHelper.convertToMap(computerRecord.getJsObj()), "userid",
					new ComputerManagePanel$16$1(this, sr, computerRecord));
		}
	}
}
