package com.welmeria.docsafe.client.systemmgr;

/**
 * A left-hand tree that tells the right-hand panel which node was chosen.
 */
public interface ILeftPanel {

	public void setRightLayout(IRefreshByTree rightLayout);
}
