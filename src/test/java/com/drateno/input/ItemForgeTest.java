/*
 * Plays the default item_forge menu through clicks on raw slots. Slot 10 takes a sword, 12 takes
 * amethyst shards and 14 shows the forged result; the player inventory starts at raw 54, below the
 * menu's 54 slots. The first test follows shift-click routing, slot filters and a craft. The
 * second checks that a double click gathers nothing from the forge and that closing returns or
 * drops inputs without copying them.
 */
package com.drateno.input;

import static com.drateno.stubs.StandInServer.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The default item forge, from filling its slots to forging and closing. */
class ItemForgeTest extends ServerTest {

    /**
     * The forged sword as describe prints it: the input sword with added lore and sharpness 3.
     */
    private static final String FORGED = "IRON_SWORD x1 lore [\"Forged with amethyst\"] enchants [sharpness 3]";

    @Test
    void forgesASwordAndReturnsWhatIsLeftOnClose() {
        StandInPlayer steve = join("Steve", true);
        server.give(steve, Material.IRON_SWORD, 1);      // raw 54
        server.give(steve, Material.AMETHYST_SHARD, 5);  // raw 55
        server.give(steve, Material.DIRT, 1);            // raw 56
        run(steve, "/drateno open item_forge");
        Inventory forge = steve.getOpenInventory().getTopInventory();

        // No forge slot accepts dirt, so its shift-click leaves it in player slot 2. The shards
        // move whole into slot 12, and with no sword placed, 14 stays empty.
        server.click(steve, 56, ClickType.SHIFT_LEFT);
        server.click(steve, 55, ClickType.SHIFT_LEFT);
        assertEquals(Material.DIRT, steve.getInventory().getItem(2).getType());
        assertEquals("AMETHYST_SHARD x5", describe(forge.getItem(12)));
        assertNull(forge.getItem(14));

        server.click(steve, 56, ClickType.LEFT);
        // Dirt placed on the sword slot is refused with a message and stays on the cursor. The
        // [DrateNo] prefix is stripped before comparing.
        server.click(steve, 10, ClickType.LEFT);
        assertEquals("That item cannot go in this slot.", lastMessage(steve).replace("[DrateNo] ", ""));
        assertEquals(Material.DIRT, steve.getItemOnCursor().getType());
        // Puts the dirt back at raw 56, picks up the sword from 54 and places it in 10. With a
        // sword and shards in place, the preview appears in 14.
        server.click(steve, 56, ClickType.LEFT);
        server.click(steve, 54, ClickType.LEFT);
        server.click(steve, 10, ClickType.LEFT);
        assertEquals("IRON_SWORD x1", describe(forge.getItem(10)));
        assertEquals(FORGED, describe(forge.getItem(14)));
        // A second sword on the cursor does not swap with the one in slot 10.
        server.setCursor(steve, Material.DIAMOND_SWORD, 1);
        server.click(steve, 10, ClickType.LEFT);
        assertEquals("IRON_SWORD x1", describe(forge.getItem(10)));
        assertEquals("DIAMOND_SWORD x1", describe(steve.getItemOnCursor()));
        steve.setItemOnCursor(null);

        // Forging uses one shard, so 5 becomes 4, and the forged sword replaces the input in slot
        // 10.
        server.click(steve, 14, ClickType.LEFT);
        assertEquals("Your sword was forged. Take it from the left slot.", lastMessage(steve));
        assertEquals(FORGED, describe(forge.getItem(10)));
        assertEquals("AMETHYST_SHARD x4", describe(forge.getItem(12)));

        // Taking the forged sword brings back the slot's placeholder pane and clears the preview.
        server.click(steve, 10, ClickType.LEFT);
        assertEquals(FORGED, describe(steve.getItemOnCursor()));
        assertEquals("LIGHT_GRAY_STAINED_GLASS_PANE x1 \"Place a sword\"", describe(forge.getItem(10)));
        assertNull(forge.getItem(14));

        // On close, the 4 shards return to the player. With the dirt and the forged sword from the
        // cursor, that makes three stacks.
        server.close(steve);
        List<String> inventory = new ArrayList<>();
        for (ItemStack item : steve.getInventory().getContents()) {
            if (item != null) {
                inventory.add(describe(item));
            }
        }
        assertTrue(inventory.containsAll(List.of("DIRT x1", "AMETHYST_SHARD x4", FORGED)), inventory.toString());
        assertEquals(3, inventory.size(), inventory.toString());
    }

    /** A double click below collects none of the forge's copies of its inputs; what does not fit on close drops. */
    @Test
    void inputItemsAreNeitherCollectedTwiceNorLost() {
        StandInPlayer steve = join("Steve", true);
        server.give(steve, Material.AMETHYST_SHARD, 1);  // raw 54
        run(steve, "/drateno open item_forge");
        // Three shards go into slot 12 from the cursor. One shard is then picked up from raw 54,
        // and the double click there leaves the forge's 3 ungathered, so the cursor still holds 1.
        server.setCursor(steve, Material.AMETHYST_SHARD, 3);
        server.click(steve, 12, ClickType.LEFT);
        server.click(steve, 54, ClickType.LEFT);
        server.click(steve, 54, ClickType.DOUBLE_CLICK);
        assertEquals("AMETHYST_SHARD x1", describe(steve.getItemOnCursor()));

        steve.setItemOnCursor(null);
        // 36 * 64 stone fills all 36 player slots, so the 3 shards still in slot 12 cannot return
        // on close and drop into the world.
        server.give(steve, Material.STONE, 36 * 64);
        server.close(steve);
        assertEquals("AMETHYST_SHARD x3", describe(server.getWorld().getDroppedItems().get(0).getItemStack()));
    }
}
