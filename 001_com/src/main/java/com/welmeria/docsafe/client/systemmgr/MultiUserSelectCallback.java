/*
 * Receives the array of user records chosen in a selection.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.grid.ListGridRecord;

public interface MultiUserSelectCallback {

	/** 
	 * 选中的用户
	 *@param users
	 */
	void usersSelected(ListGridRecord[] users);
}
