/*
 * Builds a centred panel with a title bar over a bordered body that holds a one-field file upload
 * form, bound to the "clientUpLoad" data source, and a button beside it. The button's handler
 * checks that a file is chosen and submits the form through saveData. It then clears the form, and
 * the save callback reports the outcome in a dialog and writes a log entry on success.
 */
package com.welmeria.docsafe.client.systemmaintenance;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FileItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class ClientUpLoadPanel extends HLayout  implements IMenuPanel {
	/**
	 * Builds the whole widget tree and adds it to this layout, so each call adds another set of
	 * members; nothing else in the class builds the UI.
	 */
	public void init() {

		this.setAlign(Alignment.CENTER);
		VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		Label l2 = new Label();
		l2.setHeight(10);
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow f = new HTMLFlow("<div style=\"height:100%;line-height:35px\"><b align=\"left\">"
				+I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);

		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");
		final DynamicForm uploadForm = new DynamicForm();
		uploadForm.setDataSource(DataSource.get("clientUpLoad"));
		uploadForm.setWidth100();
		uploadForm.setColWidths("80%", "20%");
		uploadForm.setNumCols(2);
		
		SelectItem uptype = new SelectItem("type",I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_2());
		FileItem fileItem = new FileItem("file",I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_3());
		fileItem.setWidth(150);
		IButton saveItem = new IButton(I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_4());
		// The handler captures the final uploadForm, which is the only state shared between layout
		// building and submission.
		saveItem.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				// With no file chosen, only a prompt is shown and no request is sent.
				if(uploadForm.getValue("file")==null){
					SC.say(I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_5());
				}else{
					// A fresh, empty request is passed, so saveData uses the data source's default
					// add/update settings.
					DSRequest req = new DSRequest();
					uploadForm.saveData(new DSCallback() {
						public void execute(DSResponse response, Object rawData,
								DSRequest request) {
							// Only a raw server reply equal to the string "success" counts as
							// success; any other reply shows the failure message.
							if (rawData.equals("success")){
								SC.say(I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_6());
								// The upload is logged only after a confirmed success.
								SysLogUtil.uploadClient();
							}
							else {
								SC.say(I18nMsgUtil.getI18nMsg().ClientUpLoadPanel_7());
							}

						}
					}, req);
					// The form is reset as soon as the save is issued, not inside the callback, so
					// the user can pick the next file without waiting for the reply.
					uploadForm.editNewRecord();
				}
			}
		});

		// Only the file item is placed on the form, so the saved record carries just the "file"
		// value.
		uploadForm.setFields(new FormItem[] { fileItem});
		HLayout uploadayout = new HLayout();
		uploadayout.setMembersMargin(50);
		uploadayout.setWidth(700);
		uploadayout.setHeight(100);
		HLayout uploadayout1 = new HLayout();
		uploadayout1.setLayoutMargin(50);
		uploadayout1.setWidth(500);
		uploadayout1.setHeight(70);
		uploadayout1.setLayoutTopMargin(15);
		uploadayout1.addMember(uploadForm);

		HLayout uploadayout2 = new HLayout();
		uploadayout.setLayoutMargin(50);
		uploadayout2.setWidth(200);
		uploadayout2.setHeight(50);
		uploadayout2.setLayoutTopMargin(18);
		uploadayout2.addMember(saveItem);

		// The form column comes first and the button second, with a 50px gap set by
		// setMembersMargin.
		uploadayout.addMember(uploadayout1);
		uploadayout.addMember(uploadayout2);

		h2.addMember(uploadayout);
		h2.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		h1.setPageLeft(10);
		h2.setLeft(5);

		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);

		// A 19px-wide empty label acts as a left spacer before the main column.
		Label l = new Label();
		l.setWidth(19);
		this.addMember(l);
		this.addMember(main);

	}

	/**
	 * This panel takes no parameters, so the menu interface method is left empty.
	 */
	public void setParams(Object... arg) {

	}
}
