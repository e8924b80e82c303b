/*
 * Shows the process list of one strategy from the sm_strategywhiteantiprocess data source, with
 * add, modify and delete buttons in a header row above the grid. The list is keyed by strategyid,
 * which is 0 until refreshData stores an id and fetches the processes whose policyid matches it.
 * Every button handler refuses to act while strategyid is 0. Adding and modifying go through
 * StrategyParaWhiteAntiProcessEditDialog, which is handed the grid, while deletion calls the data
 * source directly.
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

public class StrategyParaWhiteAnti extends VLayout implements StrategyParaItem {

	private ImgButton add;

	private ImgButton edit;

	private ImgButton delete;

	private ListGrid processListGrid;

	/**
	 * 0 means no strategy has been chosen; only refreshData sets it.
	 */
	private long strategyid;
	public StrategyParaWhiteAnti() {

		// 进程列表
		final DataSource fds = DataSource
				.get("sm_strategywhiteantiprocess");
		processListGrid = new ListGrid();
		processListGrid.setDataSource(fds);
		processListGrid.setWidth100();

		processListGrid.setHeight(350);
		processListGrid.setShowAllRecords(true);
		// The grid shows a single name column.
		ListGridField f1 = new ListGridField("name",I18nMsgUtil.getI18nMsg().StrategyParaWhiteAnti_1());
		processListGrid.setFields(
				f1);

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		// The bold element is empty, so this header row shows only the toolbar added to it below.
		HTMLFlow folderf2 = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");
		folderH2.addMember(folderf2);

		add = MiscUtil
				.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(),
						new ClickHandler() {

							
							@Override
							public void onClick(ClickEvent event) {
								if(strategyid == 0){
									SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
									return;
								}
								ListGridRecord record = new ListGridRecord();
								// Only policyid is preset here; unlike the USB copy suffix rows,
								// the new record gets no action value.
								record.setAttribute("policyid", strategyid);
								StrategyParaWhiteAntiProcessEditDialog dialog = new StrategyParaWhiteAntiProcessEditDialog(
										record, "sm_strategywhiteantiprocess", true);
								dialog.setListGrid(processListGrid);
								dialog.show();
							}
						});
		edit = MiscUtil.createImgButton("icon_edit.gif",
				I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {

					
					public void onClick(ClickEvent event) {
						if(strategyid == 0){
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						final ListGridRecord r = processListGrid
								.getSelectedRecord();
						if (r == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
							return;
						}
						// Edits the selected row in place, with isNewRecord false.
						StrategyParaWhiteAntiProcessEditDialog dialog = new StrategyParaWhiteAntiProcessEditDialog(
								r, "sm_strategywhiteantiprocess", false);
						dialog.setListGrid(processListGrid);
						dialog.show();
					}
				});
		delete = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {

					
					public void onClick(ClickEvent event) {
						if(strategyid == 0){
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						final ListGridRecord r = processListGrid
								.getSelectedRecord();
						if (r == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
							return;
						}
						
						// Deletes through the same data source the grid is bound to; the grid is
						// not refetched here, and the callback logs code 3 under the
						// strategysort_WhiteAnti label.
						fds.removeData(r, new DSCallback() {
							public void execute(
									DSResponse response, Object rawData,
									DSRequest request) {
								SysLogUtil.strategyParaManageLog(3,I18nMsgUtil.getI18nMsg().strategysort_WhiteAnti());
							}
						});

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

		// The window is 96% wide and 400 high, room for the 20-pixel header and the 350-high grid
		// inside the bordered layout.
		Window window = WindowUtil
				.createWindow(I18nMsgUtil.getI18nMsg().strategysort_WhiteAnti(), v2, "96%", "400",
						0, 0);
		addMember(window);

	}

	
	/**
	 * Only hides or shows the three buttons; the grid is not disabled.
	 */
	public void setDisable(boolean flag) {
		add.setVisible(!flag);
		edit.setVisible(!flag);
		delete.setVisible(!flag);
	}

	
	/**
	 * Stores the id before fetching so later clicks pass the strategy check; invalidateCache makes
	 * the grid fetch again even for an unchanged id. For example, refreshData(12) fetches the rows
	 * with policyid "12".
	 */
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid + "");
		processListGrid.invalidateCache();
		processListGrid.fetchData(c);

	}

}
