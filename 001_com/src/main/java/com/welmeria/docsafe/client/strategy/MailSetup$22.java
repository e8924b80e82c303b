/*
 * Handles the result of a mail-apply remote call. It shows a dialog for failure or success and, on
 * success, logs the message, type and containDept values read from the form returned by
 * MailSetup._access$8.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.SysLogUtil;

class MailSetup$22 implements AsyncCallback<Void> {
	private final MailSetup mailSetup;

	MailSetup$22(MailSetup mailSetup) {
		this.mailSetup = mailSetup;
	}

	public void onFailure(Throwable caught) {
        // String concatenation turns a missing exception message into the text null.
        SC.say("邮件应用失败！" + caught.getMessage());
        
    }

    @Override
    public void onSuccess(Void result) {
        SC.say("邮件应用成功！");
        // containDept must hold a Boolean: any other type fails the cast, and null fails on
        // booleanValue.
        SysLogUtil.applyMailLog(MailSetup._access$8(mailSetup).getValueAsString("message"), MailSetup._access$8(mailSetup).getValueAsString("type"), ((Boolean) MailSetup._access$8(mailSetup).getValue("containDept")).booleanValue());
    }
};
