/*
 * Runs the plugin with PlaceholderAPI present and checks which text is passed through it. Menu
 * titles, names and lore from config resolve both the plugin's own drateno_ placeholders and those
 * of a test expansion. Text that a player supplies, such as dialog input, an item's display name
 * or command arguments, is shown as typed even when it looks like a placeholder. Each test
 * registers the expansion, writes a menu file into the plugin folder, reloads from the console,
 * then opens the menu and reads the rendered slots.
 */
package com.drateno.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class PlaceholderAPITest extends ServerTest {

    @Override
    protected List<String> builtIns() {
        return List.of("PlaceholderAPI");
    }

    /**
     * Registers an expansion under the identifier "test": %test_level% gives "7", %test_name%
     * gives the player's name, and any other param gives null.
     */
    private static void registerTestExpansion() {
        new PlaceholderExpansion() {
            @Override public String getIdentifier() { return "test"; }
            @Override public String getAuthor() { return "tests"; }
            @Override public String getVersion() { return "1"; }
            @Override public String onPlaceholderRequest(Player player, String params) {
                return params.equals("level") ? "7" : params.equals("name") ? player.getName() : null;
            }
        }.register();
    }

    @Test
    void drateNoAndOtherExpansionsResolveInMenus() throws Exception {
        registerTestExpansion();
        // Two list slots and three entries make two pages, so page_max is 2. gold is global data
        // defaulting to 5. The unknown %drateno_nothing% resolves to empty, shown as "[]". The
        // badge's high state applies because 7 >= 5 and replaces the material, name and lore. The
        // <calc> tag sees the resolved value: 7 * 2 = 14. %other_thing% matches no registered
        // expansion and stays as written.
        Files.writeString(folder.resolve("plugins/DrateNo/menus/papi.yml"), """
                rows: 1
                data:
                  gold: {scope: global, default: 5}
                pagination:
                  enabled: true
                  list-slots: [0, 1]
                  next: {slot: 8, material: ARROW}
                  entries:
                    a: {material: STONE, lore: ["Page %drateno_page% of %drateno_page_max%", "Gold %drateno_global_gold%", "[%drateno_nothing%]"]}
                    b: {material: DIRT}
                    c: {material: SAND, lore: ["Page %drateno_page%"]}
                items:
                  badge:
                    slot: 4
                    material: STONE
                    name: "Hi %test_name%"
                    states:
                      high:
                        view-requirement: {expression: "%test_level% >= 5"}
                        material: DIAMOND
                        name: "Pro %test_name% %other_thing%"
                        lore: ["<calc>%test_level% * 2</calc>"]
                """);
        // The reload is needed for the file written above to be read.
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno open papi");
        String shown = server.show(steve);
        assertTrue(shown.contains("0: STONE x1 lore [\"Page 1 of 2\", \"Gold 5\", \"[]\"]"), shown);
        assertTrue(shown.contains("4: DIAMOND x1 \"Pro Steve %other_thing%\" lore [\"14\"]"), shown);

        // The next arrow in slot 8 moves to page 2, where only entry c is left, in slot 0.
        server.click(steve, 8, ClickType.LEFT);
        assertTrue(server.show(steve).contains("0: SAND x1 lore [\"Page 2\"]"), server.show(steve));
        // While the menu is open, %drateno_page% resolves through PlaceholderAPI to the current
        // page. After close it resolves to empty.
        assertEquals("2", PlaceholderAPI.setPlaceholders(steve, "%drateno_page%"));
        server.close(steve);
        assertEquals("[]", PlaceholderAPI.setPlaceholders(steve, "[%drateno_page%]"));
    }

    /** What a player types in a dialog or names an item is shown as written, not run through PlaceholderAPI. */
    @Test
    void playerTextIsNotExpanded() throws Exception {
        registerTestExpansion();
        StandInPlayer steve = join("Steve", true);
        run(steve, "/settings");
        // A nickname typed as %test_level% is echoed unchanged, not as 7.
        server.clickDialog(steve, 1, Map.of("nickname", "%test_level%"));
        assertTrue(steve.getMessages().contains("Nickname: %test_level%"), steve.getMessages().toString());

        // The gem's display name reaches a shown item's name, a deny message, a broadcast and a
        // toast title, and the title shows the command arguments. This covers player text in five
        // places at once.
        Files.writeString(folder.resolve("plugins/DrateNo/menus/named.yml"), """
                title: "Named %endmenus_args%"
                rows: 1
                settings: {cancel-bottom-inventory: false}
                input-system:
                  enabled: true
                  slots: {gem: {slot: 0}}
                  reactions:
                    shown:
                      when: {gem: {material: EMERALD}}
                      then:
                        show-items: {label: {slot: 1, material: PAPER, name: "Name %endmenus_input_gem_name%"}}
                        activate-slot: 1
                        craft-requirement: {permission: gem.craft, deny-message: "No %endmenus_input_gem_name%"}
                        on-craft: {left: ["[broadcast] Got %endmenus_input_gem_name%", "[toast] %endmenus_input_gem_name%"]}
                """);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        ItemStack gem = new ItemStack(Material.EMERALD);
        ItemMeta meta = gem.getItemMeta();
        meta.setDisplayName("%test_level%");
        gem.setItemMeta(meta);
        // The word after "--" is the literal text %test_level%.
        run(steve, "/drateno open named -- %test_level%");
        assertEquals("Named %test_level%", StandInServer.plain(steve.getOpenInventory().getTitle()));
        steve.setItemOnCursor(gem);
        server.click(steve, 0, ClickType.LEFT);
        assertEquals("PAPER x1 \"Name %test_level%\"", StandInServer.describe(steve.getOpenInventory().getItem(1)));
        // Denying gem.craft first exercises the deny message. Granting it then runs the on-craft
        // broadcast and toast.
        steve.setPermission("gem.craft", false);
        server.click(steve, 1, ClickType.LEFT);
        assertEquals("No %test_level%", lastMessage(steve));
        steve.setPermission("gem.craft", true);
        server.click(steve, 1, ClickType.LEFT);
        assertEquals("Got %test_level%", lastMessage(steve));
        assertEquals("%test_level%", steve.getToasts().get(0).title());
    }
}
