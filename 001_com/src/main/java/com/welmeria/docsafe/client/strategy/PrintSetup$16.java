/*
 * Callback for the printer apply request: a failure shows a warning with the error text, and a
 * success shows a confirmation and then writes a system log entry built from the message form.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.SysLogUtil;

class PrintSetup$16 implements AsyncCallback<Void> {
    final PrintSetup printSetup;

    public void onFailure(Throwable caught) {
      SC.warn(caught.getMessage());
    }

    public void onSuccess(Void nonc) {
      SC.say("打印机应用成功！");
      // containDept must hold a Boolean for the unboxing to succeed.
      SysLogUtil.applyPrintLog(printSetup.messageForm.getValueAsString("message"), printSetup.messageForm.getValueAsString("type"), ((Boolean) printSetup.messageForm.getValue("containDept")).booleanValue());
    }

    PrintSetup$16(PrintSetup printsetup) {
        super();
        printSetup = printsetup;
    }
}
