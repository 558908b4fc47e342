/*
 * Checks paging in the bundled paginated_gallery and in two written menus. pages.yml binds its
 * items to pages 0-2 and has previous and next controls plus a compass that runs set_page;
 * plain.yml has no pagination. The tests cover paging by clicks, opening at a page, clamping of a
 * numeric first argument, and keeping a non-numeric one as an argument.
 */
package com.drateno.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.nio.file.Files;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PaginationTest extends ServerTest {

    private StandInPlayer steve;

    @BeforeEach
    void writeMenus() throws Exception {
        // Item page values count from 0 while the title placeholder counts from 1, so page: 0
        // shows as P 1/3. Previous sets hide-when-unavailable false and so stays visible on page
        // 1. Next, without that key, disappears on the last page.
        Files.writeString(folder.resolve("plugins/DrateNo/menus/pages.yml"), """
                title: "P %endmenus_page%/%endmenus_page_max% [%endmenus_args%]"
                rows: 1
                pagination:
                  enabled: true
                  previous: {slot: 7, material: ARROW, name: Prev, hide-when-unavailable: false}
                  next: {slot: 8, material: ARROW, name: Next}
                items:
                  a: {slot: 0, page: 0, material: STONE}
                  b: {slot: 0, page: 1, material: DIRT}
                  c: {slot: 0, page: 2, material: SAND}
                  jump: {slot: 4, material: COMPASS, actions: {left: ["[set_page] 9"], right: ["[set_page] 1"]}}
                """);
        Files.writeString(folder.resolve("plugins/DrateNo/menus/plain.yml"), """
                title: "[%endmenus_args%]"
                rows: 1
                """);
        // Both files are written before every test, and the reload makes them openable.
        server.dispatch(server.getConsoleSender(), "drateno reload");
        steve = join("Steve", true);
    }

    @Test
    void galleryPagesForwardAndBackAndOpensAtTheGivenPage() {
        // On page 1 the previous control at slot 18 is absent and next at 26 is present. Page 2
        // has fewer items, which leaves slot 13 empty, and it swaps which control shows.
        run(steve, "/drateno open paginated_gallery");
        String top = top();
        assertTrue(top.startsWith("Steve has open \"Gallery 1/2\""), top);
        assertTrue(top.contains("10: RED_WOOL x1 \"Red\" lore [\"On page 1\"]"), top);
        assertTrue(top.contains("16: PURPLE_WOOL"), top);
        assertTrue(top.contains("22: PAPER x1 \"Page 1 of 2\""), top);
        assertTrue(top.contains("26: ARROW x1 \"Next page\""), top);
        assertFalse(top.contains("18: "), top);

        server.click(steve, 26, ClickType.LEFT);
        top = top();
        assertTrue(top.startsWith("Steve has open \"Gallery 2/2\""), top);
        assertTrue(top.contains("10: PINK_WOOL x1 \"Pink\" lore [\"On page 2\"]"), top);
        assertTrue(top.contains("12: BLACK_WOOL"), top);
        assertFalse(top.contains("13: "), top);
        assertTrue(top.contains("18: ARROW x1 \"Previous page\""), top);
        assertTrue(top.contains("22: PAPER x1 \"Page 2 of 2\""), top);
        assertFalse(top.contains("26: "), top);
        // Clicking an item on page 2 runs that item's own action, so clicks map to the page being
        // shown.
        server.click(steve, 10, ClickType.LEFT);
        assertEquals("You picked pink.", lastMessage(steve));

        server.click(steve, 18, ClickType.LEFT);
        assertTrue(top().contains("10: RED_WOOL"));
        // A trailing number opens the gallery directly at that page.
        run(steve, "/drateno open paginated_gallery 2");
        assertTrue(top().startsWith("Steve has open \"Gallery 2/2\""));
        assertTrue(top().contains("10: PINK_WOOL"));
    }

    @Test
    void pageArgumentIsClampedAndOtherwiseKeptAsAnArgument() {
        // A number as first argument is clamped into 1..3: 9 gives 3, while 0 and -3 give 1. A
        // non-number opens page 1 and stays in %endmenus_args%. In "2 x y" only the 2 is taken as
        // the page.
        assertEquals("P 3/3 []", openTitle("pages 9"));
        assertTrue(top().contains("0: SAND"));
        assertEquals("P 1/3 []", openTitle("pages 0"));
        assertTrue(top().contains("0: STONE"));
        assertEquals("P 1/3 []", openTitle("pages -3"));
        assertEquals("P 1/3 [abc]", openTitle("pages abc"));
        assertEquals("P 2/3 [x y]", openTitle("pages 2 x y"));
        assertTrue(top().contains("0: DIRT"));
        // plain.yml has no pagination, so the same 2 is kept as an argument.
        assertEquals("[2]", openTitle("plain 2"));
    }

    @Test
    void controlsAndSetPageStopAtTheFirstAndLastPage() {
        openTitle("pages");
        assertTrue(top().contains("7: ARROW x1 \"Prev\""));
        // Previous on page 1 changes nothing. Two clicks on next reach page 3, where next is gone,
        // and clicking its empty slot leaves the page alone.
        server.click(steve, 7, ClickType.LEFT);
        assertEquals("P 1/3 []", title());
        server.click(steve, 8, ClickType.LEFT);
        server.click(steve, 8, ClickType.LEFT);
        assertEquals("P 3/3 []", title());
        assertFalse(top().contains("8: "));
        server.click(steve, 8, ClickType.LEFT);
        assertEquals("P 3/3 []", title());
        // Right runs set_page 1. Left runs set_page 9, which is clamped to the last page, 3, where
        // SAND shows.
        server.click(steve, 4, ClickType.RIGHT);
        assertEquals("P 1/3 []", title());
        server.click(steve, 4, ClickType.LEFT);
        assertEquals("P 3/3 []", title());
        assertTrue(top().contains("0: SAND"));
    }

    private String openTitle(String args) {
        run(steve, "/drateno open " + args);
        return title();
    }

    private String title() {
        return steve.getOpenInventory().getTitle();
    }

    /**
     * Only the part of show() before cursor: is kept, so the asserts look at the open menu's lines
     * alone. substring throws if the marker is missing.
     */
    private String top() {
        String shown = server.show(steve);
        return shown.substring(0, shown.indexOf("cursor:"));
    }
}
