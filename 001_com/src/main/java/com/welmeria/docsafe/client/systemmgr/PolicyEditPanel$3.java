/*
 * Reacts to a change of a boolean form item by enabling the panel's document tab when the new
 * value is true and disabling it when false, so the tab is usable only while the box is checked.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

class PolicyEditPanel$3 implements ChangedHandler {
    final PolicyEditPanel outer;

    PolicyEditPanel$3(PolicyEditPanel panel) {
        this.outer = panel;
    }

    public void onChanged(ChangedEvent event) {
        Boolean enabled = (Boolean) event.getValue();
        if (enabled.booleanValue())
            this.outer.tabSet.enableTab(this.outer.docTab);
        else
            this.outer.tabSet.disableTab(this.outer.docTab);
    }
}
