/*
 * Handles the session-check result: on true it opens the panel for the stored menu ID through
 * HeaderPanel.setMainPanel, and on false it does nothing.
 */
package com.welmeria.docsafe.client;

import com.smartgwt.client.util.BooleanCallback;

class MenuAttributeCallback implements BooleanCallback {
  final MenuAttributeClickHandler owner;

  MenuAttributeCallback(MenuAttributeClickHandler menuAttributeClickHandler, String menuID) {
    owner = menuAttributeClickHandler;
    this.menuID = menuID;
  }

  private final String menuID;
  
  public void execute(Boolean value) {
    if(value){
      HeaderPanel.setMainPanel(this.menuID);
    }
  }
}
