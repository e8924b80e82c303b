/*
 * Builds the print-policy screen and keeps its forms in step with whichever department or user is
 * picked in the tree on the left. Picking a node stores its id in currentNodeId, fills the header
 * form, and fetches two data sources: "sm_strategyprint" fills the policy forms and
 * "sm_strategyprintlist" fills the printer grid. The two apply buttons read the forms and grid
 * back and send them through DocSafeRemoteService, either to the current node or to a user picked
 * in a dialog. init must run before show, because show and both listeners use widgets that init
 * creates.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DeptTreeClickListener;
import com.welmeria.docsafe.client.util.DeptUserTree;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印策略界面
 * 
 */
public class PrintSetup extends HLayout implements IMenuPanel, DeptTreeClickListener{

	/**
	 * Tree of departments and users; it calls back into deptClickListener and userClickListener
	 * once this panel registers itself as its listener.
	 */
	private DeptUserTree deptUserTree;
	/**
	 * Header form with the "message" (current object name), "type" (department or user label) and
	 * "containDept" fields; apply methods read the target from it.
	 */
	DynamicForm messageForm;
	private StaticTextItem message;
	private StaticTextItem type;
	/**
	 * Enabled only while a department is the current object; a user selection disables it and
	 * resets it to false.
	 */
	private CheckboxItem containDept;
	private DynamicForm printForm1;
	/**
	 * Holds only the "allowPrint" checkbox, kept apart from printForm1, so every read and write of
	 * that value goes through this form.
	 */
	DynamicForm printForm2;
	/**
	 * Printer list for the current object; its row ids become the comma-joined list sent on apply,
	 * and add and delete edit it only on the client.
	 */
	ListGrid printListGrid;
	/**
	 * Department code or user id (as a string) of the selected node; null until the first
	 * selection, and both apply methods and the toolbar buttons do nothing useful while it is
	 * null.
	 */
	private String currentNodeId;
	
	/**
	 * The left panel is built first so the tree exists; the right panel then creates the forms and
	 * starts the request for the initial department.
	 */
	public void init(){
		MiscUtil.setProperties(this, "width:100%");
		leftPanelAdd();
		rightPanelAdd();
	}

	/**
	 * Re-initialises the tree, then refreshes the right side for the object already selected,
	 * choosing the path by the localized label in the "type" field.
	 */
	public void show(){
		deptUserTree.init();
		super.show();
		if(I18nMsgUtil.getI18nMsg().user().equals(messageForm.getValue("type"))){
			// A zero id skips the header update, so this only re-fetches the policy for the stored
			// currentNodeId.
			userClickListener(0, "");
		}else if(I18nMsgUtil.getI18nMsg().department().equals(messageForm.getValue("type"))){
			// A null code likewise keeps the current department and only re-fetches its data.
			deptClickListener(null, null);
		}
	}
	
	private void leftPanelAdd(){
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:25%;height:100%;showResizeBar:true");

		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:"+I18nMsgUtil.getI18nMsg().department()+";expanded:true;canCollapse:false");
		left.setSections(section);

		deptUserTree = new DeptUserTree();
		section.setItems(deptUserTree);
		section.setControls(deptUserTree.getFindPanel());
		addMember(left);
		
		// Registering here routes tree clicks into the two listener methods below.
		deptUserTree.addDeptTreeClickListener(this);
	}
	
	/**
	 * Lays out a header row (object info plus Apply and Apply-to buttons), a thin separator, and a
	 * row with the policy form on the left and the printer list on the right.
	 */
	private void rightPanelAdd(){
		SectionStack rightStack = new SectionStack();
		MiscUtil.setProperties(rightStack, "width:*;height:100%");

		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:"+I18nMsgUtil.getI18nMsg().PrintSetup_1()+";expanded:true;canCollapse:false");
		
		//顶层布局
		VStack topVlayout = new VStack(5);
		MiscUtil.setProperties(topVlayout, "width:100%;height:100%;");
		
		//第一行布局
		HStack layout1 = new HStack();
		MiscUtil.setProperties(layout1, "width:98%;height:50;");
		
		//第一行第一部分布局
		HStack layout11 = new HStack(20);
		MiscUtil.setProperties(layout11, "width:75%;height:100%;");
		layout11.setLayoutTopMargin(20);
		layout11.setLayoutLeftMargin(10);
		
		//第一行第二部分布局
		HStack layout12 = new HStack(15);
		MiscUtil.setProperties(layout12, "width:35%;height:100%;");
		layout12.setLayoutAlign(Alignment.CENTER);
		layout12.setLayoutTopMargin(20);
		
		layout1.addMember(layout11);
		layout1.addMember(layout12);
		
		//第二行布局
		VStack layout2 = new VStack();
		MiscUtil.setProperties(layout2, "width:98%;height:10;");
		
		//第三行布局
		HStack layout3 = new HStack(20);
		layout3.setLayoutLeftMargin(30);
		MiscUtil.setProperties(layout3, "width:98%;height:*;");
		
		//第三行第一部分布局
		VStack layout31 = new VStack(10);
		MiscUtil.setProperties(layout31, "width:30%;height:99%;");
		
		//第三行第二部分布局
		VStack layout32 = new VStack();
		MiscUtil.setProperties(layout32, "width:50%;height:99%;");
		
		layout3.addMember(layout31);
		layout3.addMember(layout32);
		
		//初始化按钮
		IButton applyButton = new IButton();
		MiscUtil.setProperties(applyButton, "title:"+I18nMsgUtil.getI18nMsg().common_apply()+";width:60;");
		applyButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				applyStrategy();
			}
		});
		IButton applyToButton = new IButton();
		MiscUtil.setProperties(applyToButton, "title:"+I18nMsgUtil.getI18nMsg().common_apply_to()+";width:60;");
		applyToButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				applyStrategyTo();
			}
		});
		
		message = new StaticTextItem("message", I18nMsgUtil.getI18nMsg().common_current_object());
		message.setWrap(false);
		type = new StaticTextItem("type", I18nMsgUtil.getI18nMsg().MailSetup_2());
		type.setWrap(false);
		containDept = new CheckboxItem("containDept", I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		containDept.setValue(false);
		containDept.setDisabled(true);
		messageForm = new DynamicForm();
		messageForm.setWrapItemTitles(false);
		messageForm.setNumCols(6);
		MiscUtil.setProperties(messageForm, "width:70%;height:99%;");
		messageForm.setFields(message, type, containDept);
		
		layout11.addMember(messageForm);
		layout12.addMember(applyButton);
		layout12.addMember(applyToButton);
		
		HLayout splitH = new HLayout();
		splitH.setWidth100();
		splitH.setHeight(2);
		splitH.setBackgroundColor("#e6f8fb");
		layout2.addMember(splitH);
		
		printForm1 = new DynamicForm();
		printForm1.setWrapItemTitles(false);
		printForm1.setNumCols(2);
		MiscUtil.setProperties(printForm1, "width:50%;height:95%;");
		
		RadioGroupItem ctltype = new RadioGroupItem("ctltype",I18nMsgUtil.getI18nMsg().PrintSetup_3());
		ctltype.setVertical(true);
		ctltype.setWrap(false);
		ctltype.setWrapTitle(false);
		// Options of the radio group come from the "printctltype" code map; the selected value is
		// later parsed with Integer.valueOf, so it must be numeric.
		CodeUtil.setCodeMap(ctltype, "printctltype");
		CheckboxItem auditPrint = new CheckboxItem("auditPrint",I18nMsgUtil.getI18nMsg().PrintSetup_4());
		auditPrint.setHeight(40);
		
		CheckboxItem shadow = new CheckboxItem("shadow",I18nMsgUtil.getI18nMsg().PrintSetup_5());
		shadow.setHeight(40);
		TextAreaItem shadowtext=new TextAreaItem("shadowtext",I18nMsgUtil.getI18nMsg().PrintSetup_6());
		shadowtext.setWidth(200);
		shadowtext.setHeight(50);
		shadowtext.setWrapTitle(false);
		
		printForm1.setFields(ctltype,auditPrint,shadow,shadowtext);
		
		printForm2 = new DynamicForm();
		printForm2.setWrapItemTitles(false);
		printForm2.setNumCols(2);
		MiscUtil.setProperties(printForm2, "width:10%;height:20;");
		
		CheckboxItem allowPrint = new CheckboxItem("allowPrint",I18nMsgUtil.getI18nMsg().PrintSetup_7());

		
		printForm2.setFields(allowPrint);
		
		
		layout31.addChild(printForm1);
		layout32.addMember(printForm2);
		layout32.addMember(initPrintListPanel());
		
		topVlayout.addMember(layout1);
		topVlayout.addMember(layout2);
		topVlayout.addMember(layout3);
		
		section.setItems(topVlayout);
		
		rightStack.setSections(section);
		addMember(rightStack);

		// Loads the default department as soon as the panel is built; the first row's column 5 is
		// passed as the code and column 1 as the name.
		DocSafeRemoteService.Util.getInstance().getDept( new AsyncCallback<String[][]>() {

			public void onSuccess( String[][] result ) {
				deptClickListener(result[0][5],result[0][1]);
			}

			public void onFailure( Throwable caught ) {
				SC.warn(caught.toString());
			}
		});
	}
	
	/**
	 * Builds the printer list grid bound to "sm_strategyprintlist" with an add/delete toolbar,
	 * wrapped in a titled window.
	 */
	private HLayout initPrintListPanel() {
		HLayout leftPanel = new HLayout();
		MiscUtil.setProperties(leftPanel, "width:100%;height:250;");
		DataSource printListDataSource = DataSource.get("sm_strategyprintlist");
		printListGrid = new ListGrid();
		printListGrid.setDataSource(printListDataSource);
		printListGrid.setWidth100();
		printListGrid.setHeight(280);
		// 显示所有行
		printListGrid.setShowAllRecords(true);

		ListGridField printNameField = new ListGridField("printname", I18nMsgUtil.getI18nMsg().PrintSetup_8());

		printListGrid.setFields(printNameField);

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);

		HTMLFlow folderf2 = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");
		folderH2.addMember(folderf2);

		ImgButton add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {

			public void onClick(ClickEvent event) {
				// Adding needs a selected department or user; otherwise a message is shown instead
				// of the dialog.
				if (currentNodeId == null) {
					SC.say(I18nMsgUtil.getI18nMsg().MailSetup_9());
				} else {
					// The dialog gets the grid itself, so what it adds lands in the client-side
					// list to be sent on the next apply.
					StrategyPrintListDialog dialog = new StrategyPrintListDialog("sm_strategyprintlist", printListGrid, false);
					dialog.show();
				}
			}
		});

		ImgButton delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {

			public void onClick(ClickEvent event) {
				// Deletion only rewrites the grid's data; the server sees it when an apply sends
				// the remaining ids.
				if (currentNodeId != null) {
					ListGridRecord selectedRecord = printListGrid.getSelectedRecord();
					if (selectedRecord == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
						return;
					} 
					// Collects the ids of every selected row, then keeps only records whose id is
					// not among them; with ids 1, 2, 3 and row 2 selected, the grid becomes 1, 3.
					List<Integer> selectRecordList = new ArrayList<Integer>();
					for (Record record : printListGrid.getSelection()) {
						selectRecordList.add(record.getAttributeAsInt("id"));
					}
					Record[] recordArray = printListGrid.getRecords();
					List<Record> recordList = new ArrayList<Record>();
					for (Record record : recordArray) {
						// Matching is by "id" value, so any other row that shares an id with a
						// selected row is dropped too.
						if (!selectRecordList.contains(record.getAttributeAsInt("id"))) {
							recordList.add(record);
						}
					}
					printListGrid.setData(recordList.toArray(new Record[recordList.size()]));
				} else {
					SC.say(I18nMsgUtil.getI18nMsg().MailSetup_9());
				}
			}
		});

		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("100%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6);
		toolbarLayout2.addMember(add);
		toolbarLayout2.addMember(delete);
		folderH2.addMember(toolbarLayout2);
		VLayout v2 = new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		v2.addMember(folderH2);
		v2.addMember(printListGrid);
		Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().PrintSetup_9(), v2, "96%", "300", 0, 0);
		leftPanel.addMember(window);
		return leftPanel;
	}

	public void setParams(Object... params){
	
	}

	/**
	 * 部门点击的事件监听
	 */
	public void deptClickListener(String deptCode, String deptName) {
		// A non-null code switches the current object to this department, resets containDept to
		// false and enables it; a null code keeps the current object and just reloads.
		if(deptCode != null){
			currentNodeId = deptCode;
			messageForm.setValue("message", deptName);
			messageForm.setValue("type", I18nMsgUtil.getI18nMsg().MailSetup_12());
			messageForm.setValue("containDept", false);
			containDept.setDisabled(false);
		}
		// Departments are queried by "strategyPrintDept", users by "strategyPrintUser"; the same
		// criteria drive both fetches.
		Criteria criteria = new Criteria("strategyPrintDept",currentNodeId);
		
		// Only the first returned record is used to fill the policy forms, so each object is
		// expected to have one policy row.
		DataSource.get("sm_strategyprint").fetchData(criteria, new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] recordArray = response.getData();
				printForm1.setValue("ctltype", recordArray[0].getAttributeAsInt("ctltype").intValue());
				printForm2.setValue("allowPrint", recordArray[0].getAttributeAsBoolean("allowPrint").booleanValue());
				printForm1.setValue("auditPrint", recordArray[0].getAttributeAsBoolean("auditPrint").booleanValue());
				printForm1.setValue("shadow", recordArray[0].getAttributeAsBoolean("shadow").booleanValue());
				printForm1.setValue("shadowtext", recordArray[0].getAttributeAsString("shadowtext"));
			}
		});
		
		// This fetch runs alongside the one above, so the grid and the forms may fill in either
		// order.
		DataSource.get("sm_strategyprintlist").fetchData(criteria, new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] recordArray = response.getData();
				printListGrid.setData(recordArray);
				
			}
		});
		
	}

	/**
	 * 用户点击的事件监听
	 */
	public void userClickListener(long userid, String userName) {

		// A non-zero id makes this user the current object; containDept is cleared and disabled
		// because the option applies only to departments.
		if(userid != 0){
			currentNodeId = userid+"";
			messageForm.setValue("message", userName);
			messageForm.setValue("type", I18nMsgUtil.getI18nMsg().MailSetup_13());
			messageForm.setValue("containDept", false);
			containDept.setDisabled(true);
		}
		Criteria criteria = new Criteria("strategyPrintUser",currentNodeId);
		DataSource.get("sm_strategyprint").fetchData(criteria, new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] recordArray = response.getData();
				printForm1.setValue("ctltype", recordArray[0].getAttributeAsInt("ctltype").intValue());
				printForm2.setValue("allowPrint", recordArray[0].getAttributeAsBoolean("allowPrint").booleanValue());
				printForm1.setValue("auditPrint", recordArray[0].getAttributeAsBoolean("auditPrint").booleanValue());
				printForm1.setValue("shadow", recordArray[0].getAttributeAsBoolean("shadow").booleanValue());
				printForm1.setValue("shadowtext", recordArray[0].getAttributeAsString("shadowtext"));
			}
		});
		
		// Replaces the grid contents with the user's printer list, discarding any unsent
		// client-side additions or deletions.
		DataSource.get("sm_strategyprintlist").fetchData(criteria, new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] recordArray = response.getData();
				printListGrid.setData(recordArray);
				
			}
		});
			
	}
	
	/**
	 * 将打印策略应用到当前对象
	 */
	private void applyStrategy(){
		// Nothing is sent unless a node has been selected and the header shows its type.
		if(currentNodeId == null || messageForm.getValue("type") == null ) return;
		String printId="";
		// Joins grid row ids with commas and trims the trailing one: ids 3 and 7 give "3,7,", then
		// "3,7"; an empty grid sends "".
		for (ListGridRecord listGridRecord : printListGrid.getRecords()) {
			printId+=listGridRecord.getAttributeAsString("id")+",";
		}
		if(printId.length()>0){
			printId=printId.substring(0, printId.length()-1);
		}
		// The log takes the target as it was sent, not as it is when the reply arrives.
		final String targetName = messageForm.getValueAsString("message"), targetType = messageForm.getValueAsString("type");
		final Boolean containChild = (Boolean)messageForm.getValue("containDept");
		// This overload also sends the type label and the include-child-departments flag, so the
		// server can tell a department target from a user and decide whether to cover
		// sub-departments.
		DocSafeRemoteService.Util.getInstance().applyPrint(currentNodeId, messageForm.getValueAsString("type"),
				(Boolean)messageForm.getValue("containDept"),
				Integer.valueOf(printForm1.getValue("ctltype").toString()),
				(Boolean)printForm2.getValue("allowPrint"),
				(Boolean)printForm1.getValue("auditPrint"),
				(Boolean)printForm1.getValue("shadow"),
				(String)printForm1.getValue("shadowtext"),
				printId,new AsyncCallback<Void>(){

					public void onFailure( Throwable caught ) {
						SC.warn(caught.toString());
					}

					public void onSuccess( Void result ) {
						SC.say(I18nMsgUtil.getI18nMsg().PrintSetup_10());
						// The success log uses the target values captured before the call.
						SysLogUtil.applyPrintLog(targetName, targetType, containChild);
					}
			
		});
	}
	
	/**
	 * 将打印策略应用到选择的用户
	 */
	private void applyStrategyTo(){
		// Same guard as applyStrategy, although the target here comes from the dialog rather than
		// the current node.
		if(currentNodeId == null || messageForm.getValue("type") == null ) return;
		// Built the same way as in applyStrategy, giving a comma-joined id list with no trailing
		// comma.
		StringBuffer printId = new StringBuffer();
		for (ListGridRecord listGridRecord : printListGrid.getRecords()) {
			printId.append(listGridRecord.getAttributeAsString("id")+",");
		}
		if(printId.length()>0){
			printId.deleteCharAt(printId.length()-1);
		}
		// The dialog reports the chosen user as "id;name"; its failure path is empty, so a
		// cancelled or failed pick sends nothing.
		new DeptUserSelectDialog(new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
			}
			public void onSuccess(String result) {
				// For a result "15;abc", userid is "15" and username "abc"; a result without a ";"
				// would throw on the second split index.
				String userid = result.split(";")[0];
				final String username = result.split(";")[1];
				// This overload takes only a user id, with no type or child-department flag, and
				// reads the policy values when the dialog returns rather than when the button was
				// pressed.
				DocSafeRemoteService.Util.getInstance().applyPrint(userid, Integer.valueOf(printForm1.getValue("ctltype").toString()),
						(Boolean)printForm2.getValue("allowPrint"),
						(Boolean)printForm1.getValue("auditPrint"),
						(Boolean)printForm1.getValue("shadow"),
						(String)printForm1.getValue("shadowtext"),
						printId.toString(),new AsyncCallback<Void>(){

							public void onFailure( Throwable caught ) {
								SC.warn(caught.toString());
							}

							public void onSuccess( Void result ) {
								SC.say(I18nMsgUtil.getI18nMsg().PrintSetup_10());
								SysLogUtil.applyPrintLog(username);
							}
							
				});
			}
		}).show();
	}
}
