/*
 * A SmartGWT dialog for adding or renaming one entry, by its name, in the white anti-process list
 * of a single policy. The constructor reads the policy id and any current name from the passed
 * record. The save button checks the form, asks the server whether the name already exists for
 * that policy, and then saves through the form's data source. It then refetches the list grid for
 * the policy, closes the dialog and writes a log entry. setListGrid must be called before a save
 * can finish, because the save callback uses the grid.
 */
package com.welmeria.docsafe.client.strategy;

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
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

public class StrategyParaWhiteAntiProcessEditDialog extends DataSourceEditDialog {
    private ListGrid listGrid;
    /**
     * Parsed once from the record's "policyid" text, so the record must be non-null and carry a
     * numeric policyid even when adding; Long.valueOf throws NumberFormatException otherwise.
     */
    private Long policyId;
    /**
     * Stays null for new records; when editing, it lets the record keep its own name past the
     * duplicate check.
     */
    private String oldName;

    public StrategyParaWhiteAntiProcessEditDialog(Record record, String dsName, boolean isNewRecord) {
        super(record, dsName, isNewRecord);
        if (!isNewRecord) {
            oldName = record.getAttributeAsString("name");
        }
        policyId = Long.valueOf(record.getAttributeAsString("policyid"));
        setMembersMargin(30);
        setHeight(150);
    }


    @Override
    protected void showField() {
        if (isNewRecord) {
            setTitle(I18nMsgUtil.getI18nMsg().common_add());
        } else {
            setTitle(I18nMsgUtil.getI18nMsg().common_modify());
        }
        if (record == null) {
            this.form.editNewRecord();
        } else {
            if (isNewRecord) {
                // Copies the record's attributes into a plain map and drops SmartGWT's internal
                // "__ref" entry, so only field values prefill the new record.
                Map newMap = JSOHelper.convertToMap(record.getJsObj());
                newMap.remove("__ref");
                this.form.editNewRecord(newMap);
            } else {
                this.form.editRecord(record);
            }
        }
        //设置两列
        form.setNumCols(2);
        TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().StrategyParaWhiteAntiProcessEditDialog_1());
        // Being required makes form.validate() stop an empty name before any server call.
        name.setRequired(true);
        form.setFields(new FormItem[]{name});
    }

    @Override
    protected void showTool() {

        IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
        okBtn.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                form.getValue("name");
                if (!form.validate()) {
                    return;
                }
                // The existence check uses both name and policyid, so the same name may exist
                // under different policies.
                DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyWhiteAntiProcess", MiscUtil.createMap("name", form.getValue("name"), "policyid", policyId), new AsyncCallback<Boolean>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        SC.say(I18nMsgUtil.getI18nMsg().common_error(), String.valueOf(caught.getMessage()));
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            // Editing "a.exe" and keeping "a.exe" finds a match, but oldName
                            // equals it, so the save goes ahead. Renaming it to an existing
                            // "b.exe", or adding any existing name (oldName null), shows the error
                            // instead.
                            if (oldName == null || !oldName.equals(form.getValue("name"))) {
                                SC.say(I18nMsgUtil.getI18nMsg().common_error(), form.getValue("name") + I18nMsgUtil.getI18nMsg().common_existed());
                                return;
                            }
                        }
                        // Saves as an add or an update, depending on whether showField called
                        // editNewRecord or editRecord.
                        form.saveData(new DSCallback() {
                            @Override
                            public void execute(DSResponse response, Object rawData, DSRequest request) {
                                Criteria criteria = new Criteria();
                                // Refetches only this policy's entries, passing the id as text.
                                criteria.addCriteria("policyid", policyId + "");
                                listGrid.fetchData(criteria);
                                okClick();
                                // Log action 1 means add and 2 means modify.
                                SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_WhiteAnti());
                            }
                        });
                    }
                });
            }
        });

        IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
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

    /**
     * Gives the grid that is refetched after a successful save; it must be set before the save
     * button is used.
     */
    public void setListGrid(ListGrid listGrid) {
        this.listGrid = listGrid;
    }
    
}
