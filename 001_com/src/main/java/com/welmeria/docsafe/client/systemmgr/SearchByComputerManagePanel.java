/*
 * Shows a department tree on the left and a grid of computer records on the right. The grid
 * reloads with the selected department's filter when the user clicks a node or toggles the
 * include-child-departments checkbox. init builds the left stack first, which starts the
 * asynchronous department load, and then builds the right grid. The tree is created only when that
 * load succeeds, so treeGrid stays null until then, and while it is null leftPanelCheck falls back
 * to the logged-in user's department. Both sides share the checkbox and userGrid, and every filter
 * reads them.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Map;

/**
 * 按计算机查询管理面板
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SearchByComputerManagePanel extends HLayout implements IMenuPanel{
   

  
    /** 包含子部门*/
   private CheckboxItem check;
 
   /** 左侧 部门树*/
   private TreeGrid treeGrid;

   // Created in rightPanelAdd, which init runs right after leftPanelAdd, so it exists before any
   // tree or checkbox event can reach leftPanelCheck.
   private ListGrid userGrid;

	@Override
	public void init() {
		// 部门树
        leftPanelAdd();
        
        // 计算机列表面板
        rightPanelAdd();
       
       

	}
  
	/**
	 * 部门树
	 */
	private void leftPanelAdd(){
        // The department stack is 265 pixels wide and has a resize bar, so the user can drag the
        // split between tree and grid.
        SectionStack stack = new SectionStack();
        stack.setWidth(265);    
        stack.setHeight100();
        stack.setShowResizeBar(true);
           
        SectionStackSection section = new SectionStackSection();
        // 部门树标题
        section.setTitle(I18nMsgUtil.getI18nMsg().common_section_deptname());
        section.setExpanded(true);
        stack.setSections(section);
        //树
        HLayout h = new HLayout();
        
        // 包含子部门勾选
        check = new CheckboxItem("check",
        		I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
        // The checkbox starts checked, so filters include child departments until the user clears
        // it.
        check.setDefaultValue(true);
        DynamicForm c = new DynamicForm();
        c.setFields(check);
        
        // A change and a click on the checkbox each call leftPanelCheck, and each call rebuilds
        // the filter from the checkbox value at that moment.
        check.addChangedHandler(new ChangedHandler(){
            @Override
            public void onChanged(ChangedEvent event) {
                leftPanelCheck(true);
            }
        });
        check.addClickHandler(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event) {
                leftPanelCheck(true);
            }
        });

        // Passing null makes leftPanelRefresh mark the first department row; h stays empty until
        // the remote call returns and the tree is added to it.
        leftPanelRefresh(null,h);
        
        section.setItems(h);
        // The checkbox form sits in the section header as a control, not in the section body.
        section.setControls(c);
        addMember(stack);
	}
	/**
	 * 加载树数据
	 */
	private void leftPanelRefresh(final String selectedID, final HLayout h){
		// 加载部门树节点
	    DocSafeRemoteService.Util.getInstance().getDept(
	            new AsyncCallback<String[][]>(){
	                // On failure the user is told and the tree is never built. treeGrid then
	                // stays null, and leftPanelCheck keeps using the user's own department.
	                public void onFailure(Throwable caught) {
	                    System.out.println("-----------------");
	                    SC.say(caught.getMessage());
	                }

	                public void onSuccess(String[][] result) {
	                    // 添加部门树节点
	                    treeGrid = new TreeGrid();
	                    treeGrid.setCanSort(false);
	                    treeGrid.setShowHeader(false);
	                    // Every click on the tree, on a folder or a leaf, ends by refiltering the
	                    // grid from the selected record.
	                    treeGrid.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
	                        public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
	                            TreeNode node = (TreeNode)treeGrid.getSelectedRecord();
	                            // The isExpandFlag attribute, which this handler keeps on the
	                            // node, decides whether the folder closes or opens; the tree's own
	                            // open state does not.
	                            if(node != null && node.getAttributeAsBoolean("isFolder")){
	                                if(node.getAttributeAsBoolean("isExpandFlag")){
	                                    treeGrid.getTree().closeFolder(node);
	                                    node.setAttribute("isExpandFlag", false);
	                                }else{
	                                    treeGrid.getTree().openFolder(node);
	                                    node.setAttribute("isExpandFlag", true);
	                                }
	                            }
	                                                                
	                            leftPanelCheck(true);
	                        }
	                    });
	                    
	                    treeGrid.setTop(20);
	                    treeGrid.setBodyBackgroundColor("#edf1f4");
	                    
	                    Tree tree = new Tree();
                        // The PARENT model builds the hierarchy by matching each node's parentID
                        // to another node's id, so the flat rows from getDept need no nesting.
                        tree.setModelType(TreeModelType.PARENT);
                        tree.setNameProperty("name");
                        tree.setIdField("id");
                        tree.setParentIdField("parentID");

	                    // Each row needs at least seven columns: 0 id (parsed as a long, so a
	                    // non-numeric id throws), 1 name, 2 parent id, 3 include, 5 code and 6
	                    // share; column 4 is not read.
	                    TreeNode[] nodes = new TreeNode[result.length];
	                    for(int i = 0;i < result.length;i++){
	                        TreeNode node = new TreeNode();
	                        node.setAttribute("id", Long.parseLong(result[i][0]));
	                        node.setAttribute("name", result[i][1]);
	                        node.setAttribute("parentID", result[i][2]);
	                        node.setAttribute("include", result[i][3]);
	                        node.setAttribute("code", result[i][5]);
	                        node.setAttribute("share", result[i][6]);
	                        
	                        // With no selectedID, the first row is the one marked; otherwise it is
	                        // the row whose id string equals selectedID. For example, "12" marks
	                        // the row whose first column is "12", and if no row matches, none is
	                        // marked.
	                        boolean isSelected = selectedID == null? 
	                                i == 0 : selectedID.equals(result[i][0]);
	                        if(isSelected){
	                            node.setAttribute("isSelected", true);

                                // 左侧部门树选中该部门
                                // 设置隐藏域树根部门ID
                                treeGrid.setTreeRootValue(result[i][0]);

	                        }
	                        nodes[i] = node;
	                    }
	                    tree.setData(nodes);
	                    // The isSelected attribute set on the nodes above marks them selected only
	                    // once the grid uses it as its selection property.
	                    if(treeGrid.getSelectionProperty() == null){
	                        treeGrid.setSelectionProperty("isSelected");
	                    }
	                    treeGrid.setData(tree);
	                    h.addMember(treeGrid);
	                }
	            });
	}
	 /**
     * 部门树复选框事件
     * @param refresh
     */
    private void leftPanelCheck(boolean refresh){
        // Before the tree exists, the filter comes from the current user's department; the
        // returned map must hold deptid and deptcode, or toString throws.
        if(treeGrid == null){
            DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(
                    new DefaultAsyncCallback<Map>(){
                        public void onSuccess(Map result) {
                        	 Criteria criteria = leftPanelCriteria(result.get("deptid")
                                     .toString(),result.get("deptcode").toString());
                        	 // The random extra criterion makes the criteria of each request
                        	 // differ from the previous ones, so the grid goes back to the server
                        	 // instead of reusing rows it cached for identical criteria.
                        	 int i = Random.nextInt();
							 criteria.addCriteria(i + "", i);
                            userGrid.fetchData(criteria);
                            AdvancedCriteria   aadvancedCriteria = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[]{
                                    new AdvancedCriteria("roleid", OperatorId.EQUALS, Integer.valueOf(5)), 
                                    new AdvancedCriteria("roleid", OperatorId.EQUALS, Integer.valueOf(6))
                                  });
                         
                          

                        }               
                    });
        }else{
        	  ListGridRecord selectedRecord = treeGrid.getSelectedRecord();                
              // When no tree node is selected, the user gets a message and the grid keeps its
              // current rows.
              if(selectedRecord == null){
                  SC.say(I18nMsgUtil.getI18nMsg().SearchByComputerManagePanel_1());
                  
              }else{
            	   // The filter takes the node's code attribute, which is column 5 of the
            	   // department row, together with the checkbox state.
            	   Criteria criteria = leftPanelCriteria(selectedRecord.getAttributeAsString("id"),selectedRecord.getAttributeAsString("code"));
               	 int i = Random.nextInt();
   				 criteria.addCriteria(i + "", i);
                userGrid.fetchData(criteria);
              }
        }
        
    }
    /**
     * 设置过滤条件
     */
    private Criteria leftPanelCriteria(String deptid,String deptcode){

		 // The checkbox is read at call time, so each filter reflects its current state.
		 return DeptUtil.getDeptFilterCriteria(deptcode, check.getValueAsBoolean());
    }
	/**
	 * 加载计算机列表面板
	 */
	private void rightPanelAdd(){
        HLayout hlayout= new HLayout();
        hlayout.setWidth("*");
        VLayout main = new VLayout();
        Label l2 = new Label();
        l2.setHeight(10);
        VLayout h1 = new VLayout();
        h1.setWidth(940);
        h1.setHeight(34);
        h1.setBackgroundImage("MainTitle_bg.gif");
        h1.setAlign(Alignment.LEFT);//左对齐
        
     // 创建标题的HTMLFlow
        HTMLFlow f = new HTMLFlow("<div style=\"height:100%;FLOAT: left; MARGIN-LEFT: 12px;line-height:35px;\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().SearchByComputerManagePanel_2()+"</b></div>");
        h1.addMember(f);
        // 加表格信息
        VLayout h2 = new VLayout();
        h2.setWidth(939);
        h2.setHeight100();
        h2.setBackgroundColor("#f2f8fb");
        h2.setBorder("1px solid #c2c5c9");
        // Set up like the grid in SearchByComputerEditPanel but at full width; auto-fetch first
        // loads it with empty criteria, before any tree-driven filter.
        userGrid = new ListGrid();
        userGrid.setShowFilterEditor(true);
        userGrid.setFilterOnKeypress(true); 
        userGrid.setWidth("100%");
        userGrid.setHeight(224);
        userGrid.setCellHeight(22);
        userGrid.setDataSource(DataSource.get("usercomputer"));
        // Rows are requested ten at a time.
        userGrid.setDataPageSize(10);
      //设置列
        ListGridField bhField = new ListGridField("jxjbm", I18nMsgUtil.getI18nMsg().common_field_machineid(), 50);
        ListGridField nameField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
        ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip());
        ListGridField userNameField = new ListGridField("name", I18nMsgUtil.getI18nMsg().common_field_username());
        ListGridField policyField = new ListGridField("policyid", I18nMsgUtil.getI18nMsg().SearchByComputerManagePanel_3());
        // Policy ids in the rows are shown by name through the sm_policy lookup.
        policyField.setOptionDataSource(DataSource.get("sm_policy"));
        policyField.setValueField("id");
        policyField.setDisplayField("name");
    	ListGridField mihiField = new ListGridField("mihi", I18nMsgUtil.getI18nMsg().common_field_dense());
    	ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
 	    deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
        deptField.setDisplayField("name");
		// The department column has no filter cell, so department filtering comes only from the
		// tree and the checkbox.
		deptField.setCanFilter(false);
		userGrid.setShowRowNumbers(true);
		userGrid.setFields(bhField,nameField, ipField, userNameField,policyField, mihiField,deptField);
		userGrid.setAutoFetchData(true);
		userGrid.setEditEvent(ListGridEditEvent.CLICK);
		userGrid.setEditByCell(true);
		userGrid.setSelectionType(SelectionStyle.MULTIPLE);
        h2.addMember(userGrid);

        main.addMember(l2);
        main.addMember(h1);
        main.addMember(h2);
        Label l = new Label();
        l.setWidth(19);
        hlayout.addMember(l);
        hlayout.addMember(main);
        addMember(hlayout);
	}
	
	@Override
	public void setParams(Object... params) {
		
	}

}
