/*
 * Describes how to produce or change one item stack: where its base comes from, which material and
 * amount to use, which name, lore, enchantments, persistent data, flags and skull data to apply,
 * and an optional requirement map. The constructor keeps values as passed but turns null merge
 * inputs, enchants, PDC writes and item flags into empty collections, so ItemEditor can loop over
 * them without null checks. Scalars and both lore lists stay nullable, and null means leave that
 * property unchanged. fromDisplay turns a menu display into the same shape, so display items go
 * through the same edit path.
 */
package com.drateno.item;

import com.drateno.menu.ItemDisplay;
import com.drateno.util.ItemBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;

public final class ItemEditDefinition {

    /**
     * Input id whose item is cloned as the base; null or empty counts as absent, per hasCopyFrom.
     */
    private final String copyFromInput;
    /**
     * Input ids tried in order when no copy-from base is found; ItemEditor takes the first one
     * that is present and not AIR.
     */
    private final List<String> mergeFromInputs;
    private final String material;
    private final Integer amount;
    /**
     * ItemEditor uses this expression ahead of the fixed amount, but only when a resolver is
     * supplied.
     */
    private final String amountExpression;
    private final String name;
    private final List<String> lore;
    private final List<String> appendLore;
    /**
     * Each clear flag is cancelled by its matching keep flag. keepName and keepLore also restore
     * the original name or lore when no new one is given.
     */
    private final boolean clearLore;
    private final boolean clearEnchants;
    private final boolean clearPdc;
    private final boolean keepName;
    private final boolean keepLore;
    private final boolean keepEnchants;
    private final boolean keepPdc;
    /**
     * Three-state: null leaves the glow enchantment alone, true adds it hidden, false removes it.
     */
    private final Boolean glow;
    private final Integer customModelData;
    private final Map<String, Integer> enchants;
    private final List<PdcWrite> pdcWrites;
    private final List<String> itemFlags;
    private final String skullOwner;
    private final String skullTexture;
    /**
     * OutputProcessor merges this with the operation's own requirement, and the operation's keys
     * win.
     */
    private final Map<String, Object> requirement;

    public ItemEditDefinition(
            String copyFromInput,
            List<String> mergeFromInputs,
            String material,
            Integer amount,
            String amountExpression,
            String name,
            List<String> lore,
            List<String> appendLore,
            boolean clearLore,
            boolean clearEnchants,
            boolean clearPdc,
            boolean keepName,
            boolean keepLore,
            boolean keepEnchants,
            boolean keepPdc,
            Boolean glow,
            Integer customModelData,
            Map<String, Integer> enchants,
            List<PdcWrite> pdcWrites,
            List<String> itemFlags,
            String skullOwner,
            String skullTexture,
            Map<String, Object> requirement) {
        this.copyFromInput = copyFromInput;
        this.mergeFromInputs = mergeFromInputs != null ? mergeFromInputs : Collections.emptyList();
        this.material = material;
        this.amount = amount;
        this.amountExpression = amountExpression;
        this.name = name;
        this.lore = lore;
        this.appendLore = appendLore;
        this.clearLore = clearLore;
        this.clearEnchants = clearEnchants;
        this.clearPdc = clearPdc;
        this.keepName = keepName;
        this.keepLore = keepLore;
        this.keepEnchants = keepEnchants;
        this.keepPdc = keepPdc;
        this.glow = glow;
        this.customModelData = customModelData;
        this.enchants = enchants != null ? enchants : Collections.emptyMap();
        this.pdcWrites = pdcWrites != null ? pdcWrites : Collections.emptyList();
        this.itemFlags = itemFlags != null ? itemFlags : Collections.emptyList();
        this.skullOwner = skullOwner;
        this.skullTexture = skullTexture;
        this.requirement = requirement;
    }

    /**
     * The custom model data value is taken only when it is a Number. Skull values are turned into
     * text with String.valueOf. The elements of item-flags are not type-checked here;
     * applyExtraToMeta converts each one with String.valueOf later. A custom item reference found
     * in extra is used as the material before the display's enum name. With no copy or merge
     * inputs and all clear/keep flags false, the result always builds from the material.
     */
    public static ItemEditDefinition fromDisplay(ItemDisplay display) {
        Map<String, Object> extra = display.getExtra();
        Integer cmd = null;
        if (extra != null && extra.get("custom-model-data") instanceof Number) {
            cmd = ((Number) extra.get("custom-model-data")).intValue();
        }
        String skullOwner = extra != null && extra.containsKey("skull-owner")
                ? String.valueOf(extra.get("skull-owner")) : null;
        String skullTexture = extra != null && extra.containsKey("skull-texture")
                ? String.valueOf(extra.get("skull-texture")) : null;
        List<String> flags = extra != null && extra.get("item-flags") instanceof List
                ? (List<String>) extra.get("item-flags") : null;
        return new ItemEditDefinition(
                null,
                null,
                Objects.requireNonNullElse(ItemBuilder.extractCustomItemReference(extra), display.getMaterial().name()),
                display.getStaticAmount(),
                display.getAmountExpression(),
                display.getName(),
                display.getLore(),
                null,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                display.isGlow(),
                cmd,
                null,
                null,
                flags,
                skullOwner,
                skullTexture,
                null);
    }

    public String getCopyFromInput() {
        return copyFromInput;
    }

    public List<String> getMergeFromInputs() {
        return mergeFromInputs;
    }

    public String getMaterial() {
        return material;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getAmountExpression() {
        return amountExpression;
    }

    public String getName() {
        return name;
    }

    public List<String> getLore() {
        return lore;
    }

    public List<String> getAppendLore() {
        return appendLore;
    }

    public boolean isClearLore() {
        return clearLore;
    }

    public boolean isClearEnchants() {
        return clearEnchants;
    }

    public boolean isClearPdc() {
        return clearPdc;
    }

    public boolean isKeepName() {
        return keepName;
    }

    public boolean isKeepLore() {
        return keepLore;
    }

    public boolean isKeepEnchants() {
        return keepEnchants;
    }

    public boolean isKeepPdc() {
        return keepPdc;
    }

    public Boolean getGlow() {
        return glow;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    public Map<String, Integer> getEnchants() {
        return enchants;
    }

    public List<PdcWrite> getPdcWrites() {
        return pdcWrites;
    }

    public List<String> getItemFlags() {
        return itemFlags;
    }

    public String getSkullOwner() {
        return skullOwner;
    }

    public String getSkullTexture() {
        return skullTexture;
    }

    public Map<String, Object> getRequirement() {
        return requirement;
    }

    public boolean hasCopyFrom() {
        return copyFromInput != null && !copyFromInput.isEmpty();
    }

    /**
     * Material.matchMaterial accepts names such as "diamond_sword" as well as "DIAMOND_SWORD". A
     * custom item reference or an unknown name matches nothing and yields the fallback.
     */
    public Material resolveMaterial(Material fallback) {
        if (material == null || material.isEmpty()) {
            return fallback;
        }
        Material m = Material.matchMaterial(material);
        return m != null ? m : fallback;
    }
}
