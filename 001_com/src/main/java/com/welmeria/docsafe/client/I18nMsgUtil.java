/*
 * Creates the generated localized message bundle once and returns that same instance to every
 * caller.
 */
package com.welmeria.docsafe.client;

import com.google.gwt.core.client.GWT;

public class I18nMsgUtil {
  private static final I18nMsg i18nMsg = GWT.create(I18nMsg.class);
  
  public static I18nMsg getI18nMsg(){
    return i18nMsg;
  }
}
