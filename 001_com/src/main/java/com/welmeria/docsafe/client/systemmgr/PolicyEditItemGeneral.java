/*
 * Builds the general page of a policy editor: small forms of checkboxes and radio groups, each
 * shown in its own window, all bound to the ValuesManager owned by the enclosing PolicyEditPanel.
 * Because of that binding, values are read and written by item name through that panel rather than
 * through this class. A separate grid lists the policy's type-1 rows from the folder DataSource.
 * Its add, edit and delete buttons each first check that the panel has a policy id. setDisable
 * locks the page and refreshData reloads the grid for the panel's current policy id.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

public class PolicyEditItemGeneral extends VLayout implements PolicyEditItem {
	
	/**
	 * The three grid buttons are kept as fields so setDisable can hide or show them after
	 * construction.
	 */
	private ImgButton add;
	private ImgButton edit;
	private ImgButton delete;
	/**
	 * Supplies the shared ValuesManager and the current policy id, which every button handler and
	 * refreshData read when they run.
	 */
	private PolicyEditPanel policyEditPanel;
	/**
	 * Shows the folder rows for the current policy; it is handed to each PolicyPathEditDialog and
	 * re-fetched by refreshData.
	 */
	private ListGrid pathListGrid;
	
	public PolicyEditItemGeneral(PolicyEditPanel policyEditPanel) {
		this.policyEditPanel=policyEditPanel;
		
	    //加密引擎
	    DynamicForm encryptEngineForm = new DynamicForm();
	    encryptEngineForm.setHeight(30);
	    // Attaching every form to the same ValuesManager makes each item's name, here
	    // doccommqyjmyq, the key under which the panel gets and sets that value.
	    encryptEngineForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem doccommqyjmyq = new  CheckboxItem("doccommqyjmyq", "启用加密引擎");
	    encryptEngineForm.setFields(doccommqyjmyq);
	   
	    //安全进程
	    DynamicForm processForm=new DynamicForm();
	    processForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem enhash = new  CheckboxItem("enhash", "启用软件指纹验证");
	    processForm.setFields(enhash);
	    
	    //shell扩展
	    DynamicForm shellForm=new DynamicForm();
	    shellForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem doccommxstb  =new  CheckboxItem("doccommxstb", "显示shell加密文件图标");
	    CheckboxItem doccommxssx   =new  CheckboxItem("doccommxssx", "显示shell加密文件属性");
	    CheckboxItem doccommyjcd  =new  CheckboxItem("doccommyjcd", "显示右键菜单");
	    CheckboxItem doccommkzq  =new  CheckboxItem("doccommkzq", "控制区进程自启动");
	    CheckboxItem doccommpop =new  CheckboxItem("doccommpop", "控制区提示信息");
	    shellForm.setFields(doccommxstb,doccommxssx,doccommyjcd,doccommkzq,doccommpop);
	    
	    //外部设备
	    DynamicForm outDeviceForm=new DynamicForm();
	    outDeviceForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem print =new  CheckboxItem("doccommshdyzy", "审计打印作业");
	    CheckboxItem movemed  =new  CheckboxItem("doccommydccjz", "允许使用移动存储介质");
	    outDeviceForm.setFields(print,movemed);
	    
	    //加密方式
	    DynamicForm encryptModeForm=new DynamicForm();
	    encryptModeForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    SectionStackSection encryptModeSection=new SectionStackSection("加密方式");
	    encryptModeSection.setExpanded(true);
		RadioGroupItem doccommjiamfa = new  RadioGroupItem ("doccommjiamfa", "加密方式"); 
		doccommjiamfa.setVertical(false);   
		doccommjiamfa.setWrap(false);   
		doccommjiamfa.setWrapTitle(false);  
		// Starts at 1 before any values arrive; the selectable options come from CodeUtil under
		// the code name doccommjiamfa.
		doccommjiamfa.setValue(1);
		CodeUtil.setCodeMap(doccommjiamfa,"doccommjiamfa");
		RadioGroupItem doccommjiemfa = new  RadioGroupItem ("doccommjiemfa", "解密方式"); 
		doccommjiemfa.setVertical(false);   
		doccommjiemfa.setWrap(false);   
		doccommjiemfa.setWrapTitle(false);  
		doccommjiemfa.setValue(1);
		CodeUtil.setCodeMap(doccommjiemfa,"doccommjiemfa");
		encryptModeForm.setFields(doccommjiamfa,doccommjiemfa);
	    encryptModeSection.setItems(encryptModeForm);
	    
	    //本地备份
	    DynamicForm localBackupForm=new DynamicForm();
	    localBackupForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem doclocalqy=new  CheckboxItem("doclocalqy","启用本地数据备份");
	    localBackupForm.setFields(doclocalqy);
	    
	    //加密文件夹
	    DynamicForm encryptFolderForm=new DynamicForm();
	    encryptFolderForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem doccommjmwjj=new  CheckboxItem("doccommjmwjj","启用加密文件夹");
	    encryptFolderForm.setFields(doccommjmwjj);
	    
	    //加密文档访问记录日志
	    DynamicForm accessLogForm=new DynamicForm();
	    accessLogForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    // Has an empty title, so the surrounding window supplies the only heading; its options
	    // come from the docsharerec code, not a code named after the field doccommjmrz.
	    RadioGroupItem doccommjmrz = new  RadioGroupItem ("doccommjmrz", ""); 
		doccommjmrz.setVertical(true);   
		doccommjmrz.setWrap(false);   
		doccommjmrz.setWrapTitle(false);
		CodeUtil.setCodeMap(doccommjmrz,"docsharerec");
		accessLogForm.setFields(doccommjmrz);
	    
	    //不加密目录
	    DynamicForm auditForm=new DynamicForm();
	    auditForm.setValuesManager(this.policyEditPanel.getValuesManager());
	    CheckboxItem doccommjmsj=new  CheckboxItem("doccommjmsj","启用不加密目录文件访问审计");
	    auditForm.setFields(doccommjmsj);
	    // The same folder DataSource instance serves the grid and the delete handler, so a removal
	    // goes through the source the grid is bound to.
	    DataSource folderDataSource = DataSource.get("folder");
	    pathListGrid=new ListGrid();  
	    pathListGrid.setDataSource(folderDataSource);
	    pathListGrid.setWidth100();
	    pathListGrid.setHeight(150);
	    ListGridField nameField = new ListGridField("name", "目录名");  
	    pathListGrid.setFields (nameField); 
	    // First fetch uses whatever policy id the panel holds at construction; type 1 limits rows
	    // to non-encrypted directories, the same type the add handler writes into new records.
	    Criteria criteria = new Criteria();
		criteria.addCriteria("policyid",this.policyEditPanel.getPolicyID());
		criteria.addCriteria("type",1); //目录类型=1
	    pathListGrid.fetchData(criteria);
	    
	    HLayout formHeader=new HLayout();
	    formHeader.setWidth100();
	    formHeader.setHeight(20);
	    HTMLFlow hint=new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");
	    
	    formHeader.addMember(hint);
	    formHeader.addMember(auditForm);
	    // Each handler reads the policy id at click time, not at construction, so it always acts
	    // on the panel's current policy.
	    add=MiscUtil.createImgButton("icon_add.gif", "增加",new ClickHandler(){
			public void onClick(ClickEvent event) {
				String policyID =PolicyEditItemGeneral.this.policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
				} else {
					// A fresh record is prefilled with policyid and type 1 so a saved row matches
					// the grid's criteria; apart from the record, the final true here versus false
					// in the edit handler is the only difference between the two dialogs.
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("policyid", policyID);
					record.setAttribute("type", 1); //不加密目录的type=1
					PolicyPathEditDialog dialog=new PolicyPathEditDialog(record,"folder",1,true);
					dialog.setListGrid(pathListGrid);
					dialog.show();
				}
			
			}});
	    
	    edit=MiscUtil.createImgButton("icon_edit.gif", "修改",new ClickHandler(){
			public void onClick(ClickEvent event) {
				String policyID = PolicyEditItemGeneral.this.policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
				} else {
					// getSelectedRecord gives null when no row is selected, which is the case
					// checked next.
					ListGridRecord selectRecord=pathListGrid.getSelectedRecord();
					if (selectRecord == null) {
						SC.say("请选择要修改的记录！");
					} else {
						PolicyPathEditDialog dialog=new PolicyPathEditDialog(selectRecord,"folder",1,false);
						dialog.setListGrid(pathListGrid);
						dialog.show();
					}
				}
			}});
	    
	    delete=MiscUtil.createImgButton("icon_del.gif", "删除",new ClickHandler(){
			public void onClick(ClickEvent event) {
				String policyID = PolicyEditItemGeneral.this.policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
				} else {
					ListGridRecord selectRecord=pathListGrid.getSelectedRecord();
					if (selectRecord== null) {
						SC.say("请选择要删除的记录！");
					} else {
						// No confirmation is asked; the selected row is removed through the folder
						// DataSource rather than only from the grid.
						folderDataSource.removeData(selectRecord);
					}
				}
			}});
	    
	    HLayout buttons=new HLayout();
	    buttons.setAlign(Alignment.RIGHT);
	    buttons.setWidth("100%");
	    buttons.setHeight100();
	    buttons.setStyleName("OVERFLOWy");
	    buttons.setMembersMargin(6);
	    buttons.addMember(add);
	    buttons.addMember(edit);
	    buttons.addMember(delete);
	    
	    formHeader.addMember(buttons);
	    VLayout auditLayout=new VLayout();
	    auditLayout.setWidth100();
	    auditLayout.setHeight100();
	    auditLayout.setBorder("1px solid #c2c5c9");
	    auditLayout.addMember(formHeader);
	    auditLayout.addMember(pathListGrid);
	    
	    //布局
	    this.addChild(WindowUtil.createWindow("加密引擎", encryptEngineForm, 290, 70, 0, 0));
	    this.addChild(WindowUtil.createWindow("安全进程", processForm, 290, 70, 305, 0));
	    this.addChild(WindowUtil.createWindow("加密方式", encryptModeForm, 290, 90, 610, 0));
	    this.addChild(WindowUtil.createWindow("外部设备", outDeviceForm, 290, 150, 0, 85));
	    this.addChild(WindowUtil.createWindow("SHELL扩展", shellForm, 290, 150, 305, 85));
	    this.addChild(WindowUtil.createWindow("加密文档访问记录日志",accessLogForm, 290, 140, 610, 95));
	    Window window=WindowUtil.createWindow("不加密目录", auditLayout, 900, 150, 0, 240);
	    this.addChild(window);
	}

	/**
	 * Returns null; this page offers no enable item to callers of PolicyEditItem.
	 */
	public FormItem getEnableItem() {
		return null;
	}

	/**
	 * Disabling greys out the whole layout and also hides the three grid buttons, and enabling
	 * shows them again; it relies on the constructor having created those buttons.
	 */
	public void setDisable(boolean disabled) {
		super.setDisabled(disabled);
		this.add.setVisible(!disabled);
		this.edit.setVisible(!disabled);
		this.delete.setVisible(!disabled);
	}

	public void refreshData() {
	    Criteria criteria = new Criteria();
		criteria.addCriteria("policyid",this.policyEditPanel.getPolicyID());
		criteria.addCriteria("type",1);
		// Dropping the cache first makes fetchData go back to the folder DataSource even when the
		// criteria equal those of the previous fetch, which would otherwise be answered from the
		// grid's cache.
		this.pathListGrid.invalidateCache();
	    this.pathListGrid.fetchData(criteria);
	}

}
