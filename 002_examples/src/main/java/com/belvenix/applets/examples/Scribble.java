/*
 * Freehand drawing applet: a mouse press records the pointer position, and each drag draws a line
 * from that position to the new one, then stores the new one.
 */
package com.belvenix.applets.examples;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.io.PrintStream;

public class Scribble extends Applet {

    private static PrintStream out = System.out;
    int xStart;
    int yStart;

    public void init() {
    }

    public boolean mouseDown(Event e, int x, int y) {
        xStart = x;
        yStart = y;
        return true;
    }

    public boolean mouseDrag(Event e, int x, int y) {
        Graphics g;
        g = getGraphics();
        g.drawLine(xStart, yStart, x, y);
        g.dispose();
        // Moving the start point here makes successive segments join into a continuous stroke.
        xStart = x;
        yStart = y;
        return true;
    }
}
