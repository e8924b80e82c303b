package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.welmeria.docsafe.client.util.DeptTreeClick;
import com.welmeria.docsafe.client.util.DeptTreeSection;
import com.welmeria.docsafe.client.util.DeptUtil;

/**
 * Left-hand department tree with the "contain child departments" box. A click hands the
 * department's id and name and its filter criteria (DeptUtil) to the right panel.
 */
public class DepartmentTreePanel extends SectionStack implements ILeftPanel, DeptTreeClick {
	private DeptTreeSection deptTreeSection = new DeptTreeSection();
	private IRefreshByTree rightLayout;

	/**
	 * isEdit is not used: the panel only selects departments.
	 */
	public DepartmentTreePanel(boolean isEdit, IRefreshByTree rightLayout) {
		this.rightLayout = rightLayout;
		setSections(deptTreeSection);
		deptTreeSection.addDeptTreeClickListener(this);
	}

	public void setRightLayout(IRefreshByTree rightLayout) {
		this.rightLayout = rightLayout;
	}

	public TreeGrid getTreeGrid() {
		return deptTreeSection.getDeptTree();
	}

	/**
	 * Hands the selected department to the right panel again, so it reloads after a change.
	 */
	public void checkSub() {
		deptTreeSection.deptClickAction();
	}

	@Override
	public void deptClickListener(String deptCode, String deptName, boolean isContainChild) {
		rightLayout.setDeptmentID(getTreeGrid().getSelectedRecord().getAttributeAsString("id"), deptName);
		rightLayout.refreshByTree(DeptUtil.getDeptFilterCriteria(deptCode, isContainChild));
	}
}
