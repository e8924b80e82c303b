/*
 * Contract for a policy form item: its enable toggle, disabling, and reloading its data.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.form.fields.FormItem;

public interface PolicyEditItem {
	FormItem getEnableItem();
	void setDisable(boolean disabled);
	void refreshData();
}
