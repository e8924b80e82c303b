/*
 * Builds a modal dialog that adds or edits one process entry of a policy. It combines a form bound
 * through a ValuesManager to the "process" data source, a grid of sub-processes from the
 * "subprocess" data source, and two path list editors. The constructor stores the record and calls
 * showField, which lays out the fields, loads the stored paths by remote call for an existing row,
 * and wires the buttons. On save the path editors are first copied into hidden form items; a new
 * process then goes through the remote saveProcess call together with its pending sub-process
 * rows, and an existing one goes through vm.saveData. Either success closes the dialog and
 * refetches the opener's process grid, so setOpener must be called before a save.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程添加或修改页面
 */
public class ProcessEditDialog extends Dialog {

	private String processid;
	private ListGrid userGrid; 

	/**
	 * Process type passed to saveProcess; it is parsed from the seed record's type only for new
	 * records, otherwise it stays 0.
	 */
	private int type;
	/**
	 * Editors for included and excluded paths; their data reaches the saved values only through
	 * the hidden inPath and exPath items, which are filled on save.
	 */
	private ListGridEditorItem inpath;
	private ListGridEditorItem expath;
	/**
	 * Hidden text items named inpath and expath that carry the editors' data into form.getValues
	 * and vm.saveData.
	 */
	private TextItem inPath;
	private TextItem exPath;
	protected Record record;
	protected boolean isNewRecord;
	private DynamicForm form;
	private ListGrid subProcesses;
	
	/**
	 * Opener whose process grid is refetched after a successful save; set through setOpener.
	 */
	private PolicyEditPanel panel;
	
	
	/**
	 * 构造方法
	 * 
	 * @param record         行记录
	 * @param dsname         数据源名
	 * @param isNewRecord    是否新增
	 */
	public ProcessEditDialog(Record record, String dsname, boolean isNewRecord) {

		this.processid = processid;
		this.record = record;
		this.isNewRecord = isNewRecord;

		setIsModal(true);
		if (this.isNewRecord) {
			this.setTitle("增加进程");
		} else {
			this.setTitle("修改进程");
		}
		this.setWidth(600);
		this.setHeight(600);
		this.setMembersMargin(30);


		showField();
	}

	/**
	 * Number of sub-process rows added in new-record mode. Each 新增 click raises it and each click
	 * on a row's remove cell lowers it, and it sets how many edit rows are read on save.
	 */
	private int index = 0;

	/**
	 * @category 显示字段信息
	 */
	protected void showField() {

		final DynamicForm form = new DynamicForm();
		final ValuesManager vm = new ValuesManager();
		// The form joins this ValuesManager further down, so vm.saveData sends the form's values
		// through the "process" data source.
		vm.setDataSource(DataSource.get("process"));

		if (isNewRecord) {
			vm.editNewRecord();
		} else {
			vm.editRecord(record);
			// For an existing record the values come from the passed record and are then refetched
			// by id.
			vm.fetchData(new Criteria("id", record.getAttribute("id")));
		}

		// The record must be non-null even for a new process, because its type and policyid are
		// read in both modes; policyid must also be present, since toString is called on it before
		// the buttons are built.
		vm.setValue("type", record.getAttribute("type"));
		form.setNumCols(4);
		final SelectItem enOppItem = new SelectItem("enopp", "加密时机");
		CodeUtil.setCodeMap(enOppItem, "encryptopp");
		
		final SelectItem procClassItem = new SelectItem("procclass", "进程类别");
		CodeUtil.setCodeMap(procClassItem, "processtype");

		final TextItem procDescItem = new TextItem("procdesc", "进程描述");

		final CheckboxItem antiInjectItem = new CheckboxItem("antiinject","防注入");
		final CheckboxItem trustChildItem = new CheckboxItem("trustchild","信任子进程");

		final TextItem inSuffItem = new TextItem("insuff", "包含后缀");
		final TextItem exSuffItem = new TextItem("exsuff", "排除后缀");

		final SelectItem docPermItem = new SelectItem("docperm", "操作权限");
		CodeUtil.setCodeMap(docPermItem, "processperview");
		docPermItem.setMultiple(true);
		docPermItem.setMultipleValueSeparator(",");

		StaticTextItem processNameItem = new StaticTextItem("进程名");

		subProcesses = new ListGrid();
		subProcesses.setDataSource(DataSource.get("subprocess"));
		ListGridField procField = new ListGridField("proc", "进程名");
		ListGridField hashField = new ListGridField("hash","HASH");
		
		ListGridField matchNameField = new ListGridField("matchname", "注册表匹配");
		subProcesses.setFields(new ListGridField[] { procField });
		subProcesses.setCanRemoveRecords(true);
		// Rows are fetched by the parent's id; a new record has none, so the criteria use "0"
		// instead.
		subProcesses.fetchData(new Criteria("processid",(record.getAttribute("id") == null ? "0": record.getAttribute("id"))));
		subProcesses.setShowHeader(true);
		subProcesses.setWidth100();
		subProcesses.setCanEdit(true);
		subProcesses.setEditByCell(true);
		subProcesses.setEditEvent(ListGridEditEvent.DOUBLECLICK);
		// For an existing process each cell edit saves straight to the subprocess data source; for
		// a new one the edits stay pending so the save handler can read them with getEditValues
		// and send them with the process.
		subProcesses.setAutoSaveEdits(!isNewRecord);
		
		ToolStripMenuButton addButton = new ToolStripMenuButton("新增");
		ToolStrip toolStrip = new ToolStrip();
		toolStrip.setAlign(Alignment.RIGHT);
		
		addButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Map defaultValue = new HashMap();
				// The new row is tied to the current record's id, which is null for a new process.
				defaultValue.put("processid",record.getAttribute("id"));
				subProcesses.startEditingNew(defaultValue);
				index++;
			}
		});
		
		toolStrip.setWidth100();

		toolStrip.addMenuButton(addButton);
		
		CanvasItem subProcessesItem = new CanvasItem("");
		
		VLayout v = new VLayout();
		v.addMember(subProcesses);
		v.addMember(toolStrip);
		subProcessesItem.setCanvas(v);
		subProcessesItem.setColSpan(4);
		final StaticTextItem inPathLabel = new StaticTextItem("包含路径");
		
		inpath = new ListGridEditorItem("包含路径", "inpath");
		
		CanvasItem inPathItem = new CanvasItem("");
		inPathItem.setCanvas(inpath);
		inPathItem.setColSpan(3);

		final StaticTextItem exPathLabel = new StaticTextItem("排除路径");
		expath = new ListGridEditorItem("排除路径", "expath");
		
		
		if (isNewRecord) {
			subProcesses.addCellClickHandler(new CellClickHandler(){
				@Override
				public void onCellClick(CellClickEvent event) {
					String name = subProcesses.getField(event.getColNum()).getName();
					// A click in the remove column drops a pending row, so the count goes down
					// with it. Example: three 新增 clicks and then one removal leave index at 2.
					if (subProcesses.getField(event.getColNum()).getIsRemoveField()) {
						index--;
					}
					
				}});
			
			// A new process starts both path editors from null data.
			inpath.setData(null);
			inpath.init();
			expath.setData(null);
			expath.init();
		}
		else {
		// Existing records need a numeric id here, or parseLong throws; the path editors stay
		// empty until this call returns, and the dialog closes if it fails.
		DocSafeRemoteService.Util.getInstance().getRecordByID(
				"com.welmeria.docsafe.server.entity.EntityProcess",
				Long.parseLong(record.getAttributeAsString("id")), new AsyncCallback<Map>() {
					@Override
					public void onFailure(Throwable caught) {
						SC.say("读取进程失败");
						cancelClick();
					}
	
					@Override
					public void onSuccess(Map result) {
						inpath.setData((String) result.get("inpath"));
						inpath.init();
						expath.setData((String) result.get("expath"));
						expath.init();
					}
				});
		}
		CanvasItem exPathItem = new CanvasItem("");
		exPathItem.setCanvas(expath);
		exPathItem.setColSpan(3);
		
		inPath = new TextItem("inpath");
		exPath = new TextItem("expath");
		inPath.setVisible(false);
		exPath.setVisible(false);
		
		final HiddenItem policyIdItem = new HiddenItem("policyid");
		final HiddenItem typeItem = new HiddenItem("type");
		// The hidden policyid and type items carry those values into the form values; inPath and
		// exPath stay hidden and hold data only once save is clicked.
		form.setFields(new FormItem[] { policyIdItem,typeItem,procClassItem, procDescItem, enOppItem, docPermItem, antiInjectItem,
				trustChildItem, inSuffItem, exSuffItem, processNameItem, subProcessesItem,
				inPathLabel, inPathItem , exPathLabel, exPathItem, inPath, exPath });
		enOppItem.setDefaultToFirstOption(true);

		if (isNewRecord) {
			antiInjectItem.setDefaultValue(false);
			trustChildItem.setDefaultValue(true);
			// Seed values for a new process come from the record that opened the dialog.
			vm.setProperty("policyid", record.getAttribute("policyid"));
			policyIdItem.setDefaultValue(record.getAttribute("policyid"));
			typeItem.setDefaultValue(record.getAttribute("type"));
			if (record.getAttribute("type") != null) {
				type = Integer.parseInt(record.getAttribute("type"));
			}
			
			// Default permissions for a new process come from the session's sysConfig list under
			// newprocessperview; on failure the defaults are left unset.
			DocSafeRemoteService.Util.getInstance().getSessionAttribute("sysConfig", new AsyncCallback<Map<Object, Object>>() {
				@Override
				public void onSuccess(Map<Object, Object> result) {
					docPermItem.setDefaultValues((String[])((List) result.get("newprocessperview")).toArray(new String[0]));
				}

				@Override
				public void onFailure(Throwable caught) {
				}
			});
		} 

		vm.addMember(form);

		addItem(form);
		
		IButton okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

	    		
				// Copy the editors' data into the hidden items before any values are read, so both
				// save paths carry the paths.
				inPath.setValue(inpath.getData());
				exPath.setValue(expath.getData());
				// Ending editing commits the open cell into the edit values read below.
				subProcesses.endEditing();
				subProcesses.getRemoveOperation();
				if(isNewRecord){		
					Map values = form.getValues();
					// One row per counted pending edit, each holding proc, hash and matchname,
					// with missing values turned into empty strings. Example: an index of 2 gives
					// a 2x3 array built from edit rows 0 and 1.
					String[][] tempSub = new String[index][3];
					for(int i=0;i<index;i++){
						Map map = subProcesses.getEditValues(i);
						tempSub[i][0] = (map.get("proc")==null?"":(String)map.get("proc"));
						tempSub[i][1] = (map.get("hash")==null?"":(String)map.get("hash"));
						tempSub[i][2] = (map.get("matchname")==null?"":(String)map.get("matchname"));
					}
					DocSafeRemoteService.Util.getInstance().saveProcess(values,tempSub,type,new AsyncCallback<Void>(){
						@Override
						public void onFailure(Throwable caught) {
							SC.say("保存进程失败");
						}
						@Override
						public void onSuccess(Void result) {
							SC.say("保存进程成功");
							SysLogUtil.policyEntryProcess("",true);
							okClick();
							// Refetch the opener's process grid for this policy with type 1, after
							// clearing its old criteria.
							Criteria pc1 = new Criteria("policyid",record.getAttribute("policyid"));
							pc1.addCriteria("type",1);
							panel.getProcess().clearCriteria();
							panel.getProcess().fetchData(pc1);
						}
					});
				}else{
					// An existing process saves through the ValuesManager; its sub-process edits
					// were already saved cell by cell, so only the form values are sent here.
					vm.saveData(new DSCallback() {
						public void execute(DSResponse response, Object rawData,DSRequest request) {
							okClick();
							SysLogUtil.policyEntryProcess("",false);
							Criteria pc1 = new Criteria("policyid",record.getAttribute("policyid"));
							pc1.addCriteria("type",1);
							panel.getProcess().clearCriteria();
							panel.getProcess().fetchData(pc1);
						}
					});
				}
			}
		});

		// policyid 为 1 时隐藏保存按钮
		if ("1".equals(record.getAttribute("policyid").toString())) {
			okBtn.setVisible(false);
		}

		IButton cancelBtn = new IButton("取消");
		cancelBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cancelClick();
			}
		});

		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		hlayout.setMembersMargin(10);
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);

		// Save and cancel sit centered together in the dialog's toolbar.
		this.setToolbarButtons(new Canvas[] { hlayout });
	}

	/**
	 * Needed before any save completes, because both save callbacks call panel.getProcess().
	 */
	public void setOpener(PolicyEditPanel panel){
		this.panel = panel;
	}

}
