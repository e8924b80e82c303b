/*
 * Edits which strategies belong to one strategy group. Strategies outside the group sit in type
 * tabs on the left, and those inside sit in a grid on the right, grouped by type. refreshData
 * fills both sides from two fetches of the "sm_strategy" data source. The transfer buttons and
 * double-clicks move records between the sides, after checks on duplicate ids and an optional
 * process count limit. resetProcess then keeps the process and decrypt-process tabs matched by
 * name. applyStrategy sends the right-hand ids to the server for the stored group id.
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
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.TransferImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 策略配置
 *
 */
public class StrategyGroupEditPanel extends VLayout{

	/**
	 * Left-hand grids, one per strategy type; refreshData sorts fetched records into them by
	 * comparing each record's "type" with the localized type labels.
	 */
	private ListGrid processListGrid;
	private ListGrid systemListGrid;
	private ListGrid levelListGrid;
	private ListGrid parameterListGrid;
	private ListGrid decryptProcessListGrid;//解密进程

	/**
	 * Pane of the group tab; refreshData and getListGridByType never fill or return it.
	 */
	private ListGrid groupListGrid;
	/**
	 * Right-hand grid holding the strategies included in the group; it is always regrouped by
	 * "type" after its data changes.
	 */
	private ListGrid strategyToListGrid;
	
	/**
	 * Its selected tab's title decides which left grid getCurrentListGrid, isHasSamePara and
	 * isLimitedBySimpleInternet work on.
	 */
	private TabSet tabSet;
	
	/**
	 * Kept as a string and only set by refreshData with a nonzero id; while null, applyStrategy
	 * does nothing.
	 */
	private String strategygroupid;
	private String strategyGroupName;
	
	/**
	 * Builds the whole layout at once, so every grid exists before show() or refreshData can fill
	 * it.
	 */
	public StrategyGroupEditPanel(){

		//窗口设置
		MiscUtil.setProperties(this, "width:100%");
		
		rightPanelAdd();

	}
	@Override
	public void show() {
		super.show();
		// Refreshing reloads the lists for the group that gets applied, or with 0 when none is loaded yet.
		refreshData(strategygroupid==null?0L:Long.parseLong(strategygroupid), strategyGroupName);
	}
	/**
	 * Lays out a top bar holding the apply button, and a body of three columns: the left strategy
	 * window (57%), the transfer buttons (8%) and the right included-strategy window (33%).
	 */
	private void rightPanelAdd() {

		//右边panel
		VStack main = new VStack(5);
		MiscUtil.setProperties(main,"width:100%;height:100%;");

		//main--start-------------------------------------------------------------------------------------------
		{
			//顶部操作栏
			HStack layout1 = new HStack();
			MiscUtil.setProperties(layout1,"width:98%;height:20;");
			HStack layout12 = new HStack(20);
			{
				HStack layout11 = new HStack(20);
				MiscUtil.setProperties(layout11,"width:67%;height:100%;");
				layout11.setLayoutLeftMargin(10);
				MiscUtil.setProperties(layout12,"width:33%;height:100%;");
				layout12.setLayoutAlign(Alignment.CENTER);
				
								
				layout1.addMember(layout11);
				layout1.addMember(layout12);
			}
			//主界面
			HStack layout2 = new HStack(5);
			MiscUtil.setProperties(layout2,"width:98%;height:*;");
			{				
				HStack layout21 = new HStack();//左panel
				MiscUtil.setProperties(layout21,"width:57%;height:99%;");
				VStack layout22 = new VStack(20);//中panel
				layout22.setLayoutAlign(Alignment.CENTER);
				MiscUtil.setProperties(layout22,"width:8%;height:99%;");
				HStack layout23 = new HStack();//右panel
				MiscUtil.setProperties(layout23,"width:33%;height:99%;");
				
				layout2.addMember(layout21);
				layout2.addMember(layout22);
				layout2.addMember(layout23);
				
				//加入左启用策略和右停用策略
				Window window1 = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_1(), initStrategyPanel(),"100%","95%",5,0);
				Window window2 = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_2(), initStrategyToPanel(),"100%","95%",0,0);
				window1.setCanDragReposition(false);
				window1.setCanDragResize(false);
				window2.setCanDragReposition(false);
				window2.setCanDragResize(false);
				layout21.addChild(window1);
				layout23.addChild(window2);
				
				//中间两个按钮
				TransferImgButton rightButton = new TransferImgButton(TransferImgButton.RIGHT);
				// Moves the selected records of the visible tab into the group, unless
				// isHasSamePara or the process limit check refuses.
				rightButton.addClickHandler(new ClickHandler() {  
					public void onClick(ClickEvent event) {
						//判断要启用的策略id和停用策略列表的id是否存在相同进程id的情况
						if(isHasSamePara()){
							return;
						}
						if(isLimitedBySimpleInternet(getCurrentListGrid())){
							return;
						}						
						// The grid is ungrouped while records arrive and grouped by "type" again
						// afterwards, the same pattern refreshData uses when it replaces the data.
						strategyToListGrid.ungroup();
						strategyToListGrid.transferSelectedData(getCurrentListGrid());
						strategyToListGrid.groupBy("type");
						// Passing true makes the longer of the process and decrypt-process lists
						// drop names that the shorter list no longer has.
						resetProcess(true);
					}  
				});
				TransferImgButton leftButton = new TransferImgButton(TransferImgButton.LEFT);
				// Moves selected records back to the left. Each record returns to the tab matching
				// its own "type", not to the visible tab.
				leftButton.addClickHandler(new ClickHandler() {  
					public void onClick(ClickEvent event) {
						ListGridRecord[] selectListGridRecord = strategyToListGrid.getSelection();
						
						// Buckets the selection by type label; for example, two process records
						// and one level record give two keys.
						Map<String,List<ListGridRecord>> recordMap = new HashMap<String,List<ListGridRecord>>();
						
						for(ListGridRecord record:selectListGridRecord){
							List<ListGridRecord> recordList = recordMap.get(record.getAttributeAsString("type"));
							if(recordList==null){
								recordList = new ArrayList<ListGridRecord>();
								recordMap.put(record.getAttributeAsString("type"), recordList);
							}
							recordList.add(record);
						}
						
						// An empty selection leaves nothing to move and no list to reset.
						if(recordMap.keySet().size()==0){
							return;
						}
						
						Object[] keyArray = recordMap.keySet().toArray();
						// transferSelectedData moves the whole current selection, so with mixed
						// types the selection is narrowed to one type before each transfer into
						// that type's grid.
						if(keyArray.length!=1){
							for(Object type:keyArray){
								//这里只能选一种进行移动，所以要先清除选择
								strategyToListGrid.deselectAllRecords();
								strategyToListGrid.selectRecords(recordMap.get(type.toString()).toArray(new ListGridRecord[0]));
								getListGridByType(type.toString()).transferSelectedData(strategyToListGrid);
							}
						}else{
							getListGridByType(keyArray[0].toString()).transferSelectedData(strategyToListGrid);
						}
						
						// Passing false restores, in the shorter of the process and
						// decrypt-process lists, the names it is missing.
						resetProcess(false);
					}  
				});  
		
				//应用策略
				IButton applyButton = new IButton();
				MiscUtil.setProperties(applyButton,"title:"+I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_3()+";width:60;");
				// Sends the current right-hand contents for the loaded group; see applyStrategy.
				applyButton.addClickHandler(new ClickHandler() {  
					public void onClick(ClickEvent event) {
						applyStrategy();
					}  
				});
				layout12.addMember(applyButton);
				
				//中panel的按钮加入
				layout22.addMember(rightButton);
				layout22.addMember(leftButton);
			}
			
			main.addMember(layout1);
			main.addMember(layout2);
		}
		//main--end-------------------------------------------------------------------------------------------

		addMember(main);
	}

	//初始化策略类型面板
	private HLayout initStrategyPanel() {

		// Builds the tab set whose panes are the per-type source grids.
		HLayout leftPanel = new HLayout();
		MiscUtil.setProperties(leftPanel,"width:100%;height:320;");

		//Tab切换栏
		tabSet = new TabSet();
		tabSet.setTabBarPosition(Side.TOP);
		tabSet.setTabBarAlign(Side.LEFT);
		tabSet.setHeight100();  
		
		Tab processTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_process());
		Tab systemTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_system());
		Tab levelTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_level());
		Tab parameterTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_parameter());
		final Tab decryptProcessTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess());
		Tab groupTab = new Tab(I18nMsgUtil.getI18nMsg().strategy_type_group());
		
		tabSet.addTab(processTab);
		tabSet.addTab(systemTab);
		tabSet.addTab(levelTab);
		tabSet.addTab(parameterTab);
		
		//如果有解密进程模块，则添加解密进程tab
		DocSafeRemoteService.Util.getInstance().isHasModule("DDecryptprocess", new AsyncCallback<Boolean>() {
			public void onSuccess(Boolean result) {
				if(result){
					tabSet.addTab(decryptProcessTab);
				}
			}
			public void onFailure(Throwable caught) {
				
			}
		});
		
		leftPanel.addMember(tabSet);//加入Tab切换栏

		// All six grids share one configuration, including the double-click transfer bound to each
		// grid.
		processListGrid = initListGrid();
		systemListGrid = initListGrid();
		levelListGrid = initListGrid();
		parameterListGrid = initListGrid();
		decryptProcessListGrid = initListGrid();
		groupListGrid = initListGrid();
		
		processTab.setPane(processListGrid);
		systemTab.setPane(systemListGrid);
		levelTab.setPane(levelListGrid);
		parameterTab.setPane(parameterListGrid);
		decryptProcessTab.setPane(decryptProcessListGrid);
		groupTab.setPane(groupListGrid);
		
		return leftPanel;
	}
	
	//初始化ListGrid
	private ListGrid initListGrid() {
		// Creates one source grid. Records can be dragged between grids, and the hidden "id" and
		// "type" columns carry the data the checks and transfers rely on.
		final ListGrid listGrid = new ListGrid();
		MiscUtil.setProperties(listGrid,"width:100%;height:100%;");

		listGrid.setCanDragRecordsOut(true); 
		listGrid.setCanAcceptDroppedRecords(true); 
		listGrid.setCanReorderFields(true);
		// MOVE removes a dragged record from its source grid instead of copying it.
		listGrid.setDragDataAction(DragDataAction.MOVE);  

		listGrid.setShowHeader(false);
		listGrid.setSortField("id");

		ListGridField nameLevel = new ListGridField("name",  "name");         
		ListGridField idLevel = new ListGridField("id","id");
		idLevel.setHidden(true);
		ListGridField typeLevel = new ListGridField("type","type");
		typeLevel.setHidden(true);

		listGrid.setFields(idLevel,nameLevel,typeLevel);
		
		// Double-click transfers like the right button, but the process limit is counted against
		// this grid's selection, while isHasSamePara still inspects the visible tab.
		listGrid.addRecordDoubleClickHandler(new RecordDoubleClickHandler() {
			public void onRecordDoubleClick(RecordDoubleClickEvent event) {
				//判断要启用的策略id和停用策略列表的id是否存在相同进程id的情况
				if(isHasSamePara()){
					return;
				}
				if(isLimitedBySimpleInternet(listGrid)){
					return;
				}
				strategyToListGrid.ungroup();
				strategyToListGrid.transferSelectedData(listGrid);
				strategyToListGrid.groupBy("type");
				resetProcess(true);
			}
		});
		
		return listGrid;
	}
	
	private HLayout initStrategyToPanel() {
		// Builds the right-hand grid of included strategies.
		HLayout rightPanel = new HLayout();
		MiscUtil.setProperties(rightPanel,"width:100%;height:320;");

		strategyToListGrid = new ListGrid();
		MiscUtil.setProperties(strategyToListGrid,"width:100%;height:100%;");
		
		strategyToListGrid.setCanDragRecordsOut(true); 
		strategyToListGrid.setCanAcceptDroppedRecords(true); 
		strategyToListGrid.setCanReorderFields(true); 
		
		strategyToListGrid.setShowHeader(false);
		strategyToListGrid.setShowAllRecords(true);
		strategyToListGrid.setCellHeight(22);
        // Groups start open and cannot be collapsed, so every included record stays visible under
        // its type heading.
        strategyToListGrid.setGroupStartOpen(GroupStartOpen.ALL);
		strategyToListGrid.setSortField("id");
		strategyToListGrid.setGroupByField("type");
        strategyToListGrid.setCanCollapseGroup(false);
		
        // Narrow extra column bound to "aa", ahead of the visible name column.
        ListGridField aaField = new ListGridField("aa",  "name");
        aaField.setWidth(20);
		ListGridField nameField = new ListGridField("name",  "name");         
		ListGridField idField = new ListGridField("id","id");
		idField.setHidden(true);
		ListGridField typeField = new ListGridField("type","type");
		typeField.setHidden(true);

		strategyToListGrid.setFields(aaField,idField,nameField,typeField);

		rightPanel.addMember(strategyToListGrid);
		
		return rightPanel;
	}
	
	//获取该策略组下的策略
	public void refreshData(long strategygroupid,String strategyGroupName){
		
		// A zero id fetches with criteria "0" and keeps the previously stored id and name. This is
		// what show() does before a group is loaded.
		if(strategygroupid!=0){
			this.strategygroupid = strategygroupid + "";
			this.strategyGroupName = strategyGroupName;
		}
		
		//先获得系统里的全部策略
		DataSource.get("sm_strategy").fetchData(new Criteria("strategygroupid",strategygroupid+""),new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] recordArray = response.getData();
				
				List<Record> processList = new ArrayList<Record>();
				List<Record> systemList = new ArrayList<Record>();
				List<Record> levelList = new ArrayList<Record>();
				List<Record> parameterList = new ArrayList<Record>();
				List<Record> decryptprocessList = new ArrayList<Record>();
				
				for(Record record:recordArray){
					if(record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
						processList.add(record);
					}else if(record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_system())){
						systemList.add(record);
					}else if(record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_level())){
						levelList.add(record);
					}else if(record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
						parameterList.add(record);
					}else if(record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())){
						decryptprocessList.add(record);
					}
				}
				
				// setData replaces each grid's contents, so records left from a previously loaded
				// group do not remain.
				processListGrid.setData(processList.toArray(new Record[processList.size()]));
				systemListGrid.setData(systemList.toArray(new Record[systemList.size()]));
				levelListGrid.setData(levelList.toArray(new Record[levelList.size()]));
				parameterListGrid.setData(parameterList.toArray(new Record[parameterList.size()]));
				decryptProcessListGrid.setData(decryptprocessList.toArray(new Record[decryptprocessList.size()]));
			}
		});
		
		//已经包含的策略
		DataSource.get("sm_strategy").fetchData(new Criteria("strategygroupto",strategygroupid+""),new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				strategyToListGrid.ungroup();
				strategyToListGrid.setData(response.getData());
				strategyToListGrid.groupBy("type");
			}
		});
	}
	
	/**
	 * Builds two comma-separated id lists from the right grid, all strategies and decrypt-process
	 * ones only, and sends them with the group id.
	 */
	private void applyStrategy() {
		if(strategygroupid==null){
			return;
		}
		
		String strategyids = "";
		String decryptProcessStrategyids = "";
		for(ListGridRecord listGridRecord:strategyToListGrid.getRecords()){
			// Only the remainder modulo 10000 is sent; for example, ids 430002 and 520007 give
			// "2,7,".
			strategyids+=Integer.valueOf(listGridRecord.getAttributeAsString("id"))%10000+",";
			
			if(listGridRecord.getAttributeAsString("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())){
				decryptProcessStrategyids+=Integer.valueOf(listGridRecord.getAttributeAsString("id"))%10000+",";
			}
		}
		
		// Drops the trailing comma, so "2,7," becomes "2,7"; an empty grid sends empty strings.
		if(strategyids.length()>0){
			strategyids = strategyids.substring(0,strategyids.length()-1);	
		}
		
		if(decryptProcessStrategyids.length()>0){
			decryptProcessStrategyids = decryptProcessStrategyids.substring(0,decryptProcessStrategyids.length()-1);	
		}
		
		// On success it shows a confirmation and writes an apply log entry with the group name; on
		// failure it shows the error message.
		DocSafeRemoteService.Util.getInstance().applyStrategy(strategygroupid,"strategygroup",false,false,false,strategyids,decryptProcessStrategyids,new AsyncCallback<Void>() {
			public void onFailure(Throwable caught) {
				SC.say(caught.getMessage());
			}
			public void onSuccess(Void result) {
				SC.say(I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_4());
				SysLogUtil.strategyGroupApplyLog(strategyGroupName);
			}
		});
	}
	
	/**
	 * Maps a type label to its source grid, or null for any label not listed here.
	 */
	private ListGrid getListGridByType(String type){
		if(type.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
			return processListGrid;
		}else if(type.equals(I18nMsgUtil.getI18nMsg().strategy_type_system())){
			return systemListGrid;
		}else if(type.equals(I18nMsgUtil.getI18nMsg().strategy_type_level())){
			return levelListGrid;
		}else if(type.equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
			return parameterListGrid;
		}else if(type.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())){
			return decryptProcessListGrid;
		}
		return null;
	}
	
	/**
	 * Maps the visible tab's title to its grid; any other tab, such as the group tab, yields null.
	 */
	private ListGrid getCurrentListGrid(){
		String tabTitle = tabSet.getSelectedTab().getTitle();
		
		if(tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())){
			return processListGrid;
		}else if(tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_system())){
			return systemListGrid;
		}else if(tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_level())){
			return levelListGrid;
		}else if(tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
			return parameterListGrid;
		}else if(tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())){
			return decryptProcessListGrid;
		}
		
		return null;
	}

	//判断要启用的策略id和停用策略列表的id是否存在相同进程id的情况
	private boolean isHasSamePara() {
		
		// On the parameter tab, the selection may not hold two ids with the same value divided by
		// 10000; for example, 430001 and 430005 both give 43 and are refused.
		if(tabSet.getSelectedTab().getTitle().equals(I18nMsgUtil.getI18nMsg().strategy_type_parameter())){
			List<Integer> list = new ArrayList<Integer>();
			for(ListGridRecord record:parameterListGrid.getSelection()){
				int id = record.getAttributeAsInt("id")/10000;
				if(list.contains(id)){
					SC.say(I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_5());
					return true;
				}else{
					list.add(id);
				}
			}
		}
		
		// Only selected ids strictly between 400000 and 600000 are checked. One is refused when
		// any included record shares its id divided by 10000; for example, 450003 clashes with an
		// included 450001.
		for(ListGridRecord selectlistGridRecord:getCurrentListGrid().getSelection()){
			int id = selectlistGridRecord.getAttributeAsInt("id");
			if(id <= 400000 || id >= 600000){
				continue;
			}
			for(ListGridRecord toRecord:strategyToListGrid.getRecords()){
				if(toRecord.getAttributeAsInt("id")/10000 == id/10000){
					SC.say(I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_6(toRecord.getAttributeAsString("name")));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Keeps the process and decrypt-process grids aligned by name after a transfer. When both hold
	 * the same number of records, nothing is changed.
	 */
	private void resetProcess(boolean type){
		
		if(processListGrid.getRecords().length!=decryptProcessListGrid.getRecords().length){
			// The shorter list is treated as correct. For example, with 5 process and 4
			// decrypt-process records, the process grid keeps only the names found among the 4.
			if(type){ //只保留记录较多的列表中在另一列表里也有的进程
				ListGrid listGrid1;
				ListGrid listGrid2;
				if(processListGrid.getRecords().length>decryptProcessListGrid.getRecords().length){
					listGrid1 = decryptProcessListGrid;
					listGrid2 = processListGrid;
				}else{
					listGrid1 = processListGrid;
					listGrid2 = decryptProcessListGrid;
				}
				
				List<String> processList1 = new ArrayList<String>();
				List<Record> processList2 = new ArrayList<Record>();
				
				for(Record record1:listGrid1.getRecords()){
					processList1.add(record1.getAttributeAsString("name"));
				}
				
				// Matching is by "name" alone, so records in the longer list whose names appear in
				// the shorter list are kept.
				for(Record record2:listGrid2.getRecords()){
					if(processList1.contains(record2.getAttributeAsString("name"))){
						processList2.add(record2);
					}
				}
				listGrid2.setData(processList2.toArray(new Record[processList2.size()]));
			}else{//在记录较少的列表中补齐缺少的进程
				ListGrid listGrid1;
				ListGrid listGrid2;
				if(processListGrid.getRecords().length>decryptProcessListGrid.getRecords().length){
					listGrid1 = processListGrid;
					listGrid2 = decryptProcessListGrid;
				}else{
					listGrid1 = decryptProcessListGrid;
					listGrid2 = processListGrid;
				}			
				
				Map<String,Record> recordMap = new HashMap<String,Record>();
				for(Record record2:listGrid2.getRecords()){
					recordMap.put(record2.getAttributeAsString("name"),record2);
				}
				
				for(Record record1:listGrid1.getRecords()){
					if(recordMap.get(record1.getAttributeAsString("name"))==null){
						ListGridRecord newRecord = new ListGridRecord();
						newRecord.setAttribute("name", record1.getAttribute("name"));
						newRecord.setAttribute("type", record1.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())?I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess():I18nMsgUtil.getI18nMsg().strategy_type_process());
						// The new record takes the other type, with its id shifted by 500000; for
						// example, process id 10003 becomes decrypt-process id 510003, and the
						// reverse subtracts 500000.
						newRecord.setAttribute("id", record1.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())?record1.getAttributeAsInt("id")+500000:record1.getAttributeAsInt("id")-500000);
						recordMap.put(newRecord.getAttributeAsString("name"),newRecord);
					}
				}
				
				// The grid is refilled from the name map, so one record per name remains, in map
				// order, not the original order.
				listGrid2.setData(recordMap.values().toArray(new Record[recordMap.values().size()]));
			}
		}
	}
	
	/**
	 * Only applies when CodeUtil.SIMPLE_INTERNET is set and the visible tab is the process or
	 * decrypt-process tab. It caps the combined process and decrypt-process entries in the group
	 * at 5.
	 */
	private boolean isLimitedBySimpleInternet(ListGrid listGrid){
		if(CodeUtil.SIMPLE_INTERNET){
			String tabTitle = tabSet.getSelectedTab().getTitle();
			if(tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_process())||tabTitle.equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())){
				int processNum = 0;
				int selectedLength = listGrid.getSelectedRecords().length;
				
				for(Record record : strategyToListGrid.getRecords()){
					if(record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_process())||record.getAttribute("type").equals(I18nMsgUtil.getI18nMsg().strategy_type_decryptProcess())){
						processNum++;
						// Counts included process-type records one by one and refuses as soon as
						// the count plus the selection exceeds 5; for example, 3 included plus 3
						// selected gives 6 and is refused.
						if(processNum+selectedLength>5){
							SC.say(I18nMsgUtil.getI18nMsg().StrategyGroupEditPanel_9());
							return true;
						}
					}
				}
			}
			return false;
		}else{
			return false;
		}
	}

}
