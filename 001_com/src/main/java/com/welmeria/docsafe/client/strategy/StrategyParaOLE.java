/*
 * Panel that lists the OLE process names stored under one strategy and offers add, modify and
 * delete buttons for them. refreshData must run first. It records the strategy id and reloads the
 * grid from the sm_strategyoleprocess data source, filtered by policyid. Add and modify open a
 * StrategyParaOleProcessEditDialog bound to the grid, which refetches the grid after a save.
 * Delete removes the selected row directly and writes a log entry. setDisable hides the three
 * buttons so the list becomes read-only.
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

public class StrategyParaOLE extends VLayout implements StrategyParaItem {

	/**
	 * Toolbar buttons; setDisable hides all three together.
	 */
	private ImgButton add, edit, delete;// 增加,修改,删除

	private ListGrid processListGrid;

	/**
	 * Read directly by the click handler classes of this package as well as by the handlers below.
	 * Its default of 0 means no strategy has been loaded yet, and every button only shows a prompt
	 * in that state.
	 */
	long strategyid;

	public StrategyParaOLE() {
		// Declared final because the delete handler below captures it to remove rows.
		final DataSource fds = DataSource.get("sm_strategyoleprocess");

		processListGrid = new ListGrid();
		processListGrid.setDataSource(fds);

		// Table部分设置
		processListGrid.setWidth100();
		processListGrid.setHeight(350);
		// Draws every fetched row instead of only the visible ones, which is affordable because
		// one strategy's list is short.
		processListGrid.setShowAllRecords(true);

		ListGridField f1 = new ListGridField("name", I18nMsgUtil.getI18nMsg()
				.StrategyParaOLE_1());

		processListGrid.setFields(new ListGridField[] { f1 });

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		// Empty left cell of the header bar, so the buttons sit on the right.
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
					// Seeds the blank record with the current strategy. The dialog reads policyid
					// from it for the duplicate check and the save.
					record.setAttribute("policyid", strategyid);
					StrategyParaOleProcessEditDialog dialog = new StrategyParaOleProcessEditDialog(
							record, "sm_strategyoleprocess", true);
					// The dialog needs the grid to refetch the list after a successful save.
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
					// Nothing is selected, so the user is prompted and no dialog is opened.
					if (selectedRecord == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
						return;
					}
					StrategyParaOleProcessEditDialog dialog = new StrategyParaOleProcessEditDialog(
							selectedRecord, "sm_strategyoleprocess", false);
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
					// The row is removed first, and the log entry is written from the callback,
					// using action code 3. The edit dialog uses 1 for an add and 2 for a modify.
					fds.removeData(selectedRecord, new DSCallback() {
						public void execute(DSResponse response, Object rawData,
								DSRequest request) {
							SysLogUtil.strategyParaManageLog(3,
									I18nMsgUtil.getI18nMsg()
											.strategysort_OLE());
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
				.strategysort_OLE(), v2, "96%", "400", 0, 0);
		this.addMember(window);

	}

	@Override
	public void setDisable(boolean disable) {
		// Hides the buttons rather than disabling them; the grid itself stays visible and
		// selectable.
		add.setVisible(!disable);
		edit.setVisible(!disable);
		delete.setVisible(!disable);
	}

	@Override
	public void refreshData(long strategyid) {
		// The id is stored before fetching so the buttons act on the strategy being shown.
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		// The criteria value is sent as text, so strategy 42 filters on policyid "42".
		c.addCriteria("policyid", strategyid + "");
		// Discards cached rows so fetchData goes back to the server, even when the criteria match
		// the previous fetch.
		processListGrid.invalidateCache();
		processListGrid.fetchData(c);
	}

	// Lets the separate click handler classes of this package reach the grid
	static ListGrid getProcessListGrid(StrategyParaOLE ole) {
		return ole.processListGrid;
	}

}
