/*
 * Shapes the policy editor from the server's module map. The PC and MU entries under the module
 * key each count as on only when they equal the string selected. The four on/off combinations
 * decide which tabs the tab set shows and which checkboxes the item form lists. The base and
 * document tabs and the docstatus checkbox are present in every case. The PC tab and pcModule
 * checkbox appear together only when PC is on, and the MU pair only when MU is on.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.tab.Tab;

import java.util.Map;

class PolicyEditPanel$6 implements AsyncCallback<Map> {
    final PolicyEditPanel outer;
    private final DynamicForm itemForm;
    private final CheckboxItem docstatus;
    private final CheckboxItem pcModule;
    private final CheckboxItem muModule;

    PolicyEditPanel$6(PolicyEditPanel panel, DynamicForm itemForm,
            CheckboxItem docstatus, CheckboxItem pcModule,
            CheckboxItem muModule) {
        this.outer = panel;
        this.itemForm = itemForm;
        this.docstatus = docstatus;
        this.pcModule = pcModule;
        this.muModule = muModule;
    }

    public void onFailure(Throwable caught) {
    }

    public void onSuccess(Map result) {
        // A missing PC or MU key yields null, which the checks below treat as off.
        Object pc = ((Map) result.get("module")).get("PC");
        Object mu = ((Map) result.get("module")).get("MU");
        boolean isPC = false;
        boolean isMU = false;
        if ((pc != null) && (pc.equals("selected")))
            isPC = true;
        if ((mu != null) && (mu.equals("selected")))
            isMU = true;
        // Example: PC equals selected and MU is absent, so isPC is true and isMU false; the second
        // branch then shows base, document and PC tabs with docstatus and pcModule.
        if (isPC && isMU) {
            this.outer.tabSet.setTabs(new Tab[] { this.outer.baseTab, this.outer.docTab, this.outer.pcTab,
                    this.outer.muTab });
            this.itemForm.setFields(new FormItem[] { this.docstatus, this.pcModule, this.muModule });
        } else if (isPC) {
            this.outer.tabSet.setTabs(new Tab[] { this.outer.baseTab, this.outer.docTab, this.outer.pcTab });
            this.itemForm.setFields(new FormItem[] { this.docstatus, this.pcModule });
        } else if (isMU) {
            this.outer.tabSet.setTabs(new Tab[] { this.outer.baseTab, this.outer.docTab, this.outer.muTab });
            this.itemForm.setFields(new FormItem[] { this.docstatus, this.muModule });
        } else {
            this.outer.tabSet.setTabs(new Tab[] { this.outer.baseTab, this.outer.docTab });
            this.itemForm.setFields(new FormItem[] { this.docstatus });
        }
    }
}
