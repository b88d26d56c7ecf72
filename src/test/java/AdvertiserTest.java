/*
 * Runs the Advertiser applet under JUnit inside a real AWT Frame, with a Host object acting as
 * both its stub and its context, so tests can feed it parameters and read back status messages and
 * opened documents. Each test calls init with name/value pairs, which builds a fresh Host,
 * attaches it, places the applet at 468x60 and runs its init; close stops the applet and disposes
 * every frame afterwards. Tests then read the applet's fields or call endFrame, transition and
 * update directly, or send mouse events through dispatchEvent. draws makes the applet's Random
 * predictable, and waitFor polls for state that the applet's own thread changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

public class AdvertiserTest {

    /**
     * The host's part: hands over parameters, a document base and a code base, and records what
     * showStatus and showDocument receive
     */
    static class Host implements AppletStub, AppletContext {
        /**
         * Filled by init from its name/value pairs; a name that was never passed reads as null
         * through getParameter.
         */
        Map<String, String> params = new HashMap<>();
        /**
         * Every showStatus string in call order; the hover test compares the whole list, so extra
         * or missing calls fail it.
         */
        List<String> status = new ArrayList<>();
        /**
         * One entry per showDocument call: the bare URL, or "URL in target" for the two-argument
         * form.
         */
        List<String> documents = new ArrayList<>();

        public boolean isActive () { return true; }
        public URL getDocumentBase () { return url ("http://localhost:8000/page/index.html"); }
        public URL getCodeBase () { return AdvertiserTest.class.getResource ("/"); }
        public String getParameter (String name) { return params.get (name); }
        public AppletContext getAppletContext () { return this; }
        public void appletResize (int width, int height) {}

        public AudioClip getAudioClip (URL url) { return null; }
        /**
         * Toolkit images load asynchronously, so tests that read pixels or depend on loaded
         * banners wait on applet.tracker first.
         */
        public Image getImage (URL url) { return Toolkit.getDefaultToolkit ().getImage (url); }
        public Applet getApplet (String name) { return null; }
        public Enumeration<Applet> getApplets () { return Collections.emptyEnumeration (); }
        public void showDocument (URL url) { documents.add (url.toString ()); }
        public void showDocument (URL url, String target) { documents.add (url + " in " + target); }
        public void showStatus (String status) { this.status.add (status); }
        public void setStream (String key, InputStream stream) {}
        public InputStream getStream (String key) { return null; }
        public Iterator<String> getStreamKeys () { return null; }
    }

    /**
     * Plain RGB with no alpha byte; it is compared against getRGB masked with 0xffffff.
     */
    static final int BLUE = 0x0000ff;

    /**
     * JUnit builds a new test instance per test, so each test starts with its own applet; tests
     * that need a seeded Random set it before init.
     */
    Advertiser applet = new Advertiser ();
    Host host;
    /**
     * Holds every frame init creates, so close disposes all of them even when a test calls init
     * several times.
     */
    List<Frame> frames = new ArrayList<>();

    /**
     * Puts the applet in a visible Frame at 468x60, as in a browser, and initializes it
     */
    void init (String... params) {
        host = new Host ();
        // Pairs are read two at a time; an odd count would throw ArrayIndexOutOfBoundsException on
        // params[i+1].
        for (int i = 0; i < params.length; i += 2)
            host.params.put (params[i], params[i+1]);
        // The stub goes in before init, so parameters and the document base are available while
        // the applet sets itself up.
        applet.setStub (host);
        Frame frame = new Frame ("Advertiser");
        frames.add (frame);
        frame.setLayout (null);
        frame.add (applet);
        // With a null layout these bounds stay as set; the effect test's expected clip
        // "0,0,468,60" and its corner pixels depend on this size.
        applet.setBounds (10, 40, 468, 60);
        frame.setSize (500, 120);
        frame.setVisible (true);
        applet.init ();
    }

    @After
    public void close () {
        applet.stop ();
        for (Frame frame : frames)
            frame.dispose ();
    }

    static URL url (String spec) {
        try {
            return new URL (spec);
        } catch (MalformedURLException e) {
            // A malformed URL here means a broken test, so it is rethrown unchecked, letting url
            // be called without a throws clause.
            throw new AssertionError (e);
        }
    }

    /**
     * A Random whose nextInt hands out the given draws in turn
     */
    static Random draws (int... values) {
        // Only nextInt() is overridden; the index wraps by modulo, so draws(-5) returns -5 on
        // every call and draws(2, 2, 0, 1) repeats its cycle.
        return new Random () {
            int i;
            public int nextInt () { return values[i++ % values.length]; }
        };
    }

    /**
     * Hands the applet a mouse event through the AWT's dispatch
     */
    void mouse (int id) {
        // The point (100, 30) lies inside the 468x60 banner: a single BUTTON1 click with no
        // modifiers.
        applet.dispatchEvent (new MouseEvent (applet, id, System.currentTimeMillis (), 0, 100, 30, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * What the applet's update draws
     */
    BufferedImage screen () {
        BufferedImage screen = new BufferedImage (468, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = screen.getGraphics ();
        // Calls update directly so it draws into this off-screen image instead of the frame.
        applet.update (g);
        g.dispose ();
        return screen;
    }

    static void waitFor (BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails with "timed out" once five seconds have passed without the
        // condition holding.
        long end = System.currentTimeMillis () + 5000;
        while (!condition.getAsBoolean ()) {
            assertTrue ("timed out", System.currentTimeMillis () < end);
            Thread.sleep (5);
        }
    }

    @Test
    public void parametersMakeTheBannerSet () {
        // Expected: sets 1 to 3 count and image5, after the missing image4, does not, so count is
        // 3; url3 gives no link, and absent texts fall back to the url string.
        init ("image1", "red.gif", "url1", "http://example.org/one", "text1", "One",
              "image2", "blue.gif", "url2", "two.html", "win2", "_blank",
              "image3", "red.gif", "url3", "nowhere:three",
              "image5", "blue.gif", "Pause", "1234");
        assertEquals (3, applet.count);
        assertNull (applet.images[3]);
        assertEquals ("http://example.org/one", String.valueOf (applet.links[0]));
        assertEquals ("http://localhost:8000/page/two.html", String.valueOf (applet.links[1]));
        assertNull (applet.links[2]);
        assertArrayEquals (new String[] {"One", "two.html", "nowhere:three"}, Arrays.copyOf (applet.texts, 3));
        assertArrayEquals (new String[] {null, "_blank", null}, Arrays.copyOf (applet.targets, 3));
        assertEquals (1234, applet.pauseMillis);
    }

    @Test
    public void effectIsANumberOrAKeyword () {
        // Keywords are matched regardless of case, and an empty value is expected to give SHUFFLE.
        String[] values = {"7", "ShUfFlE2", "NONE", ""};
        int[] effects = {7, Advertiser.SHUFFLE2, Advertiser.NO_EFFECT, Advertiser.SHUFFLE};
        for (int i = 0; i < values.length; i++) {
            // A fresh applet for each value, so one value's init cannot carry over into the next.
            applet = new Advertiser ();
            init ("Effect", values[i]);
            assertEquals (values[i], effects[i], applet.effect);
        }
    }

    @Test
    public void shuffledOrderPutsEachSetAtItsSlot () {
        // Set before init, because the order is drawn during init; expected order {2, 0, 1} puts
        // set 1's text at slot 2, set 2's at slot 0 and set 3's at slot 1.
        applet.random = draws (2, 2, 0, 1);
        init ("Order", "shuffle", "image1", "red.gif", "text1", "t1", "image2", "blue.gif", "text2", "t2",
              "image3", "red.gif", "text3", "t3");
        assertArrayEquals (new int[] {2, 0, 1}, Arrays.copyOf (applet.order, 3));
        assertArrayEquals (new String[] {"t2", "t3", "t1"}, Arrays.copyOf (applet.texts, 3));
    }

    @Test
    public void bannersRotateAndRestart () throws Exception {
        init ("image1", "red.gif", "image2", "blue.gif", "Effect", "none", "Pause", "50");
        applet.start ();
        // Kept so the test can check that stop ends this thread and that start then creates a new
        // one.
        Thread first = applet.thread;
        // With two banners and a 50 ms pause, next moves to 1 and then wraps back to 0.
        waitFor (() -> applet.next == 1);
        waitFor (() -> applet.next == 0);
        applet.stop ();
        first.join (2000);
        assertFalse (first.isAlive ());
        applet.start ();
        assertNotSame (first, applet.thread);
        assertTrue (applet.thread.isAlive ());
    }

    @Test
    public void everyEffectEndsWithTheWholeBanner () throws Exception {
        init ("image1", "red.gif", "image2", "blue.gif");
        // Both images must be fully loaded before pixels are compared.
        applet.tracker.waitForAll ();
        for (int effect = Advertiser.NO_EFFECT; effect <= 14; effect++) {
            // Shows the red set first, then moves to the blue set, so a blue screen proves the
            // transition finished.
            applet.current = 0;
            applet.endFrame ();
            applet.current = 1;
            applet.transition (effect);
            assertEquals ("effect " + effect, 1, applet.next);
            assertEquals ("effect " + effect, "0,0,468,60",
                    applet.clipX + "," + applet.clipY + "," + applet.clipW + "," + applet.clipH);
            BufferedImage screen = screen ();
            // Checking opposite corners shows the blue banner covers the whole 468x60 area.
            assertEquals ("effect " + effect, BLUE, screen.getRGB (0, 0) & 0xffffff);
            assertEquals ("effect " + effect, BLUE, screen.getRGB (467, 59) & 0xffffff);
        }

        // A shuffle code draws within its range: SHUFFLE3 with a draw of -5 gives 11 + 5 % 4
        applet.slideType = 0;
        applet.random = draws (-5);
        applet.transition (Advertiser.SHUFFLE3);
        assertEquals (12, applet.slideType);

        // A 16x16 banner, where every effect's step rounds down to 0, still gets through them all
        applet.width = applet.height = 16;
        // Run on a daemon thread with a 10-second join, so a hang fails the test instead of
        // blocking the run or the JVM's exit.
        Thread small = new Thread (() -> {
            for (int effect = 1; effect <= 14; effect++)
                applet.transition (effect);
        });
        small.setDaemon (true);
        small.start ();
        small.join (10000);
        assertFalse ("a 16x16 banner hangs", small.isAlive ());
    }

    @Test
    public void clickOpensTheBannersLink () throws Exception {
        init ("image1", "red.gif", "url1", "http://example.org/one",
              "image2", "blue.gif", "url2", "two.html", "win2", "_blank",
              "image3", "red.gif");
        applet.tracker.waitForAll ();
        // Expected to open the default link, because no banner has been shown yet.
        mouse (MouseEvent.MOUSE_PRESSED);
        // Set 1 opens its absolute URL, set 2 opens its resolved link in _blank, and set 3 has no
        // url, so it adds nothing.
        for (int i = 0; i < 3; i++) {
            applet.current = i;
            applet.endFrame ();
            mouse (MouseEvent.MOUSE_PRESSED);
        }
        assertEquals (Arrays.asList ("http://www.bannertoys.example/javatoys/advertiser/", "http://example.org/one",
                "http://localhost:8000/page/two.html in _blank"), host.documents);
    }

    @Test
    public void hoverShowsTextAndHandCursor () {
        init ("image1", "red.gif", "url1", "http://example.org/one", "text1", "One", "image2", "blue.gif");
        // Before any banner is shown, entering is expected to show STATUS_TEXT and leaving to
        // clear it.
        mouse (MouseEvent.MOUSE_ENTERED);
        mouse (MouseEvent.MOUSE_EXITED);
        applet.endFrame ();
        mouse (MouseEvent.MOUSE_ENTERED);
        assertEquals (Frame.HAND_CURSOR, applet.frame.getCursorType ());
        // Set 1 has no url, so showing it is expected to restore the default cursor and clear the
        // status.
        applet.current = 1;
        applet.endFrame ();
        assertEquals (Frame.DEFAULT_CURSOR, applet.frame.getCursorType ());
        assertEquals (Arrays.asList (Advertiser.STATUS_TEXT, "", "One", ""), host.status);
    }
}
