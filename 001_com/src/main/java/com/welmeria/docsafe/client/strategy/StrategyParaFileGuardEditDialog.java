/*
 * Edits one file-guard parameter row of a strategy: a form holds a required name and two code-list
 * selects, and the row is saved through the form's data source. The constructor reads the owning
 * policyid and, for edits, the current name. showField loads the record into the form. showTool
 * wires a save button that first asks the remote service whether the name already exists for that
 * policyid, and saves only when it does not. After a successful save, the grid handed in through
 * setListGrid is refetched for the same policyid, the dialog is closed through okClick, and a
 * strategy log entry is written.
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
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.Map;

public class StrategyParaFileGuardEditDialog extends DataSourceEditDialog {

    /**
     * Grid listing this policy's rows; it must be set through setListGrid before a save completes,
     * because the save callback refetches it.
     */
    private ListGrid listGrid;
    
    /**
     * Owning policy id, parsed once in the constructor and used both in the duplicate-name check
     * and in the refetch criteria.
     */
    private Long policyid;
    
    /**
     * Name the record had when the dialog opened; it stays null for new records, so any existing
     * match counts as a duplicate.
     */
    private String oldName;
    
    public StrategyParaFileGuardEditDialog(Record record, String dsname, boolean isNewRecord) {
        super(record, dsname, isNewRecord);
        if(!isNewRecord)
            oldName = record.getAttributeAsString("name");
        // The record must carry policyid as a numeric string even when it is new; Long.valueOf
        // throws NumberFormatException on null or non-numeric text.
        policyid = Long.valueOf(record.getAttributeAsString("policyid"));
        this.setMembersMargin(30);
        this.setHeight(200);
    }

    @Override
    protected void showField() {
        if(isNewRecord){
            this.setTitle(I18nMsgUtil.getI18nMsg().common_add());
        }else{
            this.setTitle(I18nMsgUtil.getI18nMsg().common_modify());
        }
        if(record != null){
            if(isNewRecord){
                // A new record may arrive prefilled, for example with policyid, so its attributes
                // are copied into a plain map and the "__ref" entry is dropped before the map
                // seeds the form as a new record.
                Map map = JSOHelper.convertToMap(record.getJsObj());
                map.remove("__ref");
                form.editNewRecord(map);
            }else{
                form.editRecord(record);
            }    
        }else{
            form.editNewRecord();
        }
        
        form.setNumCols(2);
        TextItem name = new TextItem("name", I18nMsgUtil.getI18nMsg().StrategyParaFileGuardEditDialog_1());
        name.setRequired(true);
        
        SelectItem type = new SelectItem("type", I18nMsgUtil.getI18nMsg().StrategyParaFileGuardEditDialog_2());
        CodeUtil.setCodeMap(type, "fileguardtype");
        type.setDefaultValue(3); //默认是3
        
        SelectItem desiredaccess = new SelectItem("desiredaccess", I18nMsgUtil.getI18nMsg().StrategyParaFileGuardEditDialog_3());
        CodeUtil.setCodeMap(desiredaccess, "fileguarddesiredaccess");
        desiredaccess.setDefaultValue(2); //默认是2
        
        form.setFields(new FormItem[]{name, type, desiredaccess});
    }

    @Override
    protected void showTool() {
        IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
        okBtn.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                form.getValue("name");
                // Stops here while the required name is empty, so no remote call is made.
                if(!form.validate()){
                    return;
                }
                
                //根据策略Id判断名称是否存在
                DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntityStrategyFileGuard",  
                		MiscUtil.createMap("name", form.getValue("name"), "policyid", policyid), new AsyncCallback<Boolean>(){

						@Override
						public void onFailure(Throwable caught) {
							// A failed lookup only shows the error message; the form is not saved.
							SC.say(I18nMsgUtil.getI18nMsg().common_error(), caught.getMessage());
                        
						}

						@Override
						public void onSuccess(Boolean result) {
							// A match counts as a duplicate only for a new record or when the name
							// was changed. Editing "A" and keeping "A" gets true from isExist, but
							// oldName equals the value, so it saves. Renaming "A" to an existing
							// "B" shows the error and saves nothing.
							if(result && (oldName == null || !oldName.equals(form.getValue("name")))){
								 SC.say(I18nMsgUtil.getI18nMsg().common_error(), form.getValue("name") + I18nMsgUtil.getI18nMsg().common_existed());
							}else{
								 form.saveData(new DSCallback() {
                                    public void execute(DSResponse dsResponse, Object data,
                                            DSRequest dsRequest){
					                    // Refetch only this policy's rows, passing policyid as a
					                    // string: 15 becomes "15".
					                    Criteria criteria = new Criteria();
					                    criteria.addCriteria("policyid", policyid+"");
					                    
					                    listGrid.fetchData(criteria);
					                    okClick();
					                    // Logs action code 1 for an added record and 2 for a
					                    // modified one.
					                    SysLogUtil.strategyParaManageLog(isNewRecord ? 1 : 2, I18nMsgUtil.getI18nMsg().strategysort_FileGuard());
                                        }
                                    });
                            }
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
    
    public void setListGrid(ListGrid listGrid){
    	this.listGrid = listGrid;
    }
}
