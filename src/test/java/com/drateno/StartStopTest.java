/*
 * Checks that a first start writes the default config, menu and dialog files and registers the
 * drateno command. It also checks that stopping the server writes a data file named after the
 * player's UUID once that player has clicked in a menu.
 */
package com.drateno;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.stubs.StandInPlayer;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void firstStartWritesDefaultsAndStopSavesPlayerData() throws Exception {
        assertTrue(Files.isRegularFile(folder.resolve("plugins/DrateNo/config.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("plugins/DrateNo/menus/shop.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("plugins/DrateNo/dialogs/dialog_hub.yml")));
        assertNotNull(server.getPluginCommand("drateno"));
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno open cookie_clicker");
        // Slot 13 of cookie_clicker is the cookie button, so this click changes Steve's stored
        // counts before the stop.
        server.click(steve, 13, org.bukkit.event.inventory.ClickType.LEFT);
        server.stop();
        assertTrue(Files.isRegularFile(folder.resolve("plugins/DrateNo/playerdata/" + steve.getUniqueId() + ".yml")));
    }
}
