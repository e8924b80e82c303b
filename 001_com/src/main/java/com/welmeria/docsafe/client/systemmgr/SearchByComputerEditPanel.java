/*
 * Builds a titled, filterable grid of computer records from the usercomputer data source, and
 * shows the policy and department columns by name through lookups on the sm_policy and dept data
 * sources. The constructor stores an id and builds the widgets at once, so userGrid exists before
 * any caller uses refreshByTree or getUserGrid. Through IRefreshByTree, another component pushes
 * filter criteria into the grid and updates the stored id.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;

/**
 * 按计算机查询列表面板
 */
public class SearchByComputerEditPanel extends HLayout implements IRefreshByTree{
    
    /**
     * Set by the constructor and by setDeptmentID, and returned by getDeptID; nothing in this
     * class uses it to filter the grid.
     */
    private String policyID;
    
    private ListGrid userGrid;
    public SearchByComputerEditPanel(String pl){
        policyID = pl;
        init();
    }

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
        // The criteria go straight to fetchData and the cache is not invalidated first, so
        // criteria equal to the current ones may be answered from rows the grid already holds.
        userGrid.fetchData(criteria);
    }

    @Override
    public void setDeptmentID(String id, String name) {
        // Only the id is kept; the name argument is dropped.
        this.policyID = id;
    }

    public void init(){
        VLayout main = new VLayout();
        Label l2 = new Label();
        l2.setHeight(10);
        VLayout h1 = new VLayout();
        h1.setWidth(940);
        h1.setHeight(34);
        h1.setBackgroundImage("MainTitle_bg.gif");
        HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().SearchByComputerEditPanel_1()+"</b></div>");
        
        f.setWidth(140);
        h1.addMember(f);
        // 加表格信息
        VLayout h2 = new VLayout();
        h2.setWidth(939);
        h2.setHeight100();
        h2.setBackgroundColor("#f2f8fb");
        h2.setBorder("1px solid #c2c5c9");
        DataSource ds = DataSource.get("usercomputer");
        userGrid = new ListGrid();
        Canvas userCanvas=new Canvas();
        // With the filter editor on and filter-on-keypress set, typing in a filter cell refetches
        // on each key press; the department column gets no filter cell further down.
        userGrid.setShowFilterEditor(true);
        userGrid.setFilterOnKeypress(true); 
        userGrid.setWidth("98%");
        userGrid.setHeight(224);
        userGrid.setCellHeight(22);
        userGrid.setDataSource(ds);
        // Rows are requested from the data source ten at a time.
        userGrid.setDataPageSize(10);
      //设置列
        ListGridField bhField = new ListGridField("jxjbm", I18nMsgUtil.getI18nMsg().common_field_machineid(), 50);
        ListGridField nameField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
        ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip());
        ListGridField userNameField = new ListGridField("name", I18nMsgUtil.getI18nMsg().common_field_username());
        ListGridField policyField = new ListGridField("policyid", I18nMsgUtil.getI18nMsg().SearchByComputerEditPanel_2());
        // The grid holds the policy id, and the option data source turns it into a display value
        // by matching its id field and showing its name field.
        policyField.setOptionDataSource(DataSource.get("sm_policy"));
        policyField.setValueField("id");
        policyField.setDisplayField("name");
    	ListGridField mihiField = new ListGridField("mihi", I18nMsgUtil.getI18nMsg().common_field_dense());
    	ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
 	    deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
        deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		userGrid.setShowRowNumbers(true);
		userGrid.setFields(bhField,nameField, ipField, userNameField,policyField, mihiField,deptField);
		// Auto-fetch loads the grid with empty criteria as soon as it is drawn, before any
		// refreshByTree call arrives.
		userGrid.setAutoFetchData(true);
		// A single click starts editing, and edit-by-cell limits editing to the clicked cell;
		// several rows can be selected at once.
		userGrid.setEditEvent(ListGridEditEvent.CLICK);
		userGrid.setEditByCell(true);
		userGrid.setSelectionType(SelectionStyle.MULTIPLE);
		userCanvas.addChild(userGrid);
        h2.addMember(userGrid);


        h1.setPageLeft(10);

        h2.setLeft(5);
        main.addMember(l2);
        main.addMember(h1);
        main.addMember(h2);
        Label l = new Label();
        l.setWidth(19);
        addMember(l);
        addMember(main);
    }
}
