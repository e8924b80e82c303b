/*
 * Builds the directory-copy parameter panel of a strategy: two side-by-side grids, directories on
 * the left bound to sm_strategydircopydir and file suffixes on the right bound to
 * sm_strategydircopysuff, inside one window. Nothing can change until refreshData stores a
 * strategy id; before that, every toolbar click only shows a prompt. With an id set, add and edit
 * open the matching edit dialog, which saves through its data source and refetches the grid handed
 * to it. Delete removes the selected row directly and writes a log entry. setDisable hides all six
 * toolbar buttons.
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
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

/**
 * Implements StrategyParaItem, so a caller drives it through refreshData and setDisable.
 */
public class StrategyParaDirCopy extends VLayout implements StrategyParaItem {
	/**
	 * Toolbar buttons for the directory grid (process*) and the suffix grid (policy*), kept as
	 * fields so setDisable can change their visibility after construction.
	 */
	private ImgButton processHAdd, processHEdit, processHDelete;
	private ImgButton policyHAdd, policyHEdit, policyHDelete;
	/**
	 * Kept as fields because refreshData and the button handlers, which run after the constructor,
	 * reuse both grids.
	 */
	private ListGrid dirListGrid;
	private ListGrid suffListGrid;
	
	// 0 表示尚未选择策略
	private long strategyid;

	/**
	 * Builds both panels, wires the buttons and wraps the pair in a window added to this layout;
	 * no data is fetched here, so the grids stay empty until refreshData runs.
	 */
	public StrategyParaDirCopy() {
		// ////////////////////////////////////////////////////////////////////////////
		// / 目录左边列表
		// ////////////////////////////////////////////////////////////////////////////
		VLayout dirPanel = new VLayout();
		// The left panel takes half the width, and the right panel's "*" width takes what remains.
		dirPanel.setWidth("50%");
		dirPanel.setHeight100();
		dirPanel.setBorder("1px solid #c2c5c9");
		
		HLayout dirHeader = new HLayout();
		dirHeader.setWidth100();
		dirHeader.setHeight(20);
		
		HTMLFlow dirTitle = new HTMLFlow(
			"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"
				+ I18nMsgUtil.getI18nMsg().StrategyParaDirCopy_1() + "</b></div>");
		dirHeader.addMember(dirTitle);

		// Looked up once and captured by the delete handlers, which remove rows through the data
		// source rather than the grid.
		final DataSource strategydircopydir = DataSource.get("sm_strategydircopydir");
		final DataSource strategydircopysuff = DataSource.get("sm_strategydircopysuff");

		dirListGrid = new ListGrid();
		dirListGrid.setDataSource(strategydircopydir);
		dirListGrid.setWidth100();
		dirListGrid.setHeight(350);
		dirListGrid.setShowAllRecords(true);
		
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().common_directory());

		ListGridField action = new ListGridField("action", I18nMsgUtil.getI18nMsg().StrategyParaDirCopy_2());
		// Action codes are shown through the diraction code map; the directory edit dialog uses
		// the same map, so the grid and the form show the same labels.
		CodeUtil.setCodeMap(action, "diraction");
		
		ListGridUtil.setListGridFieldAlignLeft(name, action);

		dirListGrid.setFields(new ListGridField[] { name, action });

		// /////////////////////////////////////////////////////////////////////////
		// / 工具条 - 目录部分
		// /////////////////////////////////////////////////////////////////////////
		processHAdd = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						// strategyid stays 0 until refreshData gets a real id, so this guard keeps
						// rows from being created under policy 0.
						if(strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						ListGridRecord record = new ListGridRecord();
						// Seeds the new row with the current strategy and action 1; the dialog
						// reads policyid back in its constructor to refetch the grid after saving,
						// so it must be set here.
						record.setAttribute("policyid", strategyid);
						record.setAttribute("action", 1);						
						// true makes the dialog edit a copy of these values as a new record
						// instead of this record object.
						StrategyParaDirCopyDirEditDialog sc = new StrategyParaDirCopyDirEditDialog(record, "sm_strategydircopydir", true);
						// The dialog refetches this grid in its save callback, so it has to be set
						// before the user can save.
						sc.setListGrid(dirListGrid);
						sc.show();
					}

				});

		processHEdit = MiscUtil.createImgButton("icon_edit.gif",
				I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						if(strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						// Edits the single selected row; with no selection, the user is told and
						// no dialog opens.
						ListGridRecord record = dirListGrid.getSelectedRecord();
						if (record == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
							return;
						}
						// false makes the dialog edit this row in place, so saving updates the
						// existing record.
						StrategyParaDirCopyDirEditDialog sc = new StrategyParaDirCopyDirEditDialog(record, "sm_strategydircopydir", false);
						sc.setListGrid(dirListGrid);
						sc.show();
					}
				});

		processHDelete = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						if(strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						
						final ListGridRecord record = dirListGrid.getSelectedRecord();
						if (record == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
							return;
						}
						// Removes through the data source the grid is bound to, and no refetch is
						// issued here. The log call passes 3, while the edit dialogs pass 1 for a
						// new row and 2 for an edit.
						strategydircopydir.removeData(record, new DSCallback() {
							@Override
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_DirCopy());
							}
						});
					}
				});

		HLayout toolbarLayout1 = new HLayout();
		toolbarLayout1.setAlign(Alignment.RIGHT);
		toolbarLayout1.setWidth("100%");
		toolbarLayout1.setHeight100();
		toolbarLayout1.setStyleName("OVERFLOWy");
		toolbarLayout1.setMembersMargin(6);

		toolbarLayout1.addMember(processHAdd);
		toolbarLayout1.addMember(processHEdit);
		toolbarLayout1.addMember(processHDelete);

		// The toolbar sits in the header beside the title, and its RIGHT alignment pushes the
		// buttons to the far edge.
		dirHeader.addMember(toolbarLayout1);

		dirPanel.addMember(dirHeader);
		dirPanel.addMember(dirListGrid);

		// ////////////////////////////////////////////////////////////////////////////
		// / 文件后缀右边列表
		// ////////////////////////////////////////////////////////////////////////////
		VLayout suffPanel = new VLayout();
		suffPanel.setWidth("*");
		suffPanel.setHeight100();
		suffPanel.setBorder("1px solid #c2c5c9");

		HLayout suffHeader = new HLayout();
		suffHeader.setWidth100();
		suffHeader.setHeight(20);

		HTMLFlow suffTitle = new HTMLFlow(
			"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"
			 + I18nMsgUtil.getI18nMsg().StrategyParaDirCopy_3() + "</b></div>");
		suffHeader.addMember(suffTitle);

		suffListGrid = new ListGrid();
		suffListGrid.setDataSource(strategydircopysuff);
		suffListGrid.setWidth100();
		suffListGrid.setHeight(350);
		suffListGrid.setShowAllRecords(true);
		
		// Uses the same field names as the directory grid, name and action, but the action labels
		// come from the filesuffaction code map.
		ListGridField suffname = new ListGridField("name", I18nMsgUtil.getI18nMsg().common_file_suff_name());

		ListGridField suffaction = new ListGridField("action", I18nMsgUtil.getI18nMsg().common_file_suff_action());
		CodeUtil.setCodeMap(suffaction, "filesuffaction");

		ListGridUtil.setListGridFieldAlignLeft(suffname, suffaction);

		suffListGrid.setFields(new ListGridField[] { suffname, suffaction });

		// ///////////////////////////////////////////////////////////////////////////
		// / 工具条 - 文件后缀部分
		// ///////////////////////////////////////////////////////////////////////////
		policyHAdd = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(),
				new ClickHandler() {
					// Mirrors the directory add button but opens the suffix dialog on the suffix
					// data source and grid.
					public void onClick(ClickEvent event) {
						if(strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						ListGridRecord record = new ListGridRecord();
						record.setAttribute("policyid", strategyid);
						record.setAttribute("action", 1);
						StrategyParaDirCopySuffEditDialog sc = new StrategyParaDirCopySuffEditDialog(record, "sm_strategydircopysuff", true);
						sc.setListGrid(suffListGrid);
						sc.show();
					}

				});

		policyHEdit = MiscUtil.createImgButton("icon_edit.gif",
				I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						if(strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						ListGridRecord record = suffListGrid.getSelectedRecord();
						if (record == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
							return;
						}

						StrategyParaDirCopySuffEditDialog sc = new StrategyParaDirCopySuffEditDialog(record, "sm_strategydircopysuff", false);
						sc.setListGrid(suffListGrid);
						sc.show();
					}
				});

		policyHDelete = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						if(strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						final ListGridRecord record = suffListGrid.getSelectedRecord();
						if (record == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
							return;
						}
						// As for directories, the log entry names the directory-copy strategy
						// kind, even for a suffix deletion.
						strategydircopysuff.removeData(record, new DSCallback() {
							@Override
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_DirCopy());
							}
						});
					}
				});

		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("100%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6); // 6 margin between icons
		

		toolbarLayout2.addMember(policyHAdd);
		toolbarLayout2.addMember(policyHEdit);
		toolbarLayout2.addMember(policyHDelete);

		suffHeader.addMember(toolbarLayout2);

		suffPanel.addMember(suffHeader);
		suffPanel.addMember(suffListGrid);

		// ///////////////////////////////////////////////////////////////////////////////////////
		// / 列表布局
		// ///////////////////////////////////////////////////////////////////////////////////////
		HLayout backupListH = new HLayout();
		backupListH.setWidth100();
		backupListH.setHeight100();
		// The directory panel is added first, so it lands on the left.
		backupListH.addMember(dirPanel);
		backupListH.addMember(suffPanel);
		
		Window backupWindow = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().strategysort_DirCopy(), backupListH, "96%", "400", 0, 0);
		addMember(backupWindow);
	}
	
	/**
	 * Only shows or hides the buttons; the grids stay visible, and strategyid is left as it was.
	 */
	@Override
	public void setDisable(boolean disable) {
		processHAdd.setVisible(!disable);
		processHEdit.setVisible(!disable);
		processHDelete.setVisible(!disable);

		policyHAdd.setVisible(!disable);
		policyHEdit.setVisible(!disable);
		policyHDelete.setVisible(!disable);
	}

	/**
	 * Stores the id first so that the button handlers see it, then reloads both grids filtered by
	 * policyid, sent as a string: 42 becomes "42", the same form the dialogs use when they
	 * refetch. invalidateCache drops the rows already loaded, so the grids reload even when the
	 * criteria match the previous call. Passing 0 puts the panel back into the state where every
	 * toolbar click prompts for a strategy.
	 */
	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		
		// 根据策略编号进行刷新		
		Criteria c = new Criteria();
		c.addCriteria("policyid", String.valueOf(strategyid));

		dirListGrid.invalidateCache();
		dirListGrid.fetchData(c);
		
		suffListGrid.invalidateCache();
		suffListGrid.fetchData(c);
	}
}
