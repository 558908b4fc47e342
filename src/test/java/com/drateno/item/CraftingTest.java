/*
 * Exercises the input system on an anvil menu the test writes. Items in the base and extra slots
 * select a reaction, and the reaction shows items, hides slots and activates a result slot.
 * Clicking that slot checks the craft requirement, consumes inputs and runs the outputs and
 * on-craft actions. Before each test the menu is written, reloaded and opened for Steve. Each test
 * then drives him by raw slot clicks, with the player's slots numbered after the menu's 27.
 */
package com.drateno.item;

import static com.drateno.stubs.StandInServer.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Input reactions and crafting (InputSessionHandler, OutputProcessor, ItemEditor) on a menu the test writes. */
class CraftingTest extends ServerTest {

    /**
     * An iron sword can match both reactions. plain (priority 1) needs only a sword. gild
     * (priority 5) also needs 2 or more gold in extra, which holds at most 4, and when both match,
     * gild's result, hidden slot and active slot apply. Crafting consumes 3 gold, gives a renamed
     * copy of the base, drops 2 nuggets and turns the base into a stick. It gives a diamond only
     * to players with forge.bonus.
     */
    private static final String ANVIL = """
            title: Anvil
            rows: 3
            settings: {cancel-bottom-inventory: false}
            items:
              sign: {slot: 15, material: OAK_SIGN}
              copy: {slot: 17, material: CHEST, actions: {left: [{type: give_item, copy-from-input: base}]}}
            input-system:
              enabled: true
              return-items-on-close: false
              slots:
                base: {slot: 10}
                extra: {slot: 12, max-stack: 4, accept: {material: GOLD_INGOT}}
              reactions:
                plain:
                  priority: 1
                  when: {base: {materials: [IRON_SWORD, DIAMOND_SWORD]}}
                  then:
                    show-items:
                      hint: {slot: 16, material: PAPER, name: Add gold}
                      level: {slot: 14, material: PAPER, name: "Level %endmenus_input_base_pdc_forge_level%"}
                gild:
                  priority: 5
                  when:
                    base: {material: IRON_SWORD}
                    extra: {material: GOLD_INGOT, amount-min: 2}
                  craft-requirement: {permission: forge.gild, deny-message: Only smiths gild.}
                  then:
                    show-items:
                      result: {slot: 16, copy-from: base, name: "Gilded %endmenus_input_base_material%"}
                    hide-slots: [15]
                    activate-slot: 16
                    consume: {extra: 3}
                    outputs:
                      - type: give
                        item: {copy-from: base, name: Gilded Sword, custom-model-data: 12,
                               pdc: {namespace: forge, key: tier, value: gold}}
                      - {type: drop, item: {material: GOLD_NUGGET, amount: 2}}
                      - {type: set-input, target: base, item: {material: STICK}}
                      - {type: give, requirement: {permission: forge.bonus}, item: {material: DIAMOND}}
                    on-craft:
                      left: ["[message] Gilded!"]
            """;

    private StandInPlayer steve;
    private Inventory anvil;

    @BeforeEach
    void openAnvil() throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/menus/anvil.yml"), ANVIL);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        steve = join("Steve", true);
        // forge.bonus is denied, so the conditional diamond output has to be skipped.
        steve.setPermission("forge.bonus", false);
        run(steve, "/drateno open anvil");
        anvil = steve.getOpenInventory().getTopInventory();
    }

    /**
     * Sets the cursor stack, then left-clicks to place it in the slot.
     */
    private void place(int slot, Material material, int amount) {
        server.setCursor(steve, material, amount);
        server.click(steve, slot, ClickType.LEFT);
    }

    @Test
    void reactionsFollowPriorityAndCraftRequirement() {
        place(10, Material.DIAMOND_SWORD, 1);
        // A diamond sword matches only plain, which shows the hint.
        assertEquals("PAPER x1 \"Add gold\"", describe(anvil.getItem(16)));
        // Picks the sword up and puts it in raw 40, a player slot, which empties the base and
        // clears the hint.
        server.click(steve, 10, ClickType.LEFT);
        server.click(steve, 40, ClickType.LEFT);
        assertNull(anvil.getItem(16));

        place(10, Material.IRON_SWORD, 1);
        // One ingot is below gild's amount-min of 2, so plain still applies and the sign stays.
        place(12, Material.GOLD_INGOT, 1);
        assertEquals("PAPER x1 \"Add gold\"", describe(anvil.getItem(16)));
        assertEquals("OAK_SIGN x1", describe(anvil.getItem(15)));
        // Picking up the single ingot and placing 2 makes gild match. Its result copies the base
        // and fills in the material name, and slot 15 is hidden.
        server.click(steve, 12, ClickType.LEFT);
        place(12, Material.GOLD_INGOT, 2);
        assertEquals("IRON_SWORD x1 \"Gilded IRON_SWORD\"", describe(anvil.getItem(16)));
        assertNull(anvil.getItem(15));

        steve.setPermission("forge.gild", false);
        // Without forge.gild, the click sends the deny message, and nothing is consumed or given.
        server.click(steve, 16, ClickType.LEFT);
        assertEquals("Only smiths gild.", lastMessage(steve));
        assertEquals("GOLD_INGOT x2", describe(anvil.getItem(12)));
        assertFalse(steve.getInventory().containsAtLeast(new ItemStack(Material.IRON_SWORD), 1));
    }

    @Test
    void craftConsumesAndRunsOutputs() {
        place(10, Material.IRON_SWORD, 1);
        place(12, Material.GOLD_INGOT, 4);
        // The craft runs on a right click here, and the on-craft message still appears.
        server.click(steve, 16, ClickType.RIGHT);

        assertEquals("Gilded!", lastMessage(steve));
        // 4 gold minus the 3 consumed leaves 1. set-input turned the sword into a stick, so gild
        // no longer matches and slot 16 is empty.
        assertEquals("GOLD_INGOT x1", describe(anvil.getItem(12)));
        assertEquals("STICK x1", describe(anvil.getItem(10)));
        assertNull(anvil.getItem(16));
        // The copy keeps IRON_SWORD and gains the name, model data 12 and forge:tier. No diamond
        // is given without forge.bonus, and the nuggets lie in the world.
        assertEquals("IRON_SWORD x1 \"Gilded Sword\" model 12 data {forge:tier=gold}",
                describe(steve.getInventory().getItem(0)));
        assertFalse(steve.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 1));
        assertEquals("GOLD_NUGGET x2", describe(server.getWorld().getDroppedItems().get(0).getItemStack()));
    }

    @Test
    void slotsLimitStacksTakeDragAndKeepNothingOnClose() {
        // max-stack 4 keeps 4 in slot 12 and leaves the other 6 on the cursor.
        place(12, Material.GOLD_INGOT, 10);
        assertEquals("GOLD_INGOT x4", describe(anvil.getItem(12)));
        assertEquals("GOLD_INGOT x6", describe(steve.getItemOnCursor()));

        steve.setItemOnCursor(null);
        // A right click on the input slot takes the whole stack of 4, not half.
        server.click(steve, 12, ClickType.RIGHT);
        assertEquals("GOLD_INGOT x4", describe(steve.getItemOnCursor()));
        assertNull(anvil.getItem(12));

        // Dragging over slots 11 and 10 puts all 4 ingots in base slot 10 and none in 11, which is
        // not an input.
        server.drag(steve, 11, 10);
        assertEquals("GOLD_INGOT x4", describe(anvil.getItem(10)));
        assertNull(anvil.getItem(11));
        assertEquals(Material.AIR, steve.getItemOnCursor().getType());

        // return-items-on-close is false, so the ingots in slot 10 are not handed back and the
        // player inventory stays empty.
        server.close(steve);
        for (ItemStack item : steve.getInventory().getContents()) {
            assertNull(item);
        }
    }

    /** An input's stored numbers show through its pdc placeholder, and give_item copies the input item. */
    @Test
    void inputItemDataIsReadAndCopied() {
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey("forge", "level"), PersistentDataType.INTEGER, 5);
        sword.setItemMeta(meta);
        steve.setItemOnCursor(sword);
        // The placeholder %endmenus_input_base_pdc_forge_level% reads the base item's forge:level
        // integer, here 5.
        server.click(steve, 10, ClickType.LEFT);
        assertEquals("PAPER x1 \"Level 5\"", describe(anvil.getItem(14)));

        // The chest's give_item with copy-from-input base gives a copy of the base item,
        // persistent data included.
        server.click(steve, 17, ClickType.LEFT);
        assertEquals("IRON_SWORD x1 data {forge:level=5}", describe(steve.getInventory().getItem(0)));
    }
}
