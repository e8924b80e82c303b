/*
 * Builds the backup tab of the policy editor. It has a settings form and two side-by-side grids,
 * one listing file suffixes and one listing folder paths for the current policy, both filtered by
 * type 2. The settings are local and remote backup switches, a backup-timing choice, an interval
 * in minutes limited to 1–1440, and a history count limited to 1–99. The form joins the parent
 * panel's values manager, so its fields are handled together with the parent's other forms. Each
 * toolbar button first checks that the parent has a policy selected, then opens an edit dialog or
 * removes the selected record. The parent switches editing on or off with setDisable, gets the
 * hidden docremoteqy checkbox through getEnableItem, and calls refreshData so both grids refetch
 * for the current policy.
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
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

/**
 * 策略编辑面板之一－备份
 */
public class PolicyEditItemBackup extends VLayout implements PolicyEditItem {
	/**
	 * Shared with the parent's values manager in the constructor; setDisable walks its fields to
	 * disable them.
	 */
	final DynamicForm dynamicForm = new DynamicForm();
	// 属性字段
	private CheckboxItem docremoteqy;                       	// 文件启用版本管理及备份
	// 包含后缀
	private ImgButton backupSuffHAdd;//后缀 添加按钮
	/**
	 * Edit and delete both act on the suffix grid's selected record; add builds a new one.
	 */
	private ImgButton backupSuffHEdit;//后缀编辑按钮
	private ImgButton backupSuffHDelete;//后缀删除按钮
	// 包含路径
	private ImgButton backupPathHAdd;//路径 添加按钮
	private ImgButton backupPathHEdit;//路径 编辑按钮
	private ImgButton backupPathHDelete;//路径 删除按钮
	// 父面板
	private PolicyEditPanel policyEditPanel;
	
	/**
	 * Bound to the "suff" data source; its selection drives the suffix edit and delete buttons.
	 */
	private ListGrid backupSuffListGrid;//后缀列表
	/**
	 * Bound to the "folder" data source; refetched with the suffix grid in refreshData.
	 */
	private ListGrid backupPathListGrid;//路径列表
	
	/**
	 * 构造函数
	 * 
	 * @param panel
	 *            父面板
	 */
	public PolicyEditItemBackup(PolicyEditPanel panel) {
		// Stored before anything else because the initial grid fetches below and every button
		// handler call getPolicyID on it.
		policyEditPanel = panel;

		// 表单设置
		dynamicForm.setNumCols(8);

		// 文件启用版本管理及备份（隐藏）
		docremoteqy = new CheckboxItem("docremoteqy", "启用文档版本管理及备份");
		// Kept in the form although hidden, so setDisable disables it with the others and
		// getEnableItem can hand it to the parent.
		docremoteqy.setVisible(false);
		
		// 文件启用本地备份
		CheckboxItem enlocalbackup = new CheckboxItem("enlocalbackup", "启用文档本地备份");
		enlocalbackup.setColSpan(2);
		// 文件启用服务器备份

		CheckboxItem enremotebackup = new CheckboxItem("enremotebackup", "启用文档远程备份");
		enremotebackup.setColSpan(4);

		// 备份时机
		SelectItem backopp = new SelectItem("backopp", "备份时机");
		backopp.setWidth(100);
		backopp.setWrapTitle(false);
		//下拉框取值和显示值
		CodeUtil.setCodeMap(backopp, "docremotetype");

		// 间隔备份频率
		TextItem freq = new TextItem("freq", "间隔备份频率(分钟)");
		freq.setWidth(100);
		freq.setWrapTitle(false);
		IntegerRangeValidator  freqIntervalValidator = new IntegerRangeValidator();   
		freqIntervalValidator.setMin(1);
		freqIntervalValidator.setMax(1440);
		// The integer check runs alongside the range check; 1440 is 24 × 60, so the interval can
		// be at most one day, and 0 or 1441 fails.
		freq.setValidators(new IsIntegerValidator(),freqIntervalValidator);
		
		// 同文件历史保留份数
		TextItem history = new TextItem("history", "同文档历史保留份数");
		history.setWidth(100);
		history.setWrapTitle(false);
		IntegerRangeValidator  historyIntervalValidator = new IntegerRangeValidator();   
		historyIntervalValidator.setMin(1);
		historyIntervalValidator.setMax(99);
		// Allows 1 to 99 kept copies, so 0 or 100 is rejected.
		history.setValidators(new IsIntegerValidator(),historyIntervalValidator);
		

		//把FormItem填充到Form中
		dynamicForm.setFields(new FormItem[] {docremoteqy,enlocalbackup, enremotebackup,backopp, freq, history });

		//Begin:后缀和路径列表
		//Begin:后缀列表左
		VLayout v1 = new VLayout();
		v1.setWidth("50%");
		v1.setHeight100();
		v1.setBorder("1px solid #c2c5c9");

		HLayout h1 = new HLayout();
		h1.setWidth100();
		h1.setHeight(20);
		HTMLFlow f = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\">"
				+ "<b align=\"left\">包含后缀</b></div>");		
		h1.addMember(f);
	
		//后缀控件： 列表和编辑按钮
		final DataSource suff = DataSource.get("suff");
		final DataSource fds = DataSource.get("folder");
		
		backupSuffListGrid = new ListGrid();
		backupSuffListGrid.setDataSource(suff);
		backupSuffListGrid.setWidth100();
		backupSuffListGrid.setHeight100();
		Criteria c1 = new Criteria();
      	// Uses whatever policy ID the parent holds at construction; refreshData repeats this fetch
      	// later with the then-current ID.
      	c1.addCriteria("policyid", policyEditPanel.getPolicyID());
      	// Type 2 is also written into new records by the add handler, so added entries match this
      	// filter.
      	c1.addCriteria("type", 2);
		backupSuffListGrid.fetchData(c1);
		ListGridField backupSuffName = new ListGridField("name","后缀名" );
		backupSuffListGrid.setFields(backupSuffName);
				
		backupSuffHAdd  = MiscUtil.createImgButton("icon_add.gif","增加", new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				// Every handler repeats this guard, because with no policy there is no ID to
				// attach to a record.
				final String policyID = policyEditPanel.getPolicyID();
      			if (policyID == null) {
      				SC.say("请先选择一个策略");
      				return;
      			} else {
      				// Pre-filled with policy ID and type 2 so a saved entry satisfies the grid's
      				// fetch criteria.
      				ListGridRecord record = new ListGridRecord();
      				record.setAttribute("policyid", policyID);
      				record.setAttribute("type", 2);
      				// The final flag is true here and false in the edit handler; the other
      				// arguments are the same.
      				PolicySuffEditDialog dialog = new PolicySuffEditDialog(record, "suff", 2, false, true);
      				dialog.setListGrid(backupSuffListGrid);
      				dialog.show();
      			}
			}
			
		});

		backupSuffHEdit = MiscUtil.createImgButton("icon_edit.gif","修改", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final String policyID = policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
					return;
				} else {
					// Null when no row is selected, which the next check reports to the user.
					ListGridRecord selectedRecord = backupSuffListGrid.getSelectedRecord();
					if(selectedRecord == null) {
						SC.say("请选择要修改的记录！");
						return;
					} 
					PolicySuffEditDialog dialog = new PolicySuffEditDialog(selectedRecord, "suff", 2, false, false);
					dialog.setListGrid(backupSuffListGrid);
					dialog.show();
				}
			}
		});

		backupSuffHDelete = MiscUtil.createImgButton("icon_del.gif","删除", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final String policyID = policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
					return;
				} else {			
					ListGridRecord selectedRecord = backupSuffListGrid.getSelectedRecord();
					if(selectedRecord == null) {
						SC.say("请选择要删除的记录！");
						return;
					} 
					// Removes through the data source the grid is bound to, with no confirmation
					// step.
					suff.removeData(selectedRecord);
				}
			}
		});
		
		HLayout toolbarLayout1 = new HLayout();
		toolbarLayout1.setAlign(Alignment.RIGHT);
		toolbarLayout1.setWidth("100%");
		toolbarLayout1.setHeight100();
		toolbarLayout1.setStyleName("OVERFLOWy");
		toolbarLayout1.setMembersMargin(6);
		toolbarLayout1.addMember(backupSuffHAdd);
		toolbarLayout1.addMember(backupSuffHEdit);
		toolbarLayout1.addMember(backupSuffHDelete);	
		h1.addMember(toolbarLayout1);
		
		//后缀列表左集中:标题+列表
		v1.addMember(h1);
		v1.addMember(backupSuffListGrid);		
		//End:后缀列表左
		 
		//Begin:路径列表右
		VLayout v2 = new VLayout();
		// "*" gives this column the width left after v1's 50%.
		v2.setWidth("*");
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");		
		//路径控件： 列表和编辑按钮		
		HLayout h2 = new HLayout();
		h2.setWidth100();
		h2.setHeight(20);
		HTMLFlow f2 = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\">"
				+ "<b align=\"left\">包含路径</b></div>");		
		h2.addMember(f2);
					
		backupPathListGrid = new ListGrid();
		backupPathListGrid.setDataSource(fds);
		backupPathListGrid.setWidth100();
		backupPathListGrid.setHeight100();
		Criteria c = new Criteria();
      	c.addCriteria("policyid", policyEditPanel.getPolicyID());
      	c.addCriteria("type", 2);
      	backupPathListGrid.fetchData(c);
		ListGridField backupPathName = new ListGridField("name", "目录名");
		backupPathListGrid.setFields(backupPathName);
		
		backupPathHAdd  = MiscUtil.createImgButton("icon_add.gif","增加", new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				final String policyID = policyEditPanel.getPolicyID();
      			if (policyID == null) {
      				SC.say("请先选择一个策略");
      				return;
      			} else {
      				ListGridRecord record = new ListGridRecord();
      				record.setAttribute("policyid", policyID);
      				record.setAttribute("type", 2);
      				// Passes true for a new record; the edit handler passes false for the selected
      				// one.
      				PolicyPathEditDialog dialog = new PolicyPathEditDialog(record, "folder", 2, true);
      				dialog.setListGrid(backupPathListGrid);
      				dialog.show();
      	      	} 
			}
			
		});

		backupPathHEdit = MiscUtil.createImgButton("icon_edit.gif","修改", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final String policyID = policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
					return;
				} else {
					ListGridRecord selectedRecord = backupPathListGrid.getSelectedRecord();
					if(selectedRecord == null) {
						SC.say("请选择要修改的记录！");
						return;
					} 
					// The selected record is passed as is, so the dialog starts from its current
					// values.
					PolicyPathEditDialog dialog = new PolicyPathEditDialog(selectedRecord, "folder", 2, false);
					dialog.setListGrid(backupPathListGrid);
					dialog.show();
				}
			}
		});

		backupPathHDelete = MiscUtil.createImgButton("icon_del.gif","删除", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final String policyID = policyEditPanel.getPolicyID();
				if (policyID == null) {
					SC.say("请先选择一个策略");
					return;
				} else {			
					ListGridRecord selectedRecord = backupPathListGrid.getSelectedRecord();
					if(selectedRecord == null) {
						SC.say("请选择要删除的记录！");
						return;
					} 
					// Same direct removal as the suffix list, through the "folder" data source.
					fds.removeData(selectedRecord);
				}
			}
		});

		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("100%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6);
		toolbarLayout2.addMember(backupPathHAdd);
		toolbarLayout2.addMember(backupPathHEdit);
		toolbarLayout2.addMember(backupPathHDelete);		
		h2.addMember(toolbarLayout2);
		
		//路径列表右集中:标题+列表
		v2.addMember(h2);
		v2.addMember(backupPathListGrid);		
		//End:路径列表右
		
		HLayout backupListH = new HLayout();
		backupListH.setWidth100();
		// Fixed 200 px height, matching the 200 height passed to createWindow for the window that
		// wraps this layout.
		backupListH.setHeight(200);		
		backupListH.addMember(v1);
		backupListH.addMember(v2);
		//End:后缀和路径列表
		Window backupWindow = WindowUtil.createWindow("备份文件列表", backupListH, 900, 200, 0, 0);
		
		//本窗体中表单添加到窗体
		policyEditPanel.getValuesManager().addMember(dynamicForm);

		//窗体子项填充
		addMember(dynamicForm);
		// The form comes first, so the settings sit above the window with both grids.
		addMember(backupWindow);
	}

	@Override
	public FormItem getEnableItem() {
		// Returns the hidden checkbox, which is still a field of the shared form.
		return docremoteqy;
	}

	@Override
	public void setDisable(boolean disable) {
		// 表单禁用
		for (FormItem item : dynamicForm.getFields()) {
			// Covers every form field, including the hidden docremoteqy checkbox.
			item.setDisabled(disable);
		}
		// The buttons are hidden rather than disabled, so the grids stay readable while changes
		// are blocked.
		backupSuffHAdd.setVisible(!disable);
		backupSuffHEdit.setVisible(!disable);
		backupSuffHDelete.setVisible(!disable);
		backupPathHAdd.setVisible(!disable);
		backupPathHEdit.setVisible(!disable);
		backupPathHDelete.setVisible(!disable);
	}

	@Override
	public void refreshData() {
		// 刷新后缀和路径列表
		Criteria c = new Criteria();
		// One criteria object serves both grids, with the policy ID read now and type 2 as at
		// construction.
		c.addCriteria("policyid", policyEditPanel.getPolicyID());
		c.addCriteria("type", 2);
			
		// Invalidating first makes fetchData go back to the data source; with unchanged criteria,
		// fetchData alone may reuse cached rows.
		backupSuffListGrid.invalidateCache();
		backupSuffListGrid.fetchData(c);
		
		backupPathListGrid.invalidateCache();
		backupPathListGrid.fetchData(c);
	}
}
