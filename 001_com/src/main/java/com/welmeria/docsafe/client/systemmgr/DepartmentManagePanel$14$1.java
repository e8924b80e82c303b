/*
 * Receives a boolean matrix for a set of user ids and, if it fits, continues to the DSeclevel
 * module check, passing the matrix on to $14$1$1. A failure shows the error message in a browser
 * alert.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class DepartmentManagePanel$14$1 implements AsyncCallback<Boolean[][]> {
	
	DepartmentManagePanel$14$1(
			DepartmentManagePanel$14 departmentmanagepanel$14, Long ids[]) {
		outer = departmentmanagepanel$14;
		userIds = ids;
		
	}
	
	public void onFailure(Throwable throwable) {
		Window.alert(throwable.getMessage());
	}
	
	public void onSuccess(Boolean result[][]) {
		// The check only proceeds when the width of row 0 equals the number of ids. For two ids,
		// result[0] must have length 2; otherwise nothing happens.
		if (result != null && userIds.length == result[0].length)
			DocSafeRemoteService.Util.getInstance().isHasModule(
					"DSeclevel",
					new DepartmentManagePanel$14$1$1(this, result));
	}
	
	private final Long userIds[];
	
	final DepartmentManagePanel$14 outer;
	
}
