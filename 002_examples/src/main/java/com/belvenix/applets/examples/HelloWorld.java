/*
 * Applet that paints a fixed text string near its top-left corner.
 */
package com.belvenix.applets.examples;

import java.applet.Applet;
import java.awt.Graphics;

public class HelloWorld extends Applet {

    String toDraw = "Java:\nHello World";

    public void paint(Graphics g) {
        super.paint(g);
        // A baseline y of 20 keeps the text inside the visible area.
        g.drawString(toDraw, 0, 20);
    }
}
