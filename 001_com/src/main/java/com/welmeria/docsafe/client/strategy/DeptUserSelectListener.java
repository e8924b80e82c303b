package com.welmeria.docsafe.client.strategy;

import java.util.List;

/**
 * Gets the users and departments chosen in a DeptUserSelectDialog.
 */
public interface DeptUserSelectListener {

	public void selectListener(List<Long> userIds, List<Long> deptIds, boolean containDept, boolean appuser);
}
