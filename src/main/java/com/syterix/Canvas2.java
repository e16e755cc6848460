/*
 * Drives a full-screen guide browser on a MIDP Canvas, where a numbered screen state decides what
 * paint draws and how input is read. Soft-key presses, game-action keys and touches all end in
 * handleAction, which sets held-key flags, moves the shared Selection index, or calls setScreen to
 * change state. setScreen first tears down the previous screen's call and link buttons, map
 * controls, sprite, timer and soft-key titles, then builds the next screen's buttons and layout
 * from MenuLoader data. Other classes reach the private fields through the package-static
 * accessors at the end, which take the canvas as their first argument. The soft buttons, title
 * bar, menu bar and scroll buttons come in through those setters and must be set before any input
 * or paint, since both dereference them without checks.
 */
package com.syterix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Colors;
import unnamed.MapView;
import unnamed.GuideController;
import unnamed.ImageScaler;
import unnamed.MenuLoader;
import unnamed.Section;
import unnamed.Selection;
import unnamed.TextBlock;

/**
 * screenState values used below: 0 splash with an enter button, 1 language list, 2 main menu, 3
 * submenu list, 4 text page, 5 text page with a map soft key, 6 map view, 7 map layer list, 8 a
 * two-choice screen whose soft keys use the "boton.si" and "boton.no" titles. The value -1 means
 * no screen has been set yet, which also makes the screen switches in handleAction and paint do
 * nothing.
 */
public final class Canvas2 extends Canvas {
    private static final int fontFace;
    /**
     * Holds -1 until the loading text is first painted; from then on it holds the canvas height as
     * seen at that paint.
     */
    public static int screenHeight;
    private static Font titleFont;
    public static final Font bodyFont;
    public static final Font captionFont;
    private static Font regularFont;
    private static Font smallFont;
    private static final Font textFont;
    private static final Font boldFont;
    /**
     * Raw key codes compared in keyPressed and keyReleased to detect the two soft keys; the
     * constructor may replace the defaults.
     */
    public int leftKeyCode;
    public int rightKeyCode;
    /**
     * fireHeld, upHeld and downHeld are set by handleAction and cleared together by clearKeys, so
     * they last from a press until the next release or touch end.
     */
    private boolean fireHeld;
    private boolean upHeld;
    private boolean downHeld;
    /**
     * leftHeld and rightHeld are set only in keyPressed when the matching soft button is enabled,
     * and cleared only in keyReleased on the same key code.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    private GuideController listener;
    private int screenState;
    private Image logoImage;
    private Image screenImage;
    /**
     * While true, paint draws the title banner, text and logo over the splash image on screen 0;
     * clearIntro turns it off.
     */
    private boolean introShown;
    private TitleBar statusBar;
    /**
     * Everything here is drawn after the screen content, so each element must implement Drawable
     * or paint fails on the cast. Elements that are also Clickable receive pointer presses, and
     * the first one whose contains() matches wins.
     */
    private Vector overlays;
    private boolean loading;
    private boolean ready;
    private Button[] buttons;
    /**
     * Main-menu rows are kept here with cachedLanguage so that returning to screen 2 in the same
     * language reuses them instead of reloading icons and labels.
     */
    private Button[] cachedButtons;
    private int cachedLanguage;
    private Button leftButton;
    private Button rightButton;
    private MenuBar scroller;
    private ScrollButtons scrollBar;
    private Sprite sprite;
    /**
     * The page shown on screens 4 and 5; paint wraps its entries into lines lazily, and its cursor
     * marks the entry at the top of the visible text.
     */
    private TextBlock currentItem;
    private MapView mapView;
    private int scrollOffset;
    /**
     * One-based number of the first text line shown on a page; setScreen resets it to 1 and
     * setFirstLine changes it.
     */
    private int firstLine;
    private int lineHeight;
    private int itemCount;
    /**
     * Bit flags for a pending page action: 0x80 and 0x100 lead to openLink(2, ...), and 0x200 to
     * openLink(1, ...), with the value taken from the cursor entry. paint sets 128 or 512 when a
     * call or link entry reaches the top line.
     */
    private int pendingFlags;
    private boolean paged;
    /**
     * listTop is the y of the first list row, listHeight the clip height rounded down to whole
     * rows, and visibleCount how many rows fit in it.
     */
    private int listTop;
    private int listHeight;
    private int visibleCount;
    private Image pointerImage;
    private MapControls mapControls;
    private int lineCount;
    private Button callButton;
    private Button linkButton;
    /**
     * Milliseconds since the epoch at which the call or link button was last shown; read only
     * through getLastTouch.
     */
    private long lastTouch;
    /**
     * The map area: offsets and size from computeLayout, used by setScreen to centre the map
     * controls.
     */
    private int offsetX;
    private int offsetY;
    private int mapWidth;
    private int mapHeight;
    public static boolean pointerEvents;
    private Clickable pressedItem;
    /**
     * The game action held by a touch on a map border zone, or -1; pointerReleased clears it and
     * the held keys.
     */
    private int touchAction;
    private int clipX;
    private int clipY;
    private int clipHeight;
    private int clipWidth;
    private Timer timer;
    private boolean running;
    private boolean dirty;
    /**
     * action is the last game action given to handleAction, or 0 after clearKeys; syncActionState
     * copies it into lastAction and raises dirty when it changed.
     */
    private int action;
    private int lastAction;
    private InputHandler animator;
    /**
     * Handed out through getLock; this class never synchronises on it itself.
     */
    private Object lock;
    
    static {
        // Every font shares the device default face, and only style and size differ; textFont and
        // boldFont below are aliases of regularFont and bodyFont.
        fontFace = Font.getDefaultFont().getFace();
        screenHeight = -1;
        titleFont = Font.getFont(fontFace, Font.STYLE_BOLD, Font.SIZE_LARGE);
        bodyFont = Font.getFont(fontFace, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        captionFont = Font.getFont(fontFace, Font.STYLE_BOLD, Font.SIZE_SMALL);
        regularFont = Font.getFont(fontFace, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(fontFace, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        textFont = regularFont;
        boldFont = bodyFont;
        pointerEvents = false;
    }
    
    /**
     * Only the fields that must hold before the first setScreen are set here; the soft buttons,
     * title bar, menu bar and scroll buttons stay null until their static setters are called.
     */
    public Canvas2(final GuideController listener) {
        this.leftKeyCode = -6;
        this.rightKeyCode = -7;
        this.fireHeld = false;
        this.upHeld = false;
        this.downHeld = false;
        this.screenState = -1;
        this.cachedLanguage = -1;
        this.touchAction = -1;
        this.dirty = true;
        this.lock = new Object();
        // Full-screen mode gives the canvas the whole display, so the soft keys are drawn by the
        // leftButton and rightButton objects rather than by the system.
        this.setFullScreenMode(true);
        this.loading = true;
        this.listener = listener;
        boolean platformKeys = false;
        // The static copy is overwritten by every canvas built, so it reflects the most recently
        // built one.
        Canvas2.pointerEvents = this.hasPointerEvents();
        // Motorola handsets use other soft key codes
        try {
            // Each probe swallows ClassNotFoundException, so a missing class only leaves
            // platformKeys false and the next probe runs.
            if (Class.forName("com.motorola.graphics.j3d") != null) {
                platformKeys = true;
            }
        }
        catch (ClassNotFoundException ex) {}
        try {
            if (!platformKeys && Class.forName("com.motorola.funlight.FunLight") != null) {
                platformKeys = true;
            }
        }
        catch (ClassNotFoundException ex2) {}
        try {
            if (!platformKeys && Class.forName("com.motorola.pim.Contact") != null) {
                platformKeys = true;
            }
        }
        catch (ClassNotFoundException ex3) {}
        if (!platformKeys) {
            // The property may be absent, in which case it comes back null and the default key
            // codes stay.
            final String platform = System.getProperty("microedition.platform");
            if (platform != null && platform.toLowerCase().indexOf("motorola") != -1) {
                platformKeys = true;
            }
        }
        if (platformKeys) {
            this.leftKeyCode = -21;
            this.rightKeyCode = -22;
        }
        // The configuration must be loaded before buildLanguageOrder, which fills the language
        // order used to build the screen 1 rows.
        MenuLoader.loadConfig();
        MenuLoader.buildLanguageOrder();
        this.overlays = new Vector();
        this.animator = new InputHandler(this);
        // The worker thread starts last, after overlays and animator exist, and it receives this
        // canvas before the constructor returns.
        new Thread(new UpdateWorker(this), "ScrollerThread").start();
    }
    
    /**
     * Builds the first screen on a background thread; once markReady has set ready, further calls
     * do nothing.
     */
    public final void startAnimation() {
        if (!this.ready) {
            new Thread(new ScreenInitializer(this), "sta0").start();
        }
    }
    
    /**
     * Ends a touch: a press that hit a clickable overlay, or a held map border zone on screen 6,
     * clears the held game keys and repaints, which stops the repeated scrolling started in
     * pointerPressed.
     */
    protected final void pointerReleased(final int x, final int y) {
        if (this.pressedItem != null) {
            this.clearKeys();
        }
        if (this.touchAction >= 0 && this.screenState == 6) {
            this.clearKeys();
            this.touchAction = -1;
        }
    }
    
    /**
     * Touch handling in priority order: soft buttons, then list rows or map zones, then clickable
     * overlays. A soft button press returns at once, and so does a list-row hit.
     */
    protected final void pointerPressed(final int x, final int y) {
        this.pressedItem = null;
        // The soft key is sent as a press followed at once by a release, so leftHeld or rightHeld
        // lasts only for this one handleAction call.
        if (this.leftButton.contains(x, y)) {
            this.keyPressed(this.leftKeyCode);
            this.keyReleased(this.leftKeyCode);
            return;
        }
        if (this.rightButton.contains(x, y)) {
            this.keyPressed(this.rightKeyCode);
            this.keyReleased(this.rightKeyCode);
            return;
        }
        boolean isList = false;
        switch (this.screenState) {
            case 1:
            case 2:
            case 3:
            case 7: {
                isList = true;
                break;
            }
        }
        if (isList) {
            int offset = 0;
            // Uses the same scroll offset as paint so that hit tests match what is drawn. Example:
            // with visibleCount 5 and index 7, the list is shifted up by 3 rows, so the offset is
            // -3 * middleHeight.
            if (this.visibleCount < this.buttons.length && Selection.getIndex() - (this.visibleCount - 1) > 0) {
                offset = -(Selection.getIndex() - (this.visibleCount - 1)) * this.scroller.middleHeight;
            }
            // Every row is tested and the first hit selects it, then fires; the row index becomes
            // the Selection index, matching the order of the buttons array.
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i].hitTest(x, y, 2, this.scroller.image, offset)) {
                    Selection.setIndex(i);
                    this.handleAction(FIRE);
                    this.clearKeys();
                    return;
                }
            }
        }
        else if (this.screenState == 6) {
            // the map screen is split into border zones for scrolling and a center zone for selecting
            final int left = this.getWidth() / 10;
            // The zone edges are fractions of the screen. For 240x320 they are left 24, innerLeft
            // 96, innerRight 144 and right 216 in x, and top 32, innerTop 128, innerBottom 192 in
            // y, with bottom at 288 minus the soft-key bar height.
            final int innerLeft = this.getWidth() * 2 * 2 / 10;
            final int innerRight = this.getWidth() * 6 / 10;
            final int right = this.getWidth() * 9 / 10;
            final int top = this.getHeight() / 10;
            final int innerTop = this.getHeight() * 2 * 2 / 10;
            final int innerBottom = this.getHeight() * 6 / 10;
            final int bottom = this.getHeight() * 9 / 10 - this.rightButton.getBarHeight();
            // The border tests run first and each excludes the corners, so a touch in a corner or
            // between the border and centre zones does nothing here. Border actions stay held in
            // touchAction until the touch is released.
            if (x < left && y > top && y < bottom) {
                this.handleAction(LEFT);
                this.touchAction = LEFT;
            }
            else if (x > right && y > top && y < bottom) {
                this.handleAction(RIGHT);
                this.touchAction = RIGHT;
            }
            else if (y < top && x > left && x < right) {
                this.handleAction(UP);
                this.touchAction = UP;
            }
            else if (y > bottom && x > left && x < right) {
                this.handleAction(DOWN);
                this.touchAction = DOWN;
            }
            else if (x > innerLeft && x < innerRight && y > innerTop && y < innerBottom) {
                this.touchAction = -1;
                this.handleAction(FIRE);
                this.clearKeys();
            }
        }
        // Overlays are checked even after a map-zone touch, because that branch does not return; a
        // matching Clickable sends its own state as the action.
        final Vector items = this.overlays;
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            final Object item = items.elementAt(i);
            if (item instanceof Clickable && ((Clickable)item).contains(x, y)) {
                this.pressedItem = (Clickable)item;
                this.handleAction(((Clickable)item).getState());
                return;
            }
        }
    }
    
    /**
     * A soft key counts only while its button is enabled, and is passed on as Integer.MAX_VALUE,
     * which matches no game-action case, so the held soft-key flag alone drives the screen logic.
     * Other keys are mapped to Canvas game actions.
     */
    public final void keyPressed(final int keyCode) {
        if (keyCode == this.leftKeyCode && this.leftButton.isEnabled()) {
            this.leftHeld = true;
            this.handleAction(Integer.MAX_VALUE);
            return;
        }
        if (keyCode == this.rightKeyCode && this.rightButton.isEnabled()) {
            this.rightHeld = true;
            this.handleAction(Integer.MAX_VALUE);
            return;
        }
        this.handleAction(this.getGameAction(keyCode));
    }
    
    /**
     * Central input dispatcher for keys and touches. It records the action, marks up, down or fire
     * as held, then acts according to screenState, and always repaints at the end.
     */
    private void handleAction(final int action) {
        this.action = action;
        switch (action) {
            case UP: {
                this.upHeld = true;
                break;
            }
            case DOWN: {
                this.downHeld = true;
                break;
            }
            case FIRE: {
                this.fireHeld = true;
                break;
            }
        }
        switch (this.screenState) {
            case 0: {
                if (this.leftHeld || this.fireHeld) {
                    this.setScreen(1);
                    break;
                }
                if (this.rightHeld) {
                    this.listener.quit();
                    break;
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 7: {
                // On list screens the back key pops one Selection level: the main menu goes to
                // languages, a submenu goes up to the main menu or its parent, and the layer list
                // returns to the map.
                if (this.rightHeld && this.screenState == 2) {
                    Selection.pop();
                    Selection.setIndex(0);
                    this.setScreen(1);
                }
                else if (this.rightHeld && this.screenState == 3) {
                    Selection.pop();
                    if (Selection.isAtRoot()) {
                        this.setScreen(2);
                    }
                    else {
                        this.setScreen(3);
                    }
                }
                else if (this.rightHeld && this.screenState == 7) {
                    Selection.pop();
                    this.setScreen(6);
                }
                else if (this.upHeld) {
                    // Moving up from the first row wraps to the last. Example with 6 buttons:
                    // index 0 becomes -1, which is then set to 5.
                    Selection.setIndex(Selection.getIndex() - 1);
                    if (Selection.getIndex() < 0) {
                        Selection.setIndex(this.buttons.length - 1);
                    }
                    // The highlight bar is placed at the row's unscrolled y; paint adds the same
                    // negative offset to both the bar and the rows.
                    this.scroller.setOffsetY(this.listTop + Selection.getIndex() * this.scroller.middleHeight);
                    if (this.paged) {
                        // The scroll arrows light up only on paged lists: up once the selection is
                        // beyond the first page, and down until the last item is selected.
                        this.scrollBar.upPressed = (Selection.getIndex() > this.visibleCount - 1);
                        this.scrollBar.downPressed = (this.paged && Selection.getIndex() != this.itemCount - 1);
                    }
                }
                else if (this.downHeld) {
                    Selection.setIndex(Selection.getIndex() + 1);
                    // Moving down from the last row wraps to index 0.
                    if (Selection.getIndex() >= this.buttons.length) {
                        Selection.setIndex(0);
                    }
                    if (this.paged) {
                        this.scrollBar.upPressed = (Selection.getIndex() > this.visibleCount - 1);
                        this.scrollBar.downPressed = (this.paged && Selection.getIndex() != this.itemCount - 1);
                    }
                    this.scroller.setOffsetY(this.listTop + Selection.getIndex() * this.scroller.middleHeight);
                }
                else if (this.fireHeld || this.leftHeld) {
                    switch (this.screenState) {
                        case 1: {
                            // The chosen row's id is the language index, not the row position,
                            // because screen 1 lists languages in languageOrder order.
                            MenuLoader.languageIndex = this.buttons[Selection.getIndex()].getId();
                            RecordStore open = null;
                            DataOutputStream dataOutputStream = null;
                            ByteArrayOutputStream byteArrayOutputStream = null;
                            try {
                                // The store is opened without creating it, and record 1 is
                                // overwritten, so both must already exist. A RecordStoreException
                                // is printed, and the new language still applies for this session.
                                open = RecordStore.openRecordStore("gazx0.pro", false);
                                byteArrayOutputStream = new ByteArrayOutputStream();
                                (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(MenuLoader.languageIndex);
                                dataOutputStream.flush();
                                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                                open.setRecord(1, byteArray, 0, byteArray.length);
                            }
                            catch (RecordStoreException ex) {
                                ex.printStackTrace();
                            }
                            catch (IOException ex2) {}
                            finally {
                                if (dataOutputStream != null) {
                                    try {
                                        dataOutputStream.close();
                                    }
                                    catch (IOException ex3) {}
                                }
                                if (byteArrayOutputStream != null) {
                                    try {
                                        byteArrayOutputStream.close();
                                    }
                                    catch (IOException ex4) {}
                                }
                                if (open != null) {
                                    try {
                                        open.closeRecordStore();
                                    }
                                    catch (RecordStoreException ex5) {}
                                }
                            }
                            // The language order and the default selection are recomputed for the
                            // new language before the main menu is built.
                            MenuLoader.buildLanguageOrder();
                            Selection.setIndex(Selection.defaultIndex);
                            this.setScreen(2);
                            break;
                        }
                        case 2: {
                            // The row's type chooses the action: 0 opens the target submenu, 1
                            // loads a text page, 5 and 6 hand a "url" or "tel" string to openLink
                            // with codes 1 and 2, and 8 goes to screen 8. Other types do nothing.
                            switch (this.buttons[Selection.getIndex()].getType()) {
                                case 0: {
                                    Selection.push(this.buttons[Selection.getIndex()].getTarget());
                                    this.setScreen(3);
                                    break;
                                }
                                case 1: {
                                    this.currentItem = MenuLoader.loadPoint("menu_principal", this.buttons[Selection.getIndex()].getId());
                                    this.setScreen(4);
                                    break;
                                }
                                case 5: {
                                    this.listener.openLink(1, MenuLoader.getItemString("menu_principal", this.buttons[Selection.getIndex()].getId(), "url"));
                                    break;
                                }
                                case 6: {
                                    this.listener.openLink(2, MenuLoader.getItemString("menu_principal", this.buttons[Selection.getIndex()].getId(), "tel"));
                                    break;
                                }
                                case 8: {
                                    this.setScreen(8);
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            // A submenu can be empty, in which case fire does nothing, since
                            // setScreen then leaves the select soft key disabled too.
                            if (this.buttons != null && this.buttons.length > 0) {
                                switch (this.buttons[Selection.getIndex()].getType()) {
                                    case 0: {
                                        Selection.push(this.buttons[Selection.getIndex()].getTarget());
                                        this.setScreen(3);
                                        break;
                                    }
                                    case 1: {
                                        this.currentItem = MenuLoader.loadMenuPoint(Selection.getCurrent(), this.buttons[Selection.getIndex()].getId());
                                        this.setScreen(4);
                                        break;
                                    }
                                    case 3: {
                                        this.currentItem = MenuLoader.loadMenuPoint(Selection.getCurrent(), this.buttons[Selection.getIndex()].getId());
                                        this.setScreen(5);
                                        break;
                                    }
                                    case 4: {
                                        // The loading text stays up until the thread started here
                                        // changes state; paint skips the loading branch only on
                                        // screen 6.
                                        this.loading = true;
                                        new Thread(new MapLoader(this), "map").start();
                                        break;
                                    }
                                    case 5: {
                                        this.listener.openLink(1, MenuLoader.getMenuItemString(Selection.getCurrent(), this.buttons[Selection.getIndex()].getId(), "url"));
                                        break;
                                    }
                                    case 6: {
                                        this.listener.openLink(2, MenuLoader.getMenuItemString(Selection.getCurrent(), this.buttons[Selection.getIndex()].getId(), "tel"));
                                        break;
                                    }
                                    case 7: {
                                        // The download request gets the current language code, the
                                        // options of the selected item, and the download list of
                                        // its target. A MIDletStateChangeException from the midlet
                                        // is ignored.
                                        final String s = MenuLoader.languageCodes[MenuLoader.languageIndex];
                                        final String[] menuOptions = MenuLoader.getMenuOptions(Selection.getCurrent(), this.buttons[Selection.getIndex()].getId());
                                        final String[][] downloads = MenuLoader.getDownloads(this.buttons[Selection.getIndex()].getTarget());
                                        try {
                                            ((MainMidlet)this.listener.getMidlet()).open(s, menuOptions, downloads);
                                        }
                                        catch (MIDletStateChangeException ex6) {}
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 7: {
                            // Fire on a layer row flips that layer: it is disabled when on and
                            // enabled when off.
                            if (this.mapView.isLayerOn(this.buttons[Selection.getIndex()].getType())) {
                                this.mapView.disableLayer(this.buttons[Selection.getIndex()].getType());
                                break;
                            }
                            this.mapView.enableLayer(this.buttons[Selection.getIndex()].getType());
                            break;
                        }
                    }
                }
                break;
            }
            case 4:
            case 5: {
                // Fire on a page hides both action buttons and runs the pending action, if any.
                // Each branch clears its own flag bit and a matching low bit (0xFFFFFF7F clears
                // 0x80 and 0xFFFFFFFE clears 0x1), so one press runs one action.
                if (this.fireHeld) {
                    this.linkButton.setVisible(false);
                    this.callButton.setVisible(false);
                    if ((this.pendingFlags & 0x80) != 0x0) {
                        this.pendingFlags &= 0xFFFFFF7F;
                        this.pendingFlags &= 0xFFFFFFFE;
                        this.listener.openLink(2, this.currentItem.getEntry(this.currentItem.getCursor()).getValue());
                    }
                    else if ((this.pendingFlags & 0x200) != 0x0) {
                        this.pendingFlags &= 0xFFFFFDFF;
                        this.pendingFlags &= 0xFFFFFFFD;
                        this.listener.openLink(1, this.currentItem.getEntry(this.currentItem.getCursor()).getValue());
                    }
                    else if ((this.pendingFlags & 0x100) != 0x0) {
                        this.pendingFlags &= 0xFFFFFEFF;
                        this.pendingFlags &= 0xFFFFFFFB;
                        this.listener.openLink(2, this.currentItem.getEntry(this.currentItem.getCursor()).getValue());
                    }
                }
                else if (this.rightHeld) {
                    // The page is dropped and a collection is requested before the list screen is
                    // rebuilt.
                    this.currentItem = null;
                    Runtime.getRuntime().gc();
                    // A page of the main menu goes back to the main menu.
                    this.setScreen(Selection.isAtRoot() ? 2 : 3);
                }
                else if (this.leftHeld && this.screenState == 5) {
                    // The map soft key exists only on screen 5; the map is prepared on its own
                    // thread while the loading text is shown.
                    this.loading = true;
                    new Thread(new MapTask(this), "map").start();
                }
                break;
            }
            case 6: {
                // Leaving the map drops the MapView before rebuilding the submenu list, so its
                // images can be collected.
                if (this.rightHeld) {
                    this.mapView = null;
                    Runtime.getRuntime().gc();
                    this.setScreen(3);
                    break;
                }
                if (this.leftHeld) {
                    // The layer list is pushed as a Selection level named "capas", which the back
                    // key on screen 7 pops again.
                    Selection.push("capas");
                    this.setScreen(7);
                    break;
                }
                if (this.fireHeld) {
                    // The selected point is a pair of strings, a menu name and a row index, where
                    // "-1" means no point is selected.
                    final String[] point = this.mapView.getSelectedPoint();
                    if (!point[1].equals("-1")) {
                        Selection.push(point[0]);
                        Selection.setIndex(Integer.parseInt(point[1]));
                        this.mapView = null;
                        Runtime.getRuntime().gc();
                        // setScreen(3) must run first so that buttons holds the rows of the pushed
                        // menu; the page is then loaded from the row at the given index and shown
                        // as screen 5.
                        this.setScreen(3);
                        this.currentItem = MenuLoader.loadMenuPoint(Selection.getCurrent(), this.buttons[Selection.getIndex()].getId());
                        this.setScreen(5);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 8: {
                if (this.leftHeld) {
                    // The left key passes two strings from MenuLoader to the listener's
                    // showScreen, and the right key returns to the main menu.
                    this.listener.showScreen(MenuLoader.getString("exit"), MenuLoader.getGlobalString("web"));
                    break;
                }
                if (this.rightHeld) {
                    this.setScreen(2);
                    break;
                }
                break;
            }
        }
        this.repaint();
    }
    
    /**
     * Releasing a soft key clears only its own held flag; any release also clears the game-action
     * flags and repaints.
     */
    public final void keyReleased(final int keyCode) {
        if (keyCode == this.leftKeyCode) {
            this.leftHeld = false;
            this.clearKeys();
            return;
        }
        if (keyCode == this.rightKeyCode) {
            this.rightHeld = false;
            this.clearKeys();
            return;
        }
        this.getGameAction(keyCode);
        this.clearKeys();
    }
    
    /**
     * Resets the game-action state to 0, so the next syncActionState sees a change and marks the
     * canvas dirty.
     */
    private void clearKeys() {
        this.action = 0;
        this.upHeld = false;
        this.downHeld = false;
        this.fireHeld = false;
        this.repaint();
    }
    
    /**
     * Each frame clears the screen to white (0xFFFFFF) and draws the background sprite, then the
     * content of the current state, then the overlays, and finally the scroll buttons on top.
     */
    protected final void paint(final Graphics graphics) {
        // While loading, only the text is drawn, except on the map screen, whose paint also clears
        // loading.
        if (this.loading && this.screenState != 6) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setFont(Canvas2.titleFont);
            graphics.setColor(3831236);
            // The message is chosen by languageIndex from five fixed strings, so the index must
            // stay within 0 to 4 while loading is shown.
            graphics.drawString(new String[] { "Cargando", "Loading", "A carregar", "Chargement", "...wird geladen" }[MenuLoader.languageIndex], this.getWidth() / 2, this.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
            Canvas2.screenHeight = this.getHeight();
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.sprite != null) {
            // The background is anchored bottom-right, 20 pixels above the bottom edge.
            this.sprite.drawOffset(graphics, this.getWidth(), this.getHeight() - 20);
        }
        switch (this.screenState) {
            case 0: {
                if (this.screenImage == null) {
                    return;
                }
                graphics.drawImage(this.screenImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (!this.introShown) {
                    final Font titleFont = Canvas2.titleFont;
                    final Font captionFont = Canvas2.captionFont;
                    graphics.setColor(3831236);
                    // The banner sits 60 pixels plus one soft-key font height above the screen
                    // centre, and is one title-font line tall.
                    final int bannerY = this.getHeight() / 2 - this.leftButton.getFont().getHeight() - 60;
                    graphics.fillRect(0, bannerY, this.getWidth(), titleFont.getHeight());
                    graphics.setFont(titleFont);
                    graphics.setColor(16777215);
                    int descent;
                    // The title's descent is used both as the left inset and as the gap above the
                    // body text. A font with no descent falls back to an inset of 4 and no gap.
                    int textX = descent = titleFont.getHeight() - titleFont.getBaselinePosition();
                    if (descent <= 0) {
                        descent = 0;
                        textX = 4;
                    }
                    graphics.drawString(MenuLoader.getString("mensaje_inicial.titulo"), textX, bannerY + titleFont.getHeight() - descent, Graphics.BASELINE | Graphics.LEFT);
                    final int boxY = bannerY + titleFont.getHeight();
                    // The white box holds two caption lines plus the logo. Example: caption height
                    // 14 and logo height 40 give logoY = boxY + 48 and a box height of 68.
                    final int logoY = boxY + captionFont.getHeight() * 2 + this.logoImage.getHeight() / 2;
                    final int boxHeight = logoY + this.logoImage.getHeight() / 2 - boxY;
                    graphics.setColor(16777215);
                    graphics.fillRect(0, boxY, this.getWidth(), boxHeight);
                    graphics.setColor(3831236);
                    graphics.setFont(captionFont);
                    final int textY = boxY + textX;
                    graphics.drawString(MenuLoader.getString("mensaje_inicial.texto"), this.getWidth() / 2, textY, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", this.getWidth() / 2, textY + captionFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(this.logoImage, this.getWidth() / 2, logoY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 7: {
                // Rows below the visible window push the list up. Example: visibleCount 5 and
                // index 7 give 3 hidden rows.
                final int hiddenRows = Selection.getIndex() - (this.visibleCount - 1);
                int offset = 0;
                if (hiddenRows > 0) {
                    offset = -hiddenRows * this.scroller.middleHeight;
                }
                this.saveClip(graphics);
                // Drawing is clipped to the list area so that scrolled rows do not cover the title
                // bar or soft keys; the previous clip is restored after.
                graphics.setClip(0, this.listTop, this.getWidth(), this.listHeight);
                if (this.buttons != null && this.buttons.length > 0) {
                    this.scroller.drawAt(graphics, offset);
                    for (int i = 0; i < this.buttons.length; ++i) {
                        // On the layer list, rows whose layer is on are drawn in the highlight
                        // colour; the row index is used as the layer index.
                        if (this.screenState == 7) {
                            if (this.mapView.isLayerOn(i)) {
                                this.buttons[i].draw(graphics, 0, offset, Colors.highlight);
                            }
                            else {
                                this.buttons[i].draw(graphics, 0, offset);
                            }
                        }
                        else {
                            this.buttons[i].draw(graphics, 0, offset);
                        }
                    }
                }
                this.restoreClip(graphics);
                break;
            }
            case 4:
            case 5: {
                this.saveClip(graphics);
                // Text starts one pixel above the sprite's content top, and the text width leaves
                // room for the scroll buttons.
                int lineY = this.sprite.getContentTop() - 1;
                final int textWidth = this.getWidth() - 2 - this.scrollBar.buttonWidth;
                final int areaWidth = this.getWidth() - this.scrollBar.buttonWidth;
                // The clip height is the screen height minus the title bar and one soft-key font
                // height.
                graphics.setClip(2, lineY, textWidth, this.getHeight() - this.statusBar.height - this.rightButton.getFont().getHeight());
                graphics.setColor(3831236);
                graphics.setFont(Canvas2.textFont);
                // The line height is set from outside; at 0 every line would be drawn at the same y.
                int line = 0;
                ++line;
                if (1 >= this.firstLine) {
                    lineY += lineHeight;
                }
                // Each entry is wrapped into lines on first paint, then its lines or image are
                // drawn while line counts rows from the page top.
                for (int j = 0; j < this.currentItem.getCount(); ++j) {
                    if (this.currentItem.getEntry(j).getType() == 1) {
                        graphics.setFont(Canvas2.boldFont);
                    }
                    else {
                        graphics.setFont(Canvas2.textFont);
                    }
                    // Wrapping happens once per entry; setPrepared stops it from running again, so
                    // later paints only draw the stored lines.
                    if (!this.currentItem.getEntry(j).isPrepared()) {
                        // wrap the entry text into lines that fit the text area
                        char[] chars;
                        // Every entry but the last gets a trailing newline so it ends its own
                        // line. Types -1 and 4 give no text lines.
                        if (this.currentItem.getEntry(j).getType() != -1 && this.currentItem.getEntry(j).getType() != 4) {
                            if (j < this.currentItem.getCount() - 1) {
                                chars = this.currentItem.getEntry(j).getText().concat("\n").toCharArray();
                            }
                            else {
                                chars = this.currentItem.getEntry(j).getText().toCharArray();
                            }
                        }
                        else {
                            chars = new char[0];
                        }
                        final int length = chars.length;
                        int start = 0;
                        int pos = 0;
                        int lastSpace = -1;
                        int lineLength = 0;
                        int lengthAtSpace = -1;
                        while (pos < length) {
                            // A line grows while its width plus a 17-pixel margin stays under
                            // textWidth, and the last space seen is remembered. Example: with room
                            // for 10 characters, "aaaa bbbbbbbb" breaks at the space into "aaaa"
                            // and "bbbbbbbb".
                            if (chars[pos] != '\n' && textWidth > graphics.getFont().charsWidth(chars, start, lineLength) + 17) {
                                if (chars[pos] == ' ') {
                                    lastSpace = pos;
                                    lengthAtSpace = lineLength;
                                }
                                ++pos;
                                ++lineLength;
                                continue;
                            }
                            // On overflow, the scan backs up to the last space so that words stay
                            // whole; a word with no space before it is split where it overflowed.
                            if (chars[pos] != '\n' && lastSpace >= 0) {
                                pos = lastSpace;
                                lineLength = lengthAtSpace;
                            }
                            lastSpace = -1;
                            lengthAtSpace = -1;
                            this.currentItem.getEntry(j).addLine(new String(chars, start, lineLength));
                            // A newline or a space at the break is consumed so that the next line
                            // does not start with it.
                            if (chars[pos] == '\n' || chars[pos] == ' ') {
                                ++pos;
                            }
                            start = pos;
                            lineLength = 0;
                        }
                        // Characters left after the scan form the final line, which happens for
                        // the last entry since it has no trailing newline.
                        if (lineLength > 0) {
                            this.currentItem.getEntry(j).addLine(new String(chars, start, lineLength));
                        }
                        // Image entries load their picture from the entry value once, during
                        // preparation.
                        if (this.currentItem.getEntry(j).getType() == 4) {
                            try {
                                this.currentItem.getEntry(j).setImage(Image.createImage(this.currentItem.getEntry(j).getValue()));
                            }
                            catch (IOException ex) {
                                this.currentItem.getEntry(j).setImage(Image.createImage(new byte[1], 0, 1));
                            }
                        }
                        this.currentItem.getEntry(j).setPrepared(true);
                    }
                    if (this.currentItem.getEntry(j).getType() != 4) {
                        for (int k = 0; k < this.currentItem.getEntry(j).getLines().length; ++k) {
                            // Only lines from firstLine on that start above the bottom of the text
                            // area are drawn, but every line still advances the counter.
                            if (++line >= this.firstLine && lineY < this.getHeight() - this.statusBar.height) {
                                graphics.drawChars(this.currentItem.getEntry(j).getLines()[k].toCharArray(), 0, this.currentItem.getEntry(j).getLines()[k].length(), 12, lineY, Graphics.TOP | Graphics.LEFT);
                                // The line right after firstLine sets the page cursor; a call or
                                // link entry there shows its button at that y and sets the
                                // matching pending flag.
                                if (line - 1 == this.firstLine) {
                                    this.currentItem.setCursor(j);
                                    if (this.currentItem.getEntry(j).getType() == 2) {
                                        this.callButton.setPosition(-2, lineY);
                                        this.callButton.setVisible(true);
                                        this.lastTouch = new Date().getTime();
                                        this.pendingFlags = 128;
                                    }
                                    else if (this.currentItem.getEntry(j).getType() == 3) {
                                        this.linkButton.setPosition(-2, lineY);
                                        this.linkButton.setVisible(true);
                                        this.lastTouch = new Date().getTime();
                                        this.pendingFlags = 512;
                                    }
                                    else {
                                        this.callButton.setVisible(false);
                                        this.linkButton.setVisible(false);
                                        this.pendingFlags = 0;
                                    }
                                }
                                lineY += lineHeight;
                            }
                        }
                    }
                    else {
                        final int imageLines = this.currentItem.getEntry(j).getImage().getHeight() / lineHeight;
                        if (line + imageLines >= this.firstLine) {
                            int hiddenLines = 0;
                            for (int l = 0; l < imageLines; ++l) {
                                if (line + l + 1 < this.firstLine) {
                                    ++hiddenLines;
                                }
                            }
                            // The image is centred in the area left of the scroll buttons, and
                            // never drawn left of x 0.
                            graphics.drawImage(Image.createImage(this.currentItem.getEntry(j).getImage(), 0, lineHeight * hiddenLines, this.currentItem.getEntry(j).getImage().getWidth(), this.currentItem.getEntry(j).getImage().getHeight() - lineHeight * hiddenLines, 0), Math.max(0, areaWidth / 2 - this.currentItem.getEntry(j).getImage().getWidth() / 2), lineY, Graphics.TOP | Graphics.LEFT);
                            lineY += lineHeight * (imageLines - hiddenLines);
                        }
                        // The counter moves past all the image's lines, drawn or not, so the line
                        // numbers after it stay the same at any scroll position.
                        line += imageLines;
                    }
                }
                // Only a paint from the top walks every line, so lineCount is updated only then
                // and holds its old value while scrolled.
                if (this.firstLine == 1) {
                    this.lineCount = line;
                }
                // Arrows light up when text lies above the first line or more than one line below
                // it.
                this.scrollBar.upPressed = (this.firstLine > 1);
                this.scrollBar.downPressed = (this.firstLine + 1 < this.lineCount);
                this.restoreClip(graphics);
                break;
            }
            case 6: {
                this.saveClip(graphics);
                // The map is clipped above the soft-key bar.
                graphics.setClip(0, 0, this.getWidth(), this.getHeight() - this.rightButton.getBarHeight());
                // The map image is built on demand and may run out of memory. The first retry
                // frees the MapView cache, and the second frees everything, before drawing again.
                try {
                    graphics.drawImage(this.mapView.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                catch (Throwable t) {
                    try {
                        this.mapView.freeCache();
                        Runtime.getRuntime().gc();
                        Runtime.getRuntime().gc();
                        graphics.drawImage(this.mapView.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    catch (OutOfMemoryError outOfMemoryError) {
                        this.mapView.freeAll();
                        Runtime.getRuntime().gc();
                        Runtime.getRuntime().gc();
                        graphics.drawImage(this.mapView.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                Runtime.getRuntime().gc();
                Runtime.getRuntime().gc();
                this.restoreClip(graphics);
                // The first map paint ends the loading state started by the map threads.
                this.loading = false;
                break;
            }
            case 8: {
                // Two lines from the "salir_guia" keys are centred below the picture sprite, 20
                // pixels apart from its bottom.
                final String string = MenuLoader.getString("salir_guia.linea1");
                final String string2 = MenuLoader.getString("salir_guia.linea2");
                final Font smallFont = Canvas2.smallFont;
                this.sprite.draw(graphics);
                final int centerX = this.getWidth() / 2;
                final int textY = this.sprite.getBottom() + 20;
                graphics.setFont(smallFont);
                graphics.setColor(3831236);
                graphics.drawString(string, centerX, textY, Graphics.BASELINE | Graphics.HCENTER);
                graphics.drawString(string2, centerX, textY + smallFont.getHeight(), Graphics.BASELINE | Graphics.HCENTER);
                break;
            }
        }
        // Overlays are drawn after the screen content, in insertion order.
        final Vector items = this.overlays;
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((Drawable)items.elementAt(i)).draw(graphics);
        }
        this.scrollBar.paintButtons(graphics);
    }
    
    /**
     * Only one saved clip exists, so a second saveClip before restoreClip overwrites the first.
     */
    private void saveClip(final Graphics graphics) {
        this.clipX = graphics.getClipX();
        this.clipY = graphics.getClipY();
        this.clipHeight = graphics.getClipHeight();
        this.clipWidth = graphics.getClipWidth();
    }
    
    private void restoreClip(final Graphics graphics) {
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }
    
    /**
     * Switches to a new screen. Per-screen state is torn down first: action buttons hidden, map
     * controls removed and released, sprite dropped, soft keys cleared and disabled, and the timer
     * cancelled. Then the new screen is built.
     */
    private void setScreen(final int screenState) {
        this.pendingFlags = 0;
        if (this.callButton != null) {
            this.callButton.setVisible(false);
        }
        if (this.linkButton != null) {
            this.linkButton.setVisible(false);
        }
        // The map controls are released and removed from the overlays so that they stop drawing
        // and taking touches off the map.
        if (this.mapControls != null) {
            this.overlays.removeElement(this.mapControls);
            this.mapControls.release();
            this.mapControls = null;
        }
        if (this.sprite != null) {
            this.overlays.removeElement(this.sprite);
            this.sprite = null;
        }
        if (this.statusBar != null) {
            this.statusBar.setVisible(false);
        }
        if (this.pointerImage != null) {
            this.pointerImage = null;
        }
        this.scrollBar.setEnabled(false);
        this.leftButton.setTitle(null);
        this.rightButton.setTitle(null);
        this.leftButton.setEnabled(false);
        this.rightButton.setEnabled(false);
        this.logoImage = null;
        this.screenImage = null;
        // A cancelled timer is dropped so that a pending task from the splash does not run on a
        // later screen.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        System.gc();
        // The state is set before building, so an IOException while building leaves the new state
        // with only the parts built so far.
        this.screenState = screenState;
        try {
            // Every screen starts with the shared background image; screens 4, 5 and 8 replace it
            // with their own sprite.
            this.sprite = new Sprite(Image.createImage(MenuLoader.getGlobalString("img.fondo")), 0, 0, Graphics.BOTTOM | Graphics.RIGHT);
            switch (this.screenState) {
                case 0: {
                    try {
                        // The splash image is scaled to the screen unless the width is exactly
                        // 240, where the file is used as is.
                        if (this.getWidth() != 240) {
                            this.screenImage = ImageScaler.scale(MenuLoader.getGlobalString("img.pantalla1"), this.getWidth(), this.getHeight());
                        }
                        else {
                            this.screenImage = Image.createImage(MenuLoader.getGlobalString("img.pantalla1"));
                        }
                        this.logoImage = Image.createImage(MenuLoader.getGlobalString("img.logo1"));
                        this.introShown = true;
                        (this.timer = new Timer()).schedule(new ResetTask(this), 2000L);
                        System.gc();
                    }
                    catch (IOException ex) {}
                    this.leftButton.setTitle(MenuLoader.getString("boton.entrar"));
                    this.leftButton.setEnabled(true);
                    this.repaint();
                    return;
                }
                case 1: {
                    // One row per language, placed in languageOrder; each button keeps the
                    // language index as its id for the selection in handleAction.
                    this.buttons = new Button[MenuLoader.languageCodes.length];
                    final int count = this.buttons.length;
                    final int rowHeight = this.scroller.middleHeight;
                    this.listTop = this.statusBar.height + 10;
                    // The list height is rounded down to whole rows. Example: height 320, soft-key
                    // font 16, listTop 30 and row height 30 give 274 / 30 = 9 rows, so listHeight
                    // is 270 and visibleCount is 9.
                    this.listHeight = (this.getHeight() - this.leftButton.getFont().getHeight() - this.listTop) / rowHeight * rowHeight;
                    this.visibleCount = this.listHeight / rowHeight;
                    int rowY = this.listTop;
                    this.scroller.setOffsetY(rowY);
                    final Font font = this.scroller.font;
                    for (int i = 0; i < count; ++i) {
                        final int language = MenuLoader.languageOrder[i];
                        final Image flag = Image.createImage(MenuLoader.getGlobalString("img.flag.ini") + MenuLoader.languageCodes[language] + MenuLoader.getGlobalString("img.flag.fin"));
                        final String name = MenuLoader.languageNames[language];
                        final int centerY = rowY + rowHeight / 2;
                        final Button button = new Button(14, centerY, Graphics.VCENTER | Graphics.LEFT, flag, language, new Integer(i));
                        this.buttons[i] = button;
                        // The label sits 3 pixels right of the icon, with its baseline moved down
                        // by the font descent from the row centre.
                        button.setLabel(button.getRightEdge() + 3, centerY + (font.getHeight() - font.getBaselinePosition()), Graphics.BASELINE | Graphics.LEFT, name, font);
                        rowY += rowHeight;
                    }
                    this.itemCount = this.buttons.length;
                    final int barRowHeight = this.scroller.middleHeight;
                    final int barTop = this.statusBar.height + 2;
                    // The scroll bar spans from 2 pixels under the title bar to 5 pixels above the
                    // soft keys, rounded down to whole rows.
                    final int barHeight = (this.getHeight() - barTop - 5 - this.rightButton.getFont().getHeight()) / barRowHeight * barRowHeight;
                    this.scrollBar.layout(this.getWidth(), barTop, barHeight);
                    // A list is paged when it has more rows than fit; only then do the arrows
                    // track the selection.
                    this.paged = (this.itemCount > this.visibleCount);
                    this.scrollBar.upPressed = (Selection.getIndex() > this.visibleCount - 1);
                    this.scrollBar.downPressed = (this.paged && Selection.getIndex() != this.itemCount - 1);
                    this.statusBar.setVisible(true);
                    this.scroller.show(true);
                    this.statusBar.setTitle(MenuLoader.getString("idioma"));
                    this.leftButton.setTitle(MenuLoader.getString("boton.seleccionar"));
                    this.leftButton.setEnabled(true);
                    this.scrollBar.setEnabled(true);
                    break;
                }
                case 2: {
                    final int rowHeight = this.scroller.middleHeight;
                    this.listTop = this.statusBar.height + 10;
                    this.listHeight = (this.getHeight() - this.leftButton.getFont().getHeight() - this.listTop) / rowHeight * rowHeight;
                    this.visibleCount = this.listHeight / rowHeight;
                    this.scroller.setOffsetY(this.listTop + rowHeight * Selection.getIndex());
                    // the main menu is built once per language and reused
                    if (this.cachedButtons != null && this.cachedLanguage == MenuLoader.languageIndex) {
                        this.buttons = this.cachedButtons;
                        for (int length = this.buttons.length, i = 0; i < length; ++i) {
                            this.buttons[i].setVisible(true);
                        }
                    }
                    else {
                        // Rows are built from two sections read in step: icons, types and targets
                        // from the global menu, and labels from the language's main menu at the
                        // same index. The global menu's count sets the number of rows.
                        Image image = null;
                        final Section globalMenu = MenuLoader.getGlobalMenu("menu");
                        final Section menu = MenuLoader.getMenu("menu_principal");
                        this.buttons = this.cachedButtons = new Button[globalMenu.getCount()];
                        this.cachedLanguage = MenuLoader.languageIndex;
                        final int count = this.buttons.length;
                        int rowY = this.listTop;
                        final Font font = this.scroller.font;
                        for (int k = 0; k < count; ++k) {
                            final String label = menu.getItem(k).getLabel();
                            try {
                                // If an icon fails to load, image keeps the previous row's icon.
                                image = Image.createImage(globalMenu.getItem(k).getIconPath());
                            }
                            catch (IOException ex2) {}
                            // The id is the row position k, which handleAction uses to look up
                            // item strings in "menu_principal".
                            final Button button = this.buttons[k] = new Button(14, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT, image, k, new Integer(globalMenu.getItem(k).getType()));
                            final int textY = rowY + rowHeight / 2 + font.getBaselinePosition() / 2;
                            button.setLabel(14 + image.getWidth() + 6, textY, Graphics.BASELINE | Graphics.LEFT, label, font);
                            rowY += rowHeight;
                            button.setTarget(globalMenu.getItem(k).getTarget());
                        }
                    }
                    this.itemCount = this.cachedButtons.length;
                    final int barRowHeight = this.scroller.middleHeight;
                    final int barTop = this.statusBar.height + 2;
                    final int barHeight = (this.getHeight() - barTop - 5 - this.rightButton.getFont().getHeight()) / barRowHeight * barRowHeight;
                    this.scrollBar.layout(this.getWidth(), barTop, barHeight);
                    this.paged = (this.itemCount > this.visibleCount);
                    this.scrollBar.upPressed = (Selection.getIndex() > this.visibleCount - 1);
                    this.scrollBar.downPressed = (this.paged && Selection.getIndex() != this.itemCount - 1);
                    this.statusBar.setTitle(MenuLoader.getStringIn("menu_principal", "titulo"));
                    this.leftButton.setTitle(MenuLoader.getString("boton.seleccionar"));
                    this.rightButton.setTitle(MenuLoader.getString("boton.atras"));
                    this.leftButton.setEnabled(true);
                    this.rightButton.setEnabled(true);
                    this.statusBar.setVisible(true);
                    this.scroller.show(true);
                    this.scrollBar.setEnabled(true);
                    return;
                }
                case 3: {
                    // The rows come from the filtered section of the current Selection level; icon
                    // load failures abort the build through the outer catch.
                    final Section menuFiltered = MenuLoader.getMenuFiltered(Selection.getCurrent());
                    this.buttons = new Button[menuFiltered.getCount()];
                    final int count = this.buttons.length;
                    final int rowHeight = this.scroller.middleHeight;
                    this.listTop = this.statusBar.height + 10;
                    this.listHeight = (this.getHeight() - this.leftButton.getFont().getHeight() - this.listTop) / rowHeight * rowHeight;
                    this.visibleCount = this.listHeight / rowHeight;
                    int rowY = this.listTop;
                    this.scroller.setOffsetY(this.listTop + Selection.getIndex() * this.scroller.middleHeight);
                    final Font font = this.scroller.font;
                    for (int i = 0; i < count; ++i) {
                        final Image icon = Image.createImage(menuFiltered.getItem(i).getIconPath());
                        final String label = menuFiltered.getItem(i).getLabel();
                        final int centerY = rowY + rowHeight / 2;
                        final Button button = new Button(14, centerY, Graphics.VCENTER | Graphics.LEFT, icon, menuFiltered.getItem(i).getIndex(), new Integer(menuFiltered.getItem(i).getType()));
                        this.buttons[i] = button;
                        button.setLabel(button.getRightEdge() + 3, centerY + (font.getHeight() - font.getBaselinePosition()), Graphics.BASELINE | Graphics.LEFT, label, font);
                        rowY += rowHeight;
                        button.setTarget(menuFiltered.getItem(i).getTarget());
                    }
                    this.itemCount = this.buttons.length;
                    final int barRowHeight = this.scroller.middleHeight;
                    final int barTop = this.statusBar.height + 2;
                    final int barHeight = (this.getHeight() - barTop - 5 - this.rightButton.getFont().getHeight()) / barRowHeight * barRowHeight;
                    this.scrollBar.layout(this.getWidth(), barTop, barHeight);
                    this.paged = (this.itemCount > this.visibleCount);
                    this.scrollBar.upPressed = (Selection.getIndex() > this.visibleCount - 1);
                    this.scrollBar.downPressed = (this.paged && Selection.getIndex() != this.itemCount - 1);
                    this.statusBar.setVisible(true);
                    this.scroller.show(true);
                    this.statusBar.setTitle(menuFiltered.getName());
                    // An empty submenu gets no select soft key, only back.
                    if (this.buttons != null && this.buttons.length > 0) {
                        this.leftButton.setTitle(MenuLoader.getString("boton.seleccionar"));
                        this.leftButton.setEnabled(true);
                    }
                    this.rightButton.setTitle(MenuLoader.getString("boton.atras"));
                    this.rightButton.setEnabled(true);
                    this.scrollBar.setEnabled(true);
                    return;
                }
                case 4:
                case 5: {
                    this.firstLine = 1;
                    this.pendingFlags = 0;
                    this.sprite = new Sprite(Image.createImage(MenuLoader.emptyIcon), 2, this.statusBar.height + 2, Graphics.TOP | Graphics.LEFT);
                    this.scrollOffset = 20;
                    // The number of newlines in the joined text, plus one, gives itemCount, and a
                    // null text gives 0. Example: "a\nb\nc" gives 3, so the page is paged.
                    final String joinText = this.currentItem.joinText();
                    int lines = 1;
                    if (joinText != null) {
                        int from = 0;
                        do {
                            if ((from = joinText.indexOf("\n", from)) != -1) {
                                ++lines;
                                ++from;
                            }
                        } while (from != -1);
                    }
                    else {
                        lines = 0;
                    }
                    this.itemCount = lines;
                    this.paged = (this.itemCount > 1);
                    this.statusBar.setTitle(this.currentItem.getText());
                    this.rightButton.setTitle(MenuLoader.getString("boton.atras"));
                    this.rightButton.setEnabled(true);
                    if (this.screenState == 5) {
                        this.leftButton.setTitle(MenuLoader.getString("boton.mapa"));
                        this.leftButton.setEnabled(true);
                    }
                    this.statusBar.setVisible(true);
                    this.scrollBar.setEnabled(true);
                    return;
                }
                case 6: {
                    // The map controls are centred on the map area from computeLayout, so that
                    // layout must have run before this screen is shown.
                    this.mapControls = new MapControls(this.offsetX + this.mapWidth / 2, this.offsetY + this.mapHeight / 2, UP, DOWN, LEFT, RIGHT);
                    this.pointerImage = Image.createImage(MenuLoader.getGlobalString("img.icons.map_pointer"));
                    this.rightButton.setTitle(MenuLoader.getString("boton.atras"));
                    this.leftButton.setTitle(MenuLoader.getString("boton.capas"));
                    this.scrollOffset = 0;
                    this.rightButton.setEnabled(true);
                    this.leftButton.setEnabled(true);
                    this.overlays.addElement(this.mapControls);
                    this.scrollBar.setEnabled(false);
                    // The animator is made active after the cursor is added to overlays, so the map
                    // update never runs without a cursor.
                    this.animator.setActive(true);
                    return;
                }
                case 7: {
                    // One row per map layer, using the layer's icon and name; the row index
                    // doubles as the button id.
                    this.buttons = new Button[this.mapView.getMap().getLayers().length];
                    final int count = this.buttons.length;
                    final int rowHeight = this.scroller.middleHeight;
                    this.listTop = this.statusBar.height + 10;
                    this.listHeight = (this.getHeight() - this.leftButton.getFont().getHeight() - this.listTop) / rowHeight * rowHeight;
                    this.visibleCount = this.listHeight / rowHeight;
                    int rowY = this.listTop;
                    this.scroller.setOffsetY(this.listTop + Selection.getIndex() * this.scroller.middleHeight);
                    final Font font = this.scroller.font;
                    for (int i = 0; i < count; ++i) {
                        final Image icon = Image.createImage(this.mapView.getMap().getLayers()[i].getIconPath());
                        final String name = this.mapView.getMap().getLayers()[i].getName();
                        final int centerY = rowY + rowHeight / 2;
                        final Button button = new Button(14, centerY, Graphics.VCENTER | Graphics.LEFT, icon, i, new Integer(i));
                        this.buttons[i] = button;
                        button.setLabel(button.getRightEdge() + 3, centerY + (font.getHeight() - font.getBaselinePosition()), Graphics.BASELINE | Graphics.LEFT, name, font);
                        rowY += rowHeight;
                    }
                    this.itemCount = this.buttons.length;
                    final int barRowHeight = this.scroller.middleHeight;
                    final int barTop = this.statusBar.height + 2;
                    final int barHeight = (this.getHeight() - barTop - 5 - this.rightButton.getFont().getHeight()) / barRowHeight * barRowHeight;
                    this.scrollBar.layout(this.getWidth(), barTop, barHeight);
                    this.paged = (this.itemCount > this.visibleCount);
                    this.scrollBar.upPressed = (Selection.getIndex() > this.visibleCount - 1);
                    this.scrollBar.downPressed = (this.paged && Selection.getIndex() != this.itemCount - 1);
                    this.statusBar.setVisible(true);
                    this.scroller.show(true);
                    this.statusBar.setTitle(MenuLoader.getString("boton.capas"));
                    this.leftButton.setTitle(MenuLoader.getString("boton.seleccionar"));
                    this.rightButton.setTitle(MenuLoader.getString("boton.atras"));
                    this.leftButton.setEnabled(true);
                    this.rightButton.setEnabled(true);
                    this.scrollBar.setEnabled(true);
                    return;
                }
                case 8: {
                    // The picture sprite is centred 16 pixels above the screen centre, and paint
                    // draws the two text lines under it.
                    this.sprite = new Sprite(Image.createImage(MenuLoader.getGlobalString("img.salir")), this.getWidth() / 2, this.getHeight() / 2 - 16, Graphics.HCENTER | Graphics.VCENTER);
                    this.statusBar.setTitle(MenuLoader.getString("boton.salir"));
                    this.leftButton.setTitle(MenuLoader.getString("boton.si"));
                    this.rightButton.setTitle(MenuLoader.getString("boton.no"));
                    this.rightButton.setEnabled(true);
                    this.leftButton.setEnabled(true);
                    this.statusBar.setVisible(true);
                    return;
                }
                default: {
                    break;
                }
            }
        }
        catch (IOException ex3) {
            // A missing image aborts the rest of the screen build; the state and whatever was set
            // up so far remain.
            ex3.printStackTrace();
        }
    }
    
    /**
     * Marks the canvas dirty only when the action changed since the last call, so that a held key
     * does not set dirty on every call.
     */
    static void syncActionState(final Canvas2 canvas2) {
        if (canvas2.lastAction != canvas2.action) {
            canvas2.lastAction = canvas2.action;
            canvas2.dirty = true;
        }
    }
    
    static boolean isDirty(final Canvas2 canvas2) {
        return canvas2.dirty;
    }
    
    /**
     * Always clears dirty; the flag argument is not read.
     */
    static void clearDirty(final Canvas2 canvas2, final boolean b) {
        canvas2.dirty = false;
    }
    
    static MapView getMapView(final Canvas2 canvas2) {
        return canvas2.mapView;
    }
    
    static int getAction(final Canvas2 canvas2) {
        return canvas2.action;
    }
    
    static TextBlock getCurrentItem(final Canvas2 canvas2) {
        return canvas2.currentItem;
    }
    
    static int getPendingFlags(final Canvas2 canvas2) {
        return canvas2.pendingFlags;
    }
    
    static Button getCallButton(final Canvas2 canvas2) {
        return canvas2.callButton;
    }
    
    /**
     * Replaces all pending bits at once.
     */
    static void setPendingFlags(final Canvas2 canvas2, final int pendingFlags) {
        canvas2.pendingFlags = pendingFlags;
    }
    
    static boolean isPaged(final Canvas2 canvas2) {
        return canvas2.paged;
    }
    
    static Button getLinkButton(final Canvas2 canvas2) {
        return canvas2.linkButton;
    }
    
    static int getFirstLine(final Canvas2 canvas2) {
        return canvas2.firstLine;
    }
    
    static void setFirstLine(final Canvas2 canvas2, final int firstLine) {
        canvas2.firstLine = firstLine;
    }
    
    static ScrollButtons getScrollBar(final Canvas2 canvas2) {
        return canvas2.scrollBar;
    }
    
    static int getLineCount(final Canvas2 canvas2) {
        return canvas2.lineCount;
    }
    
    static int getScrollOffset(final Canvas2 canvas2) {
        return canvas2.scrollOffset;
    }
    
    static long getLastTouch(final Canvas2 canvas2) {
        return canvas2.lastTouch;
    }
    
    static void setLinkButton(final Canvas2 canvas2, final Button linkButton) {
        canvas2.linkButton = linkButton;
    }
    
    static void setCallButton(final Canvas2 canvas2, final Button callButton) {
        canvas2.callButton = callButton;
    }
    
    static Font getTextFont() {
        return Canvas2.textFont;
    }
    
    /**
     * Must be positive before a page with images is painted, since paint divides image heights by
     * it; at 0 text lines would also overlap.
     */
    static void setLineHeight(final Canvas2 canvas2, final int lineHeight) {
        canvas2.lineHeight = lineHeight;
    }
    
    // Builds a strip of the given width from a left cap, a tiled middle part and a right cap
    static Image composeImages(final Canvas2 canvas2, final Image left, final Image middle, final Image right, final int totalWidth) {
        // The result is middle.getHeight() rows of totalWidth pixels. Pixels left unset stay 0,
        // which is transparent because the image is created with alpha. The caps must be no taller
        // than the middle tile.
        final int tileWidth = middle.getWidth();
        final int tileHeight = middle.getHeight();
        final int[] pixels = new int[totalWidth * middle.getHeight()];
        final int[] tile = new int[tileWidth * tileHeight];
        middle.getRGB(tile, 0, tileWidth, 0, 0, tileWidth, tileHeight);
        int tileX = left.getWidth();
        // Whole tiles are laid from the end of the left cap. Example: totalWidth 100, caps 10 wide
        // and tile 16 give 80 / 16 = 5 tiles, covering x 10 to 89.
        final int tiles = (totalWidth - left.getWidth() - right.getWidth()) / tileWidth;
        for (int i = 0; i < tiles; ++i) {
            for (int row = 0; row < tileHeight; ++row) {
                System.arraycopy(tile, row * tileWidth, pixels, totalWidth * row + tileX, tileWidth);
            }
            tileX += tileWidth;
        }
        // One more tile is placed flush against the right cap to fill the remainder. Example:
        // width 105 gives 5 tiles covering 10 to 89, and this tile covers 79 to 94.
        final int lastTileX = totalWidth - right.getWidth() - middle.getWidth();
        if (lastTileX > 0) {
            for (int row = 0; row < tileHeight; ++row) {
                System.arraycopy(tile, row * tileWidth, pixels, totalWidth * row + lastTileX, tileWidth);
            }
        }
        final int rightWidth = right.getWidth();
        final int rightHeight = right.getHeight();
        final int[] rightPixels = new int[rightWidth * rightHeight];
        right.getRGB(rightPixels, 0, rightWidth, 0, 0, rightWidth, rightHeight);
        final int rightX = totalWidth - rightWidth;
        // The right cap fills the last rightWidth columns of its rows.
        if (rightX > 0) {
            for (int row = 0; row < rightHeight; ++row) {
                System.arraycopy(rightPixels, row * rightWidth, pixels, totalWidth * row + rightX, rightWidth);
            }
        }
        final int leftWidth = left.getWidth();
        final int leftHeight = left.getHeight();
        final int[] leftPixels = new int[leftWidth * leftHeight];
        left.getRGB(leftPixels, 0, leftWidth, 0, 0, leftWidth, leftHeight);
        // The left cap is copied last, so it overwrites any tile pixels under it.
        for (int row = 0; row < leftHeight; ++row) {
            System.arraycopy(leftPixels, row * leftWidth, pixels, totalWidth * row, leftWidth);
        }
        // The image height is taken from the left cap, so only that many rows of the buffer are
        // used.
        return Image.createRGBImage(pixels, totalWidth, leftHeight, true);
    }
    
    static void setScrollBar(final Canvas2 canvas2, final ScrollButtons scrollBar) {
        canvas2.scrollBar = scrollBar;
    }
    
    static void setLeftButton(final Canvas2 canvas2, final Button leftButton) {
        canvas2.leftButton = leftButton;
    }
    
    static Button getLeftButton(final Canvas2 canvas2) {
        return canvas2.leftButton;
    }
    
    static void setRightButton(final Canvas2 canvas2, final Button rightButton) {
        canvas2.rightButton = rightButton;
    }
    
    static Button getRightButton(final Canvas2 canvas2) {
        return canvas2.rightButton;
    }
    
    static Vector getOverlays(final Canvas2 canvas2) {
        return canvas2.overlays;
    }
    
    static void setStatusBar(final Canvas2 canvas2, final TitleBar statusBar) {
        canvas2.statusBar = statusBar;
    }
    
    static TitleBar getStatusBar(final Canvas2 canvas2) {
        return canvas2.statusBar;
    }
    
    static void setScroller(final Canvas2 canvas2, final MenuBar scroller) {
        canvas2.scroller = scroller;
    }
    
    static MenuBar getScroller(final Canvas2 canvas2) {
        return canvas2.scroller;
    }
    
    // Fits the map area into a 240x320 region centered on larger screens
    static void computeLayout(final Canvas2 canvas2) {
        // Starts with the full screen as the map area. The exact sizes 176x220 and 240x320 keep it
        // unchanged.
        canvas2.offsetX = 0;
        canvas2.offsetY = 0;
        canvas2.mapWidth = canvas2.getWidth();
        canvas2.mapHeight = canvas2.getHeight();
        if ((canvas2.mapWidth == 176 && canvas2.mapHeight == 220) || (canvas2.mapWidth == 240 && canvas2.mapHeight == 320)) {
            return;
        }
        // Inside this branch both dimensions are below 240x320, so the offsets are always 0 and
        // the area is set to 240x320.
        if (canvas2.mapWidth > 176 && canvas2.mapHeight > 220 && canvas2.mapWidth < 240 && canvas2.mapHeight < 320) {
            if (canvas2.mapWidth < 240) {
                canvas2.offsetX = 0;
            }
            else {
                canvas2.offsetX = (canvas2.mapWidth - 240) / 2;
            }
            if (canvas2.mapHeight < 320) {
                canvas2.offsetY = 0;
            }
            else {
                canvas2.offsetY = (canvas2.mapHeight - 320) / 2;
            }
            canvas2.mapWidth = 240;
            canvas2.mapHeight = 320;
        }
        else if (canvas2.mapWidth > 240 && canvas2.mapHeight > 320) {
            canvas2.offsetX = (canvas2.mapWidth - 240) / 2;
            canvas2.offsetY = (canvas2.mapHeight - 320) / 2;
            canvas2.mapWidth = 240;
            canvas2.mapHeight = 320;
        }
        else {
            // In the remaining cases each axis is handled separately. A width of at least 240 is
            // centred and limited to 240, while a height of at least 320 is only offset and keeps
            // its size. Example: 240x400 gives offsetY 40 with mapHeight 400.
            if (canvas2.mapWidth < 240) {
                canvas2.offsetX = 0;
            }
            else {
                canvas2.offsetX = (canvas2.mapWidth - 240) / 2;
                canvas2.mapWidth = 240;
            }
            if (canvas2.mapHeight < 320) {
                canvas2.offsetY = 0;
            }
            else {
                canvas2.offsetY = (canvas2.mapHeight - 320) / 2;
            }
        }
    }
    
    /**
     * Always clears loading; the flag argument is not read.
     */
    static void hideLoading(final Canvas2 canvas2, final boolean b) {
        canvas2.loading = false;
    }
    
    /**
     * Always sets ready, which makes later startAnimation calls do nothing; the flag argument is
     * not read.
     */
    static void markReady(final Canvas2 canvas2, final boolean b) {
        canvas2.ready = true;
    }
    
    /**
     * Gives other classes access to the private screen switch.
     */
    static void setScreenFor(final Canvas2 canvas2, final int screenState) {
        canvas2.setScreen(screenState);
    }
    
    static void setMapView(final Canvas2 canvas2, final MapView mapView) {
        canvas2.mapView = mapView;
    }
    
    /**
     * Always clears the current page; the argument is not read.
     */
    static void clearCurrentItem(final Canvas2 canvas2, final TextBlock textBlock) {
        canvas2.currentItem = null;
    }
    
    static Timer getTimer(final Canvas2 canvas2) {
        return canvas2.timer;
    }
    
    /**
     * Only drops the reference and does not cancel the timer; the argument is not read.
     */
    static void clearTimer(final Canvas2 canvas2, final Timer timer) {
        canvas2.timer = null;
    }
    
    /**
     * Always hides the splash banner on the next paint; the flag argument is not read.
     */
    static void clearIntro(final Canvas2 canvas2, final boolean b) {
        canvas2.introShown = false;
    }
    
    /**
     * Always sets running to true; the flag argument is not read.
     */
    static void setRunning(final Canvas2 canvas2, final boolean b) {
        canvas2.running = true;
    }
    
    static void setLastAction(final Canvas2 canvas2, final int lastAction) {
        canvas2.lastAction = lastAction;
    }
    
    static boolean isRunning(final Canvas2 canvas2) {
        return canvas2.running;
    }
    
    static Object getLock(final Canvas2 canvas2) {
        return canvas2.lock;
    }
    
    static InputHandler getAnimator(final Canvas2 canvas2) {
        return canvas2.animator;
    }
}
