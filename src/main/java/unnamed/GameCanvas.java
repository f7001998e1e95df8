package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas.java
 * Full-screen canvas that queues key events and forwards them to the current screen
 */
public final class GameCanvas extends Canvas implements Runnable {
    
    private int heldTime; // how long key is held down
    private int repeatDelay; // time to hold key before firing repeated event
    private boolean keyHeld = false; // if key is currently held
    private long lastTime;

    // active screen
    public CanvasBase currentScreen = null;
    private static boolean paused = false; // set by pause(), cleared by resume()

    private int lastKeyCode = -50000;
    private int[] keyQueue = new int[100]; // buffer for key events
    private boolean[] keyDownQueue = new boolean[100];
    private volatile int head = 0;
    private volatile int tail = 0;  //end of the queue
    private Thread thread; // event loop thread
    private boolean stopFlag = false;
    public int screenWidth = 0; // screen width
    public int screenHeight = 0; // screen height
    
    /**
     * Starts the event loop thread at once, so run() can execute before currentScreen is set and
     * must tolerate a null screen.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        thread = new Thread(this);
        thread.start();
        currentScreen = null;
    }

    // main event loop
    public final void run() {
        // Baseline for held-key timing; updated after each handled press so the first repeat is
        // measured from the press itself.
        lastTime = System.currentTimeMillis();
        while (stopFlag == false) {
        try {
            // Drains every queued event before timing or painting, so several presses within one
            // 50 ms cycle are all handled in order.
            while (head != tail) {
                // handle pressed key
                if (keyDownQueue[head] == true) {
                    // A press arms repeat handling; a later release event in the queue clears it,
                    // whichever key was released.
                    keyHeld = true;
                    int key = keyQueue[head];
                    handleKey(key);
                } else {
                    // stops repeated key processing
                    keyHeld = false;
                }
                // remove processed event from queue
                head = (head + 1) % 100;
            }

            // handle held keys
            if (keyHeld) {
                // adds elapsed time and checks whether
                // the firing time has been reached
                heldTime += (System.currentTimeMillis() - lastTime);
                // Re-reading the clock here keeps the next increment relative to this cycle, so
                // elapsed time is never counted twice.
                lastTime = System.currentTimeMillis();
                // First repeat fires 700 ms after the press (set in handleKey); later repeats
                // every 300 ms.
                if (heldTime >= repeatDelay) {
                    // handle repeated key events
                    if (currentScreen!=null && paused == false) {
                        // Repeats always use the last pressed key, not the key in the current
                        // queue slot.
                        handleHeldKey(lastKeyCode);
                    }
                    heldTime = 0;
                    // set time for next setting
                    repeatDelay = 300;
                }
            }

            // repaints screen when dirty
            if (currentScreen != null &&
                    (currentScreen.animated == 1 ||
                    currentScreen.dirty))
            {
                // repaint canvas manually
                currentScreen.dirty = false;
                // serviceRepaints blocks until paint() finishes, so the next tick never overlaps a
                // paint in progress.
                repaint();
                serviceRepaints();
            }
            // wait before the next cycle
            Thread.sleep(50);

            // tick runs after the sleep, once per cycle, about every 50 ms plus the work done.
            if (currentScreen instanceof BaseScreen) {
                ((BaseScreen)currentScreen).tick();
            }
        } catch (InterruptedException te) {
            // stop the loop if interrupted
            stopFlag = true;
        } catch (Exception e) {
        }
    }
    }

    // handles key press events

    public final void keyPressed(int e) {
        // Ring buffer of 100 slots with no full check: the 101st unread event wraps tail onto head
        // and the queue reads as empty, dropping those events.
        keyQueue[tail] = e;
        keyDownQueue[tail] = true;
        tail = (tail + 1) % 100;
    }

    // handles key released events

    public final void keyReleased(int e) {
        // Releases share the same ring buffer so presses and releases stay in arrival order.
        keyQueue[tail] = e;
        keyDownQueue[tail] = false;
        tail = (tail + 1) % 100;
    }
    
    private void handleKey(int e) {

        // Both tests compare against the same value, so the first rewrite to -6 always wins and
        // the second block never runs.
        if (e == -123456) {
            e = -6;
        }
        if (e == -123456) {
            e = -7;
        }
        // set value for held keys
        lastKeyCode = e;

        // set time before repeated key events are sent
        heldTime = 0;
        // Longer initial delay than the 300 ms repeat interval, so a short tap does not repeat.
        repeatDelay = 700;

        if (currentScreen != null) {
            if (paused == false) {
                int action = 0;
                if (currentScreen instanceof BaseScreen &&
                        ((BaseScreen)currentScreen).keyRouter.active) {
                    try {
                        // getGameAction may throw for codes the device does not map; action then
                        // stays 0.
                        action = getGameAction(e);
                    } catch (Exception e2) { }
                    ((BaseScreen)currentScreen).keyRouter.route(e, action);
                    // Reset here as well because the early return skips the reset at the end.
                    lastTime = System.currentTimeMillis();
                    return;
                }
                // handle current screen
                currentScreen.keyPressed(e);
            } else {
                // screen is paused
                currentScreen.keyReleased(e);
            }
            lastTime = System.currentTimeMillis();
        }
    }

    // draws active screen

    public final void paint(Graphics g) {
        if (currentScreen != null) {
            // get screen dimensions
            if (screenWidth == 0) {
                // Size is read once on the first paint; later size changes are not picked up.
                screenWidth = getWidth();
                screenHeight = getHeight();
            }
            // display the screen
            currentScreen.paint(g);
        }
    }

    // changes the current screen to some thing new
    public final synchronized void setScreen(CanvasBase s) {
        // Clearing keyHeld stops repeats of a key pressed on the previous screen from reaching the
        // new one.
        keyHeld = false;
        paused = false;
        if (s instanceof BaseScreen) {
            // reset screen scroll
            ((BaseScreen)s).root.scrollToTop();
        }

        if (currentScreen instanceof BaseScreen) {
            // hide old dialogs
            ((BaseScreen)currentScreen).hideOverlay();

            // scroll to top of old screen
            ((BaseScreen)currentScreen).root.scrollToTop();

            // set active screen
            ((BaseScreen)currentScreen).setActive(false);
            if (s instanceof BaseScreen) {
                ((BaseScreen)s).setActive(true);
            }
        }

        // Asks for collection before the new screen lays out, while the old screen is being
        // released.
        System.gc();

        // set new screen
        currentScreen = s;

        // Forcing dirty makes the event loop repaint the new screen on its next cycle.
        if (currentScreen instanceof BaseScreen) {
            // initialize new screen
            ((BaseScreen)currentScreen).updateStatus();
            ((BaseScreen)currentScreen).dirty= true;

            // do screen layout
            if (((BaseScreen)currentScreen).needsLayout()) {
                ((BaseScreen)currentScreen).layout();
            }
        }
    }

    // a canvas that is no longer shown gets no release, so it holds no key
    protected void hideNotify() {
        keyHeld = false;
    }

    // pauses key handling of the current screen
    
    public static void pause() {
        // Static flag shared by every canvas; while set, key presses reach the screen as
        // keyReleased and repeats are skipped.
        paused = true;
    }

    // resume paused screen
    
    public static void resume() {
        paused = false;
    }

    /**
     * Same routing as handleKey, but ordinary screens receive keyRepeated instead of keyPressed.
     */
    private void handleHeldKey(int key) {
        int action = 0;

        if (currentScreen instanceof BaseScreen &&
                ((BaseScreen)currentScreen).keyRouter.active)
        {
            try {
                action = getGameAction(key);
            } catch (Exception e) { }

            ((BaseScreen)currentScreen).keyRouter.route(key, action);
        } else {
            // pass on repeated key
            currentScreen.keyRepeated(key);
        }
    }
}
