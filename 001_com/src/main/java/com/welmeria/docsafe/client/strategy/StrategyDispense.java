/*
 * Assigns strategies to a department or user picked from the tree on the left, showing all
 * strategies in tabbed grids (process, system, level, parameter, plus decrypt process when that
 * module is present) and the resulting applied set in a grouped list on the right. A tree click
 * stores the node in currentNodeId and type and clears every row flag; getGroup and
 * setListGridAttribute then fetch the node's strategy group and its own apply/not-apply choices
 * from the sm_strategy data source and rebuild the applied list from those flags. Ticking apply or
 * not-apply on a row goes through apply and notApply, which keep two rules: one parameter strategy
 * per partition (id / 10000), and one row from each process/decrypt-process pair (ids 500000
 * apart). The apply buttons turn the flags into an id-to-code map for the remote service, and the
 * two export buttons open dialogs that ask the server for a file name and open it. init must run
 * before show, because show uses the tree that init builds.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.TransferImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.SpacerItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.CustomValidator;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.ChangeEvent;
import com.smartgwt.client.widgets.grid.events.ChangeHandler;
import com.smartgwt.client.widgets.grid.events.ChangedEvent;
import com.smartgwt.client.widgets.grid.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DeptTreeClickListener;
import com.welmeria.docsafe.client.util.DeptUserTree;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the department/user tree, so the tree's click callbacks land in
 * deptClickListener and userClickListener below; all widgets are fields because the handlers and
 * remote callbacks reach them long after construction.
 */
public class StrategyDispense extends HLayout implements IMenuPanel, DeptTreeClickListener {
	/**
	 * Built in leftPanelAdd and re-initialised on every show.
	 */
	private DeptUserTree deptUserTree;

	/**
	 * Each of these five grids holds every strategy of one type; their records carry the flags
	 * apply, notapply, group, isapply and disableApply that drive the colouring, the applied list
	 * and the map sent to the server.
	 */
	private ListGrid processListGrid; // 流程
	private ListGrid systemListGrid;// 系统
	private ListGrid levelListGrid; // 等级
	private ListGrid parameterListGrid;// 参数
	private ListGrid decryptProcessListGrid;// 流程解密

	/**
	 * Right-hand list of what is currently in effect, grouped by type; a row is added when a
	 * source record's isapply turns true and removed when it turns false.
	 */
	private ListGrid strategyToListGrid; // 已应用策略

	/**
	 * The selected tab's title decides which grid and which rules apply and notApply use, so each
	 * tab title must equal the matching strategy type string.
	 */
	private TabSet tabSet;
	/**
	 * Holds the localised "user" or "department" string of the current node; it is compared by
	 * equals and sent to the server, and stays null until the first tree click or the
	 * default-department callback.
	 */
	String type;
	/**
	 * Shows the name of the current tree node.
	 */
	StaticTextItem messageItem;
	/**
	 * Enabled only while a department is the current node; its value is sent with every apply.
	 */
	CheckboxItem containDeptItem;
	/**
	 * Like containDeptItem, enabled only for department nodes and sent with the apply request.
	 */
	private CheckboxItem appuserItem;// 应用到部门用户
	/**
	 * Its "group" item holds the id of the strategy group chosen for the node; applyStrategy sends
	 * that id beside the strategy map.
	 */
	DynamicForm groupForm; // 策略分组
    /**
     * Department code or user id (as a string) of the node being edited; apply and apply-to do
     * nothing while it is null.
     */
    private String currentNodeId; // 当前在树中选中的节点ID
	/**
	 * Kept as a field so the apply-to success callback can read the user names selected in the
	 * dialog.
	 */
	private DeptUserSelectDialog applyToDialog; // 应用到其他用户
	/**
	 * Builds the tree on the left and the strategy panels on the right; the order of the two calls
	 * is the order of the members in this HLayout.
	 */
	public void init() {
		MiscUtil.setProperties(this, "width:100%");
		// 添加左侧部门用户树面板
		leftPanelAdd();
		// Besides building widgets, this starts loading the strategy list and the default
		// department from the server.
		rightPanelAdd();
	}

	@Override
	public void show() {
		// Re-initialises the tree on every show, then reloads the grids for whatever node was
		// current.
		deptUserTree.init();
		super.show();
		// Passing id 0 keeps the stored node and only reloads its flags; the same holds for the
		// no-argument department listener below.
		if (type.equals(I18nMsgUtil.getI18nMsg().user())) {
			userClickListener(0, "");
		} else if (type.equals(I18nMsgUtil.getI18nMsg().department())) {
			deptClickListener();
		}
	}
	/**
	 * The section's header controls hold the tree's search panel, and the section cannot collapse,
	 * so the tree is always visible.
	 */
	private void leftPanelAdd() {
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:25%;height:100%;showResizeBar:true");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().department()
				+ ";expanded:true;canCollapse:false");
		left.setSections(section);
		deptUserTree = new DeptUserTree();
		section.setItems(deptUserTree);
		section.setControls(deptUserTree.getFindPanel());
		this.addMember(left);
		// Without this registration, tree clicks would never reach deptClickListener or
		// userClickListener.
		deptUserTree.addDeptTreeClickListener(this);
	}

	/**
	 * Lays out three rows on the right: the current-node text with the four action buttons, the
	 * strategy-group selector, and the strategy window, a transfer button and the applied-strategy
	 * window side by side.
	 */
	private void rightPanelAdd() {
		SectionStack rightStack = new SectionStack();
		MiscUtil.setProperties(rightStack, "width:*;height:100%");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(section, "title:"
				+ I18nMsgUtil.getI18nMsg().StrategyDispense_1()
				+ ";expanded:true;canCollapse:false");
		VStack main = new VStack(5);
		MiscUtil.setProperties(main, "width:100%;height:100%;");
		HStack layout1 = new HStack();
		MiscUtil.setProperties(layout1, "width:98%;height:30;");
		HStack layout11 = new HStack();
		MiscUtil.setProperties(layout11, "width:67%;height:100%;");
		layout11.setLayoutTopMargin(10);
		layout11.setLayoutLeftMargin(10);
		HStack layout12 = new HStack(15);
		MiscUtil.setProperties(layout12, "width:31%;height:100%;");
		layout12.setLayoutAlign(Alignment.CENTER);
		layout12.setLayoutTopMargin(10);
		layout1.addMember(layout11);
		layout1.addMember(layout12);
		HStack layout2 = new HStack(1);
		MiscUtil.setProperties(layout2, "width:98%;height:20;");
		HStack layout21 = new HStack();
		layout21.setLayoutLeftMargin(10);
		MiscUtil.setProperties(layout21, "width:67%;height:100%;");
		HStack layout23 = new HStack();
		MiscUtil.setProperties(layout23, "width:31%;height:100%;");
		layout21.addMember(initStrategyGroupToPanel());
		layout2.addMember(layout21);
		layout2.addMember(layout23);
		// Third row splits 63% / 4% / 31% so the narrow middle column holds the transfer button
		// between the two windows.
		HStack layout3 = new HStack();
		MiscUtil.setProperties(layout3, "width:98%;height:*;");
		HStack layout31 = new HStack();
		MiscUtil.setProperties(layout31, "width:63%;height:99%;");
		VStack layout32 = new VStack(20);
		layout32.setLayoutAlign(Alignment.CENTER);
		MiscUtil.setProperties(layout32, "width:4%;");
		layout32.setHeight(30);
		HStack layout33 = new HStack();
		MiscUtil.setProperties(layout33, "width:31%;height:99%;");
		layout3.addMember(layout31);
		layout3.addMember(layout32);
		layout3.addMember(layout33);
		// Both windows are fixed in place; their contents come from initStrategyPanel and
		// initStrategyToPanel, which also create the grids that later code relies on.
		Window window1 = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyDispense_2(), initStrategyPanel(), "100%", "95%", 5, 0);
		Window window2 = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyDispense_3(), initStrategyToPanel(), "100%", "95%", 0, 0);
		window1.setCanDragReposition(false);
		window1.setCanDragResize(false);
		window2.setCanDragReposition(false);
		window2.setCanDragResize(false);

		layout31.addMember(window1);
		layout33.addMember(window2);
		// Sends the current flags for the selected node to the server.
		IButton applyButton = new IButton();
		MiscUtil.setProperties(applyButton, "title:"+ I18nMsgUtil.getI18nMsg().common_apply()+ ";width:60;");
		applyButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				applyStrategy();
				// 应用
			}
		});
		// Opens a selector to send the same flags to other users and departments.
		IButton applyToButton = new IButton();
		MiscUtil.setProperties(applyToButton, "title:"+ I18nMsgUtil.getI18nMsg().common_apply_to()+ ";width:60;");
		applyToButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				applyStrategyTo();
			}
		});
		IButton exportButton = new IButton();
		MiscUtil.setProperties(exportButton, "title:"+ I18nMsgUtil.getI18nMsg().StrategyDispense_4()+ ";width:60;");
		exportButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				exportStrategy();
			}
		});
		// Exports the level strategy for the selected user.
		IButton levelExportButton = new IButton();
		MiscUtil.setProperties(levelExportButton, "title:"+ I18nMsgUtil.getI18nMsg().StrategyDispense_5()+ ";width:60;");
		levelExportButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				levelExportButton();
			}
		});
		String message = I18nMsgUtil.getI18nMsg().common_current_object();
		messageItem = new StaticTextItem("message", message);
		messageItem.setWrap(false);
		// Both checkboxes start unchecked and disabled; deptClickListener enables them when a
		// department becomes current, userClickListener disables them again.
		containDeptItem = new CheckboxItem("containDept", I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		containDeptItem.setValue(false);
		containDeptItem.setDisabled(true);
		appuserItem = new CheckboxItem("appuser", I18nMsgUtil.getI18nMsg().StrategyDispense_6());
		appuserItem.setValue(false);
		appuserItem.setDisabled(true);
		DynamicForm messageForm = new DynamicForm();
		messageForm.setWrapItemTitles(false);
		// Seven columns leave room for the message, both checkboxes with their titles, and a
		// trailing spacer on one line.
		messageForm.setNumCols(7);
		MiscUtil.setProperties(messageForm, "width:300;height:99%;");
		messageForm.setFields(messageItem, containDeptItem, appuserItem,new SpacerItem());
		layout11.addMember(messageForm);
		layout12.addMember(applyButton);
		layout12.addMember(applyToButton);
		layout12.addMember(exportButton);
		layout12.addMember(levelExportButton);
		main.addMember(layout1);
		main.addMember(layout2);
		main.addMember(layout3);
		// The arrow button takes selected rows out of the applied list, undoing the apply tick in
		// the source grid and running the same fallback rules as unticking apply there.
		TransferImgButton leftButton = new TransferImgButton(
				TransferImgButton.LEFT);
		// 去掉已应用策略
		leftButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Only rows whose apply flag is true are handled; a row that sits in the list only
				// through its group (apply false) is left alone, so group-derived entries cannot
				// be removed here.
				ListGridRecord[] selectListGridRecord = strategyToListGrid
						.getSelection();
				for (ListGridRecord record : selectListGridRecord) {
					if (record.getAttributeAsBoolean("apply")) {
						// 触发取消应用事件
						String recordtype = record.getAttribute("type");
						// The record's own type, not the selected tab, picks the source grid, so
						// this works whichever tab is showing.
						setRecordAttribute(getListGridByType(recordtype), record, "apply", false);
						setRecordAttribute(strategyToListGrid, record, "apply", false);
						// 参数策略取消应用后改选同分区的分组策略
						if (recordtype.equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())) {
							if (!record.getAttributeAsBoolean("group")) {
								// 不应用原来策略
								notSelectStrategy(record);
								selectGroupParaBySort(record);
							}
							setDisableApplyPara(record, false);
						} else if (recordtype.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())) {
							// 非组合解密和流程解密处理
							notSelectApplyProcess(record, false);
						} else if (recordtype.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
							// 组合解密和普通流程解密处理
							notSelectApplyProcess(record, true);
						} else if (!record.getAttributeAsBoolean("group")) {
							// System and level rows leave the list only when not in the group; a
							// group row stays listed because the group still applies it.
							notSelectStrategy(record);
						}
					}
				}
			}
		});

		layout32.addMember(leftButton);
		section.setItems(main);
		rightStack.setSections(section);
		this.addMember(rightStack);
		// 默认当前部门信息树根节点
		DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {

			@Override
			public void onSuccess(String[][] result) {
				deptClickListener(result[0][5], result[0][1]);
			}

			public void onFailure(Throwable caught) {

				// A failed lookup only shows the error text; no node becomes current.
				SC.say(caught.getMessage());

			}
		});

	}

	/**
	 * Tabs are added in the order process, system, level, parameter, then decrypt process, and
	 * that order is what getTabSetIndexByType's indices 0 to 4 assume.
	 */
	private HLayout initStrategyPanel() {
		HLayout leftPanel = new HLayout();
		MiscUtil.setProperties(leftPanel, "width:100%;height:320;");
		tabSet = new TabSet();
		tabSet.setTabBarPosition(Side.TOP);
		tabSet.setTabBarAlign(Side.LEFT);
		tabSet.setHeight100();
		Tab processTab = new Tab(
				I18nMsgUtil.getI18nMsg().strategy_type_process());
		Tab systemTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_system());
		Tab levelTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_level());
		Tab parameterTab = new Tab(
				I18nMsgUtil.getI18nMsg().strategy_type_parameter());
		// Decrypt-process tab is created up front but added only when the server reports the
		// module; its grid is built and filled either way.
		final Tab decryptProcessTab = new Tab(
				I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess());
		Tab groupTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_group());
		tabSet.addTab(processTab);
		tabSet.addTab(systemTab);
		tabSet.addTab(levelTab);
		tabSet.addTab(parameterTab);
		// Asynchronous, so the decrypt tab can appear after the others are already showing.
		DocSafeRemoteService.Util.getInstance().isHasModule("DDecryptprocess", new AsyncCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					tabSet.addTab(decryptProcessTab);
				}
			}

			// On failure the decrypt tab is simply never added.
			@Override
			public void onFailure(Throwable caught) {

			}
		});

		leftPanel.addMember(tabSet);
		processListGrid = initListGrid();
		systemListGrid = initListGrid();
		levelListGrid = initListGrid();
		parameterListGrid = initListGrid();
		// Parameter rows are grouped by their sort field with every group open and fixed, so each
		// partition is always shown as its own block.
		parameterListGrid.setGroupStartOpen(GroupStartOpen.ALL);
		parameterListGrid.setGroupByField("sort");
		parameterListGrid.setCanCollapseGroup(false);
		decryptProcessListGrid = initListGrid();
		processTab.setPane(processListGrid);
		systemTab.setPane(systemListGrid);
		levelTab.setPane(levelListGrid);
		parameterTab.setPane(parameterListGrid);
		decryptProcessTab.setPane(decryptProcessListGrid);
		// Called after all five grids exist, since its callback writes into them.
		initStrategyRecord();

		return leftPanel;
	}

	/**
	 * Fetches every strategy with the criterion allStrategy = -1 and splits the rows by type
	 * string into the five grids.
	 */
	private void initStrategyRecord() {
		DataSource strategyDS = DataSource.get("sm_strategy");
		Criteria allStrategyCriteria = new Criteria("allStrategy", "-1");
		strategyDS.fetchData(allStrategyCriteria, new DSCallback() {

			public void execute(DSResponse response, Object rawData,
					DSRequest request) {
				Record[] recordArray = response.getData();
				List<Record> processList = new ArrayList<Record>();
				List<Record> systemList = new ArrayList<Record>();
				List<Record> levelList = new ArrayList<Record>();
				List<Record> parameterList = new ArrayList<Record>();
				List<Record> decryptprocessList = new ArrayList<Record>();
				List<Record> groupList = new ArrayList<Record>();
				// Rows whose type matches none of the five strings are put in no grid.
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
						decryptprocessList.add(record);
					}
				}
				// setData replaces each grid's contents, so a repeat call does not duplicate rows.
				processListGrid.setData(processList
						.toArray(new Record[processList.size()]));
				systemListGrid.setData(systemList
						.toArray(new Record[systemList.size()]));
				levelListGrid.setData(levelList
						.toArray(new Record[levelList.size()]));
				parameterListGrid.setData(parameterList
						.toArray(new Record[parameterList.size()]));
				decryptProcessListGrid.setData(decryptprocessList
						.toArray(new Record[decryptprocessList.size()]));
			}
		});
	}

	/**
	 * Shared factory for the five strategy grids; each grid's handlers close over the grid they
	 * were built with.
	 */
	private ListGrid initListGrid() {
		final ListGrid listGrid = new ListGrid() {
			@Override
			protected String getCellCSSText(ListGridRecord record, int rowNum,
					int colNum) {
				// Name cell is red once the row is in the applied list and grey when another row
				// in its partition or its process pair blocks it; red wins when both flags are
				// set.
				if (getFieldName(colNum).equals("name")) {
					if (record == null) {
						return super.getCellCSSText(record, rowNum, colNum);
					}
					if (record.getAttributeAsBoolean("isapply")) {
						return "color:#cc3333;"; // 已选中效果
					} else if (record.getAttributeAsBoolean("disableApply")) {
						return "color:#808080;";// 同一个分区下参数不可选
					} else {
						return super.getCellCSSText(record, rowNum, colNum);
					}
				} else if (getFieldName(colNum).equals("apply")) {
					if (record.getAttributeAsBoolean("apply")) {
						return "background-color:#99cc99;";// 应用绿色效果
					}
				} else if (getFieldName(colNum).equals("notapply")) {
					if (record.getAttributeAsBoolean("notapply")) {
						return "background-color:#cccccc;";// 不应用灰色效果
					}
				} else if (getFieldName(colNum).equals("group")) {
					if (record.getAttributeAsBoolean("group")) {
						return "background-color:#99ccff;";// 策略分组应用蓝色效果
				}
				}
				return super.getCellCSSText(record, rowNum, colNum);
			}
		};
		MiscUtil.setProperties(listGrid, "width:100%;height:100%;");
		listGrid.setCanReorderFields(true);
		listGrid.setShowHeader(true);
		// Rows sort by id, one row at a time is selectable, and a single click starts editing, so
		// one click toggles a checkbox.
		listGrid.setSortField("id");
		listGrid.setSelectionType(SelectionStyle.SINGLE);
        listGrid.setGroupIndentSize(60);
        listGrid.setEditEvent(ListGridEditEvent.CLICK);
		ListGridField nameLevel = new ListGridField("name", I18nMsgUtil.getI18nMsg().StrategyDispense_7());
		ListGridField idLevel = new ListGridField("id", "id");
		idLevel.setHidden(true);
		ListGridField typeLevel = new ListGridField("type", "type");
		typeLevel.setHidden(true);
		ListGridField sortField = new ListGridField("sort", "sort");
		sortField.setHidden(true);
		// 用于记录是否已经被种子安应用过
		ListGridField isapply = new ListGridField("isapply", "isapply");
		isapply.setType(ListGridFieldType.BOOLEAN);
		isapply.setHidden(true);
		// 用于记录是否可以被应用（处理同一清下面参数和流程策略处理）
		ListGridField disableApply = new ListGridField("disableApply",
				"disableApply");
		disableApply.setType(ListGridFieldType.BOOLEAN);
		disableApply.setHidden(true);
		// Read-only column showing a tick when the row belongs to the current strategy group.
		ListGridField group = new ListGridField("group", I18nMsgUtil.getI18nMsg().StrategyDispense_8());
		group.setWidth(70);
		group.setAlign(Alignment.CENTER);
		group.setCellFormatter(new CellFormatter() {
			@Override
			public String format(Object value, ListGridRecord record, int rowNum,
					int colNum) {
				// A null or false value leaves the cell empty.
				if (value != null && (Boolean) value) {
					return "√";
				} else {
					return null;
				}
			}
		});
		// Apply and not-apply are editable checkboxes that the handlers below keep mutually
		// exclusive.
		ListGridField applyField = new ListGridField("apply",I18nMsgUtil.getI18nMsg().StrategyDispense_9());
		applyField.setType(ListGridFieldType.BOOLEAN);
		applyField.setCanEdit(true);
	    applyField.setWidth(60);
	    applyField.setAlign(Alignment.CENTER);

	    ListGridField notApplyField = new ListGridField("notapply", I18nMsgUtil.getI18nMsg().StrategyDispense_10());
	    notApplyField.setType(ListGridFieldType.BOOLEAN);
	    notApplyField.setCanEdit(true);
	    notApplyField.setWidth(60);
	    notApplyField.setAlign(Alignment.CENTER);

	    // 应用改变时
	    applyField.addChangeHandler(new ChangeHandler(){

			@Override
			public void onChange(ChangeEvent event) {
				final Record record = listGrid.getRecord(event.getRowNum());
				// A blocked row cannot be ticked or unticked.
				if(record.getAttributeAsBoolean("disableApply")){
					event.cancel();
					return;
				}
				// 如果限制策略只能用四个已经选中四个应用流程
				if((Boolean)event.getValue()&&
						(tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_process())
								||
						tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess() ))){
					// Limit is checked only when ticking on in a process or decrypt-process tab;
					// unticking is never blocked.
					if(isLimitedBySimpleInternet()){
						// 取消当前操作
						event.cancel();
						return;
					}
				}
				// 更新当前选中的值
				setRecordAttribute(listGrid, record, "apply", (Boolean)event.getValue());
				setRecordAttribute(strategyToListGrid, record, "apply", (Boolean)event.getValue());
				// 由于是单选框设置成反面的值
				if((Boolean)event.getValue()){
					setRecordAttribute(listGrid, record, "notapply", false);
				}
				apply(record,(Boolean)event.getValue());
			}

	    });

	    // 取消应用
	    notApplyField.addChangedHandler(new ChangedHandler() {
		    public void onChanged(ChangedEvent event) {
		    	final Record record = listGrid.getRecord(event.getRowNum());
		    	// 更新当前选中的值
		    	setRecordAttribute(listGrid, record, "notapply", (Boolean)event.getValue());
		    	// 由于是单选框设置成反面的值
				if((Boolean)event.getValue()){
					setRecordAttribute(listGrid, record, "apply", false);
				}
				notApply(record,(Boolean)event.getValue());
		    }

		});
		// Hidden id, type, sort and flag fields are still needed because the code reads them from
		// each record.
		listGrid.setFields(idLevel, nameLevel, typeLevel, sortField, isapply,
				disableApply, group, applyField, notApplyField);
		// Double-click is a shortcut for ticking apply on a row not yet applied, with the same
		// block and limit checks as the change handler; it never unticks.
		listGrid.addRecordDoubleClickHandler(new RecordDoubleClickHandler() {
			public void onRecordDoubleClick(RecordDoubleClickEvent event) {
			    Record record = event.getRecord();
				if(record.getAttributeAsBoolean("disableApply")){
					return;
				}

				if(!record.getAttributeAsBoolean("apply")){
					//如果限制策略只能用四个已经选中四个应用流程
					if((tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_process())
							||
							tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess() ))
							&& isLimitedBySimpleInternet()){
						return;
					}
					// 更新当前选中的值
					setRecordAttribute(listGrid,record, "apply",true);
					setRecordAttribute(strategyToListGrid, record, "apply",true);
					setRecordAttribute(listGrid,record, "notapply",false);

					apply(record,true);
				}


			}
		});
		// Clicking a row selects the same record in the applied list, if it is there.
		listGrid.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {
			    Record record = event.getRecord();
				scrollToRow(1, record);
			}
		});

		return listGrid;
	}

	/**
	 * Group selector whose options come from the sm_strategygroup data source, storing the group
	 * id and showing its name; an empty choice is allowed.
	 */
	private DynamicForm initStrategyGroupToPanel() {
		groupForm = new DynamicForm();// 制定策略分组
		groupForm.setWidth100();
		groupForm.setWrapItemTitles(false);
		groupForm.setColWidths("10", "*");
		groupForm.setNumCols(2);
		StaticTextItem titleItem = new StaticTextItem();
		titleItem.setValue("<span style=\"color:#0066ff;\">" + I18nMsgUtil.getI18nMsg().StrategyDispense_11() + ":</span>");
		titleItem.setShowTitle(false);
		titleItem.setWrap(false);
		// 设置分组下拉选项
		final SelectItem groupItem = new SelectItem("group", I18nMsgUtil.getI18nMsg().StrategyDispense_11());
		groupItem.setAllowEmptyValue(true);
		groupItem.setOptionDataSource(DataSource.get("sm_strategygroup"));
		groupItem.setValueField("id");
		groupItem.setDisplayField("name");
		groupItem.setWidth(200);
		// 改变分组时应用当前分组，不保存

		groupItem.addChangedHandler(new com.smartgwt.client.widgets.form.fields.events.ChangedHandler() {
			public void onChanged(com.smartgwt.client.widgets.form.fields.events.ChangedEvent event) {
				setListGridAttribute("group",new Criteria("groupStrategy", groupItem.getValueAsString()),null);
			}
		});
		groupForm.setFields(groupItem);
		return groupForm;
	}

	/**
	 * Builds the applied-strategy list: headerless, grouped by type with every group open, all
	 * records drawn, rows 22 pixels high.
	 */
	private VLayout initStrategyToPanel() {
		VLayout rightPanel = new VLayout();
		MiscUtil.setProperties(rightPanel, "width:100%;height:320;");
		// 已应用策略列表
		strategyToListGrid = new ListGrid() {
			@Override
			protected String getCellCSSText(ListGridRecord record,int rowNum, int colNum) {
				// Narrow first column shows one of two images, chosen by whether the cell's base
				// style starts with "crm-Section".
				if (getFieldName(colNum).equals("aa")){
					if (getBaseStyle(record,rowNum,colNum).startsWith("crm-Section")) {
						return "background:url(" + GWT.getHostPageBaseURL()+ "images/in.png)";
					}else{
						return "background:url(" + GWT.getHostPageBaseURL()+ "images/in-false.png)";
					}
				} else {
					return super.getCellCSSText(record, rowNum, colNum);
				}
			}
		};
		MiscUtil.setProperties(strategyToListGrid, "width:100%;height:100%;");
		strategyToListGrid.setCanReorderFields(true);
		strategyToListGrid.setShowHeader(false);
		strategyToListGrid.setShowAllRecords(true);
		strategyToListGrid.setCellHeight(22);
		strategyToListGrid.setGroupStartOpen(GroupStartOpen.ALL);
		strategyToListGrid.setSortField("id");
		strategyToListGrid.setGroupByField("type");
		strategyToListGrid.setCanCollapseGroup(false);
		ListGridField aaField = new ListGridField("aa", "name");
		aaField.setWidth(20);
		ListGridField nameField = new ListGridField("name", "name");
		ListGridField idField = new ListGridField("id", "id");
		idField.setHidden(true);
		ListGridField typeField = new ListGridField("type", "type");
		typeField.setHidden(true);
		strategyToListGrid.setFields(aaField, idField, nameField, typeField);
		// Clicking an applied row switches to its type's tab and selects the source row.
		strategyToListGrid.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {
				final Record record = event.getRecord();
				scrollToRow(2, record);
			}
		});
		rightPanel.addMember(strategyToListGrid);
		return rightPanel;
	}

	/**
	 * 部门树面板点击事件
	 */
	public void deptClickListener() {
		// Reloads the flags for the stored node without changing it.
		deptClickListener(containDeptItem.getValueAsBoolean());
	}

	/**
	 *  部门树面板点击事件
	 */
	public void deptClickListener(String deptCode,String deptName) {
		// A null code keeps the stored node and only reloads; otherwise the department becomes
		// current and both checkboxes are reset to unchecked and enabled.
		if (deptCode != null) {
		    	currentNodeId = deptCode;
		    	type = I18nMsgUtil.getI18nMsg().department();
		        messageItem.setValue(deptName);
		        containDeptItem.setValue(false);
		        appuserItem.setValue(false);
		        containDeptItem.setDisabled(false);
		        appuserItem.setDisabled(false);
		    }
		deptClickListener(containDeptItem.getValueAsBoolean());
	}

	/**
	 *  部门树面板点击事件
	 */
	public void deptClickListener(boolean containDept) {
		// Every flag in every grid is cleared before the group and apply data arrive, so nothing
		// from the previous node is left over.
		clearListGridAttribute(true, true);
		getGroup("dept");

	}

	/**
	 * 用户树节点点击事件
	 */
	public void userClickListener(long userid, String userName) {
		// Id 0 keeps the stored node; a real id makes the user current and disables both
		// department-only checkboxes.
		if (userid != 0) {
	    	currentNodeId = String.valueOf(userid);
	    	type = I18nMsgUtil.getI18nMsg().user();
	        messageItem.setValue(userName);
	        containDeptItem.setValue(false);
	        appuserItem.setValue(false);
	        containDeptItem.setDisabled(true);
	        appuserItem.setDisabled(true);
	    }
		// Same full clear as for departments before loading this user's group.
		clearListGridAttribute(true, true);
		getGroup("user");
	}
	
	/**
	 * Builds the criteria key from the prefix, e.g. "dept" gives "deptStrategyGroup", and takes
	 * only the first returned record as the node's group.
	 */
	private void getGroup(final String type) {
		DataSource ds = DataSource.get("sm_strategy");
		Criteria groupStrategyCriteria = new Criteria(type + "StrategyGroup", currentNodeId);
		ds.fetchData(groupStrategyCriteria, new DSCallback() {
			
            public void execute(DSResponse response, Object rawData,
                    DSRequest request) {
            	// With a group, group flags are loaded first and the node's own choices second;
            	// without one, the selector is emptied and only the choices are loaded.
            	if (response.getData().length > 0) {
                	String groupid = response.getData()[0].getAttribute("id");
                	groupForm.setValue("group", groupid);
                	// Example: for a user the second criteria is "userStrategyApply" with the user
                	// id, which setListGridAttribute runs once the group rows are in.
                	setListGridAttribute("group", new Criteria("groupStrategy", groupid), new Criteria(type + "StrategyApply", currentNodeId));
                } else {
                	groupForm.setValue("group", (String)null);
                	setListGridAttribute("apply", null, new Criteria(type + "StrategyApply", currentNodeId));
                }
            }
		});
	}
	

	/**
	 * Runs one fetch in "group" or "apply" mode and turns the rows into per-type maps of id to
	 * that row's apply value before writing the flags.
	 */
	private void setListGridAttribute(final String type, Criteria groupCriteria, final Criteria applyCriteria) {
		DataSource ds = DataSource.get("sm_strategy");
        ds.fetchData(type.equals("group") ? groupCriteria : applyCriteria,
				new DSCallback() {
			
		            public void execute(DSResponse response, Object rawData,
		                    DSRequest request) {
		            	Record[] recordArray = response.getData();
		            	Map<Integer, Boolean> processMap = new HashMap<Integer, Boolean>();
		                Map<Integer, Boolean> systemMap = new HashMap<Integer, Boolean>();
		                Map<Integer, Boolean> levelMap = new HashMap<Integer, Boolean>();
		                Map<Integer, Boolean> parameterMap = new HashMap<Integer, Boolean>();
		                Map<Integer, Boolean> decryptprocessMap = new HashMap<Integer, Boolean>();
		                for (Record record : recordArray) {
		                    // Maps are keyed by integer id; when two rows share an id, the later
		                    // one wins.
		                    if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())) {
		                        processMap.put(record.getAttributeAsInt("id"),
		                                record.getAttributeAsBoolean("apply"));
		                    } else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_system())) {
		                        systemMap.put(record.getAttributeAsInt("id") ,
		                        		record.getAttributeAsBoolean("apply"));
		                    } else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_level())) {
		                        levelMap.put(record.getAttributeAsInt("id"),
		                        		record.getAttributeAsBoolean("apply"));
		                    } else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())) {
		                        parameterMap.put(record.getAttributeAsInt("id"),
		                        		record.getAttributeAsBoolean("apply"));
		                    } else if (record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())
		                    		|| record.getAttribute("type").equals("\u534a\u900f\u900f\u660e\u52a0\u5bc6")) {
		                    	decryptprocessMap.put(record.getAttributeAsInt("id"),
		                        		record.getAttributeAsBoolean("apply"));
		                    }
		                }
		                // Group mode writes group flags from the map, so a row is in the group
		                // only when the returned row's apply value is true.
		                if (type.equals("group")) {
		                	// Only the group-selector path arrives with no apply criteria, and
		                	// there just the group flags are cleared, keeping the user's ticks;
		                	// the tree-click path has already cleared everything.
		                	if (applyCriteria == null) {
			                	clearListGridAttribute(false, true);
		                	}
							setGroupAttribute(processListGrid, processMap);
		                   setGroupAttribute(systemListGrid, systemMap);
		                   setGroupAttribute(levelListGrid, levelMap);
		                   setGroupAttribute(parameterListGrid, parameterMap);
		                   setGroupAttribute(decryptProcessListGrid, decryptprocessMap);

		                   // With apply criteria this method calls itself in apply mode, so the
		                   // group flags are set first and the applied list is built only once,
		                   // after both loads.
		                   if(applyCriteria == null){
		                       // 给已应用策略赋值
		                       setStrategyToListGridData();
		                   }else{
		                	   setListGridAttribute("apply", null, applyCriteria);
		                   }
		                } else if (type.equals("apply")) {
		                	// Apply mode: a stored true ticks apply and a stored false ticks
		                	// not-apply.
		                	setApplyAttribute(processListGrid, processMap);
		                	setApplyAttribute(systemListGrid, systemMap);
		                	setApplyAttribute(levelListGrid, levelMap);
		                	setApplyAttribute(parameterListGrid, parameterMap);
		                	setApplyAttribute(decryptProcessListGrid, decryptprocessMap);
		                	// 给已应用策略赋值
		                	setStrategyToListGridData();
		    	            }
		            }
				});
	}

	/**
	 * Mode 1 goes from a strategy grid to the applied list; mode 2 goes from the applied list to
	 * the source grid and tab. Any other value does nothing.
	 */
	final void scrollToRow(int type, Record record) {
		if (type == 1) {
			strategyToListGrid.deselectAllRecords();
			// Index is negative when the record is not in the applied list; then the list is left
			// with nothing selected.
			int rowNum = strategyToListGrid.getRecordIndex(record);
			if (rowNum >= 0) {
				strategyToListGrid.scrollToRow(rowNum);
				strategyToListGrid.selectRecord(rowNum);
			}
		} else if (type == 2) {
			ListGrid listGrid = getListGridByType(record.getAttribute("type"));
			int rowNum = listGrid.getRecordIndex(record);
			if (rowNum >= 0) {
				// Selection in the tab being left is cleared before switching, so only the target
				// row is selected.
				getCurrentListGrid().deselectAllRecords();
				tabSet.selectTab(getTabSetIndexByType(record.getAttribute("type")));
				listGrid.scrollToRow(rowNum);
				listGrid.selectRecord(rowNum);
			}
		}
	}
	/**
	 * 如果种子是简化网络版，应用策略五个流程弹出提示
	 */
	private boolean isLimitedBySimpleInternet(){
		// Applies only when CodeUtil.SIMPLE_INTERNET is set; it counts applied process and
		// decrypt-process rows in the applied list and stops at the fifth. Example: with four
		// applied the loop ends at 4 and returns false, so a fifth may be added; with five it
		// shows the message and returns true.
		if(CodeUtil.SIMPLE_INTERNET){
			int processNum = 0;
			for(Record record:strategyToListGrid.getRecords()){
				if((record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())
						||
						record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess()))
						&& record.getAttributeAsBoolean("apply")){
					processNum++;
					if(processNum>=5){
						SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_12());
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}


	/**
	 * Branches on the selected tab's title, not the record's type, so it must run while the
	 * record's own tab is showing, as it does from the grid handlers.
	 */
	private void apply(Record record,boolean value){
		// 应用后的刷新始终是对当前列表而言【TODO 组合应用的不可用也应是当前列表】
		if(value){
			// 如果改策略是在sort相同的已经被应用的
			if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
				// 如果原来策略已经是应用的只是在设置应用顺序
				if(!record.getAttributeAsBoolean("isapply")){
					// The partition's currently applied row leaves the list before this one joins
					// it, keeping one per partition; when this row is already listed, only the
					// blocking below is refreshed.
					deSelectOtherParaBySort(record);
					selectStrategy(record);
				}
				// Other rows of the partition are blocked whether or not this row was already
				// listed.
				setDisableApplyPara(record, true);
			}else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
				// Process and decrypt-process rows go through the pair rules so that only one row
				// of a pair is listed.
				selectApplyProcess(record,false);
			} else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
				selectApplyProcess(record, true);
			} else {
				selectStrategy(record);
			}
		}else{
			// 参数策略中在应用顺序，选中当前的取消应用，则取消应用当前选择的策略
			if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
				// 如果原来策略只是顺序策略取消应用选择组合后的策略
				if(!record.getAttributeAsBoolean("group")){
					// Only a non-group parameter row leaves the list; its partition's first group
					// row then takes its place.
					notSelectStrategy(record);
					selectGroupParaBySort(record);
				}
				setDisableApplyPara(record, false);
			}else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
				notSelectApplyProcess(record,false);
			} else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
				notSelectApplyProcess(record, true);
			} else if(!record.getAttributeAsBoolean("group")){// 如果是分组策略选中的不能取消应用
				notSelectStrategy(record);
			}
		}
	}

	/**
	 * Handles the not-apply tick; ticking removes the row from the list, and unticking puts a
	 * group row back when nothing blocks it.
	 */
	private void notApply(Record record,boolean value){
		// 取消应用后的刷新始终是对当前列表而言【TODO 组合策略应用的灰色也应是当前列表】
		if(value){
			if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
				// 如果策略相同分区以应用那取消当前策略的同时选择优先使用分组策略
				if(record.getAttributeAsBoolean("isapply")){
					// In a parameter tab only a listed row is removed; its partition is enabled
					// again and falls back to another group row, never to this one, since
					// selectGroupParaBySort skips the current id.
					notSelectStrategy(record);
					setDisableApplyPara(record, false);
					selectGroupParaBySort(record);
				}
			}else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
				// 当前流程应用取消，普通流程应用取消选择普通流程，半透明组合应用取消选择组合流程
				selectNotApplyProcess(record,false);
			} else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
				// 组合解密，半透明综合应用取消选择组合解密流程，取消流程应用
				selectNotApplyProcess(record, true);
			} else {
				notSelectStrategy(record);
			}
		}else{
			// 参数时使用频率策略优先，流程频率策略优先
			if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
				// 如果Sort相同的已被应用则不能选择分组策略
				if(!record.getAttributeAsBoolean("disableApply") && record.getAttributeAsBoolean("group")){
					// An unblocked group row returns to the applied list once not-apply is
					// unticked.
					selectStrategy(record);
				}
			}else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
				notSelectNotApplyProcess(record,false);
			} else if (tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
				notSelectNotApplyProcess(record, true);
			} else if(record.getAttributeAsBoolean("group")){// 如果是分组策略选中的不能取消应用
				// For system and level tabs only a group row comes back, because without the group
				// nothing else applies it.
				selectStrategy(record);
			}
		}
	}

	// --------------------------------应用策略处理------------------------------

	/**
	 * 策略实现
	 */
	private void selectStrategy(Record record) {
		// 更新当前列表上显示,并且记录选中的上部面板可以覆盖
		selectStrategy(getCurrentListGrid(), record);
	}

	/**
	 * Does nothing when the record is already listed, so no row is added twice; otherwise it marks
	 * the row, adds it to the applied list and selects it there.
	 */
	private void selectStrategy(ListGrid listGrid, Record record) {
		// 选中时才应用到当前列表，但是取消策略时进行的动作作用到原来的列表【不加notSelectStrategy(Record)方法，避免两个LISTGRID对象】
		if(!record.getAttributeAsBoolean("isapply")){
			// 显示当前记录应用关系
			setRecordAttribute(listGrid, record, "isapply", true);
			// The list is ungrouped around addData and regrouped by type afterwards, so the new
			// row appears under its type.
			strategyToListGrid.ungroup();
			strategyToListGrid.addData(record);
			strategyToListGrid.groupBy("type");
			scrollToRow(1, record);
		}
	}

	/**
	 * 取消选中策略
	 */
	private void notSelectStrategy(Record record) {
		notSelectStrategy(getCurrentListGrid(), record);
	}

	/**
	 * Only a listed record is removed; it uses the same ungroup/regroup steps as adding.
	 */
	private void notSelectStrategy(ListGrid listGrid, Record record) {
		// 选中时才应用到当前列表，但是取消策略时进行的动作作用到原来的列表【不加selectStrategy(Record)方法，避免两个LISTGRID对象】
		if(record.getAttributeAsBoolean("isapply")){
			// 隐藏当前记录应用关系
			setRecordAttribute(listGrid, record, "isapply", false);
			strategyToListGrid.ungroup();
			strategyToListGrid.removeData(record);
			strategyToListGrid.groupBy("type");

		}
	}
	// 给已应用策略列表赋值
	private void setStrategyToListGridData(){
		RecordList recordList = new RecordList();// 给已选中应用赋值
		// 流程策略比较特殊，如果有应用优先，在普通流程策略和流程解密策略中去一个，如果没有应用，在分组解密和普通流程策略中去一个
        setProcessStrategyToListGridData(recordList);
        // 系统策略和等级策略，如果有应用优先；如果没有应用取分组策略
        setStrategyToListGridData(recordList, systemListGrid); //系统
        setStrategyToListGridData(recordList, levelListGrid);// 等级
        // 参数策略列表有点特殊
        setParaStrategyToListGridData(recordList, parameterListGrid);
        strategyToListGrid.ungroup();
        // Existing rows are removed one by one before setData installs the new list, with grouping
        // off during the swap.
        Record[] records = strategyToListGrid.getRecords();
        if (records.length > 0) {
        	 for (Record record : records) {
         	    strategyToListGrid.removeData(record);
         	}
		}
        strategyToListGrid.setData(recordList);
        strategyToListGrid.groupBy("type");
    }

	/**
	 * A row counts when apply is ticked, or when it is in the group and not-apply is not ticked.
	 * Example: group true, notapply false, apply false gives a listed row; group true with
	 * notapply true does not.
	 */
	private void setStrategyToListGridData(RecordList recordList, ListGrid listGrid) {

		for (ListGridRecord record : listGrid.getRecords()) {
			if (record.getAttributeAsBoolean("apply")
					|| (record.getAttributeAsBoolean("group")
							&&!record.getAttributeAsBoolean("notapply"))) {
				// isapply is written on the record without per-row refresh; the single redraw
				// afterwards repaints the whole grid.
				record.setAttribute("isapply", true);
				recordList.add(record);
			}
		}
		listGrid.redraw();
	}

    private void setProcessStrategyToListGridData(RecordList recordList) {
    	ListGridRecord[] processRecords = processListGrid.getRecords();
    	// Process and decrypt-process rows are paired by id (the 500000 offset); a process row
    	// without a decrypt partner is handled on its own. Priority per pair: applied process,
    	// applied decrypt, group process, group decrypt. Only one of each pair reaches the
    	// applied list.
    	for (int i = 0; i < processRecords.length; i++) {
    		// Example: process id 100 pairs with decrypt id 500100; a null partner means the
    		// process row is handled alone.
    		Record decryptRecord = getOhterProcessRecordById(processRecords[i], false);
    		if (processRecords[i].getAttributeAsBoolean("apply")) {
    			processRecords[i].setAttribute("isapply", true);
    			if (decryptRecord != null) {
    				decryptRecord.setAttribute("disableApply", true);
    			}
    			recordList.add(processRecords[i]);
    		}else if (decryptRecord != null && decryptRecord.getAttributeAsBoolean("apply")) {
    			decryptRecord.setAttribute("isapply", true);
    			processRecords[i].setAttribute("disableApply", true);
    			recordList.add(decryptRecord);
        	}else  if (processRecords[i].getAttributeAsBoolean("group")
					&&!processRecords[i].getAttributeAsBoolean("notapply")) {
				processRecords[i].setAttribute("isapply", true);
				recordList.add(processRecords[i]);
			}else if (decryptRecord != null && decryptRecord.getAttributeAsBoolean("group")
					&&!decryptRecord.getAttributeAsBoolean("notapply")) {
				decryptRecord.setAttribute("isapply", true);
				recordList.add(decryptRecord);
			}
		}
    	// Both grids are redrawn because flags were set on rows of each without per-row refresh.
    	processListGrid.redraw();
    	decryptProcessListGrid.redraw();
    }

    /**
     * Keeps one row per partition key id / 10000 (ids 30001 and 30099 share key 3); an applied row
     * always replaces the entry, and a group row fills a key only when it is still empty.
     */
    private void setParaStrategyToListGridData(RecordList recordList, ListGrid listGrid) {
    	Map<Integer,Record> sortRecordMap = new HashMap<Integer, Record>();
		for (ListGridRecord record : listGrid.getRecords()) {
			// 按照优先级:应用>分组
			if (record.getAttributeAsBoolean("apply")) {
				sortRecordMap.put(record.getAttributeAsInt("id") / 10000, record);
				// An applied row also blocks the other rows of its partition.
				setDisableApplyPara(record, true);
			}else if (record.getAttributeAsBoolean("group")
						&&!record.getAttributeAsBoolean("notapply")
						&&!sortRecordMap.containsKey(record.getAttributeAsInt("id") / 10000)) {
				sortRecordMap.put(record.getAttributeAsInt("id") / 10000, record);
			}
		}
		// Only the single winner per partition is marked and added.
		for (Record record : sortRecordMap.values()) {
			record.setAttribute("isapply", true);
			recordList.add(record);
		}
		listGrid.redraw();
	}

    /**
	 * 部门树点击后初始化ListGrid信息
	 */
	private void clearListGridAttribute(boolean clearApply,boolean clearGroup) {
		clearListGridAttribute(processListGrid, clearApply, clearGroup);
		clearListGridAttribute(systemListGrid, clearApply, clearGroup);
		clearListGridAttribute(levelListGrid, clearApply, clearGroup);
		clearListGridAttribute(parameterListGrid, clearApply, clearGroup);
		clearListGridAttribute(decryptProcessListGrid, clearApply, clearGroup);
	}

	/**
	 * Writes attributes directly without refreshing rows; callers redraw when they rebuild the
	 * applied list.
	 */
	private void clearListGridAttribute(ListGrid listGrid,boolean clearApply,boolean clearGroup) {
		for (ListGridRecord record : listGrid.getRecords()) {
			if (clearApply) {
				record.setAttribute("apply", false);
				record.setAttribute("notapply", false);
			}
			if(clearGroup){
				record.setAttribute("group", false);
			}
			record.setAttribute("isapply", false);
			record.setAttribute("disableApply", false);
			if (!record.getEnabled()) {
				record.setEnabled(true);
			}
		}
	}

	/**
	 * 策略分组策略赋值在SmartGWT中通过对数据集进行操作
	 */
	private void setGroupAttribute(ListGrid listGrid, Map<Integer, Boolean> map) {
		if (!map.isEmpty()) {
			RecordList recordList = listGrid.getRecordList();
			for (Integer id : map.keySet()) {
				Record record = recordList.find("id", id);
				if (record == null) {
					continue;
				}
				if (map.get(id)) {
					record.setAttribute("group", true);
				} else {
					record.setAttribute("group", false);
				}
			}
		}
	}

	/**
	 * 设置应用策略
	 */
	private void setApplyAttribute(ListGrid listGrid, Map<Integer, Boolean> map) {
		if (!map.isEmpty()) {
			RecordList recordList = listGrid.getRecordList();
			for (Integer id : map.keySet()) {
				if (recordList.find("id", id) == null) {
					continue;
				}
				Record record = recordList.find("id", id);
				if (map.get(id)) {
					record.setAttribute("apply", true);
					record.setAttribute("notapply", false);
				} else {
					record.setAttribute("apply", false);
					record.setAttribute("notapply", true);
				}
			}
		}
	}

	/**
	 * What the export takes as its first argument: the id of the node chosen in the tree, as the
	 * export buttons pass it.
	 */
	String getStrategyMap() {
		return currentNodeId;
	}

	/**
	 * 赋值strategyMap
	 */
	private void setStrategyMap(Map<Long, Long> strategyMap, ListGrid listGrid,boolean isDecypt) {
		for (ListGridRecord record : listGrid.getRecords()) {
			if (record.getAttributeAsBoolean("apply")) {
				// Ids are read as strings and parsed with Long.valueOf; an entry for the same id
				// written by an earlier grid is overwritten.
				strategyMap.put(Long.valueOf(record.getAttributeAsString("id")), isDecypt ? 11L : 1L);
			} else if (record.getAttributeAsBoolean("notapply")) {
				strategyMap.put(Long.valueOf(record.getAttributeAsString("id")), isDecypt ? 10L : 0L);
		}
	}
	}





@SuppressWarnings("unchecked")
private void applyStrategy() {
	// Without a current node and type the button silently does nothing.
	if (currentNodeId == null || type == null) {
		return;
	}

	Map<Long, Long> strategyMap = new HashMap<Long, Long>();
	// The decrypt grid is passed last with its flag set, so its rows get the 11/10 codes.
	setStrategyMap(strategyMap, processListGrid, false);
	setStrategyMap(strategyMap, systemListGrid, false);
	setStrategyMap(strategyMap, levelListGrid, false);
	setStrategyMap(strategyMap, parameterListGrid, false);
	setStrategyMap(strategyMap, decryptProcessListGrid, true);
	// Sends node id, node kind, both checkbox values, the map and the selected group id; only the
	// outcome message is shown, and the grids are not reloaded.
	DocSafeRemoteService.Util.getInstance().applyStrategy(currentNodeId, type, containDeptItem.getValueAsBoolean(),
			appuserItem.getValueAsBoolean(), strategyMap, groupForm.getValueAsString("group"), new AsyncCallback() {
			  @Override
			public void onSuccess(Object result) {
				SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_13());
			}

			@Override
			public void onFailure(Throwable caught) {
				SC.say(caught.getMessage());
			}
		});

}

/**
 * 打开用户部门选择框，保存选中结果
 */
private void applyStrategyTo() {
	if (currentNodeId == null || type == null) {
		return;
	}
	final Map<Long, Long> strategyMap = new HashMap<Long, Long>();
	setStrategyMap(strategyMap, processListGrid, false);
	setStrategyMap(strategyMap, systemListGrid, false);
	setStrategyMap(strategyMap, levelListGrid, false);
	setStrategyMap(strategyMap, parameterListGrid, false);
	setStrategyMap(strategyMap, decryptProcessListGrid, true);
	applyToDialog = new DeptUserSelectDialog(
			new DeptUserSelectListener() {
				// The dialog supplies target user and department ids and its own checkbox values;
				// no group id is sent on this path.
				public void selectListener(List<Long> userIds, List<Long> deptIds,
						boolean containDept, boolean appuser) {
					DocSafeRemoteService.Util.getInstance().applyStrategy(
							userIds, deptIds, containDept, appuser, strategyMap,
							new AsyncCallback<Void>() {

								public void onSuccess(Void result) {
									SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_13());
									// Reads the names from the applyToDialog field, which is why
									// the dialog is kept as a field.
									SysLogUtil.strategyApplyLog(applyToDialog.getUserNames());
								}

								public void onFailure(Throwable caught) {
									GWT.log(caught.getMessage(), caught);
									SC.say(caught.getMessage());
								}
							});
				}

			});
	applyToDialog.show();
}

/** 导出策略 */
private void exportStrategy() {
	if (type.equals(I18nMsgUtil.getI18nMsg().department())) {
		SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_14());
		return;
	}
	// The server answers null when export is not possible, the text of StrategyDispense_16 for a
	// second refusal case, and any other value opens the dialog; a failed call is ignored.
	DocSafeRemoteService.Util.getInstance().canExportStrategy(currentNodeId, new AsyncCallback<String>() {
		public void onFailure(Throwable caught) {

		}

		@Override
		public void onSuccess(String result) {
			if (result == null) {
				SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_15());
			} else if (result.equals(I18nMsgUtil.getI18nMsg().StrategyDispense_16())) {
				SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_17());
			} else {
				final Dialog dialog = new Dialog();
				dialog.setTitle(I18nMsgUtil.getI18nMsg().StrategyDispense_18());
				dialog.setIsModal(true);
				dialog.setWidth(350);
				dialog.setHeight(300);
				dialog.setMembersMargin(20);

				final DynamicForm form = new DynamicForm();
				form.setWrapItemTitles(false);
				// Radio value "0" means no date range and "1" means a range; the change handler
				// below switches the date fields accordingly.
				final RadioGroupItem datelimit = new RadioGroupItem("datelimit", I18nMsgUtil.getI18nMsg().StrategyDispense_19());
				datelimit.setWidth(120);
				datelimit.setRequired(true);
				datelimit.setVertical(false);
				LinkedHashMap datelimitMap = new LinkedHashMap();
				datelimitMap.put("0", I18nMsgUtil.getI18nMsg().StrategyDispense_20());
				datelimitMap.put("1", I18nMsgUtil.getI18nMsg().StrategyDispense_21());
				datelimit.setValueMap(datelimitMap);
				// Passes anything while "0" is chosen; otherwise the value must parse as
				// yyyy-MM-dd, and a parse exception makes it fail with the message set just
				// before.
				CustomValidator dateValidator = new CustomValidator() {
					DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");

					@Override
					protected boolean condition(Object value) {
						if (datelimit.getValue().equals("0")) {
							return true;
						}
						setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyDispense_22());
						try {
							dateTimeFormat.parse((String) value);
							return true;
						} catch (Exception e) {
							return false;
						}
					}
				};
				// Both date fields start disabled because the form starts on "0".
				final TextItem validdateb = new TextItem("validdateb", I18nMsgUtil.getI18nMsg().StrategyDispense_23());
				validdateb.setDisabled(true);
				validdateb.setValidators(dateValidator);
				final TextItem validdatee = new TextItem("validdatee", I18nMsgUtil.getI18nMsg().StrategyDispense_24());
				validdatee.setDisabled(true);
				validdatee.setValidators(dateValidator);
				// Options come from CodeUtil's "offlinevertype" code map; the current value is
				// filled in asynchronously from the session below.
				SelectItem offlinevertype = new SelectItem("offlinevertype", I18nMsgUtil.getI18nMsg().StrategyDispense_25());
				offlinevertype.setRequired(true);
				CodeUtil.setCodeMap(offlinevertype, "offlinevertype");

				PasswordItem password = new PasswordItem("password", I18nMsgUtil.getI18nMsg().StrategyDispense_26());
				password.setRequired(true);
				datelimit.addChangedHandler(new com.smartgwt.client.widgets.form.fields.events.ChangedHandler() {
					public void onChanged(com.smartgwt.client.widgets.form.fields.events.ChangedEvent event) {
						// Choosing "0" clears, disables and un-requires both dates; choosing "1"
						// enables and requires them and pre-fills today and a date 30 days later.
						if (event.getValue().equals("0")) {
							validdateb.setRequired(false);
							validdatee.setRequired(false);
							validdateb.setDisabled(true);
							validdatee.setDisabled(true);
							form.setValue("validdateb", "");
							form.setValue("validdatee", "");
						} else {
							validdateb.setRequired(true);
							validdatee.setRequired(true);
							validdateb.setDisabled(false);
							validdatee.setDisabled(false);

							DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");
							Date date = new Date();
							form.setValue("validdateb", dateTimeFormat.format(date));
							// Each 15-day term is 1,296,000,000 ms, which fits in an int, and both
							// are added to the long from getTime, so the sum is 2,592,000,000 ms,
							// i.e. 30 days, without overflow.
							date.setTime(date.getTime() + 15 * 24 * 60 * 60 * 1000
									+ 15 * 24 * 60 * 60 * 1000);
							form.setValue("validdatee", dateTimeFormat.format(date));
						}
					}
				});
				form.setFields(datelimit, validdateb, validdatee, offlinevertype,
						password);
				form.setValue("password", "Ab123456");
				// Starting on "0" matches the disabled state of the date fields.
				form.setValue("datelimit", "0");

				DocSafeRemoteService.Util.getInstance().getSessionAttribute("sysConfig", new AsyncCallback<Map<Object, Object>>() {

					@Override
					public void onFailure(Throwable caught) {
						SC.warn(caught.getMessage());
					}

					@Override
					public void onSuccess(Map<Object, Object> result) {
						// The session value is turned into a string so it can match the option
						// keys of the select.
						form.setValue("offlinevertype", (Integer) result
								.get("offlinevertype") + "");
					}
				});

				dialog.addItem(form);
				IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
				okBtn.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
						// Nothing is sent until every required field and validator passes; false
						// here selects the plain export, the level export passes true.
						if (form.validate()) {
							DocSafeRemoteService.Util.getInstance().exportStrategy(currentNodeId, false, form.getValues(), new AsyncCallback<String>() {
								public void onFailure(Throwable caught) {
									SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_27());
								}

								public void onSuccess(String result) {
									if (result == null) {
										SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_27());
									} else {
										// The returned name is opened under resources/strategy/ in
										// the same window and the dialog closes; a null name shows
										// the failure message instead.
										com.google.gwt.user.client.Window.open(GWT.getHostPageBaseURL()
												+ "resources/strategy/" + result,
												"_self", null);
										dialog.cancelClick();
									}
								}
							});
						}
					}
				});
				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						dialog.cancelClick();
					}
				});
				HLayout hlayout = new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				hlayout.setLayoutTopMargin(50);
				hlayout.setMembersMargin(10);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
				dialog.setToolbarButtons(hlayout);
				dialog.show();
			}
		}
	});
}

/** 等级导出 */
private void levelExportButton() {
	if (type.equals(I18nMsgUtil.getI18nMsg().department())) {
		SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_14());
		return;
	}
	DocSafeRemoteService.Util.getInstance().canExportStrategy(currentNodeId, new AsyncCallback<String>() {
		public void onFailure(Throwable caught) {

		}

		@Override
		public void onSuccess(String result) {
			if (result == null) {
				SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_15());
			} else if (result.equals(I18nMsgUtil.getI18nMsg().StrategyDispense_16())) {
				SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_17());
			} else {
				final Dialog dialog = new Dialog();
				dialog.setTitle(I18nMsgUtil.getI18nMsg().StrategyDispense_28());
				dialog.setIsModal(true);
				dialog.setWidth(350);
				dialog.setHeight(420);
				dialog.setMembersMargin(20);

				final DynamicForm form = new DynamicForm();
				form.setWrapItemTitles(false);
				CheckboxItem operateselfdocument = new CheckboxItem(
						"operateselfdocument", I18nMsgUtil.getI18nMsg().StrategyDispense_29());
				CheckboxItem operatesharedocument = new CheckboxItem(
						"operatesharedocument", I18nMsgUtil.getI18nMsg().StrategyDispense_30());
				CheckboxItem operateauthdocument = new CheckboxItem(
						"operateauthdocument", I18nMsgUtil.getI18nMsg().StrategyDispense_31());
				operateselfdocument.setWidth(200);
				operatesharedocument.setWidth(200);
				operateauthdocument.setWidth(200);

				// Must be an integer from 1 to 10,000,000; it is pre-filled with 3360.
				TextItem leveltime = new TextItem("leveltime", I18nMsgUtil.getI18nMsg().StrategyDispense_32());
				leveltime.setRequired(true);
				IntegerRangeValidator leveltimeValidator = new IntegerRangeValidator();
				leveltimeValidator.setMin(1);
				leveltimeValidator.setMax(10000000);
				leveltime.setValidators(new IsIntegerValidator(),
						leveltimeValidator);
				// Dates must parse as yyyy-MM-dd; the error text is set before parsing so it shows
				// on failure.
				CustomValidator dateValidator = new CustomValidator() {
					DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");

					@Override
					protected boolean condition(Object value) {
						setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyDispense_22());
						try {
							Date date = dateTimeFormat.parse((String) value);
							System.out.println(date);
							return true;
						} catch (Exception e) {
							return false;
						}

					}
				};
				CustomValidator timeValidator = new CustomValidator() {
					DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");

					@Override
					protected boolean condition(Object value) {
						setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyDispense_22());
						try {
							// A fixed date and a space go in front of the value so a time such as
							// 08:00:00 can be checked against the full yyyy-MM-dd HH:mm:ss
							// pattern.
							dateTimeFormat.parse("2010-10-12 " + (String) value);
							return true;
						} catch (Exception e) {
							return false;
						}
					}
				};
				TextItem begindate = new TextItem("begindate", I18nMsgUtil.getI18nMsg().StrategyDispense_33());
				begindate.setRequired(true);
				begindate.setValidators(dateValidator);
				TextItem enddate = new TextItem("enddate", I18nMsgUtil.getI18nMsg().StrategyDispense_34());
				enddate.setRequired(true);
				enddate.setValidators(dateValidator);
				TextItem begintime = new TextItem("begintime", I18nMsgUtil.getI18nMsg().StrategyDispense_35());
				begintime.setRequired(true);
				begintime.setValidators(timeValidator);
				TextItem endtime = new TextItem("endtime", I18nMsgUtil.getI18nMsg().StrategyDispense_36());
				endtime.setRequired(true);
				endtime.setValidators(timeValidator);
				PasswordItem password = new PasswordItem("password", I18nMsgUtil.getI18nMsg().StrategyDispense_26());
				password.setRequired(true);
				form.setFields(operateselfdocument, operatesharedocument,
						operateauthdocument, leveltime, begindate, enddate,
						begintime, endtime, new SpacerItem(), password);

				// All three document checkboxes start ticked.
				form.setValue("operateselfdocument", true);
				form.setValue("operatesharedocument", true);
				form.setValue("operateauthdocument", true);
				form.setValue("leveltime", "3360");
				DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");
				Date date = new Date();
				form.setValue("begindate", dateTimeFormat.format(date));
				// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, so the end date defaults to one week
				// after today.
				date.setTime(date.getTime() + 7 * 24 * 60 * 60 * 1000);
				form.setValue("enddate", dateTimeFormat.format(date));

				// The default daily window is 08:00:00 to 18:00:00.
				form.setValue("begintime", "08:00:00");
				form.setValue("endtime", "18:00:00");
				form.setValue("password", "Ab123456");
				dialog.addItem(form);
				IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_export());
				okBtn.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						if (form.validate()) {
							// true selects the level export; the form values go to the server as a
							// map.
							DocSafeRemoteService.Util.getInstance().exportStrategy(currentNodeId, true, form.getValues(), new AsyncCallback<String>() {
								public void onFailure(Throwable caught) {
									// A server error whose text contains the StrategyDispense_22
									// message is shown as is; any other failure gets the generic
									// export-failed text.
									if (caught.getMessage() != null && caught.getMessage().contains(I18nMsgUtil.getI18nMsg().StrategyDispense_22())) {
										SC.say(caught.getMessage());
									} else {
										SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_27());
									}
								}

								public void onSuccess(String result) {
									if (result == null) {
										SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_27());
									} else {
										com.google.gwt.user.client.Window.open(GWT.getHostPageBaseURL()
												+ "resources/strategy/" + result,
												"_self", null);
										dialog.cancelClick();
									}
								}

							});
						}
					}
				});
				IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
				cancelBtn.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						dialog.cancelClick();
					}
				});
				HLayout hlayout = new HLayout();
				hlayout.setAlign(Alignment.CENTER);
				hlayout.setLayoutTopMargin(30);
				hlayout.setMembersMargin(10);
				okBtn.setAlign(Alignment.CENTER);
				cancelBtn.setAlign(Alignment.CENTER);
				hlayout.addMember(okBtn);
				hlayout.addMember(cancelBtn);
				dialog.setToolbarButtons(hlayout);
				dialog.show();
			}
		}
	});
}

// -------------------------tools---------------------------------

	private ListGrid getListGridByType(String type) {
	if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())) {
		return processListGrid;
	} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_system())) {
		return systemListGrid;
	} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_level())) {
		return levelListGrid;
	} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())) {
		return parameterListGrid;
	} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
		return decryptProcessListGrid;
	}
	return null;
}

	// returns the index of the tab by its title
	private int getTabSetIndexByType(String type) {
		if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())) {
			return 0;
		} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_system())) {
			return 1;
		} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_level())) {
			return 2;
		} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())) {
			return 3;
		} else if (type.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
			return 4;
		}

		return 0;
	}

	/**
	 * Chooses the grid by the selected tab's title and returns null when the title matches none of
	 * the five.
	 */
	private ListGrid getCurrentListGrid() {
		String tabTitle = tabSet.getSelectedTab().getTitle();
		if (tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())) {
			return processListGrid;
		} else if (tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_system())) {
			return systemListGrid;
		} else if (tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_level())) {
			return levelListGrid;
		} else if (tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())) {
			return parameterListGrid;
		} else if (tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())) {
			return decryptProcessListGrid;
		}
		return null;
	}

	public void setParams(Object... params) {

	}

	// 根据sort设置禁止当前应用存在
	private void setDisableApplyPara(Record currentRecord, boolean isApply) {
		currentRecord.setAttribute("disableApply", false);
		int sortId = currentRecord.getAttributeAsInt("id") / 10000;
		for (ListGridRecord record : parameterListGrid.getRecords()) {
			if (record.getAttributeAsInt("id") / 10000 == sortId
					&& record.getAttributeAsInt("id").intValue() != currentRecord
							.getAttributeAsInt("id").intValue()) {
				setRecordAttribute(parameterListGrid, record, "disableApply", isApply);
			}
		}
	}

	// 选择sort相同的组合策略应用
	private void selectGroupParaBySort(Record currentRecord) {
		int sortId = currentRecord.getAttributeAsInt("id") / 10000;
		for (ListGridRecord record : parameterListGrid.getRecords()) {
			if (record.getAttributeAsInt("id") / 10000 == sortId
					&& record.getAttributeAsInt("id").intValue() != currentRecord
							.getAttributeAsInt("id").intValue()) {
				if (record.getAttributeAsBoolean("group")
						&& !record.getAttributeAsBoolean("notapply")) {
					selectStrategy(record);
					break;
				}
			}
		}
	}

	// 取消sort相同的已应用策略
	private void deSelectOtherParaBySort(Record currentRecord) {
		int sortId = currentRecord.getAttributeAsInt("id") / 10000;
		for (ListGridRecord record : parameterListGrid.getRecords()) {
			if (record.getAttributeAsInt("id") / 10000 == sortId
					&& record.getAttributeAsInt("id").intValue() != currentRecord
							.getAttributeAsInt("id").intValue()) {
				if (record.getAttributeAsBoolean("isapply")) {
					notSelectStrategy(record);
					break;
				}
			}
		}
	}

	// 选中组合流程、应用普通流程；应用解密流程、选择普通解密流程
	private void selectApplyProcess(Record currentRecord, boolean isDecrypt){
		if(!currentRecord.getAttributeAsBoolean("isapply")){
			selectStrategy(getProcessListGrid(isDecrypt), currentRecord);
			Record otherRecord = getOhterProcessRecordById(currentRecord, isDecrypt);
			if(otherRecord !=null && otherRecord.getAttributeAsBoolean("group")
					&&!otherRecord.getAttributeAsBoolean("notapply")){
				notSelectStrategy(getOhterProcessListGrid(isDecrypt), otherRecord);
			}
		}
		setDisableApplyProcess(currentRecord, isDecrypt, true);
	}

	// 取消组合流程应用、取消流程应用；取消组合解密应用，普通解密流程选中
	private void notSelectApplyProcess(Record currentRecord, boolean isDecrypt){
		if(!(currentRecord.getAttributeAsBoolean("group")&&!currentRecord.getAttributeAsBoolean("notapply"))){
			notSelectStrategy(getProcessListGrid(isDecrypt), currentRecord);
		}
		// 选中另一个流程为原来的组合解密、非组合普通
		Record otherRecord = getOhterProcessRecordById(currentRecord, isDecrypt);
		if(otherRecord !=null && otherRecord.getAttributeAsBoolean("group")
				&&!otherRecord.getAttributeAsBoolean("notapply")){
			selectStrategy(getOhterProcessListGrid(isDecrypt), otherRecord);
		}

		setDisableApplyProcess(currentRecord, isDecrypt, false);
	}

	// 选中组合解密、不选择普通流程；选中组合流程、不选择普通解密流程
	private void selectNotApplyProcess(Record currentRecord, boolean isDecrypt){
		if(currentRecord.getAttributeAsBoolean("isapply")){
			notSelectStrategy(getProcessListGrid(isDecrypt), currentRecord);
			setDisableApplyProcess(currentRecord, isDecrypt, false);
			// 选中另一个流程为原来的组合解密、非组合普通
			Record otherRecord = getOhterProcessRecordById(currentRecord, isDecrypt);
			if(otherRecord !=null && otherRecord.getAttributeAsBoolean("group")
					&&!otherRecord.getAttributeAsBoolean("notapply")){
				selectStrategy(getOhterProcessListGrid(isDecrypt), otherRecord);
			}
		}
	}

	// 选择普通解密、放弃选择应用，选择普通流程、放弃组合流程选择
	private void notSelectNotApplyProcess(Record currentRecord, boolean isDecrypt){
		// 如果非组合普通流程、未选中分组普通流程
		if(!(currentRecord.getAttributeAsBoolean("disableApply"))
				&&currentRecord.getAttributeAsBoolean("group")){
			selectStrategy(currentRecord);
		}
	}

	/**
	 * A decrypt row finds its process partner at id - 500000 and a process row finds its decrypt
	 * partner at id + 500000 (500100 pairs with 100); find returns null when there is no partner.
	 */
	private Record getOhterProcessRecordById(Record currentRecord, boolean isDecrypt){

		if(isDecrypt){//选择的是普通解密流程
			return processListGrid.getRecordList().find("id", currentRecord.getAttributeAsInt("id")-500000);
		}else{
			return decryptProcessListGrid.getRecordList().find("id", currentRecord.getAttributeAsInt("id")+500000);
		}
	}

	private ListGrid getProcessListGrid(boolean isDecrypt){
		return isDecrypt ? decryptProcessListGrid : processListGrid;
	}

	private ListGrid getOhterProcessListGrid(boolean isDecrypt){
		return isDecrypt ? processListGrid : decryptProcessListGrid;
	}
// 设置另一流程列表中对应记录的禁止应用状态
	private void setDisableApplyProcess(Record currentRecord, boolean isDecrypt, boolean isApply) {
		currentRecord.setAttribute("disableApply", false);
		if(isDecrypt){
			Record record = processListGrid.getRecordList().find("id", currentRecord.getAttributeAsInt("id")-500000);
			setRecordAttribute(processListGrid, record, "disableApply", isApply);
		}else{
			Record record = decryptProcessListGrid.getRecordList().find("id", currentRecord.getAttributeAsInt("id")+500000);
			setRecordAttribute(decryptProcessListGrid, record, "disableApply", isApply);
		}
	}

	/**
	 * The row index is read before the attribute changes, and only that row is repainted, which is
	 * cheaper than redrawing the grid.
	 */
	private void setRecordAttribute(ListGrid listGrid, Record record, String fieldName,boolean value){
		int rowNum = listGrid.getRecordIndex(record);
		record.setAttribute(fieldName, value);
		// 修改已经更新完毕后，刷新当前的单行
		listGrid.refreshRow(rowNum);
	}

	/**
	 * Writes a pending edit value at the record's row instead of changing the record itself.
	 */
	private void setEditValue(ListGrid listGrid, Record record, String fieldName,boolean value){
		int rowNum = listGrid.getRecordIndex(record);
		listGrid.setEditValue(rowNum, fieldName, value);
	}

}
