/*
 * Sets the user grid's columns according to a boolean server result. The ten field objects are
 * captured at construction and reused.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.grid.ListGridField;

class DepartmentManagePanel$14 implements AsyncCallback<Boolean> {
	
	DepartmentManagePanel$14(DepartmentManagePanel departmentmanagepanel,
			ListGridField listgridfield, ListGridField listgridfield1,
			ListGridField listgridfield2, ListGridField listgridfield3,
			ListGridField listgridfield4, ListGridField listgridfield5,
			ListGridField listgridfield6, ListGridField listgridfield7,
			ListGridField listgridfield8, ListGridField listgridfield9) {
			
		this.panel = departmentmanagepanel;
		idField = listgridfield;
		deptcodeField = listgridfield1;
		nameField = listgridfield2;
		roleField = listgridfield3;
		mihiField = listgridfield4;
		shareField = listgridfield5;
		descField = listgridfield6;
		loginnameField = listgridfield7;
		sourceField = listgridfield8;
		deptUserField = listgridfield9;
	}
	
	/**
	 * Column order is id, deptcode, name, role, mihi, share, desc, loginname, source, deptUser. A
	 * true result keeps all ten columns. A false result drops only mihiField, leaving nine columns
	 * in the same order.
	 */
	public void onSuccess(Boolean result) {
		if (result.booleanValue())
			panel.userGrid
					.setFields(new ListGridField[] { idField, deptcodeField,
							nameField, roleField, mihiField, shareField,
							descField, loginnameField, sourceField, deptUserField });
		else
			panel.userGrid.setFields(new ListGridField[] { idField,
					deptcodeField, nameField, roleField, shareField, descField,
					loginnameField, sourceField, deptUserField });
	}
	
	/**
	 * On failure the grid keeps whatever fields it already had.
	 */
	public void onFailure(Throwable throwable) {
	}
	
	private final ListGridField idField;
	private final ListGridField deptcodeField;
	private final ListGridField nameField;
	private final ListGridField roleField;
	private final ListGridField mihiField;
	private final ListGridField shareField;
	private final ListGridField descField;
	private final ListGridField loginnameField;
	private final ListGridField sourceField;
	private final ListGridField deptUserField;
	
	final DepartmentManagePanel panel;
	
}
