/*
 * Result handler for the server call that deletes a sub-process: on success it removes the
 * selected row from the panel's process grid, and on failure it shows the exception's message.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;

class PolicyEditPanel$6$1$1 implements AsyncCallback<Void> {
    final PolicyEditPanel$6$1 outer;

    PolicyEditPanel$6$1$1(PolicyEditPanel$6$1 confirmCallback) {
        this.outer = confirmCallback;
    }

    public void onFailure(Throwable caught) {
        SC.say(caught.getMessage());
    }

    public void onSuccess(Void result) {
        this.outer.outer.outer.process.removeSelectedData();
    }
}
