/*
 * Checks how menus handle items from three custom-item namespaces, nexo, oraxen and itemsadder. It
 * covers showing them in slots, giving and taking them through actions and requirements, accepting
 * them in an input slot and forging one into another. Before each test the item tables are written
 * under each plugin folder, the gems menu is written and the plugin reloads. nexo is enabled only
 * partway through a test, so the same menu is seen before and after its source appears. describe
 * shows the id each custom item carries in its persistent data, and that id is what tells items
 * apart.
 */
package com.drateno.hook.customitem;

import static com.drateno.stubs.StandInServer.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.config.InputConfigParser;
import com.drateno.input.ItemMatcher;
import com.drateno.requirement.RequirementChecker;
import com.drateno.stubs.StandInPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Items of Oraxen, ItemsAdder (enabled before DrateNo) and Nexo (enabled after it). */
class CustomItemsTest extends ServerTest {

    /**
     * A left click on ruby gives 3 rubies, and on mithril gives one mithril. crown requires 2
     * rubies, takes them and gives a crown. Input slot 8 accepts only nexo items with id ruby. The
     * forge reaction then previews a crown in slot 7, and clicking it consumes one gem and gives a
     * crown.
     */
    private static final String GEMS = """
            title: Gems
            rows: 1
            items:
              ruby: {slot: 0, material: "nexo:ruby", name: Ruby, actions: {left: [{type: give_item, material: "nexo:ruby", amount: 3}]}}
              mithril: {slot: 1, material: "oraxen:mithril", actions: {left: ["[give_item] oraxen:mithril"]}}
              jade: {slot: 2, material: "itemsadder:jade"}
              crown:
                slot: 4
                material: GOLDEN_HELMET
                click-requirements:
                  left: {has-item: {material: "nexo:ruby", amount: 2}, deny-message: You need 2 rubies.}
                actions:
                  left: [{type: take_item, material: "nexo:ruby", amount: 2}, "[give_item] nexo:crown"]
            input-system:
              enabled: true
              slots:
                gem: {slot: 8, accept: {nexo-id: ruby}}
              reactions:
                forge:
                  when: {gem: {material: "nexo:ruby"}}
                  then:
                    show-items: {preview: {slot: 7, material: "nexo:crown", name: Crown}}
                    activate-slot: 7
                    consume: {gem: 1}
                    outputs: [{type: give, item: {material: "nexo:crown"}}]
            """;

    @Override
    protected List<String> builtIns() {
        // Each items.yml maps an item id to the material it is built on; the itemsadder id carries
        // its own namespace, gems:jade. Returning only Oraxen and ItemsAdder leaves Nexo off until
        // a test enables it.
        write("plugins/Nexo/items.yml", "ruby: RED_DYE\ncrown: GOLDEN_HELMET\n");
        write("plugins/Oraxen/items.yml", "mithril: IRON_INGOT\n");
        write("plugins/ItemsAdder/items.yml", "\"gems:jade\": EMERALD\n");
        return List.of("Oraxen", "ItemsAdder");
    }

    /**
     * Creates the parent folders first, because a plugin folder may not exist yet. IOException is
     * rethrown unchecked, so callers need no throws clause.
     */
    private void write(String path, String text) {
        try {
            Path file = folder.resolve(path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @BeforeEach
    void writeMenu() {
        write("plugins/DrateNo/menus/gems.yml", GEMS);
        server.dispatch(server.getConsoleSender(), "drateno reload");
    }

    @Test
    void showsGivesTakesAndForgesCustomItems() {
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno open gems");
        Inventory gems = steve.getOpenInventory().getTopInventory();
        // While Nexo is off, nexo:ruby cannot be built and its slot stays empty.
        assertNull(gems.getItem(0));
        assertEquals("IRON_INGOT x1 data {oraxen:id=mithril}", describe(gems.getItem(1)));
        assertEquals("EMERALD x1 data {itemsadder:id=gems:jade}", describe(gems.getItem(2)));

        // After enabling Nexo, the menu is reopened so the ruby can be built.
        server.enableBuiltIn("Nexo");
        run(steve, "/drateno open gems");
        gems = steve.getOpenInventory().getTopInventory();
        assertEquals("RED_DYE x1 \"Ruby\" data {nexo:id=ruby}", describe(gems.getItem(0)));

        // With no rubies, the crown's requirement fails with its deny message.
        server.click(steve, 4, ClickType.LEFT);
        assertEquals("You need 2 rubies.", lastMessage(steve));
        // These clicks put 3 rubies in player slot 0 and one mithril in slot 1, and five plain red
        // dye land in slot 2. The crown click then takes 2 of the 3 rubies, leaving 1, and ignores
        // the plain dye even though it shares the material.
        server.click(steve, 0, ClickType.LEFT);
        server.click(steve, 1, ClickType.LEFT);
        server.give(steve, Material.RED_DYE, 5);
        server.click(steve, 4, ClickType.LEFT);
        assertEquals("RED_DYE x1 data {nexo:id=ruby}", describe(steve.getInventory().getItem(0)));
        assertEquals("IRON_INGOT x1 data {oraxen:id=mithril}", describe(steve.getInventory().getItem(1)));
        assertEquals("RED_DYE x5", describe(steve.getInventory().getItem(2)));
        // The crown goes to the next empty player slot, 3.
        assertEquals("GOLDEN_HELMET x1 data {nexo:id=crown}", describe(steve.getInventory().getItem(3)));

        // Below a one-row menu, raw 36 to 44 are player slots 0 to 8. Raw 38 holds the plain dye,
        // which the nexo-id filter refuses. Raw 36 holds the last ruby, which the filter accepts.
        server.click(steve, 38, ClickType.SHIFT_LEFT);
        assertNull(gems.getItem(8));
        server.click(steve, 36, ClickType.SHIFT_LEFT);
        assertEquals("RED_DYE x1 data {nexo:id=ruby}", describe(gems.getItem(8)));
        assertEquals("GOLDEN_HELMET x1 \"Crown\" data {nexo:id=crown}", describe(gems.getItem(7)));
        // Clicking the preview consumes the gem. The crown lands in player slot 0, which the ruby
        // had just left empty.
        server.click(steve, 7, ClickType.LEFT);
        assertNull(gems.getItem(8));
        assertEquals("GOLDEN_HELMET x1 data {nexo:id=crown}", describe(steve.getInventory().getItem(0)));
    }

    /**
     * Parses the YAML into criteria and matches them using the plugin's custom item registry, so
     * the matcher can read custom ids.
     */
    private boolean matches(ItemStack item, String yaml) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(yaml);
        return ItemMatcher.matches(item, InputConfigParser.parseCriteria(config), plugin.getCustomItemRegistry());
    }

    @Test
    void matchesCustomItemsByTheirIds() throws Exception {
        server.enableBuiltIn("Nexo");
        CustomItemRegistry registry = plugin.getCustomItemRegistry();
        // createItem takes namespace:id. ia:jade yields the jade item, whose id the ia-id check
        // below matches as gems:jade.
        ItemStack ruby = registry.createItem("nexo:ruby");
        ItemStack mithril = registry.createItem("oraxen:mithril");
        ItemStack jade = registry.createItem("ia:jade");
        // An id missing from the item table gives null.
        assertNull(registry.createItem("nexo:opal"));

        assertTrue(matches(ruby, "nexo-id: ruby"));
        assertFalse(matches(registry.createItem("nexo:crown"), "nexo-id: ruby"));
        // A materials list can mix vanilla names and custom ids. A plain iron ingot of the same
        // base material does not match.
        assertTrue(matches(mithril, "materials: [DIAMOND, 'oraxen:mithril']"));
        assertFalse(matches(new ItemStack(Material.IRON_INGOT), "materials: [DIAMOND, 'oraxen:mithril']"));
        assertTrue(matches(jade, "custom-item: 'itemsadder:jade'"));
        assertTrue(matches(jade, "ia-id: 'gems:jade'"));
        assertFalse(matches(jade, "itemsadder-id: ruby"));
        // An id key matches only items of its own namespace.
        assertFalse(matches(ruby, "oraxen-id: ruby"));

        StandInPlayer steve = join("Steve", false);
        // The player holds two ruby stacks of 1 and nine plain red dye. Only the 2 rubies count,
        // so has-item with amount 3 fails.
        steve.getInventory().addItem(ruby.clone(), ruby.clone(), new ItemStack(Material.RED_DYE, 9));
        RequirementChecker checker = new RequirementChecker(plugin);
        assertFalse(checker.check(steve, Map.of("has-item", Map.of("custom-item", "nexo:ruby", "amount", 3))));
    }
}
