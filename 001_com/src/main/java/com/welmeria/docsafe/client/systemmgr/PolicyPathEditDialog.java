/*
 * Edit dialog for a policy directory name, saved through the data source named in the constructor
 * and scoped by policy id and a numeric type. On Save the form is validated, then the server is
 * asked whether an EntityFolder with the same name, policyid and type exists. saveData runs only
 * if the name is free or unchanged from the record being edited. The save reply refetches the grid
 * set through setListGrid, filtered by policyid and type, and then closes the dialog.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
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
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.Map;

public class PolicyPathEditDialog extends DataSourceEditDialog {

    private ListGrid listGrid;
    private Long policyid;
    /**
     * Holds the name as it was when an existing record was opened. It stays null for a new record,
     * so every existing match counts as a conflict.
     */
    private String oldName;
    /**
     * Holds the int type argument as a Long; it is used both in the existence check and in the
     * refresh filter.
     */
    private Long type;

    public PolicyPathEditDialog(Record record, String dsname, int type, boolean isNewRecord) {
        super(record, dsname, isNewRecord);
        if (!isNewRecord) {
            oldName = record.getAttributeAsString("name");
        }
        // Requires a numeric policyid on the record, because Long.valueOf throws otherwise.
        policyid = Long.valueOf(record.getAttributeAsString("policyid"));
        this.type = (long) type;
        setMembersMargin(30);
        setHeight(150);
    }

    @Override
    protected void showField() {
        if (isNewRecord) {
            setTitle("增加");
        } else {
            setTitle("修改");
        }
        // No record gives an empty form, a new record seeds an empty form with its values after
        // __ref is removed, and an existing record is edited in place.
        if (record == null) {
            form.editNewRecord();
        } else if (isNewRecord) {
            Map map = JSOHelper.convertToMap(record.getJsObj());
            map.remove("__ref");
            form.editNewRecord(map);
        } else {
            form.editRecord(record);
        }
        form.setNumCols(2);


        TextItem name = new TextItem("name", "目录名");
        name.setRequired(true);

        form.setFields(name);
    }

    @Override
    protected void showTool() {
        IButton okBtn = new IButton("保存");
        okBtn.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                PolicyPathEditDialog.this.form.getValue("name");
                // Validation runs first, so the server check is never made while the required name
                // is empty.
                if (!form.validate()) {
                    return;
                }
                // The existence query matches on name, policyid and type together, so the same
                // name under another policy or type does not block the save.
                DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityFolder", MiscUtil.createMap("name", PolicyPathEditDialog.this.form.getValue("name"), "policyid", PolicyPathEditDialog.this.policyid, "type", PolicyPathEditDialog.this.type), new AsyncCallback<Boolean>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        // A failed check only reports the error, and nothing is saved.
                        SC.say("错误", "检查目录名失败：" + caught.getMessage());
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // an existing name is only an error if it is not the record's own unchanged name
                        if (result && (oldName == null || !oldName.equals(PolicyPathEditDialog.this.form.getValue("name")))) {
                            // For example, reopening "docs" and saving it unchanged finds "docs",
                            // but it equals oldName, so it saves. Renaming it to an existing "tmp"
                            // stops here.
                            SC.say("错误", PolicyPathEditDialog.this.form.getValue("name") + "已经存在,请重新输入！");
                        } else {
                            // The save starts only after the check returns, so a detected
                            // duplicate never reaches the data source.
                            form.saveData(new DSCallback() {
                                @Override
                                public void execute(DSResponse response, Object rawData, DSRequest request) {
                                    Criteria criteria = new Criteria();
                                    // Filtering the refetch by both policyid and type shows only
                                    // this policy's directories of this type.
                                    criteria.addCriteria("policyid", policyid + "");
                                    criteria.addCriteria("type", type + "");
                                    listGrid.fetchData(criteria);
                                    okClick();
                                }
                            });
                        }
                    }
                });

            }
        });

        IButton cancelBtn = new IButton("取消");
        cancelBtn.addClickHandler(new ClickHandler() {
            @Override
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
        setToolbarButtons(new Canvas[]{hlayout});
    }


    public void setListGrid(ListGrid listGrid) {
        this.listGrid = listGrid;
    }
}
