/*
 * Runs when a grid edit completes: takes the roleid of the row as it was before the edit, requests
 * the EntityRole record with that ID through a callback that gets the event, then calls
 * SysLogUtil.resetPolicyVer(1, 3) right after issuing the request.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;

/**
 * 角色修改事件
 */
class SysLogUtil$4 implements EditCompleteHandler {
    public void onEditComplete(EditCompleteEvent event) {
        // 获取角色ID
        long roleID = -1;
        // A row without roleid is looked up with ID -1.
        if (event.getOldRecord().getAttribute("roleid") != null) {
            roleID = Long.valueOf(event.getOldRecord()
                                       .getAttribute("roleid"));
        }

        // 根据角色ID获取对应的角色信息
        DocSafeRemoteService.Util.getInstance()
            .getRecordByID("com.welmeria.docsafe.server.entity.EntityRole",
                roleID, new SysLogUtil$4$1(this, event));

        // 重置策略版本
        SysLogUtil.resetPolicyVer(1, 3);
    }
}
