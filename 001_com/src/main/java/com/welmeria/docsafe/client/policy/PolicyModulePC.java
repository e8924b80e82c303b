/*
 * Placeholder module with the same methods as the other policy modules: it adds no widgets, loads
 * nothing, always passes validation and saves nothing. Its callback-taking save lets a caller that
 * chains module saves keep going.
 */
package com.welmeria.docsafe.client.policy;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.systemmgr.PolicyEditPanel;

public class PolicyModulePC extends VLayout {
    PolicyEditPanel panel;
    DataSource ds=DataSource.get("sm_movemed");
    final DynamicForm form = new DynamicForm();

    public PolicyModulePC(PolicyEditPanel panel) {
		this.panel=panel;
	}

	public FormItem getEnableItem() {
		
		return null;
	}

	public void setDisable(boolean disable) {
		setDisabled(disable);		
	}

	public void refreshData() {
    }

	public boolean validate() {
		return true;
	}

	public void save() {
	}

	public void save(final DSCallback dsCallback) {
        // Runs the callback at once with all-null arguments and makes no request; a null callback
        // throws NullPointerException.
        dsCallback.execute(null,null,null);
    }

}
