/*
 * Shows the result of one remote-control command: a success message when the server returns 1, and
 * a failure message for any other value or a failed call.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;

class RemoteControlMessageResultCallback implements AsyncCallback<Integer>{
	final RemoteControlMessageConfirm confirm;
	RemoteControlMessageResultCallback(RemoteControlMessageConfirm o){
		this.confirm = o;
	}
	
	@Override
	public void onSuccess(Integer result) {
		if(result==1){
    		SC.say("执行成功！");
    	}else{
    		SC.say("执行失败！");
    	}		
	}

	@Override
	public void onFailure(Throwable caught) {
		SC.say("执行失败！");
	}

}
