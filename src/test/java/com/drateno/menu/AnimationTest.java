/*
 * Opens a written one-row menu that has a three-frame title animation every 4 ticks, a two-frame
 * item animation every 3 ticks and a 10-tick refresh. It records the title and slot 0 before each
 * of 13 ticks. It also checks that an item whose permission is granted mid-run only shows after
 * the refresh, and ends with the bundled cookie_clicker title after 20 ticks.
 */
package com.drateno.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** Title and item frames advance with the ticks; the refresh interval redraws the menu. */
class AnimationTest extends ServerTest {

    @Test
    void framesAdvanceWithTicksAndRefreshRedraws() throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/menus/anim_test.yml"), """
                title: "<white>Anim"
                rows: 1
                title-animation:
                  interval: 4
                  frames: ["<red>One", "<blue>Two", "<green>Three"]
                settings:
                  refresh-interval: 10
                items:
                  lamp:
                    slot: 0
                    material: REDSTONE
                    animation:
                      interval: 3
                      frames:
                        - {material: RED_WOOL}
                        - {material: BLUE_WOOL}
                  vip: {slot: 1, material: DIAMOND, view-requirement: {permission: vip.see}}
                """);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer alex = join("Alex", false);
        // The per-menu drateno.open permission is granted so that Alex may open the menu.
        alex.setPermission("drateno.open.anim_test", true);
        run(alex, "/drateno open anim_test");
        Inventory top = alex.getOpenInventory().getTopInventory();

        List<String> titles = new ArrayList<>();
        List<Material> lamps = new ArrayList<>();
        // Samples are taken before each tick, so index n is the state after n ticks. Title frames
        // of 4 ticks give One for 0-3, Two for 4-7, Three for 8-11 and One again at 12. Lamp
        // frames of 3 ticks give red 0-2, blue 3-5, red 6-8, blue 9-11 and red at 12, and the base
        // REDSTONE never shows.
        for (int tick = 0; tick <= 12; tick++) {
            titles.add(StandInServer.plain(alex.getOpenInventory().getTitle()));
            lamps.add(top.getItem(0).getType());
            if (tick == 5) {
                alex.setPermission("vip.see", true);
            }
            // vip.see was granted after 5 ticks, yet after 9 ticks slot 1 is still empty. The
            // frame changes alone do not show it; the assertion after the loop shows the diamond
            // once the refresh at 10 has passed.
            if (tick == 9) {
                assertNull(top.getItem(1));
            }
            server.tick(1);
        }
        assertEquals(List.of("One", "One", "One", "One", "Two", "Two", "Two", "Two",
                "Three", "Three", "Three", "Three", "One"), titles);
        Material red = Material.RED_WOOL;
        Material blue = Material.BLUE_WOOL;
        assertEquals(List.of(red, red, red, blue, blue, blue, red, red, red, blue, blue, blue, red), lamps);
        assertEquals(Material.DIAMOND, top.getItem(1).getType());

        alex.setPermission("drateno.open.cookie_clicker", true);
        run(alex, "/drateno open cookie_clicker");
        server.tick(20);
        assertEquals("0 cookies", StandInServer.plain(alex.getOpenInventory().getTitle()));
    }
}
