/*
 * Builds a panel that lists computers from the "computer" data source in a filterable, paged grid
 * where rows are picked with checkboxes. Its buttons edit one row's IP/MAC binding, confirm the
 * pending bindings of the selected rows, and export the filtered list as an Excel download. A tree
 * elsewhere drives the panel through refreshByTree, which refetches the grid with the tree's
 * criteria. Confirming moves each row's pending "ipmac" string into "ipmacdisplay", splits it into
 * comma-joined "ip" and "mac" lists, clears "ipmac" and saves the row through the grid's data
 * source.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ExportDisplay;
import com.smartgwt.client.types.ExportFormat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.EnumUtil;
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
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class ConfirmComputerEditPanel extends HLayout implements IRefreshByTree {
    @Override
    public void refreshByTree(Criteria criteria) {
        // Replaces the grid's current criteria with the ones derived from the tree selection and
        // fetches again.
        userGrid.fetchData(criteria);
    }
    private String deptID;
    @Override
    public void setDeptmentID(String deptID, String deptName) {
        this.deptID = deptID;
    };
    /**
     * The one grid that refreshByTree and all three buttons read from or write to.
     */
    private ListGrid userGrid;
	public ConfirmComputerEditPanel(){
		setAlign(Alignment.CENTER);
		
		//1.初始化布局控件begin
		//高宽自定义
		VLayout layout = new VLayout();
		layout.setWidth(940);
		layout.setAlign(Alignment.CENTER);
		
		//main title 和 spacer
		Label separate = new Label();
		separate.setHeight(10);
		VLayout titlelayout = new VLayout();
		titlelayout.setWidth(940);
		titlelayout.setHeight(34);
		titlelayout.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow titlehtml = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">" + I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_1() + "</b></div>");
		titlehtml.setWidth(140);
		titlelayout.addMember(titlehtml);
		
		//用户grid panel
		VLayout userlayout = new VLayout();
		userlayout.setWidth(939);
		userlayout.setHeight100();
		userlayout.setBackgroundColor("#f2f8fb");
		userlayout.setBorder("1px solid #c2c5c9");
		//1.初始化控件end
		
		//2.初始化datasource begin
		DataSource dsMachine =  DataSource.get("computer");
		//2.2 userGrid begin
		userGrid = new ListGrid();
		Canvas layoutBody = new Canvas();
		userGrid.setShowRecordComponents(true);          
		userGrid.setShowRecordComponentsByCell(true);
		userGrid.setExportAll(true);
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setWidth("98%");
		userGrid.setHeight100();
		userGrid.setCellHeight(22);
		userGrid.setDataSource(dsMachine);
		// Pages are ten records each, and auto-fetch loads the first page once the grid is drawn,
		// so the constructor never calls fetchData itself.
		userGrid.setDataPageSize(10);
		userGrid.setAutoFetchData(true);
		// SIMPLE selection with checkboxes lets each click toggle a row on its own, so several
		// computers can be confirmed in one batch.
		userGrid.setSelectionType(SelectionStyle.SIMPLE);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		userGrid.setShowRowNumbers(true);
		
		ListGridField fieldId = new ListGridField("id", I18nMsgUtil.getI18nMsg().common_field_machineid(), 70);
		// Filtering on the machine id requires an exact match of the typed value.
		fieldId.setFilterOperator(OperatorId.EQUALS);
		ListGridField fieldName = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename(), 120);
		// "ipmacdisplay" holds the confirmed binding, because the save button copies the pending
		// value into it; hover shows the whole text when the list is long.
		ListGridField ipmac = new ListGridField("ipmacdisplay", I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_2());
		ipmac.setShowHover(true);
		// "ipmac" holds the pending binding, which the save button validates, confirms and then
		// clears.
		ListGridField ipmacHidden = new ListGridField("ipmac", I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_3());
		ipmacHidden.setShowHover(true);
		//deptid 以 dept 数据源的 name 显示
		ListGridField fieldDept = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
		// Shows the department name by looking up deptid against the id field of the "dept" data
		// source.
		fieldDept.setOptionDataSource(DataSource.get("dept"));
		fieldDept.setValueField("id");
		fieldDept.setDisplayField("name");
		fieldDept.setCanFilter(false);
		ListGridUtil.setListGridFieldAlignLeft(fieldId,fieldName);
		userGrid.setFields(new ListGridField[] {fieldId,fieldName,ipmac,ipmacHidden});
		layoutBody.addChild(userGrid);
		//2.2 userGrid end
		
		//2.3 更新按钮 begin
		IButton updateButton = new IButton(I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_4());
		updateButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event){
				// Editing works on exactly one computer; zero or several checked rows only produce
				// a message.
				ListGridRecord[] users = userGrid.getSelection();
				if(users.length == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
				}
				else if(users.length > 1){
					SC.say(I18nMsgUtil.getI18nMsg().common_modify_multi());
				}
				else{
					IPMacEditDialog userEditDlg = new IPMacEditDialog(users[0],userGrid);
					userEditDlg.show();
				}
			}
        });
		IButton saveIpMacButton = new IButton(I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_5());
		saveIpMacButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event){
				ListGridRecord[] selectedRecord = userGrid.getSelection();
				if(selectedRecord.length==0){
					SC.say(I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_6());
				}else{
					//判断是否都填写了IPMacAddress
					for(ListGridRecord m:selectedRecord){
						if(m.getAttributeAsString("ipmac") == null || m.getAttributeAsString("ipmac").equals("")){
							SC.say(I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_7(m.getAttribute("id")));
							return;
						}
					}
					for (int i =0;i < selectedRecord.length;i++){
						// Logged before the attributes below are rewritten, so the log receives
						// the still-pending ipmac value.
						SysLogUtil.ipMacManage(1, selectedRecord[i], selectedRecord[i].getAttributeAsString("ipmac"));
						String ipmac = selectedRecord[i].getAttributeAsString("ipmac");
						String[] ipmacs = ipmac.split(";");
						String ip = "",mac = "";
						//录入的ipmac格式例如：255.255.255.255,00-11-22-33-44-55;127.0.0.1,202-202-202-202;
						for (String temp:ipmacs){
							ip = ip + temp.split(",")[0] + ", ";
							mac = mac + temp.split(",")[1] + ", ";
						}
						// If ipmac is only ";", split yields no segments and ip stays empty, so
						// the guard skips the cut that otherwise removes the trailing ", ".
						if(ip.length()>0)
							ip = ip.substring(0, ip.length()-2);
						if(mac.length()>0)
							mac = mac.substring(0, mac.length()-2);
						selectedRecord[i].setAttribute("ipmacdisplay", selectedRecord[i].getAttributeAsString("ipmac"));
						selectedRecord[i].setAttribute("ip", ip);
						selectedRecord[i].setAttribute("mac", mac);
						// Clearing ipmac marks the binding as confirmed; saving the same row again
						// fails the check above until a new pending value is entered.
						selectedRecord[i].setAttribute("ipmac", "");
						// Each row goes out as its own update request.
						userGrid.getDataSource().updateData(selectedRecord[i]);
					}
					// updateData is asynchronous, so this message appears as soon as the requests
					// are issued, not when the server answers.
					SC.say(I18nMsgUtil.getI18nMsg().ConfirmComputerEditPanel_9());
				}
			}
        });
		//2.3 更新按钮 end
		
		//2.4 导出按钮 begin
		IButton exportButton = new IButton(I18nMsgUtil.getI18nMsg().common_export());   //导出
	    exportButton.addClickHandler(new ClickHandler() {
	    	public void onClick(ClickEvent event) {
		        	DSRequest requestProperties = new DSRequest();
		        	// Runs the server operation "ipMacExport" and limits the file to these four
		        	// columns.
		        	requestProperties.setOperationId("ipMacExport");
		            String[] fieldNames = new String[] {"id","jxjm","ipmacdisplay","ipmac"};
		            requestProperties.setExportFields(fieldNames);
		    		// Sends the filter editor's current criteria so the file holds the rows the
		    		// user filtered down to.
		    		requestProperties.setData(userGrid.getFilterEditorCriteria().getJsObj());
		    		requestProperties.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
		    		requestProperties.setExportDisplay(ExportDisplay.DOWNLOAD);
		    		userGrid.exportData(requestProperties);
			}
		 });
	    //2.4 导出按钮 end
	    
	    //2.5 辅助form begin
	    DynamicForm tempform = new DynamicForm();
	    // A form bound to the "computer" data source that carries only the hidden fields id, ip
	    // and mac and so shows nothing.
	    HiddenItem userIDItem = new HiddenItem("id");
	    HiddenItem userNameItem = new HiddenItem("ip");
	    HiddenItem loginNameItem = new HiddenItem("mac");
	    tempform.setDataSource(DataSource.get("computer"));
	    tempform.setFields( new FormItem[] {userIDItem, userNameItem, loginNameItem});
		//end
	    
		//2.6 将按钮加入layoutButton begin
		HLayout layoutButton = new HLayout();
		layoutButton.addMember(updateButton);
		layoutButton.addMember(saveIpMacButton);
		layoutButton.addMember(exportButton);
		layoutButton.setMembersMargin(10);
		layoutButton.setAlign(Alignment.RIGHT);
		layoutButton.setWidth("98%");
		layoutButton.setHeight(50);
		//end
		//3.设置组件 begin
		userlayout.addMember(userGrid);
		userlayout.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		userlayout.addMember(layoutButton);
		userlayout.addMember(tempform);
		//3.设置组件 end
		
		//2.定位相关
		titlelayout.setPageLeft(10);
		userlayout.setLeft(5);
		
		//4.layout包括按钮，添加到整个页面
		layout.addMember(separate);
		layout.addMember(titlelayout);
		layout.addMember(userlayout);
		// A 19-pixel blank label to the left of the content serves as a margin.
		Label left = new Label();
		left.setWidth(19);
		addMember(left);
		addMember(layout);
	}

    /**
     * The accessors read and write the "ip" and "mac" record attributes, not the Java fields, so
     * the attributes are what grids and data sources see.
     */
    public class IPRecord extends ListGridRecord {
        private String ip;
        private String mac;

        public IPRecord(String ip,String mac) {
            this.ip  = ip;
            this.mac = mac;
        	setAttribute("ip", ip);
        	setAttribute("mac", mac);
        }
        public String getIp() { return getAttributeAsString("ip");}
        public void setIp(String ip) { setAttribute("ip", ip);}
        public String getMac() { return getAttributeAsString("mac");}
        public void setMac(String mac) { setAttribute("mac", mac);}
    }
}
