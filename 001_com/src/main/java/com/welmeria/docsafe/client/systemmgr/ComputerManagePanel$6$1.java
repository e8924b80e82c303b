/*
 * Runs after an unbind request succeeds: it reloads unBindList with computers whose userid is
 * null, refreshes the left panel, shows a confirmation and writes a log entry.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$6$1 extends DefaultAsyncCallback<Void> {
    private final StringBuilder jxjm;

    private final StringBuilder user;
    final ComputerManagePanel$6 handler;

    ComputerManagePanel$6$1(ComputerManagePanel$6 handler, StringBuilder user, StringBuilder jxjm) {
        this.handler = handler;
        this.user = user;
        this.jxjm = jxjm;
    }

    @Override
    public void onSuccess(Void result) {
        // The cache is dropped first so that fetchData asks the server again instead of reusing
        // the rows it already holds.
        this.handler.panel.unBindList.invalidateCache();
        this.handler.panel.unBindList.fetchData(new AdvancedCriteria("userid", OperatorId.IS_NULL));
        this.handler.panel.leftPanelCheck(true);
        ComputerManagePanel._access$9(this.handler.panel, null, ComputerManagePanel._access$8(this.handler.panel));
        SC.say("成功解除绑定");
        // The builders are read only here, so the log records whatever user and jxjm text they
        // hold when the reply arrives.
        SysLogUtil.bindComputerLog(3, this.user.toString(), this.jxjm.toString());
    }
}
