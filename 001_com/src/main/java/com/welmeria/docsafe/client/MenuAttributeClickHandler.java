/*
 * Handles a click on a second-level menu button: it starts an asynchronous session check whose
 * callback opens the stored menu's panel, and at once re-highlights the first-level button. It
 * finds that button's ID in the attribute, named by HeaderPanel's firstLevelMenuIdAttribute, on
 * the clicked button's parent element.
 */
package com.welmeria.docsafe.client;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.welmeria.docsafe.client.util.SessionValidUtil;

class MenuAttributeClickHandler implements ClickHandler {
  final HeaderPanel headerPanel;
  
  MenuAttributeClickHandler(HeaderPanel headerPanel, String menuID) {
    this.headerPanel = headerPanel;
    this.menuID = menuID;
  }

  private final String menuID;
  
  @Override
  public void onClick(ClickEvent event) {
    
    SessionValidUtil.valid(new MenuAttributeCallback(this, menuID));
    
    //鼠标点击菜单后,仍然显示第一层菜单被选中效果 
    Canvas hl = ((ImgButton)event.getSource()).getParentElement();
    // The highlight runs before the session check answers, so it happens even when the check
    // returns false.
    ImgButton b = (ImgButton)Canvas.getById(hl.getElement().getAttribute(headerPanel.firstLevelMenuIdAttribute));
    String srcName=b.getSrc().replaceAll(".gif", "").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "");
    b.setSrc(srcName+"_Over.gif");
  }
}
