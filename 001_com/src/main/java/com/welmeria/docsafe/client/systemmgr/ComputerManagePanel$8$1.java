/*
 * Completes an unbind: it reloads unBindList with the panel's stored unBindCriteria, refreshes
 * both left panels, shows a confirmation and logs the action.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$8$1 extends DefaultAsyncCallback<Void> {
    private final StringBuilder sbu;

    private final StringBuilder user;
    final ComputerManagePanel$8 handler;

    ComputerManagePanel$8$1(ComputerManagePanel$8 handler, StringBuilder user, StringBuilder sbu) {
        this.handler = handler;
        this.user = user;
        this.sbu = sbu;
    }

    @Override
    public void onSuccess(Void result) {
        this.handler.panel.unBindList.invalidateCache();
        // Unlike the other unbind callbacks, this reload reuses the panel's unBindCriteria instead
        // of building a userid-is-null filter.
        this.handler.panel.unBindList.fetchData(this.handler.panel.unBindCriteria);
        this.handler.panel.leftPanelCheck(true);
        this.handler.panel.leftPanelUserRefresh(null, this.handler.panel.h);
        SC.say("成功解除绑定");
        ComputerManagePanel._access$9(this.handler.panel);
        // The user and sbu texts are read here, at success time, for the log entry with action
        // code 3.
        SysLogUtil.bindComputerLog(3, this.user.toString(), this.sbu.toString());
    }
}
