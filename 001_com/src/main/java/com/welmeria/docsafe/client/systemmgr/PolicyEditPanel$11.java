/*
 * Opens a new EncryptTemplateDialog on each click, built from the panel's policyName, the constant
 * 2 and the value from PolicyEditPanel._access$17; unlike PolicyEditPanel$12, it makes no
 * policy-id check.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class PolicyEditPanel$11 implements ClickHandler {
    final PolicyEditPanel outer;

    PolicyEditPanel$11(PolicyEditPanel panel) {
        this.outer = panel;
    }

    public void onClick(ClickEvent event) {
        EncryptTemplateDialog dialog = new EncryptTemplateDialog(this.outer.policyName, 2, PolicyEditPanel._access$17(this.outer));
        dialog.show();
    }
}
