/*
 * Builds the settings panel for one strategy's USB copy parameters. It has a form of three
 * checkboxes saved to the sm_strategyusbcopy data source, and a grid of file suffix rules from
 * sm_strategyusbcopysuff with add, modify and delete buttons. Both widgets are keyed by
 * strategyid, which stays 0 until refreshData stores an id and fetches the rows whose policyid
 * matches it. Every button handler refuses to act while strategyid is 0, so refreshData must run
 * before any edit. Adding and modifying suffixes go through StrategyParaUsbCopySuffEditDialog,
 * which is handed this grid so it can refetch it after a save.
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
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

public class StrategyParaUsbCopy extends VLayout implements StrategyParaItem {

	private DynamicForm dynamicForm = new DynamicForm();

	private ImgButton processHAdd;

	private ImgButton processHEdit;

	private ImgButton processHDelete;

	private ListGrid suffListGrid;
	/**
	 * Id of the strategy being edited; 0 means none is chosen yet and blocks every button below.
	 */
	private long strategyid;
	public StrategyParaUsbCopy() {
		dynamicForm.setDataSource(DataSource.get("sm_strategyusbcopy"));
		// Eight columns fit the three checkboxes on one row, each taking a title cell and a value
		// cell (3 × 2 = 6 columns used).
		dynamicForm.setNumCols(8);

		dynamicForm.setWidth("80%");
		dynamicForm.setHeight(50);

		dynamicForm.setWrapItemTitles(false);

		CheckboxItem usbcopyencrypt = new CheckboxItem("usbcopyencrypt",
				I18nMsgUtil.getI18nMsg().StrategyParaUsbCopy_1());
		CheckboxItem usbcopydecrypt = new CheckboxItem("usbcopydecrypt",
				I18nMsgUtil.getI18nMsg().StrategyParaUsbCopy_2());
		CheckboxItem usbcopyhardencrypt = new CheckboxItem(
				"usbcopyhardencrypt", I18nMsgUtil.getI18nMsg().StrategyParaUsbCopy_3());
		dynamicForm
				.setFields(new FormItem[] { usbcopyencrypt, usbcopydecrypt, usbcopyhardencrypt });

		Button save = new Button(I18nMsgUtil.getI18nMsg().common_save());

		save.setWidth(50);
		save.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
					return;
				}
				// The form fields are only the three checkboxes, so the strategy key is put in
				// just before saving; without it the saved row would not carry the policyid that
				// refreshData fetches by.
				dynamicForm.setValue("policyid", strategyid);
				dynamicForm.saveData(new DSCallback() {
					
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
						// Logged with code 2, the same code the suffix dialog uses when an
						// existing row is modified.
						SysLogUtil.strategyParaManageLog(2,I18nMsgUtil.getI18nMsg().strategysort_UsbCopy());
					}
				});
				
			}
		});

		HStack fromStack = new HStack();
		fromStack.setMembersMargin(20);
		fromStack.addMember(dynamicForm);
		fromStack.addMember(save);

		VLayout leftLayout = new VLayout();
		leftLayout.setWidth("40%");
		leftLayout.setHeight100();
		leftLayout.setBorder("1px solid #c2c5c9");
		HLayout titleLayout = new HLayout();
		titleLayout.setWidth100();
		titleLayout.setHeight(20);
		// Header text for the suffix list; the add, modify and delete buttons are appended to the
		// same row further down.
		HTMLFlow titleFlow = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"
						+ I18nMsgUtil.getI18nMsg().StrategyParaUsbCopy_4()
						+ "</b></div>");
		titleLayout.addMember(titleFlow);
		
		//导出后缀名
		final DataSource strategyusbcopysuff = DataSource
				.get("sm_strategyusbcopysuff");
		suffListGrid = new ListGrid();
		suffListGrid.setDataSource(strategyusbcopysuff);
		suffListGrid.setWidth100();

		// The 350-pixel grid plus the 20-pixel header fit inside the 400-high window built below.
		suffListGrid.setHeight(350);
		suffListGrid.setShowAllRecords(true);
		ListGridField name = new ListGridField("name",I18nMsgUtil.getI18nMsg().common_file_suff_name());
		ListGridField action = new ListGridField("action",I18nMsgUtil.getI18nMsg().common_file_suff_action());
		// The action column shows labels from the filesuffaction code map rather than raw codes.
		CodeUtil.setCodeMap(action,"filesuffaction");
		ListGridUtil.setListGridFieldAlignLeft(name,action);
		suffListGrid.setFields(
				name,action);

		processHAdd = MiscUtil
				.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(),
						new ClickHandler() {

							
							@Override
							public void onClick(ClickEvent event) {
								if(strategyid == 0){
									SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
									return;
								}
								
								ListGridRecord record = new ListGridRecord();
								record.setAttribute("policyid", strategyid);
								// New suffix rows start with action code 1 and the current
								// strategy as policyid; the dialog reads policyid from this record
								// in its constructor, so it must be set first.
								record.setAttribute("action", 1);
								StrategyParaUsbCopySuffEditDialog dialog = new StrategyParaUsbCopySuffEditDialog(
										record, "sm_strategyusbcopysuff", true);
								dialog.setListGrid(suffListGrid);
								dialog.show();
							}
						});
		processHEdit = MiscUtil.createImgButton("icon_edit.gif",
				I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {

					
					public void onClick(ClickEvent event) {
						if(strategyid == 0){
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						final ListGridRecord r = suffListGrid
								.getSelectedRecord();
						if (r == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
							return;
						}
						// The selected row is passed with isNewRecord false, so the dialog edits
						// it instead of adding a copy.
						StrategyParaUsbCopySuffEditDialog dialog = new StrategyParaUsbCopySuffEditDialog(
								r, "sm_strategyusbcopysuff", false);
						dialog.setListGrid(suffListGrid);
						dialog.show();
					}
				});
		processHDelete = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {

					
					public void onClick(ClickEvent event) {
						if(strategyid == 0){
							SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
							return;
						}
						final ListGridRecord r = suffListGrid
								.getSelectedRecord();
						if (r == null) {
							SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
							return;
						}
						
						// Removes the row through the data source the grid is bound to; the grid
						// is not refetched here, and the callback writes the log entry with code
						// 3.
						strategyusbcopysuff.removeData(r, new DSCallback() {
							public void execute(
									DSResponse response, Object rawData,
									DSRequest request) {
								SysLogUtil.strategyParaManageLog(3,I18nMsgUtil.getI18nMsg().strategysort_UsbCopy());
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
		titleLayout.addMember(toolbarLayout1);
		leftLayout.addMember(titleLayout);
		leftLayout.addMember(suffListGrid);
		
		
		HLayout backupListH = new HLayout();
		backupListH.setWidth100();
		backupListH.setHeight100();

		backupListH.addMember(leftLayout);

		Window backupWindow = WindowUtil
				.createWindow(I18nMsgUtil.getI18nMsg().strategysort_UsbCopy(), backupListH, "96%", "400",
						0, 0);

		addMember(fromStack);
		addMember(backupWindow);
	}

	
	/**
	 * When flag is true the checkboxes are disabled and the add, modify and delete buttons hidden;
	 * the save button and the grid are not changed.
	 */
	public void setDisable(boolean flag) {
		FormItem[] items = dynamicForm.getFields();
		for(FormItem item : items){
			item.setDisabled(flag);
		}
		processHAdd.setVisible(!flag);
		processHEdit.setVisible(!flag);
		processHDelete.setVisible(!flag);
	}

	
	/**
	 * Stores the id before fetching so the button handlers see it; invalidateCache forces a new
	 * fetch even when the criteria match the previous ones. For example, refreshData(7) loads both
	 * the form and the suffix grid with policyid "7".
	 */
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid + "");
		dynamicForm.invalidateCache();
		dynamicForm.fetchData(c);
		suffListGrid.invalidateCache();
		suffListGrid.fetchData(c);

	}

}
