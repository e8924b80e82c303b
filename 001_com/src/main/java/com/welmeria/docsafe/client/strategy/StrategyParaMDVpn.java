/*
 * Panel for one strategy's parameters: a two-checkbox form saved to the sm_strategymdvpn data
 * source, and a window with two grids of IP range, port range and MAC entries. One grid is a
 * control list and the other a white list, and each has add, modify and delete buttons. Add and
 * modify open StrategyParaMDVpnEditDialog on the matching data source and hand it the grid, while
 * delete removes the selected record directly. Every action depends on strategyid, which only
 * refreshData sets; while it is zero each button handler just asks the user to choose a strategy.
 * setDisable switches the panel between editable and read-only.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

public class StrategyParaMDVpn extends VLayout implements StrategyParaItem{

	/**
	 * Form bound to the per-strategy switch record; refreshData loads it and Save writes it back.
	 */
	final DynamicForm  dynamicForm = new DynamicForm();
	private ImgButton vpnHAdd;
	private ImgButton vpnHEdit;
	private ImgButton vpnHDelete;
	private ImgButton whiteVpnHAdd;
	private ImgButton whiteVpnHEdit;
	private ImgButton whiteVpnHDelete;
	
	private ListGrid vpnListGrid;
	private ListGrid whiteVpnListGrid;
	
	/**
	 * Id of the strategy being shown; it is zero until refreshData runs and becomes the policyid
	 * of every saved or added record.
	 */
	private long strategyid;
	
	public StrategyParaMDVpn(){
		dynamicForm.setDataSource(DataSource.get("sm_strategymdvpn"));
		dynamicForm.setNumCols(8);
		dynamicForm.setWidth("50%");
		dynamicForm.setHeight(50);
		
		CheckboxItem isserver = new CheckboxItem("isserver",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_1());
		CheckboxItem strongvpn = new CheckboxItem("strongvpn",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_2());
		
		dynamicForm.setFields(new FormItem[]{isserver,strongvpn});
		
		Button save = new Button(I18nMsgUtil.getI18nMsg().common_save());
		save.setWidth(50);
		save.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				// Without a strategy there is no policyid to attach, so saving is refused.
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
					return;
				}
				// Stamp the form with the current strategy so the switches are stored under it,
				// then log with action code 2, the same code the edit dialog uses for a modify.
				dynamicForm.setValue("policyid", strategyid);
				dynamicForm.saveData(new DSCallback(){
					@Override
					public void execute(DSResponse response,Object rawData, DSRequest request) {
						SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
						SysLogUtil.strategyParaManageLog(2, I18nMsgUtil.getI18nMsg().strategysort_MDVpn());
					}					
				});
			}
		});
		
		HStack fromStack = new HStack(20);
		fromStack.addMember(dynamicForm);
		fromStack.addMember(save);
		
		VLayout v1 = new VLayout();
		v1.setWidth("50%");
		v1.setHeight100();
		v1.setBorder("1px solid #c2c5c9");
		HLayout h1 = new HLayout();
		h1.setWidth100();
		h1.setHeight(20);
		// Title strip: a bold HTML caption on the left, with the toolbar added to the right of it
		// later.
		HTMLFlow f = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_3()+"</b></div>");
		h1.addMember(f);
		// Data sources are held in final locals so the delete handlers below can call removeData
		// on them.
		final DataSource controlDS = DataSource.get("sm_strategymdvpncontrol");
		final DataSource whiteDS = DataSource.get("sm_strategymdvpnwhite");
		vpnListGrid = new ListGrid();
		vpnListGrid.setDataSource(controlDS);
		vpnListGrid.setWidth100();
		vpnListGrid.setHeight(300);
		// The grid draws all fetched rows at once instead of only those in view.
		vpnListGrid.setShowAllRecords(true);
		// Port columns are narrower (60) than IP columns (100); the MAC column takes the default
		// width.
		ListGridField beginip = new ListGridField("beginip",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_4(),100);
		ListGridField endip = new ListGridField("endip",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_5(),100);
		ListGridField beginport = new ListGridField("beginport",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_6(),60);
		ListGridField endport = new ListGridField("endport",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_7(),60);
		ListGridField mac = new ListGridField("mac",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_8());
		vpnListGrid.setFields(new ListGridField[]{beginip,endip,beginport,endport,mac});
		
		// Add starts a new record that carries only policyid, so the dialog opens in insert mode
		// already linked to the strategy and is given this grid.
		vpnHAdd = MiscUtil.createImgButton("icon_add.gif",I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("policyid", strategyid);
					StrategyParaMDVpnEditDialog dialog = new StrategyParaMDVpnEditDialog(record,"sm_strategymdvpncontrol",true);
					dialog.setListGrid(vpnListGrid);
					dialog.show();
				}
			}
		});
		
		vpnHEdit = MiscUtil.createImgButton("icon_edit.gif",I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					// Modify works on the selected row; with nothing selected it only shows a
					// prompt.
					ListGridRecord selectedRecord = vpnListGrid.getSelectedRecord();
					if(selectedRecord == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
						return;
					}
					StrategyParaMDVpnEditDialog dialog = new StrategyParaMDVpnEditDialog(selectedRecord,"sm_strategymdvpncontrol",false);
					dialog.setListGrid(vpnListGrid);
					dialog.show();
				}
			}
		});
		
		vpnHDelete = MiscUtil.createImgButton("icon_del.gif",I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord selectedRecord = vpnListGrid.getSelectedRecord();
					if(selectedRecord == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
						return;
					}
					// Delete sends the selected record to the control data source's removeData and
					// logs action code 3 once the response arrives.
					controlDS.removeData(selectedRecord, new DSCallback(){						
						@Override
						public void execute(DSResponse response, Object rawData,DSRequest request) {
							SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_MDVpn());
						}						
					});
				}
			}
		});
		
		HLayout toolbarLayout1 = new HLayout();
		toolbarLayout1.setAlign(Alignment.RIGHT);
		toolbarLayout1.setWidth("100%");
		toolbarLayout1.setHeight100();
		toolbarLayout1.setStyleName("OVERFLOWy");
		toolbarLayout1.setMembersMargin(6);
		toolbarLayout1.addMember(vpnHAdd);
		toolbarLayout1.addMember(vpnHEdit);
		toolbarLayout1.addMember(vpnHDelete);
		h1.addMember(toolbarLayout1);
		
		v1.addMember(h1);
		v1.addMember(vpnListGrid);
		
		VLayout v2 = new VLayout();
		// "*" gives the white list the width left after the control list's 50%.
		v2.setWidth("*");
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		HLayout h2 = new HLayout();
		h2.setWidth100();
		h2.setHeight(20);
		HTMLFlow f2 = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_9()+"</b></div>");
		h2.addMember(f2);
		whiteVpnListGrid = new ListGrid();
		whiteVpnListGrid.setDataSource(whiteDS);
		whiteVpnListGrid.setWidth100();
		whiteVpnListGrid.setHeight(300);
		whiteVpnListGrid.setShowAllRecords(true);
		ListGridField wbeginip = new ListGridField("beginip",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_4(),100);
		ListGridField wendip = new ListGridField("endip",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_5(),100);
		ListGridField wbeginport = new ListGridField("beginport",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_6(),60);
		ListGridField wendport = new ListGridField("endport",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_7(),60);
		ListGridField wmac = new ListGridField("mac",I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_8());
		whiteVpnListGrid.setFields(new ListGridField[]{wbeginip,wendip,wbeginport,wendport,wmac});
		
		// Same flow as the control list, but against sm_strategymdvpnwhite.
		whiteVpnHAdd = MiscUtil.createImgButton("icon_add.gif",I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("policyid", strategyid);
					// White-list records are created with type 2; this panel gives control records
					// no type.
					record.setAttribute("type", 2);
					StrategyParaMDVpnEditDialog dialog = new StrategyParaMDVpnEditDialog(record,"sm_strategymdvpnwhite",true);
					dialog.setListGrid(whiteVpnListGrid);
					dialog.show();
				}
			}
		});
		
		whiteVpnHEdit = MiscUtil.createImgButton("icon_edit.gif",I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord selectedRecord = whiteVpnListGrid.getSelectedRecord();
					if(selectedRecord == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
						return;
					}
					StrategyParaMDVpnEditDialog dialog = new StrategyParaMDVpnEditDialog(selectedRecord,"sm_strategymdvpnwhite",false);
					dialog.setListGrid(whiteVpnListGrid);
					dialog.show();
				}
			}
		});
		
		whiteVpnHDelete = MiscUtil.createImgButton("icon_del.gif",I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord selectedRecord = whiteVpnListGrid.getSelectedRecord();
					if(selectedRecord == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
						return;
					}
					// Deletes from the white-list data source, logging the same MDVpn category and
					// code 3 as the control list.
					whiteDS.removeData(selectedRecord, new DSCallback(){						
						@Override
						public void execute(DSResponse response, Object rawData,DSRequest request) {
							SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_MDVpn());
						}						
					});
				}
			}
		});
		
		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("100%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6);
		toolbarLayout2.addMember(whiteVpnHAdd);
		toolbarLayout2.addMember(whiteVpnHEdit);
		toolbarLayout2.addMember(whiteVpnHDelete);
		h2.addMember(toolbarLayout2);
		
		v2.addMember(h2);
		v2.addMember(whiteVpnListGrid);
		
		// The two bordered lists sit side by side inside one window.
		HLayout backupListH = new HLayout();
		backupListH.setWidth100();
		backupListH.setHeight100();
		backupListH.addMember(v1);
		backupListH.addMember(v2);
		
		// The window is 96% wide and 350 high.
		Window backupWindow = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyParaMDVpn_10(), backupListH, "96%", "350", 0, 0);
		
		// The form and its Save button come first, with the window of lists below.
		addMember(fromStack);
		addMember(backupWindow);
	}

	/**
	 * Disables every form item and hides the six list buttons, and passing false reverses both.
	 * The Save button is not touched here.
	 */
	@Override
	public void setDisable(boolean disabled) {
		FormItem[] fields = dynamicForm.getFields();
		for(FormItem item:fields){
			item.setDisabled(disabled);
		}
		vpnHAdd.setVisible(!disabled);
		vpnHEdit.setVisible(!disabled);
		vpnHDelete.setVisible(!disabled);
		whiteVpnHAdd.setVisible(!disabled);
		whiteVpnHEdit.setVisible(!disabled);
		whiteVpnHDelete.setVisible(!disabled);
	}

	/**
	 * Stores the id first, since every handler reads it, then reloads all three components with
	 * one criteria. For example, refreshData(7) fetches policyid "7" for the form and both grids.
	 */
	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid+"");
		// Invalidating first makes each fetch go back to the data source instead of reusing rows
		// cached for the previous strategy.
		dynamicForm.invalidateCache();
		dynamicForm.fetchData(c);
		vpnListGrid.invalidateCache();
		vpnListGrid.fetchData(c);
		whiteVpnListGrid.invalidateCache();
		whiteVpnListGrid.fetchData(c);
	}

}
