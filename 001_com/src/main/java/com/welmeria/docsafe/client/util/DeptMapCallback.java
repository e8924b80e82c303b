/*
 * RPC callback that turns department rows into a map from key dept[5] to name dept[1] and applies
 * it to one grid field when the reply arrives. With hasDefault it also gives the field a filter
 * editor that defaults to the first option. On failure the field is left unchanged.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.LinkedHashMap;

/**
 * 部门回调
 */
class DeptMapCallback implements AsyncCallback<String[][]>{
	
	private final boolean hasDefault;
	private final ListGridField selectItem;
	
	DeptMapCallback(boolean hasDefault,ListGridField selectItem){
		this.hasDefault = hasDefault;
		this.selectItem = selectItem;
	}
	@Override
	public void onFailure(Throwable caught) {
		
	}

	@Override
	public void onSuccess(String[][] result) {
		LinkedHashMap linkedHashMap = new LinkedHashMap<String, String>();
		
		for (String[] dept : result) {
			linkedHashMap.put(dept[5], dept[1]);
		}		
		
		if(hasDefault){
			
	    	selectItem.setValueMap(linkedHashMap);		    	
	    	
	    	SelectItem item = new SelectItem();
	    	item.setDefaultToFirstOption(true);
	    	
	    	selectItem.setFilterEditorType(item);
	    	
		}else{
	    	selectItem.setValueMap(linkedHashMap);
		}
	}

}
