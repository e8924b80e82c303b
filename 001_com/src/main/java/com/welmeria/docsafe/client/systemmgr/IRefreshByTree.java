package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;

/**
 * Views that reload from given criteria and accept a department id with a selection type.
 */
public interface IRefreshByTree {
    public void refreshByTree(Criteria criteria);

    public void setDeptmentID(String deptmentID, String selectType);
}
