/*
 * Creates or edits a user in a form dialog. init loads the record into the inherited form and
 * builds its fields, and showTool adds Save and Cancel buttons. Save validates the form, asks the
 * server whether the username is already taken, and then saves through the form's data source.
 * Once the save returns, it writes a log entry, refreshes the department panel's user list and
 * closes the dialog through okClick; new users also get a default strategy applied to the id the
 * save returned. The role choices narrow for roles 5 and 6 depending on init's flags, and the role
 * field is disabled when a logged-in user other than "admin" or "security" is reported.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.HashMap;
import java.util.Map;

public class UserEditDialog2 extends DataSourceEditDialog {

	/**
	 * Stays null for new records, so the duplicate checks below treat any existing name as a
	 * clash; when editing, it lets an unchanged name pass and is passed to the log call.
	 */
	String oldName;// 用来保存原来的用户名
	DepartmentManagePanel departmentManagePanel;
	private TextItem username;

	/**
	 * oldName is read only when editing, so a new record built from a prefilled template still has
	 * a null oldName.
	 */
	public UserEditDialog2(Record record, String dsname, DepartmentManagePanel departmentManagePanel, boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if (!isNewRecord)
			oldName = record.getAttributeAsString("username");
		this.departmentManagePanel = departmentManagePanel;
		this.isNewRecord = isNewRecord;
		this.setMembersMargin(30);
		this.setHeight(260);
		showField();
	}

	// 显示panel
	protected void showField() {

	}

	/**
	 * isbind and isshenpi matter only when editing a user whose role is 5 or 6; in every other
	 * case the role list uses the default criteria.
	 */
	public void init(boolean isbind, boolean isshenpi) {
		if (isNewRecord) {
			setTitle(I18nMsgUtil.getI18nMsg().UserEditDialog_1());
		} else {
			setTitle(I18nMsgUtil.getI18nMsg().UserEditDialog_2());
		}
		// A null record gives an empty form; otherwise the record's values load before any field
		// is defined.
		if (record == null)
			form.editNewRecord();
		else {
			if (isNewRecord) {
				// A new record built from a template is prefilled from a map of its attributes
				// with the "__ref" key removed, and editNewRecord makes the later save an add
				// rather than an update.
				Map map = JSOHelper.convertToMap(record.getJsObj());
				map.remove("__ref");
				form.editNewRecord(map);
			} else {
				form.editRecord(record);
			}
		}

		// 用户名
		username = new TextItem("username", I18nMsgUtil.getI18nMsg().common_field_username());
		username.setRequired(true);
		username.setRequiredMessage(I18nMsgUtil.getI18nMsg().UserEditDialog_3());

		// 角色
		final SelectItem roleidField = new SelectItem("roleid", I18nMsgUtil.getI18nMsg().UserEditDialog_4());
		roleidField.setWrapTitle(false);
		roleidField.setOptionDataSource(DataSource.get("sm_role"));
		// The default lists every role whose id is at least 1.
		AdvancedCriteria c = new AdvancedCriteria("id", OperatorId.GREATER_OR_EQUAL, 1);

		if (!isNewRecord) {

			// isshenpi is tested before isbind. A role-5 user with isshenpi true sees only role 5;
			// with only isbind true they see roles 5 and 6; with neither flag the default applies.
			if (record.getAttributeAsInt("roleid") == 5) {
				if (isshenpi) {
					c = new AdvancedCriteria("id", OperatorId.EQUALS, 5);
				} else if (isbind) {
					c = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[] { new AdvancedCriteria("id", OperatorId.EQUALS, 5),
							new AdvancedCriteria("id", OperatorId.EQUALS, 6) });
				}
			} else if (record.getAttributeAsInt("roleid") == 6) {
				if (isshenpi) {
					c = new AdvancedCriteria("id", OperatorId.EQUALS, 6);
				} else if (isbind) {
					c = new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[] { new AdvancedCriteria("id", OperatorId.EQUALS, 5),
							new AdvancedCriteria("id", OperatorId.EQUALS, 6) });
				}
			}
		}
		roleidField.setOptionCriteria(c);
		roleidField.setValueField("id");
		roleidField.setDisplayField("rolename");

		// The reply is asynchronous. A failure, or a reply with no username, leaves the role field
		// enabled.
		DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(new AsyncCallback<Map>() {

			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Map result) {
				if (result.get("username") != null && !result.get("username").toString().equals("admin")
						&& !result.get("username").toString().equals("security"))
					roleidField.setDisabled(true);
			}

		});

		//加密等级
		HiddenItem mihiField = new HiddenItem("miji");
		//发布等级
		SelectItem shareField = new SelectItem("share", I18nMsgUtil.getI18nMsg().UserEditDialog_5());
		shareField.setWrapTitle(false);
		CodeUtil.setCodeMap(shareField, "share");
		// 部门
		SelectItem deptField = new SelectItem("deptid", I18nMsgUtil.getI18nMsg().UserEditDialog_6());
		deptField.setWrapTitle(false);
		
		//域账户， 禁止编辑部分字段
		if (record != null && "2".equals(record.getAttribute("source"))){
			// Only the username and department fields are locked; the record null check covers a
			// blank new form.
			username.setDisabled(true);
			deptField.setDisabled(true);
		}

		// 职位
		TextItem userdesc = new TextItem("userdesc", I18nMsgUtil.getI18nMsg().common_field_userdesc());
		// 邮箱
		TextItem email = new TextItem("email", I18nMsgUtil.getI18nMsg().UserEditDialog_9());
		RegExpValidator emailValidator = new RegExpValidator();
		emailValidator.setErrorMessage(I18nMsgUtil.getI18nMsg().UserEditDialog_10());
		emailValidator.setExpression("^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
		email.setValidators(emailValidator);
		// The array order is the order in which the fields appear in the form.
		form.setFields(new FormItem[] { username, roleidField, mihiField, shareField, userdesc, email, deptField });
		form.focusInItem("username");
	}

	protected void showTool() {
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Map<String, Object> map = new HashMap<String, Object>();
				// An invalid form stops here, before any remote call is made.
				if (!form.validate())
					return;
				if (isNewRecord) {
					// New users are checked through the generic isExist call, which takes the
					// entity class name and a username map.
					DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityUser",
							MiscUtil.createMap("username", form.getValue("username")), new AsyncCallback<Boolean>() {
						public void onFailure(Throwable caught) {
						}

						@Override
						public void onSuccess(Boolean result) {
							// For a new record oldName is null, so a true result always shows the
							// "already exists" message and nothing is saved.
							if (result && (oldName == null || !oldName.equals(form.getValue("username")))) {
								SC.say(I18nMsgUtil.getI18nMsg().common_error(), form.getValue("username") + I18nMsgUtil.getI18nMsg().common_existed());
							} else {
								form.saveData(new DSCallback() {
									@Override
									public void execute(DSResponse response, Object rawData, DSRequest request) {
										// Logging, refreshing the list and closing the dialog all
										// wait for the save's reply, because saveData is
										// asynchronous.
										SysLogUtil.userManageLog(isNewRecord, oldName, form.getValue("username").toString());
										departmentManagePanel.refreshUserList();
										okClick();
										// The saved user's id is read from the "id" entry of
										// rawData and parsed as a long; this call runs after
										// okClick has already been invoked.
										DocSafeRemoteService.Util.getInstance().setDefaultStrategyToUser(Long.valueOf(JSOHelper.convertToMap((JavaScriptObject) rawData).get("id").toString()).longValue(),
												new DefaultAsyncCallback<Void>() {
													@Override
													public void onSuccess(Void result) {
													}
												});
									}
								});

							}
						}
					});
				} else {
					// Edits use isUserExist instead. For example, if oldName is "alice" and the
					// name is left as "alice", the result is true but the names match, so the save
					// goes ahead.
					DocSafeRemoteService.Util.getInstance().isUserExist(
							(String) form.getValue("username"),
							new AsyncCallback<Boolean>() {

								@Override
								public void onFailure(Throwable caught) {
								}

								@Override
								public void onSuccess(Boolean result) {
									if (result
											&& (oldName == null || !oldName
													.equals(form
															.getValue("username")))) {
										SC.say(I18nMsgUtil.getI18nMsg().common_error(), form
												.getValue("username")
												+ I18nMsgUtil.getI18nMsg().common_existed());
									} else {
										// Unlike the new-user path, this save callback applies no
										// default strategy.
										form.saveData(new DSCallback() {
											@Override
											public void execute(
													DSResponse response,
													Object rawData,
													DSRequest request) {
												SysLogUtil.userManageLog(
														isNewRecord, oldName,
														form.getValue(
																"username")
																.toString());
												departmentManagePanel
														.refreshUserList();
												okClick();
											}
										});
									}
								}
							});
				}
			}
		});
		// Cancel saves nothing and only calls cancelClick.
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
		// The single HLayout holding both buttons becomes the whole toolbar.
		setToolbarButtons(new Canvas[] { hlayout });
	}

	/**
	 * username is assigned in init, so this depends on init having run first.
	 */
	public void setFocus() {
		form.focusInItem(username);
	}
}
