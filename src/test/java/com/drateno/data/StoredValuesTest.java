/*
 * Checks stored values: how menu actions change them, how placeholders show them, and which ones
 * are saved to the player's data file and restored later. VAULT declares one value per scope
 * (global, menu, session) plus an unpersisted global value. Slot 0's name prints all four, so
 * shownName reads every current value after each click. savedData reloads the file on each call,
 * so it sees each write as it happens.
 */
package com.drateno.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class StoredValuesTest extends ServerTest {

    /**
     * Saved keys appear under global.<key> and menus.vault.<key>; session values and those with
     * persist: false never reach the file.
     */
    private static final String VAULT = """
            rows: 1
            data:
              gold: {scope: global, default: 5}
              level: {scope: menu, default: 2}
              temp: {scope: session, default: 7}
              scratch: {scope: global, default: 1, persist: false}
            items:
              show:
                slot: 0
                material: PAPER
                name: "g=%endmenus_global_gold% l=%endmenus_menu_level% t=%endmenus_session_temp% s=%endmenus_global_scratch%"
              set:
                slot: 1
                actions:
                  left:
                    - {type: set_value, key: gold, amount: -3}
                    - {type: set_value, key: level, scope: menu, amount: 4}
                    - {type: set_value, key: temp, scope: session, amount: 9}
                    - {type: set_value, key: scratch, amount: 8}
                  right:
                    - {type: set_value, key: gold, value: 40}
              sub:
                slot: 2
                actions:
                  left:
                    - {type: subtract_value, key: gold, amount: 100}
                    - {type: subtract_value, key: level, scope: menu, amount: 1}
                    - {type: subtract_value, key: temp, scope: session, amount: 20}
              mul:
                slot: 3
                actions:
                  left:
                    - {type: multiply_value, key: gold, amount: 3}
                    - {type: multiply_value, key: level, scope: menu, amount: 2.5}
                    - {type: multiply_value, key: temp, scope: session, amount: -1}
              reset:
                slot: 4
                actions:
                  left:
                    - {type: reset_value, key: gold}
                    - {type: reset_value, key: level, scope: menu}
                    - {type: reset_value, key: temp, scope: session}
                    - {type: reset_value, key: scratch}
              add:
                slot: 5
                actions:
                  left:
                    - {type: add_value, key: gold, amount: "<calc>%endmenus_menu_level% * 10</calc>"}
                    - "[add_value] gold"
            """;

    @Test
    void cookieClickerFollowsClicksAndKeepsValuesAcrossRestart() {
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno open cookie_clicker");
        for (int i = 0; i < 10; i++) {
            // After ten clicks, cookies and menu clicks both read 10, the stack size is 11, worth
            // reads 50 coins and the rank is Baker.
            server.click(steve, 13, ClickType.LEFT);
        }
        String shown = server.show(steve);
        assertTrue(shown.contains("13: COOKIE x11 \"Click me!\" lore [\"Cookies: 10\", \"Clicks in this menu: 10\""), shown);
        assertTrue(shown.contains("\"Worth: 50 coins\"]"), shown);
        assertTrue(shown.contains("11: IRON_SWORD x1 \"Rank: Baker\""), shown);

        server.stop();
        // The field is reassigned, so the after-each stop shuts down this restarted server on the
        // same folder.
        server = StandInServer.start(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.loadPlugin(getClass().getClassLoader());
        steve = join("Steve", true);
        run(steve, "/drateno open cookie_clicker");
        shown = server.show(steve);
        // After restart, cookies and menu clicks keep 10, while clicks since opening is back at 0
        // and the stack size at 1.
        assertTrue(shown.contains("13: COOKIE x1 \"Click me!\" lore [\"Cookies: 10\", \"Clicks in this menu: 10\","
                + " \"Clicks since opening: 0\", \"Worth: 50 coins\"]"), shown);
        assertTrue(shown.contains("11: IRON_SWORD x1 \"Rank: Baker\""), shown);
    }

    @Test
    void mutationsClampAtZeroAndResetToTheDefinedDefaults() throws Exception {
        StandInPlayer steve = openVault();
        assertEquals("g=5 l=2 t=7 s=1", shownName(steve));
        server.click(steve, 1, ClickType.RIGHT);
        assertEquals("g=40 l=2 t=7 s=1", shownName(steve));
        server.click(steve, 2, ClickType.LEFT);
        // Subtracting stops at 0: gold 40-100 gives 0, temp 7-20 gives 0, level 2-1 gives 1.
        assertEquals("g=0 l=1 t=0 s=1", shownName(steve));
        server.click(steve, 1, ClickType.LEFT);
        // Setting -3 leaves gold at 0; level, temp and scratch take 4, 9 and 8.
        assertEquals("g=0 l=4 t=9 s=8", shownName(steve));
        server.click(steve, 3, ClickType.LEFT);
        // Multiplying does not stop at 0: level 4×2.5 gives 10 and temp 9×-1 gives -9, while gold
        // stays 0×3 = 0.
        assertEquals("g=0 l=10 t=-9 s=8", shownName(steve));
        server.click(steve, 5, ClickType.LEFT);
        // Gold gets level×10 = 100 from the calc, then 1 more from the bare "[add_value] gold",
        // giving 101.
        assertEquals("g=101 l=10 t=-9 s=8", shownName(steve));
        server.click(steve, 4, ClickType.LEFT);
        assertEquals("g=5 l=2 t=7 s=1", shownName(steve));
    }

    @Test
    void eachChangeIsSavedUnderGlobalOrMenuButNeitherSessionNorUnpersistedValues() throws Exception {
        StandInPlayer steve = openVault();
        server.click(steve, 1, ClickType.RIGHT);
        // Gold 40×3 is saved as "120" and level 2×2.5 as "5", both as strings.
        server.click(steve, 3, ClickType.LEFT);
        YamlConfiguration saved = savedData(steve);
        assertEquals("120", saved.getString("global.gold"));
        assertEquals("5", saved.getString("menus.vault.level"));

        server.click(steve, 4, ClickType.LEFT);
        // Resetting gold to its default removes its key from the file.
        assertNull(savedData(steve).getString("global.gold"));
        server.click(steve, 1, ClickType.LEFT);
        saved = savedData(steve);
        assertEquals("0", saved.getString("global.gold"));
        assertEquals("4", saved.getString("menus.vault.level"));
        assertFalse(Files.readString(dataFile(steve)).contains("temp"));
        assertFalse(Files.readString(dataFile(steve)).contains("scratch"));
        assertEquals("g=0 l=4 t=9 s=8", shownName(steve));

        server.quit(steve);
        steve = join("Steve", true);
        run(steve, "/drateno open vault");
        // After quit and rejoin, gold and level come back from the file, while session temp and
        // unpersisted scratch return to their defaults 7 and 1.
        assertEquals("g=0 l=4 t=7 s=1", shownName(steve));
    }

    private StandInPlayer openVault() throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/menus/vault.yml"), VAULT);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno open vault");
        return steve;
    }

    private static String shownName(StandInPlayer player) {
        // Slot 0's display name carries the four placeholders, so its plain text is the value
        // summary.
        return StandInServer.plain(player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getDisplayName());
    }

    private java.nio.file.Path dataFile(StandInPlayer player) {
        return folder.resolve("plugins/DrateNo/playerdata/" + player.getUniqueId() + ".yml");
    }

    private YamlConfiguration savedData(StandInPlayer player) {
        return YamlConfiguration.loadConfiguration(dataFile(player).toFile());
    }
}
