/*
 * Builds a SmartGWT panel for managing computers and their bindings to users, with a title bar
 * above a two-tab TabSet. The first tab shows a filterable grid of "usercomputer" rows, with
 * unbind and pre-bind buttons and a detail form that saves to "computer". The second tab lists
 * computers fetched with userid -1 and has a bind button. Switching tabs replaces the SectionStack
 * at the left of the enclosing HLayout with a department tree or a user tree, and each tree gets
 * this panel as its right layout. The tree calls refreshByTree to re-fetch the grid, and bind
 * reads the node selected in the UserTreePanel sibling.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.Date;

public class ComputerEditPanel extends HLayout implements IRefreshByTree {

	/**
	 * Written only by setDeptmentID and read only through getDeptID; nothing else in this class
	 * uses it.
	 */
	private String deptID;
	
	/**
	 * The click handlers read this field when they run, so a grid passed to setUserGrid is what
	 * they query, while the layout keeps the grid built in the constructor.
	 */
	private ListGrid userGrid;


	public ComputerEditPanel() {

		VLayout main = new VLayout();

		Label l2 = new Label();
		l2.setHeight(10);

		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");

		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().ComputerEditPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		
		VLayout h2 = new VLayout();

		h2.setWidth(939);
		h2.setAlign(VerticalAlignment.TOP);
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");

		// Rows from this source carry the computer key as "cid", which is copied into "id"
		// whenever a row is saved through the "computer" source.
		final DataSource ds = DataSource.get("usercomputer");
		userGrid = new ListGrid();
		final ListGrid unBindList=new ListGrid();
		// userid -1 selects unbound computers; unbinding writes exactly that value, so an unbound
		// machine shows up again under this criteria on the next refresh.
		final Criteria c=new Criteria();
		c.addCriteria("userid", -1);
		
		TabSet tabSet=new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth("98%");
		
		tabSet.addTabSelectedHandler(new TabSelectedHandler() {
			
			@Override
			public void onTabSelected(TabSelectedEvent event) {
				// The parent's first child has the parent itself as its own parent, so this
				// resolves to the HLayout that holds this panel; the cast throws if that parent is
				// not an HLayout.
				HLayout computer=(HLayout)(getParentElement().getChildren()[0].getParentElement());
				for (Canvas child:computer.getChildren()) {
		            if (child instanceof SectionStack) {
		                computer.removeChild(child);
		                SectionStack leftPanel;
		                // Tab 0 shows the department tree (first argument false); any other tab
		                // shows the user tree, which bind relies on to find the selected user.
		                if (event.getTabNum() == 0) {
		            		leftPanel = new DepartmentTreePanel(false,ComputerEditPanel.this);
		            	}
		            	else {
		            		leftPanel = new UserTreePanel();
		            	}
		            	leftPanel.setWidth(265);
		            	leftPanel.setHeight100();
		            	((ILeftPanel) leftPanel).setRightLayout(ComputerEditPanel.this);
		            	// Inserting at index 0 keeps the tree to the left of this panel.
		            	computer.addMember(leftPanel,0);
		            }
		        }
			}
		});
		
		Tab bindUserTab=new Tab(I18nMsgUtil.getI18nMsg().ComputerEditPanel_2());
		Tab unBindUserTab=new Tab(I18nMsgUtil.getI18nMsg().ComputerEditPanel_3());
		tabSet.setTabs(bindUserTab,unBindUserTab);

		VLayout userCanvas=new VLayout();
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setWidth("98%");
		userGrid.setHeight(224);
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);
		userGrid.setDataPageSize(10);
		
		
		ListGridField jxjbhField = new ListGridField("jxjbh", I18nMsgUtil.getI18nMsg().ComputerEditPanel_4());
		jxjbhField.setWidth("5%");
		ListGridField zjzxzjField = new ListGridField("zjzxzj", I18nMsgUtil.getI18nMsg().ComputerEditPanel_5());
		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField=new ListGridField("ip", "IP");
		ListGridField nameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username());
		ListGridField mijiField = new ListGridField("miji", I18nMsgUtil.getI18nMsg().common_field_dense());
		ListGridField statusField = new ListGridField("status", I18nMsgUtil.getI18nMsg().ComputerEditPanel_6());
		ListGridField bindstatusField = new ListGridField("bindstatus", I18nMsgUtil.getI18nMsg().ComputerEditPanel_7());
		ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
		// The stored deptid is shown as the department name, looked up by id in "dept"; filtering
		// on this column is turned off.
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);

		
		statusField.setOptionDataSource(DataSource.get("sm_code"));
		// Only sm_code rows whose type is "staus" supply the id-to-name mapping for this column.
		statusField.setOptionCriteria(new Criteria("type","staus"));
		statusField.setValueField("id");
		statusField.setDisplayField("name");
		bindstatusField.setOptionDataSource(DataSource.get("sm_code"));
		bindstatusField.setOptionCriteria(new Criteria("type","bindtype"));
		bindstatusField.setValueField("id");
		bindstatusField.setDisplayField("name");

		userGrid.setFields(jxjbhField, zjzxzjField, jxjmField, ipField,nameField, mijiField,statusField,bindstatusField,deptField);
		userGrid.setSelectionType(SelectionStyle.SINGLE);

		IButton unBind = new IButton(I18nMsgUtil.getI18nMsg().ComputerEditPanel_8());
		unBind.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				Record computerRecord = userGrid.getSelectedRecord();
				if (computerRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_16());
					return;
				}
				DynamicForm unBindForm = new DynamicForm();
				unBindForm.setDataSource(DataSource.get("computer"));
		        // Sends id = cid with userid -1 and policyid -1 to the computer record; other
		        // columns are left out of the request.
		        HiddenItem h1 = new HiddenItem("userid");
		        h1.setValue(-1);
		        HiddenItem h2 = new HiddenItem("id");
		        h2.setValue(computerRecord.getAttributeAsInt("cid"));
		        HiddenItem h3 = new HiddenItem("policyid");
		        h3.setValue(-1);
		        unBindForm.setFields(h1, h2,h3);
		        unBindForm.saveData(new DSCallback() {
		        	@Override
		        	public void execute(DSResponse response, Object rawData, DSRequest request) {
		        		// When the save fails, neither grid is refreshed and no message is shown.
		        		if (response.getStatus() != DSResponse.STATUS_SUCCESS) {
		        			return;
		        		}
		        		userGrid.filterData();
		        		unBindList.fetchData(c);
		        		SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_9());
		        	}
		        });
			}
			
		});
		
		
		IButton preBind=new IButton(I18nMsgUtil.getI18nMsg().ComputerEditPanel_10());
		preBind.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				Record computerRecord = userGrid.getSelectedRecord();
				if (computerRecord == null) {
					SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_16());
					return;
				}
				DynamicForm unBindForm = new DynamicForm();
				unBindForm.setDataSource(DataSource.get("computer"));
		        // Only bindstatus = 1 and the computer id are sent; the user binding is not
		        // changed.
		        HiddenItem h1 = new HiddenItem("bindstatus");
		        h1.setValue(1);
		        HiddenItem h2 = new HiddenItem("id");
		        h2.setValue(computerRecord.getAttributeAsInt("cid"));
		        unBindForm.setFields(h1, h2);
		        // No callback is passed here, so the refreshes and the message below run as soon
		        // as the request is sent, before any response arrives.
		        unBindForm.saveData();
		        userGrid.filterData();
		        unBindList.fetchData(c);
		        SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_11());
			}
			
		});
		
		
		// A four-column form that a row click in userGrid fills; the save button writes its edited
		// values back.
		final DynamicForm detailViewer = new DynamicForm();
		detailViewer.setDataSource(DataSource.get("computer"));
		detailViewer.setWidth("96%");
		detailViewer.setHeight(200);
		detailViewer.setNumCols(4);
		detailViewer.setBorder("1px solid #cccccc");
		detailViewer.setCellPadding(5);
		StaticTextItem bh=new StaticTextItem("jxjbh");
		HiddenItem id=new HiddenItem("id");
		TextItem bqbh=new TextItem("bqbh");
		TextItem syr=new TextItem("syr");
		TextItem jqlx=new TextItem("jqlx");
		TextItem syxs=new TextItem("syxs");
		TextItem xlh=new TextItem("xlh");
		TextItem jqpp=new TextItem("jqpp");
		// An unnamed static item, not saved, that fills a cell of the four-column grid so the
		// editable fields line up.
		StaticTextItem staticTextItem=new StaticTextItem("");
		staticTextItem.setShouldSaveValue(false);
		detailViewer.setFields(id,bh, staticTextItem,bqbh, syr, jqlx, syxs,xlh,jqpp);
		
		
		IButton save=new IButton(I18nMsgUtil.getI18nMsg().common_save());
		save.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				Record record=userGrid.getSelectedRecord();
				if (record == null) {
					SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_16());
					return;
				}
				// The selected grid record is changed in place: its cid becomes the "id" key, so
				// the save targets the computer row and not the usercomputer row.
				record.setAttribute("id", record.getAttribute("cid"));
				record.setAttribute("bqbh",detailViewer.getField("bqbh").getValue());
				record.setAttribute("syr", detailViewer.getField("syr").getValue());
				record.setAttribute("jqlx", detailViewer.getField("jqlx").getValue());
				record.setAttribute("syxs", detailViewer.getField("syxs").getValue());
				record.setAttribute("xlh", detailViewer.getField("xlh").getValue());
				record.setAttribute("jqpp", detailViewer.getField("jqpp").getValue());
				// Every save stamps zjzxzj with the client's current time, whether or not any
				// field changed.
				record.setAttribute("zjzxzj", new Date());
				// Reloading the changed record into the form before saveData makes the form send
				// the merged values, including the new id and timestamp.
				detailViewer.editRecord(record);
				detailViewer.saveData();
			}
		});
		
		userGrid.addRecordClickHandler(new RecordClickHandler() {
			@Override
			public void onRecordClick(RecordClickEvent event) {
				detailViewer.editRecord(event.getRecord());
			}
		});
		// The first fetch has no criteria; a tree selection later narrows it through
		// refreshByTree.
		userGrid.fetchData();
		HLayout buttonLayout=new HLayout();
		buttonLayout.addMember(unBind);
		buttonLayout.addMember(preBind);

		buttonLayout.setAlign(Alignment.RIGHT);
		buttonLayout.setWidth("98%");
		buttonLayout.setHeight(50);
		
		userCanvas.setAlign(Alignment.RIGHT);
		userCanvas.setHeight(80);
		userCanvas.addMember(userGrid);
		userCanvas.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		userCanvas.addMember(buttonLayout);
		userCanvas.addMember(detailViewer);
		HLayout saveLayout=new HLayout();
		saveLayout.addMember(save);
		saveLayout.setAlign(Alignment.RIGHT);
		saveLayout.setWidth("98%");
		saveLayout.setHeight(50);
		userCanvas.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		userCanvas.addMember(saveLayout);
		bindUserTab.setPane(userCanvas);
		
		// A plain Canvas, not a layout, so the list and the bind button are added as children and
		// are not stacked by a layout.
		Canvas canvas=new Canvas();
		
		unBindList.setWidth("98%");
		unBindList.setHeight(224);
		unBindList.setCellHeight(22);
		unBindList.setDataSource(DataSource.get("computer"));
		unBindList.setDataPageSize(10);
		
		ListGridField nameField1 = new ListGridField("jxjbh", I18nMsgUtil.getI18nMsg().ComputerEditPanel_12(),50);
		ListGridField descField1 = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());

		unBindList.setFields(nameField1, descField1);
		// Cells become editable with a single click, one cell at a time.
		unBindList.setEditEvent(ListGridEditEvent.CLICK);
		unBindList.setEditByCell(true);
		unBindList.setSelectionType(SelectionStyle.SINGLE);
		unBindList.fetchData(c);
		
		canvas.addChild(unBindList);
		IButton bind = new IButton(I18nMsgUtil.getI18nMsg().ComputerEditPanel_13());
		bind.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				Record computerRecord = unBindList.getSelectedRecord();
				DynamicForm bindForm = new DynamicForm();
				bindForm.setDataSource(DataSource.get("computer"));
				
				// Uses the same parent lookup as the tab handler; only UserTreePanel children are
				// searched, so nothing happens while the department tree is showing.
				HLayout computer=(HLayout)getParentElement().getChildren()[0].getParentElement();
				for (Canvas child : computer.getChildren()) {
	               if(child instanceof UserTreePanel){
	            	   UserTreePanel utp=(UserTreePanel)child;
	            	   for(Canvas tc:utp.getChildren()){
	            		   if(tc instanceof TreeGrid){
	            			   Record sr= ((TreeGrid)tc).getSelectedRecord();
	            			   // The checks run in order: no tree node selected, then a department
	            			   // node selected, then no computer selected; only when all three
	            			   // pass is a save sent.
	            			   if (sr==null) {
								SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_14());
							}
	            			   else if("dept".equals(sr.getAttributeAsString("type"))){
	            				   SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_15());
	            			   }
	            			   else if (computerRecord==null) {
								SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_16());
							}
	            			   else{
	            			   HiddenItem h1 = new HiddenItem("userid");
	            		        // Tree node ids hold the user id times 10000, and integer division
	            		        // drops the remainder; a node id of 120003 gives userid 12.
	            		        h1.setValue(sr.getAttributeAsInt("id")/10000);
	            		        HiddenItem h2 = new HiddenItem("id");
	            		        // Rows here come straight from "computer", so the key is read from
	            		        // "id" and not from "cid" as in userGrid.
	            		        h2.setValue(computerRecord.getAttributeAsInt("id"));
	            		        bindForm.setFields(h1, h2);
	            		        // The save is sent without a callback, so the message and both
	            		        // refreshes below run before the server replies.
	            		        bindForm.saveData();
	            		        SC.say(I18nMsgUtil.getI18nMsg().ComputerEditPanel_17());
	            		        userGrid.filterData();
	            		        unBindList.fetchData(c);
	            		        
	            				}
	            		   }
	            	   }
	              
	               }
	            }
				
				}
			
		});
		
	
		
		canvas.addChild(bind);
		unBindUserTab.setPane(canvas);
		
		h2.addMember(tabSet);
		
		h1.setPageLeft(10);
		h2.setLeft(5);

		
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);

		// A fixed 19-pixel label that serves as the left margin before the main column.
		Label l = new Label();
		l.setWidth(19);

		this.addMember(l);
		this.addMember(main);

	}

	public String getDeptID() {
		return deptID;
	}

	public ListGrid getUserGrid() {
		return userGrid;
	}

	public void setUserGrid(ListGrid userGrid) {
		this.userGrid = userGrid;
	}

	@Override
	public void refreshByTree(Criteria criteria) {
		// Replaces the grid's criteria with the criteria built by the tree, so each selection
		// re-queries the grid and does not narrow the previous filter.
		userGrid.fetchData(criteria);
	}

	@Override
	public void setDeptmentID(String id, String deptName) {
		// Only the id is kept; deptName is ignored.
		this.deptID=id;
	}


}
