/*
 * Receives a boolean from an asynchronous call and sets the userGrid columns from the nine fields
 * passed in at construction, keeping or dropping the mijiField column.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.grid.ListGridField;

class ComputerManagePanel$7 implements AsyncCallback<Boolean> {
    private final ListGridField bindstatusField;
    private final ListGridField deptField;
    private final ListGridField installType;
    private final ListGridField ipField;
    private final ListGridField jxjbhField;
    private final ListGridField jxjmField;
    private final ListGridField mijiField;
    private final ListGridField nameField;
    private final ListGridField zjzxzjField;
    final ComputerManagePanel panel;

    /**
     * Arguments map by position: the first goes to jxjbhField and the ninth to deptField, which is
     * the same order the columns appear in onSuccess.
     */
    ComputerManagePanel$7(ComputerManagePanel computerManagePanel, ListGridField listGridField, ListGridField listGridField2, ListGridField listGridField3, ListGridField listGridField4, ListGridField listGridField5, ListGridField listGridField6, ListGridField listGridField7, ListGridField listGridField8, ListGridField listGridField9) {
        this.panel = computerManagePanel;
        this.jxjbhField = listGridField;
        this.jxjmField = listGridField2;
        this.ipField = listGridField3;
        this.nameField = listGridField4;
        this.zjzxzjField = listGridField5;
        this.mijiField = listGridField6;
        this.bindstatusField = listGridField7;
        this.installType = listGridField8;
        this.deptField = listGridField9;
    }

    @Override
    public void onSuccess(Boolean isCentral) {
        // When the result is true, all nine columns are shown, with mijiField placed between
        // zjzxzjField and bindstatusField.
        if (isCentral.booleanValue()) {
            this.panel.userGrid.setFields(new ListGridField[]{this.jxjbhField, this.jxjmField, this.ipField, this.nameField, this.zjzxzjField, this.mijiField, this.bindstatusField, this.installType, this.deptField});
            return;
        }
        // Otherwise mijiField is left out, giving eight columns in the same relative order.
        this.panel.userGrid.setFields(new ListGridField[]{this.jxjbhField, this.jxjmField, this.ipField, this.nameField, this.zjzxzjField, this.bindstatusField, this.installType, this.deptField});
    }

    /**
     * On failure nothing is set, so userGrid keeps whatever fields it already had.
     */
    public void onFailure(Throwable caught) {
    }
}
