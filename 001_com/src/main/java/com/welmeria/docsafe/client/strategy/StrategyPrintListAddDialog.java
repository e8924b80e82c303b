/*
 * Builds a modal dialog with two expanded sections, each of which adds print entries to a caller's
 * listGrid. The first takes a typed printname, asks the remote service whether it exists, saves it
 * through the form's DataSource if not, then fetches it by name and puts it on top of listGrid.
 * The second lists fetched entries whose ids are not yet in listGrid and puts the checked ones on
 * top. Both paths end with okClick.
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
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略打印列表增加对话框
 */
public class StrategyPrintListAddDialog extends Dialog {

	/**
	 * dsname names the DataSource used by both sections; listGrid is read and replaced through
	 * setData only; isV adds a prefix message to the title and no-selection text and a V to the
	 * entity name checked on the server.
	 */
	public StrategyPrintListAddDialog(final String dsname,
			final ListGrid listGrid, final boolean isV) {

		this.setIsModal(true);
		this.setTitle((isV ? I18nMsgUtil.getI18nMsg()
				.StrategyPrintListAddDialog_1() : "")
				+ I18nMsgUtil.getI18nMsg().StrategyPrintListAddDialog_2());
		this.setWidth(400);
		this.setHeight(400);
		this.setShowToolbar(false);

		SectionStack sectionStack = new SectionStack();
		sectionStack.setWidth100();
		sectionStack.setHeight100();
		sectionStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionStack.setAnimateSections(true);
		sectionStack.setOverflow(Overflow.AUTO);

		SectionStackSection section1 = new SectionStackSection();
		section1.setTitle(I18nMsgUtil.getI18nMsg()
				.StrategyPrintListAddDialog_3());
		section1.setExpanded(true);

		// 手工增加记录
		final DynamicForm form1 = new DynamicForm();
		form1.setWidth100();
		final DataSource ds = DataSource.get(dsname);
		form1.setDataSource(ds);

		form1.setColWidths("40%", "60%");
		form1.setNumCols(2);
		form1.setHeight(40);

		final TextItem printname = new TextItem("printname");
		printname.setRequired(true);

		form1.setFields(printname);

		IButton saveNewBtn = new IButton(I18nMsgUtil.getI18nMsg()
				.common_confirm());
		saveNewBtn.setWidth(50);
		saveNewBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// validate enforces the required printname; if it fails, the form shows its errors
				// and nothing is sent.
				if (!form1.validate()) {
					return;
				}
				final String printnameValue = form1.getValue("printname")
						.toString();
				// Asks whether an EntityStrategyPrintList, or EntityStrategyPrintVList when isV,
				// already has this printname; a failed call only shows a warning and leaves the
				// dialog open.
				DocSafeRemoteService.Util
						.getInstance()
						.isExist(
								"com.welmeria.docsafe.server.entity.EntityStrategyPrint"
										+ (isV ? "V" : "") + "List",
								MiscUtil.createMap("printname",
										form1.getValue("printname")),
								new AsyncCallback<Boolean>() {
									public void onFailure(Throwable caught) {
										SC.warn(String.valueOf(caught
												.getMessage()));
									}

									@Override
									public void onSuccess(Boolean result) {
										// Only a new name is saved first; fetching inside the save
										// callback lets the fetch by printname find the stored
										// row. An existing name skips the save and just fetches
										// the stored row.
										if (!result) {
											form1.saveData(new DSCallback() {

												@Override
												public void execute(
														DSResponse response,
														Object rawData,
														DSRequest request) {
													setListValue(ds,
															printnameValue,
															listGrid);
													// okClick runs once setListValue has only sent its
													// fetch, so listGrid changes when that fetch
													// answers, after the dialog has closed.
													okClick();
												}
											});
										} else {
											setListValue(ds, printnameValue,
													listGrid);
											okClick();
										}
									}
								});
			}
		});

		section1.setItems(form1);
		section1.setControls(saveNewBtn);

		// 列表选择
		SectionStackSection section2 = new SectionStackSection();
		section2.setTitle(I18nMsgUtil.getI18nMsg()
				.StrategyPrintListAddDialog_4());
		section2.setExpanded(true);

		final ListGrid printGrid;
		printGrid = new ListGrid();
		DataSource serverDS = DataSource.get(dsname);
		printGrid.setDataSource(serverDS);
		printGrid.setHeight("*");
		printGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		printGrid.setSelectionType(SelectionStyle.SIMPLE);

		ListGridField printnameField = new ListGridField("printname");
		printnameField.setAlign(Alignment.CENTER);
		printGrid.setFields(printnameField);

		// Fetches with the fixed criterion strategyPrint=strategyPrint, then drops each record
		// whose id already appears in listGrid. Example: listGrid ids 3 and 5 with fetched ids 3,
		// 4, 5 leave only 4 in printGrid.
		Criteria c = new Criteria("strategyPrint", "strategyPrint");
		DataSource.get(dsname).fetchData(c, new DSCallback() {

			@Override
			public void execute(DSResponse response, Object rawData,
					DSRequest request) {
				Record[] recordArray = response.getData();
				List<Record> recordList = new ArrayList<Record>();
				List listGridList = new ArrayList();
				for (Record record : listGrid.getRecords()) {
					listGridList.add(record.getAttributeAsInt("id"));
				}
				for (Record record : recordArray) {
					if (!listGridList.contains(record.getAttributeAsInt("id"))) {
						recordList.add(record);
					}
				}
				// When every fetched id is already in listGrid, setData is skipped and printGrid
				// is left as it was.
				if (recordList.size() > 0) {
					printGrid
							.setData(recordList.toArray(new Record[recordList
									.size()]));
				}
			}
		});

		IButton saveListBtn = new IButton(I18nMsgUtil.getI18nMsg()
				.common_confirm());
		saveListBtn.setWidth(50);
		saveListBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Simple checkbox selection lets several records be added at once; with none
				// checked, a message is shown and the dialog stays open.
				final Record[] records = printGrid.getSelection();
				if (records.length == 0) {

					SC.say(I18nMsgUtil.getI18nMsg()
							.StrategyPrintListAddDialog_5()
							+ (isV ? I18nMsgUtil.getI18nMsg()
									.StrategyPrintListAddDialog_1() : "")
							+ I18nMsgUtil.getI18nMsg()
									.StrategyPrintListAddDialog_6());
				} else {
					setListValue(ds, records, listGrid);
					okClick();
				}

			}
		});

		section2.setItems(printGrid);
		section2.setControls(saveListBtn);

		sectionStack.setSections(new SectionStackSection[] { section1, section2 });

		this.addItem(sectionStack);
	}

	/**
	 * Fetches all records with this printname and builds a new array with them first and the
	 * current listGrid rows after. Example: 1 fetched record and 2 listed rows give 3 rows, the
	 * fetched one at index 0.
	 */
	private void setListValue(final DataSource ds,
			final String printnameValue, final ListGrid listGrid) {
		Criteria c = new Criteria("printname", printnameValue);
		ds.fetchData(c, new DSCallback() {
			@Override
			public void execute(DSResponse response, Object rawData,
					DSRequest request) {
				Record[] recordArray = response.getData();
				Record[] listRecordArray = listGrid.getRecords();
				Record[] records = new Record[recordArray.length
						+ listRecordArray.length];
				for (int i = 0; i < recordArray.length; i++) {
					records[i] = recordArray[i];
				}
				for (int i = 0; i < listRecordArray.length; i++) {
					records[recordArray.length + i] = listRecordArray[i];
				}
				listGrid.setData(records);
			}
		});
	}

	/**
	 * Uses the same ordering as the printname variant but without a fetch: the given records come
	 * first, then the current listGrid rows, and listGrid is updated at once.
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
