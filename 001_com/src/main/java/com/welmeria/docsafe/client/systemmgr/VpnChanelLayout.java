/*
 * Builds a policy's VPN channel editor as two side-by-side panes, a blacklist and a whitelist.
 * Each pane has a title header with add, edit and delete buttons above a grid bound to the "vpn"
 * DataSource. The two grids differ only in the type criterion they fetch (1 for black, 2 for
 * white) and in their columns: the black grid shows IP and port ranges, the white grid IP ranges
 * only. Each button first asks the owning PolicyEditPanel for the current policy ID and stops with
 * a message when it is null. refreshData re-reads that ID, shows or hides the buttons and
 * refetches both grids, so it has to be called whenever the panel's policy changes.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.util.MiscUtil;

/**
 * @description vpn通道配置界面
 * 
 */
public class VpnChanelLayout extends HLayout implements PolicyEditItem{

	/**
	 * Left pane holding the blacklist header and grid; it takes half the width.
	 */
	VLayout blackV = new VLayout();
	/**
	 * Right pane for the whitelist; its width "*" takes whatever space the blacklist pane leaves.
	 */
	VLayout whiteV = new VLayout();
	private ImgButton blackadd; // 增加
	private ImgButton blackedit; // 修改
	private ImgButton blackdelete;// 删除
	private ListGrid blackvpnListGrid;
	
	private ImgButton whiteadd; // 增加
	private ImgButton whiteedit; // 修改
	private ImgButton whitedelete;// 删除
	private ListGrid whitevpnListGrid;

	/**
	 * Source of the current policy ID, read at construction, on every button click and on refresh.
	 */
	private PolicyEditPanel policyEditPanel;
	
	/**
	 * 构造方法
	 * @param panel 策略编辑面板
	 */
	public VpnChanelLayout(PolicyEditPanel panel) {
		this.policyEditPanel = panel;
		
		// Kept final so that the delete handler below can call removeData on it directly.
		final DataSource blankvpnds = DataSource.get("vpn");  
		blackvpnListGrid = new ListGrid();
		blackvpnListGrid.setDataSource(blankvpnds);
		blackvpnListGrid.setWidth100();
		blackvpnListGrid.setHeight(90);  
		
		ListGridField beginip = new ListGridField("beginip", "IP地址起始");
		beginip.setWidth(100);
		ListGridField endip = new ListGridField("endip", "IP地址结束");
		endip.setWidth(100);
		ListGridField beginport = new ListGridField("beginport", "端口起始");
		ListGridField endport = new ListGridField("endport", "端口结束");
		
		blackvpnListGrid.setFields(beginip,endip,beginport,endport);
		
		// Initial load for the policy selected when the panel is built; type 1 selects the
		// blacklist rows.
		Criteria c = new Criteria();
		c.addCriteria("policyid", policyEditPanel.getPolicyID());
		c.addCriteria("type", 1);
		blackvpnListGrid.fetchData(c);  
		
		//黑名单
		final HLayout blankFolderH=new HLayout();  
		blankFolderH.setWidth100();
		blankFolderH.setHeight(20);  
		HTMLFlow folderf2=new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">黑名单</b></div>");  
		blankFolderH.addMember(folderf2);
		
		
		blackadd = MiscUtil.createImgButton(
				"icon_add.gif",
				"增加",
				new ClickHandler() {

					public void onClick(ClickEvent event) {
						String policyID = policyEditPanel.getPolicyID();
						if (policyID == null) {
							SC.say("请先选择一个策略");
							return;
						} else {
							// A new record carries only the policy ID. The dialog gets the grid
							// and is opened with true here, while the edit path passes false with
							// an existing record.
							ListGridRecord record = new ListGridRecord();
				        	record.setAttribute("policyid", policyID);
				        	PolicyVpnEditDialog dialog = new PolicyVpnEditDialog(record,"vpn",true);
				        	dialog.setListGrid(blackvpnListGrid);
							dialog.show();
						}
					}
				});

		blackedit = MiscUtil.createImgButton(
				"icon_edit.gif",
				"修改", new ClickHandler() {

					public void onClick(ClickEvent event) {
						String policyID = policyEditPanel.getPolicyID();
						if (policyID == null) {
							SC.say("请先选择一个策略");
							return;
						} else {
							// Edit acts on the single selected row; with nothing selected the user
							// is told and no dialog opens.
							ListGridRecord record = blackvpnListGrid.getSelectedRecord();
							if (record == null) {
								SC.say("请选择要修改的记录！");
								return;
							} else {
								PolicyVpnEditDialog dialog = new PolicyVpnEditDialog(record,"vpn",false);
					        	dialog.setListGrid(blackvpnListGrid);
								dialog.show();
							}
						}
					}
				});

		blackdelete = MiscUtil.createImgButton("icon_del.gif",
				"删除", new ClickHandler() {
					public void onClick(ClickEvent event) {
						String policyID = policyEditPanel.getPolicyID();
						if (policyID == null) {
							SC.say("请先选择一个策略");
							return;
						} else {
							ListGridRecord record = blackvpnListGrid.getSelectedRecord();
							if (record == null) {
								SC.say("请选择要删除的记录！");
								return;
							} else {
								// Deletes through the DataSource rather than the grid, and no
								// refetch follows; the grid is bound to that same DataSource.
								blankvpnds.removeData(record);
							}
						}
					}
				});

		final HLayout toolbarLayout2 = new HLayout();
		// Right alignment pushes the three buttons to the far side of the header, opposite the
		// title.
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("100%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6);
		toolbarLayout2.addMember(blackadd);
		toolbarLayout2.addMember(blackedit);
		toolbarLayout2.addMember(blackdelete);

		blankFolderH.addMember(toolbarLayout2);
		
		blackV.setWidth("50%");  
		blackV.setHeight100();  
		blackV.setBorder("1px solid #c2c5c9"); 
		  
		blackV.addMember(blankFolderH);
		blackV.addMember(blackvpnListGrid); 
		
		//白名单
		final DataSource whitevpnds = DataSource.get("vpn");  
		whitevpnListGrid = new ListGrid();
		whitevpnListGrid.setDataSource(whitevpnds);
		whitevpnListGrid.setWidth100();
		whitevpnListGrid.setHeight(90);
		
		// The whitelist shows only the IP range, in two columns that split the width evenly, with
		// no port columns.
		ListGridField whitebeginip = new ListGridField("beginip", "IP地址起始");
		whitebeginip.setWidth("50%");
		ListGridField whiteendip = new ListGridField("endip", "IP地址结束");
		whiteendip.setWidth("50%");
		
		whitevpnListGrid.setFields(whitebeginip,whiteendip);
		
		Criteria c2 = new Criteria();
		c2.addCriteria("policyid", policyEditPanel.getPolicyID());
		c2.addCriteria("type", 2);
		whitevpnListGrid.fetchData(c2); 
		
		//白名单
		final HLayout whiteFolderH=new HLayout();  
		whiteFolderH.setWidth100();
		whiteFolderH.setHeight(20);  
		HTMLFlow whitefolder=new HTMLFlow("<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">白名单</b></div>");  
		whiteFolderH.addMember(whitefolder);
		
		whiteadd = MiscUtil.createImgButton(
				"icon_add.gif",
				"增加",
				new ClickHandler() {

					public void onClick(ClickEvent event) {
						String policyID = policyEditPanel.getPolicyID();
						if (policyID == null) {
							SC.say("请先选择一个策略");
							return;
						} else {
							ListGridRecord record = new ListGridRecord();
				        	record.setAttribute("policyid", policyID);
				        	// Whitelist rows go through PolicyVpnWhiteEditDialog instead of
				        	// PolicyVpnEditDialog, with the same true for add and false for edit.
				        	PolicyVpnWhiteEditDialog dialog = new PolicyVpnWhiteEditDialog(record,"vpn",true);
				        	dialog.setListGrid(whitevpnListGrid);
							dialog.show();
						}
					}
				});

		whiteedit = MiscUtil.createImgButton(
				"icon_edit.gif",
				"修改", new ClickHandler() {

					public void onClick(ClickEvent event) {
						String policyID = policyEditPanel.getPolicyID();
						if (policyID == null) {
							SC.say("请先选择一个策略");
							return;
						} else {
							ListGridRecord record = whitevpnListGrid.getSelectedRecord();
							if (record == null) {
								SC.say("请选择要修改的记录！");
								return;
							} else {
								PolicyVpnWhiteEditDialog dialog = new PolicyVpnWhiteEditDialog(record,"vpn",false);
					        	dialog.setListGrid(whitevpnListGrid);
								dialog.show();
							}
						}
					}
				});

		whitedelete = MiscUtil.createImgButton("icon_del.gif",
				"删除", new ClickHandler() {
					public void onClick(ClickEvent event) {
						String policyID = policyEditPanel.getPolicyID();
						if (policyID == null) {
							SC.say("请先选择一个策略");
							return;
						} else {
							ListGridRecord record = whitevpnListGrid.getSelectedRecord();
							if (record == null) {
								SC.say("请选择要删除的记录！");
								return;
							} else {
								whitevpnds.removeData(record);
							}
						}
					}
				});

		final HLayout whitetoolbarLayout2 = new HLayout();
		whitetoolbarLayout2.setAlign(Alignment.RIGHT);
		whitetoolbarLayout2.setWidth("100%");
		whitetoolbarLayout2.setHeight100();
		whitetoolbarLayout2.setStyleName("OVERFLOWy");
		whitetoolbarLayout2.setMembersMargin(6);
		whitetoolbarLayout2.addMember(whiteadd);
		whitetoolbarLayout2.addMember(whiteedit);
		whitetoolbarLayout2.addMember(whitedelete);

		whiteFolderH.addMember(whitetoolbarLayout2);
		
		whiteV.setWidth("*");   
		whiteV.setHeight100();   
		whiteV.setBorder("1px solid #c2c5c9"); 
		
		whiteV.addMember(whiteFolderH);   
		whiteV.addMember(whitevpnListGrid); 
		
		
		// Full width and fixed height; the panes are added left to right, blacklist first.
		this.setWidth100();
		this.setHeight(90);
		this.addMember(blackV);  
		this.addMember(whiteV); 
		
	}
	

	/**
	 * Returns null, so this panel gives its caller no enable form item.
	 */
	public FormItem getEnableItem() {
		return null;
	}

	/**
	 * Disabling hides all six buttons rather than greying them out, so a disabled panel shows only
	 * the titles and grids; the grids themselves are left unchanged.
	 */
	public void setDisable(boolean disable) {
		blackadd.setVisible(!disable);
		blackedit.setVisible(!disable);
		blackdelete.setVisible(!disable);
		
		whiteadd.setVisible(!disable);
		whiteedit.setVisible(!disable);
		whitedelete.setVisible(!disable);
	}

	/**
	 * Call this after the panel's policy ID changes: it re-applies the view-only rule and reloads
	 * both lists for the new ID.
	 */
	public void refreshData() {
		// 策略ID为1时只能查看，不能做任何编辑修改
		if (policyEditPanel.getPolicyID().equals("1")) {
			this.setDisable(true);
		} else {
			this.setDisable(false);
		}
		Criteria c = new Criteria();
		c.addCriteria("policyid", policyEditPanel.getPolicyID());
		c.addCriteria("type", 1);
		// Clearing the cache first forces a server fetch; without it fetchData can answer from the
		// grid's cached rows and miss changes.
		blackvpnListGrid.invalidateCache();
		blackvpnListGrid.fetchData(c);
		
		Criteria c2 = new Criteria();
		c2.addCriteria("policyid", policyEditPanel.getPolicyID());
		c2.addCriteria("type", 2);
		whitevpnListGrid.invalidateCache();
		whitevpnListGrid.fetchData(c2);
		
	}

}
