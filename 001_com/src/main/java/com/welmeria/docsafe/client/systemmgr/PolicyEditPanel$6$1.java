/*
 * Confirmation callback that, on a yes, asks DocSafeRemoteService to remove the sub-process whose
 * id is read from the process grid's selected record, and passes the result to
 * PolicyEditPanel$6$1$1.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class PolicyEditPanel$6$1 implements BooleanCallback {
    final PolicyEditPanel$6 outer;

    PolicyEditPanel$6$1(PolicyEditPanel$6 moduleCallback) {
        this.outer = moduleCallback;
    }

    public void execute(Boolean value) {
        // The id attribute must parse as a long; otherwise Long.valueOf throws
        // NumberFormatException before any request is sent.
        if (value.booleanValue())
            DocSafeRemoteService.Util
                    .getInstance()
                    .removeSubProcess(
                            Long.valueOf(this.outer.outer.process
                                    .getSelectedRecord().getAttributeAsString("id")),
                            new PolicyEditPanel$6$1$1(this));
    }
}
