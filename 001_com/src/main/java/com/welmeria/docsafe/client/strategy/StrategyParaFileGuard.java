/*
 * Shows the file guard entries of the selected strategy in a grid bound to the
 * "sm_strategyfileguard" datasource, inside a window with add, edit and delete buttons.
 * refreshData stores the strategy id and refetches the grid filtered on policyid. Until it is
 * called with a nonzero id, each button only asks the user to choose a strategy. Add and edit open
 * StrategyParaFileGuardEditDialog with this grid, while delete removes the selected row directly
 * through the datasource.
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
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

/**
 * 客户端策略编辑
 */
public class StrategyParaFileGuard extends VLayout implements StrategyParaItem {
	private ImgButton add;
	private ImgButton edit;
	private ImgButton delete;
	private ListGrid listGrid;
	/**
	 * Holds the currently selected strategy; 0 means none has been chosen yet and blocks all three
	 * buttons.
	 */
	private long strategyid;

	public StrategyParaFileGuard() {
		// The same datasource instance serves both the grid and the delete call.
		final DataSource ds = DataSource.get("sm_strategyfileguard");

		listGrid = new ListGrid();
		listGrid.setDataSource(ds);
		listGrid.setWidth100();
		listGrid.setHeight(350);
		listGrid.setShowAllRecords(true);
		
		// 名称
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().StrategyParaFileGuard_1());

		// 类型
		ListGridField type = new ListGridField("type", I18nMsgUtil.getI18nMsg().StrategyParaFileGuard_2());
		CodeUtil.setCodeMap(type, "fileguardtype");

		// 访问权限
		ListGridField desiredaccess = new ListGridField("desiredaccess", I18nMsgUtil.getI18nMsg().StrategyParaFileGuard_3());
		CodeUtil.setCodeMap(desiredaccess, "fileguarddesiredaccess");

		listGrid.setFields(new ListGridField[] { name,type,desiredaccess });

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);

		HTMLFlow folderf2 = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");

		folderH2.addMember(folderf2);

		add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}
				else{
					// A new entry is seeded only with policyid, so it is stored under the current
					// strategy.
					ListGridRecord r = new ListGridRecord();
					r.setAttribute("policyid", strategyid);
					StrategyParaFileGuardEditDialog adf = new StrategyParaFileGuardEditDialog(r,
							"sm_strategyfileguard", true);
					adf.setListGrid(listGrid);
					adf.show();
				}
			}
		});

		edit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						if (strategyid == 0){
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
						}else{
							// Edit works on the single selected row; with nothing selected it only
							// shows a prompt.
							ListGridRecord r = listGrid.getSelectedRecord();
							if (r == null)
								SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
							else {
								StrategyParaFileGuardEditDialog adf = new StrategyParaFileGuardEditDialog(r,"sm_strategyfileguard", false);
								adf.setListGrid(listGrid);
								adf.show();
							}
						}
					}
				});

		delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						if (strategyid == 0){
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
						}else{
							ListGridRecord r = listGrid.getSelectedRecord();
							if (r == null)
								SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
							else {
								// Removing through the grid's own datasource lets the bound grid
								// drop the row without a refetch. The callback only writes the log
								// with code 3, the delete code that sits beside 1 for add and 2
								// for modify.
								ds.removeData(r, new DSCallback() {

									@Override
									public void execute(DSResponse response,
											Object rawData, DSRequest request) {
										SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_FileGuard());
									}
								});

							}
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
		v2.addMember(listGrid);

		Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyParaFileGuard_4(), v2, "96%", "400", 0, 0);
		this.addMember(window);
	}

	/**
	 * Hides the three buttons instead of disabling them, so the grid stays readable.
	 */
	@Override
	public void setDisable(boolean disable) {
		add.setVisible(!disable);
		edit.setVisible(!disable);
		delete.setVisible(!disable);
	}

	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid + "");
		// The cache is invalidated first so the fetch goes to the server even when the criteria
		// match the previous fetch.
		listGrid.invalidateCache();
		listGrid.fetchData(c);
	}

}
