/*
 * A Smart GWT panel for managing roles and the permissions granted to each. The left grid lists
 * roles from the "sm_role" data source and has add, rename and delete buttons. The right grid
 * shows checkboxes over one shared array of permission records, which is loaded once from the
 * remote service. Selecting a role fetches its "sm_rolepermission" rows, marks the matching
 * records and keeps their ids in a semicolon-delimited string. Applying compares the checkboxes
 * against that string to add or remove rows. init must run first, because it creates the data
 * sources and both grids that every other method uses.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.util.ValueCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements SelectionChangedHandler so that init can register the panel itself on roleGrid.
 */
public class RoleManagePanel extends HLayout implements IMenuPanel,SelectionChangedHandler{
	
	/**
	 * Semicolon-delimited names of built-in roles; isInternalRole searches it for ";name;", so a
	 * name only matches when it is surrounded by semicolons in this string.
	 */
	private static final String INTERNAL_ROLE = I18nMsgUtil.getI18nMsg().RoleManagePanel_1();
	private ListGrid 		roleGrid;
	private ListGrid 		permissionGrid;
	private DataSource      rolepermissionDS;
	private DataSource      roleDS;
	
	/**
	 * One record per permission, shared by the grid and every handler: "auth" is the checkbox
	 * value, "rpid" is the role-permission row id or -1, "pid" is the hierarchical id and "pname"
	 * is the indented display name.
	 */
	private ListGridRecord[] licenseRecords;
	/**
	 * Permission ids the selected role had when last fetched, for example ";3;3_1;"; saveAuth
	 * tests ";pid;" against it to decide what to add or remove.
	 */
	private String originLicenseIDs;
	
	public void init() {
		MiscUtil.setProperties(this,"width:100%");
		// The data sources must be looked up before addLeftPanel, because roleGrid is bound to
		// roleDS there.
		rolepermissionDS = DataSource.get("sm_rolepermission");
		roleDS = DataSource.get("sm_role");
		originLicenseIDs = "";
		addLeftPanel();
		addRightPanel();
		// Registered after addLeftPanel, since roleGrid does not exist before it.
		roleGrid.addSelectionChangedHandler(this);
		initLicenseRecords();
	}
	
	private void addLeftPanel(){
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left,"width:30%;height:100%;showResizeBar:true");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().RoleManagePanel_2() + ";expanded:true");
		
		roleGrid = new ListGrid();
		MiscUtil.setProperties(roleGrid,"width:100%;showHeader:false;canEdit:false;autoFetchData:true");
		roleGrid.setDataSource(roleDS);
		section.setItems(roleGrid);
		
		ImgButton addButton = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().RoleManagePanel_3(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				addRole();
			}
		});
		ImgButton updateButton = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().RoleManagePanel_4(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				editRole();
			}
		});
		ImgButton removeButton = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().RoleManagePanel_5(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				deleteRole();
			}
		});
		section.setControls(addButton,updateButton,removeButton);
		
		left.addSection(section);
		addMember(left);
	}
	
	private void addRightPanel(){
		SectionStack right = new SectionStack();
		MiscUtil.setProperties(right,"width:*;height:100%");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().RoleManagePanel_6() + ";expanded:true;canCollapse:false");
		
		ListGridField checkbox = new ListGridField("auth", I18nMsgUtil.getI18nMsg().RoleManagePanel_7());
		// canToggle:false stops the grid from flipping the value itself, so the record click
		// handler below is the only path that changes "auth".
		MiscUtil.setProperties(checkbox,"type:boolean;width:160;canEdit:true;canToggle:false");
		checkbox.addRecordClickHandler(new RecordClickHandler(){
			public void onRecordClick(RecordClickEvent event) {
				// Inverts the current value of the clicked row, which selectionType:single makes
				// the only selected record.
				toggleAuth(permissionGrid.getSelectedRecord().getAttribute("pid"),!permissionGrid.getSelectedRecord().getAttributeAsBoolean("auth"));
			}
		});
		ListGridField pname = new ListGridField("pname", I18nMsgUtil.getI18nMsg().RoleManagePanel_8());
		pname.setCanEdit(false);
		
		permissionGrid = new ListGrid();
		permissionGrid.setFields(checkbox,pname);
		MiscUtil.setProperties(permissionGrid,"selectionType:single;width:100%;height:*");
		section.setItems(permissionGrid);
		
		IButton applyButton =new IButton();
		MiscUtil.setProperties(applyButton, "title:" + I18nMsgUtil.getI18nMsg().RoleManagePanel_9_1() + ";width:60;prompt:" + I18nMsgUtil.getI18nMsg().RoleManagePanel_9_2() + ";hoverWidth:80;icon:icon_apply.gif");
		applyButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				// Without a selected role there is no role id to save against.
				if(roleGrid.getSelectedRecord()==null){
					SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_10());
					return;
				}
				saveAuth();
			}
		});
		section.setControls(applyButton);
		right.addSection(section);
		addMember(right);		
	}
	
	/**
	 * 更改权限,处理该权限节点的子节点和其父节点
	 */
	protected void toggleAuth(String pid,Boolean auth) {
		// For a built-in role the "auth" field is made non-editable, so clicks are ignored.
		if(!permissionGrid.getField("auth").getCanEdit()){
			return;
		}
		// Ids nest with underscores. For pid "2_3" with auth true, this sets "2_3", every "2_3_…"
		// descendant and the parent "2". Unchecking cascades only downward.
		for(ListGridRecord r:licenseRecords){
			String rid = r.getAttribute("pid");
			if(rid.equals(pid)){
				r.setAttribute("auth", auth);
			}
			// Matching on pid plus "_" keeps "2_3" from catching "2_30".
			if(rid.startsWith(pid+"_")){
				r.setAttribute("auth", auth);
			}
			
			//启用子权限时,同时启用其父权限
			if(auth&&pid.indexOf("_")>-1){
				int pos1 = pid.indexOf("_");
				if(rid.equals(pid.substring(0,pos1))){
					r.setAttribute("auth", true);
				}
				// For a third-level id such as "2_3_1", pos2 finds the second underscore, so "2_3"
				// is enabled as well as "2"; deeper ancestors are not checked.
				int pos2 = pid.indexOf("_",pos1+1);
				if(pos2>0&&rid.equals(pid.substring(0,pos2))){
					r.setAttribute("auth", true);
				}
			}
		}
		// Resetting the data makes the grid redraw the changed checkboxes.
		permissionGrid.setData(licenseRecords);
	}

	/**
	 * The event is never read, which is why saveAuth can call this with null to reload the current
	 * role.
	 */
	public void onSelectionChanged(final SelectionEvent event) {
		if(roleGrid.getSelectedRecord()==null){
			return;
		}
		// First fetches with role id -999 and ignores the result; the real fetch for the selected
		// role runs only in its callback.
		fetchPermissionByRoleid(-999,new DSCallback(){
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				fetchPermissionByRoleid(roleGrid.getSelectedRecord().getAttributeAsInt("id"),new DSCallback(){
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						// The leading semicolon, plus one after every id, lets a ";id;" search
						// match whole ids only.
						StringBuilder sb = new StringBuilder(";");
						for(Record r1:response.getData()){
							sb.append(r1.getAttribute("permissionid")).append(";");
						}
						originLicenseIDs = sb.toString();
						// Every record is cleared before matching, so permissions the role lacks
						// show unchecked.
						for(Record r2:licenseRecords){
							r2.setAttribute("auth", false);
							for(Record r1:response.getData()){
								if(r1.getAttribute("permissionid").equals(r2.getAttribute("pid"))){
									r2.setAttribute("auth", true);
									//同时设置记录的ID,便于更新或删除该权限记录
									r2.setAttribute("rpid",r1.getAttributeAsInt("id"));
								}
							}
							permissionGrid.setData(licenseRecords);
							//设置内建角色的选择框不可编辑
							if(isInternalRole(roleGrid.getSelectedRecord().getAttribute("rolename"))){
								permissionGrid.getField("auth").setCanEdit(false);
							}else{
								permissionGrid.getField("auth").setCanEdit(true);
							}
						}
					}
				});					
			}
		});
	}
	
	
	/**
	 * Fetches the role-permission rows for one role; the callback receives rows that carry
	 * "permissionid" and the row "id".
	 */
	private void fetchPermissionByRoleid(int roleid,DSCallback callback){
		Criteria c = new Criteria();
		c.addCriteria("roleid",roleid);
		rolepermissionDS.fetchData(c, callback);
	}
	
	/**
	 * If the string were ";Admin;Audit;", then "Audit" matches ";Audit;", but "Aud" does not.
	 */
	private boolean isInternalRole(String roleName){
		if(INTERNAL_ROLE.indexOf(";"+roleName+";")>-1){
			return true;
		}
		return false;
	}
	
	protected void addRole() {
		final Dialog dialog = new Dialog();
		MiscUtil.setProperties(dialog, "title:" + I18nMsgUtil.getI18nMsg().RoleManagePanel_3() + ";width:278;height:122");
		DynamicForm form = new DynamicForm();
		final TextItem text = new TextItem("rolename",I18nMsgUtil.getI18nMsg().RoleManagePanel_11());
		final SelectItem select = new SelectItem("roletemplate",I18nMsgUtil.getI18nMsg().RoleManagePanel_12());
		MiscUtil.setProperties(select,"allowEmptyValue:true;valueField:id;displayField:rolename");
		select.setOptionDataSource(DataSource.get("sm_role"));
		form.setFields(text,select);
		dialog.addItem(form);
		
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				// An empty or blank name closes nothing and sends nothing.
				String name = (String)text.getValue();
				if(name==null){
					return;
				}
				if("".equals(name.trim())){
					return;
				}
				// The duplicate check is an exact, case-sensitive comparison against the roles
				// currently loaded in roleGrid.
				for(ListGridRecord r:roleGrid.getRecords()){
					if(r.getAttribute("rolename").equals(name)){
						SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_13(), I18nMsgUtil.getI18nMsg().RoleManagePanel_14());
						return;
					}
				}
				// The template is captured before the asynchronous add, so the callback uses the
				// choice made at click time.
				final ListGridRecord template = select.getSelectedRecord();
				Record r = new Record();
				r.setAttribute("rolename",name);
				roleDS.addData(r,new DSCallback(){
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						if(template!=null&&template.getAttribute("id")!=null){
							// The new role id is read from the first record of the add response.
							final int newId = response.getData()[0].getAttributeAsInt("id");
							// Copies the template's permission ids to the new role, with one add
							// request per row.
							fetchPermissionByRoleid(template.getAttributeAsInt("id"),new DSCallback(){
								public void execute(DSResponse response, Object rawData, DSRequest request) {
									for(Record r1:response.getData()){
										Record r = new Record();
										r.setAttribute("roleid",newId);
										r.setAttribute("permissionid",r1.getAttribute("permissionid"));
										rolepermissionDS.addData(r);
									}								
								}
							});	
							// The log call with code 1 is inside the template branch, so it runs
							// only when a template was chosen.
							SysLogUtil.roleManage(1,	"", name);
						}							
					}
				});				
				// The dialog closes at once and does not wait for the server to respond.
				dialog.closeClick();
			}
		});
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		cancelBtn.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				dialog.cancelClick();
			}
		});
		dialog.setToolbarButtons(okBtn,cancelBtn);
		dialog.show();
	}
	
	private void editRole(){
		final ListGridRecord record = roleGrid.getSelectedRecord();
		if(record==null){
			return;
		}
		final String roleName = record.getAttribute("rolename");
		// Built-in roles cannot be renamed; the message lists their names, taken by dropping the
		// leading semicolon and splitting.
		if(isInternalRole(roleName)){
			SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_15(
					Arrays.asList(INTERNAL_ROLE.substring(1).split(";")).toString()));
			return;
		}
		// The prompt is prefilled with the current name.
		SC.askforValue(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().RoleManagePanel_17(),roleName,new ValueCallback(){
			public void execute(String value) {
				if(value==null){
					return;
				}
				if("".equals(value.trim())){
					return;
				}
				// The current role is also in roleGrid, so submitting the unchanged name is
				// reported as a duplicate.
				for(ListGridRecord r:roleGrid.getRecords()){
					if(r.getAttribute("rolename").equals(value)){
						SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_13(), I18nMsgUtil.getI18nMsg().RoleManagePanel_14());
						return;
					}
				}
				
				Record r = new Record();
				// Only the id and the new name are sent, so the update touches just the name.
				r.setAttribute("id",record.getAttributeAsInt("id"));
				r.setAttribute("rolename",value);
				roleDS.updateData(r);
				
				SysLogUtil.roleManage(2, roleName,	value);
			}
		},new Dialog(){
			public JavaScriptObject getConfig() {
				setAttribute("width",270.0F,true);
				return super.getConfig();
			}
		});

	}
	
	private void deleteRole(){
		final ListGridRecord record = roleGrid.getSelectedRecord();
		if(record==null){
			return;
		}
		final String roleName = record.getAttribute("rolename");
		if(isInternalRole(roleName)){
			SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_15(
					Arrays.asList(INTERNAL_ROLE.substring(1).split(";")).toString()));
			return;
		}
		//判断有没有用户使用，如果有用户使用，不许删除。
		Criteria c = new Criteria();
		c.addCriteria("roleid",record.getAttributeAsInt("id"));
		// Looks for users that have this role id; any match blocks deletion.
		DataSource.get("user").fetchData(c,new DSCallback(){
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				if(response.getData().length>0){
					SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_19(roleName));
				}else{
					SC.confirm(I18nMsgUtil.getI18nMsg().RoleManagePanel_21(roleName),new BooleanCallback(){
						public void execute(Boolean value) {
							if(Boolean.TRUE.equals(value)){
								// The permission rows are removed once their fetch returns, while
								// the role itself is removed right away without waiting.
								fetchPermissionByRoleid(record.getAttributeAsInt("id"),new DSCallback(){
									public void execute(DSResponse response, Object rawData, DSRequest request) {
										for(Record r1:response.getData()){
											rolepermissionDS.removeData(r1);
										}
									}
								});
								roleDS.removeData(record);
								
								SysLogUtil.roleManage(3, roleName, "");
							}
						}
					});	
				}
			}
		});
	};
	
	private void saveAuth(){
		// Built-in roles keep their permissions; this repeats the check even though their
		// checkboxes are already locked.
		if(isInternalRole(roleGrid.getSelectedRecord().getAttribute("rolename"))){
			SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_15(
					Arrays.asList(INTERNAL_ROLE.substring(1).split(";")).toString()));
			return;
		}
		int roleid = roleGrid.getSelectedRecord().getAttributeAsInt("id");
		//后面处理权限日志记录	
		StringBuilder saveAuths = new StringBuilder(";");
		StringBuilder deleteAuths = new StringBuilder(";");
		
		for(ListGridRecord r:permissionGrid.getRecords()){
			String pid = r.getAttribute("pid");
			String pname = r.getAttribute("pname");
			// Removes the indent that getIndent added, so the log names have no leading spaces.
			pname = pname.substring(getIndent(pid).length());
			if(r.getAttributeAsBoolean("auth")){
				// A checked permission is added only if it was not in the fetched set.
				if(originLicenseIDs.indexOf(";"+pid+";")<0){
					Record save = new Record();
					save.setAttribute("roleid",roleid);
					save.setAttribute("permissionid",pid);
					rolepermissionDS.addData(save);
					saveAuths.append(pname).append(";");
				}
			}else{
				// An unchecked permission that was in the fetched set is deleted by the "rpid"
				// stored during onSelectionChanged.
				if(originLicenseIDs.indexOf(";"+pid+";")>-1){
					Record delete = new Record();
					delete.setAttribute("id",r.getAttributeAsInt("rpid"));
					rolepermissionDS.removeData(delete);
					deleteAuths.append(pname).append(";");
				}
			}
		}
		
		// A length above 1 means something was appended after the leading semicolon.
		if(saveAuths.length()>1 || deleteAuths.length()>1){
			Map oldValue = MiscUtil.createMap("rolename", roleGrid.getSelectedRecord().getAttribute("rolename"));
			Map newValue = new HashMap();
			
			if(deleteAuths.length()>1){
				oldValue.put("authNames", deleteAuths.toString().substring(1));
			}
			if(saveAuths.length()>1){
				newValue.put("authNames", saveAuths.toString().substring(1));
			}
			
			//设置日志
			SysLogUtil.roleManage(4, roleGrid.getSelectedRecord().getAttribute("rolename"), "");
		}
		
		// Clears the shared records and then re-fetches, so the next apply compares against the
		// saved state rather than the old one.
		for(ListGridRecord r:licenseRecords){
			// 设置所有权限码为原始状态
			r.setAttribute("auth",false);
			r.setAttribute("rpid",-1);
		}
		onSelectionChanged(null);
		// Shown as soon as the requests are issued, without waiting for their results.
		SC.say(I18nMsgUtil.getI18nMsg().RoleManagePanel_23());
	}
	
	private void initLicenseRecords(){
		DocSafeRemoteService.Util.getInstance().getMenuNameArray(new AsyncCallback<String[][]>(){
			// Each result row is read as [id, name]; the display name is indented by the depth of
			// the id.
			public void onSuccess(String[][] result) {
				licenseRecords = new ListGridRecord[result.length];
				for(int i=0;i<licenseRecords.length;i++){
					licenseRecords[i] = new ListGridRecord();
					licenseRecords[i].setAttribute("auth",false);
					licenseRecords[i].setAttribute("rpid",-1);
					licenseRecords[i].setAttribute("pname",getIndent(result[i][0])+result[i][1]);
					licenseRecords[i].setAttribute("pid",result[i][0]);
				}
			}
			public void onFailure(Throwable caught) {
				// On failure licenseRecords stays null, and the handlers that loop over it would
				// then have nothing to iterate.
				caught.printStackTrace();
			}
		});
	}

	/**
	 * Depth is the number of underscores: "2_3_1" splits into 3 parts and gets 2 units of two
	 * full-width spaces.
	 */
	private String getIndent(String id){
		String prefix = "";
		int len = id.split("_").length-1;
		for(int i=0;i<len;i++){
			prefix +="　　";
		}
		return prefix;
	}
	
	/**
	 * The panel takes no parameters; any that are passed are ignored.
	 */
	public void setParams(Object... params) {
	}

}
