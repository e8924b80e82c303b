/*
 * Starts each applet through AppletFrame.main in this JVM, finds the frame now showing, and
 * captures the applet's area of the screen with a Robot to look for pixels in the applet's
 * foreground colour. show must run before surface or pen, since both read the robot and applet it
 * sets.
 */
package com.belvenix.applets.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/**
 * Shows each applet through AppletFrame and reads its surface off the screen; needs a display
 * (.ci/run runs the build under xvfb-run).
 */
public class AppletsTest {

    private Robot robot;
    private Frame frame;
    private Applet applet;

    /**
     * Frames that earlier tests disposed stay in getFrames but are not showing, so only this
     * test's frame is picked.
     */
    private void show(Class<?> c) throws Exception {
        AppletFrame.main(new String[] { c.getName() });
        robot = new Robot();
        robot.waitForIdle();
        for (Frame f : Frame.getFrames())
            if (f.isShowing())
                frame = f;
        // AppletFrame adds the applet as the frame's only component, so it sits at index 0.
        applet = (Applet) frame.getComponent(0);
    }

    /** The applet's surface; pen pixels are foreground, the rest background. */
    private BufferedImage surface() {
        // Waits until queued events, painting among them, have been handled before capturing.
        robot.waitForIdle();
        return robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
    }

    private int pen() {
        return applet.getForeground().getRGB();
    }

    @After
    public void close() {
        if (frame != null)
            frame.dispose();
    }

    @Test
    public void helloWorldPaintsItsText() throws Exception {
        show(HelloWorld.class);
        BufferedImage s = surface();
        int count = 0;
        // Scans the band x 0–99, y 5–21 where the text is expected to be, and needs more than 50
        // pen pixels there.
        for (int x = 0; x < 100; x++)
            for (int y = 5; y < 22; y++)
                if (s.getRGB(x, y) == pen())
                    count++;
        assertTrue("text pixels: " + count, count > 50);
        // (150, 100) lies inside the 300×200 frame but away from the text, so it should be
        // background.
        assertNotEquals(pen(), s.getRGB(150, 100));
    }

    @Test
    public void scribbleDrawsWhileDragged() throws Exception {
        show(Scribble.class);
        assertNotEquals(pen(), surface().getRGB(35, 35));
        // Dispatched on the event thread with invokeAndWait, so both events are handled before the
        // capture: a press at (10, 10), then a drag to (60, 60).
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
                applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, 60, 60, 0, false));
            }
        });
        BufferedImage s = surface();
        // the line from the press to the drag point, and nothing beside it
        for (int i = 10; i <= 60; i += 25)
            assertEquals(pen(), s.getRGB(i, i));
        assertNotEquals(pen(), s.getRGB(35, 60));
    }
}
