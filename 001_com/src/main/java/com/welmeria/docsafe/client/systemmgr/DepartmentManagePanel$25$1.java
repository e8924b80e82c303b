/*
 * Callback that receives two parallel Boolean arrays for the role grid's records. For each row it
 * sets enabled to true only when both entries are true, stores the negations as isbind and
 * isshenpi, and refreshes that row.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.List;

class DepartmentManagePanel$25$1 implements AsyncCallback<Boolean[][]> {
	final DepartmentManagePanel$25 outer;
	private final List records;

	DepartmentManagePanel$25$1(DepartmentManagePanel$25 outer, List records) {
		this.outer = outer;
		this.records = records;
	}

	public void onFailure(Throwable caught) {
		SC.warn(String.valueOf(caught.getMessage()));
	}

	@Override
	public void onSuccess(Boolean[][] result) {
		// Nothing is changed when result is null or result[0] has a different length from records.
		// Entry j of each array belongs to record j.
		if (result != null && records.size() == result[0].length) {
			for (int j = 0; j < records.size(); j++) {
				((ListGridRecord) records.get(j)).setEnabled(result[0][j] && result[1][j]);
				((ListGridRecord) records.get(j)).setAttribute("isbind", !result[0][j]);
				((ListGridRecord) records.get(j)).setAttribute("isshenpi", !result[1][j]);
				outer.panel.roleGrid.refreshRow(j);
			}
		}
	}
}
