/*
 * Handles a remote reply holding a user id and a user name joined by a semicolon. On success it
 * calls applyMail with that id, the port from the form returned by MailSetup._access$7, and the
 * four id buffers, passing the name on to MailSetup$23$1.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

/**
 * 应用添加最终用户的邮件ID
 * 
 */
class MailSetup$23 implements AsyncCallback<String> {
	private final MailSetup mailSetup;
	/**
	 * The buffers are read only when the reply arrives, so edits made to them after construction
	 * still reach applyMail.
	 */
	private final StringBuffer processId;
	private final StringBuffer sendId;
	private final StringBuffer receiveId;
	private final StringBuffer suffId;

	MailSetup$23(MailSetup mailSetup, StringBuffer processId,
			StringBuffer sendId, StringBuffer receiveId, StringBuffer suffId) {
		this.mailSetup = mailSetup;
		this.processId = processId;
		this.sendId = sendId;
		this.receiveId = receiveId;
		this.suffId = suffId;
	}

	public void onFailure(Throwable caught) {
        Window.alert(String.valueOf(caught.getMessage()));
    }

    @Override
    public void onSuccess(String result) {
        // For example, "42;admin" gives userid 42 and username admin; a reply with no semicolon
        // makes index [1] throw.
        String userid = result.split(";")[0];
        String username = result.split(";")[1];
        // port must not be null, because toString is called on it directly.
        DocSafeRemoteService.Util.getInstance().applyMail(userid, MailSetup._access$7(mailSetup).getValue("port").toString(), processId.toString(), sendId.toString(), receiveId.toString(), suffId.toString(), new MailSetup$23$1(this, username));
    }
};
