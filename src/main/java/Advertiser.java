import java.applet.Applet;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class Advertiser extends Applet implements Runnable {

    static final String DISCLAIMER = "THIS APPLET HAS NOT TO BE USED ON COMMERCIAL SITES";
    static final String TITLE = "Advertiser applet - by Lena Marsh";
    static final String STATUS_TEXT = "Advertiser applet - by Lena Marsh";

    static final boolean FLAG_A = true;
    static final boolean FLAG_B = true;     // A & B must have the same value. Don't touch!

    // Effects codes for "Effect" parameter
    static final int SHUFFLE = -1;
    static final int SHUFFLE1 = -2;
    static final int SHUFFLE2 = -3;
    static final int SHUFFLE3 = -4;
    static final int NO_EFFECT = 0;

    // Default and max values
    static final int DEFAULT_PAUSE = 4000;
    static final int MAX_IMAGES = 100;

    Image[] images;             // Images to be shown in turn
    Image offImage;             // Off-screen image for buffering FX
    Graphics offscreen;         // Off-screen graphics context
    boolean transitioning = false;      // A transition is in progress

    String[] texts;             // Text inside the status bar
    URL[] links;                // urls to load
    String[] targets;           // Target windows for urls
    boolean hovering = false;   // true if the mouse is over the applet
    URL homeUrl;                // Url to load if user clicks on a non-banner area

    int[] order = new int[MAX_IMAGES];  // Show order
    MediaTracker tracker;       // The media tracker
    Thread thread;              // The thread
    int current;                // Current image
    int count;                  // Number of images loaded
    int next = -1;              // Image to be shown next

    int width;                  // Banner width
    int height;                 // Banner height
    int originX;                // Banner x origin
    int originY;                // Banner y origin
    int clipX;                  // x clipping area
    int clipY;                  // y clipping area
    int clipW;                  // clipping width
    int clipH;                  // clipping height
    /**
     * Also holds the split position in pixels during effects 11 and 12, which paint reads.
     */
    int slot;                   // A temp index
    int slideType;              // 11 = h-flip, 12 = v-flip
    Frame frame;                // The assigned frame in the browser

    static final String INFO = "Advertiser v1.1, by Lena Marsh, (C)1998";

    // Min millisecs between two images
    int pauseMillis = DEFAULT_PAUSE;

    // Effect num (1 - 14, or one of the shuffle codes)
    int effect = SHUFFLE;

    // A random number generator
    Random random = new Random();

    /**
     *  Initializes the applet
     */

    public void init () {
        int i;

        // Images section
        // It initializes the array of images...
        images = new Image[MAX_IMAGES];
        links = new URL[MAX_IMAGES];
        texts = new String[MAX_IMAGES];
        targets = new String[MAX_IMAGES];
        // ...and the media tracker
        tracker = new MediaTracker (this);

        // Get origin e dimensions
        originX = 0;
        originY = 0;
        width = size().width;
        height = size().height;

        // Initial clipping area (no clipping)
        clipX = originX;
        clipY = originY;
        clipW = width;
        clipH = height;

        // A generic URL
        homeUrl = null;
        try {
            homeUrl = new URL ("http://www.bannertoys.example/javatoys/advertiser/");
        } catch (MalformedURLException m) {}

        // Offscreen buffering stuff
        offImage = createImage (width, height);
        offscreen = offImage.getGraphics();

        // Read parameters
        // Min millisecs between images
        if (getParameter ("Pause") != null) {
            pauseMillis = Integer.valueOf (getParameter("Pause")).intValue();
        }

        // Transition effect
        if (getParameter ("Effect") != null) {
            try {
                // A non-numeric value leaves the default SHUFFLE unless it matches one of the
                // keywords below, compared without case.
                effect = Integer.valueOf (getParameter("Effect")).intValue();
            } catch (Exception e) {}
            if (getParameter("Effect").equalsIgnoreCase ("shuffle"))
                effect = SHUFFLE;
            if (getParameter("Effect").equalsIgnoreCase ("shuffle1"))
                effect = SHUFFLE1;
            if (getParameter("Effect").equalsIgnoreCase ("shuffle2"))
                effect = SHUFFLE2;
            if (getParameter("Effect").equalsIgnoreCase ("shuffle3"))
                effect = SHUFFLE3;
            if (getParameter("Effect").equalsIgnoreCase ("none"))
                effect = NO_EFFECT;
        }

        // Images to be loaded and shown (max MAX_IMAGES)
        for (i = 0; i < MAX_IMAGES; i++) {
            // count is the number of consecutive imageN parameters from image1; with image1,
            // image2 and image4 present, count is 2 and image4 is ignored. At most MAX_IMAGES are
            // read.
            if (getParameter ("image"+(i+1)) == null) break;    // Exit if image missing
        }
        count = i;      // Media count

        // Order option
        if (getParameter ("Order") != null) {
            if (getParameter ("Order").equalsIgnoreCase ("shuffle"))
                shuffleOrder (count);
        }

        // With Order set to shuffle, parameter set i is stored at slot order[i], and run shows
        // slots 0, 1, 2 in turn, so the display follows the permutation. For example order {2, 0,
        // 1} shows image2 first, then image3, then image1.
        for (i = 0; i < count; i++) {
            // Order option
            if (getParameter ("Order") != null) {
                if (getParameter ("Order").equalsIgnoreCase ("shuffle"))
                    slot = order[i];
                else
                    slot = i;
            } else
                slot = i;
            if (getParameter ("image"+(i+1)) == null) break;    // Exit if image missing

            images[slot] = getImage (getCodeBase(), getParameter ("image"+(i+1)));
            tracker.addImage (images[slot], slot);

            // If present, load the url
            if (getParameter ("url"+(i+1)) != null) {
                // An absolute URL is tried first, then the value is resolved against the page; if
                // both fail the link stays null, so the banner gets no hand cursor and clicks do
                // nothing.
                try {
                    links[slot] = new URL (getParameter ("url"+(i+1)));
                } catch (MalformedURLException ex) {
                    try {
                        links[slot] = new URL (getDocumentBase(), getParameter ("url"+(i+1)));
                    } catch (MalformedURLException e) {}
                }
            }

            // If present, show the text, else show the url
            if (getParameter ("text"+(i+1)) != null) {
                texts[slot] = getParameter ("text"+(i+1));
            } else if (getParameter ("url"+(i+1)) != null) {
                texts[slot] = getParameter ("url"+(i+1));
            }

            // If present, load target window
            if (getParameter ("win"+(i+1)) != null) {
                targets[slot] = getParameter ("win"+(i+1));
            }

        }

        System.out.println ("\n"+INFO+"\n");
        System.out.println ("http://www.bannertoys.example/javatoys/advertiser");
        System.out.println ("\n"+DISCLAIMER+"\n");

        // Get the parent Frame to change the cursor shape
        Component container = getParent();
        try {
            while (! (container instanceof Frame))
                container = container.getParent();
        } catch (NullPointerException ne) {
            System.out.println ("No Frame in Browser");
            this.stop();
        }
        // The assigned Frame
        frame = (Frame)container;
   }

    /**
     * Starts the applet 
     */
    
    public void start() {
        // Only one animation thread runs; since stop clears the field, a later start creates a
        // fresh one.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * Stops the applet 
     */
    
    public void stop() {
        if (thread != null) {
            thread.stop();
            thread = null;
        }
    }

    /**
     * Main thread
     */

    public void run() {
        // next is reset so the first image after start appears without a transition. The loop
        // never runs when no image parameters were given.
        current = 0;
        next = -1;

        // If there is something to show...
        while (thread != null && count > 0) {

            // Waits for the image (if still loading)
            try {
                // Blocks until loading of this slot has finished, with or without errors.
                tracker.waitForID(current);
            } catch (InterruptedException e) {}

            // Show a transition
            transition (effect);

            // Wait a while
            delay (pauseMillis);

            // Wrap around to the first image
            if (++current == count)
                current = 0;
        }
    }

    /**
     * Transition effect
     */
    
    public void transition (int effect) {

        int i;
        // Half sizes, taken before any effect changes width or height
        int halfW = width/2;
        int halfH = height/2;

        // Nothing shown yet: show the current image without a transition
        if (next == -1) {
            endFrame();
            return;
        }

        switch (effect) {

            // Shuffle codes are replaced by a concrete effect in this parameter only, so the field
            // keeps the shuffle code and the next transition draws again. SHUFFLE gives 1 to 13,
            // SHUFFLE1 1 to 4, SHUFFLE2 6 to 10, SHUFFLE3 11 to 14. A draw of 27 with SHUFFLE
            // gives 1 + 27 % 13 = 2.
            case SHUFFLE:   effect = 1 + abs(random.nextInt()) % 13;
                            break;

            case SHUFFLE1:  effect = 1 + abs(random.nextInt()) % 4;
                            break;

            case SHUFFLE2:  effect = 6 + abs(random.nextInt()) % 5;
                            break;

            case SHUFFLE3:  effect = 11 + abs(random.nextInt()) % 4;
                            break;
        }

        // Codes outside 1 to 14, including NO_EFFECT, match no case and go straight to endFrame,
        // so the image appears at once.
        switch (effect) {

            case 2:     // Open with horizontal expansion
                for (clipX = 0, clipY = 0, clipH = height, i = 0; i<=width; i += Math.max (1, width/25)) {
                    clipW = i;
                    repaint();
                    delay (8);
                }
                break;

            case 1:     // Open with centered expansion
                // The y and height formulas keep the opening rectangle in the banner's
                // proportions. For a 468 by 60 banner, halfW is 234, halfH 30 and the step 7; at i
                // = 119 the rectangle is 238 wide, starts at y 15 and is 30 high.
                for (i = 0; i <= halfW; i += Math.max (1, halfW/30)) {
                    clipX = halfW-i;
                    clipY = halfH-i*halfH/halfW;
                    clipW = i*2;
                    clipH = i*2*halfH/halfW;
                    repaint();
                    delay (7);
                }
                break;

            case 3:     // Open with vertical expansion
                for (clipX = 0, clipY = 0, clipW = width, i = 0; i<=height; i += Math.max (1, height/30)) {
                    clipH = i;
                    repaint();
                    delay (7);
                }
                break;

            case 4:     // Open with centered horizontal expansion
                for (clipY = 0, clipH = height, i = 0; i <= width/2; i += Math.max (1, width/2/30)) {
                    clipX = width/2-i;
                    clipW = i*2;
                    repaint();
                    delay (7);
                }
                break;

            case 5:     // Open with centered vertical expansion
                for (clipX = 0, clipW = width, i = 0; i <= height/2; i += Math.max (1, height/2/30)) {
                    clipY = height/2-i;
                    clipH = i*2;
                    repaint();
                    delay (7);
                }
                break;

            case 6:     // Open with centered border-aspect expansion
                int oldw2, oldh2, oldx, oldy;
                oldh2 = height; oldw2 = width; oldx = originX; oldy = originY;
                for (i = 0; i <= halfW; i += Math.max (1, halfW/21)) {
                    clipX = halfW-i;
                    clipY = halfH-i*halfH/halfW;
                    clipW = i*2;
                    clipH = i*2*halfH/halfW;
                    // paint draws the image at originX, originY with width and height, so setting
                    // them to the clip rectangle scales the whole image into it instead of
                    // revealing part of it. The saved values are restored after the loop, before
                    // endFrame reads them.
                    width=clipW; height=clipH; originX=clipX; originY=clipY;
                    repaint();
                    delay (10);
                }
                height = oldh2;
                width = oldw2;
                originY = oldy;
                originX = oldx;
                break;

            case 7:     // Open with horizontal expansion (pixel based)
                int oldw3 = width;
                for (clipX = 0, clipY = 0, clipH = height, i = 0; i<=oldw3; i += Math.max (1, oldw3/25)) {
                    width = i;
                    clipW = width;
                    repaint();
                    delay (9);
                }
                width = oldw3;
                break;

            case 8:     // Open with vertical expansion (pixel based)
                int oldh3 = height;
                for (clipX = 0, clipY = 0, clipW = width, i = 0; i<=oldh3; i += Math.max (1, oldh3/25)) {
                    height = i;
                    clipH = height;
                    repaint();
                    delay (9);
                }
                height = oldh3;
                break;

            case 9:     // Open with centered horizontal expansion (pixel based)
                clipY = 0; clipH = height;
                int oldw4 = width, oldx4 = originX;
                for (i = 0; i<=halfW; i += Math.max (1, halfW/21)) {
                    clipX = halfW-i;
                    clipW = i*2;
                    width = clipW;
                    originX = clipX;
                    repaint();
                    delay (10);
                }
                width = oldw4;
                originX = oldx4;
                break;

            case 10:    // Open with centered vertical expansion (pixel based)
                clipX = 0; clipW = width;
                int oldh4 = height, oldy4 = originY;
                for (i = 0; i <= halfH; i += Math.max (1, halfH/21)) {
                    clipY = halfH-i;
                    clipH = i*2;
                    height = clipH;
                    originY = clipY;
                    repaint();
                    delay (10);
                }
                height = oldh4;
                originY = oldy4;
                break;

            case 11:    // Open with horizontal flip
                // transitioning makes paint compose both images offscreen; it is cleared before
                // endFrame so the final repaint draws only the current image.
                transitioning = true;
                slideType = effect;
                for (slot = 0; slot <= width; slot += Math.max (1, width/20)) {
                    repaint();
                    delay (10);
                }
                transitioning = false;
                break;

            case 12:    // Open with vertical flip
                transitioning = true;
                slideType = effect;
                for (slot = 0; slot <= height; slot += Math.max (1, height/20)) {
                    repaint();
                    delay (10);
                }
                transitioning = false;
                break;

            case 13:    // Open with right shift
                clipY = 0; clipH = height;
                clipW = width;
                int oldox1 = originX;
                // Counts down from width so the image enters at the right edge and slides left
                // until its origin is back at 0.
                for (i = width; i >= 0; i -= Math.max (1, width/20)) {
                    clipX = i;
                    originX = i;
                    repaint();
                    delay (10);
                }
                originX = oldox1;
                break;

            case 14:    // Open with down shift
                clipX = 0; clipW = width;
                clipH = height;
                int oldoy1 = originY;
                for (i = height; i >= 0; i -= Math.max (1, height/20)) {
                    clipY = i;
                    originY = i;
                    repaint();
                    delay (10);
                }
                originY = oldoy1;
                break;

       }

        // Integer steps need not land on the full size, e.g. a 470-wide banner with step 18 stops
        // at 468, so endFrame resets the clip to the whole banner and draws the image completely.
        endFrame();
    }

    /**
     * Shows the current image in full and updates status bar and cursor
     */

    void endFrame() {
            clipX = originX;
            clipY = originY;
            clipW = width;
            clipH = height;
            repaint();
            // From here on next names the image on screen; transition and paint treat it as the
            // previous image once current advances. Status text and cursor are refreshed only
            // while hovering, since mouseEnter sets them on entry.
            next = current;

            // Updates status bar if mouse is inside
            if (hovering) {
                if (texts[next] != null)
                    showStatus(texts[next]);
                else
                    showStatus ("");
                // Updates mouse pointer over banners
                if (links[next] != null && frame != null)
                    frame.setCursor (Frame.HAND_CURSOR);
                else if (frame != null)
                    frame.setCursor (Frame.DEFAULT_CURSOR);

            }

    }

    /**
     * Paint method with clipping support
     */

    public synchronized void update (Graphics g) {
            // Overriding update skips the default background clear, so each repaint draws only
            // inside the clip rectangle and the area outside keeps the previous image; this is
            // what shows the old banner around the growing new one.
            g.clipRect (clipX, clipY, clipW, clipH);
            paint (g);
    }

    /**
     * Paint method
     */

    public void paint (Graphics g) {

        // If there is a transition
        if (transitioning && tracker.checkID (current) && next != -1) {
            // During a flip, current is the incoming image and next still holds the one last shown
            // in full, because endFrame copies current into next only after the transition. With
            // slot at 100 on a 468-wide banner, columns 0 to 99 get the new image squeezed into
            // 100 pixels and the old image fills the remaining 368.
            switch (slideType) {
                case 11:    // H-flip
                    offscreen.drawImage (images[current],0,0,slot,height,this);
                    offscreen.drawImage (images[next],slot,0,width-slot,height,this);
                    break;
                case 12:    // V-flip
                    offscreen.drawImage (images[current],0,0,width,slot,this);
                    offscreen.drawImage (images[next],0,slot,width,height-slot,this);
                    break;
            }
            g.drawImage (offImage, 0,0, this);     // drawImage using offImage
        }
        // Current image should be loaded
        else if (!transitioning && count > 0 && tracker.checkID (current)) {
            offscreen.drawImage(images[current], originX, originY, width, height, this);
            g.drawImage (offImage, 0,0, this);     // drawImage using offImage
        }
        // No image found, use the last recognized image
        else if (next != -1) {
            g.drawImage (images[next], originX, originY, width, height, this);
        }
        // First loading
        else {
            g.setFont (new Font ("Helvetica", Font.BOLD, 12));
            g.drawString (TITLE, 5, 20);
            g.drawString (DISCLAIMER, 5, 35);
            if (count > 0)
                g.drawString ("Loading graphics...", 5, 50);
            else
                g.drawString ("Nothing to load.", 5, 50);
        }
    }

    /**
     * Delay (or sleep, if you like) method
     */

    public void delay (long millis) {
        // An interruption just ends the pause early.
        try {
            Thread.sleep (millis);
        } catch (InterruptedException e) {}
    }

    /**
     * Mouse-down event
     */

    public boolean mouseDown (Event e, int x, int y) {
        // Before the first image is shown a click opens homeUrl; afterwards only a loaded banner
        // with a link opens it, in the winN target when one was given.
        if (next != -1) {
            if (tracker.checkID(next) && links[next] != null) {
                if (targets[next] != null)
                    getAppletContext().showDocument (links[next], targets[next]);
                else
                    getAppletContext().showDocument (links[next]);
            }
        } else {
            if (homeUrl != null)
                getAppletContext().showDocument (homeUrl);
        }
        return true;
    }

    /**
     * Mouse-enter event
     */

    public boolean mouseEnter (Event e, int x, int y) {
            // Updates status bar and mouse pointer
            if (next != -1) {
                if (links[next] != null && frame != null)
                    frame.setCursor (Frame.HAND_CURSOR);
                if (texts[next] != null)
                    showStatus(texts[next]);
                else
                    showStatus("");
            } else {
                showStatus(STATUS_TEXT);
            }
        hovering = true;
        return true;
    }

    /**
     * Mouse-leave event
     */

    public boolean mouseExit (Event e, int x, int y) {
        // Both flags are true, so this branch always runs.
        if (FLAG_A == FLAG_B) {
            showStatus("");
            hovering = false;
        }
        return true;
    }

    /**
     *  Information about the applet
     */

    public String getAppletInfo() {
        return INFO;
    }

    /**
     * Parameters info for Java-enabled browsers
     */

    public String[][] getParameterInfo() {
        String[][] info = {
             {"Effect", "integer or string", "transition effect (1 - 14 or \"shuffle[1-3]\" or \"none\")"},
             {"Order", "string", "banner order. Can be \"shuffle\" or missing to reflect the order of the applet parameters"},
             {"Pause", "long", "pause between banners (in millisecs)"},
             {"image1-n", "string", "gif or jpeg to show"},
             {"url1-n", "url", "url to load when the user clicks"},
             {"text1-n", "string", "text to display when the mouse enters this ad"},
             {"win1-n", "string", "target window or frame. If missing, current window is assumed."}
        };
        return info;
    }

    /**
     * Shuffle order
     */

    void shuffleOrder (int imageCount) {
        // Builds a permutation of 0 to imageCount-1 in order[0..imageCount-1] by drawing random
        // values and rejecting any already taken. Draws of 2, 2, 0, 1 with imageCount 3 give
        // {2, 0, 1}. With imageCount 0 nothing is written.
        int i;
        for (i = 0; i < imageCount;) {
            int value = abs (random.nextInt()) % imageCount;
            boolean exists = false;
            for (int k = 0; k < i; k++)
                if (order [k] == value) {
                    exists = true;
                    break;
                }
            if (!exists) order[i++] = value;
        }
    }

    /**
     * Integer absolute value
     */
    int abs (int i) {
        return (i>=0?i:-i);
    }
}
