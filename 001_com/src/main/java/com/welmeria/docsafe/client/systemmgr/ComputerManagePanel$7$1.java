/*
 * Success callback for an unbind: it refreshes the grid reached through _access$6 with a
 * userid-is-null filter, updates the left panel, shows a confirmation and logs the action.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$7$1 extends DefaultAsyncCallback<Void> {
    private final StringBuilder sbu;

    private final StringBuilder user;
    final ComputerManagePanel$7 callback;

    ComputerManagePanel$7$1(ComputerManagePanel$7 callback, StringBuilder user, StringBuilder sbu) {
        this.callback = callback;
        this.user = user;
        this.sbu = sbu;
    }

    @Override
    public void onSuccess(Void result) {
        // invalidateCache comes before fetchData so that the same criteria still cause a server
        // round trip rather than a reuse of the cached rows.
        ComputerManagePanel._access$6(this.callback.panel).invalidateCache();
        ComputerManagePanel._access$6(this.callback.panel).fetchData(new AdvancedCriteria("userid", OperatorId.IS_NULL));
        this.callback.panel.leftPanelCheck(true);
        ComputerManagePanel._access$9(this.callback.panel, null, ComputerManagePanel._access$8(this.callback.panel));
        SC.say("成功解除绑定");
        // Action code 3 is logged with the user and sbu contents as they stand when this callback
        // fires.
        SysLogUtil.bindComputerLog(3, this.user.toString(), this.sbu.toString());
    }
}
