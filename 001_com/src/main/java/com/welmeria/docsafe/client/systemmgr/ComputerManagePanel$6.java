/*
 * Switches the computer panel's view when a tab is chosen: tab 0 shows the department tree and the
 * check form, and any other tab shows the user tree and reloads unBindList.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

class ComputerManagePanel$6 implements TabSelectedHandler {
    final ComputerManagePanel panel;

    ComputerManagePanel$6(ComputerManagePanel computerManagePanel) {
        this.panel = computerManagePanel;
    }

    public void onTabSelected(TabSelectedEvent event) {
        // Nothing happens on any tab until deptTreeGrid exists.
        if (this.panel.deptTreeGrid != null) {
            if (event.getTabNum() == 0) {
                this.panel.deptTreeGrid.show();
                this.panel.userTreeGrid.hide();
                this.panel.check.getForm().show();
                return;
            }
            this.panel.deptTreeGrid.hide();
            this.panel.userTreeGrid.show();
            this.panel.check.getForm().hide();
            // Invalidating before fetching makes each entry to a non-zero tab run a fresh server
            // query with unBindCriteria.
            this.panel.unBindList.invalidateCache();
            this.panel.unBindList.fetchData(this.panel.unBindCriteria);
        }
    }
}
