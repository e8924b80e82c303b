/*
 * Builds an administration screen that binds computers to users. On the left it shows a department
 * tree and a hidden user tree; on the right, a tab for bound computers (data source usercomputer)
 * and a tab for unbound computers (data source computer). init clears the panel and builds the
 * left side, then the right side. The department tree loads asynchronously and its callback calls
 * leftPanelCheck, which uses userGrid; this works because rightPanelAdd has created userGrid
 * before any remote callback can run. Clicking a department or the checkbox refetches userGrid.
 * The buttons call remote services or data source operations, then refresh the grids, the user
 * tree and the count banner that refreshMessage writes. Every fetch of unBindList reuses the
 * criteria built in the constructor.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ExportDisplay;
import com.smartgwt.client.types.ExportFormat;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.EnumUtil;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FileItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitEvent;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputerManagePanel extends HLayout implements IMenuPanel {
	
	/**
	 * Controls whether child departments are included: leftPanelCriteria reads its value, and the
	 * filter-editor handler on userGrid clears it when the submitted criteria carry no "check"
	 * attribute.
	 */
	CheckboxItem check;
	
	/**
	 * Replaced with a new grid on each successful department load; leftPanelCheck reads its
	 * selected node to build the userGrid filter.
	 */
	TreeGrid deptTreeGrid;
	//组成员树形列表
	TreeGrid userTreeGrid;
		
	/**
	 * Grid of bound computers on the usercomputer data source. It is created in rightPanelAdd, so
	 * leftPanelCheck can only run after that.
	 */
	ListGrid userGrid;
	//未绑定列表
	ListGrid unBindList;
	
	/**
	 * Container that holds both tree grids side by side. Each refresh method adds its grid to it,
	 * and the bind/unbind callbacks pass it back to leftPanelUserRefresh.
	 */
	HLayout h;
	
	/**
	 * Count banner in the right header; only refreshMessage sets its contents.
	 */
	private HTMLFlow message;
	
	/**
	 * Shared by userGrid for fetching and by the export button for exportData.
	 */
	private DataSource ds = DataSource.get("usercomputer");
	/**
	 * Built once in the constructor and passed unchanged to every fetch of unBindList, so all
	 * refreshes of that tab use the same filter.
	 */
	Criteria unBindCriteria;
	
	public ComputerManagePanel(){
		
		//未绑定条件：userid为空，且status为空或不等于3
		 this.unBindCriteria = new Criteria();
		// The _constructor attribute makes the server read this plain Criteria as
		// AdvancedCriteria; the top level joins its clauses with "and".
		this.unBindCriteria.setAttribute("_constructor", "AdvancedCriteria");
		this.unBindCriteria.setAttribute("operator", "and");
		
		// First clause: userid must be null.
		Map map = new HashMap();
		map.put("value",null);
		map.put("fieldName", "userid");
		map.put("operator", "isNull");
		// Nested "or" clause: status is null, or status is not "3".
		Criteria statusCriteria = new  Criteria();
		List statusList = new ArrayList();
		Map statusMap1 = new HashMap();
		statusMap1.put("value", null);
		statusMap1.put("fieldName", "status");
		statusMap1.put("operator", "isNull");
		Map statusMap2 = new HashMap();
		statusMap2.put("value", "3");
		statusMap2.put("fieldName", "status");
		statusMap2.put("operator", "notEqual");
		// The nested criteria array has to hold JavaScript objects, so each Java map is converted
		// before it goes into the list.
		JavaScriptObject joStatusMap1=JSOHelper.convertMapToJavascriptObject(statusMap1);
		JavaScriptObject joStatusMap2=JSOHelper.convertMapToJavascriptObject(statusMap2);
		statusList.add(joStatusMap1);
		statusList.add(joStatusMap2);
		statusCriteria.setAttribute("_constructor", "AdvancedCriteria");
		statusCriteria.setAttribute("operator", "or");
		statusCriteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(statusList.toArray()));
		
		// Resulting shape: and(userid isNull, or(status isNull, status != "3")). Example: userid
		// null with status 2 matches; userid null with status 3 does not; any row with a userid
		// set never matches.
		List list = new ArrayList();
		JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);
		list.add(joMap);
		list.add(statusCriteria);
		unBindCriteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list.toArray()));
		
		
	}
	
	@Override
	public void init() {
		// Removing the current members lets init run again without stacking a second copy of both
		// panes. Each call rebuilds all widgets and reissues every remote load.
		Canvas[] canvas = getMembers();
		this.removeMembers(canvas);
		leftPanelAdd();
		rightPanelAdd();
	}

	/**
	 * 左面板列表
	 */
	private void leftPanelAdd(){
		
		// Left column, 265 pixels wide with a resize bar, holding one expanded section for the
		// department tree.
		SectionStack statck = new SectionStack();
		statck.setWidth(265);  
		statck.setHeight100();   
		statck.setShowResizeBar(true);
		
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().common_section_deptname());
		section.setExpanded(true);
		
		statck.setSections(new SectionStackSection[] { section });
		
		h= new HLayout();
		
		// Defaults to true, so the first load includes child departments.
		check=new CheckboxItem("check",I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		check.setDefaultValue(true);
		DynamicForm c = new DynamicForm();
		c.setFields(new FormItem[] { check });


		//单击复选框事件
		check.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				leftPanelCheck(true);	
			}

		});
		
		// A click refetches too. Each leftPanelCheck call invalidates the grid cache first, so
		// every call reaches the server.
		check.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event) {
				leftPanelCheck(true);
			}
			
		});

		check.setVisible(true);
		// Both loads are asynchronous and each adds its tree grid to h when its response arrives,
		// so the order of h's members depends on which response comes first.
		leftPanelDeptRefresh(null,h);
		leftPanelUserRefresh(null,h);
		
		// The tree container fills the section body; the checkbox form sits in the section header
		// controls.
		section.setItems(new Canvas[] { h });
		section.setControls(new Canvas[] { c });

		addMember(statck);
		
	}

	/*
	 * 加载组织机构数据
	 */
	private void leftPanelDeptRefresh(final String selectedID,final HLayout h) {
		
// Each returned row is read by column: 0 id, 1 name, 2 parent id, 3 include, 5 code, 6 share.
DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>(){

			@Override
			public void onSuccess(String[][] result) {
		
				deptTreeGrid = new TreeGrid();
				deptTreeGrid.setCanSort(false);
				deptTreeGrid.setShowHeader(false);
				// Clicking a folder opens or closes it. The state is tracked in the node's
				// isExpandFlag attribute, not read back from the tree. The grid is then refetched
				// for the department now selected.
				deptTreeGrid.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						TreeNode node = (TreeNode) deptTreeGrid.getSelectedRecord();
						if(node!=null && node.getAttributeAsBoolean("isFolder")){
							if(node.getAttributeAsBoolean("isExpandFlag")){
								deptTreeGrid.getTree().closeFolder(node);
								node.setAttribute("isExpandFlag", false);
							}
							else{
								deptTreeGrid.getTree().openFolder(node);
								node.setAttribute("isExpandFlag", true);
							}
						}
						// 加载左面板的Grid
						leftPanelCheck(true);
					}

				});
				deptTreeGrid.setTop(20);
				deptTreeGrid.setBodyBackgroundColor("#edf1f4");
				Tree tree = new Tree();
				tree.setModelType(TreeModelType.PARENT);
				tree.setNameProperty("name");
				tree.setIdField("id");
				tree.setParentIdField("parentID");

				TreeNode firstNode=null;
				TreeNode[] nodes = new TreeNode[result.length];

				for(int i=0;i<result.length;i++){
					TreeNode node =new TreeNode();
					// Long.parseLong throws NumberFormatException on a non-numeric id, which ends
					// this onSuccess before the grid is added to h.
					node.setAttribute("id", Long.parseLong(result[i][0]));
					node.setAttribute("name", result[i][1]);
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("include", result[i][3]);
					node.setAttribute("code", result[i][5]);
					node.setAttribute("share", result[i][6]);
					node.setAttribute("icon","department.gif");
					// With no selectedID the first row is selected; otherwise the row whose id
					// string equals selectedID. Example: selectedID "12" with ids "1","12" selects
					// the second row. The chosen node is flagged selected and expanded, and its id
					// becomes the tree root value.
					boolean isSelected=selectedID==null?i==0:selectedID.equals(result[i][0]);
					if(isSelected){
						node.setAttribute("isSelected", true);
						node.setAttribute("isExpandFlag", true);
						firstNode=node;
						deptTreeGrid.setTreeRootValue(result[i][0]);
					}
					nodes[i]=node;
				}
				tree.setData(nodes);
				// Binding selection to the isSelected attribute makes the flagged node count as
				// selected, so getSelectedRecord returns it on the first load without a click.
				if (deptTreeGrid.getSelectionProperty() == null)
					deptTreeGrid.setSelectionProperty("isSelected");				
				deptTreeGrid.setData(tree);
				deptTreeGrid.getTree().openFolder(firstNode);
				
				h.addMember(deptTreeGrid);
				
				//加载列表
				leftPanelCheck(false);
				
				
			}

			@Override
			public void onFailure(Throwable caught) {
				SC.say(caught.getMessage());
			}
			
		});

		
	}
	
	/*
	 * 加载用户树形数据
	 */
	final void leftPanelUserRefresh(final String selectedID,final HLayout h) {
// Each user row is read by column: 0 id, 1 name, 2 parent id, 7 icon; node selection follows the
// same rule as the department tree.
DocSafeRemoteService.Util.getInstance().getUsers(new AsyncCallback<String[][]>(){
			
			public void onSuccess(String[][] result) {
				// The previous grid is destroyed before it is replaced, so repeated refreshes
				// after bind or unbind do not pile up hidden grids in h.
				if (userTreeGrid != null) userTreeGrid.destroy();
				userTreeGrid = new TreeGrid();
				userTreeGrid.setShowHeader(false);
				// Clicks here only open or close folders; unlike the department tree, they do not
				// refetch userGrid.
				userTreeGrid.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						TreeNode node = (TreeNode) userTreeGrid.getSelectedRecord();
						if(node!=null && node.getAttributeAsBoolean("isFolder")){
							if(node.getAttributeAsBoolean("isExpandFlag")){
								userTreeGrid.getTree().closeFolder(node);
								node.setAttribute("isExpandFlag", false);
							}
							else{
								userTreeGrid.getTree().openFolder(node);
								node.setAttribute("isExpandFlag", true);
							}
						}
					}

				});
				userTreeGrid.setTop(20);
				userTreeGrid.setBodyBackgroundColor("#edf1f4");
				Tree tree = new Tree();
				tree.setModelType(TreeModelType.PARENT);
				tree.setNameProperty("name");
				tree.setIdField("id");
				tree.setParentIdField("parentID");

				TreeNode firstNode=null;
				TreeNode[] nodes = new TreeNode[result.length];

				for(int i=0;i<result.length;i++){
					TreeNode node =new TreeNode();
					node.setAttribute("id", Long.parseLong(result[i][0]));
					node.setAttribute("name", result[i][1]);
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("icon", result[i][7]);
					boolean isSelected=selectedID==null?i==0:selectedID.equals(result[i][0]);
					if(isSelected){
						node.setAttribute("isSelected", true);
						node.setAttribute("isExpandFlag", true);
						firstNode=node;
						userTreeGrid.setTreeRootValue(result[i][0]);
					}
					nodes[i]=node;
				}
				tree.setData(nodes);
				if (userTreeGrid.getSelectionProperty() == null)
					userTreeGrid.setSelectionProperty("isSelected");				
				userTreeGrid.setData(tree);
				userTreeGrid.getTree().openFolder(firstNode);
				//隐藏用户树
				userTreeGrid.setVisibility(Visibility.HIDDEN);
				
				h.addMember(userTreeGrid);
			}

			@Override
			public void onFailure(Throwable caught) {
				System.out.println("-----------------");
			}
			
		});
		
	}	
	
	/*
	 * 加载用户Grid数据
	 */
	final void leftPanelCheck(boolean flag) {
		// Requires a selected department. Without one it only shows a message; otherwise it
		// invalidates the cache so fetchData goes to the server even when the criteria are
		// unchanged.
		ListGridRecord selectedRecord = deptTreeGrid.getSelectedRecord();
		if (selectedRecord == null) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_1());
		} else {
			userGrid.invalidateCache();
			userGrid.fetchData(leftPanelCriteria(selectedRecord.getAttributeAsString("id"),
					selectedRecord.getAttributeAsString("code")));
		}
	}
	
	/**
	 * 用户Grid的过滤条件
	 */
	private Criteria leftPanelCriteria(String deptid, String deptcode){

		// The filter comes from DeptUtil, using the department code and the checkbox value.
		return DeptUtil.getDeptFilterCriteria(deptcode, check.getValueAsBoolean());

	}	
	
	final void refreshMessage(){
		
		// The result map supplies bindnum, prebindnum and unbindnum, each placed after its label
		// in a right-aligned div. A missing key appends the text "null", as StringBuilder does for
		// null objects.
		DocSafeRemoteService.Util.getInstance().getSystemMessage(new AsyncCallback<Map>(){

			public void onFailure(Throwable caught) {
				SC.say(caught.getMessage());
			}

			public void onSuccess(Map result) {
				
				message.setContents(
						new StringBuilder("<div style=\"height:100%;line-height:35px; font-size:14px;\" align=\"right\">").append(
								I18nMsgUtil.getI18nMsg().ComputerManagePanel_2()).append(": ").append(result.get("bindnum"))
								.append("&nbsp;&nbsp; ")
								.append(I18nMsgUtil.getI18nMsg().ComputerManagePanel_3()).append(": ").append(result.get("prebindnum")).append("&nbsp;&nbsp; ")
								.append(I18nMsgUtil.getI18nMsg().ComputerManagePanel_4()).append(": ").append(
										 result.get("unbindnum")).append("</div>").toString());
			}
			
		});
		
	}

	/**
	 * 右面板
	 */
	private void rightPanelAdd() {

		// Scrollbars appear when the fixed-width content below is larger than the visible area.
		HLayout rightPanel = new HLayout();
		// 设置是否显示屏幕滚动条
		rightPanel.setOverflow(Overflow.AUTO);
		
		//主面板
		VLayout main = new VLayout();
		Label l2=new Label();
		l2.setHeight(10);
		
		//控制面板
		HLayout h1 = new HLayout();
		// Header bar 940 pixels wide: title on the left, count banner on the right.
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		
		HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().ComputerManagePanel_5()+"</b>" + "</div>");
		f.setWidth(140);
		message = new HTMLFlow();
		message.setWidth(750);
		
		// Must come after message is created, because the callback writes into it.
		refreshMessage();
		
		h1.addMember(f);
		h1.addMember(message);

		
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setAlign(VerticalAlignment.TOP);
		h2.setBackgroundColor("#f2f8fb");  
		h2.setBorder("1px solid #c2c5c9");  
		
		 // Both grids are created before any tab or button handler that uses them is attached.
		 userGrid = new ListGrid();
		 unBindList = new ListGrid();
		new AdvancedCriteria("userid",OperatorId.EQUALS);
		
		//------------创建Tab
		TabSet tabSet = new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth("98%");
		tabSet.addTabSelectedHandler(new TabSelectedHandler(){
			@Override
			public void onTabSelected(TabSelectedEvent event) {
				// Tab index 1 is the unbound tab, which refetches with unBindCriteria each time it
				// is selected; selecting tab 0 does nothing.
				if(event.getTabNum()==1){
					unBindList.fetchData(unBindCriteria);
				}
			}
		});
		
		Tab bindUserTab = new Tab(I18nMsgUtil.getI18nMsg().ComputerManagePanel_6());
		Tab unBindUserTab = new Tab(I18nMsgUtil.getI18nMsg().ComputerManagePanel_7());
		tabSet.setTabs(bindUserTab,unBindUserTab);
		
		//------已绑定用户列表
		VLayout userCanvas = new VLayout();
		
		userGrid.setShowFilterEditor(true);
		userGrid.setCanSort(false);
		userGrid.setCanFreezeFields(true);
		userGrid.setWidth("98%");
		// Height is half the page's offset height when the panel is built (800 gives 400). It is
		// not recomputed on resize.
		userGrid.setHeight((int)(RootPanel.get().getOffsetHeight()*0.5));
		userGrid.setDataPageSize(40);
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);

		ListGridField jxjbhField = new ListGridField("cid", I18nMsgUtil.getI18nMsg().common_field_machineid(),60);
		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip());
		ipField.setShowHover(true);
		ListGridField nameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(),100);
		ListGridField zjzxzjField = new ListGridField("zjzxzj", I18nMsgUtil.getI18nMsg().ComputerManagePanel_8(), 120);
		ListGridUtil.formatListGridFieldDateTime(zjzxzjField);
		ListGridField mijiField = new ListGridField("miji", I18nMsgUtil.getI18nMsg().common_field_dense(), 70);
		ListGridField statusField = new ListGridField("status", I18nMsgUtil.getI18nMsg().ComputerManagePanel_9());		
		ListGridField bindstatusField = new ListGridField("bindstatus", I18nMsgUtil.getI18nMsg().ComputerManagePanel_10(), 70);
		ListGridField installtype = new ListGridField("installtype",I18nMsgUtil.getI18nMsg().ComputerManagePanel_11());
		ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname(),120);
		// deptid values are shown as department names, using the dept data source to map id to
		// name; filtering on this column is turned off.
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");  
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		
		CodeUtil.setCodeMap(bindstatusField, "bindtype");
		CodeUtil.setCodeMap(mijiField, "secretlevel");
		CodeUtil.setCodeMap(installtype, "installtype");
		
		ListGridUtil.setListGridFieldAlignLeft(jxjbhField,jxjmField,ipField,nameField,zjzxzjField,mijiField,bindstatusField,installtype,deptField);
		
		//判断是否有密级模块来控制密级的显示
		DocSafeRemoteService.Util.getInstance().isHasModule("DSeclevel", new DefaultAsyncCallback<Boolean>(){

			@Override
			public void onSuccess(Boolean result) {
				if(result){			
					userGrid.setFields(jxjbhField,jxjmField,ipField,nameField,zjzxzjField,mijiField,bindstatusField,installtype,deptField);
				}
				else{
					userGrid.setFields(jxjbhField,jxjmField,ipField,nameField,zjzxzjField,bindstatusField,installtype,deptField);
				}
			}
			
		});
		
		// Checkbox selection lets the unbind, pre-bind and export-detail actions work on several
		// rows at once.
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		userGrid.setCanRemoveRecords(false);
		userGrid.addFilterEditorSubmitHandler(new FilterEditorSubmitHandler(){

			@Override
			public void onFilterEditorSubmit(FilterEditorSubmitEvent event) {

				// A filter submitted from the grid's filter row carries no "check" attribute, so
				// the child-department checkbox is cleared and the counts are reloaded.
				if(event.getCriteria().getAttribute("check")==null){
					check.setValue(false);
					refreshMessage();
				}
				
			}
			
		});
		
		//解除绑定按钮
		IButton unBind = new IButton(I18nMsgUtil.getI18nMsg().ComputerManagePanel_12());
		unBind.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// Needs at least one selected row. The selected cids and usernames are joined with
				// a trailing semicolon each, e.g. "5;9;".
				if(userGrid.getSelection().length==0){
					SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_13());
				}
				else{
					final StringBuilder sbu = new StringBuilder();
					final StringBuilder jxjm = new StringBuilder();
					final StringBuilder user = new StringBuilder();
					
					for (ListGridRecord r : userGrid.getSelection()){
						sbu.append(r.getAttributeAsString("cid") + ";");
						jxjm.append(r.getAttributeAsString("jxjm") + ";");
						user.append(r.getAttributeAsString("username") + ";");
					}
					
					// Sends the cid list with code 3. On success, unBindList is invalidated and
					// refetched, userGrid and the hidden user tree are reloaded, the counts are
					// refreshed, and the action is logged with code 3.
					DocSafeRemoteService.Util.getInstance().saveComputerBindBatch(sbu.toString(), 3, 
							new DefaultAsyncCallback<Void>() {

						@Override
						public void onSuccess(Void result) {
							unBindList.invalidateCache();
							unBindList.fetchData(unBindCriteria);
							leftPanelCheck(true);
							leftPanelUserRefresh(null,h);
							
							SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_14());
							refreshMessage();
							
							SysLogUtil.bindComputerLog(3, user.toString(), sbu.toString());
						}
						
					});
				}					
			}
		});
		

		//预绑定按钮
		IButton preBind = new IButton(I18nMsgUtil.getI18nMsg().ComputerManagePanel_15());
		//预绑定事件处理
		preBind.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				if(userGrid.getSelection().length==0){
					SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_13());
				}
				else{
					
					// The whole action is rejected if any selected row already has bindstatus "1";
					// the message names the first such cid.
					final ListGridRecord[] selected = userGrid.getSelection();
					for(ListGridRecord record:selected){
						if(record.getAttributeAsString("bindstatus").equals("1")){
							SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_16(record.getAttributeAsString("cid")));
							return;
						}
					}
					
					final StringBuilder sbu = new StringBuilder();
					final StringBuilder jxjm = new StringBuilder();
					final StringBuilder user = new StringBuilder();
					
					for (ListGridRecord r : userGrid.getSelection()){
						sbu.append(r.getAttributeAsString("cid") + ";");
						jxjm.append(r.getAttributeAsString("jxjm") + ";");
						user.append(r.getAttributeAsString("username") + ";");
					}
					
					// Sends the cid list with code 1. On success, the selected rows are updated in
					// place to bindstatus 1 and redrawn instead of refetched, then the counts are
					// refreshed and the action is logged with code 2.
					DocSafeRemoteService.Util.getInstance().saveComputerBindBatch(sbu.toString(), 1, 
							new AsyncCallback<Void>() {

						@Override
						public void onSuccess(Void result) {	
							for(ListGridRecord r:selected)
								r.setAttribute("bindstatus", 1);
							
							userGrid.redraw();
							
							SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_18());
							refreshMessage();
							
							SysLogUtil.bindComputerLog(2, user.toString(), sbu.toString());
						}

						@Override
						public void onFailure(Throwable caught) {
							SC.say(caught.getMessage());
						}
						
					});
				}					
			}
		});
		
		//检索windows用户
		IButton windowsUserButton = new IButton(I18nMsgUtil.getI18nMsg().ComputerManagePanel_19());
		
		//检索windows用户
		windowsUserButton.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// Exactly one row must be selected, because WindowsUserManagerDialog takes a
				// single cid.
				if (userGrid.getSelection().length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_13());
				} else if (userGrid.getSelection().length > 1) {
					SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_20());
				} else {
					new WindowsUserManagerDialog(userGrid.getSelection()[0].getAttributeAsString("cid")).show();
				}
			}
		});
	
		//导出
		IButton export = new IButton(I18nMsgUtil.getI18nMsg().common_export());
		export.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {

				// Exports through operation exportUserComputer as an xls download of the listed
				// columns. The request uses an empty Criteria, so the department filter and
				// filter-row values of userGrid are not applied.
				DSRequest dsRequest = new DSRequest();
	            dsRequest.setOperationId("exportUserComputer");
	            dsRequest.setExportFields(new String[]{"cid","jxjm","ip",
	                                                   "username","zjzxzj", "miji", 
	                                                   "bindstatus", "installtype","deptid"});
	            
	            dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
	            dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD);
	            
	            ds.exportData(new Criteria(), dsRequest);
				
			}
			
			
		});
		
		// Detail form on the computer data source, in six columns. It is filled when a userGrid
		// row is clicked.
		final DynamicForm detailViewer = new DynamicForm();
		detailViewer.setDataSource(DataSource.get("computer"));
		detailViewer.setWidth("98%");
		detailViewer.setHeight(100);
		detailViewer.setNumCols(6);
		detailViewer.setBorder("1px solid #cccccc");
		detailViewer.setCellPadding(5);	
		
		
		StaticTextItem bh = new StaticTextItem("id",I18nMsgUtil.getI18nMsg().ComputerManagePanel_21());		
		TextItem bqbh = new TextItem("bqbh");
		TextItem syr = new TextItem("syr");
		TextItem jqlx = new TextItem("jqlx");
		TextItem syxs = new TextItem("syxs");
		StaticTextItem xlh = new StaticTextItem("xlh");
		xlh.setWrap(false);
		xlh.setWrapTitle(false);
		TextItem jqpp = new TextItem("jqpp");
		
		detailViewer.setFields(bh,bqbh,syr,jqlx,syxs,xlh,jqpp);
		
		//保存
		IButton save = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		save.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// The confirmation appears only when the response status is STATUS_SUCCESS.
				detailViewer.saveData(new DSCallback(){
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						if (response.getStatus() == DSResponse.STATUS_SUCCESS)
							SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_33());
					}
				});
			}
			
		});
		
		//绑定Grid和From
		userGrid.addRecordClickHandler(new RecordClickHandler(){
			@Override
			public void onRecordClick(RecordClickEvent event) {
				// Loads the computer whose id equals the clicked row's cid, which is how
				// usercomputer rows link to computer records.
				detailViewer.fetchData(new Criteria("id", event.getRecord().getAttributeAsString("cid")));				
			}			
		});
		
		//伸缩面板
		SectionStack sectionStack = new SectionStack();
		// Starts at the collapsed height of 28 to match section1, which starts collapsed; the
		// header handler switches it between 28 and 200.
		sectionStack.setHeight(28);
		sectionStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionStack.setAnimateSections(true);  
		sectionStack.setOverflow(Overflow.HIDDEN);
		sectionStack.setShowExpandControls(true);
	
		SectionStackSection section1 = new SectionStackSection();
		section1.setTitle(I18nMsgUtil.getI18nMsg().ComputerManagePanel_22());
		section1.setExpanded(false);
		//展开事件
		sectionStack.addSectionHeaderClickHandler(new SectionHeaderClickHandler(){

			@Override
			public void onSectionHeaderClick(SectionHeaderClickEvent event) {
				// The stack height toggles with the section: 28 (collapsed) becomes 200, 200 becomes 28.
				if(sectionStack.getHeight().intValue() == 28){
					sectionStack.setHeight(200);
				}
				else{
					sectionStack.setHeight(28);
				}
			}
			
		});
		
		HLayout hLayout = new HLayout();
		hLayout.setHeight(30);
		hLayout.setWidth("96%");
		hLayout.setAlign(Alignment.CENTER);
		save.setAlign(Alignment.CENTER);
		hLayout.addMember(save);
		
		section1.setItems(new Canvas[]{ detailViewer,hLayout });  
		sectionStack.setSections(new SectionStackSection[]{ section1 });
		
		// Right-aligned row holding the four bound-tab actions, 5 pixels apart.
		HLayout buttonLayout = new HLayout();
		buttonLayout.addMember(unBind);
		buttonLayout.addMember(preBind);
		buttonLayout.addMember(windowsUserButton);
		buttonLayout.addMember(export);
		buttonLayout.setAlign(Alignment.RIGHT);
		buttonLayout.setWidth("96%");
		buttonLayout.setHeight(50);
		buttonLayout.setMembersMargin(5);
		
		userCanvas.setAlign(Alignment.RIGHT);
		userCanvas.setHeight(80);
		// The grid comes first, then a 10-pixel spacer, the button row and the collapsible detail
		// stack.
		userCanvas.addMember(userGrid);
		userCanvas.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		userCanvas.addMember(buttonLayout);
		
		userCanvas.addMember(sectionStack);
		bindUserTab.setPane(userCanvas);
		//------------end
		
		//------未绑定用户列表
		VLayout canvas = new VLayout();
		
		// Lists computer records (not usercomputer), filtered only by unBindCriteria.
		unBindList.setWidth("98%");
		unBindList.setHeight100();
		unBindList.setCellHeight(22);
		unBindList.setDataSource(DataSource.get("computer"));

		ListGridField nameField1 = new ListGridField("id", I18nMsgUtil.getI18nMsg().common_field_machineid(),60);
		ListGridField descField1 = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField1 = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip(),500);
		ipField1.setShowHover(true);
		ListGridField installtype1 = new ListGridField("installtype", I18nMsgUtil.getI18nMsg().ComputerManagePanel_11());
		
		CodeUtil.setCodeMap(installtype1, "installtype");
		
		ListGridUtil.setListGridFieldAlignLeft(nameField1,descField1,ipField1,installtype1);
		unBindList.setFields(nameField1,descField1,ipField1,installtype1);
		
		// Single selection means the bind and delete handlers receive at most one record.
		unBindList.setEditEvent(ListGridEditEvent.CLICK);
		unBindList.setEditByCell(false);
		unBindList.setSelectionType(SelectionStyle.SINGLE);
		unBindList.setCanRemoveRecords(false);
		// Initial load; later loads happen on tab selection and after bind, unbind or
		// registration.
		unBindList.fetchData(unBindCriteria);
		
		canvas.addMember(unBindList);
		
		//绑定按钮
		IButton bind = new IButton(I18nMsgUtil.getI18nMsg().ComputerManagePanel_23());
		bind.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				
				// The selection is captured when the dialog opens; the save handler works on this
				// array even if the selection changes while the dialog is open.
				final ListGridRecord[] records = unBindList.getSelection();
				
				if(records.length==0){
					SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_13());
				}
				else{
					//弹出窗口设置
					final Dialog d = new Dialog();
					//窗口标题
					d.setTitle(I18nMsgUtil.getI18nMsg().ComputerManagePanel_24());
					d.setIsModal(true);
					
					//窗口大小
					d.setWidth(400);
					d.setHeight(420);
					
					//选择用户
					final SelectItem ownerIdselectItem = new SelectItem("userid",I18nMsgUtil.getI18nMsg().common_field_username());
					// The pick list shows user name and department from sm_users; the stored value
					// is the user's id.
					ownerIdselectItem.setOptionDataSource(DataSource.get("sm_users"));
					ownerIdselectItem.setPickListFields(new ListGridField("name",I18nMsgUtil.getI18nMsg().common_field_username()),new ListGridField("deptname",I18nMsgUtil.getI18nMsg().common_field_deptname()));
					ownerIdselectItem.setPickListWidth(400);
					ownerIdselectItem.setPickListHeight(300);
					ownerIdselectItem.setValueField("id");  
					ownerIdselectItem.setDisplayField("name");
					
					DynamicForm selectForm=new DynamicForm();
					selectForm.setFields(ownerIdselectItem);

					//复选框
					final CheckboxItem autoinstall = new CheckboxItem("autoinstall",I18nMsgUtil.getI18nMsg().ComputerManagePanel_29());
					DynamicForm	checkForm = new DynamicForm();
					checkForm.setFields(autoinstall);
					
					d.addItem(selectForm);
					d.addItem(checkForm);
					
					//保存
					IButton saveButton = new IButton(I18nMsgUtil.getI18nMsg().common_save());
					//按钮的事件处理
					saveButton.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

						@Override
						public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
							// pending[0] counts the updates still outstanding and pending[1]
							// counts failures. When the last callback brings the first to zero,
							// the refreshes run once, and the success message appears only if no
							// update failed. Example: one record gives {1,0}; a success leaves
							// {0,0}, then refresh and message.
							final int[] pending = {records.length, 0};
							for(ListGridRecord record:records){
								record.setAttribute("userid", ownerIdselectItem.getValue());
								//"2"用户审批中
								record.setAttribute("status", 2);
								//1已安装 0未安装
								record.setAttribute("installtype", Boolean.TRUE.equals(autoinstall.getValueAsBoolean())?"1":"0");
								// The record is changed in place before updateData, so userid,
								// status and installtype are all sent in one update.
								unBindList.updateData(record, new DSCallback(){
									@Override
									public void execute(DSResponse response, Object rawData, DSRequest request) {
										if (response.getStatus() != DSResponse.STATUS_SUCCESS) pending[1]++;
										if (--pending[0] == 0) {
											leftPanelCheck(true);
											leftPanelUserRefresh(null,h);
											if (pending[1] == 0)
												SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_27());
											refreshMessage();
										}
									}
								});
							}
							
							// The dialog closes right after the updates are sent, without waiting
							// for their responses.
							d.closeClick();
						}
						
					});
					
					//取消按钮
					IButton cancelButton = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
					//取消事件处理
					cancelButton.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){
						@Override
						public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
							d.cancelClick();
						}
						
					});
				
					HLayout hlayout = new HLayout();
					hlayout.setAlign(Alignment.CENTER);
					hlayout.setLayoutTopMargin(5);
					hlayout.setMembersMargin(10);
					saveButton.setAlign(Alignment.CENTER);
					cancelButton.setAlign(Alignment.CENTER);
					hlayout.addMember(saveButton);
					hlayout.addMember(cancelButton);
					
					d.setToolbarButtons(hlayout);
					
					//弹出窗口
					d.show();
					
				}				
			}			
		});
		
		//删除按钮
		IButton delete = new IButton(I18nMsgUtil.getI18nMsg().common_delete());
		delete.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// Each selected record is removed through the data source one call at a time, with
				// no confirmation step.
				ListGridRecord[] records = unBindList.getSelection();				
				if(records.length==0){
					SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_13());
				}
				else{
					for(ListGridRecord r:records)
						unBindList.removeData(r);
				}
			}			
		});
		
		final IButton levelReg = new IButton(I18nMsgUtil.getI18nMsg().ComputerManagePanel_30());
		levelReg.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				final Dialog dialog = new Dialog();
				
				dialog.setTitle(I18nMsgUtil.getI18nMsg().ComputerManagePanel_30());
				dialog.setIsModal(true);
				dialog.setWidth(300);
				dialog.setHeight(200);
				dialog.setMembersMargin(20);
				
				final DynamicForm form = new DynamicForm();
				// Uploads the chosen file through the sm_regbyxml data source; the file item is
				// required.
				form.setDataSource(DataSource.get("sm_regbyxml"));
				
				final FileItem fileItem = new FileItem("content",I18nMsgUtil.getI18nMsg().ComputerManagePanel_31());
				fileItem.setWidth(150);
				fileItem.setRequired(true);
				form.setFields(fileItem);
				dialog.addItem(form);
				
				IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
				okBtn.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
					{
						
						form.saveData(new DSCallback(){

						@Override
							public void execute(DSResponse response,
								Object rawData, DSRequest request) {
								try {
									// The response text is taken as the new machine id. Example:
									// rawData "42" asks about machine 42; a non-numeric value such
									// as "abc" throws and goes to the catch block.
									final int machineid=Integer.valueOf(rawData+"");
									SC.ask(I18nMsgUtil.getI18nMsg().ComputerManagePanel_32(
											machineid), new BooleanCallback(){
												@Override
												public void execute(Boolean value){
										// On confirmation, install type "1" is set for that
										// machine, then the dialog closes and the unbound list is
										// refetched; on refusal the dialog just closes.
										if(Boolean.TRUE.equals(value)){
										DocSafeRemoteService.Util.getInstance().setComputerInstallType(machineid, "1",new DefaultAsyncCallback<Void>(){

											@Override
											public void onSuccess(Void result) {
													SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_34());
													dialog.cancelClick();
													unBindList.invalidateCache();
													unBindList.fetchData(unBindCriteria);
											}
												
											});
										}else{
											dialog.cancelClick();
										}
												}});	
								} catch (Exception e) {
									// Non-numeric response text is shown as the message; the
									// dialog then closes and the unbound list is reloaded.
									SC.say(rawData+"");
									dialog.cancelClick();
									unBindList.invalidateCache();
									unBindList.fetchData(unBindCriteria);
								}
							}
							
						});
					}
					
				});
				
				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler(){

					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						dialog.cancelClick();					
					}
					
				});
				
				HLayout hlayout = new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				hlayout.setLayoutTopMargin(50);
				hlayout.setMembersMargin(10);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
			
				dialog.setToolbarButtons(hlayout);
				
				
				dialog.show();
			}
			
		});
		
		// Right-aligned row holding the bind, delete and registration actions for the unbound tab.
		HLayout buttonLayout1 = new HLayout();
		buttonLayout1.addMember(bind);
		buttonLayout1.addMember(delete);
		buttonLayout1.addMember(levelReg);
		buttonLayout1.setAlign(Alignment.RIGHT);
		buttonLayout1.setWidth("98%");
		buttonLayout1.setHeight(50);
		buttonLayout1.setMembersMargin(5);
		
		canvas.addMember(buttonLayout1);
		
		unBindUserTab.setPane(canvas);
		//------------end
		
		h2.addMember(tabSet);

		// The header is offset 10 pixels from the page's left edge and the tab area 5 pixels
		// inside main.
		h1.setPageLeft(10);
		h2.setLeft(5);
		
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
				
		// 19-pixel spacer that separates the right pane from the resize bar.
		Label l = new Label();
		l.setWidth(19);
		rightPanel.addMember(l);
		rightPanel.addMember(main);
		addMember(rightPanel);
		
		
	}

	/**
	 * Required by IMenuPanel; this panel takes no parameters, so the body is empty.
	 */
	@Override
	public void setParams(Object... args) {
	}

}
