/*
 * Wraps a DeptUserTree in a single expanded SectionStack section titled 部门, 265 pixels wide and
 * full height with a resize bar. A checkbox form labelled 包含子部门, checked by default, sits in the
 * section header. Listener registration is passed straight through to the inner tree, so listeners
 * get exactly the tree's click callbacks.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * 部门树Panel
 */
public class DeptUserTreeStatck extends SectionStack {
	private DeptUserTree deptUserTree;
	
	public DeptUserTreeStatck(){
		    setWidth(265);                                               
	        setHeight100();                                              
	        setShowResizeBar(true);                                      
	        
	        final SectionStackSection section1 = new SectionStackSection();
	        section1.setTitle("部门");
	        section1.setExpanded(true);
	        	     
	        setSections(new SectionStackSection[]{section1});
	        
	        // The tree starts its asynchronous load as soon as it is constructed, before it is
	        // placed in the section.
	        deptUserTree=new DeptUserTree();                      
	        final CheckboxItem check=new CheckboxItem("check","包含子部门");
	        check.setDefaultValue(true);
	        final DynamicForm checkForm=new DynamicForm();
	        checkForm.setFields(new FormItem[]{check});
	        check.addChangedHandler(new ChangedHandler() {
				public void onChanged(ChangedEvent event) {
					
				}
			});
	        check.addClickHandler(new ClickHandler() {			
	        	public void onClick(ClickEvent event) {
				}
			});
	        check.setVisible(true);
	        // Items fill the section body, while controls sit in the section header next to the
	        // title.
	        section1.setItems(new Canvas[]{deptUserTree});
	        section1.setControls(new Canvas[]{checkForm});
	}
	
	/**
	 * 添加点击事件监听器
	 */
	public void addDeptTreeClickListener(DeptTreeClickListener deptTreeClickListener){
		// Delegates to the tree, which owns the listener list.
		deptUserTree.addDeptTreeClickListener(deptTreeClickListener);
	}
	
	/**
	 * 移除点击事件监听器
	 */
	public void removeDeptTreeClickListener(DeptTreeClickListener deptTreeClickListener){
		deptUserTree.removeDeptTreeClickListener(deptTreeClickListener);
	}
}
