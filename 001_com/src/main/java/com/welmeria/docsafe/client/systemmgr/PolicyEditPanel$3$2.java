/*
 * Confirmation callback for switching off the document tab: only an explicit yes acts. It then
 * stores false under docstatus, selects the first tab, resets the document tab's close icon and
 * title to the not-enabled state, and tells the user the plugin is off.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.events.TabCloseClickEvent;

class PolicyEditPanel$3$2 implements BooleanCallback {
    final PolicyEditPanel$3 outer;
    private final TabCloseClickEvent event;
    private final Tab docTab;

    PolicyEditPanel$3$2(PolicyEditPanel$3 outer, TabCloseClickEvent event,
            Tab docTab) {
        this.outer = outer;
        this.event = event;
        this.docTab = docTab;
    }

    public void execute(Boolean value) {
        // A no or a null answer leaves docstatus and the tab untouched.
        if (!Boolean.TRUE.equals(value)) {
            return;
        }
        // value is known to be true here, so this always stores false.
        PolicyEditPanel$3._access$0(this.outer).value.setValue("docstatus", !value.booleanValue());
        // Selects index 0 rather than the clicked tab, moving the view off the document tab.
        this.event.getTab().getTabSet().selectTab(0);
        this.docTab.setAttribute("closeIcon", "icon_start.gif");
        this.docTab.setTitle("文档(未启用)");
        SC.say("文档插件已关闭");
    }
}
