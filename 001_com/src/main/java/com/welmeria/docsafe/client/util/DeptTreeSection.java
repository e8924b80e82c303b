/*
 * Expanded, non-collapsible section titled with the department label. It wraps a DeptTree and
 * shows a contain-children checkbox as its header control. Changing or clicking the checkbox
 * re-sends the tree's current selection to its listeners with the new value. Listeners added here
 * are registered together with that checkbox, so clicks inside the tree also use its value.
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
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.welmeria.docsafe.client.I18nMsgUtil;

public class DeptTreeSection extends SectionStackSection{
	
	private DeptTree deptTree;
	
	private CheckboxItem isContainChild;
	
	public DeptTreeSection() {
		init();
	}
	
	public void init(){
		// Later calls only reload the wrapped tree's data. The title, checkbox and layout are
		// built once, on the first call from the constructor.
		if(deptTree != null){
			deptTree.init();
			return;
		}
		
		MiscUtil.setProperties(this, new StringBuilder("title:")
		.append(I18nMsgUtil.getI18nMsg().department())
		.append(";expanded:true;canCollapse:false").toString());
		isContainChild = new CheckboxItem("check", I18nMsgUtil.getI18nMsg().common_section_contain_child_dept());
		// Child departments are included until the user clears the box.
		isContainChild.setDefaultValue(true);
		DynamicForm form = new DynamicForm();
		form.setFields(new FormItem[]{isContainChild});
		
		isContainChild.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				deptClickAction();
			}
		});
		
		// Both the changed handler and the click handler re-notify listeners with the checkbox's
		// current value.
		isContainChild.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				deptClickAction();
			}
		});
		
		isContainChild.setVisible(true);
		this.setControls(new Canvas[]{form});
		deptTree = new DeptTree();
		this.setItems(new Canvas[]{deptTree});
		
		
	}
	
	public void deptClickAction(){
		deptTree.deptClickAction(isContainChild.getValueAsBoolean());
	}
	
	public void addDeptTreeClickListener(DeptTreeClick deptTreeClick) {
		// Registering the checkbox with the tree lets clicks on tree nodes use its value as well.
		deptTree.addDeptTreeClickListener(deptTreeClick,isContainChild);
	}
	
	public void removeDeptTreeClickListener(DeptTreeClick deptTreeClick) {
		deptTree.removeDeptTreeClickListener(deptTreeClick);
		
	}

	public TreeGrid getDeptTree() {
		return deptTree.getDeptTree();
	}
}
