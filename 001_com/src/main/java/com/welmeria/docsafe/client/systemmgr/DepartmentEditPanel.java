/*
 * Builds a panel of up to three tabbed grids over the userbydept data source: a user list for
 * adding and editing users, a grid of per-user permission flags, and a role grid with a batch
 * role-change dialog. The constructor runs init once. init lays out the widgets and starts two
 * remote calls: one filters all grids to the signed-in user's department, the other decides which
 * tabs are shown. After that the department tree drives the panel through the IRefreshByTree
 * methods: setDeptmentID records the department that new users go into, and refreshByTree
 * refetches all three grids. setLeftPanel must be called before a batch role save completes,
 * because that path calls back into the tree panel.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.MultipleAppearance;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DeptUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.HashMap;
import java.util.Map;

public class DepartmentEditPanel extends  HLayout implements IRefreshByTree {

	/**
	 * Id of the department last picked in the tree. It stays null until setDeptmentID runs, and
	 * while it is null the add button shows a message instead of opening a new row.
	 */
	private String deptID;
	private ListGrid userGrid;
	private ListGrid purviewGrid;
	private ListGrid roleGrid;
	private String deptCode;
	/**
	 * Filter last sent to the permission grid by refreshByTree. setCriteria can also replace it,
	 * and only getCriteria reads it back.
	 */
	private Criteria criteria;
	/**
	 * The last criteria object received from the tree. It is the same instance refreshByTree
	 * mutates, so it also holds the random entry added there.
	 */
	private Criteria c1;
	/**
	 * Tree panel that is told to recheck after a batch role change. It must be set through
	 * setLeftPanel first, or the success callback in init fails on null.
	 */
	private DepartmentTreePanel leftPanel;
	
	public DepartmentEditPanel() {
		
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
	public ListGrid getPurviewGrid() {
		return purviewGrid;
	}
	public void setPurviewGrid(ListGrid purviewGrid) {
		this.purviewGrid = purviewGrid;
	}
	public ListGrid getRoleGrid() {
		return roleGrid;
	}
	public void setRoleGrid(ListGrid roleGrid) {
		this.roleGrid = roleGrid;
	}
	@Override
	public void refreshByTree(Criteria criteria) {
		c1 = criteria;
		// Adds an entry whose key and value are the same random number, so the criteria differ
		// from the previous call's even when the same department is chosen again. The grids then
		// issue a new fetch instead of treating the filter as unchanged.
		int i = Random.nextInt();
		criteria.addCriteria(i + "", i);
		userGrid.fetchData(criteria);
		roleGrid.fetchData(criteria);
		// Matches rows whose roleid equals 5 or 6. The permission grid shows only those users of
		// the selected department.
		AdvancedCriteria c = new AdvancedCriteria(OperatorId.OR,
				new AdvancedCriteria[] {
						new AdvancedCriteria("roleid", OperatorId.EQUALS, 5),
						new AdvancedCriteria("roleid", OperatorId.EQUALS, 6) });
		// The cast requires the tree to pass an AdvancedCriteria; a plain Criteria would throw
		// ClassCastException here.
		this.criteria = new AdvancedCriteria(OperatorId.AND,
				new AdvancedCriteria[] { (AdvancedCriteria) criteria, c });
		purviewGrid.fetchData(this.criteria);
	}
	
	@Override
	public void setDeptmentID(String id, String deptName) {
		this.deptID = id;
	}
	
	public void init() {
		VLayout main = new VLayout();
		Label l2 = new Label();
		l2.setHeight(10);
		VLayout h1 = new  VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		h1.setAlign(Alignment.LEFT);
		final HTMLFlow f = new HTMLFlow("<div style=\"height:100%;FLOAT: left; MARGIN-LEFT: 12px;line-height:35px;\"><b align=\"left\">" +  I18nMsgUtil.getI18nMsg().DepartmentEditPanel_1() + "</b></div>");
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");
		
		// One data source backs all three grids, so they show the same user records through
		// different columns.
		DataSource ds = DataSource.get("userbydept");
		final TabSet tabSet = new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth("98%");
		userGrid = new ListGrid();
		purviewGrid = new ListGrid();
		roleGrid = new ListGrid();
		//初始化时按当前在线用户的部门加载用户
		
		
		DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(new AsyncCallback<Map>() {
			public void onFailure(Throwable caught) {
			}
			@Override
			public void onSuccess(Map result) {		
				// The session map must hold deptcode, because toString on a missing entry throws.
				// The cast at the purview fetch below also requires the returned filter to be an
				// AdvancedCriteria.
				Criteria tempc = DeptUtil.getDeptFilterCriteria(result.get("deptcode").toString(), true);
				userGrid.fetchData(tempc);
				roleGrid.fetchData(tempc);
				AdvancedCriteria c = new AdvancedCriteria(OperatorId.OR,
						new AdvancedCriteria[] {
								new AdvancedCriteria("roleid", OperatorId.EQUALS, 5),
								new AdvancedCriteria("roleid", OperatorId.EQUALS, 6) });
				purviewGrid.fetchData(new AdvancedCriteria(OperatorId.AND,
						new AdvancedCriteria[] { (AdvancedCriteria) tempc, c }));	
			}
		});
		
		
		// With auto-fetch on, each grid loads unfiltered data when first drawn. The
		// department-filtered fetch in the callback above replaces it once the session call
		// returns.
		userGrid.setAutoFetchData(true);
		purviewGrid.setAutoFetchData(true);
		roleGrid.setAutoFetchData(true);
		final Tab userTab = new Tab(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_2());
		final Tab purviewTab = new Tab(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_3());
		final Tab roleTab = new Tab(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_4());
		
		//读取菜单功能设置参数，使tab页签可用
		DocSafeRemoteService.Util.getInstance().getMenuItem(new AsyncCallback<String[][]>() {

			@Override
			public void onSuccess(String[][] result) {
				// Each menu row whose first element matches one of the three codes adds its tab.
				// Tabs appear in the order the rows arrive, and codes the server does not return
				// leave that tab out.
				for(String[] strings : result) {
					if("2_1_1".equals(strings[0])) {
						tabSet.addTab(userTab);
					} else if("2_1_2".equals(strings[0])) {
						tabSet.addTab(purviewTab);
					} else if("2_1_3".equals(strings[0])) {
						tabSet.addTab(roleTab);
					}
				}
			}

			public void onFailure(Throwable caught) {
				SC.warn(caught.getMessage());
			}

		});
		
		VLayout userCanvas = new VLayout();
		userCanvas.setWidth100();

		userGrid.setWidth("98%");
		userGrid.setHeight(224);
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);
		userGrid.setDataPageSize(10);
		userGrid.setFilterByCell(true);
	
		ListGridField nameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(), 160);
		ListGridField descField = new ListGridField("userdesc", I18nMsgUtil.getI18nMsg().common_field_userdesc());
		ListGridField emailField = new ListGridField("email", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_5(), 120);
		
		RegExpValidator emailValidator = new RegExpValidator();
		emailValidator.setErrorMessage(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_6());
		emailValidator.setExpression("^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
		emailField.setValidators(emailValidator);
		
		ListGridField deptUserField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname(), 120);
		// The grid stores the department id, and this field shows the matching name from the dept
		// data source.
		deptUserField.setOptionDataSource(DataSource.get("dept"));  
		deptUserField.setValueField("id");  
		deptUserField.setDisplayField("name");
		deptUserField.setCanEdit(false);
		
		descField.setCanFilter(false);
		emailField.setCanFilter(false);
		deptUserField.setCanFilter(false);

		userGrid.setFields(nameField, descField, emailField, deptUserField);
		
		//edit
		userGrid.setCanEdit(true);
		// A single click opens the whole row for editing, because cell-by-cell editing is off.
		// Only one row can be selected at a time, and each row gets a remove control.
		userGrid.setEditEvent(ListGridEditEvent.CLICK);
		userGrid.setEditByCell(false);
		userGrid.setSelectionType(SelectionStyle.SINGLE);
		userGrid.setCanRemoveRecords(true);

		userCanvas.addMember(userGrid);
		
		IButton addButton = new IButton(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_7());
		addButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Reads the id last set by the tree, not a selection in this grid.
				String deptID = DepartmentEditPanel.this.getDeptID();
				
				if(deptID == null){
					SC.say(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_8());
				}else{
					final Map defaultValue = new HashMap();
					defaultValue.put("deptid", DepartmentEditPanel.this.getDeptID());
					new HashMap();
					// New-user defaults come from the sysConfig session attribute. The final map
					// is filled inside the callback before the new row opens.
					DocSafeRemoteService.Util.getInstance().getSessionAttribute("sysConfig", new AsyncCallback<Map<Object, Object>>() {
								@Override
								public void onSuccess(Map<Object, Object> result) {
									defaultValue.put("password", "QWIxMjM0NTY=");
									defaultValue.put("miji", result.get("newusersecretlevel"));
									defaultValue.put("share", result.get("newdeptusersecretlevel"));
									// The two flags start as true and both range fields start at
									// 1, so a new row is prefilled rather than blank.
									defaultValue.put("swdmjkz", true);
									defaultValue.put("swdqqkz", true);
									defaultValue.put("djwdfwxz", 1);
									defaultValue.put("sqwdfwxz", 1);
									
									// When keytype is "1" the userkey entry is copied; any other
									// value, including a missing one, uses keyvalue instead.
									if("1".equals(result.get("keytype"))){
										defaultValue.put("userkey", result.get("userkey"));
									}else{
										defaultValue.put("userkey", result.get("keyvalue"));
									}								
									
									defaultValue.put("useruuid", result.get("useruuid"));
									defaultValue.put("applyresultmessageVer", "1");
									defaultValue.put("approvalmessageVer", "1"); 
									// Opens an unsaved new row holding these defaults. The
									// department field is not editable, so the row stays in the
									// tree's department.
									userGrid.startEditingNew(defaultValue);
									
								}
								public void onFailure(Throwable caught) {
									SC.warn(caught.getMessage());
								}
					});
				}
			}
		});
		final HLayout buttonLayout = new HLayout();
		buttonLayout.setWidth("99%");
		buttonLayout.setMargin(10);
		buttonLayout.addMember(addButton);
		buttonLayout.setAlign(Alignment.RIGHT);
		userCanvas.addMember(buttonLayout);
		userTab.setPane(userCanvas);

//权限设置
		purviewGrid.setWidth("98%");
		purviewGrid.setHeight(224);
		purviewGrid.setCellHeight(22);
		purviewGrid.setDataSource(ds);
		purviewGrid.setDataPageSize(10);

		ListGridField mihiField = new ListGridField("miji", I18nMsgUtil.getI18nMsg().common_field_dense(), 50);
	
		ListGridField swdmjkzField = new ListGridField("swdmjkz", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_9(), 100);
		ListGridField swdqqkzField = new ListGridField("swdqqkz", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_10(), 100);
		ListGridField wjwfField = new ListGridField("wjwf", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_11(), 100);
		ListGridField wjjmField = new ListGridField("wjjm", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_12(), 100);
		ListGridField lxsqField = new ListGridField("lxsq", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_13(), 100);
		ListGridField cjwfField = new ListGridField("cjwf", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_14(), 100);
		ListGridField cjjmField = new ListGridField("cjjm", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_15(), 100);
		ListGridField wjdjField = new ListGridField("wjdj", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_16(), 100);
		ListGridField djwdfwxzField = new ListGridField("djwdfwxz", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_17(), 110);
		
		ListGridField wjsqField = new ListGridField("wjsq", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_18(), 110);
		ListGridField sqwdfwxzField = new ListGridField("sqwdfwxz", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_19(), 110);
		
		// Secret level is shown through the secretlevel code table. The two range fields below
		// both use the docpurview table.
		CodeUtil.setCodeMap(mihiField, "secretlevel");
		
		CodeUtil.setCodeMap(djwdfwxzField, "docpurview");
		
		SelectItem selectItemMultiplePickList = new SelectItem();
		selectItemMultiplePickList.setMultiple(true);
		selectItemMultiplePickList.setMultipleAppearance(MultipleAppearance.PICKLIST);
		CodeUtil.setCodeMap(sqwdfwxzField, "docpurview");
		
		ListGridField namePurviewField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(), 100);
		namePurviewField.setCanEdit(false);
		
		ListGridField deptPurviewField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname(), 120);
		deptPurviewField.setOptionDataSource(DataSource.get("dept"));  
		deptPurviewField.setValueField("id");  
		deptPurviewField.setDisplayField("name");
		deptPurviewField.setCanEdit(false);
		deptPurviewField.setCanFilter(false);
		
		// Only the user name and department columns are locked; the permission columns are
		// editable in place.
		purviewGrid.setFields(namePurviewField, mihiField, swdmjkzField, swdqqkzField, wjwfField, wjjmField, cjwfField, cjjmField, lxsqField, wjdjField, djwdfwxzField, wjsqField, sqwdfwxzField, deptPurviewField);
		
		purviewGrid.setCanEdit(true);
		purviewGrid.setEditEvent(ListGridEditEvent.CLICK);
		purviewGrid.setEditByCell(false);
		purviewTab.setPane(purviewGrid);
		
//角色设置
		roleGrid.setWidth("98%");
		roleGrid.setHeight(224);
		roleGrid.setCellHeight(22);
		roleGrid.setDataSource(ds);
		roleGrid.setDataPageSize(10);
		
		ListGridField roleField = new ListGridField("roleid",I18nMsgUtil.getI18nMsg().DepartmentEditPanel_20());
		roleField.setOptionDataSource(DataSource.get("sm_role"));  
		roleField.setValueField("id");  
		roleField.setDisplayField("rolename");
		roleField.setCanReorder(true);
		
		// Checkbox selection combined with SIMPLE selection lets clicks toggle rows on and off.
		// This builds the set of users the batch role button acts on.
		roleGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		
		ListGridField nameRoleField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(), 100);
		nameRoleField.setCanEdit(false);
		
		ListGridField deptRoleField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname(), 120);
		deptRoleField.setOptionDataSource(DataSource.get("dept"));  
		deptRoleField.setValueField("id");  
		deptRoleField.setDisplayField("name");
		deptRoleField.setCanEdit(false);
		deptRoleField.setCanFilter(false);
		
		roleGrid.setFields(nameRoleField, roleField, deptRoleField);
		// Role edits made directly in a row are saved as soon as editing of that row ends,
		// separate from the batch dialog.
		roleGrid.setAutoSaveEdits(true);

		//set role modify
		roleGrid.setCanEdit(true); 
		roleGrid.setEditEvent(ListGridEditEvent.CLICK);
		roleGrid.setSelectionType(SelectionStyle.SIMPLE);
		
		final IButton role = new IButton(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_21());
		role.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// An empty or null selection stops with a message before any dialog is built.
				final ListGridRecord[] res = roleGrid.getSelection();
				if(res == null || res.length == 0){
					SC.say(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_22());
				}else{
					final StringBuilder sbu = new StringBuilder();
					for(ListGridRecord listGridRecord : res) {
						// Joins the selected record ids with a trailing comma. For example, ids 3
						// and 7 give "3,7,". That string is sent unchanged to updateUserRoleBatch.
						sbu.append(listGridRecord.getAttribute("id") + ",");
					}
					
					final Dialog dialog = new Dialog();
					dialog.setTitle(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_21());
					dialog.setIsModal(true);
					dialog.setWidth(300);
					dialog.setHeight(200);
					
					final DynamicForm form = new DynamicForm();
					final SelectItem select = new SelectItem("role", I18nMsgUtil.getI18nMsg().DepartmentEditPanel_20());
					select.setOptionDataSource(DataSource.get("sm_role"));
					select.setValueField("id");
					select.setDisplayField("rolename");
					form.setFields(select);
					dialog.addItem(form);
					
					final IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
					okBtn.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							// An unset choice or an empty string counts as no role chosen; the
							// dialog stays open with a prompt.
							if(select.getValue() == null || "".equals(select.getValue())){
								SC.say(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_23());
							}else{
								select.getValueAsString();
								// One call updates every selected user to the chosen role id.
								DocSafeRemoteService.Util.getInstance().updateUserRoleBatch(sbu.toString(), select.getValue().toString(), new AsyncCallback<Void>() {
									public void onSuccess(Void result) {
										SC.say(I18nMsgUtil.getI18nMsg().DepartmentEditPanel_24());
										dialog.hide();
										// The dialog closes only on success. On failure the server
										// message is shown and the dialog stays open for another
										// try.
										getLeftPanel().checkSub();
									}
									public void onFailure(Throwable caught) {
										SC.warn(caught.getMessage());
									}
								});
							}
						}
					});
					
					
					
					final IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
					cancelBtn.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							dialog.cancelClick();
						}
					});
					dialog.setToolbarButtons(okBtn,cancelBtn);
					dialog.show();
				}
			}
		});
		
		// With confirmation off, unsaved row edits are dropped silently when a grid refetches, for
		// example after a tree click.
		userGrid.setConfirmDiscardEdits(false);
		purviewGrid.setConfirmDiscardEdits(false);
		roleGrid.setConfirmDiscardEdits(false);
		
		final HLayout toolRole = new HLayout();
		toolRole.setWidth("99%");
		toolRole.setMargin(10);
		toolRole.addMember(role);
		toolRole.setAlign(Alignment.RIGHT);
		final VLayout c = new VLayout();
		c.addMember(roleGrid);
		c.addMember(toolRole);
		roleTab.setPane(c);
		
		h2.addMember(tabSet);
		
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		
		// A 19-pixel spacer keeps the main column from touching the left edge of this layout.
		final Label l = new Label();
		l.setWidth(19);
		this.addMember(l);
		this.addMember(main);
	}
	public String getDeptCode() {
		return deptCode;
	}
	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}
	public Criteria getCriteria() {
		return criteria;
	}
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
	public DepartmentTreePanel getLeftPanel() {
		return leftPanel;
	}
	public void setLeftPanel(DepartmentTreePanel left) {
		this.leftPanel = left;
	}
	
}
