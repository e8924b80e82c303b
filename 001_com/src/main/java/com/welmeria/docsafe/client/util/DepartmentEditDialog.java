/*
 * Dialog that creates or edits a department through a data-source form and then updates a
 * department tree supplied by the caller. The constructor keeps the old name, showField builds the
 * form, and showTool wires the save button to a chain of asynchronous steps: fetch a session
 * attribute, validate the form, check that the name is unique, call saveData and, for a new
 * record, store a derived department code. setTreeGrid must be called before saving, because the
 * save callback reads the tree's selected record to attach or rename the node.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.HashMap;
import java.util.Map;

public class DepartmentEditDialog extends DataSourceEditDialog{
	
	/** The share. 保密级别(可继承) */
	private SelectItem share;

	/** The deptname. 部门名称属性 */
	private TextItem deptname;

	/** The old name. 部门名称的旧值 */
	private String oldName;

	/** The tree. 部门树 */
	private TreeGrid tree;
	
	/**
	 * Instantiates a new department edit dialog.
	 * 
	 * @param record
	 *            记录
	 * @param dsname
	 *            数据源名称
	 * @param isNewRecord
	 *            是否新纪录
	 */
	public DepartmentEditDialog(Record record, String dsname,
			boolean isNewRecord) {
		super(record, dsname, isNewRecord); 
		if (!isNewRecord) {
			// Kept so the duplicate-name check can let an edited department keep its own name, and
			// so the rename log entry can record the previous value.
			this.oldName = record.getAttributeAsString("name");
		}
		this.isNewRecord = isNewRecord;

		this.setMembersMargin(50);
		
	}
	
	/**
	 * 创建添加字段
	 */
	@Override
	protected void showField() {
		if (this.isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().DepartmentEditDialog_1());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().DepartmentEditDialog_2());
		}

		// Three modes: with no record the form starts empty. A new record with preset values, such
		// as a parent, is turned into a map without the internal __ref key before editNewRecord.
		// An existing record is edited in place.
		if (this.record == null) {
			form.editNewRecord();
		} else if (this.isNewRecord) {
			Map map = JSOHelper.convertToMap(this.record.getJsObj());
			map.remove("__ref");
			form.editNewRecord(map);
		} else {
			form.editRecord(this.record);
		}

		StaticTextItem parentname = new StaticTextItem("parentname", I18nMsgUtil.getI18nMsg().DepartmentEditDialog_3());
		// Display-only, so it is left out of the saved values.
		parentname.setShouldSaveValue(false);

		this.deptname = new TextItem("name", I18nMsgUtil.getI18nMsg().common_field_deptname());
		this.deptname.setRequired(true);
		this.deptname.setRequiredMessage(I18nMsgUtil.getI18nMsg().DepartmentEditDialog_4());

		this.share = new SelectItem("share", I18nMsgUtil.getI18nMsg().DepartmentEditDialog_5());
		this.share.setWrapTitle(false);
		// The share selector's options come from the code map registered under "share".
		CodeUtil.setCodeMap(this.share, "share");

		HiddenItem include = new HiddenItem("include");
		HiddenItem code = new HiddenItem("code");
		HiddenItem id = new HiddenItem("id");

		// The parent name is shown only when adding. Editing shows the name, share and hidden
		// fields.
		if (this.isNewRecord) {
			form.setFields(new FormItem[] { parentname, deptname, this.share,
					include, code, id });
		} else {
			// The department with id "1" has its name field disabled, while its share level stays
			// editable.
			if((this.record.getAttributeAsString("id")).equals("1")){
				this.deptname.setDisabled(true);
			}
			
			form.setFields(new FormItem[] { deptname,
					this.share, include, code, id });
		}

		form.focusInItem("name");
	}
	
	/**
	 * 创建工具栏按钮
	 */
	@Override
	protected void showTool() {

		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
		
				final Map<String, String> criteria = new HashMap<String, String>();

				// Validation and saving start only after this session call succeeds; on failure
				// an error message is shown.
				DocSafeRemoteService.Util.getInstance().getSessionAttribute("sysConfig",
						new AsyncCallback<Map<Object, Object>>() {

							public void onFailure(Throwable caught) {
								SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());

							}

							// Validation runs only after the session call returns, so an invalid
							// form stops before the server name check.
							public void onSuccess(Map<Object, Object> result) {
								if(!form.validate()){
									return;
								}
								DocSafeRemoteService.Util
										.getInstance()
										.isExist("com.welmeria.docsafe.server.entity.EntityDepartment",
												MiscUtil.createMap("name", form.getValue("name")),
												new AsyncCallback<Boolean>() {

													public void onFailure(
															Throwable caught) {
														SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());

													}

													public void onSuccess(
															Boolean result) {
														// A match is an error unless the entered name equals
														// oldName. oldName is null for new records, so any
														// existing match blocks a new department. Example:
														// editing "A" and leaving it "A" passes even though
														// "A" exists.
														if (result
																&& (oldName == null || !oldName
																		.equals(form.getValue("name")))) {

															SC.say(I18nMsgUtil.getI18nMsg().common_error(),
																	form.getValue("name")+I18nMsgUtil.getI18nMsg().common_existed());
														} else {
															form.saveData(new DSCallback() {
																				@Override
																				public void execute(
																						DSResponse response,
																						Object rawData,
																						DSRequest request) {
																					
																					// Only the first returned record is read. It carries
																					// the saved id, code, name, parent and share values
																					// used below.
																					final Record[] rs = response.getData();
																					String code = rs[0].getAttribute("code");
																					rs[0].getAttribute("id");
																					okClick();

																					if (isNewRecord) {
																						// 新部门编码 = 上级编码 + "." + 三位补零的ID
																						String idString = rs[0].getAttribute("id");
																						// Pads the id to three digits: id 7 becomes "007"
																						// and 42 becomes "042". Ids with three or more
																						// digits stay unchanged.
																						if(idString.length() == 1){
																							idString = "00"+idString;
																						}else if (idString.length() == 2){
																							idString = "0"+idString;
																						}
																						// Joins the saved record's code and the padded id.
																						// For example, code "001" and id 7 give "001.007".
																						code = rs[0].getAttribute("code")+"."+idString;
																						// The code is stored on the server first, and the
																						// tree node is built only when that call returns.
																						DocSafeRemoteService.Util.getInstance().updateDeptCode(Long.valueOf(rs[0].getAttribute("id")), code, new AsyncCallback<String>() {

																							public void onFailure(Throwable caught) {
																								SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
																								
																							}

																							public void onSuccess(
																									String result) {
																								// Reloads the department code maps after the code
																								// change, so lookups include the new department.
																								CodeUtil.initDeptMap();
																								CodeUtil.initAllDeptMap();
																								// A null result adds no node. A non-null result
																								// becomes the node's code.
																								if (result != null) {
																									TreeNode node = new TreeNode();

																										node.setAttribute("id", Long
																												.parseLong(rs[0].getAttribute("id") ));
																										node.setAttribute("name",
																												rs[0].getAttribute("name"));
																										node.setAttribute("parentID",
																												rs[0].getAttribute("parentID"));
																										node.setAttribute("include",
																												rs[0].getAttribute("include"));
																										node.setAttribute("code",result);
																										node.setAttribute("share",
																												rs[0].getAttribute("share"));
																										node.setAttribute("icon", "department.gif");

																									// The node is added under the currently selected
																									// node, which is treated as its parent.
																									tree.getTree().add(node,(TreeNode)tree.getSelectedRecord());
																								}
																							}
																						});

																						
																						// Logged with action 1 and no old name. This runs
																						// right away and does not wait for the code update
																						// to finish.
																						SysLogUtil.deptManageLog(1, null, rs[0].getAttribute("name"));
																					} else {
																						// An edit updates the selected node's name and share
																						// in place instead of reloading the tree.
																						tree.getSelectedRecord()
																								.setAttribute(
																										"name",
																										rs[0].getAttribute("name"));
																						tree.getSelectedRecord().setAttribute("share",rs[0].getAttribute("share"));
																						CodeUtil.initDeptMap();
																						CodeUtil.initAllDeptMap();

																						// Logged with action 2, the old name and the saved
																						// name.
																						SysLogUtil.deptManageLog(2, oldName, rs[0].getAttribute("name"));
																					}

																					// Runs in both branches. For a new record it happens
																					// before the asynchronous code update adds the node.
																					tree.redraw();
																				}
																			});
														}

													}
												});

							}

						});
			}

		});

		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		cancelBtn.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				cancelClick();
			}

		});

		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		hlayout.setMembersMargin(10);

		// The centered save and cancel pair is the dialog's only toolbar member.
		this.setToolbarButtons(new Canvas[] { hlayout });
	}
	
	/**
	 * 设置tree
	 * @param tree
	 */
	public void setTreeGrid(TreeGrid tree){
		this.tree = tree;
	}
	
	/**
	 * 设置文本框焦点
	 */
	public void setFocus(){
		// Uses the field created in showField, so it must be called after the form has been built.
		this.form.focusInItem(deptname);
	}

}
