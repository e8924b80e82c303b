/*
 * Opens a dialog for the user grid's selected record, choosing the class by the module-check
 * result. True opens UserEditDialog and false opens UserEditDialog2, both with the flag false.
 * Both receive the same two init flags from the boolean matrix captured at construction. Failures
 * are ignored.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;

class DepartmentManagePanel$14$1$1 implements AsyncCallback<Boolean> {
	
	final DepartmentManagePanel$14$1 outer;
	
	DepartmentManagePanel$14$1$1(
			DepartmentManagePanel$14$1 departmentmanagepanel$14$1,
			Boolean mybooleans[][]) {
		outer = departmentmanagepanel$14$1;
		mybooleans1 = mybooleans;
	}
	
	public void onSuccess(Boolean result) {
		if (result.booleanValue()) {
			UserEditDialog userEditDialog = new UserEditDialog(
					outer.outer.panel.userGrid.getSelectedRecord(),
					"user", outer.outer.panel, false);
			// Each flag is the negation of the first entry of rows 0 and 1. For example,
			// [[true],[false]] gives init(false, true). The matrix needs at least two non-empty
			// rows.
			userEditDialog.init(!mybooleans1[0][0].booleanValue(),
					!mybooleans1[1][0].booleanValue());
			userEditDialog.show();
			userEditDialog.setFocus();
		} else {
			UserEditDialog2 UserEditDialog2 = new UserEditDialog2(
					outer.outer.panel.userGrid.getSelectedRecord(),
					"user", outer.outer.panel, false);
			UserEditDialog2.init(!mybooleans1[0][0].booleanValue(),
					!mybooleans1[1][0].booleanValue());
			UserEditDialog2.show();
			UserEditDialog2.setFocus();
		}
	}
	
	public void onFailure(Throwable throwable) {
	}
	
	private final Boolean mybooleans1[][];
	
}
