/*
 * Menu panel for editing the current user's own profile: username, description, email, and a new
 * password with its confirmation. init builds a titled header bar and a bordered box holding a
 * form bound to the "user" DataSource. It then loads the current online user into that form
 * asynchronously. Save validates the form and sends its values to saveUser, reporting either
 * success or the error text. setParams takes nothing, so all state comes from the server reply.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.MatchesFieldValidator;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Map;

public class PersonInfoManagerPanel extends HLayout implements IMenuPanel {

	/**
	 * The panel has no constructor of its own, so it stays empty until init runs.
	 */
	@Override
	public void init() {
		setAlign(Alignment.CENTER);
		VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		Label spacer = new Label();
		spacer.setHeight(10);
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		// Header strip: a 34-pixel bar with a background image, holding the bold panel title at a
		// 35px line height so the text sits vertically centered.
		h1.setBackgroundImage("MainTitle_bg.gif");
		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;line-height:35px\"><b align=\"left\">"
						+ I18nMsgUtil.getI18nMsg().PersonInfoManagerPanel_1()
						+ "</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(900);
		h2.setBackgroundColor("#f2f8fb");

		h2.setBorder("1px solid #c2c5c9");
		DataSource dataSource = DataSource.get("user");

		final DynamicForm personInfoForm = new DynamicForm();
		personInfoForm.setDataSource(dataSource);
		personInfoForm.setWidth(938);
		personInfoForm.setColWidths(new Object[]{"40%", "60%"});
		personInfoForm.setNumCols(2);
		personInfoForm.setCellPadding(5);

		final TextItem userName = new TextItem("username", I18nMsgUtil
				.getI18nMsg().common_field_username());
		// Disabled by default; the server reply enables it only for the "admin" account.
		userName.setDisabled(true);
		userName.setRequired(true);

		final TextItem userDesc = new TextItem("userdesc", I18nMsgUtil
				.getI18nMsg().common_field_userdesc());
		userDesc.setRequired(true);
		userDesc.setLength(20);

		final TextItem email = new TextItem("email", I18nMsgUtil.getI18nMsg()
				.PersonInfoManagerPanel_2());
		RegExpValidator emailValidator = new RegExpValidator();
		emailValidator.setErrorMessage(I18nMsgUtil.getI18nMsg()
				.PersonInfoManagerPanel_3());
		emailValidator
				.setExpression("^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
		email.setLength(50);
		email.setValidators(new Validator[]{emailValidator});

		final PasswordItem password = new PasswordItem("password", I18nMsgUtil
				.getI18nMsg().PersonInfoManagerPanel_4());
		password.setLength(20);
		password.setRequired(true);
		final PasswordItem confirmPassword = new PasswordItem();
		confirmPassword.setTitle(I18nMsgUtil.getI18nMsg()
				.PersonInfoManagerPanel_5());
		confirmPassword.setLength(20);
		confirmPassword.setRequired(true);
		MatchesFieldValidator matchesValidator = new MatchesFieldValidator();
		matchesValidator.setOtherField("password");
		matchesValidator.setErrorMessage(I18nMsgUtil.getI18nMsg()
				.PersonInfoManagerPanel_6());

		confirmPassword.setValidators(new Validator[]{matchesValidator});
		personInfoForm.setFields(new FormItem[]{userName, userDesc, email, password, confirmPassword});
		// The reply map is wrapped in a Record so its attributes can be read and then passed to
		// editRecord.
		DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(
				new AsyncCallback<Map>() {

					public void onFailure(Throwable caught) {
						SC.say(caught.getMessage());
					}

					@Override
					public void onSuccess(Map map) {
						Record record = new Record();
						record.setJsObj(JSOHelper.convertMapToJavascriptObject(map));
						// Only the admin account may change its own username; everyone else sees
						// it read-only.
						if (record.getAttribute("username").equals("admin")) {
							userName.setDisabled(false);
						}
						userName.setValue(record.getAttribute("username"));
						email.setValue(record.getAttribute("email"));
						userDesc.setValue(record.getAttribute("userdesc"));
						// Prefilling the confirmation with the stored password lets the matches
						// validator pass when the user leaves the password unchanged.
						confirmPassword
								.setValue(record.getAttribute("password"));
						// Loads the reply's attributes into the form, which fills the password
						// field as well.
						personInfoForm.editRecord(record);
					}

				});

		HLayout buttonLayout = new HLayout();
		IButton saveButton = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		saveButton.setAlign(Alignment.CENTER);
		saveButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				if (!personInfoForm.validate()) {
					return;
				}
				personInfoForm.getRecordList();
				// The full value map, including the username and password, is sent to saveUser.
				// The panel stays open after success.
				Map s = personInfoForm.getValues();
				DocSafeRemoteService.Util
						.getInstance().saveUser(s, new AsyncCallback() {

							public void onFailure(Throwable caught) {
								SC.say(caught.getMessage());
							}

							@Override
							public void onSuccess(Object result) {
								SC.say(I18nMsgUtil.getI18nMsg()
										.PersonInfoManagerPanel_7());
							}
						});
			}
		});
		buttonLayout.setMargin(30);
		buttonLayout.addMember(saveButton);
		buttonLayout.setAlign(Alignment.CENTER);
		h2.addMember(personInfoForm);
		h2.addMember(buttonLayout);
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(spacer);
		main.addMember(h1);
		main.addMember(h2);
		Label unusedLabel = new Label();
		unusedLabel.setWidth(19);
		addMember(main);
	}

	/**
	 * The panel takes no parameters; any arguments are ignored.
	 */
	@Override
	public void setParams(Object... args) {
	}
}
