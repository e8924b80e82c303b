/*
 * Places a 265-pixel resizable policy list beside a scrolling computer grid panel, then gives the
 * list a reference to that panel once both are added.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.layout.HLayout;

/**
 * 按策略查询管理面板
 */
public class SearchByPolicyManagePanel extends HLayout implements IMenuPanel{
   
	@Override
	public void init() {
		// 政策列表
        PolicyListPanel leftPanel = new PolicyListPanel(false);
        leftPanel.setWidth(265);
        leftPanel.setHeight100();
        leftPanel.setShowResizeBar(true);
        addMember(leftPanel);
        
        // 右侧计算机列表面板
        SearchByPolicyEditPanel rightPanel = new SearchByPolicyEditPanel(null);
        rightPanel.setOverflow(Overflow.AUTO);
        rightPanel.setWidth("*");
        addMember(rightPanel);
        
        // 设置左侧面板对右侧面板的引用
        leftPanel.setRightLayout(rightPanel);
       
       

	}
  
	
	@Override
	public void setParams(Object... params) {
		
	}
}
