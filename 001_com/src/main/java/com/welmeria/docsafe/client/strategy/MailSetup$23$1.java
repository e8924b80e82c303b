/*
 * Handles the applyMail call made by MailSetup$23. It reports failure or success in a dialog and,
 * on success, writes a mail log entry for the stored user name.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.SysLogUtil;

class MailSetup$23$1 implements AsyncCallback<Void> {
    private final String username;

	/**
	 * The MailSetup$23 argument is accepted but not kept; only the user name is stored.
	 */
	MailSetup$23$1(MailSetup$23 mailSetup$23, String username) {
		this.username = username;
	}

	public void onFailure(Throwable caught) {
        SC.say("邮件应用失败：" + caught.getMessage());
        
    }

    @Override
    public void onSuccess(Void result) {
        SC.say("邮件应用成功！");
        SysLogUtil.applyMailLog(username);
    }
}
