package com.welmeria.docsafe.client.systemmgr;

/**
 * A panel that the header's menu opens (HeaderPanel.setMainPanel): it gets the menu's arguments,
 * then is built by init.
 */
public interface IMenuPanel {

	public void setParams(Object... params);

	public void init();
}
