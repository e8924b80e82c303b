/*
 * Builds a management panel that shows records from the "accreditprocess" data source in a paged,
 * filterable grid with checkbox selection. It also lets the user set the audit and status codes of
 * all selected rows in one batch. init assembles the title bar, grid and button row and calls
 * setListGridFilter, which sends the first fetch and installs a data-arrived handler that rewrites
 * the filter editor criteria after every load. The batch dialog sends the selected ids as one
 * comma-separated string to the remote service and, on success, updates the selected grid rows in
 * place. The only state kept across loads is the isFirst flag.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccreditProcessManagePanel extends HLayout implements IMenuPanel {

	/**
	 * True until the data-arrived handler has run once. It limits the audit = 0 clause and the
	 * refilter to the first load, so later loads only replace the id clause.
	 */
	private boolean isFirst = true;

	public AccreditProcessManagePanel() {
	}

	@Override
	public void init() {
		setAlign(Alignment.CENTER);

		final VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		final Label l2 = new Label();
		l2.setHeight(10);
		final VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");

		final HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;line-height:35px\"><b align=\"left\">"
						+ I18nMsgUtil.getI18nMsg()
								.AccreditProcessManagePanel_1()
						+ "</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		final VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");

		// The grid fetches through this data source 20 rows per page, and the filter editor and
		// the criteria built in setListGridFilter are applied to its fetches.
		final DataSource ds = DataSource.get("accreditprocess");

		final ListGrid listGrid = new ListGrid();
		listGrid.setOverflow(Overflow.AUTO);
		listGrid.setWidth100();
		listGrid.setHeight100();
		listGrid.setCellHeight(22);
		listGrid.setDataSource(ds);
		listGrid.setDataPageSize(20);
		listGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		listGrid.setSelectionType(SelectionStyle.SIMPLE);
		listGrid.setShowFilterEditor(true);
		listGrid.setShowRowNumbers(true);
		// A click opens the whole row for editing without a discard prompt. Only id, audit and
		// status lack setCanEdit(false), so those are the cells a user can change inline.
		listGrid.setCanEdit(true);
		listGrid.setEditEvent(ListGridEditEvent.CLICK);
		listGrid.setEditByCell(false);
		listGrid.setConfirmDiscardEdits(false);
		// Called before setFields, so the first filterData request is issued while the grid is
		// still being configured.
		setListGridFilter(listGrid);

		// The id column is only one pixel wide. Its NOT_EQUAL filter operator matches the notEqual
		// clause the data-arrived handler writes for id.
		final ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.NOT_EQUAL);
		final ListGridField auditField = new ListGridField(
				"audit",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_2(),
				80);
		// Uses the same code list names as the batch dialog's selects, so grid cells and dialog
		// choices use the same code lists.
		CodeUtil.setCodeMap(auditField, "accreditprocessaudit");
		final ListGridField statusField = new ListGridField(
				"status",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_3(),
				80);
		CodeUtil.setCodeMap(statusField, "accreditprocessperm");
		final ListGridField nameField = new ListGridField(
				"name",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_4(),
				100);
		nameField.setShowHover(true);
		nameField.setCanEdit(false);
		final ListGridField pathField = new ListGridField(
				"path",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_5(),
				130);
		pathField.setShowHover(true);
		pathField.setCanEdit(false);
		final ListGridField filesizeField = new ListGridField(
				"filesize",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_6(),
				70);
		filesizeField.setShowHover(true);
		filesizeField.setCanEdit(false);
		// With filtering off, file size gets no filter editor input and never appears in the
		// filter criteria.
		filesizeField.setCanFilter(false);
		final ListGridField timeField = new ListGridField(
				"time",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_7(),
				120);
		ListGridUtil.formatListGridFieldDateTime(timeField);
		timeField.setCanEdit(false);
		final ListGridField fileversionField = new ListGridField(
				"fileversion",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_8(),
				60);
		fileversionField.setShowHover(true);
		fileversionField.setCanEdit(false);
		final ListGridField hashField = new ListGridField(
				"hash",
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_9(),
				130);
		hashField.setShowHover(true);
		hashField.setCanEdit(false);
		ListGridField bhField = new ListGridField("machineids",
				I18nMsgUtil.getI18nMsg().common_field_machineid(), 60);
		bhField.setCanEdit(false);
		ListGridField jxjmField = new ListGridField("jxjm",
				I18nMsgUtil.getI18nMsg().common_field_machinename(), 120);
		jxjmField.setShowHover(true);
		jxjmField.setCanEdit(false);
		ListGridField ipField = new ListGridField("ip",
				I18nMsgUtil.getI18nMsg().common_field_ip(), 140);
		ipField.setShowHover(true);
		ipField.setCanEdit(false);
		ListGridUtil.setListGridFieldAlignLeft(idField, auditField, statusField,
				nameField, pathField, filesizeField, timeField,
				fileversionField, hashField, bhField, jxjmField, ipField);
		// 设置列表字段
		listGrid.setFields(new ListGridField[] { idField, auditField,
				statusField, nameField, pathField, filesizeField, timeField,
				fileversionField, hashField, bhField, jxjmField, ipField });

		/**
		 * 系统日志记录
		 */
		SysLogUtil.processManageLog(listGrid);

		final IButton audit = new IButton(
				I18nMsgUtil.getI18nMsg().AccreditProcessManagePanel_10());
		audit.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				ListGridRecord[] records = listGrid.getSelection();
				// Selection is empty: only a message is shown and no dialog opens.
				if (records.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg()
							.AccreditProcessManagePanel_11());
				} else {
					// Built once when the dialog opens, with a trailing comma; ids 3 and 7 give
					// "3,7,". The save handler sends this string, so the ids sent are those
					// selected when the dialog was opened.
					final StringBuilder sbu = new StringBuilder();
					for (ListGridRecord listGridRecord : listGrid.getSelection()) {
						sbu.append(listGridRecord.getAttribute("id") + ",");
					}
					final Dialog dialog = new Dialog();
					dialog.setTitle(I18nMsgUtil.getI18nMsg()
							.AccreditProcessManagePanel_10());
					dialog.setIsModal(true);
					dialog.setWidth(300);
					dialog.setHeight(200);
					dialog.setMembersMargin(20);

					final DynamicForm form = new DynamicForm();

					final SelectItem audit = new SelectItem(
							"audit",
							I18nMsgUtil.getI18nMsg()
									.AccreditProcessManagePanel_12());
					CodeUtil.setCodeMap(audit, "accreditprocessaudit");
					final SelectItem status = new SelectItem(
							"status",
							I18nMsgUtil.getI18nMsg()
									.AccreditProcessManagePanel_3());
					CodeUtil.setCodeMap(status, "accreditprocessperm");
					// Both selects start at code 1. The Double values follow JavaScript's single
					// number type.
					form.setValue("audit", 1D);
					form.setValue("status", 1D);

					form.setFields(audit, status);
					dialog.addItem(form);

					IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg()
							.common_save());
					okBtn.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							// Only status is checked for a value; an empty status stops the save
							// before any remote call.
							if (status.getValue() == null
									|| "".equals(status.getValue())) {
								SC.say(I18nMsgUtil.getI18nMsg()
										.AccreditProcessManagePanel_13());
								return;
							}
							// The remote call takes the id string and both codes as strings. The
							// dialog stays open until the call succeeds.
							DocSafeRemoteService.Util.getInstance()
									.updateAccreditProcessBatch(
											sbu.toString(),
											audit.getValueAsString(),
											status.getValueAsString(),
											new AsyncCallback<Void>() {
												@Override
												public void onFailure(
														Throwable caught) {
													// Shows the exception message, or the exception's
													// toString when the message is null.
													SC.warn(caught.getMessage() != null ? caught
															.getMessage() : caught.toString());
												}

												@Override
												public void onSuccess(
														Void result) {
													SC.say(I18nMsgUtil
															.getI18nMsg()
															.AccreditProcessManagePanel_14());
													// Hidden only on success; after a failure the dialog
													// stays open so the user can retry.
													dialog.hide();
													/**
													 * 系统日志记录
													 */
													SysLogUtil
															.processManageLog(
																	listGrid.getSelection(),
																	status.getValueAsString());
													// Writes the new codes into the currently selected
													// records as Integers, so the grid matches the
													// server without a refetch.
													for (ListGridRecord r : listGrid
															.getSelection()) {
														r.setAttribute(
																"audit",
																Integer.valueOf(audit
																		.getValueAsString()));
														r.setAttribute(
																"status",
																Integer.valueOf(status
																		.getValueAsString()));
													}
													// Redraw makes the changed audit and status cells
													// show their new values.
													listGrid.redraw();
												}
											});

						}
					});
					IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg()
							.common_cancel());
					cancelBtn.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							// Closes the dialog the same way its own close control would, with
							// nothing sent.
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

					// The button row replaces the dialog's default toolbar, so save and cancel are
					// the only actions.
					dialog.setToolbarButtons(hlayout);
					dialog.show();

				}
			}
		});

		final HLayout buttonLayout = new HLayout();
		buttonLayout.addMember(audit);
		buttonLayout.setMembersMargin(10);
		buttonLayout.setAlign(Alignment.RIGHT);
		buttonLayout.setWidth("98%");
		buttonLayout.setHeight(40);

		h2.addMember(listGrid);
		h2.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		h2.addMember(buttonLayout);
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		Label l = new Label();
		l.setWidth(19);
		addMember(main);
	}

	// The first fetch matches no id; once data arrives the id criterion is
	// switched to notEqual and, on the first pass, an audit = 0 filter is added.
	private void setListGridFilter(final ListGrid listGrid) {
		// The AdvancedCriteria is built by hand as a JavaScript object: a _constructor marker, an
		// "and" operator and a criteria array with one clause.
		Criteria criteria = new Criteria();

		Map map = new HashMap();
		// The current time in milliseconds is the compared value; the handler later replaces it
		// with a fresh one.
		map.put("value", System.currentTimeMillis());
		map.put("fieldName", "id");
		map.put("operator", "equals");
		JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);

		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");
		List list = new ArrayList();
		list.add(joMap);
		criteria.setAttribute("criteria",
				JSOHelper.convertToJavaScriptArray(list.toArray()));

		// filterData sends the first fetch; each fetch that returns data triggers the handler
		// added below.
		listGrid.filterData(criteria);

		listGrid.addDataArrivedHandler(new DataArrivedHandler() {
			@Override
			public void onDataArrived(DataArrivedEvent event) {
				// Starts from whatever the filter editor currently holds, so the user's own column
				// filters are kept.
				Criteria criteria = listGrid.getFilterEditorCriteria();

				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "notEqual");
				JavaScriptObject joMap = JSOHelper
						.convertMapToJavascriptObject(map);

				List criteriaList = JSOHelper.convertToList(criteria
						.getAttributeAsJavaScriptObject("criteria"));
				List tempList = new ArrayList();
				// Matching id clauses are collected first and removed in a second loop, since
				// removing from a list while iterating over it fails. For example [id notEqual t1,
				// name ...] becomes [name ..., id notEqual t2].
				for (Object o : criteriaList) {
					if (((Map) o).get("fieldName") != null
							&& ((Map) o).get("fieldName").toString()
									.equals("id")) {
						tempList.add(o);
					}
				}
				for (Object o : tempList) {
					criteriaList.remove(o);
				}
				// Exactly one id clause remains after each load, which keeps the criteria from
				// growing by one clause per fetch.
				criteriaList.add(joMap);

				// On the first load only, an audit equals 0 clause joins the editor criteria, so
				// the first filtered view shows rows whose audit code is 0.
				if (isFirst) {
					Map map2 = new HashMap();
					map2.put("value", 0);
					map2.put("fieldName", "audit");
					map2.put("operator", "equals");
					criteriaList.add(map2);
				}

				// The edited list is turned back into a JavaScript array before it goes back into
				// the criteria object the editor reads.
				criteria.setAttribute("criteria",
						JSOHelper.convertToJavaScriptArray(criteriaList
								.toArray()));
				// This changes only the editor's displayed criteria; no fetch follows unless
				// filterByEditor is called.
				listGrid.setFilterEditorCriteria(criteria);

				if (isFirst) {
					// Cleared before filterByEditor so that the data from that fetch does not add
					// the audit clause again or start another fetch.
					isFirst = false;
					listGrid.filterByEditor();
				}

			}
		});
	}

	/**
	 * Arguments are ignored; the panel needs no parameters.
	 */
	@Override
	public void setParams(Object... args) {
	}

}
