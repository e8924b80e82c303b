/*
 * Click handler for the user grid's selection. With no rows selected, it shows the select-user
 * message and stops. Otherwise it hands the whole selection to the panel's canRemove.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;

class DepartmentManagePanel$17 implements ClickHandler {
    
    DepartmentManagePanel$17(DepartmentManagePanel departmentmanagepanel) {
       
       this.panel = departmentmanagepanel;
    }
    
    public void onClick(ClickEvent event) {
        // getSelection is called again on the next branch rather than reused, so canRemove gets
        // the selection as it is at that moment.
        if (panel.userGrid.getSelection().length == 0) {
            SC.say(I18nMsgUtil.getI18nMsg().common_select_user());
            return;
        } else {
            panel.canRemove(panel.userGrid.getSelection());
            return;
        }
    }

	final DepartmentManagePanel panel;
}
