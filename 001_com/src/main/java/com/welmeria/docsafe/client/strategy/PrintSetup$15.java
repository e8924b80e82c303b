/*
 * Handles the reply to an asynchronous call whose result carries a user id and a user name
 * separated by a semicolon. It then sends applyPrint with that id, four flags read from the owning
 * PrintSetup's forms, and the two print id buffers. The name is passed to a nested callback for
 * use after applyPrint answers. A failure shows the error message in a browser alert.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class PrintSetup$15 implements AsyncCallback<String> {
    final PrintSetup printSetup;
    /**
     * Shared with the creator and read only inside onSuccess, so text appended before the reply
     * arrives is part of the request.
     */
    private final StringBuffer printId;
    private final StringBuffer vPrintId;

    public void onFailure(Throwable caught) {
        Window.alert(String.valueOf(caught.getMessage()));
    }

    public void onSuccess(String result) {
        // result is "userid;username"
        final String userid = result.split(";")[0];
        // The result must contain a semicolon, or index 1 is out of range; for example "42;alice"
        // gives userid 42 and username alice.
        final String username = result.split(";")[1];
        DocSafeRemoteService.Util.getInstance().applyPrint(
                userid,

                                                           ((Boolean) printSetup.printForm2.getValue("encryptctl"))
                                                                         .booleanValue(),

                                                           ((Boolean) printSetup.messageForm.getValue("allowPrint"))
                                                                         .booleanValue(),

                                                           ((Boolean) PrintSetup._access$7(printSetup).getValue("allowVPrint"))
                                                                         .booleanValue(),

                                                           ((Boolean) printSetup.printForm2.getValue("auditPrint"))
                                                                         .booleanValue(), this.printId.toString(), this.vPrintId.toString(), new PrintSetup$15$1(this, username));
    }

    PrintSetup$15(PrintSetup printsetup, StringBuffer stringbuffer, StringBuffer stringbuffer1) {
        super();
        printSetup = printsetup;
        printId = stringbuffer;
        vPrintId = stringbuffer1;
    }
}
