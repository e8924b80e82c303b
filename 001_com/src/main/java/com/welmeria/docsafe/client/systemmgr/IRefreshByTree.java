package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;

/**
 * Views that reload from given criteria and accept the id and name chosen in the tree.
 */
public interface IRefreshByTree {
    public void refreshByTree(Criteria criteria);

    public void setDeptmentID(String id, String name);
}
