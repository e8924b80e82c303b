/*
 * Generic RPC callback that can alert a fixed message on success or the caught throwable on
 * failure. The constructor used decides which alert is on, and every failure prints its stack
 * trace.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class DefaultAsyncCallback<T> implements AsyncCallback<T> {
	private boolean showSuccDlg = false;
	private boolean showErrorDlg = false;
	private String succMsg;
	
	public DefaultAsyncCallback(String succMsg) {
		showSuccDlg = true;
		this.succMsg = succMsg;
	}
	
	public DefaultAsyncCallback(){
		
	}
	
	public DefaultAsyncCallback(boolean showErrorDlg){
		this.showErrorDlg = showErrorDlg;
	}

	@Override
	public void onFailure(Throwable caught) {
		if (showErrorDlg) {
			Window.alert("出错了～" + caught);
		}
		caught.printStackTrace();
	}

	@Override
	public void onSuccess(T result) {
		if (showSuccDlg) {
			Window.alert(succMsg);
		}
	}

}
