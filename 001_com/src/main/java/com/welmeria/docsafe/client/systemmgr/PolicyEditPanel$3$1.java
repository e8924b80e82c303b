package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.events.TabCloseClickEvent;

/**
 * Callback for enabling the document tab. It stores the answer in docstatus, reselects the clicked
 * tab, and, when the answer is yes, switches the tab's icon and title to the enabled state.
 */
class PolicyEditPanel$3$1 implements BooleanCallback {
    final PolicyEditPanel$3 outer;
    private final TabCloseClickEvent event;
    private final Tab docTab;

    PolicyEditPanel$3$1(PolicyEditPanel$3 outer, TabCloseClickEvent event,
            Tab docTab) {
        this.outer = outer;
        this.event = event;
        this.docTab = docTab;
    }

    public void execute(Boolean value) {
        PolicyEditPanel$3._access$0(this.outer).value.setValue("docstatus", value.booleanValue());
        this.event.getTab().getTabSet().selectTab(this.event.getTab());
        if (value.booleanValue()) {
            this.docTab.setAttribute("closeIcon", "icon_start_Over.gif");
            this.docTab.setTitle("文档(已启用)");
        }
    }
}
