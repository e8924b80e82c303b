/*
 * Reuses the panel's single dialog instead of creating one per click: once a policy id exists, it
 * resets the dialog with policyName, 2 and the _access$17 value, then shows it.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class PolicyEditPanel$12 implements ClickHandler {
    final PolicyEditPanel outer;

    PolicyEditPanel$12(PolicyEditPanel panel) {
        this.outer = panel;
    }

    public void onClick(ClickEvent event) {
        String policyID = this.outer.getPolicyID();
        // A null id means no policy is chosen, so only a prompt appears and the dialog stays
        // hidden.
        if (policyID == null) {
            SC.say("请先选择一个策略");
        } else {
            this.outer.dialog.setValues(this.outer.policyName, 2, PolicyEditPanel._access$17(this.outer));
            this.outer.dialog.show();
        }
    }
}
