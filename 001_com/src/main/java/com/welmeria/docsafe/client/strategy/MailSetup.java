/*
 * Builds a mail strategy screen with a department and user tree on the left and, on the right, the
 * selected target's mail server settings and its list of receive entries. Clicking a tree node
 * calls deptClickListener or userClickListener. Each stores the node in currentNodeId, labels it
 * in messageForm and fetches the matching sm_strategymail record into mailForm and
 * sm_strategymailreceivelist rows into receiveListGrid. Apply sends the form values and the grid's
 * comma-joined record ids to the remote applyMail for the current target; Apply To sends them for
 * a user picked in a dialog. init must run before show, because show uses the tree and forms that
 * init builds.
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
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.DeptTreeClickListener;
import com.welmeria.docsafe.client.util.DeptUserTree;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public class MailSetup extends HLayout implements IMenuPanel, DeptTreeClickListener {

    /**
     * The tree's department and user clicks come back to this panel, which registers itself as the
     * tree's DeptTreeClickListener.
     */
    private DeptUserTree deptUserTree;

    /**
     * Holds the current target's name under "message", its type label under "type" and the
     * include-child-departments flag; applyStrategy reads all three, and show compares "type" to
     * decide which refresh to run.
     */
    private DynamicForm messageForm;
    private StaticTextItem message;
    private StaticTextItem type;
    private CheckboxItem containDept;
    /**
     * Server settings of the current target, filled from the first fetched sm_strategymail record
     * and sent as they stand by both apply actions.
     */
    private DynamicForm mailForm;
    /**
     * Only the "id" attribute of each row is used when applying; the other columns are for
     * display.
     */
    ListGrid receiveListGrid;

    /**
     * Department code or user id, as text, of the selected target; it stays null until the first
     * selection, and while null the add, delete and both apply actions do nothing or only show a
     * message.
     */
    private String currentNodeId;


    @Override
    public void init() {
        // Both panels are built here, so show, which calls deptUserTree.init and reads
        // messageForm, must only run after init.
        MiscUtil.setProperties(this, "width:100%");
        leftPanelAdd();
        rightPanelAdd();
    }

    @Override
    public void show() {
        deptUserTree.init();
        super.show();
        // Refreshes the last target: a user id of 0 or a null department code leaves currentNodeId
        // unchanged and only refetches its settings and receive list.
        if (I18nMsgUtil.getI18nMsg().user().equals(messageForm.getValue("type"))) {
            userClickListener(0L, "");
        } else if (I18nMsgUtil.getI18nMsg().department().equals(messageForm.getValue("type"))) {
            deptClickListener(null, null);
        }
    }

    private void leftPanelAdd() {
        SectionStack left = new SectionStack();
        // The resize bar lets the user drag the split between the tree and the right-hand panel.
        MiscUtil.setProperties(left, "width:25%;height:100%;showResizeBar:true");
        SectionStackSection section = new SectionStackSection();
        MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().department() + ";expanded:true;canCollapse:false");
        left.setSections(new SectionStackSection[]{section});
        deptUserTree = new DeptUserTree();
        section.setItems(new Canvas[]{deptUserTree});
        // The tree's find panel is placed in the section header controls rather than in the
        // section body.
        section.setControls(new Canvas[]{deptUserTree.getFindPanel()});
        addMember(left);
        // From here on, tree clicks are routed to deptClickListener and userClickListener.
        deptUserTree.addDeptTreeClickListener(this);
    }

    private void rightPanelAdd() {
        SectionStack rightStack = new SectionStack();
        MiscUtil.setProperties(rightStack, "width:*;height:100%");
        SectionStackSection section = new SectionStackSection();
        MiscUtil.setProperties(section, "title:" + I18nMsgUtil.getI18nMsg().MailSetup_1() + ";expanded:true;canCollapse:false");
        // Three rows are stacked: layout1 with the target form and buttons, layout2 with a thin
        // separator, and layout3 with the mail form beside the receive grid.
        VStack main = new VStack(5);
        MiscUtil.setProperties(main, "width:100%;height:100%;");
        HStack layout1 = new HStack();
        MiscUtil.setProperties(layout1, "width:98%;height:50;");
        HStack layout11 = new HStack(20);
        MiscUtil.setProperties(layout11, "width:75%;height:100%;");
        layout11.setLayoutTopMargin(20);
        layout11.setLayoutLeftMargin(10);
        HStack layout12 = new HStack(15);
        MiscUtil.setProperties(layout12, "width:35%;height:100%;");
        layout12.setLayoutAlign(Alignment.CENTER);
        layout12.setLayoutTopMargin(20);
        layout1.addMember(layout11);
        layout1.addMember(layout12);

        VStack layout2 = new VStack();
        MiscUtil.setProperties(layout2, "width:98%;height:30;");

        HStack layout3 = new HStack(20);
        layout3.setLayoutLeftMargin(30);
        MiscUtil.setProperties(layout3, "width:98%;height:*;");
        HStack layout31 = new HStack();
        MiscUtil.setProperties(layout31, "width:30%;height:99%;");
        HStack layout32 = new HStack();
        MiscUtil.setProperties(layout32, "width:50%;height:99%;");
        layout3.addMember(layout31);
        layout3.addMember(layout32);

        IButton applyButton = new IButton();
        MiscUtil.setProperties(applyButton, "title:" + I18nMsgUtil.getI18nMsg().common_apply() + ";width:60;");
        applyButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                applyStrategy();
            }
        });
        IButton applyToButton = new IButton();
        MiscUtil.setProperties(applyToButton, "title:" + I18nMsgUtil.getI18nMsg().common_apply_to() + ";width:60;");
        applyToButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                applyStrategyTo();
            }
        });
        // 对象
        message = new StaticTextItem("message", I18nMsgUtil.getI18nMsg().common_current_object());
        message.setWrap(false);
        type = new StaticTextItem("type", I18nMsgUtil.getI18nMsg().MailSetup_2());
        type.setWrap(false);
        containDept = new CheckboxItem("containDept", I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
        // The checkbox starts unchecked and disabled; only selecting a department enables it.
        containDept.setValue(false);
        containDept.setDisabled(true);
        messageForm = new DynamicForm();
        messageForm.setWrapItemTitles(false);
        // Six columns give the three items a title cell and a value cell each, so they sit on one
        // row.
        messageForm.setNumCols(6);
        MiscUtil.setProperties(messageForm, "width:70%;height:99%;");
        messageForm.setFields(new FormItem[]{message, type, containDept});
        layout11.addMember(messageForm);
        layout12.addMember(applyButton);
        layout12.addMember(applyToButton);
        HLayout splitH = new HLayout();
        splitH.setWidth100();
        splitH.setHeight(2);
        splitH.setBackgroundColor("#e6f8fb");

        mailForm = new DynamicForm();
        mailForm.setWrapItemTitles(false);
        mailForm.setNumCols(2);
        MiscUtil.setProperties(mailForm, "width:80%;height:95%;");
        CheckboxItem allowsetupmailserver = new CheckboxItem("allowsetupmailserver", I18nMsgUtil.getI18nMsg().MailSetup_3());
        final TextItem mailserver = new TextItem("mailserver", I18nMsgUtil.getI18nMsg().MailSetup_4());
        // Both fields are required, so mailForm.validate() in either apply action stops the
        // request when one of them is empty.
        mailserver.setRequired(true);
        final TextItem port = new TextItem("port", I18nMsgUtil.getI18nMsg().MailSetup_5());
        port.setRequired(true);
        TextItem personmail = new TextItem("personmail", I18nMsgUtil.getI18nMsg().MailSetup_6());
        mailForm.setFields(new FormItem[]{allowsetupmailserver, mailserver, port, personmail});
        layout2.addMember(splitH);
        layout31.addChild(mailForm);
        layout32.addChild(initReceiveListGridListPanel());
        main.addMember(layout1);
        main.addMember(layout2);
        main.addMember(layout3);

        section.setItems(new Canvas[]{main});
        rightStack.setSections(new SectionStackSection[]{section});
        addMember(rightStack);
        // On load the first returned department is selected: row 0's column 5 is passed as the
        // code and column 1 as the name, which loads its settings exactly as a tree click would.
        DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {
            @Override
            public void onSuccess(String[][] result) {
                deptClickListener(result[0][5], result[0][1]);
            }

            @Override
            public void onFailure(Throwable caught) {
                SC.say(caught.getMessage());
            }
        });
    }

    private HLayout initReceiveListGridListPanel() {
        HLayout panel = new HLayout();
        MiscUtil.setProperties(panel, "width:100%;height:250;");

        // The grid is bound to this data source for its fields, but its rows are replaced directly
        // by setData after each fetch.
        final DataSource fds = DataSource.get("sm_strategymailreceivelist");
        receiveListGrid = new ListGrid();
        receiveListGrid.setDataSource(fds);
        receiveListGrid.setWidth100();
        receiveListGrid.setHeight(280);
        receiveListGrid.setShowAllRecords(true);
        ListGridField f1 = new ListGridField("mailname", I18nMsgUtil.getI18nMsg().MailSetup_7());
        ListGridField f2 = new ListGridField("username", I18nMsgUtil.getI18nMsg().MailSetup_8(), 130);

        receiveListGrid.setFields(f1, f2);


        HLayout folderH2 = new HLayout();
        folderH2.setWidth100();
        folderH2.setHeight(20);
        ImgButton add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Adding needs a selected target; otherwise a message is shown and no dialog
                // opens.
                if (currentNodeId == null) {
                    SC.say(I18nMsgUtil.getI18nMsg().MailSetup_9());
                    return;
                }
                // The dialog is handed the grid itself together with the data source and entity
                // names.
                StrategyMailListDialog dialog = new StrategyMailListDialog("sm_strategymailreceivelist", "EntityStrategyMailReceiveList",
                        receiveListGrid, I18nMsgUtil.getI18nMsg().MailSetup_7());
                dialog.show();
            }
        });
        ImgButton delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (currentNodeId != null) {
                    // getSelectedRecord only tests that something is selected; the ids of every
                    // selected row are then collected.
                    ListGridRecord selectedRecord = receiveListGrid.getSelectedRecord();
                    if (selectedRecord == null) {
                        SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
                        return;
                    }
                    List<Integer> selectRecordList = new ArrayList<Integer>();
                    for (Record record : receiveListGrid.getSelection()) {
                        selectRecordList.add(record.getAttributeAsInt("id"));
                    }
                    // The grid is rebuilt from the rows whose id is not selected: rows 3, 7 and 9
                    // with 7 selected leave 3 and 9. Nothing is sent to the server here; the
                    // change is kept only when Apply sends the remaining ids.
                    Record[] recordArray = receiveListGrid.getRecords();
                    List<Record> recordList = new ArrayList<Record>();
                    for (Record record : recordArray) {
                        if (!selectRecordList.contains(record.getAttributeAsInt("id"))) {
                            recordList.add(record);
                        }
                    }
                    receiveListGrid.setData(recordList.toArray(new Record[recordList.size()]));
                } else {
                    SC.say(I18nMsgUtil.getI18nMsg().MailSetup_9());
                }
            }
        });
        HLayout toolbarLayout2 = new HLayout();
        toolbarLayout2.setAlign(Alignment.RIGHT);
        toolbarLayout2.setWidth("100%");
        toolbarLayout2.setHeight100();
        toolbarLayout2.setStyleName("OVERFLOWy");
        toolbarLayout2.setMembersMargin(6);
        toolbarLayout2.addMember(add);
        toolbarLayout2.addMember(delete);
        folderH2.addMember(toolbarLayout2);

        VLayout v2 = new VLayout();
        v2.setWidth100();
        v2.setHeight100();
        v2.setBorder("1px solid #c2c5c9");
        v2.addMember(folderH2);
        v2.addMember(receiveListGrid);

        // The toolbar and grid are framed together in a titled window inside the returned panel.
        Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().MailSetup_11(), v2, "96%", "300", 0, 0);
        panel.addMember(window);


        return panel;
    }

    @Override
    public void deptClickListener(String deptCode, String deptName) {
        // A null code is the refresh path used by show: the labels and currentNodeId stay as they
        // are.
        if (deptCode != null) {
            currentNodeId = deptCode;
            messageForm.setValue("message", deptName);
            messageForm.setValue("type", I18nMsgUtil.getI18nMsg().MailSetup_12());
            messageForm.setValue("containDept", false);
            // Including child departments only has meaning for a department, so the checkbox is
            // reset to false and enabled.
            containDept.setDisabled(false);
        }
        // Department settings are looked up by strategyMailDept; the same criteria object drives
        // both fetches below.
        final Criteria c = new Criteria("strategyMailDept", currentNodeId);
        DataSource.get("sm_strategymail").fetchData(c, new DSCallback() {
            @Override
            public void execute(DSResponse response, Object rawData, DSRequest request) {
                Record[] recordArray = response.getData();
                // Only the first returned record fills the form.
                mailForm.setValue("allowsetupmailserver", recordArray[0].getAttributeAsBoolean("allowsetupmailserver").booleanValue());
                mailForm.setValue("mailserver", recordArray[0].getAttributeAsString("mailserver"));
                mailForm.setValue("port", recordArray[0].getAttributeAsInt("port").intValue());
                mailForm.setValue("personmail", recordArray[0].getAttributeAsString("personmail"));
            }
        });
        DataSource.get("sm_strategymailreceivelist").fetchData(c, new DSCallback() {
            @Override
            public void execute(DSResponse response, Object rawData, DSRequest request) {
                Record[] recordArray = response.getData();
                // This replaces the grid's contents, so rows deleted locally but not yet applied
                // come back.
                receiveListGrid.setData(recordArray);
            }
        });
    }

    @Override
    public void userClickListener(long userid, String userName) {
        // A user id of 0 is the refresh path used by show.
        if (userid != 0) {
            currentNodeId = userid + "";
            messageForm.setValue("message", userName);
            messageForm.setValue("type", I18nMsgUtil.getI18nMsg().MailSetup_13());
            messageForm.setValue("containDept", false);
            // Child departments do not apply to a user, so the checkbox is reset and disabled.
            containDept.setDisabled(true);
        }
        // User settings are looked up by strategyMailUser instead of strategyMailDept, with the
        // same currentNodeId.
        final Criteria c = new Criteria("strategyMailUser", currentNodeId);
        DataSource.get("sm_strategymail").fetchData(c, new DSCallback() {
            @Override
            public void execute(DSResponse response, Object rawData, DSRequest request) {
                Record[] recordArray = response.getData();
                mailForm.setValue("allowsetupmailserver", recordArray[0].getAttributeAsBoolean("allowsetupmailserver").booleanValue());
                mailForm.setValue("mailserver", recordArray[0].getAttributeAsString("mailserver"));
                mailForm.setValue("port", recordArray[0].getAttributeAsInt("port").intValue());
                mailForm.setValue("personmail", recordArray[0].getAttributeAsString("personmail"));
            }
        });
        DataSource.get("sm_strategymailreceivelist").fetchData(c, new DSCallback() {
            @Override
            public void execute(DSResponse response, Object rawData, DSRequest request) {
                Record[] recordArray = response.getData();
                receiveListGrid.setData(recordArray);
            }
        });
    }


    private void applyStrategy() {
        // validate() reports empty required fields on the form and blocks the request.
        if (!mailForm.validate()) {
            return;
        }
        // A type label is required as well as a node, since it tells the remote call whether
        // currentNodeId is a user or a department.
        if (currentNodeId == null || messageForm.getValue("type") == null) {
            return;
        }
        // The grid ids are joined with commas and the trailing comma removed: rows 3, 7 and 9 give
        // "3,7,9", and an empty grid gives an empty string.
        String receiveId = "";
        for (ListGridRecord listGridRecord : receiveListGrid.getRecords()) {
            receiveId += listGridRecord.getAttributeAsString("id") + ",";
        }
        if (receiveId.length() > 0) {
            receiveId = receiveId.substring(0, receiveId.length() - 1);
        }
        // The log takes the target as it was sent, not as it is when the reply arrives.
        final String targetName = messageForm.getValueAsString("message"), targetType = messageForm.getValueAsString("type");
        final Boolean containChild = (Boolean) messageForm.getValue("containDept");
        // This call passes the type label and the include-child-departments flag along with the
        // mail settings and receive ids.
        DocSafeRemoteService.Util.getInstance().applyMail(currentNodeId, messageForm.getValueAsString("type"),
                (Boolean) messageForm.getValue("containDept"), (Boolean) mailForm.getValue("allowsetupmailserver"),
                mailForm.getValueAsString("mailserver"), mailForm.getValueAsString("port"), (String) mailForm.getValue("personmail"),
                receiveId, new AsyncCallback<Void>() {
            public void onFailure(Throwable caught) {
                SC.say(caught.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                SC.say(I18nMsgUtil.getI18nMsg().MailSetup_14());
                // The log entry is written only after the server reports success.
                SysLogUtil.applyMailLog(targetName, targetType, containChild);
            }
        });
    }

    private void applyStrategyTo() {
        if (!mailForm.validate()) {
            return;
        }
        if (currentNodeId == null || messageForm.getValue("type") == null) {
            return;
        }
        // The ids are collected when the button is clicked, not when the dialog returns, so later
        // grid edits do not affect this request.
        final StringBuffer receiveId = new StringBuffer();
        for (ListGridRecord listGridRecord : receiveListGrid.getRecords()) {
            receiveId.append(listGridRecord.getAttributeAsString("id") + ",");
        }
        if (receiveId.length() > 0) {
            receiveId.deleteCharAt((receiveId.length() - 1));
        }
        DeptUserSelectDialog dialog = new DeptUserSelectDialog(new AsyncCallback<String>() {
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(String result) {
                // The dialog result is read as "id;name", for example "42;Name" gives user id "42"
                // and name "Name".
                final String userid = result.split(";")[0];
                final String username = result.split(";")[1];
                // This overload takes no type or child-department flag; the picked user is the
                // target, and currentNodeId is left unchanged.
                DocSafeRemoteService.Util.getInstance().applyMail(userid, (Boolean) mailForm.getValue("allowsetupmailserver"),
                        mailForm.getValueAsString("mailserver"), mailForm.getValueAsString("port"), (String) mailForm.getValue("personmail"),
                        receiveId.toString(), new AsyncCallback<Void>() {
                    public void onFailure(Throwable caught) {
                        SC.say(caught.getMessage());
                    }

                    @Override
                    public void onSuccess(Void result) {
                        SC.say(I18nMsgUtil.getI18nMsg().MailSetup_14());
                        // Only the picked user's name is logged, after the server reports success.
                        SysLogUtil.applyMailLog(username);
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void setParams(Object... args) {
    }

}
