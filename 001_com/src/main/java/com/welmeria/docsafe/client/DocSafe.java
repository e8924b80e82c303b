/*
 * Drives startup in the browser: the login panel stays on the page until a loginSuccess event on
 * the event bus triggers the server login call, and only a null answer from that call replaces it
 * with the shared static mainPanel. Code and department lookups are asked for before the main
 * panel is built, and the password check runs last, over the drawn main panel.
 */
package com.welmeria.docsafe.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.auth.LoginPanel;
import com.welmeria.docsafe.client.eventbus.EventBus;
import com.welmeria.docsafe.client.eventbus.Subscription;
import com.welmeria.docsafe.client.eventbus.TopicSubscriber;
import com.welmeria.docsafe.client.systemmgr.PasswordSetDialog;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

/**
 * Shows the login panel. LoginPanel publishes "loginSuccess" with "user;password;code"; login
 * answers null when it lets the user in, else the reason, which is shown. Then the main panel
 * (header and menus) takes the page.
 */
public class DocSafe implements EntryPoint {
	/**
	 * Set only inside the login callback, so it is null until the first successful login.
	 */
	public static MainPanel mainPanel;

	public void onModuleLoad() {
		final LoginPanel loginPanel = new LoginPanel();
		RootPanel.get().add(loginPanel);
		// The subscription stays in place, so each loginSuccess publish, including a retry after a
		// refused login, sends its own login request.
		EventBus.subscribe("loginSuccess", new TopicSubscriber<String>() {
			public void onEvent(Subscription subscription, String data) {
				DocSafeRemoteService.Util.getInstance().login(data, new AsyncCallback<String>() {
					public void onSuccess(String result) {
						// A non-null result is the refusal reason; the login panel stays on the
						// page so the user can try again.
						if (result != null) {
							SC.say(result);
							return;
						}
						// Removed before the main panel is drawn, so the two panels don't share
						// the page.
						RootPanel.get().remove(loginPanel);
						CodeUtil.initCodeMap();
						CodeUtil.initDeptMap();
						CodeUtil.initAllDeptMap();
						mainPanel = new MainPanel();
						mainPanel.draw();
						// 口令须修改时（如仍为初始口令）先修改口令
						DocSafeRemoteService.Util.getInstance().cleckPasswordChange(new AsyncCallback<String>() {
							public void onSuccess(String reason) {
								if (reason != null) {
									SC.say(I18nMsgUtil.getI18nMsg().DocSafe_password_outof_date());
									new PasswordSetDialog().show();
								}
							}

							public void onFailure(Throwable caught) {
							}
						});
					}

					// A failed call shows the exception message and leaves the login panel in
					// place.
					public void onFailure(Throwable caught) {
						SC.say(caught.getMessage());
					}
				});
			}
		});
		loginPanel.setFocus();
	}
}
