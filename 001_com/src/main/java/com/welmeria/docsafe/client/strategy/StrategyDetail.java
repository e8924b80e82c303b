/*
 * Builds a strategy-assignment screen. A left tab set lists strategies fetched from the
 * sm_strategy and sm_strategygroup data sources, sorted by their localized type label, and a right
 * grid lists sm_strategydetail rows with checkbox selection. Clicking a strategy stores its id and
 * a kind code in strategyid and decryptProcess, and the radio item sets isUseStrategy; both paths
 * rebuild the grid filter with a strategyid entry shaped "mode,id,kind". The button sends the
 * selected uid values, or null after a confirmation when none are selected, to applyStrategy with
 * flags taken from those same shared fields. init must run before show, because show refetches
 * into grids that init creates.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DragDataAction;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

public class StrategyDetail extends HLayout implements IMenuPanel {

	private ListGrid processListGrid;

	private ListGrid systemListGrid;

	private ListGrid levelListGrid;

	private ListGrid parameterListGrid;

	private ListGrid decryptListGrid;

	private ListGrid groupListGrid;

	private ListGrid userGrid;

	private TabSet tabSet;

	private boolean isFirst = true;

	/**
	 * -1 means no strategy is picked yet, and selectChanged then filters with "0,0,0". A record
	 * click sets it to the id modulo 10000, so 10003 becomes 3, except for group records, which
	 * keep their full id.
	 */
	private int strategyid = -1;
	/**
	 * Kind code sent with the strategy: 0 for ordinary types, 1 when the clicked record's type
	 * equals the decrypt-process label, and 2 for a group record. The button turns it into two
	 * booleans, decryptProcess == 2 and decryptProcess == 1.
	 */
	private int decryptProcess = 0;

	/**
	 * Mirrors the radio item and is true while value "1" is chosen. It picks mode digit 1 or 2 as
	 * the first part of the strategyid filter value, and it is negated for the applyStrategy call.
	 */
	private boolean isUseStrategy = true;
	/**
	 * A single map object reused as the strategyid criterion; each rebuild overwrites its three
	 * keys and appends the same instance to the new criteria list.
	 */
	private Map strategyMap = new HashMap();

	private RadioGroupItem applySelectItem;
	/**
	 * Radio choices keyed "1" and "2". The group variant carries other labels for the same keys,
	 * and the record click handler swaps between the two maps.
	 */
	private LinkedHashMap applySelectValueMap;
	private LinkedHashMap applySelectValueMapForGroup;

	public StrategyDetail() {
	}

	@Override
	public void init() {
		// The value maps are filled first because rightPanelAdd hands applySelectValueMap to the
		// radio item when it creates it.
		MiscUtil.setProperties(this, "width:100%");

		applySelectValueMap = new LinkedHashMap();
		applySelectValueMap.put("1", I18nMsgUtil.getI18nMsg().StrategyDetail_1());
		applySelectValueMap.put("2", I18nMsgUtil.getI18nMsg().StrategyDetail_2());
		applySelectValueMapForGroup = new LinkedHashMap();
		applySelectValueMapForGroup.put("1", I18nMsgUtil.getI18nMsg().StrategyDetail_3());
		applySelectValueMapForGroup.put("2", I18nMsgUtil.getI18nMsg().StrategyDetail_4());

		// 策略详情左侧
		leftPanelAdd();

		// 策略详情右侧 
		rightPanelAdd();
	}

	/**
	 * Wraps the strategy tab panel in a fixed, non-collapsible section that takes 40% of the
	 * width, with a resize bar against the right panel.
	 */
	private void leftPanelAdd() {
		final SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:40%;height:100%;showResizeBar:true");
		final SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().StrategyDetail_5() + ";expanded:true;canCollapse:false");
		left.setSections(new SectionStackSection[] { section });
		section.setItems(initStrategyPanel());
		this.addMember(left);
	}

	/**
	 * Creates six lists, one per strategy type, and starts the first fetch that fills them. Only
	 * four tabs are added directly; the other two depend on the module check.
	 */
	public HLayout initStrategyPanel() {
		HLayout leftPanel = new HLayout();
		MiscUtil.setProperties(leftPanel, "width:100%;height:100%;");

		tabSet = new TabSet();
		tabSet.setTabBarPosition(Side.TOP);
		tabSet.setTabBarAlign(Side.LEFT);
		tabSet.setHeight100();
		Tab processTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_process());
		Tab systemTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_system());
		Tab levelTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_level());
		Tab parameterTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_parameter());
		final Tab decryptProcessTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess());
		final Tab groupTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_group());
		tabSet.addTab(processTab);
		tabSet.addTab(systemTab);
		tabSet.addTab(levelTab);
		tabSet.addTab(parameterTab);
		// The module check is asynchronous, so the decrypt-process and group tabs are appended in
		// its callback. Adding the group tab after the optional decrypt tab keeps the group tab
		// last. On failure neither tab is added, although their grids are still created below and
		// filled by the fetch.
		DocSafeRemoteService.Util.getInstance().isHasModule("DDecryptprocess", new AsyncCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					tabSet.addTab(decryptProcessTab);
				}
				tabSet.addTab(groupTab);
			}

			@Override
			public void onFailure(Throwable caught) {
			}
		});

		leftPanel.addMember(tabSet);

		// Every tab gets its grid here, including the two that the callback may add later.
		processListGrid = initListGrid();
		systemListGrid = initListGrid();
		levelListGrid = initListGrid();
		parameterListGrid = initListGrid();
		decryptListGrid = initListGrid();
		groupListGrid = initListGrid();

		processTab.setPane(processListGrid);
		systemTab.setPane(systemListGrid);
		levelTab.setPane(levelListGrid);
		parameterTab.setPane(parameterListGrid);
		decryptProcessTab.setPane(decryptListGrid);
		groupTab.setPane(groupListGrid);

		initStrategeItem();

		return leftPanel;
	}

	/**
	 * Builds a headerless list, sorted by id, that shows only the name column. id and type stay
	 * hidden because the click handler reads them. Records can be dragged between these lists, and
	 * a drag moves them rather than copying them.
	 */
	private ListGrid initListGrid() {
		ListGrid listGrid = new ListGrid();
		MiscUtil.setProperties(listGrid, "width:100%;height:100%;");
		listGrid.setCanDragRecordsOut(true);
		listGrid.setCanAcceptDroppedRecords(true);
		listGrid.setCanReorderFields(true);
		listGrid.setDragDataAction(DragDataAction.MOVE);
		listGrid.setShowHeader(false);
		listGrid.setSortField("id");

		ListGridField nameLevel = new ListGridField("name", "name");
		ListGridField idLevel = new ListGridField("id", "id");
		idLevel.setHidden(true);
		ListGridField typeLevel = new ListGridField("type", "type");
		typeLevel.setHidden(true);
		listGrid.setFields(new ListGridField[] { idLevel, nameLevel, typeLevel });

		listGrid.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {

				// Example: a process record with id 10003 gives strategyid 3 and decryptProcess 0;
				// a decrypt-process record with id 20005 gives 5 and 1.
				strategyid = event.getRecord().getAttributeAsInt("id") % 10000;
				decryptProcess = event.getRecord().getAttributeAsString("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess()) ? 1 : 0;

				// Group records receive the type label in initStrategeItem, so this test matches
				// them. They keep their raw id and use kind 2, and the radio switches to the
				// group-specific labels.
				if (event.getRecord().getAttributeAsString("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_group())) {
					strategyid = event.getRecord().getAttributeAsInt("id");
					decryptProcess = 2;
					applySelectItem.setValueMap(applySelectValueMapForGroup);
				} else {
					applySelectItem.setValueMap(applySelectValueMap);
				}

				// Without filter editor criteria there is nothing to merge into, so the click only
				// updates the shared fields and the radio labels.
				Criteria criteria = userGrid.getFilterEditorCriteria();
				if (criteria == null) {
					return;
				}
				List criteriaList = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
				// Drops entries that have no field name, along with the previous id and strategyid
				// entries, so the user's other column filters stay. Fresh entries are then
				// appended.
				if (criteria.getAttributeAsJavaScriptObject("criteria") != null) {
					List tempList = new ArrayList();
					for (Object criteriaMap : criteriaList) {
						if (((Map) criteriaMap).get("fieldName") == null || ((Map) criteriaMap).get("fieldName").toString().equals("id")
								|| ((Map) criteriaMap).get("fieldName").toString().equals("strategyid")) {
							tempList.add(criteriaMap);
						}
					}
					for (Object tempMap : tempList) {
						criteriaList.remove(tempMap);
					}
					Map map = new HashMap();
					// The id value is the current time in milliseconds, so the new criteria never
					// equal the previous ones.
					map.put("value", System.currentTimeMillis());
					map.put("fieldName", "id");
					map.put("operator", "equals");
					strategyMap.put("fieldName", "strategyid");
					strategyMap.put("operator", "equals");
					// The strategyid filter value is mode,id,kind. With the radio on "1", a
					// decrypt-process record with id 20005 yields "1,5,1", and a group with id 7
					// yields "1,7,2".
					if (isUseStrategy)
						strategyMap.put("value", "1," + strategyid + "," + decryptProcess);
					else
						strategyMap.put("value", "2," + strategyid + "," + decryptProcess);

					criteriaList.add(map);
					criteriaList.add(strategyMap);
					criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criteriaList.toArray()));
					userGrid.filterData(criteria);
				}
			}
		});
		return listGrid;
	}

	@Override
	public void show() {
		// Each time the panel is shown, the strategy lists are fetched again and setData replaces
		// whatever the grids held, including records moved by dragging.
		super.show();

		initStrategeItem();
	}

	/**
	 * Fetches all strategies with allStrategy set to "-1" and puts each record into a grid by
	 * comparing its type attribute with the localized type labels; a record matching none of the
	 * five labels is dropped. The group fetch starts only inside the first response, so the group
	 * grid is filled last.
	 */
	private void initStrategeItem() {
		DataSource.get("sm_strategy").fetchData(new Criteria("allStrategy", "-1"), new DSCallback() {

			@Override
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] recordArray = response.getData();
				List<Record> processList = new ArrayList<Record>();
				List<Record> systemList = new ArrayList<Record>();
				List<Record> levelList = new ArrayList<Record>();
				List<Record> parameterList = new ArrayList<Record>();
				List<Record> decryptList = new ArrayList<Record>();
				List<Record> groupList = new ArrayList<Record>();

				for (Record record : recordArray) {
					if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())) {
						processList.add(record);
					} else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_system())) {
						systemList.add(record);
					} else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_level())) {
						levelList.add(record);
					} else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())) {
						parameterList.add(record);
					} else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
						decryptList.add(record);
					}
				}
				processListGrid.setData(processList.toArray(new Record[processList.size()]));
				systemListGrid.setData(systemList.toArray(new Record[systemList.size()]));
				levelListGrid.setData(levelList.toArray(new Record[levelList.size()]));
				parameterListGrid.setData(parameterList.toArray(new Record[parameterList.size()]));
				decryptListGrid.setData(decryptList.toArray(new Record[decryptList.size()]));

				// Group records come from a separate source without a type, so each one is stamped
				// with the group label; the click handler relies on that label to set kind 2.
				DataSource.get("sm_strategygroup").fetchData(null, new DSCallback() {

					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Record[] records = response.getData();

						for (Record tmpR : records) {
							tmpR.setAttribute("type", I18nMsgUtil.getI18nMsg().strategy_type_group());
						}
						groupListGrid.setData(records);
					}
				});
			}
		});
	}

	/**
	 * Builds the right side: a top bar holding the radio item, a flexible spacer, the action
	 * button and a 20-pixel gap, placed above the user grid.
	 */
	private void rightPanelAdd() {
		VLayout ringthLayout = new VLayout();
		MiscUtil.setProperties(ringthLayout, "width:*;height:100%");

		HLayout topLayout = new HLayout();
		topLayout.setWidth100();
		topLayout.setHeight(28);
		topLayout.setAlign(VerticalAlignment.CENTER);
		topLayout.setAlign(Alignment.LEFT);

		DynamicForm dynamicForm = new DynamicForm();
		dynamicForm.setWidth(200);
		dynamicForm.setNumCols(2);

		applySelectItem = new RadioGroupItem();
		applySelectItem.setValueMap(applySelectValueMap);
		applySelectItem.setDefaultValue("1");
		applySelectItem.setVertical(false);
		applySelectItem.setShowTitle(false);
		applySelectItem.setWrap(false);
		dynamicForm.setFields(applySelectItem);

		final IButton changeButton = new IButton(I18nMsgUtil.getI18nMsg().StrategyDetail_6());
		changeButton.setWidth(70);
		changeButton.setLayoutAlign(VerticalAlignment.CENTER);

		// Choosing "1" or "2" flips isUseStrategy, retitles the button, and refilters the grid
		// through selectChanged so it shows rows for the new mode.
		applySelectItem.addChangedHandler(new ChangedHandler() {

			@Override
			public void onChanged(ChangedEvent event) {
				if ("1".equals((String) event.getValue())) {
					isUseStrategy = true;
					changeButton.setTitle(I18nMsgUtil.getI18nMsg().StrategyDetail_6());
				} else {
					isUseStrategy = false;
					changeButton.setTitle(I18nMsgUtil.getI18nMsg().common_apply());
				}

				selectChanged();
			}

		});
		topLayout.addMember(dynamicForm);

		HLayout nullLayout = new HLayout();
		nullLayout.setWidth("*");
		topLayout.addMember(nullLayout);
		topLayout.addMember(changeButton);

		final HLayout tenLayout = new HLayout();
		tenLayout.setWidth(20);
		topLayout.addMember(tenLayout);

		changeButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// An empty grid stops here. Otherwise the hidden uid values of the selected rows
				// are joined with commas.
				if (userGrid.getRecordList().getLength() <= 0) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyDetail_7());
					return;
				}

				StringBuffer userids = new StringBuffer();
				for (ListGridRecord record : userGrid.getSelection()) {
					userids.append(record.getAttribute("uid") + ",");
				}

				// A length above 1 means at least one uid was appended. For example, uids 12 and
				// 40 build "12,40," and the trailing comma is cut to give "12,40". The booleans
				// passed are decryptProcess == 2, decryptProcess == 1 and the inverse of
				// isUseStrategy.
				if (userids.length() > 1) {
					userids.deleteCharAt(userids.length() - 1);
					DocSafeRemoteService.Util.getInstance().applyStrategy(userids.toString(), strategyid, decryptProcess == 2, decryptProcess == 1, !isUseStrategy, new AsyncCallback<Void>() {

						@Override
						public void onFailure(Throwable caught) {
							SC.say(caught.getMessage());
						}

						@Override
						public void onSuccess(Void result) {
							if (isUseStrategy)
								SC.say(I18nMsgUtil.getI18nMsg().StrategyDetail_8());
							else
								SC.say(I18nMsgUtil.getI18nMsg().StrategyDetail_9());

							// Reruns the filter editor's criteria to refresh the grid. The
							// data-arrived handler has already replaced the id entry with a new
							// timestamp, so these criteria differ from the last fetch.
							userGrid.filterByEditor();
							// Runs only on success. A failure shows the error message
							// instead.
							SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
						}
					});
				} else {
					// With no rows selected, the user must confirm a prompt chosen by mode, and
					// the call then passes null instead of a uid list.
					String message = I18nMsgUtil.getI18nMsg().StrategyDetail_10();
					if (isUseStrategy)
						message = I18nMsgUtil.getI18nMsg().StrategyDetail_11();
					SC.ask(message, new BooleanCallback() {

						@Override
						public void execute(Boolean value) {
							if (Boolean.TRUE.equals(value)) {
								DocSafeRemoteService.Util.getInstance().applyStrategy(null, strategyid, decryptProcess == 2, decryptProcess == 1, !isUseStrategy, new AsyncCallback<Void>() {

									@Override
									public void onFailure(Throwable caught) {
									}

									@Override
									public void onSuccess(Void result) {
										if (isUseStrategy)
											SC.say(I18nMsgUtil.getI18nMsg().StrategyDetail_8());
										else
											SC.say(I18nMsgUtil.getI18nMsg().StrategyDetail_9());

										userGrid.filterByEditor();
										SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
									}
								});
							}
						}
					});
				}
			}
		});

		ringthLayout.addMember(topLayout);

		VStack main = new VStack(5);

		MiscUtil.setProperties(main, "width:100%;height:100%;");
		DataSource ds = DataSource.get("sm_strategydetail");
		userGrid = new ListGrid();
		// The filter editor is on so that selectChanged and the click handler can read and rewrite
		// its criteria. Rows are chosen by checkbox, and each click toggles one row without
		// clearing the others.
		userGrid.setShowFilterEditor(true);
		userGrid.setCanSort(false);
		userGrid.setCanFreezeFields(true);
		userGrid.setWidth("98%");
		userGrid.setHeight("98%");
		userGrid.setCellHeight(22);
		userGrid.setDataPageSize(40);
		userGrid.setDataSource(ds);
		userGrid.setShowRowNumbers(true);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		userGrid.setSelectionType(SelectionStyle.SIMPLE);

		// The id and strategyid columns are one pixel wide and filter with equals; they hold the
		// criteria entries that the handlers rewrite.
		ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.EQUALS);
		ListGridField strategyidField = new ListGridField("strategyid", "strategyid", 1);
		strategyidField.setFilterOperator(OperatorId.EQUALS);
		// Hidden from view, but the button reads it to build the uid list.
		ListGridField uidField = new ListGridField("uid", "uid", 1);
		uidField.setHidden(true);
		ListGridField nameField = new ListGridField("username", I18nMsgUtil.getI18nMsg().common_field_username(), 100);
		nameField.setShowHover(true);
		ListGridField mijiField = new ListGridField("miji", I18nMsgUtil.getI18nMsg().common_field_dense(), 80);
		CodeUtil.setCodeMap(mijiField, "secretlevel");
		ListGridField jxjbhField = new ListGridField("machineid", I18nMsgUtil.getI18nMsg().common_field_machineid(), 60);
		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil.getI18nMsg().common_field_machinename());
		jxjmField.setShowHover(true);
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg().common_field_ip());
		ipField.setDefaultFilterValue(".");
		ipField.setShowHover(true);
		ListGridField deptField = new ListGridField("code", I18nMsgUtil.getI18nMsg().common_field_deptname(), 120);
		// The department filter matches codes by prefix.
		deptField.setFilterOperator(OperatorId.STARTS_WITH);
		CodeUtil.setDept(deptField, true);

		ListGridUtil.setListGridFieldAlignLeft(nameField, mijiField, jxjbhField, jxjmField, ipField, deptField);

		userGrid.setFields(new ListGridField[] { idField, strategyidField, uidField, nameField, mijiField, jxjbhField, jxjmField, ipField, deptField });

		// After each fetch, the id entry in the filter editor criteria is swapped for a fresh
		// timestamp while the strategyid entry is kept. As a result, the next filterByEditor after
		// an apply differs from the previous request.
		userGrid.addDataArrivedHandler(new DataArrivedHandler() {

			@Override
			public void onDataArrived(DataArrivedEvent event) {
				Criteria criteria = userGrid.getFilterEditorCriteria();
				if (criteria == null || criteria.getAttributeAsJavaScriptObject("criteria") == null) {
					return;
				}
				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "equals");

				List criteriaList = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
				List tempList = new ArrayList();
				for (Object criteriaMap : criteriaList) {
					if (((Map) criteriaMap).get("fieldName") == null || ((Map) criteriaMap).get("fieldName").toString().equals("id")) {
						tempList.add(criteriaMap);
					}
				}
				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}
				criteriaList.add(map);

				criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criteriaList.toArray()));
				userGrid.setFilterEditorCriteria(criteria);
			}
		});

		// The initial load uses id 1 and strategyid "0,0,0", the same value selectChanged uses
		// while no strategy is picked.
		Criteria criteria = new Criteria();
		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("value", 1);
		map.put("fieldName", "id");
		map.put("operator", "equals");
		Map map2 = new HashMap();
		map2.put("value", "0,0,0");
		map2.put("fieldName", "strategyid");
		map2.put("operator", "equals");
		list.add(map);
		list.add(map2);
		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list.toArray()));
		userGrid.filterData(criteria);

		main.addMember(userGrid);
		ringthLayout.addMember(main);
		this.addMember(ringthLayout);
	}

	/**
	 * This panel uses no parameters.
	 */
	@Override
	public void setParams(Object... args) {
	}

	/**
	 * Performs the same criteria rebuild as the record click handler, run after the radio changes.
	 * While strategyid is still -1 it uses "0,0,0", matching the initial load. Otherwise the radio
	 * value only changes the leading mode digit, so "1,3,0" becomes "2,3,0".
	 */
	private void selectChanged() {
		Criteria criteria = userGrid.getFilterEditorCriteria();
		if (criteria == null) {
			return;
		}
		List criteriaList = JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
		if (criteria.getAttributeAsJavaScriptObject("criteria") != null) {
			List tempList = new ArrayList();
			for (Object criteriaMap : criteriaList) {
				if (((Map) criteriaMap).get("fieldName") == null || ((Map) criteriaMap).get("fieldName").toString().equals("strategyid")
						|| ((Map) criteriaMap).get("fieldName").toString().equals("id")) {
					tempList.add(criteriaMap);
				}
			}
			for (Object tempMap : tempList) {
				criteriaList.remove(tempMap);
			}
			Map map = new HashMap();
			map.put("value", System.currentTimeMillis());
			map.put("fieldName", "id");
			map.put("operator", "equals");
			strategyMap.put("fieldName", "strategyid");
			strategyMap.put("operator", "equals");
			if (strategyid == -1)
				strategyMap.put("value", "0,0,0");
			else {
				if (isUseStrategy)
					strategyMap.put("value", "1," + strategyid + "," + decryptProcess);
				else
					strategyMap.put("value", "2," + strategyid + "," + decryptProcess);
			}

			criteriaList.add(map);
			criteriaList.add(strategyMap);
			criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criteriaList.toArray()));
			userGrid.filterData(criteria);
		}
	}

}
