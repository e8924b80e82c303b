/*
 * Builds the system-parameter administration screen as five tabs inside a centred 940-pixel
 * column, with a title bar and a single Save button. Most tabs hold DynamicForms that all join one
 * ValuesManager bound to the sm_sysconfig DataSource. That ValuesManager loads the record with id
 * 1, and the top Save button writes every member form back in one saveData call. The server list
 * on the first tab is a separate editable ListGrid on sm_server that saves each cell edit as it
 * happens, with its own add, delete and set-main buttons. The last tab pairs a list of
 * sm_specialsync records with a form that is not in the ValuesManager and has its own save,
 * connection-test and sync buttons.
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
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.SpacerItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

/**
 * Implements IMenuPanel through init, which builds and adds every child widget, and setParams,
 * which ignores its arguments; the panel stays empty until init is called.
 */
public class SystemParaConfigPanel extends HLayout implements IMenuPanel {
	private boolean isAddProcessTab = false;

	@Override
	public void init() {
		setAlign(Alignment.CENTER);

		// The column holds, top to bottom, a 10-pixel spacer, the title bar and the bordered
		// content pane; the content pane is set one pixel narrower, 939, and carries the 1px
		// border.
		final VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		final Label topSpacer = new Label();
		topSpacer.setHeight(10);
		final HLayout titleBar = new HLayout();
		titleBar.setWidth(940);
		titleBar.setHeight(34);
		titleBar.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow str = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 35px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\">"
						+ I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_1()
						+ "</b></div>");

		titleBar.addMember(str);
		// This button saves all the forms that join vm; its click handler is attached near the end
		// of init, after every form has been added to vm.
		final IButton saveButton = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		HLayout toolbarPanel = new HLayout();
		toolbarPanel.addMember(saveButton);
		toolbarPanel.setAlign(Alignment.RIGHT);
		toolbarPanel.setWidth("100%");
		toolbarPanel.setHeight100();
		toolbarPanel.setStyleName("OVERFLOWy");
		titleBar.addMember(toolbarPanel);
		saveButton.setTop(10);

		final VLayout contentPane = new VLayout();
		contentPane.setWidth(939);
		contentPane.setHeight100();
		contentPane.setBackgroundColor("#f2f8fb");
		contentPane.setBorder("1px solid #c2c5c9");

		// 1.系统配置Tab
		DataSource configDS = DataSource.get("sm_sysconfig");
		final ValuesManager vm = new ValuesManager();
		vm.setDataSource(configDS);
		// The fetch is asynchronous, and its response cannot be handled before init returns, so
		// the forms added to vm further down in this method are already members when the record
		// with id 1 arrives and fills them.
		vm.fetchData(new Criteria("id", "1"));

		TabSet tabSet = new TabSet();
		tabSet.setTabBarPosition(Side.TOP);
		tabSet.setTabBarAlign(Side.LEFT);
		tabSet.setHeight100();

		Tab systemTab = new Tab(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_2());
		SectionStack sectionStack = new SectionStack();
		sectionStack.setWidth100();
		sectionStack.setHeight100();
		// MULTIPLE visibility lets several sections stay expanded at once, and every section below
		// starts expanded; Overflow.AUTO lets the stack scroll when their combined height exceeds
		// the tab.
		sectionStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionStack.setAnimateSections(true);
		sectionStack.setOverflow(Overflow.AUTO);

		SectionStackSection section1 = new SectionStackSection();
		section1.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_3());
		section1.setExpanded(true);
		// vm matches form items to sm_sysconfig attributes by name, so each item name below must
		// match a field of that DataSource to be loaded and saved.
		DynamicForm form1 = new DynamicForm();
		form1.setWidth100();
		vm.addMember(form1);
		form1.setColWidths(new Object[] { "40%", "60%" });
		form1.setNumCols(2);

		// 服务器列表
		final ListGrid serverGrid = new ListGrid();
		final DataSource serverDS = DataSource.get("sm_server");
		serverGrid.setDataSource(serverDS);
		serverGrid.setHeight(70);
		serverGrid.setAutoFetchData(true);
		serverGrid.setAutoSaveEdits(true);
		serverGrid.setCanEdit(true);
		// ismain is read-only in the grid, so in this file it changes only through the set-main
		// button below.
		ListGridField type = new ListGridField("ismain", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_4());
		type.setCanEdit(false);
		type.setWidth("20%");
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_5());
		name.setWidth("30%");
		ListGridField ip = new ListGridField("ipaddress", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_6());
		ip.setWidth("50%");
		// ipaddress is required, so a new or edited row cannot be saved with this cell empty.
		ip.setRequired(true);
		serverGrid.setFields(new ListGridField[] { type, name, ip });
		// A single click starts editing the clicked cell, and single selection limits
		// getSelectedRecord, used by the delete and set-main buttons, to one row.
		serverGrid.setEditEvent(ListGridEditEvent.CLICK);
		serverGrid.setEditByCell(true);
		serverGrid.setSelectionType(SelectionStyle.SINGLE);

		// SysLogUtil.systemConfigLog receives the grid here, and receives null after each save
		// further down.
		SysLogUtil.systemConfigLog(serverGrid);

		IButton newButton = new IButton(I18nMsgUtil.getI18nMsg().common_add());
		newButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Opens an empty editable row; because autoSaveEdits is on, it is sent to
				// sm_server when the edit is completed, and its ismain cell cannot be typed into.
				serverGrid.startEditingNew();
			}
		});
		IButton deleteButton = new IButton(I18nMsgUtil.getI18nMsg().common_delete());
		deleteButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Two guards run before any removal: no selection shows the
				// SystemParaConfigPanel_7 message, and a row whose ismain is true shows the
				// SystemParaConfigPanel_8 message and is never removed, so the main server stays
				// in the list.
				ListGridRecord record = serverGrid.getSelectedRecord();
				if (record == null) {
					SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_7());
				} else {
					if (record.getAttributeAsBoolean("ismain")) {
						SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_8());
					} else {
						// removeData is asynchronous. The log entry and policy-version reset below
						// are issued only once the removal response reports success.
						serverDS.removeData(record, new DSCallback() {
							@Override
							public void execute(DSResponse response, Object rawData,
									DSRequest request) {
								if (response.getStatus() == DSResponse.STATUS_SUCCESS) {
									SysLogUtil.log(1, Constant.LOGTYPE_SYSTEM_CONFIG, I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_9());
									SysLogUtil.resetPolicyVer(Constant.VER_MAIN, Constant.VER_SYSCONFIG);
								}
							}
						});

					}
				}
			}
		});
		IButton mainButton = new IButton(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_10());
		mainButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Makes the selected row the only main server: the record at the selected index
				// gets ismain true, every other record gets false, and each row is sent as its own
				// update. For example, with three rows and the second selected, indexes 0 and 2
				// get false, index 1 gets true, and three updateData requests go out.
				ListGridRecord record = serverGrid.getSelectedRecord();
				if (record == null) {
					SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_7());
				} else {
					ListGridRecord[] records = serverGrid.getRecords();
					int selectedIndex = serverGrid.getRecordIndex(record);
					for (int i = 0; i < records.length; i++) {
						if (i == selectedIndex) {
							records[i].setAttribute("ismain", true);
						} else {
							records[i].setAttribute("ismain", false);
						}
						serverDS.updateData(records[i]);
					}
					// invalidateCache is called right after the updates are sent, without waiting
					// for their replies, and makes the grid fetch its rows from sm_server again.
					serverGrid.invalidateCache();
				}
			}
		});

		// serverport is the only item of form1; form1 sits below the server grid and its buttons
		// and is saved through vm, not through the grid.
		TextItem serverport = new TextItem("serverport", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_11());
		// Length caps typing at 6 characters. The range validator allows 1 to 65535.
		serverport.setLength(6);
		serverport.setRequired(true);
		// A non-numeric entry such as "80a" is rejected by IsIntegerValidator, and a number such
		// as 0 or 70000 by this range validator.
		IntegerRangeValidator serverportValidator = new IntegerRangeValidator();
		serverportValidator.setMin(1);
		serverportValidator.setMax(65535);
		serverport.setValidators(new Validator[] { new IsIntegerValidator(),
				serverportValidator });
		form1.setFields(new FormItem[] { serverport });

		HLayout hLayout = new HLayout();
		hLayout.setWidth("50%");
		hLayout.setHeight(20);
		hLayout.setMargin(10);
		hLayout.addMember(newButton);
		hLayout.addMember(deleteButton);
		hLayout.addMember(mainButton);
		hLayout.setMembersMargin(5);
		
		HLayout hLayout1 = new HLayout();
		hLayout1.setWidth100();
		hLayout1.setHeight(20);
		hLayout1.addMember(form1);

		// Inside the section the grid comes first, then the row of add, delete and set-main
		// buttons 5 pixels apart, then the port form.
		section1.setItems(new Canvas[] { serverGrid, hLayout, hLayout1 });

		SectionStackSection section3 = new SectionStackSection();
		section3.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_12());
		section3.setExpanded(true);
		DynamicForm form3 = new DynamicForm();
		form3.setWidth100();
		vm.addMember(form3);
		form3.setColWidths(new Object[] { "40%", "60%" });
		form3.setNumCols(2);
		// needimagecode is a checkbox, and the two counters below are required whole numbers from
		// 1 to 99.
		CheckboxItem needimagecode = new CheckboxItem("needimagecode", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_13());
		TextItem loginfailenum = new TextItem("loginfailenum", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_14());
		loginfailenum.setRequired(true);
		IntegerRangeValidator loginfailenumValidator = new IntegerRangeValidator();
		loginfailenumValidator.setMin(1);
		loginfailenumValidator.setMax(99);
		loginfailenum.setValidators(new Validator[] {
				new IsIntegerValidator(), loginfailenumValidator });
		TextItem loginfaileinterval = new TextItem("loginfaileinterval", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_15());
		loginfaileinterval.setRequired(true);
		IntegerRangeValidator loginfaileintervalValidator = new IntegerRangeValidator();
		loginfaileintervalValidator.setMin(1);
		loginfaileintervalValidator.setMax(99);
		loginfaileinterval.setValidators(new Validator[] {
				new IsIntegerValidator(), loginfaileintervalValidator });
		form3.setFields(new FormItem[] { needimagecode, loginfailenum, loginfaileinterval });

		section3.setItems(new Canvas[] { form3 });

		SectionStackSection section4 = new SectionStackSection();
		section4.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_16());
		section4.setExpanded(true);
		DynamicForm form4 = new DynamicForm();
		form4.setWidth100();
		vm.addMember(form4);
		form4.setColWidths(new Object[] { "40%", "60%" });
		form4.setNumCols(2);

		// recordnumperpage is capped at three characters and accepts 10 to 999, so 9 is rejected
		// and 999 is the largest value that both fits and passes.
		TextItem recordnumperpage = new TextItem("recordnumperpage", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_17());
		recordnumperpage.setLength(3);
		recordnumperpage.setRequired(true);
		IntegerRangeValidator recordnumValidator = new IntegerRangeValidator();
		recordnumValidator.setMin(10);
		recordnumValidator.setMax(999);
		recordnumperpage.setValidators(new Validator[] {
				new IsIntegerValidator(), recordnumValidator });

		// pagevalidtime is capped at three characters and accepts 5 to 999; 4 fails the range and
		// 1000 cannot be typed.
		TextItem pagevalidtime = new TextItem("pagevalidtime", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_18());
		pagevalidtime.setLength(3);
		pagevalidtime.setRequired(true);
		IntegerRangeValidator pageValidator = new IntegerRangeValidator();
		pageValidator.setMin(5);
		pageValidator.setMax(999);
		pagevalidtime.setValidators(new Validator[] {
				new IsIntegerValidator(), pageValidator });

		form4.setFields(new FormItem[] { recordnumperpage, pagevalidtime });
		section4.setItems(new Canvas[] { form4 });

		SectionStackSection section5 = new SectionStackSection();
		section5.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_19());
		section5.setExpanded(true);
		DynamicForm form5 = new DynamicForm();
		form5.setWidth100();
		vm.addMember(form5);
		form5.setColWidths(new Object[] { "40%", "60%" });
		form5.setNumCols(2);
		// highsecretlevel takes its choices from the "secretlevel" code map, while
		// newusersecretlevel starts from setSecretLevelCodeMap called without a level.
		final SelectItem highsecretlevel = new SelectItem("highsecretlevel", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_20());
		CodeUtil.setCodeMap(highsecretlevel, "secretlevel");
		final SelectItem newusersecretlevel = new SelectItem("newusersecretlevel", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_21());
		CodeUtil.setSecretLevelCodeMap(newusersecretlevel);
		highsecretlevel.addChangedHandler(new ChangedHandler() {

			@Override
			public void onChanged(ChangedEvent event) {
				// On each change the chosen value is turned into an int through its string form
				// and passed with newusersecretlevel to setSecretLevelCodeMap; a stored value "3"
				// becomes 3. Integer.valueOf needs a digit string to parse.
				CodeUtil.setSecretLevelCodeMap(newusersecretlevel, Integer
						.valueOf(highsecretlevel.getValue().toString())
						.intValue());

			}
		});
		final SelectItem newdeptusersecretlevel = new SelectItem("newdeptusersecretlevel", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_22());
		CodeUtil.setCodeMap(newdeptusersecretlevel, "share");

		// Which items form5 shows depends on the server reporting the "DSeclevel" module: with it,
		// all three select items appear; without it, only newdeptusersecretlevel. The reply is
		// handled after init returns, so form5 has no fields until then.
		DocSafeRemoteService.Util.getInstance().isHasModule("DSeclevel", new AsyncCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					form5.setFields(new FormItem[] { highsecretlevel, newusersecretlevel ,newdeptusersecretlevel});
				} else {
					form5.setFields(new FormItem[] { newdeptusersecretlevel});
				}
			}
			
			// On RPC failure the error is shown, and form5 is left with no fields.
			@Override
			public void onFailure(Throwable caught) {
				SC.warn(caught.getMessage());
			}
		});
		
		section5.setItems(new Canvas[] { form5 });

		SectionStackSection section6 = new SectionStackSection();
		section6.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_23());
		section6.setExpanded(true);
		DynamicForm form6 = new DynamicForm();
		form6.setWidth100();
		vm.addMember(form6);
		form6.setColWidths(new Object[] { "40%", "60%" });
		form6.setNumCols(2);
		// passwordlength accepts whole numbers from 6 to 48 and passwordchangetime from 1 to 999;
		// passwordsolid between them takes its choices from the "passwordlevel" code map.
		TextItem passwordlength = new TextItem("passwordlength", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_24());
		passwordlength.setRequired(true);
		IntegerRangeValidator passwordlengthValidator = new IntegerRangeValidator();
		passwordlengthValidator.setMin(6);
		passwordlengthValidator.setMax(48);
		passwordlength.setValidators(new Validator[] {
				new IsIntegerValidator(), passwordlengthValidator });
		SelectItem passwordsolid = new SelectItem("passwordsolid", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_25());
		CodeUtil.setCodeMap(passwordsolid, "passwordlevel");
		TextItem passwordchangetime = new TextItem("passwordchangetime", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_26());
		passwordchangetime.setRequired(true);
		IntegerRangeValidator passwordchangetimeValidator = new IntegerRangeValidator();
		passwordchangetimeValidator.setMin(1);
		passwordchangetimeValidator.setMax(999);
		passwordchangetime.setValidators(new Validator[] {
				new IsIntegerValidator(), passwordchangetimeValidator });
		form6.setFields(new FormItem[] { passwordlength, passwordsolid,
				passwordchangetime });

		section6.setItems(new Canvas[] { form6 });

		SectionStackSection section7 = new SectionStackSection();
		section7.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_27());
		section7.setExpanded(true);
		DynamicForm form7 = new DynamicForm();
		form7.setWidth100();
		vm.addMember(form7);
		form7.setColWidths(new Object[] { "40%", "60%" });
		form7.setNumCols(2);
		// The section holds this one setting, chosen from the "ipmacmodify" code map.
		SelectItem ipmacmodify = new SelectItem("ipmacmodify", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_28());
		CodeUtil.setCodeMap(ipmacmodify, "ipmacmodify");

		form7.setFields(new FormItem[] { ipmacmodify });

		section7.setItems(new Canvas[] { form7 });
		
		SectionStackSection section8 = new SectionStackSection();
		section8.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_29());
		section8.setExpanded(true);
		DynamicForm form8 = new DynamicForm();
		form8.setWidth100();
		vm.addMember(form8);
		// Four columns: archiveperiod's title and box fill the first two and archiveperiodtype,
		// whose title is hidden, sits beside them on the same row. archivetype and
		// archivedeleteperiod each span four columns and so get rows of their own.
		form8.setColWidths(new Object[] { "40%", "10", "10%","40%" });
		form8.setNumCols(4);
		TextItem archiveperiod = new TextItem("archiveperiod", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_30());
		archiveperiod.setWidth(80);
		final SelectItem archiveperiodtype = new SelectItem("archiveperiodtype", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_30());
		// Both select items here store "1" or "2" and default to "1", so a record without a value
		// still shows the first choice; LinkedHashMap keeps "1" before "2" in the drop-down.
		LinkedHashMap archiveperiodtypeMap = new LinkedHashMap();
		archiveperiodtypeMap.put("1", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_31());
		archiveperiodtypeMap.put("2", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_32());
		archiveperiodtype.setValueMap(archiveperiodtypeMap);
		archiveperiodtype.setDefaultValue("1");
		archiveperiodtype.setShowTitle(false);
		archiveperiodtype.setWidth(70);
		
		SelectItem archivetype = new SelectItem("archivetype", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_33());
		LinkedHashMap archivetypeMap = new LinkedHashMap();
		archivetypeMap.put("1", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_34());
		archivetypeMap.put("2", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_35());
		archivetype.setValueMap(archivetypeMap);
		archivetype.setDefaultValue("1");
		archivetype.setColSpan(4);
		TextItem archivedeleteperiod = new TextItem("archivedeleteperiod", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_36());
		
		archivedeleteperiod.setColSpan(4);
		form8.setFields(new FormItem[] { archiveperiod,archiveperiodtype,
				archivetype, archivedeleteperiod  });

		section8.setItems(new Canvas[] { form8 });
	
		sectionStack.setSections(new SectionStackSection[] { section1, section3,
				section4, section5, section6, section7,section8 });
		systemTab.setPane(sectionStack);

		// 2.文件服务器备份Tab
		Tab fileBackupTab = new Tab(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_37());
		// This stack and the ones on the later tabs use Overflow.HIDDEN, so unlike the first tab's
		// stack they do not scroll.
		SectionStack sectionFilebakStack = new SectionStack();
		sectionFilebakStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionFilebakStack.setAnimateSections(true);
		sectionFilebakStack.setOverflow(Overflow.HIDDEN);

		final SectionStackSection sectionFilebak = new SectionStackSection();
		sectionFilebak.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_38());
		sectionFilebak.setExpanded(true);
		final DynamicForm fileBackupForm = new DynamicForm();
		fileBackupForm.setWidth100();
		// The backup form also joins vm, so the top Save button writes these fields to
		// sm_sysconfig along with the first tab's.
		vm.addMember(fileBackupForm);
		fileBackupForm.setColWidths(new Object[] { "40%", "60%" });
		fileBackupForm.setNumCols(2);

		// fileserverip, fileserverport and filepath are required, with the port limited to 1 to
		// 65535; the user name and password items are optional.
		TextItem fileserverip = new TextItem("fileserverip", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_39());
		fileserverip.setRequired(true);
		TextItem fileserverport = new TextItem("fileserverport", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_40());
		fileserverport.setLength(6);
		fileserverport.setRequired(true);
		IntegerRangeValidator fileserverportValidator = new IntegerRangeValidator();
		fileserverportValidator.setMin(1);
		fileserverportValidator.setMax(65535);
		fileserverport.setValidators(new Validator[] {
				new IsIntegerValidator(), fileserverportValidator });
		TextItem filepath = new TextItem("filepath", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_41());
		filepath.setRequired(true);
		TextItem fusername = new TextItem("fusername", I18nMsgUtil.getI18nMsg().common_field_username());
		PasswordItem fpassword = new PasswordItem("fpassword", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_42());

		fileBackupForm.setFields(new FormItem[] { fileserverip, fileserverport, filepath,
				fusername, fpassword });

		sectionFilebak.setItems(new Canvas[] { fileBackupForm });
		sectionFilebakStack.setSections(new SectionStackSection[] { sectionFilebak });
		fileBackupTab.setPane(sectionFilebakStack);

		// 3.客户端Tab
		Tab clientTab = new Tab(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_43());
		SectionStack sectionClientStack = new SectionStack();
		sectionClientStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionClientStack.setAnimateSections(true);
		sectionClientStack.setOverflow(Overflow.HIDDEN);

		final SectionStackSection sectionClient = new SectionStackSection();
		sectionClient.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_44());
		sectionClient.setExpanded(true);
		DynamicForm clientForm = new DynamicForm();
		clientForm.setWidth100();
		// clientForm joins vm as well, so its thirteen items are stored in the same sm_sysconfig
		// record.
		vm.addMember(clientForm);
		clientForm.setColWidths(new Object[] { "40%", "60%" });
		clientForm.setNumCols(2);

		TextItem clientlistenerport = new TextItem("clientlistenerport", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_45());
		clientlistenerport.setLength(6);
		clientlistenerport.setRequired(true);
		IntegerRangeValidator clientlistenerportValidator = new IntegerRangeValidator();
		clientlistenerportValidator.setMin(1);
		clientlistenerportValidator.setMax(65535);
		clientlistenerport.setValidators(new Validator[] {
				new IsIntegerValidator(), clientlistenerportValidator });

		SelectItem clientauthenticat = new SelectItem("clientauthenticat", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_46());
		CodeUtil.setCodeMap(clientauthenticat, "clientauthenticat");

		// clientnotify is capped at six characters and accepts 1 to 60000.
		TextItem clientnotify = new TextItem("clientnotify", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_47());
		clientnotify.setLength(6);
		clientnotify.setRequired(true);
		IntegerRangeValidator clientnotifyValidator = new IntegerRangeValidator();
		clientnotifyValidator.setMin(1);
		clientnotifyValidator.setMax(60000);
		clientnotify.setValidators(new Validator[] {
				new IsIntegerValidator(), clientnotifyValidator });

		SelectItem isaddclient = new SelectItem("isaddclient", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_48());
		CodeUtil.setCodeMap(isaddclient, "installclient");

		// leveltime allows 1 to 6000000 by range, while setLength(6) caps typing at six
		// characters.
		TextItem leveltime = new TextItem("leveltime",  I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_49());
		leveltime.setLength(6);
		leveltime.setRequired(true);
		IntegerRangeValidator leveltimeValidator = new IntegerRangeValidator();
		leveltimeValidator.setMin(1);
		leveltimeValidator.setMax(6000000);
		leveltime.setValidators(new Validator[] {
				new IsIntegerValidator(), leveltimeValidator });

		CheckboxItem safemodel = new CheckboxItem("safemodel", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_50());

		// safemodelpassword is required whether or not the safemodel checkbox is ticked; no
		// handler here ties the two items together.
		PasswordItem safemodelpassword = new PasswordItem("safemodelpassword", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_51());
		safemodelpassword.setRequired(true);
		
		SelectItem doccontrolrule = new SelectItem("doccontrolrule", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_52());
		CodeUtil.setCodeMap(doccontrolrule, "doccontrolrule");
		// clipboardsize is the only range in this form that starts at 0; it allows 0 to 100000000
		// with an eight-character cap.
		TextItem clipboardsize = new TextItem("clipboardsize", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_53());
		clipboardsize.setLength(8);
		clipboardsize.setRequired(true);
		IntegerRangeValidator clipboardsizeValidator = new IntegerRangeValidator();
		clipboardsizeValidator.setMin(0);
		clipboardsizeValidator.setMax(100000000);
		clipboardsize.setValidators(new Validator[] {
				new IsIntegerValidator(), clipboardsizeValidator });
		
		CheckboxItem outlookdisableole = new CheckboxItem("outlookdisableole", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_54());
		CheckboxItem approvalfile = new CheckboxItem("approvalfile", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_55());
		
		CheckboxItem mustodmselect=new CheckboxItem("mustodmselect", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_56());
		CheckboxItem hdcheck =new CheckboxItem("hdcheck", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_57());

		clientForm.setFields(new FormItem[] { clientlistenerport,
				clientauthenticat, clientnotify, isaddclient, leveltime,
				safemodel, safemodelpassword, doccontrolrule, clipboardsize,outlookdisableole,approvalfile,mustodmselect,hdcheck });
		
		sectionClient.setItems(new Canvas[] { clientForm });
		sectionClientStack.setSections(new SectionStackSection[] { sectionClient });
		clientTab.setPane(sectionClientStack);

		// 4.AD域Tab
		Tab adTab = new Tab(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_58());
		SectionStack sectionADStack = new SectionStack();
		sectionADStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionADStack.setAnimateSections(true);
		sectionADStack.setOverflow(Overflow.HIDDEN);

		final SectionStackSection sectionAD = new SectionStackSection();
		sectionAD.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_59());
		sectionAD.setExpanded(true);
		final DynamicForm adForm = new DynamicForm();
		adForm.setWidth100();
		// adForm also joins vm; the connection-test button below reads its items directly as well.
		vm.addMember(adForm);
		adForm.setColWidths(new Object[] { "40%", "60%" });
		adForm.setNumCols(2);

		CheckboxItem ldapauto = new CheckboxItem("ldapauto", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_60());

		// ldapperiod has only a 1 to 365 range validator, with no IsIntegerValidator, and is not
		// required.
		TextItem ldapperiod = new TextItem("ldapperiod", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_61());
		IntegerRangeValidator ldapperiodValidator = new IntegerRangeValidator();
		ldapperiodValidator.setMin(1);
		ldapperiodValidator.setMax(365);
		ldapperiod.setValidators(new Validator[] { ldapperiodValidator });
		TextItem ldapaddress = new TextItem("ldapaddress", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_62());

		TextItem ldapaccount = new TextItem("ldapaccount", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_63());
		PasswordItem ldappassword = new PasswordItem("ldappassword", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_64());
		TextItem ldapdc = new TextItem("ldapdc", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_65());

		TextItem ldapou = new TextItem("ldapou", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_66());

		adForm.setFields(new FormItem[] { ldapauto, ldapperiod, ldapaddress,
				ldapaccount, ldappassword, ldapdc, ldapou });

		VLayout adLayout = new VLayout();
		adLayout.setAlign(Alignment.CENTER);
		adLayout.setAlign(VerticalAlignment.TOP);
		adLayout.addMember(adForm);
		IButton linkButton = new IButton(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_67());
		linkButton.setLayoutAlign(Alignment.CENTER);
		linkButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The five item values are read at click time, so the test uses whatever is typed,
				// saved or not; ou is passed before dc.
				DocSafeRemoteService.Util.getInstance().ldapConnect(
						ldapaddress.getValueAsString(),
						ldapaccount.getValueAsString(),
						ldappassword.getValueAsString(),
						ldapou.getValueAsString(), ldapdc.getValueAsString(),
						new AsyncCallback<Boolean>() {

							// RPC failures show the error message. A returned true or false is
							// shown as the test result.
							@Override
							public void onFailure(Throwable caught) {
								SC.warn(caught.getMessage());
							}

							@Override
							public void onSuccess(Boolean result) {
								if (result) {
									SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_68());
								} else {
									SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_69());
								}
							}

						});
			}
		});
		adLayout.addMember(linkButton);
		
		sectionAD.setItems(new Canvas[] { adLayout });
		sectionADStack.setSections(new SectionStackSection[] { sectionAD });
		adTab.setPane(sectionADStack);

		// 5.专用服务器同步Tab
		Tab specialTab = new Tab(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_70());
		// This tab is a split view: a 250-pixel resizable list on the left, and on the right the
		// edit form with its buttons below it.
		HLayout specialLayout = new HLayout();
		SectionStack leftPanel = new SectionStack();
		leftPanel.setShowResizeBar(true);
		leftPanel.setWidth(250);
		leftPanel.setHeight100();
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_71());
		section.setExpanded(true);
		section.setCanCollapse(false);
		// listGrid
		final DataSource specialsyncDS = DataSource.get("sm_specialsync");
		// The list shows only the name of each sm_specialsync record, and it is filled by the
		// explicit fetchData call further down, not by auto-fetch.
		ListGrid specialList = new ListGrid();
		specialList.setDataSource(specialsyncDS);
		ListGridField specialName = new ListGridField("name", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_72());
		specialList.setFields(new ListGridField[] { specialName });
		specialList.setShowAllRecords(true);
		specialList.setShowHeader(false);
		specialList.setWidth100();
		specialList.setHeight100();
		specialList.setShowHeader(false);
		section.setItems(new Canvas[] { specialList });

		leftPanel.setSections(new SectionStackSection[] { section });

		// specialForm is bound to sm_specialsync and is not a vm member, so the top Save button
		// never writes it; only spSaveButton does.
		final DynamicForm specialForm = new DynamicForm();
		specialForm.setWidth("98%");
		specialForm.setDataSource(specialsyncDS);
		specialForm.setColWidths(new Object[] { "40%", "60%" });
		specialForm.setNumCols(2);
		new StaticTextItem("name", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_72());
		CheckboxItem specialauto = new CheckboxItem("auto", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_73());
		TextItem specialaddress = new TextItem("address", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_74());
		// port accepts any integer here; no range validator is set.
		TextItem specialport = new TextItem("port", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_75());
		specialport.setLength(6);
		specialport.setValidators(new Validator[] { new IsIntegerValidator() });
		TextItem specialdbname = new TextItem("dbname", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_76());
		TextItem specialaccount = new TextItem("account", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_77());
		PasswordItem specialpassword = new PasswordItem("password", I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_42());
		specialForm.setFields(new FormItem[] { specialauto, specialaddress,
				specialport, specialdbname, specialaccount, specialpassword,
				new SpacerItem() });
		VLayout sbLayout = new VLayout();
		sbLayout.setAlign(Alignment.CENTER);
		sbLayout.setAlign(VerticalAlignment.TOP);
		sbLayout.addMember(specialForm);

		final HLayout sbBLayout = new HLayout();
		
		sbBLayout.setWidth(200);
		sbBLayout.setHeight(100);
		sbBLayout.setMembersMargin(10);
		sbBLayout.setAlign(Alignment.CENTER);
		sbBLayout.setLayoutAlign(Alignment.CENTER);
		sbLayout.addMember(sbBLayout);

		IButton splinkButton = new IButton(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_67());
		splinkButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The connection test is a fetch with operationId "connect", an empty Criteria and
				// the form's current values as request data. Status 1 shows the
				// SystemParaConfigPanel_68 message, any other status the SystemParaConfigPanel_69
				// message.
				DSRequest dsRequest = new DSRequest();
				dsRequest.setOperationId("connect");
				dsRequest.setData(specialForm.getValues());
				specialsyncDS.fetchData(new Criteria(), new DSCallback() {

					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						if (response.getStatus() == 1) {
							SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_68());
						} else {
							SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_69());
						}
					}
				}, dsRequest);
			}
		});

		IButton spSaveButton = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		spSaveButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// saveData sends the form's values to sm_specialsync; when the reply arrives, the
				// callback shows the save-success message and calls systemConfigLog with null.
				specialForm.saveData(new DSCallback() {

					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
						SysLogUtil.systemConfigLog(null);
					}
				});
			}
		});

		IButton spSyncButton = new IButton(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_78());
		spSyncButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// The sync request carries only the id of the record last loaded into the form by
				// editRecord, under operationId "sync". Status 1 shows the
				// SystemParaConfigPanel_79 message, any other status the SystemParaConfigPanel_80
				// message.
				DSRequest dsRequest = new DSRequest();
				dsRequest.setOperationId("sync");
				Map map = new HashMap<String, Object>();
				map.put("id", specialForm.getValue("id"));
				dsRequest.setData(map);
				specialsyncDS.fetchData(new Criteria(), new DSCallback() {

					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						if (response.getStatus() == 1) {
							SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_79());
						} else {
							SC.say(I18nMsgUtil.getI18nMsg().SystemParaConfigPanel_80());
						}
					}
				}, dsRequest);

			}
		});

		sbBLayout.addMember(splinkButton);
		sbBLayout.addMember(spSaveButton);
		sbBLayout.addMember(spSyncButton);

		// Once the list has loaded, its first row is selected and loaded into the form, so the
		// form shows a record without a click.
		specialList.fetchData(null, new DSCallback() {

			@Override
			public void execute(DSResponse response, Object rawData,
					DSRequest request) {
				specialList.selectRecord(0);
				specialForm
						.editRecord(specialList.getSelectedRecord());

			}
		});

		specialList.addRecordClickHandler(new RecordClickHandler() {

			@Override
			public void onRecordClick(RecordClickEvent event) {
				// Each click replaces the form's values, including any unsaved edits, with the
				// clicked record's values.
				Record record = event.getRecord();
				if (record == null) {
					return;
				}
				specialForm.editRecord(event.getRecord());
			}
		});

		specialLayout.addMember(leftPanel);
		specialLayout.addMember(sbLayout);

		specialTab.setPane(specialLayout);

		saveButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Writes the values of every vm member form to sm_sysconfig. The callback runs
				// only after the server replies; it shows the success message, calls
				// systemConfigLog with null, and then calls CodeUtil.initSecretLevelCodeMap, so
				// that call always follows the save.
				vm.saveData(new DSCallback() {

					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
						SysLogUtil.systemConfigLog(null);
						CodeUtil.initSecretLevelCodeMap();
					}
				});
			}
		});

		// Tab order is system settings, file backup, client, AD and special sync; the first tab
		// added is the one selected when the panel first shows.
		tabSet.addTab(systemTab);
		tabSet.addTab(fileBackupTab);
		tabSet.addTab(clientTab);
		tabSet.addTab(adTab);
		tabSet.addTab(specialTab);

		this.setMembersMargin(15);
		contentPane.addMember(tabSet);
		main.addMember(topSpacer);
		main.addMember(titleBar);
		main.addMember(contentPane);
		addMember(main);
	}

	/**
	 * Takes no parameters; the panel gets all its values from its DataSources in init.
	 */
	@Override
	public void setParams(Object... args) {

	}

}
