/*
 * Asynchronous callback that, on success, sets the returned map as a select item's value map; the
 * cast to LinkedHashMap keeps the options in the map's iteration order.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;

import java.util.LinkedHashMap;
import java.util.Map;

class SelectValueMapCallback extends DefaultAsyncCallback<Map> {
    final ApplyByComputerManagePanel panel;
    private final SelectItem sel;

    SelectValueMapCallback(ApplyByComputerManagePanel panel, SelectItem sel) {
        this.panel = panel;
        this.sel = sel;
    }

    @Override
    public void onSuccess(Map result) {
        sel.setValueMap((LinkedHashMap) result);
    }
}
