/*
 * Builds a Smart GWT panel for viewing and changing the "share" value of users in one department.
 * init lays out a titled header, a small form bound to the "userbydept" data source with a share
 * select and confirm button, and a tab holding an editable, checkbox-selectable user grid with a
 * batch-update button. refreshByTree is driven by the department tree: it narrows the tree's
 * criteria to users with roleid 5 or 6, refetches the grid and loads the tree's selected record
 * into the form. setDeptmentID must run before the confirm button will save, and setLeftPanel
 * before refreshByTree or a successful batch update, since both use leftPanel without a null
 * check.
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
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

public class ShareEditPanel extends HLayout implements IRefreshByTree{
	/**
	 * Set only by setDeptmentID; while it is null the confirm button shows a message instead of
	 * saving.
	 */
	private String deptID;
	private ListGrid userGrid;
	private DynamicForm form;
	/**
	 * Injected through setLeftPanel; nothing in this class assigns it otherwise.
	 */
	private DepartmentTreePanel leftPanel;
	
	public ShareEditPanel() {
		init();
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
		// Adds a criterion whose name and value are the same random number, for example 42 gives
		// "42" = 42, so criteria built from the same tree node still differ from one call to the
		// next.
		int i = Random.nextInt();
		criteria.addCriteria(i + "", i);
		
		Criteria ccriteria = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[]{
				new AdvancedCriteria("roleid",OperatorId.EQUALS,5),
				new AdvancedCriteria("roleid",OperatorId.EQUALS,6)
				});
		// Both casts require the caller to pass an AdvancedCriteria; a plain Criteria would throw
		// ClassCastException here. The result is: tree criteria AND (roleid = 5 OR roleid = 6).
		Criteria cc = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[]{
				(AdvancedCriteria)criteria,
				(AdvancedCriteria)ccriteria
				});
		
		userGrid.fetchData(cc);
		// Puts the tree's currently selected record into the share form, so a later saveData on
		// confirm works against that record's values.
		form.editRecord(leftPanel.getTreeGrid().getSelectedRecord());
	}
	@Override
	public void setDeptmentID(String id,String deptName){
		this.deptID=id;
        
	}
	public void init() {
		VLayout main = new VLayout();
		
		Label l2 = new Label();
		l2.setHeight(10);
		
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().ShareEditPanel_1()+"</b></div>");
		f.setWidth(110);
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");
		// ----------------用户列表------------------------
		DataSource ds = DataSource.get("userbydept");
		this.form  = new DynamicForm();
		form.setDataSource(DataSource.get("userbydept"));
		SelectItem select = new SelectItem("share",I18nMsgUtil.getI18nMsg().ShareEditPanel_2());
		IButton button = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
		button.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// The guard checks deptID only, not whether the form holds a record.
				if(deptID == null){
					SC.say(I18nMsgUtil.getI18nMsg().ShareEditPanel_3());
				}else{
					// Writes the form's current values through the "userbydept" data source.
					form.saveData();
				}
				
			}
		});
		form.setFields(select);
		CodeUtil.setCodeMap(select, "share");
		// Fetches with no criteria, before any department has been chosen.
		form.fetchData();
		form.setWidth("20%");
		HLayout hlayout = new HLayout();
		hlayout.addMember(form);hlayout.addMember(button);
		h2.addMember(hlayout);
		h2.addMember(new HTMLFlow("<br/>"));
		TabSet tabSet = new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth("98%");
		userGrid = new ListGrid();
		Tab userTab = new Tab(I18nMsgUtil.getI18nMsg().ShareEditPanel_4());
		tabSet.setTabs(userTab);

		
		VLayout userCanvas = new VLayout();
		userGrid.setWidth("98%");
		userGrid.setHeight(224);
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);
		// Rows are requested from the data source ten at a time as the grid scrolls.
		userGrid.setDataPageSize(10);
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		IButton role = new IButton(I18nMsgUtil.getI18nMsg().ShareEditPanel_5());
		role.setWidth(140);
		role.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Works only on checked rows; an empty selection stops here with a message and
				// opens no dialog.
				ListGridRecord[] res = userGrid.getSelection();
				if (res == null || res.length ==0){
					SC.say(I18nMsgUtil.getI18nMsg().ShareEditPanel_6());return;
				}
				// Builds a comma-separated id list with a trailing comma, e.g. selected ids 3 and
				// 7 give "3,7,".
				final StringBuilder sbu = new StringBuilder();
				for(ListGridRecord listGridRecord : res){
					sbu.append(listGridRecord.getAttribute("id") + ",");
				}
				final Dialog dialog = new Dialog();
				dialog.setTitle(I18nMsgUtil.getI18nMsg().ShareEditPanel_5());
				dialog.setIsModal(true);
				dialog.setWidth(300);
				dialog.setHeight(200);
				
				// This local form shadows the panel's form field, so the dialog's select is
				// independent of the share select at the top of the panel.
				DynamicForm form  = new DynamicForm();
				final SelectItem select = new SelectItem("share",I18nMsgUtil.getI18nMsg().ShareEditPanel_7());
				CodeUtil.setCodeMap(select, "share");
				form.setFields(select);
				dialog.addItem(form);
				 IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
				 okBtn.addClickHandler(new ClickHandler() {
					  @Override
					  public void onClick(ClickEvent event) {
						  // Rejects both an unset value and an empty string before any remote call
						  // is made.
						  if(select.getValue() == null || "".equals(select.getValue()) ){
								SC.say(I18nMsgUtil.getI18nMsg().ShareEditPanel_8());
							}else{
								// One RPC updates every selected user to the chosen share value,
								// passing the id string as built above.
								DocSafeRemoteService.Util.getInstance().updateUserShareBatch(sbu.toString(), select.getValue().toString(),new AsyncCallback<Void>() {
									
									@Override
									public void onFailure(Throwable caught) {
										// On failure the dialog stays open so the user can retry
										// or cancel.
										SC.warn(caught.getMessage());
									}
									
									@Override
									public void onSuccess(Void result) {
										SC.say(I18nMsgUtil.getI18nMsg().ShareEditPanel_5());
										dialog.destroy();
										// Runs only after a successful update, and requires
										// leftPanel to be set.
										getLeftPanel().checkSub();
									}
								});
							}
					  }
				    });
			    IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
			    cancelBtn.addClickHandler(new ClickHandler() {
					  @Override
					  public void onClick(ClickEvent event) {
						  dialog.destroy();
					  }
				  });
				dialog.setToolbarButtons(okBtn, cancelBtn);
				dialog.show();
			}
		});


		ListGridField nameField = new ListGridField("username",I18nMsgUtil.getI18nMsg().common_field_username(),100);
		ListGridField descField = new ListGridField("userdesc",I18nMsgUtil.getI18nMsg().common_field_userdesc());
		// Stores the sm_code id in the record but shows the matching name, looked up only among
		// sm_code rows whose type is "share".
		ListGridField shareField =  new ListGridField("share",I18nMsgUtil.getI18nMsg().ShareEditPanel_9());
		
		ListGridField deptField = new ListGridField("deptid",I18nMsgUtil.getI18nMsg().common_field_deptname());
		// Displays the department name for the stored deptid; filtering on this column is turned
		// off.
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		
		shareField.setOptionDataSource(DataSource.get("sm_code"));
		shareField.setOptionCriteria(new Criteria("type","share"));
		shareField.setValueField("id");
		shareField.setDisplayField("name");
		
		
		userGrid.setFields(nameField,descField,shareField,deptField);
		// Cells become editable on a single click, one cell at a time, while checkbox selection
		// still allows several rows for the batch button.
		userGrid.setCanEdit(true);
		userGrid.setEditEvent(ListGridEditEvent.CLICK);
		userGrid.setEditByCell(true);
		userGrid.setSelectionType(SelectionStyle.MULTIPLE);
		
		HLayout toolRole = new HLayout();
		toolRole.setWidth("99%") ;
		toolRole.setMargin(10);
		toolRole.addMember(role);
		toolRole.setAlign(Alignment.RIGHT);
		
		userCanvas.addMember(userGrid);
		userCanvas.addMember(toolRole);
		userTab.setPane(userCanvas);
		setUserGrid(userGrid);
		h2.addMember(tabSet);
		// 追加控件
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		Label l = new Label();
		l.setWidth(19);
		// 主体区追加
		this.addMember(l);
		this.addMember(main);
	}

	public DepartmentTreePanel getLeftPanel() {
		return leftPanel;
	}

	public void setLeftPanel(DepartmentTreePanel leftPanel) {
		this.leftPanel = leftPanel;
	}
}
