/*
 * Builds a license management panel with three sections that open independently. The first shows
 * read-only license details pulled from the server's getLicenseInfo call. The second links to a
 * downloadable application file. The third uploads a license file through the "sm_license" data
 * source. The details form is kept in a field so that refresh() can fill it. refresh() runs once
 * while init builds the form and again every time show() is called, so the details are re-fetched
 * whenever the panel is displayed.
 */
package com.welmeria.docsafe.client.systemmaintenance;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VisibilityMode;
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
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Map;

public class LicenseManagerPanel extends HLayout implements IMenuPanel {
	/**
	 * Shared between init, which creates it, and refresh, whose callback writes into it; the
	 * callback skips the update while this is still null.
	 */
	private DynamicForm form1;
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
				+I18nMsgUtil.getI18nMsg().LicenseManagerPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);

		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");


		SectionStack sectionStack = new SectionStack();
		// MULTIPLE lets all three sections stay expanded at the same time instead of one closing
		// when another opens.
		sectionStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionStack.setAnimateSections(true);
		sectionStack.setOverflow(Overflow.HIDDEN);

		SectionStackSection section1 = new SectionStackSection();
		section1.setTitle(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_2());
		section1.setExpanded(true);
		form1 = new DynamicForm();
		form1.setWidth100();
		form1.setColWidths("40%","60%");
		form1.setNumCols(2);
		// The remote call is asynchronous, so its callback runs after init finishes and setFields
		// below has registered the fields it fills by name.
		refresh();
		// Each item name must match a key that refresh reads from the license map, or that row
		// stays blank.
		StaticTextItem isValid = new StaticTextItem("isValid",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_3());
		StaticTextItem uploadTime = new StaticTextItem("uploadTime",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_4());
		StaticTextItem endDate = new StaticTextItem("endDate",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_5());
		StaticTextItem limitClient = new StaticTextItem("limitClient",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_6());
		StaticTextItem hasClient = new StaticTextItem("hasClient",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_7());
		StaticTextItem customeId = new StaticTextItem("customeId",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_8());
		StaticTextItem customeName = new StaticTextItem("customeName",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_9());
		StaticTextItem version = new StaticTextItem("version",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_10());
		StaticTextItem type = new StaticTextItem("type",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_11());
		StaticTextItem module = new StaticTextItem("module",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_12());
		form1.setFields(new FormItem[]{
				isValid,
				uploadTime,
				endDate,
				limitClient,
				hasClient,
				customeId,
				customeName,
				version,
				type,
				module
		});
		section1.setItems(new Canvas[]{form1});

		SectionStackSection section2 = new SectionStackSection();
		section2.setTitle(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_13());
		section2.setExpanded(true);
		Label downloadLabel = new Label();
		// Links to a static file on the server and opens it in a new browser tab.
		downloadLabel.setContents("<a href=\"/resources/lca/apply.lca\" target=\"_blank\">"+I18nMsgUtil.getI18nMsg().LicenseManagerPanel_14()+"</a>");
		downloadLabel.setAlign(Alignment.CENTER);
		
		
		HLayout downloadLayout = new HLayout();
		downloadLayout.setWidth100();
		downloadLayout.setHeight(100);
		downloadLayout.setMembersMargin(20);
		// The 350px left margin pushes the single link toward the middle of the section.
		downloadLayout.setLayoutLeftMargin(350);
		downloadLayout.addMember(downloadLabel);
		section2.setItems(new Canvas[]{downloadLayout});
		
		
		SectionStackSection section3 = new SectionStackSection();
		section3.setTitle(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_15());
		section3.setExpanded(true);
		final DynamicForm form3 = new DynamicForm();
		form3.setDataSource(DataSource.get("sm_license"));
		form3.setWidth100();
		form3.setColWidths("80%", "20%");
		form3.setNumCols(2);
		// The item name "content" is the field sent to sm_license and the value the click handler
		// checks before uploading.
		FileItem fileItem = new FileItem("content",I18nMsgUtil.getI18nMsg().LicenseManagerPanel_15());
		fileItem.setWidth(150);
		form3.setFields(new FormItem[] { fileItem});
		IButton uploadButton = new IButton(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_16());
		uploadButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// With no file chosen, a prompt is shown and no save is issued.
				if(form3.getValue("content")==null){
					SC.say(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_17());
				}else{
					// The result depends only on rawData: the exact string "success" gives the
					// success message, anything else gives the failure message.
					form3.saveData(new DSCallback() {
						public void execute(DSResponse response, Object rawData,
								DSRequest request) {
							if (rawData.equals("success")) {
								SC.say(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_18());
							} else {
								SC.say(I18nMsgUtil.getI18nMsg().LicenseManagerPanel_19());
							}

						}
					});
					// Resets the upload form right after the save is issued, before the callback
					// has run.
					form3.editNewRecord();
				}
			}
		});
		HLayout uploadayout = new HLayout();
		uploadayout.setWidth(600);
		uploadayout.setHeight(100);
		uploadayout.setLayoutTopMargin(15);
		uploadayout.addMember(form3);
		uploadayout.addMember(uploadButton);
		section3.setItems(new Canvas[]{uploadayout});

		sectionStack.setSections(new SectionStackSection[]{section1,section2,section3});




		h2.addMember(sectionStack);


		h1.setPageLeft(10);
		h2.setLeft(5);

		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);

		this.addMember(main);

	}

	public void setParams(Object... arg) {

	}
	
	/**
	 * Requests the license info map and copies ten of its entries into form1 by key, then redraws
	 * the form so the static text items show the new values.
	 */
	private void refresh(){

		DocSafeRemoteService.Util.getInstance().getLicenseInfo(new AsyncCallback<Map>() {
			public void onSuccess(Map result) {
				if(form1!=null){
					// Each value is cast to String, so the server must send these entries as
					// strings; an absent key yields null for that field.
					form1.setValue("isValid", (String)result.get("isValid"));
					form1.setValue("uploadTime", (String)result.get("uploadTime"));
					form1.setValue("customeId", (String)result.get("customeId"));
					form1.setValue("customeName", (String)result.get("customeName"));
					form1.setValue("version", (String)result.get("version"));
					form1.setValue("type", (String)result.get("type"));
					form1.setValue("limitClient", (String)result.get("limitClient"));
					form1.setValue("hasClient", (String)result.get("hasClient"));
					form1.setValue("endDate", (String)result.get("endDate"));
					form1.setValue("module", (String)result.get("module"));
					form1.redraw();
				}
			}
			// A failed request is ignored, so the form keeps whatever values it showed before.
			public void onFailure(Throwable caught) {

			}
		});

	}
	
	/**
	 * Starts a fresh license info request before showing the panel; the values arrive
	 * asynchronously after the panel is already visible.
	 */
	public void show(){
		refresh();
		super.show();
	}
}
