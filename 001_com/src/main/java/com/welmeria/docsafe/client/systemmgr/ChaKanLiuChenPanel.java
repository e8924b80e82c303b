/*
 * Builds a two-pane screen for assigning flows to computers: a department tree on the left filters
 * a checkbox grid of machines and users on the right, and two forms above the grid assign a flow
 * either to a whole department or to the selected rows. The tree reaches this panel through
 * refreshByTree, which stores the Criteria that later drives both the grid refresh and the
 * department code sent to the server. The tree also calls setDeptmentID, which shows the
 * department's current flow and keeps the department name for the log entry. init must run first,
 * because every other method uses the widgets it builds. Row saves are sent in parallel, and a
 * shared counter lets only the last reply refresh the grid and notify the user.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.List;
import java.util.Map;

public class ChaKanLiuChenPanel extends HLayout implements IMenuPanel,IRefreshByTree {
	private ListGrid userGrid;
	/**
	 * The last Criteria passed in by the tree; it stays null until refreshByTree is first called.
	 */
	private Criteria criteria;
	private SelectItem flowSelectItem;
	private SelectItem deptFlowSelectItem;
	/**
	 * Set by setDeptmentID and used only as the department text in the department-flow log entry.
	 */
	private String deptName;
	
	public void init(){
		// Clears existing children so that calling init again rebuilds the layout instead of
		// adding a second copy.
		removeMembers(getMembers());
		VLayout leftPanel = new VLayout();
		leftPanel.setWidth(265);
		leftPanel.setHeight100();
		// The tree receives this panel, which implements IRefreshByTree, as its target.
		leftPanel.addMember(new DepartmentTreePanel(false,this));
		leftPanel.setShowResizeBar(true);
		addMember(leftPanel);
		
		DataSource ds = DataSource.get("userinfo");

		userGrid = new ListGrid();
		userGrid.setShowFilterEditor(true);
		userGrid.setFilterOnKeypress(true);
		userGrid.setWidth("98%");
		userGrid.setHeight100();
		userGrid.setCellHeight(22);
		userGrid.setDataSource(ds);
		// Rows are fetched from the userinfo data source ten at a time.
		userGrid.setDataPageSize(10);
		
		ListGridField bhField = new ListGridField("cid",I18nMsgUtil.getI18nMsg().common_field_machineid(),60);
		ListGridField nameField = new ListGridField("jxjm",I18nMsgUtil.getI18nMsg().common_field_machinename());
		ListGridField ipField = new ListGridField("ip",I18nMsgUtil.getI18nMsg().common_field_ip());
		ipField.setShowHover(true);
		ListGridField usernameField = new ListGridField("username",I18nMsgUtil.getI18nMsg().common_field_username());
		ListGridField flowField=new ListGridField("flowid",I18nMsgUtil.getI18nMsg().ChaKanLiuChenPanel_1());
		// The grid stores the flow id and shows the matching flow name from the flow data source;
		// the column is read-only.
		flowField.setOptionDataSource(DataSource.get("flow"));
		flowField.setValueField("id");
		flowField.setDisplayField("name");
		flowField.setCanEdit(false);
		ListGridField mijiField = new ListGridField("miji",I18nMsgUtil.getI18nMsg().common_field_dense());
		CodeUtil.setCodeMap(mijiField, "secretlevel");

		ListGridField deptField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().common_field_deptname());
		deptField.setOptionDataSource(DataSource.get("dept"));
		deptField.setValueField("id");
		deptField.setDisplayField("name");
		// The department column has no cell in the filter editor.
		deptField.setCanFilter(false);
		ListGridUtil.setListGridFieldAlignLeft(bhField,nameField, ipField,usernameField,flowField,mijiField, deptField);
		userGrid.setFields(usernameField, bhField, nameField, ipField,flowField, mijiField, deptField);
		userGrid.setAutoFetchData(true);
		// SIMPLE selection with a checkbox column lets several rows be toggled independently,
		// which the row-level apply button relies on.
		userGrid.setSelectionType(SelectionStyle.SIMPLE);
		userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		
		VLayout rightPanel = new VLayout();
		
		HLayout applyDeptFlowPanel=new HLayout();
		final DynamicForm deptFlowform=new DynamicForm();
		deptFlowform.setNumCols(4);
		deptFlowSelectItem = new SelectItem("flowid", I18nMsgUtil.getI18nMsg().ChaKanLiuChenPanel_2());
		deptFlowSelectItem.setWrapTitle(false);
		deptFlowSelectItem.setOptionDataSource(DataSource.get("flow"));
		deptFlowSelectItem.setValueField("id");
		deptFlowSelectItem.setDisplayField("name");
		// Adds a blank choice so that no flow can be picked.
		deptFlowSelectItem.setAllowEmptyValue(true);
		final CheckboxItem containChild=new CheckboxItem("containChild",I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		containChild.setWrapTitle(false);
		
		deptFlowform.setFields(deptFlowSelectItem,containChild);
		deptFlowform.setColWidths(365,10,"*");
		deptFlowform.setWidth(500);
		applyDeptFlowPanel.addMember(deptFlowform);
		Button applyDetpBtn=new Button(I18nMsgUtil.getI18nMsg().ChaKanLiuChenPanel_3());
		applyDetpBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				// Read as a string; it is null when the blank choice is selected.
				final String flowId= deptFlowform.getValuesAsRecord().getAttributeAsString("flowid");
				final String folwName= deptFlowSelectItem.getDisplayValue();		
				// The department code is the value of the first sub-criterion set by the tree
				Map map = (Map) ((List) criteria.getValues().get("criteria")).get(0);
				String code = (String) map.get("value");
				// The contain-child checkbox decides whether the flow is also applied to
				// descendant departments; on success the action is logged with the flow name and
				// the name from setDeptmentID.
				DocSafeRemoteService.Util.getInstance().setDeptFlow(code, containChild.getValueAsBoolean(),flowId, new DefaultAsyncCallback<Void>() {

					@Override
					public void onSuccess(Void result) {
						SysLogUtil.flowManageLog(6, folwName, deptName);
						SC.say(I18nMsgUtil.getI18nMsg().ChaKanLiuChenPanel_4());
					}
				});
			}
		});
		applyDeptFlowPanel.addMember(applyDetpBtn);
		
		HLayout applyFlowPanel=new HLayout();
		final DynamicForm form=new DynamicForm();
		flowSelectItem = new SelectItem("flowid", I18nMsgUtil.getI18nMsg().ChaKanLiuChenPanel_5());
		flowSelectItem.setOptionDataSource(DataSource.get("flow"));
		flowSelectItem.setValueField("id");
		flowSelectItem.setDisplayField("name");
		flowSelectItem.setAllowEmptyValue(true);
		
		form.setFields(flowSelectItem);
		form.setColWidths(230,"*");
		form.setWidth(500);
		applyFlowPanel.addMember(form);
		Button applyBtn=new Button(I18nMsgUtil.getI18nMsg().common_apply());
		applyBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				final ListGridRecord[] selection = userGrid.getSelection();
				// With no rows checked, the click does nothing.
				if(selection.length == 0){
					return;
				}
				// Read as an Integer, so a blank choice sends a null flowid.
				final Integer flowId = form.getValuesAsRecord().getAttributeAsInt("flowid");
				final String folwName= flowSelectItem.getDisplayValue();
				final int selectCount = selection.length;
				// Resets the shared counter before any call goes out, so this batch is counted
				// from zero.
				initCount();
				for (final ListGridRecord record : selection) {
					// The new flowid is written onto the local record first, because the whole
					// record is converted to a map and sent.
					record.setAttribute("flowid", flowId);
					DocSafeRemoteService.Util.getInstance().saveComputer(JSOHelper.convertToMap(record.getJsObj()),"flowid",new  DefaultAsyncCallback<Void>() {

						@Override
						public void onSuccess(Void result) {
							// Only the reply that brings the count up to selectCount passes; with
							// 3 rows, replies one and two return false and the third returns true.
							if(isCountEqual(selectCount)){
								// Dropping the cache forces a fresh server fetch, and reusing the
								// stored criteria keeps the grid filtered to the current
								// department.
								userGrid.invalidateCache();
								userGrid.fetchData(criteria);
								SC.say(I18nMsgUtil.getI18nMsg().ChaKanLiuChenPanel_6());
								// Logged once per batch, using the username of whichever record's
								// reply arrived last.
								SysLogUtil.flowManageLog(4, folwName, record.getAttributeAsString("username"));
							}
						}
					});
				}
			}
		});
		applyFlowPanel.addMember(applyBtn);
		
		rightPanel.addMember(applyDeptFlowPanel);
		rightPanel.addMember(applyFlowPanel);
		rightPanel.addMember(userGrid);
		addMember(rightPanel);
	}

	@Override
	public void refreshByTree(Criteria criteria) {
		this.criteria=criteria;
		// Re-fetches the grid with the tree's new filter.
		userGrid.fetchData(criteria);		
	}

	@Override
	public void setDeptmentID(String id,String deptName) {
		this.deptName=deptName;
		DocSafeRemoteService.Util.getInstance().getDeptFlow(id, new DefaultAsyncCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// A null result means the department has no flow, so the select is emptied rather
				// than left showing the previous department's value.
				if(result==null){
					deptFlowSelectItem.clearValue();
				}else{
					deptFlowSelectItem.setValue(result);
				}
			}
		});
	}
	
	/**
	 * Preselects a flow in the row-level form by its id.
	 */
	public void setFlowId(Integer flowId) {
		flowSelectItem.setValue(flowId);
	}

	/**
	 * Shared by initCount and isCountEqual across all save callbacks of a batch.
	 */
	int count=0;
	private void initCount() {
		count=0;		
	}
	
	// Counts finished callbacks; true once num of them have arrived
	private boolean isCountEqual(int num){
		count++;
		if(count==num){
			// Resetting on a match leaves the counter at zero for the next batch.
			count=0;
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void setParams(Object... args) {
	}

}
