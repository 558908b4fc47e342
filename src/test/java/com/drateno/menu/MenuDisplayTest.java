/*
 * Checks what opened menus show and who may open them. The first test walks the bundled menus as
 * Steve: fill panes in server_selector, the hopper and dispenser inventory types, and the admin
 * panel with its sound. It then shows that Alex, even with the drateno.open permission, is refused
 * with a message and gets no container or sound. The second test writes a menu where several items
 * share a slot and checks that priority, view requirements and states decide which one shows, with
 * the fill item taking slots left empty.
 */
package com.drateno.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.nio.file.Files;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** What an opened menu shows, and who may open it. */
class MenuDisplayTest extends ServerTest {

    @Test
    void defaultMenusShowItemsFillTypesAndOpenRules() {
        StandInPlayer steve = join("Steve", true);
        StandInPlayer alex = join("Alex", false);

        run(steve, "/drateno open server_selector");
        assertEquals("Server Selector", title(steve));
        assertEquals("GRASS_BLOCK x1 \"Survival\" lore [\"Build, mine and survive.\", \"Click to join.\"]", slot(steve, 11));
        assertTrue(slot(steve, 15).endsWith("flags [HIDE_ATTRIBUTES]"));
        // Both ends of the selector hold the black fill pane named with a single space.
        assertEquals("BLACK_STAINED_GLASS_PANE x1 \" \"", slot(steve, 0));
        assertEquals("BLACK_STAINED_GLASS_PANE x1 \" \"", slot(steve, 26));

        run(steve, "/drateno open hopper_demo");
        Inventory hopper = steve.getOpenInventory().getTopInventory();
        assertEquals(InventoryType.HOPPER, hopper.getType());
        // The hopper type fixes the size at 5, so the Close barrier sits in the last slot, 4.
        assertEquals(5, hopper.getSize());
        assertEquals("BARRIER x1 \"Close\"", slot(steve, 4));

        run(steve, "/drateno open dispenser_demo");
        assertEquals(InventoryType.DISPENSER, steve.getOpenInventory().getTopInventory().getType());
        assertTrue(slot(steve, 4).startsWith("NOTE_BLOCK x1 \"Play a note\""));
        assertTrue(slot(steve, 8).startsWith("YELLOW_STAINED_GLASS_PANE"));

        run(steve, "/drateno open admin_panel");
        assertEquals("Admin Panel", title(steve));
        // Only the newest recorded sound is checked, which must be the pling played on opening the
        // panel.
        assertEquals("block.note_block.pling", steve.getSounds().get(steve.getSounds().size() - 1).sound());

        // Alex holds the drateno.open permission yet is turned away with the panel's own message.
        // No container is open and no sound was played, so the refusal comes before anything is
        // shown.
        alex.setPermission("drateno.open.admin_panel", true);
        run(alex, "/drateno open admin_panel");
        assertEquals("Only admins (drateno.admin) can open the admin panel.", lastMessage(alex));
        assertFalse(alex.hasContainerOpen());
        assertTrue(alex.getSounds().isEmpty());
    }

    @Test
    void priorityViewRequirementsAndStatesChooseWhatShows() throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/menus/display_test.yml"), """
                title: "<white>Display %endmenus_arg_0%"
                rows: 1
                fill:
                  enabled: true
                  item: {material: GRAY_STAINED_GLASS_PANE, name: " "}
                  slots: [0, 1, 2, 3, 4]
                items:
                  low: {slot: 0, material: DIRT}
                  high: {slot: 0, priority: 5, material: DIAMOND}
                  plain: {slot: 1, material: COAL, custom-model-data: 4}
                  gated: {slot: 1, priority: 9, material: GOLD_INGOT, view-requirement: {permission: vip.see}}
                  hidden: {slot: 2, material: APPLE, view-requirement: {permission: vip.see}}
                  ranked:
                    slot: 3
                    material: COAL
                    name: "Rank: none"
                    states:
                      member: {priority: 1, view-requirement: {permission: rank.member}, material: IRON_INGOT, name: "Rank: member"}
                      elder: {priority: 2, view-requirement: {permission: rank.elder}, material: EMERALD, name: "Rank: elder"}
                """);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer alex = join("Alex", false);
        alex.setPermission("drateno.open.display_test", true);

        // The text after -- becomes argument 0, so the title placeholder gives Display red.
        run(alex, "/drateno open display_test -- red");
        assertEquals("Display red", title(alex));
        // In slot 0, DIRT and DIAMOND both pass, and DIAMOND's priority 5 beats the default. In
        // slot 1, GOLD_INGOT has priority 9 but fails vip.see, so the plain COAL with model data 4
        // shows.
        assertEquals("DIAMOND x1", slot(alex, 0));
        assertEquals("COAL x1 model 4", slot(alex, 1));
        // Slot 2's only item fails its requirement, so the fill pane takes the slot. Slot 5 lies
        // outside the fill list 0-4 and stays empty, which slot() reports as an empty string.
        assertEquals("GRAY_STAINED_GLASS_PANE x1 \" \"", slot(alex, 2));
        // With no rank permission neither state applies, so the base material and name show.
        assertEquals("COAL x1 \"Rank: none\"", slot(alex, 3));
        assertEquals("", slot(alex, 5));

        alex.setPermission("vip.see", true);
        alex.setPermission("rank.member", true);
        alex.setPermission("rank.elder", true);
        run(alex, "/drateno open display_test");
        assertEquals("GOLD_INGOT x1", slot(alex, 1));
        assertEquals("APPLE x1", slot(alex, 2));
        // Holding both rank permissions, elder wins with priority 2 over member's 1. Once elder is
        // removed below, member applies.
        assertEquals("EMERALD x1 \"Rank: elder\"", slot(alex, 3));

        alex.setPermission("rank.elder", false);
        run(alex, "/drateno open display_test");
        assertEquals("IRON_INGOT x1 \"Rank: member\"", slot(alex, 3));
    }

    private static String title(StandInPlayer player) {
        return StandInServer.plain(player.getOpenInventory().getTitle());
    }

    /**
     * An empty slot gives an empty string rather than null, so tests can assert that nothing
     * shows.
     */
    private static String slot(StandInPlayer player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        return item == null ? "" : StandInServer.describe(item);
    }
}
