/*
 * Builds a filterable grid of computer records from the usercomputer data source for the policy
 * search screen. The secrecy level is shown through a code map and the department by name. The
 * constructor stores an id and builds the widgets at once; after that, another component drives
 * the grid through refreshByTree and setDeptmentID.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;

/**
 * 按策略查询的计算机列表面板
 */
public class SearchByPolicyEditPanel extends HLayout implements IRefreshByTree{
    
    /**
     * Set by the constructor and setDeptmentID and returned by getDeptID; the grid's filter does
     * not read it.
     */
    private String policyID;
    
    private ListGrid userGrid;
    public SearchByPolicyEditPanel(String pl){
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
    	 // Invalidating first drops the cached rows, so even criteria identical to the previous
    	 // fetch go back to the server.
    	 userGrid.invalidateCache();
    	 userGrid.fetchData(criteria);
    }

    @Override
    public void setDeptmentID(String id,String name) {
        // Only the id is kept; the name is ignored.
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
        HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().SearchByPolicyEditPanel_1()+"</b></div>");
        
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
        userGrid.setShowFilterEditor(true);
        userGrid.setFilterOnKeypress(true); 
        userGrid.setWidth("98%");
        // This grid fills the height of its container instead of taking a fixed pixel height.
        userGrid.setHeight100();
        userGrid.setCellHeight(22);
        userGrid.setDataSource(ds);
        userGrid.setDataPageSize(10);
        userGrid.setAlign(Alignment.LEFT);
        //设置列
        ListGridField bhField = new ListGridField("cid", I18nMsgUtil.getI18nMsg().common_field_machineid(), 50);
        ListGridField nameField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
        ListGridField userNameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username());
        ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip());
        ListGridField mijiField = new ListGridField("miji", I18nMsgUtil.getI18nMsg().common_field_dense());
        ListGridField typeField = new ListGridField("jqlx", I18nMsgUtil.getI18nMsg().SearchByPolicyEditPanel_2(),60);
        ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
        deptField.setOptionDataSource(DataSource.get("dept"));
        deptField.setValueField("id");
        deptField.setDisplayField("name");
		deptField.setCanFilter(false);

        ListGridField policyField = new ListGridField("policyid", I18nMsgUtil.getI18nMsg().SearchByPolicyEditPanel_3());
        policyField.setOptionDataSource(DataSource.get("sm_policy"));
        policyField.setValueField("id");
        policyField.setDisplayField("name");
        policyField.setCanEdit(false);
        //密级显示翻译
        CodeUtil.setCodeMap(mijiField, "secretlevel");
        // The grid shows seven columns in this order: number, name, IP, user name, secrecy level,
        // type and department.
        userGrid.setFields(bhField,nameField, ipField, userNameField, mijiField, typeField,deptField);
        userGrid.setAutoFetchData(true);
        // A click starts editing, and with edit-by-cell off the whole row enters edit mode, not
        // only the clicked cell.
        userGrid.setEditEvent(ListGridEditEvent.CLICK);
        userGrid.setEditByCell(false);
        
        // All seven shown columns are aligned left.
        ListGridUtil.setListGridFieldAlignLeft(bhField,nameField,ipField,mijiField,typeField,userNameField,deptField);
        userCanvas.addChild(userGrid);

        // A row number column appears in front of the data columns.
        userGrid.setShowRowNumbers(true);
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
