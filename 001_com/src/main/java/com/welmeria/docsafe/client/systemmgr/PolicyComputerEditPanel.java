/*
 * Panel that lists users with their computers and applies a policy to the one computer the user
 * picks. The grid reads the "usercomputer" DataSource and shows a filter row. It can be refetched
 * with tree criteria through IRefreshByTree. The confirm button sends the selected row's "cid",
 * together with the held policyID, to saveComputerPolicy.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

public class PolicyComputerEditPanel extends VLayout implements
		IRefreshByTree {
	/**
	 * The policy applied on confirm; set by the constructor and replaced by setDeptmentID.
	 */
	private String policyID;
	private ListGrid userGrid;

	public PolicyComputerEditPanel(String policyID) {
		this.policyID = policyID;
		// Builds the grid immediately, so refreshByTree can be called as soon as the panel exists.
		this.init();
	}

	/**
	 * Returns the held policy id.
	 */
	public String getDeptID() {
		return policyID;
	}

	public ListGrid getUserGrid() {
		return userGrid;
	}

	public void setUserGrid(ListGrid userGrid) {
		this.userGrid = userGrid;
	}

	@Override
	public void refreshByTree(Criteria criteria) {
		userGrid.fetchData(criteria);
	}

	@Override
	public void setDeptmentID(String id, String deptName) {
		// The id from the tree becomes the policy id used on confirm; deptName is ignored.
		this.policyID = id;
	}

	public void init() {
		DataSource ds = DataSource.get("usercomputer");
		userGrid = new ListGrid();
		final Canvas userCanvas = new Canvas();
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setWidth("98%");
		userGrid.setHeight(224);
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);
		// Rows are fetched from the server ten at a time.
		userGrid.setDataPageSize(10);
		ListGridField nameField = new ListGridField("username", "用户名", 50);
		ListGridField descField = new ListGridField("userdesc", "用户描述");
		ListGridField shareField = new ListGridField("jsjm", "计算机名");
		ListGridField deptField = new ListGridField("deptid", "部门名称");
		// The department column stores deptid but displays the matching "name" from the dept
		// DataSource. This column cannot be filtered.
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		userGrid.setFields(nameField, descField, shareField, deptField);
		userGrid.setAutoFetchData(true);
		userGrid.setEditEvent(ListGridEditEvent.CLICK);
		userGrid.setEditByCell(true);
		// Single selection means confirm acts on at most one computer.
		userGrid.setSelectionType(SelectionStyle.SINGLE);
		userCanvas.addChild(userGrid);
		IButton confirmButton = new IButton("确定");
		confirmButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord selectedRecord = userGrid.getSelectedRecord();
				// With no selection, the user is prompted to pick a computer and no server call is
				// made.
				if(selectedRecord==null){
					SC.say("请选择计算机");
				}else{
				DocSafeRemoteService.Util.getInstance().saveComputerPolicy(selectedRecord.getAttribute("cid"),policyID,
						new DefaultAsyncCallback<>("策略应用成功！"));
				}
			}
		});
		addMember(userGrid);
		addMember(confirmButton);
	}
}
