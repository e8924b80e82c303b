/*
 * Builds a gateway section for a policy editor: two side-by-side grids, one for gateway processes
 * and one for gateway policies, each bound to its own data source and filtered by the policy ID
 * taken from the owning PolicyEditPanel. Each grid has add, edit and delete buttons that first
 * check that a policy ID exists. Add and edit open an edit dialog that is given the grid. Delete
 * removes the selected record through the data source. A hidden checkbox is registered with the
 * panel's values manager and returned as the enable item, setDisable toggles the fields and
 * buttons, and refreshData re-queries both grids.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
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
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

public class PolicyEditItemGateway extends VLayout implements PolicyEditItem
{

  /**
   * Holds only the gatewayqy checkbox; it is added to the panel's values manager at the end of the
   * constructor.
   */
  final DynamicForm dynamicForm = new DynamicForm();
  private CheckboxItem gatewayqy;
  private ImgButton processHAdd;
  private ImgButton processHEdit;
  private ImgButton processHDelete;
  private ImgButton policyHAdd;
  private ImgButton policyHEdit;
  private ImgButton policyHDelete;
  private PolicyEditPanel policyEditPanel;
  
  public PolicyEditItemGateway(PolicyEditPanel panel)
  {

	  this.policyEditPanel = panel;
	  
	  dynamicForm.setNumCols(2);
	    
	  gatewayqy = new CheckboxItem("gatewayqy", "启用安全网关");
	  // Hidden, but still a form field, so it remains in the values manager and is what
	  // getEnableItem returns to the panel.
	  gatewayqy.setVisible(false);
	    dynamicForm.setFields(gatewayqy);
	    
	    final VLayout processLayout = new VLayout();
	    processLayout.setWidth("50%");
	    processLayout.setHeight100();
	    processLayout.setBorder("1px solid #c2c5c9");

	    final HLayout processHeader = new HLayout();
	    processHeader.setWidth100();
	    processHeader.setHeight(20);
	    
	    final HTMLFlow processTitle = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">网关进程列表</b></div>");
	    processHeader.addMember(processTitle);
	    
	    final DataSource gatewayprocess = DataSource.get("sm_gatewayprocess");
	    final DataSource gatewaypolicy = DataSource.get("sm_gatewaypolicy");

	    // Assigned to the field declared after the constructor; the click handlers below read the
	    // field through the enclosing instance, and it is set before any button exists.
	    processListGrid = new ListGrid();  
	    processListGrid.setDataSource(gatewayprocess);
	    processListGrid.setWidth100();
	    processListGrid.setHeight100(); 
	    
	    final Criteria processCriteria = new Criteria();
	    // Loads only rows whose policyid equals the panel's policy ID at construction time; a
	    // later change of policy needs refreshData to show matching rows.
	    processCriteria.addCriteria("policyid", policyEditPanel.getPolicyID());
	    processListGrid.fetchData(processCriteria);
	    
	    final ListGridField  backupSuffName = new ListGridField("name", "进程名");  

	    processListGrid.setFields(backupSuffName );

	    processHAdd = MiscUtil.createImgButton("icon_add.gif","增加",new ClickHandler()
	    {
	      @Override
	      public void onClick(ClickEvent event)
	      {
	        String policyID = policyEditPanel.getPolicyID();
	        // Every handler repeats this guard, because without a policy ID there is nothing to
	        // tie a new or changed row to.
	        if(policyID == null)
	        {
	          SC.say("请先选择一个策略");
	        }
	        else
	        {
	          ListGridRecord record = new ListGridRecord();
	          // Pre-fills policyid so the new process row belongs to the current policy; the
	          // dialog gets true here and false in the edit handler.
	          record.setAttribute("policyid", policyID);
	          PolicyGatewayProcessEditDialog dialog = new PolicyGatewayProcessEditDialog(record,"sm_gatewayprocess",true);
	          dialog.setListGrid(processListGrid);
	          dialog.show();
	        }
	      }
	    });
	    
	    
	    
	    processHEdit = MiscUtil.createImgButton("icon_edit.gif","修改",new ClickHandler()
	    {
	      @Override
	      public void onClick(ClickEvent event)
	      {
	        String policyID = policyEditPanel.getPolicyID();
	        if(policyID == null)
	        {
	          SC.say("请先选择一个策略");
	        }
	        else
	        {
	          // With nothing selected the user is told so and no dialog opens; the early return
	          // skips the dialog code.
	          ListGridRecord selectedRecord = processListGrid.getSelectedRecord();
	          if(selectedRecord == null)
	          {
	            SC.say("请选择要修改的记录！");
	            return;
	          }
            PolicyGatewayProcessEditDialog dialog = new PolicyGatewayProcessEditDialog(selectedRecord,"sm_gatewayprocess",false);
            dialog.setListGrid(processListGrid);
            dialog.show();
	        }
	      }
	    });
	    
	    
	    
	    processHDelete = MiscUtil.createImgButton("icon_del.gif","删除",new ClickHandler()
	    {
	      @Override
	      public void onClick(ClickEvent event)
	      {
	        String policyID = policyEditPanel.getPolicyID();
	        if(policyID == null)
	        {
	          SC.say("请先选择一个策略");
	        }
	        else
	        {
	          ListGridRecord selectedRecord = processListGrid.getSelectedRecord();
	          if(selectedRecord == null)
	          {
	            SC.say("请选择要删除的记录！");
	            return;
	          }

	          // Removal goes through the data source the grid is bound to, not through the grid
	          // itself.
	          gatewayprocess.removeData(selectedRecord);
	        }
	      }
	    });
	    
	    
	    HLayout toolbarLayout1 = new HLayout();
	    // Right alignment places the buttons at the far end of the header, after the title.
	    toolbarLayout1.setAlign(Alignment.RIGHT);
	    toolbarLayout1.setWidth("100%");
	    toolbarLayout1.setHeight100();
	    toolbarLayout1.setStyleName("OVERFLOWy");
	    toolbarLayout1.setMembersMargin(6);
	    toolbarLayout1.addMember(processHAdd);
	    toolbarLayout1.addMember(processHEdit);
	    toolbarLayout1.addMember(processHDelete);


	    
	    processHeader.addMember(toolbarLayout1);
	    
	    processLayout.addMember(processHeader);
	    processLayout.addMember(processListGrid);
	    
	    VLayout policyLayout = new VLayout();
	    // "*" lets this panel take whatever width the 50% process panel leaves.
	    policyLayout.setWidth("*");
	    policyLayout.setHeight100();
	    policyLayout.setBorder("1px solid #c2c5c9");
	    
	    final HLayout policyHeader = new HLayout();
	    policyHeader.setWidth100();
	    policyHeader.setHeight(20);
	    
	    final HTMLFlow policyTitle = new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">网关策略列表</b></div>");
	    policyHeader.addMember(policyTitle);
	    
	    policyListGrid = new ListGrid();  
	    policyListGrid.setDataSource(gatewaypolicy);
	    policyListGrid.setWidth100();
	    policyListGrid.setHeight100(); 
	    
	    final Criteria policyCriteria = new Criteria();
	    policyCriteria.addCriteria("policyid", policyEditPanel.getPolicyID());
	    policyListGrid.fetchData(policyCriteria);
	    

	    final ListGridField  descr = new ListGridField("descr", "描述");
	    descr.setWidth(100);
	    
	    final ListGridField  sip = new ListGridField("sip", "服务IP");
	    sip.setWidth(100);

	    final ListGridField  gip = new ListGridField("gip", "代理IP");
	    gip.setWidth(100);

	    final ListGridField  sport = new ListGridField("sport", "服务端口");

	    final ListGridField  gport = new ListGridField("gport", "代理端口");

	    // The columns appear in this order, so descr ends up last even though it is declared
	    // first.
	    policyListGrid.setFields(sip,gip,sport,gport,descr);
	    
	    // Same pattern as the process buttons, but for sm_gatewaypolicy rows and
	    // PolicyGatewayPolicyEditDialog.
	    policyHAdd = MiscUtil.createImgButton("icon_add.gif","增加",new ClickHandler()
	    {
	      @Override
	      public void onClick(ClickEvent event)
	      {
	        String policyID = policyEditPanel.getPolicyID();
	        if(policyID == null)
	        {
	          SC.say("请先选择一个策略");
	        }
	        else
	        {
            ListGridRecord record = new ListGridRecord();
            // Ties the new gateway policy row to the current policy, as in the process add
            // handler.
            record.setAttribute("policyid", policyID);
            PolicyGatewayPolicyEditDialog dialog = new PolicyGatewayPolicyEditDialog(record,"sm_gatewaypolicy",true);
            dialog.setListGrid(policyListGrid);
            dialog.show();
	        }
	      }
	    });
	    
	    
	    
	    policyHEdit = MiscUtil.createImgButton("icon_edit.gif","修改",new ClickHandler()
	    {
	      @Override
	      public void onClick(ClickEvent event)
	      {
	        String policyID = policyEditPanel.getPolicyID();
	        if(policyID == null)
	        {
	          SC.say("请先选择一个策略");
	        }
	        else
	        {
            ListGridRecord selectedRecord = policyListGrid.getSelectedRecord();
            if(selectedRecord == null)
            {
              SC.say("请选择要修改的记录！");
              return;
            }
            PolicyGatewayPolicyEditDialog dialog = new PolicyGatewayPolicyEditDialog(selectedRecord,"sm_gatewaypolicy",false);
            dialog.setListGrid(policyListGrid);
            dialog.show();
	        }
	      }
	    });
	    
	    
	    
	    policyHDelete = MiscUtil.createImgButton("icon_del.gif","删除",new ClickHandler()
	    {
	      @Override
	      public void onClick(ClickEvent event)
	      {
	        String policyID = policyEditPanel.getPolicyID();
	        if(policyID == null)
	        {
	          SC.say("请先选择一个策略");
	        }
	        else
	        {
            ListGridRecord selectedRecord = policyListGrid.getSelectedRecord();
            if(selectedRecord == null)
            {
              SC.say("请选择要删除的记录！");
              return;
            }

            // Deletes the selected row through the gatewaypolicy data source, which also backs
            // policyListGrid.
            gatewaypolicy.removeData(selectedRecord);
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


	    
	    policyHeader.addMember(toolbarLayout2);
	    policyLayout.addMember(policyHeader);
	    policyLayout.addMember(policyListGrid);

	    
	    // One 200-pixel-high row holding both panels; the window wrapping it is created at 900 by
	    // 200.
	    HLayout backupListH = new HLayout();
	    backupListH.setWidth100();
	    backupListH.setHeight(200);
	    backupListH.addMember(processLayout);
	    backupListH.addMember(policyLayout);
	    final Window backupWindow = WindowUtil.createWindow("安全网关", backupListH,900, 200, 0, 0);
	    
	    // Registering the form lets the panel's values manager read and set gatewayqy together
	    // with the other policy fields.
	    policyEditPanel.getValuesManager().addMember(dynamicForm);
	    addMember(dynamicForm);
	    addMember(backupWindow);
	    
  }

  /**
   * Declared after the constructor but assigned inside it; refreshData and setDisable expect both
   * grids to be set.
   */
  private ListGrid processListGrid;

  private ListGrid policyListGrid;
  
	@Override
	public FormItem getEnableItem()
	{
		return gatewayqy;
	}

	@Override
	public void setDisable(boolean disable)
	{
		// Iterates every field in the form, which here is just the checkbox.
		for(FormItem item : dynamicForm.getFields())
		{
			item.setDisabled(disable);
		}
	    // The six buttons are hidden rather than disabled, so a disabled view shows the grids
	    // without any way to add, edit or delete.
	    processHAdd.setVisible(!disable);
	    processHEdit.setVisible(!disable);
	    processHDelete.setVisible(!disable);
	    policyHAdd.setVisible(!disable);
	    policyHEdit.setVisible(!disable);
	    policyHDelete.setVisible(!disable);
	}

	@Override
	public void refreshData()
	{
	    // One criteria object serves both grids, since both are filtered by the same policyid.
	    Criteria c = new Criteria();
	    c.addCriteria("policyid", policyEditPanel.getPolicyID());
		// Clearing the cache first makes the fetch go back to the data source instead of reusing
		// rows already loaded for an earlier policy ID.
		processListGrid.invalidateCache();
		processListGrid.fetchData(c);
		policyListGrid.invalidateCache();
		policyListGrid.fetchData(c);
	}
  


}
