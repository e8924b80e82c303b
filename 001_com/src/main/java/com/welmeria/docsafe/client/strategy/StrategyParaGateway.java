/*
 * Builds the gateway settings panel of a strategy: a one-checkbox form bound to sm_strategygateway
 * with its own save button, a process grid, and a gateway policy grid, each grid with image
 * buttons for its actions. Nothing is loaded until refreshData stores the strategy id and fetches
 * the form and both grids with a policyid criterion. Until then strategyid is 0, and the save
 * button and each image button answer with a prompt to choose a strategy. Processes are added
 * through StrategyParaGatewayProcessListDialog, and policy rows are added and edited through
 * StrategyParaGatewayPolicyEditDialog, which receives the policy grid. Deletes go straight to the
 * grid's data source and write a log entry, and setDisable switches the form items and image
 * buttons off or on.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

/**
 * 安全网关设置
 *
 */
public class StrategyParaGateway extends VLayout implements StrategyParaItem {

    /**
     * Form editing the single gateway settings record of the current strategy; refreshData fetches
     * it and the save button writes it back.
     */
    private DynamicForm dynamicForm = new DynamicForm();
    private ImgButton processHAdd;
    private ImgButton processHDelete;
    private ImgButton policyHAdd;
    private ImgButton policyHEdit;
    private ImgButton policyHDelete;
    
    private ListGrid processListGrid;
    private ListGrid policyListGrid;
    
    /**
     * Id of the strategy being shown, stored by refreshData and sent to the server under the field
     * name policyid; 0, the default, means none has been chosen yet.
     */
    private long strategyid;

    public StrategyParaGateway() {

        dynamicForm.setDataSource(DataSource.get("sm_strategygateway"));

        dynamicForm.setNumCols(8);
        dynamicForm.setWidth("80%");
        dynamicForm.setHeight(50);

        CheckboxItem entdi = new CheckboxItem("entdi", I18nMsgUtil.getI18nMsg().StrategyParaGateway_1());
        entdi.setWidth(100);
        entdi.setWrapTitle(false);

        dynamicForm.setFields(entdi);

        final Button save = new Button(I18nMsgUtil.getI18nMsg().common_save());
        save.setWidth(50);
        save.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The same guard opens every action handler here: with no strategy chosen, nothing
                // is sent to the server.
                if(strategyid == 0){
                    SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
                    return;
                }
                // Writing policyid before saving ties the form record to the current strategy,
                // even when the fetch returned no row and the form started empty.
                dynamicForm.setValue("policyid", strategyid);
                dynamicForm.saveData( new DSCallback(){
                    @Override
                    public void execute(DSResponse response, Object rawData, DSRequest request) {
                        // The success message and the log entry with action code 2 are issued only
                        // from the save callback, after the server has answered.
                        SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
                        SysLogUtil.strategyParaManageLog(2, I18nMsgUtil.getI18nMsg().strategysort_Gateway());
                    }
                });
            }
        });

        HStack fromStack = new HStack(20);
        fromStack.addMember(dynamicForm);
        fromStack.addMember(save);

        VLayout v1 = new VLayout();
        v1.setWidth("40%");
        v1.setHeight100();
        v1.setBorder("1px solid #c2c5c9");

        HLayout h1 = new HLayout();
        h1.setWidth100();
        h1.setHeight(20);
        HTMLFlow f = new HTMLFlow(new StringBuilder("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">").append(I18nMsgUtil.getI18nMsg().StrategyParaGateway_2()).append("</b></div>").toString());
        h1.addMember(f);

        // Both data sources are final locals because the delete handlers below call removeData on
        // them directly rather than through the grids.
        final DataSource gatewayprocess = DataSource.get("sm_strategygatewayprocessquery");
        final DataSource gatewaypolicy = DataSource.get("sm_strategygatewaypolicy");
        processListGrid = new ListGrid();
        processListGrid.setDataSource(gatewayprocess);
        processListGrid.setWidth100();
        processListGrid.setHeight(350);
        processListGrid.setShowAllRecords(true);
        // Rows are ordered by processid, a field the grid does not show as a column.
        processListGrid.setSortField("processid");

        ListGridField processId = new ListGridField("processname", I18nMsgUtil.getI18nMsg().StrategyParaGateway_3());
        ListGridUtil.setListGridFieldAlignLeft(processId);
        processListGrid.setFields(new ListGridField[] { processId });

        processHAdd = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(strategyid == 0){
                    SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
                }else{
                    // The dialog receives this grid and the current strategy id, so it works on
                    // this strategy without reading the panel's fields.
                    StrategyParaGatewayProcessListDialog dialog = new StrategyParaGatewayProcessListDialog(processListGrid, strategyid);
                    dialog.show();
                }
            }
        });

        processHDelete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(strategyid == 0){
                    SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
                }else{
                    // Only the single selected record is deleted; with nothing selected, the user
                    // is asked to choose one instead.
                    ListGridRecord selectedRecord = processListGrid.getSelectedRecord();
                    if(selectedRecord == null){
                        SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
                    }else{
                        // The record is removed through the process data source; the callback only
                        // writes a log entry with action code 3.
                        gatewayprocess.removeData(selectedRecord, new DSCallback() {
                            @Override
                            public void execute(DSResponse response, Object rawData, DSRequest request) {
                                SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_Gateway());
                            }
                        });
                    }
                }
            }
        });

        HLayout toolbarLayout1 = new HLayout();
        toolbarLayout1.setAlign(Alignment.RIGHT);
        toolbarLayout1.setWidth("100%");
        toolbarLayout1.setHeight100();
        toolbarLayout1.setStyleName("OVERFLOWy");
        toolbarLayout1.setMembersMargin(6);
        toolbarLayout1.addMember(processHAdd);
        toolbarLayout1.addMember(processHDelete);

        h1.addMember(toolbarLayout1);

        v1.addMember(h1);
        v1.addMember(processListGrid);

        VLayout v2 = new VLayout();
        v2.setWidth("*");
        v2.setHeight100();
        v2.setBorder("1px solid #c2c5c9");

        HLayout h2 = new HLayout();
        h2.setWidth100();
        h2.setHeight(20);
        HTMLFlow f2 = new HTMLFlow(new StringBuilder("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">").append(I18nMsgUtil.getI18nMsg().StrategyParaGateway_4()).append("</b></div>").toString());
        h2.addMember(f2);

        policyListGrid = new ListGrid();
        policyListGrid.setDataSource(gatewaypolicy);
        policyListGrid.setWidth100();
        policyListGrid.setHeight(350);
        policyListGrid.setShowAllRecords(true);

        ListGridField descr = new ListGridField("descr", I18nMsgUtil.getI18nMsg().StrategyParaGateway_5());
        descr.setWidth(100);

        ListGridField sip = new ListGridField("sip", I18nMsgUtil.getI18nMsg().StrategyParaGateway_6());
        sip.setWidth(100);
        ListGridField gip = new ListGridField("gip", I18nMsgUtil.getI18nMsg().StrategyParaGateway_7());
        gip.setWidth(100);
        ListGridField sport = new ListGridField("sport", I18nMsgUtil.getI18nMsg().StrategyParaGateway_8());
        ListGridField gport = new ListGridField("gport", I18nMsgUtil.getI18nMsg().StrategyParaGateway_9());
        ListGridField pass = new ListGridField("pass", I18nMsgUtil.getI18nMsg().StrategyParaGateway_10());

        // Columns appear in this array's order, so descr, created first, is shown last.
        policyListGrid.setFields(new ListGridField[] { sip, gip, sport, gport, pass, descr });

        policyHAdd = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(strategyid == 0){
                    SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
                }else{
                    ListGridRecord record = new ListGridRecord();
                    // The new policy record is seeded with the current strategy as policyid, so
                    // the dialog starts from a row already bound to this strategy.
                    record.setAttribute("policyid", strategyid);
                    StrategyParaGatewayPolicyEditDialog dialog = new StrategyParaGatewayPolicyEditDialog(record, "sm_strategygatewaypolicy", true);
                    dialog.setListGrid(policyListGrid);
                    dialog.show();
                }
            }
        });

        policyHEdit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(strategyid == 0){
                    SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
                }else{
                    ListGridRecord selectedRecord = policyListGrid.getSelectedRecord();
                    if(selectedRecord == null){
                        SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
                    }else{
                    	// Editing passes the selected grid record itself, with isNewRecord false,
                    	// along with the grid to refresh.
                    	StrategyParaGatewayPolicyEditDialog dialog = new StrategyParaGatewayPolicyEditDialog(selectedRecord, "sm_strategygatewaypolicy", false);
                        dialog.setListGrid(policyListGrid);
                        dialog.show();
                    }
                }
            }
        });

        policyHDelete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(strategyid == 0){
                    SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
                }else{
                    ListGridRecord selectedRecord = policyListGrid.getSelectedRecord();
                    if(selectedRecord == null){
                        SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
                    }else{
                        // Same flow as the process delete: removal through the policy data source,
                        // then a log entry with action code 3.
                        gatewaypolicy.removeData(selectedRecord, new DSCallback() {
                            @Override
                            public void execute(DSResponse response, Object rawData, DSRequest request) {
                                SysLogUtil.strategyParaManageLog(3, I18nMsgUtil.getI18nMsg().strategysort_Gateway());
                            }
                        });
                    }
                }
            }
        });

        HLayout toolbarLayout2 = new HLayout();
        toolbarLayout2.setAlign(Alignment.RIGHT);
        toolbarLayout2.setWidth("100%");
        toolbarLayout2.setHeight100();
        toolbarLayout2.setStyleName("OVERFLOWy");
        toolbarLayout2.setMembersMargin(6);
        toolbarLayout2.addMember(policyHAdd);
        toolbarLayout2.addMember(policyHEdit);
        toolbarLayout2.addMember(policyHDelete);
        h2.addMember(toolbarLayout2);

        v2.addMember(h2);
        v2.addMember(policyListGrid);

        HLayout backupListH = new HLayout();
        backupListH.setWidth100();
        backupListH.setHeight100();

        backupListH.addMember(v1);
        backupListH.addMember(v2);

        // The two grid panes sit side by side inside one titled window below the settings form.
        Window backupWindow = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().strategysort_Gateway(), backupListH, "96%", "400", 0, 0);

        this.addMember(fromStack);

        this.addMember(backupWindow);
    }

    @Override
    public void setDisable(boolean disable) {
        for(FormItem item : dynamicForm.getFields()){
            item.setDisabled(disable);
        }
        
        processHAdd.setVisible(!disable);
        processHDelete.setVisible(!disable);
        policyHAdd.setVisible(!disable);
        policyHEdit.setVisible(!disable);
        policyHDelete.setVisible(!disable);
        
    }

    @Override
    public void refreshData(long strategyid) {
    	// The id is stored first because every button handler reads it and the criteria below are
    	// built from it.
    	this.strategyid = strategyid;
    	
    	Criteria c = new Criteria();
    	// One criteria object serves all three fetches; the id is sent as a string, so 42 becomes
    	// "42".
    	c.addCriteria("policyid", strategyid+"");
    	
    	// Each cache is invalidated before fetching, so data is reloaded from the server even when
    	// the criteria match an earlier fetch, such as refreshing the same strategy after changes.
    	dynamicForm.invalidateCache();
        dynamicForm.fetchData(c);
        
        processListGrid.invalidateCache();
        processListGrid.fetchData(c);
        
        policyListGrid.invalidateCache();
        policyListGrid.fetchData(c);
    }
    
}
