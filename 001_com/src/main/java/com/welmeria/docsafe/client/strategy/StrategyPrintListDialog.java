/*
 * Shows a modal dialog that lists print entries from the named DataSource not yet in the caller's
 * listGrid, with add, edit and delete tools and a confirm button. Confirm puts the checked entries
 * on top of listGrid and closes the dialog. Add and edit open StrategyPrintListEditDialog with
 * this dialog as an argument. Delete first asks the remote service whether the entry is still
 * referenced, removes it only if not, then reloads printGrid. ds, listGrid and printGrid are
 * shared by every handler and refreshListGrid.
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
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

public class StrategyPrintListDialog extends Dialog {

	/**
	 * Set from dsname in the constructor; it backs printGrid and the fetch in refreshListGrid.
	 */
	private DataSource ds;
	/**
	 * The caller's grid: its ids are excluded from printGrid, and its data is replaced on confirm.
	 */
	private ListGrid listGrid;
	private ListGrid printGrid;

	/**
	 * isV adds a prefix message to the title, the no-selection text and the still-referenced text,
	 * and a V to the entity name checked before delete.
	 */
	public StrategyPrintListDialog(final String dsname,
			final ListGrid listGrid, final boolean isV) {

		this.setIsModal(true);
		this.setTitle((isV ? I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_1() : "")
				+ I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_2());
		this.setWidth(400);
		this.setHeight(400);
		this.setShowToolbar(false);

		// Stored before refreshListGrid is called, since that fetch callback reads this field.
		this.listGrid = listGrid;

		printGrid = new ListGrid();
		ds = DataSource.get(dsname);
		printGrid.setDataSource(ds);
		printGrid.setHeight("*");
		printGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		printGrid.setSelectionType(SelectionStyle.SIMPLE);

		ListGridField idField = new ListGridField("id");
		idField.setHidden(true);
		ListGridField printnameField = new ListGridField("printname");
		printnameField.setAlign(Alignment.CENTER);
		printGrid.setFields(idField, printnameField);

		refreshListGrid();

		IButton saveListBtn = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
		saveListBtn.setWidth(50);
		saveListBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Several entries may be checked; with none checked, a message is shown and the
				// dialog stays open, otherwise they go to listGrid and okClick closes the dialog.
				final Record[] records = printGrid.getSelection();
				if (records.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_3()
							+ (isV ? I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_1()
									: "") + I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_4());
				} else {
					setListValue(ds, records, listGrid);
					okClick();
				}
			}
		});

		// 定义结果列表工具栏
		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		HTMLFlow topLabel = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");

		ImgButton add = MiscUtil.createImgButton("icon_add.gif",
				I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						// Add opens the edit dialog on a new empty ListGridRecord with the flag
						// true, whereas edit passes the selected record with false.
						final ListGridRecord record = new ListGridRecord();
						final StrategyPrintListEditDialog dialog = new StrategyPrintListEditDialog(
								record, dsname, true, StrategyPrintListDialog.this,
								isV);
						dialog.show();
					}
				});
		ImgButton edit = MiscUtil.createImgButton("icon_edit.gif",
				I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						// Edit and delete both need exactly one checked row; zero or several rows
						// show a message and stop.
						final Record[] selectedRecord = printGrid.getSelection();
						if (selectedRecord == null
								|| selectedRecord.length == 0
								|| selectedRecord.length > 1) {
							SC.say(I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_5());
							return;
						}
						final StrategyPrintListEditDialog dialog = new StrategyPrintListEditDialog(
								selectedRecord[0], dsname, false,
								StrategyPrintListDialog.this, isV);
						dialog.show();

					}
				});

		ImgButton delete = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						final Record[] selectedRecord = printGrid.getSelection();
						if (selectedRecord == null
								|| selectedRecord.length == 0
								|| selectedRecord.length > 1) {
							SC.say(I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_6());
							return;
						}
						// Checks whether an EntityStrategyPrintListToUser, or
						// EntityStrategyPrintVListToUser when isV, exists with printid equal to
						// the row's id parsed to Long. If one exists, a message is shown and
						// nothing is deleted; a failed call only shows its message.
						DocSafeRemoteService.Util
								.getInstance()
								.isExist(
										"com.welmeria.docsafe.server.entity.EntityStrategyPrint"
												+ (isV ? "V" : "") + "ListToUser",
										MiscUtil.createMap("printid",
												Long.valueOf(selectedRecord[0].getAttributeAsString("id"))),
										new AsyncCallback<Boolean>() {
											public void onFailure(
													Throwable caught) {
												SC.say(caught.getMessage());
											}

											@Override
											public void onSuccess(Boolean result) {
												if (result) {
													SC.say(I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_7()
															+ (isV ? I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_1()
																	: "") + I18nMsgUtil.getI18nMsg().StrategyPrintListDialog_8());
												} else {
													// The row is removed through ds, and printGrid is
													// refetched only in the remove callback, so the
													// reload sees the deletion.
													printGrid.removeData(selectedRecord[0],new DSCallback() {
														@Override
														public void execute(
																DSResponse response,
																Object rawData,
																DSRequest request) {
															refreshListGrid();
														}
													});

												}
											}
										});
					}
				});

		// The left half holds add, edit and delete and the right half holds the confirm button;
		// both sit in a 20 pixel bar above printGrid.
		HLayout toolbarLayout1 = new HLayout();
		toolbarLayout1.setAlign(Alignment.LEFT);
		toolbarLayout1.setWidth("50%");
		toolbarLayout1.setHeight100();
		toolbarLayout1.setStyleName("OVERFLOWy");
		toolbarLayout1.setMembersMargin(8);
		toolbarLayout1.addMember(add);
		toolbarLayout1.addMember(edit);
		toolbarLayout1.addMember(delete);

		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("50%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(2);
		toolbarLayout2.addMember(saveListBtn);

		folderH2.addMember(toolbarLayout1);
		folderH2.addMember(toolbarLayout2);

		VLayout v2 = new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		v2.addMember(folderH2);
		v2.addMember(printGrid);

		this.addItem(v2);
	}

	/**
	 * Re-fetches the entries and leaves out any id already present in listGrid. When none remain,
	 * printGrid is left empty.
	 */
	public void refreshListGrid() {
		// Fetches with the fixed criterion strategyPrint=strategyPrint; it runs on open and again
		// after each delete.
		Criteria c = new Criteria("strategyPrint", "strategyPrint");
		ds.fetchData(c, new DSCallback() {

			@Override
			public void execute(DSResponse response, Object rawData,
					DSRequest request) {
				Record[] recordArray = response.getData();
				List<Record> recordList = new ArrayList<Record>();
				// listGrid ids are collected when the answer arrives. Example: listGrid ids 2 and
				// 7 with fetched ids 2, 5, 7 leave only 5.
				List listGridList = new ArrayList();
				for (Record record : listGrid.getRecords()) {
					listGridList.add(record.getAttributeAsInt("id"));
				}
				for (Record record : recordArray) {
					if (!listGridList.contains(record.getAttributeAsInt("id"))) {
						recordList.add(record);
					}
				}
				printGrid
						.setData(recordList.toArray(new Record[recordList
								.size()]));
			}
		});
	}

	/**
	 * Builds a new array with the selected records first and the current listGrid rows after, then
	 * replaces listGrid's data. Example: 2 selected and 3 listed give 5 rows, with the selected
	 * ones at indexes 0 and 1.
	 */
	private void setListValue(final DataSource ds,
			final Record[] selectedRecords, final ListGrid listGrid) {
		Record[] listRecordArray = listGrid.getRecords();
		Record[] records = new Record[selectedRecords.length
				+ listRecordArray.length];
		for (int i = 0; i < selectedRecords.length; i++) {
			records[i] = selectedRecords[i];
		}
		for (int i = 0; i < listRecordArray.length; i++) {
			records[selectedRecords.length + i] = listRecordArray[i];
		}
		listGrid.setData(records);
	}

}
