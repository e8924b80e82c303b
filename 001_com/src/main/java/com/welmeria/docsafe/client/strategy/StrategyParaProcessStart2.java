/*
 * Panel listing the process-start entries stored under one strategy in the
 * sm_strategyprocessstart2 data source, with add, modify and delete buttons. refreshData sets the
 * active strategy and reloads the grid filtered by policyid. Until it runs with a nonzero id,
 * every button only asks the user to choose a strategy. Add and modify open a
 * StrategyParaProcessStart2EditDialog that is given the grid so it can refresh it. Delete removes
 * the selected row and logs it. setDisable toggles the buttons' visibility.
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

public class StrategyParaProcessStart2 extends VLayout implements
		StrategyParaItem {

	/**
	 * Toolbar buttons, shown or hidden together by setDisable.
	 */
	private ImgButton add, edit, delete;// 增加,修改,删除

	private ListGrid processListGrid;

	/**
	 * Set only by refreshData. 0, the default, means no strategy is loaded, and each handler
	 * checks for it first.
	 */
	private long strategyid;

	public StrategyParaProcessStart2() {
		// Final so the delete handler can capture it for removeData.
		final DataSource fds = DataSource.get("sm_strategyprocessstart2");

		processListGrid = new ListGrid();
		processListGrid.setDataSource(fds);

		// Table部分设置
		processListGrid.setWidth100();
		processListGrid.setHeight(350);
		// Renders all fetched rows at once rather than incrementally while scrolling.
		processListGrid.setShowAllRecords(true);

		ListGridField f1 = new ListGridField("name", I18nMsgUtil.getI18nMsg()
				.StrategyParaProcessStart2_1());

		processListGrid.setFields(new ListGridField[] { f1 });

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		// Empty left part of the header row; the buttons are aligned to the right beside it.
		HTMLFlow folderf2 = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");
		folderH2.addMember(folderf2);

		add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg()
				.common_add(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				} else {
					ListGridRecord record = new ListGridRecord();
					// The new record carries the active strategy id into the dialog, which saves
					// the entry under it.
					record.setAttribute("policyid", strategyid);
					// The true flag opens the dialog in add mode.
					StrategyParaProcessStart2EditDialog dialog = new StrategyParaProcessStart2EditDialog(
							record, "sm_strategyprocessstart2", true);
					// Lets the dialog refetch this grid once its save finishes.
					dialog.setListGrid(processListGrid);
					dialog.show();
				}
			}
		});

		edit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil
				.getI18nMsg().common_modify(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				} else {
					ListGridRecord selectedRecord = processListGrid
							.getSelectedRecord();
					// With no row selected, the handler prompts and returns without opening a
					// dialog.
					if (selectedRecord == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
						return;
					}
					// The false flag opens the dialog on the selected row so the save updates it.
					StrategyParaProcessStart2EditDialog dialog = new StrategyParaProcessStart2EditDialog(
							selectedRecord, "sm_strategyprocessstart2", false);
					dialog.setListGrid(processListGrid);
					dialog.show();
				}
			}
		});
		delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil
				.getI18nMsg().common_delete(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				} else {
					ListGridRecord selectedRecord = processListGrid
							.getSelectedRecord();
					if (selectedRecord == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
						return;
					}
					// Deletion uses the grid's own data source. The callback logs action code 3
					// with this panel's category name once the server answers.
					fds.removeData(selectedRecord, new DSCallback() {
						public void execute(DSResponse response, Object rawData,
								DSRequest request) {
							SysLogUtil.strategyParaManageLog(3,
									I18nMsgUtil.getI18nMsg()
											.strategysort_ProcessStart2());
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

		Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg()
				.strategysort_ProcessStart2(), v2, "96%", "400", 0, 0);
		this.addMember(window);

	}

	@Override
	public void setDisable(boolean disable) {
		// Hiding the buttons leaves the list readable while blocking all edits from this panel.
		add.setVisible(!disable);
		edit.setVisible(!disable);
		delete.setVisible(!disable);

	}

	@Override
	public void refreshData(long strategyid) {
		// Stored before the fetch so later button clicks act on the strategy now displayed.
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		// The strategy id is passed as text, so 7 filters on policyid "7".
		c.addCriteria("policyid", strategyid + "");
		// Clearing the cache makes fetchData query the server again, even when the strategy id is
		// unchanged.
		processListGrid.invalidateCache();
		processListGrid.fetchData(c);

	}

}
