/*
 * Builds a fixed-size login screen with user, password and image-code fields at absolute
 * positions. A submit becomes a "loginSuccess" event on the EventBus carrying the three values
 * joined by semicolons. At construction the panel asks the server for the "sysConfig" session
 * attribute and enables the code field only when its "needimagecode" entry is true. That enabled
 * state decides both whether a code is required and whether the code image may be refreshed. A
 * single OKHandler serves the button click and Enter presses in the fields, checking user,
 * password, then code, and reporting the first blank one.
 */
package com.welmeria.docsafe.client.auth;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.eventbus.EventBus;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Date;
import java.util.Map;

public class LoginPanel extends Composite {

	/**
	 * Kept as a field, unlike the other inputs, so setFocus can return focus to the user field
	 * later.
	 */
	private TextBox textBox;

	public LoginPanel() {
		AbsolutePanel absolutePanel = new AbsolutePanel();
		initWidget(absolutePanel);
		// Panel and background are fixed at 1280 by 800, and every widget below is placed by pixel
		// offset within it, so moving one means adjusting its coordinates against this background.
		absolutePanel.setSize("1280", "800");

		SimplePanel simplePanel = new SimplePanel();
		simplePanel.setSize("1280", "800");
		simplePanel.setStyleName("bgDIV");
		absolutePanel.add(simplePanel, 0, 0);

		textBox = new TextBox();
		absolutePanel.add(textBox, 789, 365);
		textBox.setWidth("140");
		textBox.setValue("");

		PasswordTextBox passwordTextBox = new PasswordTextBox();
		absolutePanel.add(passwordTextBox, 789, 393);
		passwordTextBox.setWidth("140");
		passwordTextBox.setValue("");

		final TextBox codeTextBox = new TextBox();
		absolutePanel.add(codeTextBox, 789, 420);
		codeTextBox.setWidth("140");
		// Starts disabled, so no code is demanded until the server reply below says otherwise. If
		// that call fails, the field stays disabled.
		codeTextBox.setEnabled(false);
		DocSafeRemoteService.Util.getInstance().getSessionAttribute("sysConfig", new AsyncCallback<Map<Object, Object>>() {

			@Override
			public void onFailure(Throwable caught) {

			}

			@Override
			public void onSuccess(Map<Object, Object> result) {
				// Unboxes the entry directly, so the reply is expected to contain "needimagecode"
				// as a Boolean.
				boolean need = (Boolean) result.get("needimagecode");
				if (need) {
					codeTextBox.setEnabled(true);
					codeTextBox.setStyleName("normalText");
				} else {
					codeTextBox.setStyleName("lightGrayText");
				}
			}
		});

		FormPanel formPanel = new FormPanel();
		// The form only hosts the code image; its action points at the same servlet that serves
		// that image.
		formPanel.setAction(GWT.getHostPageBaseURL() + "dazzle/authImgServlet");
		final Image codeimage = new Image();
		codeimage.setUrl("dazzle/authImgServlet");
		formPanel.add(codeimage);
		absolutePanel.add(formPanel, 740, 455);
		Label chageLabel = new Label("");
		chageLabel.setWidth(85);
		chageLabel.setHeight(15);
		absolutePanel.add(chageLabel, 845, 457);
		chageLabel.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (codeTextBox.isEnabled()) {
					// Appending the current date changes the URL on each click, so the browser
					// fetches a new image instead of reusing the cached one. Clicks are ignored
					// while the code field is disabled.
					codeimage.setUrl("dazzle/authImgServlet?now=" + new Date());
				}
			}
		});
		Button btnNewButton_2 = new Button(I18nMsgUtil.getI18nMsg().LoginPanel_1());
		btnNewButton_2.setWidth("80");
		absolutePanel.add(btnNewButton_2, 847, 499);

		// One handler instance is shared by the button and all three fields, so click and Enter
		// follow the same validation path.
		OKHandler okHandle = new OKHandler(textBox, passwordTextBox, codeTextBox);
		btnNewButton_2.addClickHandler(okHandle);
		btnNewButton_2.addKeyPressHandler(okHandle);
		textBox.addKeyPressHandler(okHandle);
		passwordTextBox.addKeyPressHandler(okHandle);
		codeTextBox.addKeyPressHandler(okHandle);

		Button btnNewButton_3 = new Button(I18nMsgUtil.getI18nMsg().LoginPanel_2());
		btnNewButton_3.setWidth("52");

		textBox.setFocus(true);
	}

	/**
	 * Lets a caller put focus back in the user field, for example when the panel is shown again.
	 */
	public void setFocus() {
		textBox.setFocus(true);
	}

	class OKHandler implements com.google.gwt.event.dom.client.ClickHandler, KeyPressHandler {
		private TextBox textBox;
		private PasswordTextBox passwordTextBox;
		private TextBox codeTextBox;

		public OKHandler(TextBox textBox, PasswordTextBox passwordTextBox, TextBox codeTextBox) {
			this.textBox = textBox;
			this.passwordTextBox = passwordTextBox;
			this.codeTextBox = codeTextBox;
		}

		@Override
		public void onKeyPress(KeyPressEvent event) {
			// Enter on the button is skipped because the browser also fires a click for it, which
			// would submit a second time through onClick.
			if (KeyCodes.KEY_ENTER == event.getCharCode() && !(event.getSource() instanceof Button)) {
				click();
			}
		}

		@Override
		public void onClick(com.google.gwt.event.dom.client.ClickEvent event) {
			click();
		}
		private void click(){
			// Values are trimmed only for the blank checks; the untrimmed values are what gets
			// published.
			if (textBox.getValue() != null && !"".equals(textBox.getValue().trim())) {
				if (passwordTextBox.getValue() != null && !"".equals(passwordTextBox.getValue().trim())) {
					if (codeTextBox.isEnabled()) { //开启验证码
						// A blank code blocks submission only while the field is enabled.
						// Otherwise whatever the disabled field holds is still appended below.
						if(codeTextBox.getValue() == null || "".equals(codeTextBox.getValue().trim())){
							SC.say(I18nMsgUtil.getI18nMsg().LoginPanel_5());
							return ;
						}
					}
					// Example: user u, password p and code 1234 publish "u;p;1234". Values are
					// joined as-is, with no escaping of semicolons inside them.
					EventBus.publish("loginSuccess", textBox.getValue() + ";" + passwordTextBox.getValue() + ";" + codeTextBox.getValue());
				} else {
					SC.say(I18nMsgUtil.getI18nMsg().LoginPanel_4());
				}
			} else {
				SC.say(I18nMsgUtil.getI18nMsg().LoginPanel_3());
			}
		}

	}

}
