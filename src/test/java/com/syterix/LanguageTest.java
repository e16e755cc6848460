/*
 * Tests the language chooser and the per-language menu data that MenuLoader supplies, booting the
 * guide before each test. They cover saving the chosen language to a record store and reading it
 * back, that each of five languages has a complete main menu and submenus, that a place without
 * text is left out of its submenu, place coordinates, the downloads list and the language order.
 * Several tests set the static MenuLoader.languageIndex directly and put it back to 1, because
 * that value is shared by every test in the same JVM.
 */
package com.syterix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.Item;
import unnamed.MenuLoader;
import unnamed.Section;
import unnamed.Selection;
import unnamed.TextBlock;

public class LanguageTest {

    @Before
    public void boot() throws Exception {
        Guide.boot();
    }

    @Test
    public void choosingALanguageSavesItAndOpensTheMainMenuInIt() throws Exception {
        Guide.screen(0);
        Guide.press(Guide.FIRE);
        assertEquals(1, Guide.state());
        Button[] rows = (Button[]) Guide.field("buttons");
        assertEquals(5, rows.length);
        // The language list puts the current language's row first.
        assertEquals("the current language comes first", MenuLoader.languageIndex, rows[0].getId());
        // Presses down until the highlighted row has id 1; if no row had that id, the index would
        // run past the array and throw.
        while (rows[Selection.getIndex()].getId() != 1) {
            Guide.press(Guide.DOWN);
        }
        Guide.press(Guide.FIRE);
        assertEquals(2, Guide.state());
        assertEquals("Main menu", MenuLoader.getStringIn("menu_principal", "titulo"));
        // cachedLanguage being 1 shows that the canvas built its menu for the newly chosen
        // language.
        assertEquals("the menu is built in English", new Integer(1), Guide.field("cachedLanguage"));
        assertEquals(1, MenuLoader.languageOrder[0]);
        // Record 1 of this store is read as a four-byte big-endian int and must hold the chosen
        // language, 1.
        RecordStore rs = RecordStore.openRecordStore("gazx0.pro", false);
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();
        // A restart reads the saved language.
        MenuLoader.languageIndex = 0;
        MenuLoader.loadConfig();
        assertEquals(1, MenuLoader.languageIndex);
    }

    @Test
    public void everyLanguageHoldsTheWholeGuide() {
        Section spanish = null;
        for (int language = 0; language < 5; language++) {
            MenuLoader.languageIndex = language;
            Section main = MenuLoader.getMenu("menu_principal");
            Section global = MenuLoader.getGlobalMenu("menu");
            // Rows are matched by position below, so the localised main menu must have exactly as
            // many rows as the global menu.
            assertEquals(global.getCount(), main.getCount());
            assertFalse(MenuLoader.getStringIn("menu_principal", "titulo").equals(""));
            if (spanish == null) {
                spanish = main;
            } else {
                // Language 0 is kept as the reference, so every later language must have a first
                // label that differs from it.
                assertFalse(main.getItem(0).getLabel().equals(spanish.getItem(0).getLabel()));
            }
            // Point 4 of the main menu must load a text block with content in every language.
            assertTrue(MenuLoader.loadPoint("menu_principal", 4).getCount() > 0);
            for (int i = 0; i < global.getCount(); i++) {
                assertFalse(main.getItem(i).getLabel().equals(""));
                // Only global rows of type 0 are followed as submenus; rows of other types are
                // checked for a label only.
                if (global.getItem(i).getType() == 0) {
                    assertSubmenu(global.getItem(i).getTarget());
                }
            }
            // epocas, opened from inside the historia submenu, is checked on its own as well.
            assertSubmenu("epocas");
        }
        // Puts back language 1, the value the other tests assume.
        MenuLoader.languageIndex = 1;
    }

    /**
     * Requires a named filtered menu with at least two labelled rows, and for items of type 1 or 3
     * a point that loads a non-empty text block.
     */
    private static void assertSubmenu(String name) {
        Section menu = MenuLoader.getMenuFiltered(name);
        assertFalse(name, menu.getName().equals(""));
        assertTrue(name, menu.getCount() >= 2);
        for (int i = 0; i < menu.getCount(); i++) {
            Item item = menu.getItem(i);
            assertFalse(item.getLabel().equals(""));
            if (item.getType() == 1 || item.getType() == 3) {
                assertTrue(name + " " + i, MenuLoader.loadMenuPoint(name, item.getIndex()).getCount() > 0);
            }
        }
    }

    @Test
    public void rowsAfterATextlessPlaceOpenTheirOwnPages() throws Exception {
        Guide.home(1);
        Guide.open(1);
        assertEquals("monumentos", Selection.getCurrent());
        // The textless place is dropped, leaving four buttons; the later rows must still open
        // their own pages, not the pages of the row before.
        assertEquals("the textless place is left out", 4, ((Button[]) Guide.field("buttons")).length);
        Guide.open(1);
        assertEquals(5, Guide.state());
        assertEquals("Clock Tower", ((TextBlock) Guide.field("currentItem")).getText());
        Guide.press(Guide.SOFT_RIGHT);
        // After going back, row 3 opens a page at state 4 rather than a place page, with its own
        // text.
        Guide.open(3);
        assertEquals(4, Guide.state());
        assertEquals("About the monuments", ((TextBlock) Guide.field("currentItem")).getText());
    }

    @Test
    public void placeCoordinatesReachTheTextBlock() {
        MenuLoader.languageIndex = 1;
        TextBlock townHall = MenuLoader.loadMenuPoint("monumentos", 0);
        // Town Hall's stored coordinates, 120 and 150, must reach the TextBlock unchanged.
        assertEquals(120, townHall.getX());
        assertEquals(150, townHall.getY());
    }

    @Test
    public void downloadsListGivesLabelsAndKeysInOrder() {
        MenuLoader.languageIndex = 1;
        String[][] downloads = MenuLoader.getDownloads("descargas");
        // downloads[0] holds the labels and downloads[1] the keys in the same order, so index i
        // pairs a label with its key.
        assertArrayEquals(new String[] {"Audio guide", "Town plan", "Walking routes"}, downloads[0]);
        assertArrayEquals(new String[] {"audio", "plano", "rutas"}, downloads[1]);
    }

    @Test
    public void languageOrderPutsTheChosenLanguageFirst() {
        MenuLoader.languageIndex = 3;
        MenuLoader.buildLanguageOrder();
        // With languageIndex 3, the chosen language moves to the front and the others keep
        // ascending order: 3, then 0, 1, 2, 4.
        assertArrayEquals(new int[] {3, 0, 1, 2, 4}, MenuLoader.languageOrder);
        // The order is rebuilt for language 1 so that later tests see the order for the restored
        // language.
        MenuLoader.languageIndex = 1;
        MenuLoader.buildLanguageOrder();
    }
}
