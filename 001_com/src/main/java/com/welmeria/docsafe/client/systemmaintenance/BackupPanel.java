/*
 * Builds a system maintenance page with four fixed sections, all posting through the
 * "sm_backuprecover" data source. A hidden "type" field tells the server which action each save
 * is. The backup section sends type "1" and then downloads a zip. Three upload/restore pairs use
 * their own forms: system data (form3, types "2"/"3"), department data (form4, "4"/"5") and SQL
 * (form5, "6"/"7"). A successful upload sets a flag, and the matching restore button refuses to
 * run until that flag is set. Two async fetches decide whether the first two restore rows are
 * shown.
 */
package com.welmeria.docsafe.client.systemmaintenance;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FileItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class BackupPanel extends HLayout implements IMenuPanel {
	/**
	 * Set when a system-data upload reply contains the BackupPanel_13 text. Nothing in this class
	 * sets it back to false, so one good upload unlocks restore for the panel's life. The two
	 * flags below work the same way for their forms.
	 */
	private boolean isUpload;
	private boolean isDeptUpload;
	private boolean isSQLUpload;
	@Override
	public void init() {
		setAlign(Alignment.CENTER);
		VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		Label l2 = new Label();
		l2.setHeight(10);
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");

		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().BackupPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");

		final DataSource backupDS = DataSource.get("sm_backuprecover");

		final DynamicForm form3 = new DynamicForm();
		form3.setDataSource(backupDS);
		form3.setWidth100();
		form3.setColWidths(new Object[]{"80%", "20%"});
		form3.setNumCols(2);
	
		final TextItem typeItem = new TextItem("type", I18nMsgUtil.getI18nMsg().BackupPanel_2());
		typeItem.setVisible(false);
		FileItem fileItem = new FileItem("content", I18nMsgUtil.getI18nMsg().BackupPanel_3());
		fileItem.setWidth(150);
		form3.setFields(new FormItem[]{typeItem, fileItem});
		
		final DynamicForm form4 = new DynamicForm();
		form4.setDataSource(backupDS);
		form4.setWidth100();
		form4.setColWidths(new Object[]{"80%", "20%"});
		form4.setNumCols(2);
	
		final TextItem deptTypeItem = new TextItem("type", I18nMsgUtil.getI18nMsg().BackupPanel_2());
		deptTypeItem.setVisible(false);
		FileItem deptItem = new FileItem("content", I18nMsgUtil.getI18nMsg().BackupPanel_4());
		deptItem.setWidth(150);
		form4.setFields(new FormItem[]{deptTypeItem, deptItem});
		
		final DynamicForm form5 = new DynamicForm();
		form5.setDataSource(backupDS);
		form5.setWidth100();
		form5.setColWidths(new Object[]{"80%", "20%"});
		form5.setNumCols(2);
	
		final TextItem sqlTypeItem = new TextItem("type", I18nMsgUtil.getI18nMsg().BackupPanel_2());
		sqlTypeItem.setVisible(false);
		FileItem sqlItem = new FileItem("content", I18nMsgUtil.getI18nMsg().BackupPanel_5());
		sqlItem.setWidth(150);
		form5.setFields(new FormItem[]{sqlTypeItem, sqlItem});

		SectionStack sectionStack = new SectionStack();
		sectionStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionStack.setAnimateSections(true);
		sectionStack.setOverflow(Overflow.HIDDEN);

		SectionStackSection section2 = new SectionStackSection();
		section2.setTitle(I18nMsgUtil.getI18nMsg().BackupPanel_6());
		section2.setExpanded(true);
		section2.setCanCollapse(false);
		
		final IButton backupButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_7());
		backupButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The type value must be set before saveData, because the hidden field goes out
				// with the saved record.
				typeItem.setValue("1");
				form3.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// A null reply or exactly "success" counts as success. The backup is then
						// logged and the zip is opened in the same window. Any other reply text is
						// shown as a message.
						if(rawData == null||rawData.toString().equals("success")){
							SysLogUtil.backupSysConfig(1);
							Window.open(GWT.getHostPageBaseURL()
									+ "resources/backup/dazzle.zip", "_self", null);
						}else{
							SC.say(rawData.toString());
						}
						
					}
				});
			}
		});
		HLayout downloadLayout = new HLayout();
		downloadLayout.setWidth100();
		downloadLayout.setHeight(100);
		downloadLayout.setLayoutLeftMargin(370);
		downloadLayout.setLayoutTopMargin(30);
		downloadLayout.addMember(backupButton);
		section2.setItems(new Canvas[]{downloadLayout});

		SectionStackSection section3 = new SectionStackSection();
		section3.setTitle(I18nMsgUtil.getI18nMsg().BackupPanel_8());
		section3.setExpanded(true);
		section3.setCanCollapse(false);
		
		SectionStackSection section4 = new SectionStackSection();
		section4.setTitle(I18nMsgUtil.getI18nMsg().BackupPanel_9());
		section4.setExpanded(true);
		section4.setCanCollapse(false);
		
		SectionStackSection section5 = new SectionStackSection();
		section5.setTitle(I18nMsgUtil.getI18nMsg().BackupPanel_10());
		section5.setExpanded(true);
		section5.setCanCollapse(false);

		final IButton uploadButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_11());
		uploadButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// If no file is chosen, a message is shown and no request is sent.
				if(form3.getValue("content")==null){
					SC.say(I18nMsgUtil.getI18nMsg().BackupPanel_12());
					return;
				}
				typeItem.setValue("2");
				form3.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// Success is found by a substring match on the localized BackupPanel_13
						// text, so the server reply must contain that same localized string.
						if(rawData.toString().contains(I18nMsgUtil.getI18nMsg().BackupPanel_13())){
							isUpload = true;
						}
						SC.say(rawData.toString());
						// The form is reset after each reply, which clears the chosen file for the
						// next action.
						form3.editNewRecord();
					}
				});
			}
		});

		final IButton recoverButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_14());
		recoverButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Restore runs only after an upload in this panel reported success.
				if(!isUpload){
					SC.say(I18nMsgUtil.getI18nMsg().BackupPanel_15());
					return;
				}
				typeItem.setValue("3");	
				form3.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// This restore shows and logs (code 2) whatever the reply says. The
						// department restore below logs only when the reply contains the success
						// text.
						SC.say(rawData.toString());
						SysLogUtil.backupSysConfig(2);
						form3.editNewRecord();
						}
				});
			}
		});
		
		// All restore controls start hidden until the computer fetch below decides.
		form3.setVisible(false);
		uploadButton.setVisible(false);
		recoverButton.setVisible(false);
		
		final IButton deptUploadButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_11());
		deptUploadButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(form4.getValue("content")==null){
					SC.say(I18nMsgUtil.getI18nMsg().BackupPanel_16());
					return;
				}
				deptTypeItem.setValue("4");
				form4.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						if(rawData.toString().contains(I18nMsgUtil.getI18nMsg().BackupPanel_13())){
							isDeptUpload = true;
						}
						SC.say(rawData.toString());
						form4.editNewRecord();
					}
				});
			}
		});

		final IButton deptRecoverButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_14());
		deptRecoverButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(!isDeptUpload){
					SC.say(I18nMsgUtil.getI18nMsg().BackupPanel_17());
					return;
				}
				deptTypeItem.setValue("5");
				form4.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// Department restore is logged with code 3 only when the reply contains
						// the BackupPanel_13 text.
						if(rawData.toString().contains(I18nMsgUtil.getI18nMsg().BackupPanel_13())){
							SysLogUtil.backupSysConfig(3);
						}
						SC.say(rawData.toString());
						form4.editNewRecord();
						}
				});
			}
		});
		
		form4.setVisible(false);
		deptUploadButton.setVisible(false);
		deptRecoverButton.setVisible(false);
		
		final IButton sqlUploadButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_11());
		sqlUploadButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(form5.getValue("content")==null){
					SC.say(I18nMsgUtil.getI18nMsg().BackupPanel_18());
					return;
				}
				sqlTypeItem.setValue("6");
				form5.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// Same success test as the other uploads. It unlocks only the SQL restore
						// button.
						if(rawData.toString().contains(I18nMsgUtil.getI18nMsg().BackupPanel_13())){
							isSQLUpload = true;
						}
						SC.say(rawData.toString());
						form5.editNewRecord();
					}
				});
			}
		});

		final IButton sqlRecoverButton = new IButton(I18nMsgUtil.getI18nMsg().BackupPanel_19());
		sqlRecoverButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(!isSQLUpload){
					SC.say(I18nMsgUtil.getI18nMsg().BackupPanel_20());
					return;
				}
				sqlTypeItem.setValue("7");
				form5.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData,
							DSRequest request) {
						// Unlike the uploads, this uses an exact match against BackupPanel_21.
						// Only on that exact reply is SysLogUtil.excuteSQLFile called.
						if(rawData.toString().equals(I18nMsgUtil.getI18nMsg().BackupPanel_21())){
							SysLogUtil.excuteSQLFile();
						}
						SC.say(rawData.toString());
						form5.editNewRecord();
						}
				});
			}
		});
		
		// Restore forms are only offered while no computers (and at most one dept) exist
		DataSource ds = DataSource.getDataSource("computer");
		ds.fetchData(null, new DSCallback() {
			@Override
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				// The raw fetch result is treated as a JavaScript array and only its length is
				// used. For example, 0 computers and 1 dept shows both rows. 0 computers and 2
				// depts shows only the system row. 1 computer hides both. The SQL row is never
				// hidden here.
				Object[] data = JSOHelper.convertToArray((JavaScriptObject) rawData);
				if(data.length>0){
					form3.setVisible(false);
					uploadButton.setVisible(false);
					recoverButton.setVisible(false);
					
					form4.setVisible(false);
					deptUploadButton.setVisible(false);
					deptRecoverButton.setVisible(false);
				}else{
					form3.setVisible(true);
					uploadButton.setVisible(true);
					recoverButton.setVisible(true);
					
					DataSource deptDS = DataSource.getDataSource("dept");
					// The dept count is fetched only when no computers exist, so with computers
					// present the dept row keeps its hidden state.
					deptDS.fetchData(null, new DSCallback() {
						@Override
						public void execute(DSResponse response, Object rawData, DSRequest request) {
							Object[] data = JSOHelper.convertToArray((JavaScriptObject) rawData);
							if(data.length>1){
								form4.setVisible(false);
								deptUploadButton.setVisible(false);
								deptRecoverButton.setVisible(false);
							}else{
								form4.setVisible(true);
								deptUploadButton.setVisible(true);
								deptRecoverButton.setVisible(true);
							}
						}
					});
				}
			}
		});
		
		// Each restore section lays out its form and its two buttons in one row.
		HLayout uploadayout = new HLayout();
		uploadayout.setWidth(660);
		uploadayout.setHeight(100);
		uploadayout.setLayoutTopMargin(20);
		uploadayout.setMembersMargin(15);
		uploadayout.addMember(form3);
		uploadayout.addMember(uploadButton);
		uploadayout.addMember(recoverButton);
		
		HLayout deptayout = new HLayout();
		deptayout.setWidth(660);
		deptayout.setHeight(100);
		deptayout.setLayoutTopMargin(20);
		deptayout.setMembersMargin(15);
		deptayout.addMember(form4);
		deptayout.addMember(deptUploadButton);
		deptayout.addMember(deptRecoverButton);
		
		HLayout sqlLayout = new HLayout();
		sqlLayout.setWidth(660);
		sqlLayout.setHeight(100);
		sqlLayout.setLayoutTopMargin(20);
		sqlLayout.setMembersMargin(15);
		sqlLayout.addMember(form5);
		sqlLayout.addMember(sqlUploadButton);
		sqlLayout.addMember(sqlRecoverButton);
		
		section3.setItems(new Canvas[]{uploadayout});
		
		section4.setItems(new Canvas[]{deptayout});
		
		section5.setItems(new Canvas[]{sqlLayout});

		// The section order is fixed: backup first, then system, department and SQL restore.
		sectionStack.setSections(new SectionStackSection[]{section2, section3, section4, section5});
		h2.addMember(sectionStack);
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);
		addMember(main);
	}

	/**
	 * The panel takes no parameters, so this does nothing.
	 */
	@Override
	public void setParams(Object... params) {
	}

}
