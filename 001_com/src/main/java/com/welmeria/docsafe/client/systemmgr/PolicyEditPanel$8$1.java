package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;

class PolicyEditPanel$8$1 implements BooleanCallback {
    final PolicyEditPanel$8 outer;

    PolicyEditPanel$8$1(PolicyEditPanel$8 clickHandler) {
        this.outer = clickHandler;
    }

    /**
     * Only a true answer removes the grid's selected data.
     */
    public void execute(Boolean value) {
        if (value.booleanValue())
            PolicyEditPanel._access$16(PolicyEditPanel$8._access$0(this.outer)).removeSelectedData();
    }
}
