/*
 * Opens a ProcessEditDialog on the process grid's selected row, with false as its last argument,
 * and sets the panel as its opener. With no row selected, it only shows a prompt.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class PolicyEditPanel$8 implements ClickHandler {
    final PolicyEditPanel outer;

    PolicyEditPanel$8(PolicyEditPanel panel) {
        this.outer = panel;
    }

    public void onClick(ClickEvent event) {
        if (this.outer.process.getSelectedRecord() == null) {
            SC.say("提示", "请选择要修改的记录！");
        } else {
            ProcessEditDialog dialog = new ProcessEditDialog(this.outer.process.getSelectedRecord(), "process", false);
            dialog.setOpener(this.outer);
            dialog.show();
        }
    }
}
