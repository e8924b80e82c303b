/*
 * Builds the document-backup parameter panel for one strategy. The top part is a form bound to
 * sm_strategydocbackup with three fields and a save button. Below it, a window holds two grids
 * side by side, one for suffixes and one for directories, each with add, edit and delete icon
 * buttons. refreshData must run with a nonzero id before any button acts: it stores the id that
 * every handler checks and sends as policyid, then reloads the form and both grids filtered by it.
 * Add and edit open dialogs that are handed the grid so they can reload it after saving.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

public class StrategyParaDocBackup  extends VLayout implements StrategyParaItem{
	/**
	 * Holds the single settings record of the current strategy; refreshData fetches into it and
	 * the save handler writes it back.
	 */
	final DynamicForm dynamicForm = new DynamicForm();
	private ImgButton backupSuffHAdd;
	private ImgButton backupSuffHEdit ;
	private ImgButton backupSuffHDelete ;
	private ImgButton backupPathHAdd ;
	private ImgButton backupPathHEdit ;
	private ImgButton backupPathHDelete;
	private ListGrid backupSuffListGrid;
	private ListGrid backupPathListGrid;
	/**
	 * Stays 0 until refreshData is called, and every handler treats 0 as "no strategy chosen" and
	 * only shows a message.
	 */
	private long strategyid;
	
	public StrategyParaDocBackup(){
		dynamicForm.setDataSource(DataSource.get("sm_strategydocbackup"));
		dynamicForm.setNumCols(8);
		dynamicForm.setWidth("80%");
		dynamicForm.setHeight(50);
		
		SelectItem backopp = new SelectItem("backopp",I18nMsgUtil.getI18nMsg().StrategyParaDocBackup_1());
		backopp.setWidth(100);
		backopp.setWrapTitle(false);
		// The select's choices come from the docremotetype code map rather than a fixed list here.
		CodeUtil.setCodeMap(backopp, "docremotetype");
		
		TextItem freq = new TextItem("freq",I18nMsgUtil.getI18nMsg().StrategyParaDocBackup_2());
		freq.setWidth(100);
		freq.setWrapTitle(false);
		// Accepts whole numbers from 1 to 1440 inclusive, so 0 or 1441 fails validation;
		// IsIntegerValidator rejects non-numeric text first.
		IntegerRangeValidator freqIntervalValidator = new IntegerRangeValidator();  
		freqIntervalValidator.setMin(1);
		freqIntervalValidator.setMax(1440);
		freq.setValidators(new IsIntegerValidator(),freqIntervalValidator);
		
		TextItem history = new TextItem("history",I18nMsgUtil.getI18nMsg().StrategyParaDocBackup_3());
		history.setWidth(100);
		history.setWrapTitle(false);
		// Same check for history, limited to 1..99.
		IntegerRangeValidator historyIntervalValidator = new IntegerRangeValidator();  
		historyIntervalValidator.setMin(1);
		historyIntervalValidator.setMax(99);
		history.setValidators(new IsIntegerValidator(),historyIntervalValidator);
		
		dynamicForm.setFields(backopp,freq,history);
		
		final Button save = new Button(I18nMsgUtil.getI18nMsg().common_save());
		save.setWidth(50);
		save.addClickHandler(new ClickHandler(){  
            public void onClick(ClickEvent event) {   
            	if(strategyid == 0){
            		SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
            		return;
            	}
            	// policyid is written into the form values before saving so the record is tied to
            	// the current strategy, even if the fetch found no existing row.
            	dynamicForm.setValue("policyid", strategyid);
            	dynamicForm.saveData(new DSCallback(){  
			          public void execute(DSResponse response, Object rawData, DSRequest request) {  
				          SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
				          // The log call runs inside the callback, so it happens only after the
				          // server has answered.
				          SysLogUtil.strategyParaManageLog(2, I18nMsgUtil.getI18nMsg().strategysort_DocBackup());
			          }  
			      });   
            }   
        });   
		final HStack fromStack = new HStack(20);
		fromStack.addMember(dynamicForm);
		fromStack.addMember(save);
		
		final VLayout v1 = new VLayout();
		v1.setWidth("50%");
		v1.setHeight100();
		v1.setBorder("1px solid #c2c5c9");
		HLayout h1 = new HLayout();
		h1.setWidth100();
		h1.setHeight(20);
		HTMLFlow f = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">" + I18nMsgUtil.getI18nMsg().StrategyParaDocBackup_4() + "</b></div>");
		h1.addMember(f);
		
		// Both grids use these data sources, and the delete handlers call removeData on the same
		// objects.
		final DataSource suff = DataSource.get("sm_strategydocbackupsuff");
		final DataSource fds = DataSource.get("sm_strategydocbackuppath");
		backupSuffListGrid = new ListGrid();
		backupSuffListGrid.setDataSource(suff);
		backupSuffListGrid.setWidth100();
		backupSuffListGrid.setHeight(300);
		backupSuffListGrid.setShowAllRecords(true);
		ListGridField backupSuffName = new ListGridField("name",I18nMsgUtil.getI18nMsg().common_suff_name());
		backupSuffListGrid.setFields(backupSuffName);
		
		backupSuffHAdd = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					// A new suffix record starts with only policyid set; the dialog fills in the
					// name and reloads this grid after saving.
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("policyid", strategyid);
					StrategyParaDocBackupSuffEditDialog dialog = new StrategyParaDocBackupSuffEditDialog(record, "sm_strategydocbackupsuff", true);
					dialog.setListGrid(backupSuffListGrid);
					dialog.show();
				}
			}
		});
		backupSuffHEdit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					// Edit works on the selected row, and a null selection stops with a message
					// before any dialog is built.
					ListGridRecord record = backupSuffListGrid.getSelectedRecord();
					if (record == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
					    return;
					}
					StrategyParaDocBackupSuffEditDialog dialog = new StrategyParaDocBackupSuffEditDialog(record, "sm_strategydocbackupsuff", false);
					dialog.setListGrid(backupSuffListGrid);
					dialog.show();
				}
			}
		});
		backupSuffHDelete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord record = backupSuffListGrid.getSelectedRecord();
					if (record == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
					    return;
					}
					// Deletion goes straight to the data source with no confirmation dialog; the
					// callback only writes the log entry, passing 3.
					suff.removeData(record, new DSCallback() {
						@Override
						public void execute(DSResponse response, Object rawData,DSRequest request) {
							SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_DocBackup());
						}});
				}
			}
		});
		HLayout toolbarLayout1 = new HLayout();
		toolbarLayout1.setAlign(Alignment.RIGHT);
		toolbarLayout1.setWidth("100%");
		toolbarLayout1.setHeight100();
		toolbarLayout1.setStyleName("OVERFLOWy");
		toolbarLayout1.setMembersMargin(6);
		toolbarLayout1.addMember(backupSuffHAdd);
		toolbarLayout1.addMember(backupSuffHEdit);
		toolbarLayout1.addMember(backupSuffHDelete);
		h1.addMember(toolbarLayout1);
		
		v1.addMember(h1);
		v1.addMember(backupSuffListGrid);
		
		final VLayout v2 = new VLayout();
		// "*" makes the directory column take whatever width the 50% suffix column leaves.
		v2.setWidth("*");
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		HLayout h2 = new HLayout();
		h2.setWidth100();
		h2.setHeight(20);
		HTMLFlow f2 = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">" + I18nMsgUtil.getI18nMsg().StrategyParaDocBackup_5() + "</b></div>");
		h2.addMember(f2);
		backupPathListGrid = new ListGrid();
		backupPathListGrid.setDataSource(fds);
		backupPathListGrid.setWidth100();
		backupPathListGrid.setHeight(300);
		backupPathListGrid.setShowAllRecords(true);
		ListGridField backupPathName = new ListGridField("name",I18nMsgUtil.getI18nMsg().common_directory());
		backupPathListGrid.setFields(backupPathName);
		
		backupPathHAdd = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					// Unlike a suffix record, a directory record also gets type 2 before the
					// dialog opens, so that value is saved along with it.
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("policyid", strategyid);
					record.setAttribute("type", 2);//路径类型
					StrategyParaDocBackupPathEditDialog dialog = new StrategyParaDocBackupPathEditDialog(record, "sm_strategydocbackuppath", true);
					dialog.setListGrid(backupPathListGrid);
					dialog.show();
				}
			}
		});
		backupPathHEdit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord record = backupPathListGrid.getSelectedRecord();
					if (record == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
					    return;
					}
					// The selected row is passed as is; the dialog keeps its current name so it
					// can tell an unchanged name from a duplicate.
					StrategyParaDocBackupPathEditDialog dialog = new StrategyParaDocBackupPathEditDialog(record, "sm_strategydocbackuppath", false);
					dialog.setListGrid(backupPathListGrid);
					dialog.show();
				}
			}
		});
		backupPathHDelete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
				}else{
					ListGridRecord record = backupPathListGrid.getSelectedRecord();
					if (record == null) {
						SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
					    return;
					}
					fds.removeData(record, new DSCallback() {
						@Override
						public void execute(DSResponse response, Object rawData,DSRequest request) {
							SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_DocBackup());
						}});
				}
			}
		});
		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("100%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6);
		toolbarLayout2.addMember(backupPathHAdd);
		toolbarLayout2.addMember(backupPathHEdit);
		toolbarLayout2.addMember(backupPathHDelete);
		h2.addMember(toolbarLayout2);
		
		v2.addMember(h2);
		v2.addMember(backupPathListGrid);
		
		final HLayout backupListH = new HLayout();
		backupListH.setWidth100();
		backupListH.setHeight100();
		backupListH.addMember(v1);
		backupListH.addMember(v2);
		// Both grid columns sit in one window sized 96% wide by 350 high, which is enough for the
		// 20-pixel header plus the 300-pixel grids.
		Window backupWindow = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().StrategyParaDocBackup_6(), backupListH, "96%", "350", 0, 0);
		addMember(fromStack);
		// Order of members gives form-then-window stacking inside this VLayout.
		addMember(backupWindow);
	}

	@Override
	public void setDisable(boolean disable) {
		// Disabling covers every form item, including the select, but the grids stay readable.
		for(FormItem item:dynamicForm.getFields()){
			item.setDisabled(disable);
		}
		// The icon buttons are hidden rather than disabled, so in disabled mode the toolbars
		// appear empty.
		this.backupSuffHAdd.setVisible(!disable);
		this.backupSuffHEdit.setVisible(!disable);
		this.backupSuffHDelete.setVisible(!disable);
		this.backupPathHAdd.setVisible(!disable);
		this.backupPathHEdit.setVisible(!disable);
		this.backupPathHDelete.setVisible(!disable);
	}

	@Override
	public void refreshData(long strategyid) {
		// The id must be stored before the fetches so that button clicks made while data is
		// loading already see the new strategy.
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		// The id is sent as a string; for refreshData(7) all three fetches use policyid "7".
		c.addCriteria("policyid", strategyid + "");
		// Each cache is invalidated so the fetch really reloads even when the criteria match the
		// previous call.
		dynamicForm.invalidateCache();
		dynamicForm.fetchData(c);
		this.backupSuffListGrid.invalidateCache();
		this.backupSuffListGrid.fetchData(c);
		this.backupPathListGrid.invalidateCache();
		this.backupPathListGrid.fetchData(c);
	}
}
