/*
 * Builds and runs the dialog that creates or edits a user record: the constructor captures the
 * record state, and init loads the form and builds its fields. Those fields are a role picker
 * filtered by the edited user's role, a secret-level and share choice, a primary department and a
 * grid of the user's department rows. The save button in showTool first asks the server whether
 * the user name is taken. It then saves the form through its data source and, for a new user,
 * applies the default strategy. Both the new-user and edit paths end by sending the secondary
 * departments through updateUserDept before logging and closing. The grid and the username field
 * are shared through fields between init, the button handlers and updateUserDept, so init must run
 * before any button is used.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息编辑对话框
 */
public class UserEditDialog extends DataSourceEditDialog {

    /**
     * User name at the time the dialog opened; null for a new record. The duplicate-name checks
     * let a taken name pass only when it equals this value, so keeping an unchanged name is not
     * reported as a clash. It is also passed to the user-management log.
     */
    String oldName;
    /**
     * Owning panel whose user list is refreshed after each successful save.
     */
    DepartmentManagePanel departmentManagePanel;
    /**
     * Kept as a field so setFocus can target it; it stays null until init runs.
     */
    private TextItem username;
    /**
     * Grid of the user's department rows, filled in init and read back by updateUserDept when
     * saving.
     */
    ListGrid currentDeptList;

    /**
     * Stores the old name only for existing records and sizes the dialog; the form fields are not
     * built here, so callers must call init afterwards.
     */
    public UserEditDialog(Record record, String dsname,
                          DepartmentManagePanel departmentManagePanel, boolean isNewRecord) {
        super(record, dsname, isNewRecord);
        if (!isNewRecord) {
            oldName = record.getAttributeAsString("username");
        }
        this.departmentManagePanel = departmentManagePanel;
        this.isNewRecord = isNewRecord;
        setMembersMargin(30);
        setHeight(390);
        setWidth(360);
        showField();
    }

    /**
     * Adds no items; the form's items are created in init instead.
     */
    @Override
    protected void showField() {
    }

    /**
     * isbind and isshenpi only narrow which roles are offered when editing a user whose role id is
     * 5 or 6. isshenpi takes precedence when both are true.
     */
    public void init(boolean isbind, boolean isshenpi) {
        if (isNewRecord) {
            setTitle(I18nMsgUtil.getI18nMsg().UserEditDialog_1());
        } else {
            setTitle(I18nMsgUtil.getI18nMsg().UserEditDialog_2());
        }
        // Three load modes: no record gives an empty new form; a record flagged as new seeds a new
        // form with its values as defaults; otherwise the record is edited in place.
        if (record == null) {
            form.editNewRecord();

        } else if (isNewRecord) {
            Map map = JSOHelper.convertToMap(record.getJsObj());
            // The record's JavaScript object carries a "__ref" entry; it is dropped so only plain
            // field values seed the new form.
            map.remove("__ref");
            form.editNewRecord(map);

        } else {
            form.editRecord(record);
        }

        // 用户名称
        username = new TextItem("username", I18nMsgUtil.getI18nMsg().common_field_username());
        username.setRequired(true);
        username.setWidth(200);
        username.setRequiredMessage(I18nMsgUtil.getI18nMsg().UserEditDialog_3());

        // 角色
        final SelectItem roleidField = new SelectItem("roleid", I18nMsgUtil.getI18nMsg().UserEditDialog_4());
        roleidField.setWrapTitle(false);
        roleidField.setWidth(200);
        DataSource roleDS = DataSource.get("sm_role");
        roleidField.setOptionDataSource(roleDS);
        // Default option criteria: every role with id 1 or higher.
        AdvancedCriteria c = new AdvancedCriteria("id",
                OperatorId.GREATER_OR_EQUAL, 1);
        // Worked cases for an existing user with role 5: isshenpi true offers only role 5; isbind
        // true and isshenpi false offers roles 5 and 6; both false keeps id >= 1. New users and
        // other roles always keep id >= 1.
        if (!isNewRecord) {
            if (record.getAttributeAsInt("roleid") == 5) {
                if (isshenpi) {
                    c = new AdvancedCriteria("id",
                            OperatorId.EQUALS, 5);
                } else if (isbind) {
                    // 可绑定节点的角色：5 和 6
                    c = new AdvancedCriteria(OperatorId.OR,
                            new AdvancedCriteria[]{new AdvancedCriteria("id",
                                    OperatorId.EQUALS, 5),new AdvancedCriteria("id",
                                    OperatorId.EQUALS, 6),});
                }

            } else if (record.getAttributeAsInt("roleid") == 6) {
                if (isshenpi) {
                    c = new AdvancedCriteria("id",
                            OperatorId.EQUALS, 6);
                } else if (isbind) {
                    // 可绑定节点的角色：5 和 6
                    c = new AdvancedCriteria(OperatorId.OR,
                            new AdvancedCriteria[]{new AdvancedCriteria("id",
                                    OperatorId.EQUALS, 5),new AdvancedCriteria("id",
                                    OperatorId.EQUALS, 6),});
                }
            }
        }
        roleidField.setOptionCriteria(c);
        roleidField.setValueField("id");
        roleidField.setDisplayField("rolename");
        // Server lookup of the logged-in user, applied when it returns; the role field starts
        // enabled. It is disabled only if a user name comes back that is neither "admin" nor
        // "security". A null user name or a failed call leaves it editable.
        DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(new AsyncCallback<Map>() {
            public void onSuccess(Map result) {
                //只有超级用户和三员管理可以修改角色
                if (result.get("username") == null
                        || result.get("username").toString().equals("admin")
                        || result.get("username").toString().equals("security")) {
                    return;
                }

                //不是超级用户和三员管理一律不能修改角色
                roleidField.setDisabled(true);
            }

            public void onFailure(Throwable caught) {
            }
        });

        // 密级
        final SelectItem mihiField = new SelectItem("miji", I18nMsgUtil.getI18nMsg().common_field_dense());
        mihiField.setWrapTitle(false);
        CodeUtil.setSecretLevelCodeMap(mihiField);
        mihiField.setWidth(200);
        HiddenItem hidden = new HiddenItem("miji");

        final SelectItem shareField = new SelectItem("share", I18nMsgUtil.getI18nMsg().UserEditDialog_5());
        shareField.setWrapTitle(false);
        CodeUtil.setCodeMap(shareField, "share");
        shareField.setWidth(200);

        // 所属部门
        final SelectItem deptField = new SelectItem("deptid", I18nMsgUtil.getI18nMsg().UserEditDialog_6());
        deptField.setWrapTitle(false);
        deptField.setWidth(200);
        CodeUtil.setDeptIDMap(deptField, true);

        // Records whose "source" attribute is the string "2" get their name and primary department
        // locked in the form.
        if (record != null && record.getAttribute("source") != null
                && record.getAttribute("source").equals("2")) {
            username.setDisabled(true);
            deptField.setDisabled(true);
        }

        // 部门
        CanvasItem bolongDeptField = new CanvasItem("", I18nMsgUtil.getI18nMsg().UserEditDialog_7());

        VLayout deptPanel = new VLayout();
        deptPanel.setMembersMargin(3);
        deptPanel.setHeight(120);
        // Bound to the "userdept" data source. Its single deptid column resolves ids to names
        // through the "dept" data source's id and name fields.
        currentDeptList = new ListGrid();
        currentDeptList.setWidth(196);
        currentDeptList.setShowHeader(false);
        currentDeptList.setDataSource(DataSource.getDataSource("userdept"));
        currentDeptList.setShowAllRecords(true);
        ListGridField deptListGridField = new ListGridField("deptid", I18nMsgUtil.getI18nMsg().UserEditDialog_7());
        deptListGridField.setOptionDataSource(DataSource.getDataSource("dept"));
        deptListGridField.setDisplayField("name");
        deptListGridField.setValueField("id");
        deptListGridField.setAlign(Alignment.LEFT);
        currentDeptList.setFields(deptListGridField);
        // Only existing users have department rows to load, fetched by the user's id. For a new
        // user the grid starts empty.
        if (!isNewRecord) {
            Criteria criteria = new Criteria("userid", record.getAttributeAsString("id"));
            currentDeptList.fetchData(criteria);
        }
        IButton selectDeptBtn = new IButton(I18nMsgUtil.getI18nMsg().UserEditDialog_8());
        // This path checks the name, saves, logs, refreshes and closes the dialog, then applies
        // the default strategy. It takes the id from the saved row in rawData and never calls
        // updateUserDept, unlike the save button.
        selectDeptBtn.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                DocSafeRemoteService.Util.getInstance().isUserExist(
                        (String) form.getValue("username"),
                        new AsyncCallback<Boolean>() {
                            public void onFailure(Throwable caught) {
                                SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
                            }

                            public void onSuccess(Boolean result) {
                                if (result && (oldName == null ||
                                        !oldName.equals(form.getValue("username")))) {
                                    SC.say("错误", form.getValue("username")
                                            + "已经存在,请重新输入！");
                                } else {
                                    form.saveData(new DSCallback() {
                                        public void execute(DSResponse response, Object rawData, DSRequest request) {
                                            SysLogUtil.userManageLog(isNewRecord,
                                                    oldName, form.getValue("username").toString());
                                            departmentManagePanel.refreshUserList();
                                            okClick();
                                            DocSafeRemoteService.Util.getInstance().setDefaultStrategyToUser(
                                                    Long.valueOf(JSOHelper.convertToMap((JavaScriptObject) rawData).get("id").toString()).longValue(),
                                                    new DefaultAsyncCallback<Void>() {
                                                        public void onSuccess(Void result) {
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        deptPanel.addMember(currentDeptList);
        deptPanel.addMember(selectDeptBtn);
        bolongDeptField.setCanvas(deptPanel);
        // 扩展信息
        TextItem userdesc = new TextItem("userdesc",
                I18nMsgUtil.getI18nMsg().common_field_userdesc());
        userdesc.setWidth(200);

        // 邮箱
        TextItem email = new TextItem("email", I18nMsgUtil.getI18nMsg().UserEditDialog_9());
        // Pattern requires a local part of letters, digits, underscore, dot, hyphen or plus, then
        // "@", then one or more letter, digit or hyphen labels each followed by a dot, then a
        // final label of 2 to 4 letters or digits. A value with no dot after "@" fails, as does
        // one ending in a five-character label.
        RegExpValidator emailValidator = new RegExpValidator();
        emailValidator.setErrorMessage(I18nMsgUtil.getI18nMsg().UserEditDialog_10());
        emailValidator.setExpression("^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
        email.setValidators(emailValidator);
        email.setWidth(200);


        // Field order here is the display order; the department canvas comes last, below the
        // primary department selector.
        form.setFields(username, roleidField, mihiField, shareField, userdesc, email,
                deptField, bolongDeptField);
        form.focusInItem("username");
    }

    /**
     * Builds the Save and Cancel toolbar. Save is a chain of callbacks: a validation gate, a name
     * check, a data source save, then department sync, with the dialog closing only at the end of
     * the chain.
     */
    @Override
    protected void showTool() {
        // 确定按钮
        IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
        okBtn.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                Map<String, String> keyMap = new HashMap<String, String>();
                // Stops before any server call when required-field or email validation fails.
                if (!form.validate()) {
                    return;
                }
                // New records check the user entity by username through the generic existence
                // call; existing records use isUserExist. Both then apply the same old-name rule.
                if (isNewRecord) {
                    DocSafeRemoteService.Util.getInstance().isExist(
                            "com.welmeria.docsafe.server.entity.EntityUser",
                            MiscUtil.createMap("username",
                                    form.getValue("username")),
                            new AsyncCallback<Boolean>() {
                                public void onFailure(Throwable caught) {
                                    SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
                                }

                                public void onSuccess(Boolean result) {
                                    // For a new record oldName is null, so any existing user with
                                    // this name blocks the save. For an edit, a match is tolerated
                                    // only when the name is unchanged.
                                    if (result
                                            && (oldName == null || !oldName
                                            .equals(form
                                                    .getValue("username")))) {
                                        SC.say(
                                                I18nMsgUtil.getI18nMsg().common_error(),
                                                form.getValue("username")
                                                        + I18nMsgUtil.getI18nMsg().common_existed());
                                    } else {
                                        // The save callback reads the new row's generated id and
                                        // primary department from rawData. The form's own values
                                        // do not carry the id assigned by the server.
                                        form.saveData(new DSCallback() {
                                            public void execute(
                                                    final DSResponse response,
                                                    Object rawData,
                                                    final DSRequest request) {
                                                final String username = form.getValue("username").toString();
                                                departmentManagePanel
                                                        .refreshUserList();
                                                // The id is parsed from its string form, so an id
                                                // returned as 42 becomes the Long 42.
                                                final Long userid = Long
                                                        .valueOf(JSOHelper
                                                                .convertToMap(
                                                                        (JavaScriptObject) rawData)
                                                                .get("id")
                                                                .toString());
                                                // A missing deptid in the saved row is passed on as
                                                // null, which makes updateUserDept send an empty
                                                // department list.
                                                final Object savedDeptid = JSOHelper
                                                        .convertToMap(
                                                                (JavaScriptObject) rawData)
                                                        .get("deptid");
                                                final String deptid = savedDeptid == null ? null
                                                        : savedDeptid.toString();
                                                // Strict order for new users: the default strategy
                                                // is applied first, and only its success triggers
                                                // the department update. Only after that are the log
                                                // written and the dialog closed.
                                                DocSafeRemoteService.Util
                                                        .getInstance()
                                                        .setDefaultStrategyToUser(
                                                                userid,
                                                                new DefaultAsyncCallback<Void>() {
                                                                    @Override
                                                                    public void onSuccess(
                                                                            Void result) {
                                                                        // userid and deptid are final locals captured from
                                                                        // the save response so this nested callback can use
                                                                        // them.
                                                                        updateUserDept(
                                                                                userid,
                                                                                deptid,
                                                                                new DSCallback() {
                                                                                    public void execute(
                                                                                            final DSResponse response,
                                                                                            Object rawData,
                                                                                            final DSRequest request) {
                                                                                        SysLogUtil
                                                                                                .userManageLog(
                                                                                                        isNewRecord,
                                                                                                        oldName,
                                                                                                        username);
                                                                                        okClick();
                                                                                    }
                                                                                });
                                                                    }
                                                                });
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    // Edit path: the user list is refreshed only after the department update
                    // finishes. In the new-user path it is refreshed right after the save.
                    DocSafeRemoteService.Util.getInstance().isUserExist(
                            (String) form.getValue("username"),
                            new AsyncCallback<Boolean>() {
                                public void onFailure(Throwable caught) {
                                    SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
                                }

                                public void onSuccess(Boolean result) {
                                    // Same rule as the new-record branch; a name already in use is
                                    // accepted only when it equals oldName.
                                    if (result
                                            && (oldName == null || !oldName
                                            .equals(form
                                                    .getValue("username")))) {
                                        SC.say(
                                                I18nMsgUtil.getI18nMsg().common_error(),
                                                form.getValue("username")
                                                        + I18nMsgUtil.getI18nMsg().common_existed());
                                    } else {
                                        form.saveData(new DSCallback() {
                                            public void execute(
                                                    DSResponse response,
                                                    Object rawData,
                                                    DSRequest request) {
                                                final String username = form
                                                        .getValue("username")
                                                        .toString();
                                                // For edits the id comes from the form, which was
                                                // loaded with the record in init. The primary
                                                // department is read from the form value rather than
                                                // from the save response.
                                                updateUserDept(Long
                                                                .valueOf(form.getValue(
                                                                        "id")
                                                                        .toString()),
                                                        form.getValue("deptid") == null ? null
                                                                : form.getValue("deptid").toString(),
                                                        new DSCallback() {
                                                            public void execute(
                                                                    DSResponse response,
                                                                    Object rawData,
                                                                    DSRequest request) {
                                                                SysLogUtil
                                                                        .userManageLog(
                                                                                isNewRecord,
                                                                                oldName,
                                                                                username);
                                                                // Refresh happens after logging so the panel reloads
                                                                // once the department change has been sent.
                                                                departmentManagePanel
                                                                        .refreshUserList();
                                                                okClick();
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        });

        // 取消按钮
        IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
        // Cancel delegates to cancelClick without saving anything.
        cancelBtn.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                cancelClick();
            }
        });

        // Both buttons sit centred, 10 pixels apart, in the dialog's toolbar.
        HLayout hlayout = new HLayout();
        hlayout.setAlign(Alignment.CENTER);
        okBtn.setAlign(Alignment.CENTER);
        cancelBtn.setAlign(Alignment.CENTER);
        hlayout.addMember(okBtn);
        hlayout.addMember(cancelBtn);
        hlayout.setMembersMargin(10);
        setToolbarButtons(hlayout);
    }

    /**
     * Depends on init having created the username item.
     */
    public void setFocus() {
        form.focusInItem(username);
    }

    /**
     * Collects the secondary departments from the grid, excluding the primary one, and sends them
     * with the user id to the server. It calls the given callback with null arguments once that
     * request succeeds.
     */
    private void updateUserDept(long userid, String deptid, final DSCallback callback) {
        List currentDeptidList = new ArrayList();
        // When deptid is null every row is skipped, so the list sent is empty.
        for (ListGridRecord record : currentDeptList.getRecords()) {
            if (deptid == null) {
                continue;
            }
            // 跳过与主部门相同的记录
            if (record.getAttributeAsString("deptid").equals(deptid)) {
                continue;
            }
            currentDeptidList.add(record.getAttribute("deptid"));
        }
        // This overload takes the department list along with the user id. The caller's callback is
        // not run on a failed call, because only onSuccess invokes it.
        DocSafeRemoteService.Util.getInstance().setDefaultStrategyToUser(
                userid, currentDeptidList,
                new DefaultAsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        callback.execute(null, null, null);
                    }
                });
    }

}
