/*
 * Builds a centered resource-management page with a title bar above a bordered tab set. The tab
 * set gets tabs only for the menu item codes the server returns. init lays out the widgets and
 * requests menu items, and tabs are added in the reply handler, so they appear only after the
 * server answers. The portable-storage tab holds a paged, filterable device grid with checkbox
 * selection. Its button opens a permission window for the selected rows' uuid values, joined by
 * commas.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;

/**
 * setParams accepts and ignores any arguments, so init does all the setup, and the panel stays
 * empty until init is called.
 */
public class ResourceManagePanel extends HLayout implements IMenuPanel {
	@Override
	public void setParams(Object... params) {

	}
	
	@Override
	public void init() {
		// Builds the widget tree: a 940-pixel column holds a 10-pixel spacer, a 34-pixel title bar
		// and the bordered tab area, and that column is then added to this panel.
		setAlign(Alignment.CENTER);

		VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);

		Label l2 = new Label();
		l2.setHeight(10);

		// 标题行
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");

		HTMLFlow f = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 35px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().ResourceManagePanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);

		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");

		final TabSet tabSet = new TabSet();
		tabSet.setTabBarPosition(Side.TOP);
		tabSet.setTabBarAlign(Side.LEFT);
		tabSet.setHeight100();

		final Tab movemedTab = new Tab(I18nMsgUtil.getI18nMsg().ResourceManagePanel_2());
		final Tab softTab = new Tab(I18nMsgUtil.getI18nMsg().ResourceManagePanel_3());
		final Tab hardTab = new Tab(I18nMsgUtil.getI18nMsg().ResourceManagePanel_4());
		// The tab set stays empty until this reply arrives; on failure the error message is shown
		// in a dialog and no tab is added.
		DocSafeRemoteService.Util.getInstance().getMenuItem(
				new AsyncCallback<String[][]>() {
					public void onFailure(Throwable caught) {
						SC.say(caught.getMessage());
					}

					public void onSuccess(String[][] result) {
						// The first element of each row is a menu item code; only 2_11_1, 2_11_2
						// and 2_11_3 add a tab, in the order the rows arrive.
						for (String[] strings : result) {
							if ("2_11_1".equals(strings[0])) {
								tabSet.addTab(movemedTab);
							} else if ("2_11_2".equals(strings[0])) {
								tabSet.addTab(softTab);
							} else if ("2_11_3".equals(strings[0])) {
								tabSet.addTab(hardTab);
							}
						}
					}
				});

		// The pane is attached before the server replies, so the tab already has its grid whenever
		// the handler adds it.
		movemedTab.setPane(getMovemedPanel());

		h2.addMember(tabSet);

		h1.setPageLeft(10);
		h2.setLeft(5);

		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);

		Label l = new Label();
		l.setWidth(19);

		addMember(main);
	}

	/**
	 * 可携带存储设备界面
	 */
	private Layout getMovemedPanel() {
		VLayout movemedLayout = new VLayout();
		movemedLayout.setWidth100();
		movemedLayout.setHeight100();

		DataSource ds = DataSource.get("sm_movemed");

		final ListGrid listGrid = new ListGrid();
		listGrid.setShowFilterEditor(true);
		listGrid.setWidth100();
		// A height of * lets the grid fill whatever the 30-pixel button bar below it leaves.
		listGrid.setHeight("*");
		listGrid.setCellHeight(22);
		listGrid.setDataSource(ds);
		listGrid.setDataPageSize(40);
		listGrid.setShowRowNumbers(true);
		// A checkbox column with SIMPLE selection makes each click toggle one row, so several
		// devices can be picked.
		listGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		listGrid.setSelectionType(SelectionStyle.SIMPLE);

		ListGridUtil.setListGridFilter(listGrid);

		// id and uuid are kept at width 1, so uuid stays readable from selected records; id
		// filters by exact match.
		ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.EQUALS);
		
		ListGridField uuidField = new ListGridField("uuid", "uuid", 1);

		ListGridField timeField = new ListGridField("time", I18nMsgUtil.getI18nMsg().common_field_time(), 120);
		ListGridUtil.formatListGridFieldDateTime(timeField);

		ListGridField label = new ListGridField("label", I18nMsgUtil.getI18nMsg().ResourceManagePanel_5(), 120);

		ListGridField serialno = new ListGridField("serialno", I18nMsgUtil.getI18nMsg().ResourceManagePanel_6(), 130);

		ListGridField size = new ListGridField("size", I18nMsgUtil.getI18nMsg().ResourceManagePanel_7(), 90);
		// No filter cell is shown for size in the filter row.
		size.setCanFilter(false);

		ListGridField keeper = new ListGridField("keeper", I18nMsgUtil.getI18nMsg().ResourceManagePanel_8(), 80);

		ListGridField dense = new ListGridField("dense", I18nMsgUtil.getI18nMsg().common_field_dense(), 80);
		CodeUtil.setCodeMap(dense, "movemedlevel");

		ListGridField type = new ListGridField("type", I18nMsgUtil.getI18nMsg().ResourceManagePanel_9(), 80);
		CodeUtil.setCodeMap(type, "movemedtype");

		ListGridField deptField = new ListGridField("code", I18nMsgUtil.getI18nMsg().common_field_deptname());
		// Filtering by prefix means entering 01 also matches departments whose code is 0102.
		deptField.setFilterOperator(OperatorId.STARTS_WITH);
		CodeUtil.setDept(deptField, true);

		ListGridUtil.setListGridFieldAlignLeft(timeField, label, serialno,
				size, keeper, dense, type, deptField);

		listGrid.setFields(idField, uuidField, timeField, label, serialno, size, keeper, dense, type, deptField);

		IButton purviewButton = new IButton(I18nMsgUtil.getI18nMsg().ResourceManagePanel_10());
		purviewButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// At least one checked row is required; otherwise a localized prompt is shown and
				// no window opens.
				if (listGrid.getSelection().length < 1) {
					SC.say(I18nMsgUtil.getI18nMsg().ResourceManagePanel_11());
				} else {
					// For selected uuids a and b the loop builds "a,b," and the substring drops
					// the trailing comma to give "a,b"; the check above guarantees ids is
					// non-empty, so the substring end is never negative.
					String ids = "";
					for (ListGridRecord record : listGrid.getSelection()) {
						ids += record.getAttributeAsString("uuid") + ",";
					}
					ids = ids.substring(0, ids.length() - 1);

					// Each click opens a new permission window for the current selection.
					new MovemedPurviewPanel(ids).show();
				}
			}
		});

		HLayout buttonLayout = new HLayout();
		buttonLayout.addMember(purviewButton);
		buttonLayout.setMargin(5);
		buttonLayout.setAlign(Alignment.RIGHT);
		buttonLayout.setWidth100();
		buttonLayout.setHeight(30);

		movemedLayout.addMember(listGrid);
		movemedLayout.addMember(buttonLayout);

		return movemedLayout;
	}
}
