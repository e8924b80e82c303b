/*
 * A user picker dialog: a department tree on the left filters a checkbox grid of users on the
 * right, and the confirm button hands the chosen users to either a listener or an async callback.
 * The first fetch uses an id-equals-current-time criterion. When that data arrives, the handler
 * swaps it for id-notEqual and, once, asks the remote service for a department code to filter by
 * prefix. Tree clicks swap the department criterion and refetch.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DeptTreeClick;
import com.welmeria.docsafe.client.util.DeptTreeSection;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptUserSelectDialog extends Dialog implements DeptTreeClick {
	private DeptTreeSection deptTreeSection;
	private ListGrid userGrid;
	/**
	 * Stays true until the first getDept call succeeds, so the department-code criterion is added
	 * only once; a failed call leaves it true and the next data arrival tries again.
	 */
	private boolean isFirst = true;
	/**
	 * Used only when no listener is set; it receives "ids;names" on confirm.
	 */
	private AsyncCallback callback;
	private DeptUserSelectListener listener;
	/**
	 * Filled on confirm; null until then.
	 */
	private String usernames;

	/**
	 * The listener gets the chosen users' ids (no departments); getUserNames then gives their
	 * names.
	 */
	public DeptUserSelectDialog(DeptUserSelectListener listener) {
		// The cast picks the callback constructor, which builds the whole UI, so the listener is
		// set only after the grid and tree exist.
		this((AsyncCallback) null);
		this.listener = listener;
	}

	public DeptUserSelectDialog(AsyncCallback callback) {
		this.callback = callback;
		MiscUtil.setProperties(this, "width:700;height:450");
		this.setShowToolbar(false);
		this.setTitle(I18nMsgUtil.getI18nMsg().common_apply());
		HLayout mainLayout = new HLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();
		mainLayout.setBorder("1px solid #c2c5c9");
		mainLayout.addMember(leftPanelAdd());
		mainLayout.addMember(rightPanelAdd());
		this.addItem(mainLayout);
	}

	private Canvas leftPanelAdd() {
		SectionStack left = new SectionStack();
		MiscUtil.setProperties(left, "width:22%;height:100%;showResizeBar:true");
		deptTreeSection = new DeptTreeSection();
		left.setSections(new SectionStackSection[] { deptTreeSection });
		// Registers this dialog so deptClickListener runs on each tree click.
		deptTreeSection.addDeptTreeClickListener(this);
		return left;
	}

	// 用户列表面板
	private Canvas rightPanelAdd() {
		SectionStack rightStack = new SectionStack();
		MiscUtil.setProperties(rightStack, "width:*;height:100%");
		SectionStackSection section = new SectionStackSection();
		MiscUtil.setProperties(
				section,
				"title:"
						+ I18nMsgUtil.getI18nMsg().DeptUserSelectDialog_1()
						+ ";expanded:true;canCollapse:false");

		DataSource ds = DataSource.get("sm_deptuserselect");
		userGrid = new ListGrid();
		userGrid.setDataSource(ds);
		userGrid.setShowFilterEditor(true);
		userGrid.setWidth("98%");
		userGrid.setHeight100();
		userGrid.setCellHeight(22);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);

		// These three narrow fields hold criteria; their names and operators match the maps built
		// by the data-arrived handler and deptClickListener.
		ListGridField idField = new ListGridField("id", "id", 1);
		idField.setFilterOperator(OperatorId.NOT_EQUAL);
		ListGridField deptcodeStartWithField = new ListGridField(
				"deptcodeStartWith", "deptcode", 1);
		deptcodeStartWithField.setFilterOperator(OperatorId.STARTS_WITH);
		ListGridField deptcodeEqualsField = new ListGridField("deptcodeEquals",
				"deptid", 1);
		deptcodeEqualsField.setFilterOperator(OperatorId.EQUALS);
		ListGridField uidField = new ListGridField("uid", "uid");
		uidField.setHidden(true);
		ListGridField nameField = new ListGridField("username", I18nMsgUtil
				.getI18nMsg().common_field_username(), 100);
		nameField.setShowHover(true);
		ListGridField jxjbhField = new ListGridField("machineid", I18nMsgUtil
				.getI18nMsg().common_field_machineid(), 50);
		ListGridField jxjmField = new ListGridField("jxjm", I18nMsgUtil
				.getI18nMsg().common_field_machinename());
		jxjmField.setShowHover(true);
		ListGridField ipField = new ListGridField("ip", I18nMsgUtil.getI18nMsg()
				.common_field_ip());
		ipField.setShowHover(true);
		ListGridField deptField = new ListGridField("deptid", I18nMsgUtil
				.getI18nMsg().common_field_deptname(), 100);
		deptField.setShowHover(true);
		// Shows the department name looked up by id in the "dept" data source; filtering by this
		// column is turned off because department filtering goes through the tree.
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		deptField.setCanFilter(false);
		ListGridUtil.setListGridFieldAlignLeft(nameField, jxjbhField, jxjmField,
				ipField, deptField);
		userGrid.setFields(new ListGridField[] { idField,
				deptcodeStartWithField, deptcodeEqualsField, uidField,
				nameField, jxjbhField, jxjmField, ipField, deptField });

		userGrid.addDataArrivedHandler(new DataArrivedHandler() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void onDataArrived(DataArrivedEvent event) {
				// Runs after every fetch; it returns early unless the filter editor holds advanced
				// criteria with a "criteria" array.
				final Criteria criteria = userGrid.getFilterEditorCriteria();
				if (criteria == null || criteria.getAttributeAsJavaScriptObject("criteria") == null) {
					return;
				}
				// Every existing id entry is removed and this one added, so the seed from the
				// first fetch is replaced. For example, [{id equals T0}] becomes [{id notEqual
				// T1}].
				Map map = new HashMap();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "notEqual");
				final List criteriaList = JSOHelper
						.convertToList(criteria
								.getAttributeAsJavaScriptObject("criteria"));
				List tempList = new ArrayList();
				for (Object tempCriteriaList : criteriaList) {
					if (((Map) tempCriteriaList).get("fieldName") != null
							&& ((Map) tempCriteriaList).get("fieldName")
									.toString().equals("id")) {
						tempList.add(tempCriteriaList);
					}
				}
				for (Object tempMap : tempList) {
					criteriaList.remove(tempMap);
				}
				criteriaList.add(map);
				// getDept returns asynchronously, so the lines after this block run first and set
				// the id-only criteria. Later, onSuccess adds a startsWith on result[0][5] and
				// refilters.
				if (isFirst) {
					DocSafeRemoteService.Util.getInstance().getDept(
							new AsyncCallback<String[][]>() {
								@Override
								public void onSuccess(String[][] result) {
									Map deptCodeMap = new HashMap();
									deptCodeMap.put("value", result[0][5]);
									deptCodeMap.put("fieldName",
											"deptcodeStartWith");
									deptCodeMap.put("operator", "startsWith");
									criteriaList.add(deptCodeMap);
									criteria.setAttribute("criteria",
											JSOHelper
													.convertToJavaScriptArray(criteriaList
															.toArray()));
									userGrid.setFilterEditorCriteria(criteria);
									// Cleared before filterByEditor so the data arrival that this
									// filter triggers does not call getDept again.
									isFirst = false;
									userGrid.filterByEditor();
								}

								@Override
								public void onFailure(Throwable caught) {
									// Empties the grid instead of leaving the earlier rows shown,
									// then warns with the message text.
									userGrid.setData(new Record[0]);
									SC.warn(String.valueOf(caught.getMessage()));
								}
							});
				}
				criteria.setAttribute("criteria",
						JSOHelper.convertToJavaScriptArray(criteriaList
								.toArray()));
				userGrid.setFilterEditorCriteria(criteria);
			}
		});
		// Seed criteria: a single id-equals-current-time entry in an "and" AdvancedCriteria. It
		// gives the data-arrived handler a "criteria" array to rewrite.
		Criteria criteria = new Criteria();
		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("value", System.currentTimeMillis());
		map.put("fieldName", "id");
		map.put("operator", "equals");
		list.add(map);
		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(list
				.toArray()));
		userGrid.filterData(criteria);
		IButton saveListBtn = new IButton(I18nMsgUtil.getI18nMsg()
				.common_confirm());
		saveListBtn.setWidth(50);
		saveListBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Nothing is sent when the selection is empty; the user gets a prompt and the
				// dialog stays open.
				final Record[] records = userGrid.getSelection();
				if (records.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_select_user());
					return;
				}
				// Joins the uids with commas and trims the trailing comma; uids 3 and 7 give
				// "3,7".
				String userids = "";
				for (Record record : records) {
					userids += record.getAttributeAsString("uid") + ",";
				}
				if (userids.length() > 0) {
					userids = userids.substring(0, userids.length() - 1);
				}
				// Built the same way as userids and kept in the field, so getUserNames can read it
				// after a listener call.
				usernames = "";
				for (Record record : records) {
					usernames += record.getAttributeAsString("username") + ",";
				}
				if (usernames.length() > 0) {
					usernames = usernames.substring(0, usernames.length() - 1);
				}
				if (listener != null) {
					List<Long> userIdList = new ArrayList<Long>();
					for (Record record : records) {
						// Long.valueOf throws NumberFormatException if a uid is not numeric.
						userIdList.add(Long.valueOf(record.getAttributeAsString("uid")));
					}
					// Only user ids are passed; the department list is empty and both flags are
					// false.
					listener.selectListener(userIdList, new ArrayList<Long>(), false, false);
				} else {
					// Sends ids and names separated by a semicolon, for example "3,7;a,b".
					callback.onSuccess(userids + ";" + usernames);
				}
				// Runs the dialog's OK action only after the listener or callback has been
				// notified.
				DeptUserSelectDialog.this.okClick();
			}
		});

		section.setControls(new Canvas[] { saveListBtn });
		section.setItems(new Canvas[] { userGrid });
		rightStack.setSections(new SectionStackSection[] { section });
		return rightStack;
	}

	/** The chosen users' names, comma-joined. */
	public String getUserNames() {
		return usernames;
	}

	@Override
	public void deptClickListener(String deptCode, String deptName,
			boolean isContainChild) {
		// Works only after the grid has criteria in its filter editor; otherwise the click is
		// ignored.
		Criteria criteria = this.userGrid.getFilterEditorCriteria();
		if (criteria == null)
			return;
		List criteriaList = JSOHelper.convertToList(criteria
				.getAttributeAsJavaScriptObject("criteria"));
		if (criteriaList == null)
			return;
		List tempList = new ArrayList();
		for (Object tempCriteriaList : criteriaList) {
			// Drops entries with no fieldName and both department entries, so at most one
			// department criterion remains. The id entry and column filters are kept.
			if (((Map) tempCriteriaList).get("fieldName") == null
					|| (((Map) tempCriteriaList).get("fieldName").toString()
							.equals("deptcodeStartWith") || ((Map) tempCriteriaList)
							.get("fieldName").toString()
							.equals("deptcodeEquals"))) {
				tempList.add(tempCriteriaList);
			}
		}
		for (Object tempMap : tempList) {
			criteriaList.remove(tempMap);
		}
		Map map = new HashMap();
		map.put("value", deptCode);
		// Including children filters by code prefix; for code "0102" this matches "0102" and any
		// code starting with it. Otherwise the code must match exactly.
		if (isContainChild) {
			map.put("fieldName", "deptcodeStartWith");
			map.put("operator", "startsWith");
		} else {
			map.put("fieldName", "deptcodeEquals");
			map.put("operator", "equals");
		}
		criteriaList.add(map);
		criteria.setAttribute("criteria", JSOHelper
				.convertToJavaScriptArray(criteriaList.toArray()));
		// Uses filterData with the edited criteria rather than filterByEditor, so the new
		// department entry goes into the fetch.
		this.userGrid.filterData(criteria);
	}

}
