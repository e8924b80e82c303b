/*
 * Full-size vertical layout whose first member is the header; setMainPanel skips the header's ID
 * "header_menu" when it hides content panels.
 */
package com.welmeria.docsafe.client;

import com.smartgwt.client.widgets.layout.VLayout;

public class MainPanel extends VLayout {
  public MainPanel(){
    //头部和菜单
    setWidth100();
    setHeight100();
    HeaderPanel headerPanel=new HeaderPanel();
    headerPanel.setID("header_menu");
    headerPanel.setWidth100();
    headerPanel.setHeight(144);
    this.addMember(headerPanel);
  }
}
