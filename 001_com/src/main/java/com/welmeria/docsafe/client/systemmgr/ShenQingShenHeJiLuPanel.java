/*
 * Builds an approval screen for applications: a requests grid on top and, below it, a detail area
 * beside a grid of flow nodes and a grid of those nodes' approvers. The constructor flag picks the
 * mode. With the flag set, the grid reads the "apply_db" data source and gains an opinion box with
 * agree and reject buttons. Without it, the grid reads "apply" and gains an export button.
 * Clicking a request loads its nodes, selects its current node and loads that node's approvers,
 * then replaces the detail view with a panel chosen by the application's type. The
 * outward-transfer panel fills its forms from an asynchronous service call and keeps the returned
 * machine-code and serial lists in two shared fields, which its dialog buttons read when clicked.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ExportDisplay;
import com.smartgwt.client.types.ExportFormat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.EnumUtil;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.validator.LengthRangeValidator;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.SimpleTimeFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Menu panel whose layout is fixed by the constructor flag and built in init(); the flag is read
 * only while the top part is built, so changing it later has no effect on an existing instance.
 */
public class ShenQingShenHeJiLuPanel extends VLayout implements IMenuPanel{
	/**
	 * 申请审核记录或申请待审核列表
	 */
	private boolean showShenPiPanel;
	
	/**
	 * Holds at most one child at a time, the detail view of the last clicked request;
	 * setNodeInfoPanel removes and destroys the old child before adding the new one.
	 */
	private VLayout detailPanel = new VLayout();
	/**
	 * Created here, not in createButtom, so the requests grid's click handler built in createTop
	 * can refer to it; createButtom then sizes it and binds it to its data source.
	 */
	private ListGrid nodeInfoGrid = new ListGrid();
	/**
	 * Shows the approvers of one node; it is filled both by a click on a node row and by the
	 * requests grid's click callback, which loads the current node's approvers.
	 */
	private ListGrid shenPiYuanGrid = new ListGrid();
	
	/**
	 * Set by the outward-transfer reply and read by the machine-code dialog button at click time;
	 * reset to null before each new outward fetch, so the dialog opens empty until the reply
	 * arrives.
	 */
	private List<String> machinecodeList;
	/**
	 * Same lifecycle as machinecodeList, but read by the serial dialog button.
	 */
	private List<String> serialList;
	
	/**
	 * 
	 * @param showShenPiPanel true-显示审批面板 false-显示申请审批历史记录
	 */
	public ShenQingShenHeJiLuPanel(boolean showShenPiPanel){
		// Only stored here; the widgets are built later, when init() is called.
		this.showShenPiPanel = showShenPiPanel;
		setWidth100();
		setHeight100();
	}
	
	/**
	 * Adds the top part before the bottom part, so the requests grid appears above the detail area
	 * in this vertical layout.
	 */
	@Override
	public void init() {
		//申请待审核或申请审核记录
		addMember(createTop());
		
		//申请详细信息
		addMember(createButtom());
	}

	
	/**
	 * Lays out the lower half: the detail panel takes 40% on the left, and a column with the node
	 * grid over the approver grid takes 60% on the right.
	 */
	private HLayout createButtom(){
		HLayout buttom = new HLayout();
		// A height of "*" lets this half take whatever height the resizable top part leaves free.
		buttom.setHeight("*");
		
		detailPanel.setWidth("40%");
		detailPanel.setBorder("1px solid black");
		
		VLayout nodeInfoPanel = new VLayout();
		nodeInfoPanel.setWidth("60%");
		
		nodeInfoGrid.setHeight("50%");
		// Single selection lets the requests grid's callback highlight exactly one node, the
		// current one.
		nodeInfoGrid.setSelectionType(SelectionStyle.SINGLE);
		nodeInfoGrid.setDataSource(DataSource.get("applyNode"));
		
		ListGridField nodeno = new ListGridField("nodeno",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_1(),60);
		ListGridField name = new ListGridField("nodename",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_2());
		ListGridField ruletype = new ListGridField("rules",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_3(),80);
		// Shows the stored rule code through the "flownoderule" code map instead of its raw value.
		CodeUtil.setCodeMap(ruletype, "flownoderule");
		
		ListGridField number = new ListGridField("usernum",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_4(),60);
		ListGridField approvaldecryptField = new ListGridField("approvaldecrypt",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_5(),80);
		approvaldecryptField.setCanFilter(false);
		
		ListGridUtil.setListGridFieldAlignLeft(nodeno,name,ruletype,number,approvaldecryptField);
		
		nodeInfoGrid.setFields(nodeno,name,ruletype,number,approvaldecryptField);
		
		// Clicking a node row reloads the approver grid with only the approvers whose nodeid
		// equals that node's id.
		nodeInfoGrid.addRecordClickHandler(new RecordClickHandler() {
			
			@Override
			public void onRecordClick(RecordClickEvent event) {
				final Record record = event.getRecord(); 
				
				if(record == null)
					return;
				shenPiYuanGrid.fetchData(new Criteria("nodeid",record.getAttribute("id")));				
			}
		});
		
		shenPiYuanGrid.setHeight("50%");
		shenPiYuanGrid.setDataSource(DataSource.get("applyNodeUser"));
		
		ListGridField username = new ListGridField("username",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_6());
		username.setWidth("15%");
		ListGridField status = new ListGridField("status",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_7());
		CodeUtil.setCodeMap(status, "applystatus");
		status.setWidth("15%");
		ListGridField approvalreason = new ListGridField("approvalreason",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_8());
		
		ListGridField isselectuser = new ListGridField("isselectuser",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_9());
		isselectuser.setWidth("15%");
		ListGridField termapproval = new ListGridField("termapproval",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_10());
		termapproval.setWrap(false);
		termapproval.setWidth("15%");
		ListGridField approvaltime = new ListGridField("approvaltime",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_11());
		ListGridUtil.formatListGridFieldDateTime(approvaltime);
		approvaltime.setWidth("15%");
		
		ListGridUtil.setListGridFieldAlignLeft(username,status,approvalreason,isselectuser,termapproval,approvaltime);
		shenPiYuanGrid.setFields(username,status,approvalreason,isselectuser,termapproval,approvaltime);
		// Set after setFields, so the listed fields keep their titles and widths, and the data
		// source's remaining fields are still shown after them.
		shenPiYuanGrid.setUseAllDataSourceFields(true);
		
		nodeInfoPanel.addMember(nodeInfoGrid);
		nodeInfoPanel.addMember(shenPiYuanGrid);
		
		buttom.addMember(detailPanel);
		buttom.addMember(nodeInfoPanel);
		
		return buttom;
	}
	
	/**
	 * Builds the upper half. Its layout and data source depend on the mode flag. In approval mode
	 * the opinion panel is added before the grid, so it sits on the left at 15% and the grid fills
	 * the other 85%. In history mode the grid takes the full width and an export button follows
	 * it.
	 */
	private HLayout createTop(){
		HLayout top = new HLayout();
		top.setHeight("50%");
		// The resize bar on the bottom edge lets the user drag the split between the request list
		// and the detail area.
		top.setShowResizeBar(true);
		top.setResizeFrom("B");
		
		final ListGrid requestsList = new ListGrid();
		requestsList.setShowFilterEditor(true);
		requestsList.setShowRowNumbers(true);
		requestsList.setDataPageSize(20);
		
		if(showShenPiPanel){
			// Checkbox selection with the SIMPLE style lets several rows be ticked at once, so one
			// agree or reject click applies to every ticked application.
			requestsList.setSelectionAppearance(SelectionAppearance.CHECKBOX);
			requestsList.setSelectionType(SelectionStyle.SIMPLE);
			requestsList.setWidth("85%");
			requestsList.setDataSource(DataSource.get("apply_db"));
		}else{
			requestsList.setWidth100();
			requestsList.setDataSource(DataSource.get("apply"));
		}
		
		if (showShenPiPanel){
			VLayout leftPanel = new VLayout();
			leftPanel.setWidth("15%");
			leftPanel.setHeight100();
			leftPanel.setBorder("1px solid #c2c5c9");
			
			HTMLFlow titleFlow = new HTMLFlow("<div style=\"height:100%;line-height:20px\"><b align=\"left\">"+ I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_8()+"</b></div>");
			titleFlow.setWidth(80);
			
			leftPanel.addMember(titleFlow);
			
			final DynamicForm shenpiForm = new DynamicForm();
			shenpiForm.setHeight("*");
			// A zero-width first column and a column span of 2 give the text area the whole width
			// of the form with no title cell.
			shenpiForm.setColWidths("0%","*");
			TextAreaItem shenpiYijian = new TextAreaItem("yijian","");
			shenpiYijian.setColSpan(2);
			shenpiYijian.setHeight("*");
			shenpiYijian.setWidth("*");
			
			// Only a maximum of 100 characters is enforced; the empty case is caught by each
			// button's handler before validate() runs, so it gets its own message.
			LengthRangeValidator lengthRangeValidator = new LengthRangeValidator();
			lengthRangeValidator.setMax(100);
			shenpiYijian.setValidators(lengthRangeValidator);
			
			shenpiForm.setFields(shenpiYijian);
			
			DynamicForm shenpiForm2 = new DynamicForm();
			shenpiForm2.setHeight(30);
			shenpiForm2.setColWidths("50%","*");
			ButtonItem agree = new ButtonItem("agree",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_12());
			agree.setShowTitle(false);
			agree.setAlign(Alignment.RIGHT);
			agree.setEndRow(false);
			// Checks run in this order: at least one row is selected, the opinion is not empty,
			// and the length validator passes. Only then is the approval sent with status "2" for
			// every selected row.
			agree.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					if(requestsList.getSelection().length < 1){
						SC.say(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_13());
						return;
					}
					
					String yijian = shenpiForm.getValueAsString("yijian");
					if (yijian == null || yijian.equals("")){
						SC.say(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_14());
						return;
					}
					
					if(!shenpiForm.validate())
						return;
					approval(requestsList, "2",yijian);
				}
			});
			
			// Starts on the same row as the agree button, so the two buttons sit side by side in
			// the two columns of shenpiForm2.
			ButtonItem reject = new ButtonItem("reject",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_15());
			reject.setStartRow(false);
			reject.setShowTitle(false);
			// Runs the same three checks as the agree handler but shows a different message for an
			// empty opinion, then sends status "3".
			reject.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					if(requestsList.getSelection().length < 1){
						SC.say(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_13());
						return;
					}
					
					String yijian = shenpiForm.getValueAsString("yijian");
					if (yijian == null || yijian.equals("")){
						SC.say(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_16());
						return;
					}
					
					if(!shenpiForm.validate())
						return;
					approval(requestsList, "3",yijian);
				}
			});
			shenpiForm2.setFields(agree,reject);
			leftPanel.addMember(shenpiForm);
			leftPanel.addMember(shenpiForm2);
			top.addMember(leftPanel);
		}
		
		ListGridUtil.setListGridFilter(requestsList,"time");
		
		// A one-pixel column, filtered with an exact match, so filtering on an id does not also
		// match ids that only contain the typed digits.
		ListGridField idField = new ListGridField("id","id",1);
		idField.setFilterOperator(OperatorId.EQUALS);
		
		ListGridField timeField = new ListGridField("time",I18nMsgUtil.getI18nMsg().common_field_time(),120);
		ListGridUtil.formatListGridFieldDateTime(timeField);
		
		ListGridField bhField = new ListGridField("machineid",I18nMsgUtil.getI18nMsg().common_field_machineid(),50);
		ListGridField jxjmField = new ListGridField("jxjm",I18nMsgUtil.getI18nMsg().common_field_machinename(),110);
		ListGridField ipField = new ListGridField("ip",I18nMsgUtil.getI18nMsg().common_field_ip(),110);
		ipField.setShowHover(true);
		ListGridField usernameField = new ListGridField("username",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_17(),60);
		ListGridField type = new ListGridField("type",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_18(),80);
		CodeUtil.setCodeMap(type, "applytype");
		ListGridField status = new ListGridField("status",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_19(),70);
		CodeUtil.setCodeMap(status, "applystatus");
		ListGridField curnode = new ListGridField("curnode",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_20(),60);
		// Shows progress as current node over total nodes, for example curnode 2 and totalnode 5
		// give "2/5". It shows an empty cell when either value is missing.
		curnode.setCellFormatter(new CellFormatter() {
			
			@Override
			public String format(Object value, ListGridRecord record, int rowNum,
					int colNum) {
				
				if(record.getAttribute("curnode") == null || record.getAttribute("totalnode") == null)
					return null;
				
				String str = record.getAttribute("curnode")+"/"+record.getAttribute("totalnode");
				return str;
			}
		});
		// Filtering is turned off because the shown text is composed from two attributes and does
		// not match any single stored value.
		curnode.setCanFilter(false);
		ListGridField reasonField = new ListGridField("reason",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_21());
		reasonField.setShowHover(true);
		ListGridField approvalnameField = new ListGridField("approval_approvalname",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_22(),100);
		ListGridField deptField = new ListGridField("code",I18nMsgUtil.getI18nMsg().common_field_deptname(),110);
		deptField.setCanFilter(false);
		CodeUtil.setAllDept(deptField,true);
		ListGridField descrField = new ListGridField("descr",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_23(),1);
		
		ListGridField decryptField = new ListGridField("applydecrypt",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_24(),80);
		decryptField.setCanFilter(false);
		
		ListGridUtil.setListGridFieldAlignLeft(timeField,bhField,jxjmField,ipField,usernameField,type,status,
				curnode,reasonField,approvalnameField,decryptField,deptField,descrField);
		
		// The grid's columns, in display order, with the id column first.
		requestsList.setFields(idField,timeField,bhField,jxjmField,ipField,usernameField,type,status,
				curnode,reasonField,approvalnameField,decryptField,deptField,descrField);
		
		// Loads the clicked request's nodes, then rebuilds the detail view at once, without
		// waiting for the node fetch to return.
		requestsList.addRecordClickHandler(new RecordClickHandler() {
			
			@Override
			public void onRecordClick(RecordClickEvent event) {
				final Record record = event.getRecord();
				if(record == null)
					return;
				
				// The callback runs after the node rows arrive, so their positions can be matched
				// against the request's current node.
				nodeInfoGrid.fetchData(new Criteria("applyid",record.getAttribute("id")),new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						Integer curnode = record.getAttributeAsInt("curnode");
						// curnode is 1-based. With curnode 2 and three node rows, row index 1 is
						// selected and its approvers are loaded. A missing value, zero, or a value
						// above the row count selects nothing and leaves the approver grid as it
						// was.
						if (curnode != null && curnode > 0 && curnode <= response.getData().length){
							nodeInfoGrid.selectRecord(curnode-1, true);
							shenPiYuanGrid.fetchData(new Criteria("nodeid",response.getData()[curnode-1].getAttribute("id")));
						}
					}
				});
				setNodeInfoPanel(record);
			}
		});
		top.addMember(requestsList);
		
		if(!showShenPiPanel){
			// Export exists only in history mode.
			IButton export = new IButton(I18nMsgUtil.getI18nMsg().common_export());
			export.setWidth(35);
			export.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {

				@Override
				public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
					// No record at row 0 means the grid has nothing loaded, so the export is
					// refused with a message.
					if(requestsList.getRecord(0) == null){
						SC.say(I18nMsgUtil.getI18nMsg().common_export_nodata());
						return;
					}

					// Sends the filter editor's current criteria with operation id "export", so
					// the server builds an xls file from the same filters the user applied and
					// returns it as a download.
					DSRequest dsRequest = new DSRequest();
					dsRequest.setOperationId("export");
					dsRequest.setData(requestsList.getFilterEditorCriteria().getJsObj());
					dsRequest.setExportAs(EnumUtil.getEnum(ExportFormat.values(), "xls"));
					dsRequest.setExportDisplay(ExportDisplay.DOWNLOAD);
					requestsList.exportData(dsRequest);
				}
			});
			
			top.addMember(export);
		}
		
		return top;
	}
	
	/**
	 * 显示不同节点的申请详细申请内容
	 * @param record
	 */
	private void setNodeInfoPanel(final Record record){
		// Replaces the detail view for the newly clicked request.
		String type = record.getAttribute("type");
		
		// The old child is destroyed as well as removed. This frees its widgets and lets a late
		// outward-transfer reply see that its form no longer exists.
		Canvas canvas = detailPanel.getMember(0);
		if (canvas != null){
			detailPanel.removeMember(canvas);
			canvas.destroy();
		}
		
		if("1".equals(type)){//外发申请
			detailPanel.addMember(createWaiFaPanel(record));
		}
		else if("2".equals(type)){	//解密及上传申请
			detailPanel.addMember(createJieMiPanel(record));
		}
		else{	//离线申请
			detailPanel.addMember(createLiXianPanel(record));
		}
	}
	
	/**
	 * 外发申请
	 * @param record
	 * @return
	 */
	private Canvas createWaiFaPanel(final Record record){
		// Builds a read-only outward-transfer view: a left form of key options with two list
		// buttons, a right form of usage limits, and the request's file grid below them. The forms
		// start empty and are filled when getOutward replies.
		VLayout mainPanel = new VLayout();
		
		HLayout panel = new HLayout();
		panel.setHeight100();
		
		VLayout panel1 = new VLayout();
		panel1.setWidth("50%");
		VLayout panel2 = new VLayout();
		panel2.setWidth("50%");
		
		final DynamicForm dynamicForm1 = new DynamicForm();
		dynamicForm1.setNumCols(4);
		
		CheckboxItem psdItem = new CheckboxItem("psd",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_25());
		psdItem.setColSpan(4);
		// The checkboxes are disabled so they only display the stored flags.
		psdItem.setDisabled(true);
		CheckboxItem machinecodeItem = new CheckboxItem("machinecode",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_26());
		machinecodeItem.setDisabled(true);
		final ButtonItem machineButtonItem = new ButtonItem();
		machineButtonItem.setTitle(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_27());
		machineButtonItem.setWidth(50);
		machineButtonItem.setEndRow(false);
		machineButtonItem.setStartRow(false);
		// Passes whatever list the field holds at click time, so the dialog shows the list from
		// the most recent reply.
		machineButtonItem.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				openWaifaDialog(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_26(),machinecodeList);
			}
		});
		
		CheckboxItem serialItem = new CheckboxItem("serial",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_28());
		serialItem.setDisabled(true);
		final ButtonItem serialButtonItem = new ButtonItem();
		serialButtonItem.setTitle(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_27());
		serialButtonItem.setWidth(50);
		serialButtonItem.setEndRow(false);
		serialButtonItem.setStartRow(false);
		serialButtonItem.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				openWaifaDialog(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_28(),serialList);
			}
		});
		
		final StaticTextItem keytypeItem = new StaticTextItem("keytype",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_29());
		keytypeItem.setAlign(Alignment.CENTER);
		keytypeItem.setShowTitle(false);
		keytypeItem.setDisabled(true);
		// Hidden until a reply carries a non-empty key type.
		keytypeItem.setVisible(false);
		keytypeItem.setWrap(false);
		keytypeItem.setColSpan(4);
		
		dynamicForm1.setFields(psdItem,machinecodeItem,machineButtonItem,serialItem,serialButtonItem,keytypeItem);
		
		final DynamicForm dynamicForm2 = new DynamicForm();
		dynamicForm2.setNumCols(4);
		// The whole right form is disabled, so none of its limits can be edited here.
		dynamicForm2.disable();
		
		CheckboxItem displayperm = new CheckboxItem("displayperm",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_30());
		CheckboxItem printItem = new CheckboxItem("print",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_31());
		
		CheckboxItem onlyreadItem = new CheckboxItem("onlyread",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_32());
		
		
		CheckboxItem internettimeItem = new CheckboxItem("internettime",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_33());
		
		
		CheckboxItem useminuteItem = new CheckboxItem("useminute",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_34());
		
		TextItem minuteItem = new TextItem("minute",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_35());
		minuteItem.setWidth(60);
		minuteItem.setShowTitle(false);
		minuteItem.setColSpan(2);
		
		
		CheckboxItem usecountItem = new CheckboxItem("usecount",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_36());
		TextItem countItem = new TextItem("count",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_37());
		countItem.setWidth(60);
		countItem.setShowTitle(false);
		countItem.setColSpan(2);
		
		
		TextItem validdateb = new TextItem("validdateb",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_38());
		validdateb.setColSpan(1);
		validdateb.setWrapTitle(false);
		validdateb.setWidth(70);
		// Date formatters show the stored Date values as dates in the text boxes.
		validdateb.setEditorValueFormatter(SimpleTimeFormatter.getDateFormatter());
		
		TextItem validdatee = new TextItem("validdatee",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_39());
		validdatee.setWidth(70);
		validdatee.setEditorValueFormatter(SimpleTimeFormatter.getDateFormatter());
		
		final StaticTextItem validdate = new StaticTextItem("validdate",I18nMsgUtil.getI18nMsg().common_field_time()); 
		validdate.setWrapTitle(false);
		validdate.setColSpan(4);
		// Hidden until a reply has no end date. It then replaces the two date boxes with a single
		// message.
		validdate.setVisible(false);
		
		dynamicForm2.setFields(displayperm,printItem,internettimeItem,onlyreadItem,useminuteItem,minuteItem,
				usecountItem,countItem,validdateb,validdatee,validdate);
		dynamicForm2.setDisabled(true);
		
		Label titleLabel1 = new Label("&nbsp;&nbsp;"+I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_40());
		titleLabel1.setWrap(false);
		titleLabel1.setHeight(25);
		panel1.addMember(titleLabel1);
		panel1.addMember(dynamicForm1);
		Label titleLabel2 = new Label("&nbsp;&nbsp;"+I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_41());
		titleLabel2.setWrap(false);
		titleLabel2.setHeight(25);
		panel2.addMember(titleLabel2);
		panel2.addMember(dynamicForm2);
		
		panel.addMember(panel1);
		panel.addMember(panel2);
		
		mainPanel.addMember(panel);
		// Reuses the file grid of the decryption view, so outward requests also list their files.
		mainPanel.addMember(createJieMiPanel(record));
		
		// Clears the lists left over from the previously viewed request before the new fetch goes
		// out.
		machinecodeList = null;
		serialList = null;
		DocSafeRemoteService.Util.getInstance().getOutward(record.getAttribute("id"),new DefaultAsyncCallback<Map>() {
			
			@Override
			public void onSuccess(Map result) {
				// A reply for a detail view that another row's click has since destroyed is
				// dropped.
				if(result == null || !dynamicForm1.isCreated())
					return;
				dynamicForm1.setValue("psd", (Boolean)result.get("psd"));
				dynamicForm1.setValue("machinecode", (Boolean)result.get("machinecode"));
				dynamicForm1.setValue("serial", (Boolean)result.get("serial"));
				// Shows the key type only when the reply has a non-empty value, as grey text
				// prefixed with its label.
				if(result.get("keytype")!=null && !result.get("keytype").equals("")){
					dynamicForm1.setValue("keytype", "<span style=\"color: #999999\">"+I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_29()+": "+(String)result.get("keytype")+"</span>");
					keytypeItem.show();
				}else
					keytypeItem.hide();
				
				
				dynamicForm2.setValue("print", (Boolean)result.get("print"));
				dynamicForm2.setValue("onlyread", (Boolean)result.get("onlyread"));
				dynamicForm2.setValue("internettime", (Boolean)result.get("internettime"));
				dynamicForm2.setValue("useminute", (Boolean)result.get("useminute"));
				dynamicForm2.setValue("minute", (String)result.get("minute"));
				dynamicForm2.setValue("usecount", (Boolean)result.get("usecount"));
				dynamicForm2.setValue("count", (String)result.get("count"));
				dynamicForm2.setValue("displayperm", (Boolean)result.get("displayperm"));
				
				// A missing end date hides the begin and end boxes and shows only the message
				// text. Otherwise both dates are filled and shown.
				if(result.get("validdatee") == null){
					dynamicForm2.setValue("validdate", I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_42());
					validdate.show();
					validdateb.hide();
					validdatee.hide();
				}else{
					dynamicForm2.setValue("validdateb", (Date)result.get("validdateb"));
					dynamicForm2.setValue("validdatee", (Date)result.get("validdatee"));
					validdate.hide();
					validdateb.show();
					validdatee.show();
				}
				
				
				// Each list button is enabled only when its matching flag in the reply is true.
				if((Boolean)result.get("machinecode"))
					machineButtonItem.setDisabled(false);
				else
					machineButtonItem.setDisabled(true);
				
				if((Boolean)result.get("serial"))
					serialButtonItem.setDisabled(false);
				else
					serialButtonItem.setDisabled(true);
				
				// These are stored last, after the forms are filled; until this point the dialog
				// buttons still see null.
				machinecodeList = (List<String>)result.get("machinecodeList");
				serialList = (List<String>)result.get("serialList");
			}
		});
		
		return mainPanel;
	}
	
	/**
	 * Opens a modal dialog, without a toolbar, listing one string per row. A null or empty list
	 * gives an empty grid.
	 */
	private void openWaifaDialog(String title,List<String> list){
		Dialog dialog = new Dialog();
		dialog.setTitle(title);
		dialog.setIsModal(true);
		dialog.setShowToolbar(false);
		dialog.setWidth(400);
		dialog.setHeight(300);
		ListGrid listGrid = new ListGrid();
		listGrid.setWidth100();
		listGrid.setHeight100();
		listGrid.setShowHeader(false);
		ListGridField field = new ListGridField("field","field");
		field.setShowHover(true);
		listGrid.setFields(field);
		if(list != null && list.size() > 0){
			// One record per string, stored under the grid's single "field" column.
			ListGridRecord[] records = new ListGridRecord[list.size()];
			for(int i=0; i<records.length; i++){
				records[i] = new ListGridRecord();
				records[i].setAttribute("field", list.get(i));
			}
			listGrid.setRecords(records);
		}
		
		dialog.addItem(listGrid);
		dialog.show();
	}
	
	/**
	 * 解密申请
	 * 
	 * @param record
	 * @return
	 */
	private Canvas createJieMiPanel(Record record){
		// Lists the files attached to the request, fetched from "applyFiles" by applyid. This grid
		// is used as the whole decryption view and as the lower part of the outward view.
		ListGrid filesGrid = new ListGrid();
		filesGrid.setWidth100();
		filesGrid.setHeight100();
		filesGrid.setTitle(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_43());
		filesGrid.setDataSource(DataSource.get("applyFiles"));
		
		ListGridField filepath = new ListGridField("filepath",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_44());
		filepath.setShowHover(true);
		ListGridField ownuserid = new ListGridField("ownuserid",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_45(),70);
		ListGridField modifyid = new ListGridField("modifyid",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_46(),70);
		ListGridField doctype = new ListGridField("doctype",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_47(),70);
		CodeUtil.setCodeMap(doctype, "doctype");
		ListGridField dense = new ListGridField("dense",I18nMsgUtil.getI18nMsg().common_field_dense(),70);
		CodeUtil.setCodeMap(dense, "doclevel");
		ListGridField filesize = new ListGridField("filesize",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_48(),60);
		// Shows the file size through the shared file-size formatter instead of the raw number.
		ListGridUtil.formatListGridFieldFileSize(filesize);
		
		ListGridField modifytime = new ListGridField("modifytime",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_49(),120);
		
		ListGridUtil.setListGridFieldAlignLeft(filepath,ownuserid,modifyid,doctype,dense,filesize,modifytime);
		filesGrid.setFields(filepath,ownuserid,modifyid,doctype,dense,filesize,modifytime);
		filesGrid.fetchData(new Criteria("applyid",record.getAttribute("id")));
		
		return filesGrid;
	}
	
	/**
	 * 离线申请
	 * @param record
	 * @return
	 */
	private Canvas createLiXianPanel(Record record){
		// The form is bound to "applyOffline" and fetches the row whose applyid matches, so the
		// values come from the server and not from the clicked record.
		DynamicForm form = new DynamicForm();	
		form.setWidth100();
		form.setHeight100();
		form.setColWidths(200,"*");
		form.setDataSource(DataSource.get("applyOffline"));
		
		TextItem validdateb = new TextItem("date_begin",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_50());
		validdateb.setEditorValueFormatter(SimpleTimeFormatter.getDateFormatter());
		
		TextItem validdatee = new TextItem("date_end",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_51());
		validdatee.setEditorValueFormatter(SimpleTimeFormatter.getDateFormatter());
		
		TextItem startTime = new TextItem("time_begin",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_52());
		startTime.setEditorValueFormatter(SimpleTimeFormatter.getTimeFormatter());
		
		TextItem endTime = new TextItem("time_end",I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_53());
		endTime.setEditorValueFormatter(SimpleTimeFormatter.getTimeFormatter());
		
		// The four formatted items are listed, and the data source's other fields are shown after
		// them.
		form.setUseAllDataSourceFields(true);
		form.setFields(validdateb,validdatee,startTime,endTime);
		form.fetchData(new Criteria("applyid",record.getAttribute("id")));
		// Disabled after the fetch is started, so the whole form is read-only.
		form.setDisabled(true);
		
		return form;
	}
	
	/**
	 * 审批,同意,拒绝
	 */
	private void approval(final ListGrid requestsList,String status,String reason){
		// The counter and the failed-row list are shared by all the asynchronous replies. The
		// summary message is shown only when the number of replies equals the selection size
		// taken when the requests are sent, so it appears once, after the last reply.
		final StringBuilder errorMessage = new StringBuilder();
		final List count = new ArrayList();
		// The selection size is captured once as the target count of replies. Each reply adds one
		// entry to count, and the summary runs only when the two are equal.
		final int total = requestsList.getSelection().length;
		for(int i=0; i<requestsList.getSelection().length; i++){
			final ListGridRecord record = requestsList.getSelection()[i];
			// Each selected row sends one approvalApply call, with its id and current node, the
			// given status and the shared opinion text.
			long applyId = Long.valueOf(record.getAttributeAsString("id"));
			int curnode = Integer.valueOf(record.getAttributeAsString("curnode"));
			
			// The grid row index at send time. It is shown 1-based in the failure list, so a
			// failure on row index 0 is reported as "1".
			final int index = requestsList.getRecordIndex(record);
			
			DocSafeRemoteService.Util.getInstance().approvalApply(applyId, curnode, status, reason,
					new DefaultAsyncCallback<Boolean>() {

						@Override
						public void onSuccess(Boolean result) {
							count.add(1);
							if(!result){
								// Failed rows pile up as "n," pieces. For example, failures on row
								// indexes 0 and 2 give "1,3,", and the trailing comma is cut
								// before the message is shown, giving "1,3".
								errorMessage.append((index+1)+",");
							}
							
							if(count.size() == total){
								if(errorMessage.toString().equals(""))
									SC.say(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_54());
								else{
									String message = errorMessage.substring(0,errorMessage.length()-1);
									SC.say(I18nMsgUtil.getI18nMsg().ShenQingShenHeJiLuPanel_55(message));
								}
								// After the last reply the cache is dropped and the grid
								// refetches, so rows whose status changed are reloaded.
								requestsList.invalidateCache();
								requestsList.fetchData();
							}
							
						}

						@Override
						public void onFailure(Throwable caught) {
							// A failed call is counted as an unsuccessful reply, so the counter
							// still reaches the total and the summary still appears.
							super.onFailure(caught);
							onSuccess(false);
						}
					});
		}
	}

	@Override
	public void setParams(Object... args) {
		
		
	}
}
