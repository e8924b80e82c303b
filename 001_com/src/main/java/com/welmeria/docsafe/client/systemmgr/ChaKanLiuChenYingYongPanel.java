/*
 * Shows every flow in a list on the left; clicking one fills the read-only grid on the right with
 * the machines and users whose flowid matches that flow. initLeftPanel has to run before
 * addUserGrid, because addUserGrid attaches its click handler to the flowList that initLeftPanel
 * creates, and init calls them in that order. The grid loads rows only through that click handler,
 * filtered by the clicked flow's id.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;

public class ChaKanLiuChenYingYongPanel extends HLayout implements IMenuPanel {
	/**
	 * Created in initLeftPanel; it stays null until then.
	 */
	ListGrid flowList;
	ListGrid userGrid;

	@Override
	public void init() {
		initLeftPanel();
		addUserGrid();
	}

	private void addUserGrid() {
		DataSource ds = DataSource.get("userinfo");

		// No fetch is made when the grid is built; rows arrive only when a flow is clicked.
		userGrid = new ListGrid();
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setWidth("98%");
		userGrid.setHeight100();
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);

		ListGridField bhField = new ListGridField("cid",I18nMsgUtil.getI18nMsg().common_field_machineid(),60);
		ListGridField nameField = new ListGridField("jxjm",I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField = new ListGridField("ip",I18nMsgUtil.getI18nMsg().common_field_ip());
		ipField.setShowHover(true);
		ListGridField usernameField = new ListGridField("username",I18nMsgUtil.getI18nMsg().common_field_username());
		ListGridField mijiField = new ListGridField("miji",I18nMsgUtil.getI18nMsg().common_field_dense());
		CodeUtil.setCodeMap(mijiField, "secretlevel");

		ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		ListGridUtil.setListGridFieldAlignLeft(bhField,nameField, ipField,usernameField,mijiField, deptField);
		userGrid.setFields(usernameField, bhField, nameField, ipField,mijiField, deptField);
		// Cells cannot be edited, so the grid only displays which computers belong to the chosen
		// flow.
		userGrid.setCanEdit(false);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);

		flowList.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {
				Record record = event.getRecord();
				// A click that yields no record is ignored.
				if(record==null){
					return;
				}
				// Filters the userinfo data source on flowid equal to the clicked flow's id, so
				// each click replaces the rows shown.
				userGrid.fetchData(new Criteria("flowid",record.getAttribute("id")));
			}
		});
		addMember(userGrid);
	}
	
	
	/**
	 * 流程列表
	 */
	private void initLeftPanel() {
		// A single section, expanded at start, holds the flow list.
		final SectionStack leftPanel = new SectionStack();
		SectionStackSection	 section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().ChaKanLiuChenYingYongPanel_1());
		section.setExpanded(true);
		DataSource policyDs = DataSource.get("flow");
		flowList = new ListGrid();
		
		ListGridField name = new ListGridField("name",I18nMsgUtil.getI18nMsg().ChaKanLiuChenYingYongPanel_2());
		flowList.setFields(name);
		
		// Renders every flow row at once instead of drawing rows incrementally as they scroll into
		// view.
		flowList.setShowAllRecords(true);
		flowList.setShowHeader(false);
		flowList.setDataSource(policyDs);
		flowList.setWidth(500);
		flowList.setHeight100();
		flowList.setShowHeader(false);
		// Loads the flows immediately, so the list is filled when the panel first shows.
		flowList.fetchData();
		
		section.setItems(flowList);
		leftPanel.setSections(section);
		leftPanel.setWidth(265);
		leftPanel.setHeight100();
		// The resize bar lets the user drag the boundary between the flow list and the grid.
		leftPanel.setShowResizeBar(true);
		addMember(leftPanel);
	}

	@Override
	public void setParams(Object... args) {
	}
}
