/*
 * Panel listing the directories attached to a strategy, in a grid bound to
 * sm_strategyunencryptpath, with add, edit and delete image buttons above it inside a titled
 * window. refreshData sets the current strategy id and refetches only that strategy's rows. Every
 * button checks that id first and just prompts while it is 0. Add and edit open
 * StrategyParaUnEncryptPathEditDialog and hand it the grid so the dialog can refetch it after
 * saving, while delete removes the selected record directly through the data source.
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

public class StrategyParaUnEncryptPath extends VLayout implements StrategyParaItem{

	private ImgButton add;

	private ImgButton edit;

	private ImgButton delete;

	private ListGrid pathListGrid;

	/**
	 * Strategy id from the last refreshData call; 0 means none has been chosen yet.
	 */
	private long strategyid;
	
	public StrategyParaUnEncryptPath() {

		// The grid and the delete handler share this one data source instance.
		final DataSource fds = DataSource.get("sm_strategyunencryptpath");
		pathListGrid = new ListGrid();
		pathListGrid.setDataSource(fds);
		pathListGrid.setWidth100();
		pathListGrid.setHeight(350);
		// All fetched rows are drawn at once rather than only the visible ones.
		pathListGrid.setShowAllRecords(true);
		ListGridField f1 = new ListGridField("name", I18nMsgUtil.getI18nMsg().common_directory());
		pathListGrid.setFields(f1);

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		// Left part of the header strip; its markup holds no visible text, so it only fills the
		// space beside the right-aligned toolbar.
		HTMLFlow folderf2 = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\">" + "" + "<b align=\"left\"></b></div>");
		folderH2.addMember(folderf2);
		
		add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				} else {
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("policyid", strategyid); // 新记录带上所属策略的外键ID
					// The dialog's constructor parses policyid from this record, so the attribute
					// must be set before the dialog is built.
					StrategyParaUnEncryptPathEditDialog dialog = new StrategyParaUnEncryptPathEditDialog(record, "sm_strategyunencryptpath", true);
					dialog.setListGrid(pathListGrid);
					dialog.show();
				}
			}
		});
		edit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				} else {
					// getSelectedRecord gives null when no row is selected, which the check below
					// turns into a prompt.
					ListGridRecord record = pathListGrid.getSelectedRecord();
					if (record == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
						return;
					}
					// false makes the dialog edit the existing row and remember its name for the
					// duplicate check.
					StrategyParaUnEncryptPathEditDialog dialog = new StrategyParaUnEncryptPathEditDialog(record, "sm_strategyunencryptpath", false);
					dialog.setListGrid(pathListGrid);
					dialog.show();
				}
			}
		});
		delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				} else {
					ListGridRecord record = pathListGrid.getSelectedRecord();
					if (record == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
						return;
					}
					// No refetch follows the removal, unlike the dialog's save; 3 is logged as the
					// delete code, beside the 1 and 2 the dialog logs for add and modify.
					fds.removeData(record, new DSCallback() {
						@Override
						public void execute(DSResponse response, Object rawData, DSRequest request) {
							SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_UnEncryptFolder());
						}
					});
				}
			}
		});

		// 工具条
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
		v2.addMember(pathListGrid);
		Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().strategysort_UnEncryptFolder(), v2, "96%", "400", 0, 0);
	
		addMember(window);
	}

	@Override
	public void setDisable(boolean disable) {
		// The three buttons are hidden rather than greyed, so the grid stays visible while add,
		// edit and delete are unavailable.
		add.setVisible(!disable);
		edit.setVisible(!disable);
		delete.setVisible(!disable);
	}
	
	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid + "");
		// Clearing the cache forces a server fetch for the new criteria instead of reusing rows
		// loaded for the previous strategy.
		pathListGrid.invalidateCache();
		pathListGrid.fetchData(c);
	}
}
