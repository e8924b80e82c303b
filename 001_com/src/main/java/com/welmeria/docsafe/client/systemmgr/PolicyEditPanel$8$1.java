/*
 * Confirmation callback that removes the selected row from the panel's process grid on a yes and
 * does nothing on a no.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;

class PolicyEditPanel$8$1 implements BooleanCallback {
    final PolicyEditPanel$8 outer;

    PolicyEditPanel$8$1(PolicyEditPanel$8 clickHandler) {
        this.outer = clickHandler;
    }

    public void execute(Boolean value) {
        if (value.booleanValue())
            this.outer.outer.process.removeSelectedData();
    }
}
