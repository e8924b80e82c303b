/*
 * Small factories for buttons, labels, maps and lists, plus two setProperties overloads. These
 * apply a "key:value;key:value" string to a SmartGWT widget or data object. The value is typed as
 * a boolean, an int or a string, based on its text.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.BaseWidget;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiscUtil {

	public static ImgButton createImgButton(String iconUrl,String toolTip,ClickHandler handler){
		ImgButton button = new ImgButton();
		// If either the icon or the tooltip is null, the button comes back bare, with no icon,
		// size or click handler.
		if (iconUrl != null && toolTip != null){
			button.setSrc(iconUrl);
			button.setSize(16);
			button.setTooltip(toolTip);
			// Hover width grows with the tooltip text at 15 pixels per character, so a
			// 10-character tooltip gets 150.
			button.setHoverWidth(toolTip.length()*15);
			button.setShowFocused(false);
			button.setShowRollOver(true);
			button.setShowDown(false);
			button.addClickHandler(handler);
		}
		return button;
	}

	public static Map createMap(Object...args){
		HashMap map = new HashMap();
		// Arguments are read as key/value pairs. A trailing odd argument is ignored, and a
		// repeated key keeps its last value, so createMap("a",1,"b") gives {a=1}.
		for (int i = 0; i < args.length - 1;i+=2){
			map.put(args[i], args[i+1]);
		}
		return map;
	}
	
	public static List createList(Object ...args){
		// Arrays.asList returns a fixed-size list backed by the array, so add and remove throw
		// UnsupportedOperationException.
		List list = Arrays.asList(args);
		return list;
	}

	public static void setProperties(BaseWidget widget, String style){
		if (widget==null || style==null) return;
		String[] strs = style.split(";");
		for (String str : strs){
			// Only the text before the first and second colon is used, so "a:b:c" sets a to "b".
			// An entry with no colon sets its key to null.
			String[] keyValue = str.split(":");
			if (keyValue.length < 2 || keyValue[1] == null){
				widget.setNullProperty(keyValue[0]);
			}else if ("true".equals(keyValue[1]) || "false".equals(keyValue[1])){
				boolean value = Boolean.valueOf(keyValue[1]);
				// Before the widget is created, values go into its config object; afterwards,
				// setProperty is used on the live widget.
				if(!widget.isCreated())
					JSOHelper.setAttribute(widget.getConfig(), keyValue[0], value);
				else
				widget.setProperty(keyValue[0], value);
			}else if (isDigit(keyValue[1])){
				int value =Integer.valueOf(keyValue[1]);
				if(!widget.isCreated())
					JSOHelper.setAttribute(widget.getConfig(), keyValue[0], value);
				else
				widget.setProperty(keyValue[0], value);
			}else {
				if(!widget.isCreated())
					JSOHelper.setAttribute(widget.getConfig(), keyValue[0], keyValue[1]);
				else
				widget.setProperty(keyValue[0], keyValue[1]);
			}
		}
	}
	
	public static void setProperties(DataClass dataClass, String style){
		if (dataClass==null || style==null) return;
		String[] strs = style.split(";");
		for (String str : strs){
			String[] keyValue = str.split(":");
			// There is no length check here, so every entry must contain a colon or the index
			// access throws.
			if ("true".equals(keyValue[1]) || "false".equals(keyValue[1])){
				JSOHelper.setAttribute(dataClass.getJsObj(), keyValue[0], Boolean.valueOf(keyValue[1]).booleanValue());
			}else if (isDigit(keyValue[1])){
				JSOHelper.setAttribute(dataClass.getJsObj(), keyValue[0], Integer.valueOf(keyValue[1]).intValue());
			}else {
				JSOHelper.setAttribute(dataClass.getJsObj(), keyValue[0], keyValue[1]);
			}
		}
	}
	
	/**
	 * Returns true for an empty string, since the loop never runs.
	 */
	private static boolean isDigit(String text){
		for (char c : text.toCharArray()){
			if (!Character.isDigit(c)) return false;
		}
		return true;
	}

	public static Button createButton(String name ,String styleName, ClickHandler handler) {
		// The button gets an empty title; the name appears only as a tooltip, on a fixed 89 by 25
		// size.
		Button button = new Button("");
		button.setSize("89", "25");
		button.setBaseStyle(styleName);
		button.setTooltip(name);
		button.addClickHandler(handler);
		return button;
	}
	
	public static Label createTitleLabel(String name){
		Label label = new Label(name);
		label.setStyleName("boldText");
		label.setCursor(Cursor.POINTER);
		label.setAlign(Alignment.CENTER);
		return label;
	}
	
	/**
	 * An empty label whose only role is to take up the given width.
	 */
	public static Label createWidthLabel(int width){
		Label label = new Label();
		label.setWidth(width);
		return label;
	}
}
