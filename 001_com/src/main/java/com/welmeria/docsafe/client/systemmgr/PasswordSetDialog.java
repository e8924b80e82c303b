/*
 * Modal dialog that lets the logged-in user change their password. The read-only username field is
 * filled asynchronously from getCurrentOnlineUser, while the user types the old password, a new
 * one and its confirmation. Save validates the form, rejects a new password equal to the old one,
 * and sends the form values to saveUser. On success it shows a message and closes the dialog.
 * Failures of either remote call are shown with SC.say.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.MatchesFieldValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Map;

public class PasswordSetDialog extends Dialog {

	public PasswordSetDialog() {
		setTitle(I18nMsgUtil.getI18nMsg().PasswordSetDialog_1());
		setIsModal(true);
		setWidth(450);
		setHeight(350);
		setMembersMargin(10);
		VLayout mainLayout = new VLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();
		HTMLFlow menuMessage = new HTMLFlow();
		menuMessage.setWidth100();
		menuMessage.setHeight(50);
		menuMessage
				.setContents("<span style=\"color: #FF0000;font-weight: bold;\">"
						+ I18nMsgUtil.getI18nMsg().PasswordSetDialog_2()
						+ "</span>");
		final DynamicForm personInfoForm = new DynamicForm();
		personInfoForm.setWidth100();
		personInfoForm.setColWidths(new Object[]{"40%", "60%"});
		personInfoForm.setNumCols(2);
		personInfoForm.setCellPadding(5);

		final TextItem userName = new TextItem("username", I18nMsgUtil
				.getI18nMsg().common_field_username());
		// The username is shown but cannot be edited; its value comes from the server reply below.
		userName.setDisabled(true);
		userName.setRequired(true);
		final PasswordItem oldpassword = new PasswordItem("oldpassword",
				I18nMsgUtil.getI18nMsg().PasswordSetDialog_3());
		// Each password field takes at most 20 characters and must be filled before validate()
		// passes.
		oldpassword.setLength(20);
		oldpassword.setRequired(true);
		final PasswordItem password = new PasswordItem("password", I18nMsgUtil
				.getI18nMsg().PasswordSetDialog_4());
		password.setLength(20);
		password.setRequired(true);
		final PasswordItem confirmPassword = new PasswordItem();
		confirmPassword.setTitle(I18nMsgUtil.getI18nMsg()
				.PasswordSetDialog_5());
		confirmPassword.setLength(20);
		confirmPassword.setRequired(true);
		// The confirmation must equal the "password" field's value. Otherwise validation fails
		// with the mismatch message and save stops.
		MatchesFieldValidator matchesValidator = new MatchesFieldValidator();
		matchesValidator.setOtherField("password");
		matchesValidator.setErrorMessage(I18nMsgUtil.getI18nMsg()
				.PasswordSetDialog_6());

		confirmPassword.setValidators(new Validator[]{matchesValidator});
		personInfoForm.setFields(new FormItem[]{userName, oldpassword, password,
				confirmPassword});
		// This call runs asynchronously, so the username field stays empty until the reply
		// arrives. Because the field is required, validation fails if save is pressed first.
		DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(
				new AsyncCallback<Map>() {

					public void onFailure(Throwable caught) {
						SC.say(caught.getMessage());
					}

					@Override
					public void onSuccess(Map result) {
						userName.setValue(result.get("username"));
					}
				});
		mainLayout.addMember(menuMessage);
		mainLayout.addMember(personInfoForm);
		addItem(mainLayout);
		IButton saveButton = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		saveButton.setAlign(Alignment.CENTER);
		saveButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				if (!personInfoForm.validate()) {
					return;
				}
				Map values = personInfoForm.getValues();
				// Both fields are required and have already been validated, so neither value is
				// null here. Identical old and new passwords are refused before any server call.
				if (values.get("oldpassword").equals(values.get("password"))) {
					SC.say(I18nMsgUtil.getI18nMsg().PasswordSetDialog_7());
					return;
				}
				// The whole form map is sent, including username, oldpassword and password.
				DocSafeRemoteService.Util.getInstance().saveUser(values,
						new AsyncCallback() {

							public void onFailure(Throwable caught) {
								SC.say(caught.getMessage());
							}

							@Override
							public void onSuccess(Object result) {
								SC.say(I18nMsgUtil.getI18nMsg()
										.PasswordSetDialog_8());
								// The dialog closes only after the server confirms the save; on
								// failure it stays open for another try.
								cancelClick();
							}
						});
			}
		});
		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		hlayout.setLayoutTopMargin(30);
		hlayout.setMembersMargin(10);
		saveButton.setAlign(Alignment.CENTER);
		hlayout.addMember(saveButton);
		// The toolbar holds a single centered layout that wraps the save button.
		setToolbarButtons(new Canvas[]{hlayout});
	}

}
