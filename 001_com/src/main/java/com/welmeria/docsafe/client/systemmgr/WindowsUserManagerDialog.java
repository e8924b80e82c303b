/*
 * Dialog for matching a terminal's Windows accounts to system users. The left panel loads a user
 * and department tree by RPC. The right panel lists the terminal's Windows accounts from the
 * sm_windowsuser data source, filtered by machineId. Bind writes a key derived from the selected
 * tree node into the selected account's userid, unbind clears it, and delete removes an account
 * only when it is unbound. Each of these refreshes the grid after the server reply and writes a
 * system log entry.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class WindowsUserManagerDialog extends Dialog {

	private TreeGrid userTreeGrid;
	private ListGrid userGrid;
	/**
	 * Terminal whose Windows accounts are shown; every fetch filters on it as machineid.
	 */
	private String machineId;// 终端ID;
	
	public WindowsUserManagerDialog(String machineId) {

		this.machineId = machineId;

		MiscUtil.setProperties(this, "width:700;height:450");
		setShowToolbar(false);

		setTitle(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_1());

		HLayout mainLayout = new HLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();
		mainLayout.setBorder("1px solid #c2c5c9");
		
		// The left panel is built first so its RPC starts early; the right panel creates userGrid,
		// which bind, unbind and delete all read.
		mainLayout.addMember(leftPanelAdd());
		mainLayout.addMember(rightPanelAdd());

		addItem(mainLayout);
	}

	private Canvas leftPanelAdd() {
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:22%;height:100%;showResizeBar:true");

		SectionStackSection section = new SectionStackSection();
		section.setShowHeader(false);

		userTreeGrid = new TreeGrid();

		userTreeGrid.setShowHeader(false);

		// The tree is filled asynchronously, so until the reply arrives the grid is empty and has
		// no click handler; a failure only shows a warning.
		DocSafeRemoteService.Util.getInstance().getAllUsers(new AsyncCallback<String[][]>() {

			@Override
			public void onSuccess(String[][] result) {

				// Clicking a folder toggles it open or closed and tracks the state in isExpandFlag
				// instead of asking the tree; only the first node starts with the flag true, which
				// matches the openFolder call below.
				userTreeGrid.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						TreeNode node = (TreeNode) userTreeGrid.getSelectedRecord();
						if (node != null && node.getAttributeAsBoolean("isFolder")) {
							if (node.getAttributeAsBoolean("isExpandFlag")) {
								userTreeGrid.getTree().closeFolder(node);
								node.setAttribute("isExpandFlag", false);
							} else {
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

				TreeNode firstNode = null;

				TreeNode nodes[] = new TreeNode[result.length];

				// Each row is read by position: column 0 is the numeric id, 1 the display name, 2
				// the parent id and 7 the icon; the PARENT model then links nodes through
				// parentID.
				for (int i = 0; i < result.length; i++) {
					TreeNode node = new TreeNode();
					node.setAttribute("id", Long.parseLong(result[i][0]));
					node.setAttribute("name", result[i][1]);
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("icon", result[i][7]);
					// The first row is marked selected and expanded, and it is opened once the
					// data is set.
					if (i == 0) {// 第一个特殊处理
						node.setAttribute("isSelected", true);
						node.setAttribute("isExpandFlag", true);

						firstNode = node;
					}
					nodes[i] = node;
				}

				tree.setData(nodes);
				userTreeGrid.setData(tree);
				userTreeGrid.getTree().openFolder(firstNode);

			}

			@Override
			public void onFailure(Throwable caught) {
				System.out.println("-----------------");
				SC.warn(caught.getMessage());
			}
		});

		section.setItems(userTreeGrid);

		left.setSections(section);

		return left;
	}

	private Canvas rightPanelAdd(){
		
		SectionStack rightStack = new SectionStack();
        MiscUtil.setProperties(rightStack, "width:*;height:100%");
		
		SectionStackSection section = new SectionStackSection();
        section.setShowHeader(false);        

		VLayout mainLayout = new VLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();

		DataSource ds = DataSource.get("sm_windowsuser");
		
		userGrid = new ListGrid();
		userGrid.setDataSource(ds);
		userGrid.setCellHeight(22);
		userGrid.setSelectionAppearance(SelectionAppearance.ROW_STYLE);
		userGrid.setShowAllRecords(true);
		
		ListGridField idField = new ListGridField("id",  "id");
		idField.setHidden(true);
		ListGridField windowsusernameField = new ListGridField("windowsusername", I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_2());
		ListGridField useridField = new ListGridField("userid", I18nMsgUtil.getI18nMsg().common_field_username());
		// userid holds a user key; the option data source shows that user's username in place of
		// the raw id.
		useridField.setOptionDataSource(DataSource.get("user"));
		useridField.setValueField("id");
		useridField.setDisplayField("username");
		ListGridUtil.setListGridFieldAlignLeft(idField,windowsusernameField,useridField);
		userGrid.setFields(idField,windowsusernameField,useridField);
		
		// Fetches this terminal's accounts right away so the grid is filled when the dialog opens.
		refreshListGrid();
		
		HLayout toolLayout = new HLayout();
		
		IButton bind = new IButton(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_3());
		IButton unbind = new IButton(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_4());
		IButton delete = new IButton(I18nMsgUtil.getI18nMsg().common_delete());
		
		bind.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				bind();
			}
		});
		unbind.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				unbind();
			}
		});
		delete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				delete();
			}
		});
		
		toolLayout.addMember(bind);
		toolLayout.addMember(unbind);
		toolLayout.addMember(delete);
		
		toolLayout.setAlign(Alignment.RIGHT);
		toolLayout.setWidth("98%");
		toolLayout.setHeight(40);
		toolLayout.setMembersMargin(5);
		
		mainLayout.addMember(userGrid);
		mainLayout.addMember(toolLayout);
  
        section.setItems(mainLayout);
        
        rightStack.setSections(section);
		
		return rightStack;
	}
	
	
	/**
	 * Checks run in order: a tree node must be selected, it must not carry the department icon,
	 * and a Windows account row must be selected; the first failing check shows its message and
	 * nothing is saved.
	 */
	private void bind(){
		final Record userRecord = userGrid.getSelectedRecord();
		final Record sr = userTreeGrid.getSelectedRecord();
		if(sr == null){
			SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_5());
		}else if("department.gif".equals(sr.getAttributeAsString("icon"))){
			SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_6());
		}else if(userRecord == null){
			SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_7());
		}else{
			// The stored key is the node id divided by 10000 with integer division, e.g. node id
			// 30005 gives userid 3.
			userRecord.setAttribute("userid", sr.getAttributeAsInt("id")/10000);
			// The refresh and the log run only inside the update reply, so they follow the saved
			// value; log type 1 records the user name and the account.
			userGrid.updateData(userRecord,new DSCallback() {
				@Override
				public void execute(DSResponse response, Object rawData, DSRequest request) {
					refreshListGrid();
					SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_8());
					
					SysLogUtil.bindWindowuserLog(1, sr.getAttribute("name"), userRecord.getAttribute("windowsusername"));
				}
			});
		}
	}
	
	private void unbind(){
		final Record userRecord = userGrid.getSelectedRecord();
		if(userRecord == null){
			SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_7());
		}else{
			// A typed null is needed because setAttribute is overloaded and a bare null literal
			// would be ambiguous; it stores an empty userid.
			Integer nullInteger = null;
			userRecord.setAttribute("userid", nullInteger);
			userGrid.updateData(userRecord,new DSCallback() {
				@Override
				public void execute(DSResponse response, Object rawData, DSRequest request) {
					refreshListGrid();
					SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_4());
					
					// Log type 2 passes no user name because the account is now unbound.
					SysLogUtil.bindWindowuserLog(2, null, userRecord.getAttribute("windowsusername"));
				}
			});
		}
	}
	
	/**
	 * An account still bound to a user is refused, so it must be unbound first; removal happens
	 * only after the confirm dialog returns true, and log type 3 follows the server reply.
	 */
	private void delete(){
		final Record userRecord = userGrid.getSelectedRecord();
		if(userRecord == null){
			SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_7());
		}else if(userRecord.getAttribute("userid") != null){
			SC.say(I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_9());
		}else{
			SC.confirm(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().WindowsUserManagerDialog_10(), new BooleanCallback(){
				@Override
				public void execute(Boolean value) {
					// Boolean.TRUE.equals treats a null answer the same as cancel.
					if(Boolean.TRUE.equals(value)){
						userGrid.removeData(userRecord,new DSCallback() {
		 					@Override
		 					public void execute(DSResponse response,Object rawData,DSRequest request) {
								refreshListGrid();
		 						SC.say(I18nMsgUtil.getI18nMsg().common_delete_success());
		 						
		 						SysLogUtil.bindWindowuserLog(3, null, userRecord.getAttribute("windowsusername"));
		 					}
						});
					}
				}
			});
		}
	}

	private void refreshListGrid(){
		// Dropping the cache forces a real server fetch, so the grid shows changes just saved and
		// not stale cached rows.
		userGrid.invalidateCache();
		Criteria criteria = new Criteria("machineid",machineId);
		userGrid.fetchData(criteria);
	}
	
}
