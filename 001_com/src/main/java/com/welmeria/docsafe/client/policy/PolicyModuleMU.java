/*
 * Edits the move-media policy of the policy currently chosen in the owning PolicyEditPanel, using
 * one form bound to the "sm_movemedpolicy" data source inside a single expanded section. The panel
 * supplies the policy id. refreshData loads the record for that id, validate checks the form, and
 * save writes it back. The form's field names must match that data source's fields for load and
 * save to carry values.
 */
package com.welmeria.docsafe.client.policy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.systemmgr.PolicyEditPanel;
import com.welmeria.docsafe.client.util.CodeUtil;

public class PolicyModuleMU extends VLayout {
    PolicyEditPanel panel;
    /**
     * Shared by the form and save; save sets the current policy id on it before each write.
     */
    DataSource ds=DataSource.get("sm_movemedpolicy");
    final DynamicForm form = new DynamicForm();

	public PolicyModuleMU(PolicyEditPanel panel) {
		this.panel=panel;
        this.setWidth100();
        this.setHeight100();

        SectionStack stack=new SectionStack();
        stack.setVisibilityMode(VisibilityMode.MULTIPLE);
        stack.setAnimateSections(true);
        stack.setOverflow(Overflow.AUTO);

        SectionStackSection section=new SectionStackSection("");
        section.setExpanded(true);

		form.setColWidths("30%","70%");
		form.setNumCols(2);
		form.setMargin(30);
		form.setWidth("60%");
        form.setDataSource(ds);
        CheckboxItem open=new CheckboxItem("open","\u5f00\u542f\u6807\u7b7e\u8bc6\u522b");
        // The inperm and outperm radio groups use the same "movemedperm" code map, so they offer
        // identical choices.
        RadioGroupItem inperm=new RadioGroupItem("inperm","\u5185\u90e8\u76d8\u6743\u9650");
        inperm.setVertical(false);
        inperm.setWrap(false);
        inperm.setWrapTitle(false);
        CodeUtil.setCodeMap(inperm,"movemedperm");
        RadioGroupItem outperm=new RadioGroupItem("outperm","\u5916\u90e8\u76d8\u6743\u9650");
        outperm.setVertical(false);
        outperm.setWrap(false);
        outperm.setWrapTitle(false);
        CodeUtil.setCodeMap(outperm,"movemedperm");
        RadioGroupItem log=new RadioGroupItem("log","\u65e5\u5fd7\u8bb0\u5f55\u65b9\u5f0f");
        log.setVertical(false);
        log.setWrap(false);
        log.setWrapTitle(false);
        CodeUtil.setCodeMap(log,"movemedlog");

        form.setFields(new FormItem[]{open,inperm,outperm,log});
        section.addItem(form);

        stack.setSections(new SectionStackSection[]{section});
        stack.setWidth100();
        stack.setHeight100();
        addChild(stack);
	}

	public FormItem getEnableItem() {
		
		return null;
	}

	public void setDisable(boolean disable) {
		// Disables the whole layout, so the form and every item in it follow.
		setDisabled(disable);		
	}

	public void refreshData() {
        Criteria c=new Criteria();
        c.addCriteria("policyid",panel.getPolicyID());
        // The cache is dropped first so the fetch goes to the server rather than reusing rows
        // loaded for an earlier policy id.
        form.invalidateCache();
        form.fetchData(c);
    }

	public boolean validate() {
        return form.validate();
    }

	public void save(DSCallback dsCallback) {
        // The policy id is read again at save time, so a policy switched after the last
        // refreshData is the one written to.
        ds.setProperty("policyid",panel.getPolicyID());
		form.saveData(dsCallback);
	}
}
