/*
 * Builds the application header and its two-level menu from the server's list of licensed menu
 * items, and switches the content area of DocSafe.mainPanel between the panels those items open.
 * The constructor lays out a fixed 144-pixel banner. It then asynchronously fetches the menu rows,
 * builds first-level image buttons and hidden second-level strips, fetches the current user for
 * the greeting, and finally opens menu "1". Static state (menuMap, welcomeMenuID, menuMessage)
 * lets the static setMainPanel, called from click handlers, translate IDs, update the current-menu
 * line and cache one panel per menu ID as a mainPanel member named "Menu_<id>". Mouse handlers
 * swap image suffixes (_Over, _Down, _Out) and show or hide second-level strips found by component
 * ID.
 */
package com.welmeria.docsafe.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.MouseDownEvent;
import com.smartgwt.client.widgets.events.MouseDownHandler;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.systemmgr.ChaKanLiuChenPanel;
import com.welmeria.docsafe.client.systemmgr.ComputerManagePanel;
import com.welmeria.docsafe.client.systemmgr.ConfirmManagePanel;
import com.welmeria.docsafe.client.systemmgr.DepartmentManagePanel;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.systemmgr.RemoteControlPanel;
import com.welmeria.docsafe.client.systemmgr.ShareManagePanel;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.SessionValidUtil;

import java.util.HashMap;
import java.util.Map;

public class HeaderPanel extends VLayout {
  private static String preMenu="Menu_welcome";  
  /**
   * Panel opened for menu "1"; the user callback changes it to "3_3" for role id "1", and
   * converMenuID applies it. menuMap below maps each menu ID to its display name, is filled by
   * generateMenuByLicense, and its size and contents drive converMenuID and the current-menu text.
   */
  private static String welcomeMenuID="1"; 
  //保存用户权限树
  private static Map menuMap=new HashMap();
  /**
   * Static so that the static setCurrentMenuMessage can rewrite the "current menu" line from any
   * caller.
   */
  private static HTMLFlow menuMessage=new HTMLFlow();
  //第一层菜单ID所在的元素属性名
  String firstLevelMenuIdAttribute;
 
  public HeaderPanel(){
    this.init();
  }
  /**
   * Semicolon-separated component IDs of menus that onMouseDown hides before showing the pressed
   * one.
   */
  private StringBuilder menuStr;
  private void init(){
      menuStr=new StringBuilder();
      this.setWidth100();
      this.setHeight(144);
      //设置背景图片

      this.setBackgroundImage("head_bg.jpg");
      // Top row, 107 of the 144 pixels: left spacer, first-level menu column, filler and the right
      // user column.
      HLayout headPanel1 = new HLayout();
      headPanel1.setHeight(107);
      headPanel1.setWidth100();
      this.addMember(headPanel1);
          HLayout headPanel11 = new HLayout();
          headPanel11.setWidth(74);
          headPanel1.addMember(headPanel11);
          //添加一个HolderPanel
          HLayout headPanel15 = new HLayout();
          headPanel15.setWidth("15%");
          headPanel1.addMember(headPanel15);
          //添加菜单
          VLayout headPanel12 = new VLayout();
          headPanel12.setWidth(699);
          headPanel1.addMember(headPanel12);
          HLayout headPanel121 = new HLayout();
          headPanel121.setHeight(22);
          headPanel12.addMember(headPanel121);
          
          // Receives the first-level buttons once the menu rows arrive.
          HLayout mainMenuPanel = new HLayout();
          mainMenuPanel.setWidth(699);
          mainMenuPanel.setMembersMargin(5);
          headPanel12.addMember(mainMenuPanel);
          //中间用于填充
          VLayout  headPanel14= new VLayout();
          headPanel14.setWidth("15%");
          headPanel14.setBackgroundImage("head_bgCenter.jpg");

          headPanel1.addMember(headPanel14);
          //填充右边部分
          VLayout headPanel13 = new VLayout();
          headPanel13.setWidth(250);
          headPanel13.setBackgroundImage("head_bg_right.jpg");
          headPanel1.addMember(headPanel13);
              HLayout headPanel131 = new HLayout();
              headPanel131.setHeight(8);
              headPanel13.addMember(headPanel131);
          //第二部分
          HLayout headPanel2 = new HLayout();
          // Second row, 33 pixels: current-menu text, then the container for second-level strips.
          headPanel2.setHeight(33);
          headPanel2.setWidth100();
          this.addMember(headPanel2);
          //当前menu
          HLayout headPanel21 = new HLayout();
          menuMessage.setWidth(240);
          menuMessage.setContents("<div style=\"height:100%;line-height:30px; white-space:nowrap; font-size:12px\" align=\"left\">&nbsp;"+I18nMsgUtil.getI18nMsg().HeaderPanel_current_menu()+":&nbsp;</div>");
          headPanel21.addMember(menuMessage);
          headPanel21.setWidth("25%");
          headPanel2.addMember(headPanel21);
          //HolderPanel
          HLayout headPanel24 = new HLayout();
          headPanel24.setWidth("6%");
          headPanel2.addMember(headPanel24);
          //第二层菜单容器
          HLayout headPanel22 = new HLayout();
          // Second-level strips are added here; each starts hidden and is shown positioned under
          // its first-level button.
          headPanel22.setWidth("*");
          headPanel2.addMember(headPanel22);
          //HolderPanel
          HLayout headPanel23 = new HLayout();
          headPanel23.setWidth("20%");
          headPanel2.addMember(headPanel23);
          //用户退出面板
          HLayout selfPanel=new HLayout();
          selfPanel.setHeight(22);
          
          HLayout selfPanel1 = new HLayout();
          selfPanel1.setWidth("*");
          selfPanel.addMember(selfPanel1);
          final Label userLabel = new Label();
          userLabel.setWrap(false);
          userLabel.setWidth("*");
          selfPanel.addMember(userLabel);
          
          HLayout selfPanel3 = new HLayout();
          selfPanel3.setWidth("*");
          selfPanel.addMember(selfPanel3);
          Label quit = new Label(I18nMsgUtil.getI18nMsg().HeaderPanel_loginout());
          quit.setWidth(50);
          quit.setCursor(Cursor.POINTER);
          quit.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
              // After the server ends the session, reloading the page restarts the client; a
              // failed logout leaves the page unchanged.
              DocSafeRemoteService.Util.getInstance().logout(new AsyncCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Window.Location.reload();
                }  
                @Override
                public void onFailure(Throwable caught) {
                }
              });
            }
          });
          selfPanel.addMember(quit);          
          headPanel13.addMember(selfPanel);
          
          HLayout headPanel133 = new HLayout();
          headPanel133.setHeight("*");
          headPanel13.addMember(headPanel133);
       
          
          // The calls are chained: the user lookup starts only after the menu is built, and
          // setMainPanel("1") runs last, so menuMap and welcomeMenuID are set before the first
          // panel opens.
          DocSafeRemoteService.Util.getInstance().getMenuItem(new AsyncCallback<String[][]>(){
            @Override
            public void onSuccess(String[][] result) {
              //渲染菜单
               generateMenuByLicense(result, mainMenuPanel, headPanel22);
               DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(new AsyncCallback<Map>(){
                 @Override
                 public void onSuccess(Map result) {
                   StringBuilder sbu =new StringBuilder();
                   sbu.append(I18nMsgUtil.getI18nMsg().HeaderPanel_hello()+",");
                   sbu.append(result.get("username"));
                   sbu.append("[" + result.get("roleName") + "]");
                   userLabel.setContents(sbu.toString());
                   if (result.get("roleid") != null
                       && result.get("roleid").toString().equals("1")) {
                     // For role id "1" the start page becomes menu "3_3" instead of "1".
                     welcomeMenuID = "3_3";
                   }
                   setMainPanel("1");
                 }
                 @Override
                 public void onFailure(Throwable caught) {
                   Window.alert(String.valueOf(caught.getMessage()));
                 }
               });
            }

            @Override
            public void onFailure(Throwable caught) {
              Window.alert(String.valueOf(caught.getMessage()));
            }
          });        
  }
  
  //licenseMenu: [0]菜单ID, [1]图片, [2]菜单名称, [3]权限
  private void generateMenuByLicense(String[][] licenseMenuArray,HLayout mainMenuPanel,HLayout menuPanel22){
    // Each row is [id, image, name, permission], and the shape of the ID decides where it goes.
    for(String[] licenseMenu: licenseMenuArray){
      // An ID without "_", such as "3", becomes first-level button "first_3"; "3_2" becomes a
      // button inside strip "menu_3".
      if(licenseMenu[0].indexOf("_")==-1){
        
        ImgButton menu=this.generate1LevelMenu(licenseMenu[0],licenseMenu[1]);
        // The title is the ID of the matching second-level strip, which the mouse handlers look up
        // with getById.
        menu.setTitle("menu_"+licenseMenu[0]);
        menu.setID("first_"+licenseMenu[0]);
        //第一层菜单
        mainMenuPanel.addMember(menu);
      }else{
        
        String[] nameParts = licenseMenu[0].split("_");
        // Three-part IDs such as "3_2_1" get no button and, through continue, no menuMap entry.
        if (nameParts.length == 3)
          continue;

        HLayout tempHLayout= null;
        // One strip per first-level prefix: the first "3_x" row creates "menu_3", and later rows
        // find it again through the global component registry.
        if (HLayout.getById("menu_" + nameParts[0]) == null) {
          tempHLayout = generate2LevelMenu(nameParts[0]);
        } else {
          tempHLayout = (HLayout) HLayout.getById("menu_" + nameParts[0]);
        }
        tempHLayout.addMember(generate2LevelButton(licenseMenu[0], licenseMenu[1],licenseMenu[3]));
        //第二层菜单
        menuPanel22.addMember(tempHLayout);
      }
      menuMap.put(licenseMenu[0], licenseMenu[2]);
    }
  }
  
  /**
   * Only menu "1" opens a panel on click; other first-level buttons act through hover, which
   * reveals their second-level strip.
   */
  private ImgButton generate1LevelMenu(final String menuID,String src){
    ImgButton firstMenu=new ImgButton();
    firstMenu.setSrc(src);
    firstMenu.setSize("96", "85");
    //鼠标经过
    firstMenu.addMouseOverHandler(new MyHeaderMouseHandle());
    
    if(menuID.equals("1")){
      firstMenu.addClickHandler(new ClickHandler(){
        @Override
        public void onClick(ClickEvent event) {
          // The panel switch happens only after SessionValidUtil reports true.
          SessionValidUtil.valid(new BooleanCallback(){
            @Override
            public void execute(Boolean value) {
              if(value){
                HeaderPanel.setMainPanel(menuID);
              }
            }
          });
        }        
      });
    }
    return firstMenu;
  }
  
  private HLayout generate2LevelMenu(String menuID){
    HLayout secondMenu=new HLayout();
    secondMenu.setID("menu_"+menuID);
    secondMenu.setWidth(100);
    secondMenu.setHeight(30);
    secondMenu.setVisibility(Visibility.HIDDEN);
    //鼠标经过 和鼠标离开
    secondMenu.addMouseOverHandler(new MyHeaderMouseHandle());
    secondMenu.addMouseOutHandler(new MyHeaderMouseHandle());
    
    return secondMenu;
  }
  
  private ImgButton generate2LevelButton(final String menuID,String src,String licensePer){
    ImgButton button=new ImgButton();
    // Permission strings ending in "1" get a click handler; others render as buttons that do
    // nothing when clicked.
    boolean editAble=licensePer.endsWith("1");
    button.setSrc(src+".gif");
    int length =80;
    // Width follows the image name length: 4 gives 80, 6 gives 96, 8 gives 127, anything else 80;
    // height is 26.
    switch(src.length()){
      case 4:
        length =76+4;
        break;
      case 6:
        length =92+4;
        break;
      case 8:
        length=123+4;
        break;
      default:;
    }
          button.setSize(new StringBuilder().append(length).toString(),"26");
          if(editAble){
            button.addClickHandler(new ClickHandler(){
              @Override
              public void onClick(ClickEvent event) {
                SessionValidUtil.valid(new BooleanCallback(){
                  @Override
                  public void execute(Boolean value) {
                    if(value){
                      HeaderPanel.setMainPanel(menuID);
                    }
                  }
                });
                
                //鼠标点击菜单后,仍然显示第一层菜单被选中效果 
                Canvas hl = ((ImgButton)event.getSource()).getParentElement();
                // Parent strip "menu_3" maps to first-level button "first_3", which is set to its
                // _Over image so the section stays highlighted; this runs without waiting for the
                // session check.
                ImgButton b = (ImgButton)Canvas.getById(hl.getID().replace("menu", "first"));
                // Stripping suffixes first keeps the result stable: "a_Over.gif" becomes "a" and
                // then "a_Over.gif" again.
                String srcName=b.getSrc().replaceAll(".gif", "").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "");
                b.setSrc(srcName+"_Over.gif");
              }
            });
          }
    return button;
  }

  private static String converMenuID(String menuID){
    // With exactly three menu entries the ID is kept; otherwise "1" is replaced by welcomeMenuID,
    // so for role id "1" a request for "1" opens panel "Menu_3_3".
    if(menuMap.keySet().size()==3){
      return menuID;
    }else{
      if(menuID.equals("1"))
        return HeaderPanel.welcomeMenuID;
      else
        return menuID;
    }
  }  
  
  /**
   * Builds "parent -> child" text: for "3_2" it prints the name of "3", then the name of "3_2";
   * IDs missing from menuMap contribute nothing, leaving an empty label.
   */
  private static void setCurrentMenuMessage(String menuID){
    String message="";
    if(menuID.contains("_")){
      if(menuMap.get(menuID.substring(0, menuID.indexOf("_")))!=null){
        message+=menuMap.get(menuID.substring(0, menuID.indexOf("_")))+" -> ";
      }
    }
    if(menuMap.get(menuID)!=null){
      message+=menuMap.get(menuID);
    }
    menuMessage.setContents("<div style=\"height:100%;line-height:30px; font-size:12px\" align=\"left\">&nbsp;"+I18nMsgUtil.getI18nMsg().HeaderPanel_current_menu()+":&nbsp;"+message+"</div>");

  }
  
  /**
   * 设置mainPanel主界面
   */
  public static Layout setMainPanel(String menuID,Object... args){
    // The label uses the ID as requested, before converMenuID swaps "1" for the welcome ID.
    setCurrentMenuMessage(menuID);
    menuID=converMenuID(menuID);
    //隐藏当前页面包含welcomePanel
    for(Canvas member:DocSafe.mainPanel.getMembers()){
      // Every content member is hidden; only the header, whose ID MainPanel sets to "header_menu",
      // stays visible.
      if(!"header_menu".equals(member.getID())){
        member.hide();
      }
    }
        
    //先通过menuID查询对应面板是否存在
    
    String menuLayoutID="Menu_"+menuID;
    // One panel per converted ID is cached as a mainPanel member; args reach only a newly created
    // panel, since the reuse branch does not pass them on.
    Canvas currCanvas=DocSafe.mainPanel.getMember(menuLayoutID);
    if(currCanvas==null){ 
      //再添加当前对应面板
      Layout panel=PanelUtil.getPanelByName(menuID);
      panel.setID(menuLayoutID);
      
      ((IMenuPanel)panel).setParams(args);
      ((IMenuPanel)panel).init();
      DocSafe.mainPanel.addMember(panel);
      
      return panel;
    }else{
      // Cached panels of the listed types are re-initialised on each visit; others are simply
      // shown again.
      refreshPanel(currCanvas);
      currCanvas.show();
      return (Layout)currCanvas;
    }
  }
  
  private static void refreshPanel(Canvas currCanvas){
    if (currCanvas instanceof DepartmentManagePanel
        || currCanvas instanceof DepartmentManagePanel
        || currCanvas instanceof ShareManagePanel
        || currCanvas instanceof ComputerManagePanel
        || currCanvas instanceof RemoteControlPanel
        || currCanvas instanceof ChaKanLiuChenPanel
        || currCanvas instanceof ConfirmManagePanel) {
      ((IMenuPanel) currCanvas).init();
    }
  }
  /**
   * Like setMainPanel but without hiding other panels, converting the ID or updating the label; a
   * newly created panel is added hidden, so the caller decides when it appears.
   */
  public static Layout getMainPanel(String menuID,Object... args){
    //先通过menuID查询对应面板是否存在
    String menuLayoutID="Menu_"+menuID;
    Canvas currCanvas=DocSafe.mainPanel.getMember(menuLayoutID);   
    if(currCanvas==null){
      Layout l=PanelUtil.getPanelByName(menuID);
      l.setID(menuLayoutID);
      ((IMenuPanel)l).setParams(args);
      ((IMenuPanel)l).init();
      l.hide();
      DocSafe.mainPanel.addMember(l);
      return l;
      
    }else{
      return (Layout)currCanvas;
    }
  }
  
  //定义鼠标经过，鼠标落下事件
  class MyHeaderMouseHandle implements MouseOverHandler,MouseOutHandler,MouseDownHandler,ClickHandler{

    /**
     * Mouse-out does nothing, so a strip stays visible until another first-level button is hovered
     * or pressed.
     */
    @Override
    public void onMouseOut(MouseOutEvent event) {     
    }

    /**
     * On a first-level button, this clears every sibling button and hides its strip, then
     * highlights the hovered button and shows its own strip; on a strip, it re-highlights the
     * matching "first_" button while the pointer is over the submenu.
     */
    @Override
    public void onMouseOver(MouseOverEvent event) {
      //鼠标经过
      if(event.getSource() instanceof ImgButton){
        //与第一层菜单平级菜单
        for(Canvas cs : ((ImgButton)event.getSource()).getParentElement().getChildren()){ 
          // Only the state suffixes are removed here, not ".gif": "b_Over.gif" becomes "b.gif".
          if(cs instanceof ImgButton){
                //还原src并隐藏对应的第二层菜单
                String name = ((ImgButton) cs).getSrc().replaceAll("_Over", "")
                    .replaceAll("_Down", "").replaceAll("_Out", "");
                ((ImgButton)cs).setSrc(name);
                ImgButton b = (ImgButton)cs;
                Canvas c = ImgButton.getById(((ImgButton)cs).getTitle());                    
                if (c != null) {
                  c.setVisibility(Visibility.HIDDEN);
                }
          }
        }
              
                //将图片换为_Over
                String srcName=((ImgButton)event.getSource()).getSrc().replaceAll(".gif", "").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out","");
                ((ImgButton)event.getSource()).setSrc(srcName+"_Over.gif");
                ImgButton source = ((ImgButton)event.getSource());
                final HLayout currLayout=(HLayout)ImgButton.getById(((ImgButton)event.getSource()).getTitle());
                if(currLayout!=null){
                  // The strip's x is the button's left minus 150: a button at 400 puts the strip
                  // at 250.
                  currLayout.setLeft(((ImgButton)event.getSource()).getLeft()-150);
                  currLayout.setVisibility(Visibility.VISIBLE);
                }
        
      }else{
        HLayout source = ((HLayout)event.getSource());
        // Strip "menu_3" maps to button "first_3".
        ImgButton b = (ImgButton)HLayout.getById(((HLayout)event.getSource()).getID().replace("menu", "first"));
        String srcName=b.getSrc().replaceAll(".gif", "").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out","");
        b.setSrc(srcName+"_Over.gif");
       //将图片换为Over
      }      
    }

    /**
     * Forces the _Over image and calls resetSrc; for a strip, the button is found through the
     * strip's title.
     */
    @Override
    public void onClick(ClickEvent event) {
      if(event.getSource() instanceof ImgButton){
        String srcName=((ImgButton)event.getSource()).getSrc().replaceAll(".gif","");
        ((ImgButton)event.getSource()).setSrc(srcName.replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "")+"_Over.gif");
        ((ImgButton)event.getSource()).resetSrc();        
      }else{
        HLayout source = ((HLayout)event.getSource());
        ImgButton b = (ImgButton)HLayout.getById(((HLayout)event.getSource()).getTitle());
        String srcName=b.getSrc().replaceAll(".gif","").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "");
        b.setSrc(srcName+"_Over.gif");
        b.resetSrc();
      }
    }

    /**
     * Resets all sibling buttons, highlights the pressed one and hides every menu listed in
     * menuStr; if the pressed button has a title, it then moves and shows that strip as
     * onMouseOver does.
     */
    @Override
    public void onMouseDown(MouseDownEvent event) {    
      if(event.getSource() instanceof ImgButton){
        for(Canvas cs : ((ImgButton)event.getSource()).getParentElement().getChildren()){
          if(cs instanceof ImgButton){
              //将图片还原
              String name=((ImgButton)cs).getSrc().replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "");
              ((ImgButton)cs).setSrc(name);
              ((ImgButton)cs).resetSrc();
          }
        }
        String srcName=((ImgButton)event.getSource()).getSrc().replaceAll(".gif","").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "");
        ((ImgButton)event.getSource()).setSrc(srcName+"_Over.gif");
        ((ImgButton)event.getSource()).resetSrc();        
        //隐藏所有的菜单
        String[] menuIds=HeaderPanel.this.menuStr.toString().split(";");
        for(int i=0;i<menuIds.length;i++){           
          ImgButton.getById(menuIds[i]).setVisibility(Visibility.HIDDEN);
        }
        
        
        //显示当前菜单
        if(((ImgButton)event.getSource()).getTitle()==null){//welcome按钮 
          // A button without a title has no strip to show.
          return;
        }
        
        ImgButton.getById(((ImgButton)event.getSource()).getTitle()).setLeft(((ImgButton)event.getSource()).getLeft()-150);  
        ImgButton.getById(((ImgButton)event.getSource()).getTitle()).setVisibility(Visibility.VISIBLE);
      }else{
        HLayout source = ((HLayout)event.getSource());
        ImgButton b = (ImgButton)HLayout.getById(((HLayout)event.getSource()).getTitle());
        String srcName=b.getSrc().replaceAll(".gif","").replaceAll("_Over", "").replaceAll("_Down", "").replaceAll("_Out", "");
        b.setSrc(srcName+"_Over.gif");
        b.resetSrc();
      }
 
    }
    
  }
}
