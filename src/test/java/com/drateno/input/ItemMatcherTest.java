/*
 * Checks ItemMatcher against criteria that InputConfigParser builds from YAML snippets written as
 * menu files write them. Each case builds an item, parses a short config and asserts match or no
 * match. The cases cover materials, display names, amounts, custom model data, persistent data,
 * any-of lists and the AND/OR match mode. These calls use the two-argument matches, with no custom
 * item registry.
 */
package com.drateno.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.config.InputConfigParser;
import com.drateno.stubs.StandInItemMeta;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Accept filters and reaction conditions as menus write them (ItemStacks need the running server). */
class ItemMatcherTest extends ServerTest {

    /**
     * Load errors are wrapped in IllegalArgumentException with the YAML as message, so a failing
     * snippet names itself.
     */
    private static boolean matches(ItemStack item, String yaml) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(yaml);
        } catch (Exception ex) {
            throw new IllegalArgumentException(yaml, ex);
        }
        return ItemMatcher.matches(item, InputConfigParser.parseCriteria(config));
    }

    /** An item with the name, the custom model data (null: none) and a string pdc value (null: none). */
    private static ItemStack item(Material material, int amount, String name, Integer model, String tag) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (name != null) {
            meta.setDisplayName(name);
        }
        if (model != null) {
            ((StandInItemMeta) meta).setCustomModelData(model);
        }
        if (tag != null) {
            // A tag sets two keys, forge:tier as the given string and forge:level as the integer
            // 3, so pdc rules can test either.
            meta.getPersistentDataContainer().set(new NamespacedKey("forge", "tier"), PersistentDataType.STRING, tag);
            meta.getPersistentDataContainer().set(new NamespacedKey("forge", "level"), PersistentDataType.INTEGER, 3);
        }
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void materialsNamesAndAmounts() {
        ItemStack sword = item(Material.DIAMOND_SWORD, 1, "\u00a76Blade of \u00a7cFire", null, null);
        // Material names ignore case and accept - in place of _.
        assertTrue(matches(sword, "materials: [iron_sword, diamond-sword]"));
        assertFalse(matches(sword, "material: IRON_SWORD"));
        // Empty criteria match both null and air; a material rule fails on null.
        assertTrue(matches(null, ""));
        assertFalse(matches(null, "material: IRON_SWORD"));
        assertTrue(matches(new ItemStack(Material.AIR), ""));

        // Names are compared with colour codes removed on both sides, so the §6 and §c codes and
        // the <red> tag drop out. contains and equals ignore case.
        assertTrue(matches(sword, "name-contains: '<red>FIRE'"));
        assertFalse(matches(sword, "name-contains: ice"));
        assertTrue(matches(sword, "name-equals: blade of fire"));
        assertFalse(matches(sword, "name-equals: Blade"));
        // Regex runs on the uncoloured name and is case-sensitive, so '^blade' fails.
        assertTrue(matches(sword, "name-regex: '^Blade of \\w+$'"));
        assertFalse(matches(sword, "name-regex: '^blade'"));
        // An item with no display name fails name-contains.
        assertFalse(matches(new ItemStack(Material.DIAMOND_SWORD), "name-contains: Blade"));

        ItemStack shards = new ItemStack(Material.AMETHYST_SHARD, 5);
        // amount-min and min-amount, and amount-max and max-amount, are accepted alike. Bounds are
        // inclusive: 5 passes a min of 5 and a max of 5, and fails a min of 6 and a max of 4.
        assertTrue(matches(shards, "{material: AMETHYST_SHARD, amount-min: 5}"));
        assertFalse(matches(shards, "{material: AMETHYST_SHARD, amount-min: 6}"));
        assertFalse(matches(shards, "{material: AMETHYST_SHARD, max-amount: 4}"));
        assertTrue(matches(shards, "{min-amount: 2, amount-max: 5}"));
    }

    @Test
    void customModelDataAndPersistentData() {
        ItemStack tagged = item(Material.PAPER, 1, null, 1005, "Epic");
        ItemStack plain = new ItemStack(Material.PAPER);
        assertTrue(matches(tagged, "custom-model-data: 1005"));
        assertFalse(matches(tagged, "custom-model-data: 1006"));
        // An item without model data fails even a minimum of 0.
        assertFalse(matches(plain, "custom-model-data-min: 0"));
        // Range bounds are inclusive: 1005 lies within 1000..1005.
        assertTrue(matches(tagged, "{custom-model-data-min: 1000, custom-model-data-max: 1005}"));
        assertFalse(matches(tagged, "custom-model-data-max: 1004"));
        assertFalse(matches(tagged, "custom-model-data-min: 1006"));

        // String pdc values compare ignoring case, so the stored "Epic" matches epic.
        assertTrue(matches(tagged, "pdc: {namespace: forge, key: tier, value: epic}"));
        assertFalse(matches(tagged, "pdc: {namespace: forge, key: tier, value: rare}"));
        // A pdc map may key entries by name, with key left out inside, and type int compares the
        // stored integer 3. The list form takes full entries, and type exists checks presence
        // only.
        assertTrue(matches(tagged, "pdc: {level: {namespace: forge, type: int, value: 3}}"));
        assertFalse(matches(tagged, "pdc: [{namespace: forge, key: level, type: int, value: 4}]"));
        // Both listed entries must hold for the list to match.
        assertTrue(matches(tagged, "pdc: [{namespace: forge, key: tier, type: exists}, {namespace: forge, key: level, type: exists}]"));
        assertFalse(matches(plain, "pdc: {namespace: forge, key: tier, type: exists}"));
    }

    @Test
    void anyOfAndMatchModes() {
        ItemStack named = item(Material.IRON_SWORD, 1, "Old Blade", 7, null);
        // Under any, one alternative must match, and the second needs both material and name. A
        // nameless iron sword fails both.
        String anyOf = "any:\n  - material: DIAMOND_SWORD\n  - {material: IRON_SWORD, name-contains: blade}\n";
        assertTrue(matches(named, anyOf));
        assertFalse(matches(new ItemStack(Material.IRON_SWORD), anyOf));
        // Rules beside any must also hold: amount-min 2 fails for a stack of 1.
        assertFalse(matches(named, anyOf + "amount-min: 2\n"));
        // accept-any takes the same kind of list; custom-model-data 7 matches here.
        assertTrue(matches(named, "accept-any: [{material: STONE}, {custom-model-data: 7}]"));

        // AND by default: every rule must hold; match-mode or: any one of them
        assertFalse(matches(named, "{material: IRON_SWORD, name-equals: New Blade}"));
        assertTrue(matches(named, "{material: IRON_SWORD, name-equals: New Blade, match-mode: or}"));
        // match_mode with an underscore, and the value any, both act as or.
        assertTrue(matches(named, "{material: STONE, name-equals: Old Blade, match_mode: any}"));
        assertFalse(matches(named, "{material: STONE, name-equals: Old Blade, match-mode: and}"));
        // Materials with a model data range alone default to OR; an exact model data keeps AND
        assertTrue(matches(named, "{material: STONE, custom-model-data-min: 5}"));
        assertTrue(matches(new ItemStack(Material.STONE), "{material: STONE, custom-model-data-min: 5}"));
        // With an exact model value, AND applies, so the iron sword fails the STONE rule.
        assertFalse(matches(named, "{material: STONE, custom-model-data: 7, custom-model-data-min: 5}"));
    }
}
