/*
 * Shows the processes configured for one strategy under the Hook2 heading, with add, edit and
 * delete buttons above a grid bound to the sm_strategyhook2process data source. The panel does
 * nothing until refreshData supplies a strategy id; while the id is 0, every button only asks the
 * user to choose a strategy. Add and edit open a StrategyParaHook2ProcessEditDialog tied to this
 * grid so it can refresh after saving. Delete removes the selected row directly, and setDisable
 * hides all three buttons for read-only use.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

/**
 * 策略配置参数管理 Hook2  主函数
 * 
 */
public class StrategyParaHook2 extends VLayout implements StrategyParaItem{ 
	private ImgButton add ;
	private ImgButton edit ;
	private ImgButton delete ;
	private ListGrid processListGrid;
	/**
	 * Zero means no strategy has been chosen yet; only refreshData sets it.
	 */
	private long strategyid;
	
	public StrategyParaHook2(  ) {
		
		final DataSource fds = DataSource.get("sm_strategyhook2process");
		 
		
		processListGrid = new ListGrid();
		processListGrid.setDataSource(fds);
		processListGrid.setWidth100();
		processListGrid.setHeight(350);
		processListGrid.setShowAllRecords(true);
		ListGridField f1 = new ListGridField("name",I18nMsgUtil.getI18nMsg().StrategyParaHook2_1());
		processListGrid.setFields(f1);
		
		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		HTMLFlow folderf2 = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");
		folderH2.addMember(folderf2);
		
		add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());					
				}else{
					// The new record carries only the policyid, so the dialog's form starts with
					// it and the saved row belongs to the current strategy.
					ListGridRecord r = new ListGridRecord();
					r.setAttribute("policyid",strategyid );
					StrategyParaHook2ProcessEditDialog dialog = new StrategyParaHook2ProcessEditDialog(r , "sm_strategyhook2process", true);
					dialog.setListGrid(processListGrid);
					dialog.show();
				}
			}
		});
		edit = MiscUtil.createImgButton("icon_edit.gif",I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());					
				}else{
					// Edit and delete act on the one selected row; with none selected they show a
					// prompt and send no request.
					ListGridRecord r = processListGrid.getSelectedRecord();
					if(r == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
						return;
					}
					
					StrategyParaHook2ProcessEditDialog dialog = new StrategyParaHook2ProcessEditDialog(r , "sm_strategyhook2process", false);
					dialog.setListGrid(processListGrid);
					dialog.show();
				}				
			}
		});
		delete = MiscUtil.createImgButton("icon_del.gif",I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());					
				}else{
					ListGridRecord r = processListGrid.getSelectedRecord();
					if(r == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
						return;						
					}
					 // No refetch follows the removal; the callback only writes a log entry with
					 // action 3.
					 fds.removeData(r, new DSCallback() {
						
						@Override
						public void execute(DSResponse response, Object rawData, DSRequest request) {
							SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_Hook2());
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
		toolbarLayout2.addMember(add);
		toolbarLayout2.addMember(edit);
		toolbarLayout2.addMember(delete);
		folderH2.addMember(toolbarLayout2);

		
		VLayout v2 = new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		v2.addMember(folderH2);
		v2.addMember(processListGrid);
		
		// The border-framed grid and toolbar are placed in a window titled with the Hook2 label,
		// and that window is the only member added to this layout.
		Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().strategysort_Hook2(), v2, "96%", "400",0,0);
		addMember(window);
		
	}
	
	@Override
	public void setDisable(boolean disable) {
		// Hiding the buttons rather than disabling them removes them from view, so a read-only
		// panel offers no edit actions; passing false shows them again.
		add.setVisible(!disable);
		edit.setVisible(!disable);
		delete.setVisible(!disable);		
	}
	
	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid",strategyid+"");
		// Clearing the cache before fetching makes a switch to another strategy, or a reload of
		// the same one, read fresh rows from the server.
		processListGrid.invalidateCache();
		processListGrid.fetchData(c);		
	}


}
