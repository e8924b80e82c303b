/*
 * Modal dialog that uploads an .xls log file through the "log_upload" data source and refreshes
 * the calling grid when the server reports success. The constructor builds everything: a one-field
 * form with its validator, plus Upload and Cancel buttons in the toolbar. The type argument is
 * added to the submitted values, and title only changes the caption.
 */
package com.welmeria.docsafe.client.log;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FileItem;
import com.smartgwt.client.widgets.form.validator.CustomValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.Map;

public class UploadLogDialog extends Dialog {
	
	public UploadLogDialog(final ListGrid listGrid, final String type, String title){
		
		setTitle(I18nMsgUtil.getI18nMsg().common_upload()+title);
		setIsModal(true);
		setWidth(400);
		setHeight(250);
		setMembersMargin(10);
		final VLayout mainLayout = new VLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();
		
		//构造表单
		final DynamicForm fileForm = new DynamicForm();
		fileForm.setDataSource(DataSource.get("log_upload"));
		fileForm.setWrapItemTitles(false);
		fileForm.setMargin(15);
		fileForm.setWidth(380);
		fileForm.setNumCols(2);  // 2 columns  
		fileForm.setLayoutAlign(Alignment.RIGHT);  
		FileItem fileItem = new FileItem("content", I18nMsgUtil.getI18nMsg().UploadLogDialog_1());
		fileItem.setWrapTitle(false);
		fileItem.setRequired(true);
		fileItem.setWidth(250);
		fileItem.setValidators(new CustomValidator(){
			@Override
			protected boolean condition(Object value) {
				// The check is on the file name and is case-sensitive: "run.xls" passes, while
				// "run.XLS", "run.xlsx", an empty string or null fail with the message set here.
				if(value == null || !value.toString().endsWith(".xls")){
					setErrorMessage(I18nMsgUtil.getI18nMsg().UploadLogDialog_2());
					return false;
				}
				return true;
			}
		});
		fileForm.setFields(fileItem);
		mainLayout.addMember(fileForm);
		addItem(mainLayout);
		//生成界面的按钮
		
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_upload());
		//按钮点击事件
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				// validate() runs both the required check and the .xls check, and nothing is
				// submitted while either fails.
				if (!fileForm.validate()) {
					return;
				}
				
				DSRequest request = new DSRequest();
				request.setOperationId("uploadLog");
				// The form's values map receives an extra "type" key, such as "run" or "syslog"
				// from the log panels, and becomes the request data.
				Map map = fileForm.getValues();
				map.put("type", type);
				request.setData(map);
				// saveData submits through the form's data source, using the "uploadLog" operation
				// id carried by the request.
				fileForm.saveData(new DSCallback() {
					
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						// The literal "ok" in the "upload" attribute means success, and
						// "uploadSize" supplies the number shown to the user. Any other value is
						// shown as the message itself.
						if(response.getAttributeAsString("upload").equals("ok")){
							SC.say(I18nMsgUtil.getI18nMsg().UploadLogDialog_3(response.getAttributeAsInt("uploadSize")));
							listGrid.filterByEditor();
							// Closes the dialog once the grid refresh has been requested.
							cancelClick();
						}else{
							SC.say(response.getAttributeAsString("upload"));
						}
						
					}
				}, request);
			}
		});
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		cancelBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				cancelClick();
			}
		});
		
		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		hlayout.setLayoutTopMargin(30);
		hlayout.setMembersMargin(10);
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		// The buttons sit in the dialog's toolbar rather than in mainLayout, so they appear below
		// the form.
		setToolbarButtons(hlayout);
	}
}
