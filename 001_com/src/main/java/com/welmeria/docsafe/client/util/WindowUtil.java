/*
 * Builds fixed SmartGWT windows around one content canvas, with no minimize or close button,
 * placed at a left/top offset. Two public overloads size them by string, such as "100%", or by
 * pixels, and share one private builder.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;

/**
 * Titled frames that panels place around a group of fields or lists, at left/top within their
 * parent.
 */
public class WindowUtil {

	public static Window createWindow(String title, Canvas content, String width, String height, int left, int top) {
		Window window = createWindow(title, content, left, top);
		window.setWidth(width);
		window.setHeight(height);
		return window;
	}

	public static Window createWindow(String title, Canvas content, int width, int height, int left, int top) {
		Window window = createWindow(title, content, left, top);
		window.setWidth(width);
		window.setHeight(height);
		return window;
	}

	/**
	 * Sets everything except the size, which each public overload applies afterwards.
	 */
	private static Window createWindow(String title, Canvas content, int left, int top) {
		Window window = new Window();
		window.setTitle(title);
		window.setLeft(left);
		window.setTop(top);
		window.setShowMinimizeButton(false);
		window.setShowCloseButton(false);
		window.addItem(content);
		return window;
	}
}
