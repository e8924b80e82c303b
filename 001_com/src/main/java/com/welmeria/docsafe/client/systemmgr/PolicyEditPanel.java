/*
 * Edits one policy record in a SmartGWT screen. init, called once from the constructor, builds a
 * header with a save button and a four-tab TabSet. Its base tab stacks checkbox forms that all
 * share one ValuesManager, and its document tab swaps one sub-panel at a time into a bottom area.
 * setDeptmentID must store a numeric id before refreshByTree runs. refreshByTree then loads the
 * record over the remote service, enables tabs from the loaded flags and asks the sub-panels and
 * module panels to reload. Save sends the ValuesManager values through savePolicy, then chains the
 * MU and PC module saves and a log entry.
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
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.policy.PolicyModuleMU;
import com.welmeria.docsafe.client.policy.PolicyModulePC;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Built once and reused across policies: policyid and policyName change per selection and are read
 * later by the save, add and template handlers, so they always refer to the last policy loaded.
 */
public class PolicyEditPanel extends HLayout implements IRefreshByTree{
	/**
	 * Id of the policy being edited, kept as a string; it must parse as a long for refreshByTree,
	 * and the value "1" hides both the save button and the process buttons.
	 */
	private String policyid;
	/**
	 * Taken from the loaded record's "name" and sent back unchanged by save and in the log entry.
	 */
	String policyName;
	/**
	 * Shared by the base-tab forms and by the offline form doc3, so getValues() on it gathers
	 * every field into the save payload.
	 */
	ValuesManager value;
	private DynamicForm base;
	
	private VLayout vTop;

	private VLayout bottom1;//常规
	/**
	 * bottom7 and bottomGateway are cast to PolicyEditItem for refreshing, and their enabled state
	 * follows the docremoteqy and gatewayqy flags.
	 */
	private VLayout bottom7;//备份
	/**
	 * Holds a VpnChanelLayout; it is refreshed as a PolicyEditItem together with the other
	 * sub-panels.
	 */
	private HLayout vpnLayout;
	
	/**
	 * Receives its tabs only inside the licence callback in init, so until that reply arrives the
	 * tab set is empty.
	 */
	TabSet tabSet;
	Tab baseTab;
	Tab docTab;
	Tab pcTab;
	Tab muTab;
	
	private IButton save;
	/**
	 * Row of add, modify, delete and template buttons above the process grid; it is hidden for
	 * policy "1".
	 */
	private HLayout hProcess;
	/**
	 * Grid on the "processBAK" data source, fetched with policyid and type 1 for the current
	 * policy.
	 */
	ListGrid process;
	private PolicyModuleMU policyModuleMU;
	private PolicyModulePC policyModulePC;
	/**
	 * A base style of "xabbutton" shows the feature as enabled and "xabbuttonV" shows it as
	 * disabled; ChangeStatus reads this style back as the toggle state.
	 */
	Button backupButton;
	Button gatewayButton;
	private VLayout bottomGateway;
	
	public PolicyEditPanel() {
		init();
	}
	
	/**
	 * The Criteria argument is ignored: everything is keyed on policyid, so setDeptmentID must run
	 * first or Long.parseLong throws.
	 */
	public void refreshByTree(Criteria c) {
		// Returns to the base tab, so a tab that is about to be disabled is not left selected.
		tabSet.setSelectedTab(0);
		tabSet.selectTab(0);
		if("1".equals(policyid)) {
			save.setVisible(false);
		} else {
			save.setVisible(true);
		}
		// The load is asynchronous, so the grid fetch and sub-panel refreshes below start before
		// this record arrives.
		DocSafeRemoteService.Util.getInstance().getRecordByID("com.welmeria.docsafe.server.entity.EntityPolicy", Long.parseLong(policyid),
				new AsyncCallback<Map>() {
			public void onFailure(Throwable caught) {
				// A failed load hides save, so values still held from the previous policy cannot
				// be submitted under the new id.
				save.setVisible(false);
				SC.say(caught.getMessage());
			}
			@Override
			public void onSuccess(Map result) {
				// editRecord pushes the loaded map into every form bound to the ValuesManager.
				value.editRecord(new Record(JSOHelper.convertMapToJavascriptObject((result))));
				// These unboxing casts need docstatus, pcmodule and mumodule as non-null booleans;
				// a null would throw here before the remaining flags are applied.
				if((Boolean)value.getValue("docstatus")) {
					tabSet.enableTab(docTab);
				} else {
					tabSet.disableTab(docTab);
				}
				if((Boolean)value.getValue("pcmodule")) {
					tabSet.enableTab(pcTab);
				} else {
					tabSet.disableTab(pcTab);
				}
				if((Boolean)value.getValue("mumodule")) {
					tabSet.enableTab(muTab);
				} else {
					tabSet.disableTab(muTab);
				}
				policyName = result.get("name").toString();
				
				// Only an explicit FALSE counts as off. A missing or null docremoteqy gives
				// "xabbutton" and an enabled panel; for example, {docremoteqy:false} gives
				// "xabbuttonV" and disables bottom7.
				backupButton.setBaseStyle(Boolean.FALSE.equals(result.get("docremoteqy")) ? "xabbuttonV" : "xabbutton");//显示不同图标
				gatewayButton.setBaseStyle(Boolean.FALSE.equals(result.get("gatewayqy")) ? "xabbuttonV" : "xabbutton");//显示不同图标
				
				 if(Boolean.FALSE.equals(result.get("docremoteqy"))){
					 disableWidget(bottom7, true);//禁用图标
				 }else{
					 disableWidget(bottom7, false);
				 }
				 if(Boolean.FALSE.equals(result.get("gatewayqy"))){
					 disableWidget(bottomGateway, true);//禁用图标
				 }else{
					 disableWidget(bottomGateway, false);
				 }
			value.setValue("docstatus", (Boolean)result.get("docstatus"));
			Record record = new Record();			
			Iterator it= result.keySet().iterator();	
			while(it.hasNext()){
				Object key= it.next();
				record.setAttribute(key.toString(), result.get(key));
			}
			}
		});
		// Type 1 matches the type given to new rows by the add button and to the template dialog.
		Criteria criteria = new Criteria("policyid", policyid);
		criteria.addCriteria("type", 1);
		process.fetchData(criteria);
		((PolicyEditItem) bottom1).refreshData();
		// Policy "1" also loses the buttons that change its process list.
		if("1".equals(policyid)) {
			hProcess.setVisible(false);
		} else {
			hProcess.setVisible(true);
		}
		((PolicyEditItem) bottom7).refreshData();
		((PolicyEditItem) bottomGateway).refreshData();
		((PolicyEditItem) vpnLayout).refreshData();
		policyModuleMU.refreshData();
		policyModulePC.refreshData();
	}
	/**
	 * Only the id is kept; deptName is not used.
	 */
	public void setDeptmentID(String id,String deptName) {
		this.policyid = id;
	}
	public String getPolicyID() {
		return this.policyid;
	}

	/**
	 * Called once from the constructor; the remote licence call here completes later, so tabs and
	 * the policy-item checkboxes appear only after it returns.
	 */
	public void init() {
		VLayout main = new VLayout();
		Label l2 = new Label();
		l2.setHeight(10);
		HLayout h1 = new HLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow f = new HTMLFlow(
		"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 35px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">策略管理</b></div>");
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(940);
		h2.setHeight100();
		h2.setBackgroundColor("#f2f8fb");
		h2.setBorder("1px solid #c2c5c9");
		
		// The "sm_policy" data source defines the fields the shared ValuesManager edits.
		DataSource ds = DataSource.get("sm_policy");
		
		save = new IButton("保存");
		save.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Collects the values of every form registered with the ValuesManager, including
				// doc3 on the offline pane.
				Map result = value.getValues();
				
				// Only a null basemm blocks the save; any other value, including one the user
				// typed, passes this check.
				if(result.get("basemm") == null) {
					SC.say("安全模式接管密码不能为空！");
					return;
				}
				// MU is validated before PC; the first panel that fails stops the save before
				// anything is sent.
				if(!policyModuleMU.validate())
					return;
				if(!policyModulePC.validate())
					return;
				
				// id and name are added from the panel's own state so the server updates the
				// loaded policy.
				result.put("id", policyid);
				result.put("name", policyName);
				DocSafeRemoteService.Util.getInstance().savePolicy(result, false, new AsyncCallback<Void>() {
					public void onFailure(Throwable caught) {
							SC.say(caught.getMessage());
					}
					@Override
					public void onSuccess(Void result) {
						// Nesting fixes the order as MU save, then PC save in its callback, then
						// the log entry; a failure of the policy save above skips all three.
						policyModuleMU.save(new DSCallback() {
							
							@Override
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								
								policyModulePC.save(new DSCallback() {
									
									@Override
									public void execute(DSResponse response, Object rawData, DSRequest request) {
										SysLogUtil.policyManageLog(2,policyName);		// 修改策略
									}
								});
							}
						});
						// Runs as soon as savePolicy succeeds, without waiting for the module
						// saves started just above.
						SC.say("保存成功!");
					}
				});
			}
		});
		HLayout saveLayout = new HLayout();
		saveLayout.addMember(save);
		saveLayout.setAlign(Alignment.RIGHT);
		saveLayout.setWidth("90%");
		saveLayout.setHeight100();
		saveLayout.setStyleName("OVERFLOWy");
		h1.addMember(saveLayout);
		save.setTop(10);
		
		tabSet = new TabSet();
		tabSet.setHeight100();
		tabSet.setWidth100();
		
		value = new ValuesManager();
		value.setDataSource(ds);
		
		baseTab = new Tab("基础");
		docTab = new Tab("文档");
		pcTab = new Tab("主机审计");
		muTab = new Tab("移动存储介质");
		
		baseTab.setID("baseTab");
		docTab.setID("docTab");
		pcTab.setID("pcTab");
		muTab.setID("muTab");
		
		policyModuleMU = new PolicyModuleMU(this);
		policyModulePC = new PolicyModulePC(this);
		pcTab.setPane(policyModulePC);
		muTab.setPane(policyModuleMU);
		
		//基础
		SectionStack stack = new SectionStack();
		// MULTIPLE lets several sections stay expanded at once, so all the base settings can be
		// shown together.
		stack.setVisibilityMode(VisibilityMode.MULTIPLE);
		stack.setAnimateSections(true);
		stack.setOverflow(Overflow.AUTO);
		
		SectionStackSection s0 = new SectionStackSection("策略项");
		s0.setExpanded(true);
		// Starts with no fields; docstatus, pcModule and muModule are set on it only in the
		// licence callback.
		final DynamicForm itemForm = new DynamicForm();
		itemForm.setNumCols(8);
		itemForm.setValuesManager(value);
		final CheckboxItem docstatus = new CheckboxItem("docstatus","启用文档子系统");
		// Applies the same tab rule live that refreshByTree applies to loaded values: checked
		// enables the tab, unchecked disables it.
		docstatus.addChangedHandler(new ChangedHandler(){
			@Override
			public void onChanged(ChangedEvent event) {
				if((Boolean)event.getValue()) {
					tabSet.enableTab(docTab);
				} else {
					tabSet.disableTab(docTab);
				}
			}});
		final CheckboxItem pcModule = new CheckboxItem("pcmodule","启用主机审计");
		pcModule.addChangedHandler(new ChangedHandler(){
			@Override
			public void onChanged(ChangedEvent event) {
				if((Boolean)event.getValue()) {
					tabSet.enableTab(pcTab);
				} else {
					tabSet.disableTab(pcTab);
				}
			}});
		final CheckboxItem muModule = new CheckboxItem("mumodule","启用移动存储介质");
		muModule.addChangedHandler(new ChangedHandler(){
			@Override
			public void onChanged(ChangedEvent event) {
				if((Boolean)event.getValue()) {
					tabSet.enableTab(muTab);
				} else {
					tabSet.disableTab(muTab);
				}
			}});
		s0.addItem(itemForm);
		// The tabs and the checkboxes are placed only after the license reply arrives. If the call
		// fails, the tab set and the "策略项" section stay empty.
		DocSafeRemoteService.Util.getInstance().getLicenseInfo(new AsyncCallback<Map>(){

			@Override
			public void onFailure(Throwable caught) {
				
			}

			@Override
			public void onSuccess(Map result) {
				tabSet.setTabs(baseTab, docTab, pcTab, muTab);
				itemForm.setFields(docstatus,pcModule,muModule);
				// A missing DocSafe key counts the same as false and forces the checkbox off;
				// muModule gets no such licence check.
				if(!(result.get("DocSafe") != null && (Boolean)result.get("DocSafe"))){ //文档子系统
					docstatus.setValue(false);
				}
					
				if(!(result.get("PCManage") != null && (Boolean)result.get("PCManage"))){ //主机审计
					pcModule.setValue(false);
				}
			}});
		
		SectionStackSection s1 = new SectionStackSection("自身安全防护");
		s1.setExpanded(true);
		DynamicForm base_1 = new DynamicForm();
		base_1.setValuesManager(value);
		CheckboxItem basejcbh = new CheckboxItem("basejcbh","启用自身进程保护");
		CheckboxItem basezcbbh = new CheckboxItem("basezcbbh","启用自身注册表保护");
		CheckboxItem basewjbh = new CheckboxItem("basewjbh","启用自身文件保护");
		base_1.setFields(basejcbh, basezcbbh, basewjbh);
		s1.addItem(base_1);
		
		SectionStackSection s2 = new SectionStackSection("安全模式接管设置");
		s2.setExpanded(true);
		DynamicForm base_2 = new DynamicForm();
		base_2.setValuesManager(value);
		base_2.setNumCols(6);
		CheckboxItem basemmyz = new CheckboxItem("basemmyz","启用安全模式登陆密码验证");
		 // The save handler refuses to submit while this password value is null.
		 final PasswordItem  basemm = new PasswordItem ("basemm","安全模式接管密码");
		 basemm.setWrapTitle(false);
		base_2.setFields(basemmyz, basemm);
		s2.addItem(base_2);
		
		SectionStackSection s3 = new SectionStackSection("版本升级设置");
		s3.setExpanded(true);
		DynamicForm base_3 = new DynamicForm();
		base_3.setValuesManager(value);
		CheckboxItem basebbgx = new CheckboxItem("basebbgx","启用自动版本更新");
		base_3.setFields(basebbgx);
		s3.addItem(base_3);
		
		SectionStackSection s4 = new SectionStackSection("时间同步");
		s4.setExpanded(true);
		DynamicForm base_4 = new DynamicForm();
		base_4.setValuesManager(value);
		CheckboxItem basesjtb = new CheckboxItem("basesjtb","启用与服务器时间同步");
		base_4.setFields(basesjtb);
		s4.addItem(base_4);
		
		SectionStackSection s5 = new SectionStackSection("IP/MAC地址");
		s5.setExpanded(true);
		DynamicForm base_5 = new DynamicForm();
		base_5.setValuesManager(value);
		CheckboxItem ipzd = new CheckboxItem("ipzd","启用变化自动采集");
		CheckboxItem ipbj = new CheckboxItem("ipbj","启用地址修改报警日志");
		CheckboxItem ipjz = new CheckboxItem("ipjz","启用IP/MAC绑定禁止修改");
		base_5.setFields(ipzd,ipbj,ipjz);
		s5.addItem(base_5);
		
		SectionStackSection s6 = new SectionStackSection("VPN通道");
		s6.setExpanded(true);
		DynamicForm base_6 = new DynamicForm();
		base_6.setValuesManager(value);
		CheckboxItem vpn = new CheckboxItem("vpnchanel","启用VPN通道");
		base_6.setFields(vpn);
		
		// The VPN settings live in a window attached as a child of the VPN form, not as a separate
		// stack section.
		vpnLayout = new VpnChanelLayout(this);
		Window window = WindowUtil.createWindow("VPN通道",vpnLayout, 800, 80, 105, 25);
		base_6.addChild(window);
		s6.addItem(base_6);

		stack.setSections(s0 ,s1, s2, s3, s4,s6);
		stack.setHeight100();
		baseTab.setPane(stack);
		
		// vTop's background image marks the selected document section, and vBottom holds exactly
		// one section pane at a time.
		VLayout doc = new VLayout();
		doc.setOverflow(Overflow.HIDDEN);
		vTop = new VLayout();
		vTop.setBackgroundImage("docBg1.gif");
		vTop.setSize("910","115");
		
		// These three labels only show an image and have no click handler; switching is done by
		// the title labels beside them.
		final Label changguiButton = new Label("");
		final Label jiamiButton = new Label("");
		final Label lixianButton = new Label("");
		backupButton = new Button("");
		gatewayButton = new Button("");
		
		changguiButton.setSize("89","26");
		changguiButton.setBackgroundImage("button_yky.gif");
		jiamiButton.setSize("89","26");
		jiamiButton.setBackgroundImage("button_yky.gif");
		lixianButton.setSize("89","26");
		lixianButton.setBackgroundImage("button_yky.gif");
		backupButton.setSize("89", "26");
		backupButton.setBaseStyle("xabbutton");
		gatewayButton.setSize("89","26");
		gatewayButton.setBaseStyle("xabbutton");
		HLayout button0 = new HLayout();
		button0.setMembersMargin(100);
		button0.setHeight(10);
		vTop.addMember(button0);
		
		HLayout button1 = new HLayout();
		Label changgui = MiscUtil.createTitleLabel("常规");
		changgui.setAlign(Alignment.RIGHT);
		button1.addMember(changgui);
		// Fixed-width blank labels act as horizontal gaps between titles and icons.
		Label b1 = MiscUtil.createWidthLabel(100);
		button1.addMember(b1);
		button1.addMember(changguiButton);
		Label w = MiscUtil.createWidthLabel(145);
		button1.addMember(w);
		Label jiami = MiscUtil.createTitleLabel("加密");
		jiami.setAlign(Alignment.RIGHT);
		button1.addMember(jiami);
		Label b2 = MiscUtil.createWidthLabel(100);
		button1.addMember(b2);
		button1.addMember(jiamiButton);
		vTop.addMember(button1);
		
		HLayout button2 = new HLayout();
		Label lixian = MiscUtil.createTitleLabel("离线");
		lixian.setAlign(Alignment.RIGHT);
		button2.addMember(lixian);
		Label b3 = MiscUtil.createWidthLabel(100);
		button2.addMember(b3);
		button2.addMember(lixianButton);
		Label w1 = MiscUtil.createWidthLabel(145);
		button2.addMember(w1);
		Label remote = MiscUtil.createTitleLabel("文档备份");
		remote.setAlign(Alignment.RIGHT);
		button2.addMember(remote);
		Label b4 = MiscUtil.createWidthLabel(100);
		button2.addMember(b4);
		button2.addMember(backupButton);
		vTop.addMember(button2);
		
		HLayout button3 = new HLayout();
		Label gateway = MiscUtil.createTitleLabel("安全网关");
		gateway.setAlign(Alignment.RIGHT);
		button3.addMember(gateway);
		Label b5 = MiscUtil.createWidthLabel(100);
		button3.addMember(b5);
		button3.addMember(gatewayButton);
		vTop.addMember(button3);
	
		doc.addMember(vTop);
		VLayout blankLayout = new VLayout();
		blankLayout.setHeight(5);
		doc.addMember(blankLayout);
		VLayout vBottom = new VLayout();
		vBottom.setHeight100();
		vBottom.setOverflow(Overflow.AUTO);
		doc.addMember(vBottom);
		docTab.setPane(doc);
		
		//常规
		bottom1 = new PolicyEditItemGeneral(this);
		vBottom.addMember(bottom1);
		
		//加密
		VLayout bottom2 = new VLayout();
		IButton b0 = new IButton("增加");
		IButton b11 = new IButton("修改");
		IButton b22 = new IButton("删除");
		IButton b33 = new IButton("从模板中增加");
		hProcess = new HLayout();
		hProcess.addMember(b0);
		hProcess.addMember(b11);
		hProcess.addMember(b22);
		hProcess.addMember(b33);
		hProcess.setHeight(30);
		bottom2.addMember(hProcess);
		process = new ListGrid();
		// Opens the edit dialog in add mode with a record pre-filled for this policy: type 1,
		// antiinject false and trustchild true.
		b0.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				String policyID = getPolicyID();
				// policyid stays null until a policy has been selected, so adding is refused
				// before then.
				if(policyID == null) {
					SC.say("请先选择一个策略");
				} else {
					Map defaultValue = new HashMap();
					defaultValue.put("policyid", policyID);
					defaultValue.put("type", 1);
					Record record=new Record();
					record.setAttribute("policyid", policyID);
					record.setAttribute("antiinject", false);
					record.setAttribute("trustchild", true);
					record.setAttribute("type", 1);
					ProcessEditDialog d = new ProcessEditDialog(record,"process",true);
					d.setOpener(PolicyEditPanel.this);
					d.show();
				}
			}
		});
		b11.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if(process.getSelectedRecord() == null) {
					SC.say("提示", "请选择要修改的记录！");
					return ;
				}
				
				Record record = process.getSelectedRecord();
				ProcessEditDialog d = new ProcessEditDialog(record,"process",false);
				d.setOpener(PolicyEditPanel.this);
				d.show();
			}
		});
		b22.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if(process.getSelectedRecord() == null) {
					SC.say("提示", "请选择要删除的记录！");
					return ;
				}
				
				// The selected record is read again inside the confirm callback, so the deletion
				// applies to whatever is selected when the user confirms.
				SC.confirm("是否删除本记录?", new BooleanCallback() {
					public void execute(Boolean value) {
						if(Boolean.TRUE.equals(value)) {
							DocSafeRemoteService.Util.getInstance().removeSubProcess(Long.valueOf(process.getSelectedRecord().getAttributeAsString("id")), 
									new AsyncCallback<Void>() {
								public void onFailure(Throwable caught) {
										SC.say(caught.getMessage());
								}
								@Override
								public void onSuccess(Void result) {
									// After the server deletes the row, the grid drops the same
									// row locally without a refetch.
									process.removeSelectedData();
								}
							});
						}
					}
				});
				
			}
		});
		b33.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The template dialog is given the policy id, the type 1 and the grid, so it can
				// add rows for this policy.
				PolicyTemplateDialog d = new PolicyTemplateDialog();
				d.setValues(policyid, 1, process);
				d.show();
			}
		});
		 process.setWidth("98%");
		// Narrow 16-pixel column with an empty name and title.
		ListGridField f1 = new ListGridField("","",16);

		ListGridField procclass = new ListGridField("procclass","进程类别",200);
		ListGridField procdesc = new ListGridField("procdesc","进程描述",200);
		ListGridField procname = new ListGridField("myprocess","进程名",200);
		// The display fields myprocess, enopp and mydocperm are not editable inline; myprocess and
		// mydocperm are also excluded from the filter row.
		procname.setCanEdit(false);
		procname.setCanFilter(false);
		ListGridField f2 = new ListGridField("enopp","加密时机",100);
		f2.setCanEdit(false);
		ListGridField f3 = new ListGridField("antiinject","防注入",100);
		ListGridField f4 = new ListGridField("trustchild","信任子进程",100);
		ListGridField f5 = new ListGridField("insuff","包含后缀",100);
		ListGridField f6 = new ListGridField("exsuff","排除后缀",100);
		ListGridField f7 = new ListGridField("mydocperm","操作权限",100);
		f7.setCanEdit(false);
		f7.setCanFilter(false);
		ListGridField f8 = new ListGridField("inpath","包含路径",100);
		ListGridField f9 = new ListGridField("expath","排除路径",100);
		DataSource pds = DataSource.get("processBAK");
		process.setDataSource(pds);
		process.setShowFilterEditor(true);
		process.setFilterOnKeypress(true);
		process.setFields(f1,procclass,procdesc,procname,f2,f3,f4,f5,f6,f7,f8,f9);
		// Single selection matches the handlers, which act only on getSelectedRecord().
		process.setSelectionType(SelectionStyle.SINGLE);
        process.setSelectionAppearance(SelectionAppearance.CHECKBOX);
        //日志记录
        SysLogUtil.policyEntryProcessDelete(process);
        
		bottom2.addMember(process);
		
		//离线
		VLayout bottom3 = new VLayout();
		bottom3.setOverflow(Overflow.HIDDEN);
		// doc3 is joined to the ValuesManager through value.addMember below instead of
		// setValuesManager; either way its fields enter the save payload.
		DynamicForm doc3 = new DynamicForm();
		TextItem t = new TextItem("doclxsj","允许离线时间(分钟)");
		t.setWrapTitle(false);
		StaticTextItem label = new StaticTextItem("","超时离线后权限");
		label.setColSpan(2);
		CheckboxItem docc1 = new CheckboxItem("doczjjm","允许操作自己加密文档");
		CheckboxItem docc2 = new CheckboxItem("dochfjm","允许操作互访加密文档");
		CheckboxItem docc3 = new CheckboxItem("docsqjm","允许操作授权加密文档");
		
		doc3.setNumCols(2);
		doc3.setFields(t,label,docc1,docc2,docc3);
		value.addMember(doc3);
		
		bottom3.addMember(doc3);
		//备份
		bottom7 = new PolicyEditItemBackup(this);
		//网关
		bottomGateway = new PolicyEditItemGateway(this);

		bottom1.setDisabled(false);
		// The title labels only switch the pane. The backup and gateway buttons also flip the
		// feature on or off through ChangeStatus.
		changgui.addClickHandler(new ChangeBottom("docBg1.gif",vBottom,bottom1));
		jiami.addClickHandler(new ChangeBottom("docBg2.gif",vBottom,bottom2));
		lixian.addClickHandler(new ChangeBottom("docBg3.gif",vBottom,bottom3));
		remote.addClickHandler(new ChangeBottom("docBg4.gif",vBottom,bottom7));
		// The enable item from each sub-panel is the field that ChangeStatus writes true or false
		// into.
		backupButton.addClickHandler(new ChangeStatus("docBg4.gif",((PolicyEditItem) bottom7).getEnableItem(),vBottom,bottom7));
		gateway.addClickHandler(new ChangeBottom("docBg5.gif",vBottom,bottomGateway));
		gatewayButton.addClickHandler(new ChangeStatus("docBg5.gif", ((PolicyEditItem) bottomGateway).getEnableItem(),vBottom,bottomGateway));

		HLayout buttonLayout = new HLayout();
		buttonLayout.addMember(save);
		buttonLayout.setAlign((Alignment.RIGHT));
		buttonLayout.setWidth("98%");
		buttonLayout.setHeight(50);
		tabSet.setScrollerVSrc(null);
		h2.addMember(tabSet);
		h2.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		h2.addMember(new HTMLFlow("<div style=\"height:10px\" id=\"mytest\"></div>"));

		h1.setPageLeft(10);
		h2.setLeft(5);

		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		Label l1 = new Label();
		l1.setWidth(19);
		// Fixed 19-pixel spacer that sits left of the main content.
		addMember(l1);
		addMember(main);
		
		
	}
	/**
	 * A PolicyEditItem handles disabling itself. Any other layout must have a DynamicForm at
	 * member 0 and, if there is a second member, an HLayout whose children are also disabled;
	 * other shapes fail with ClassCastException.
	 */
	private void disableWidget(VLayout addLayout, boolean isDisable) {
		if(addLayout instanceof PolicyEditItem){
			((PolicyEditItem)addLayout).setDisable(isDisable);
			return;
		}
		DynamicForm form = (DynamicForm)addLayout.getMember(0);
		for(FormItem item : form.getFields()){
			item.setDisabled(isDisable);
		}
		if(addLayout.getMembers().length > 1){
			HLayout c = (HLayout)addLayout.getMember(1);
			 for(Canvas ca : c.getMembers()){
				 ca.setDisabled(isDisable);
			 }				
		} 
	}

	/**
	 * Replaces the single pane in vBottom with addLayout and updates the header image; clicking
	 * the section already shown removes it and adds it back.
	 */
	private class ChangeBottom implements ClickHandler{
		private String bgImage;
		private VLayout vBottom;
		private VLayout addLayout;//向vBottom增加的布局

		public ChangeBottom(String bgImage,VLayout vBottom,VLayout addLayout) {
			this.bgImage = bgImage;
			this.vBottom = vBottom;
			this.addLayout = addLayout;
		}

		public void onClick(ClickEvent event) {
			// Assumes vBottom holds exactly one member; bottom1 is placed there in init so the
			// first click has one to remove.
			vBottom.removeMember(vBottom.getMember(0));
			vBottom.addMember(addLayout);
			vTop.setBackgroundImage(bgImage);
		}
	}

	  /**
	   * Toggles a feature using the button's own style as its state, then shows that feature's
	   * pane.
	   */
	  private class ChangeStatus implements ClickHandler{
		  private String bgImage;
		  private FormItem item;
		  private VLayout vBottom;
		  private VLayout addLayout;//向vBottom增加;
	     public ChangeStatus(String bgImage,FormItem item,VLayout vBottom,VLayout addLayout){
	         this.bgImage = bgImage;
	         this.item = item;
		     this.vBottom = vBottom;
	 		 this.addLayout = addLayout;
	     }
	     public void onClick(ClickEvent event){
	     	Button b = (Button)event.getSource();
	     	// Example: a record with gatewayqy false sets "xabbuttonV", so the next click takes
	     	// the else branch, enables the pane, writes true to the item and restores "xabbutton".
	     	if("xabbutton".equals(b.getBaseStyle())){
	     		 b.setBaseStyle("xabbuttonV");//显示不同图标
	     		 disableWidget(addLayout, true);//禁用图标
	     		 item.setValue(false);
	     	}else{
	     		 b.setBaseStyle("xabbutton");
	     		 disableWidget(addLayout, false);
	     		 item.setValue(true);
	     	}
	         vTop.setBackgroundImage(bgImage);
	 		 vBottom.removeMember(vBottom.getMember(0));
	 		 vBottom.addMember(addLayout);
	     }
	 }
	
	/**
	 * Gives other classes access to the encryption process grid.
	 */
	public ListGrid getProcess() {
		return this.process;
	}
	/**
	 * Gives other classes the shared ValuesManager, whose values are the ones save submits.
	 */
	public ValuesManager getValuesManager() {
		return value;
	}

	
}
