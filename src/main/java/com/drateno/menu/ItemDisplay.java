/*
 * Holds how one menu item looks: material, name, lore, glow, extra data, and an amount given as a
 * fixed number, an expression string, or both.
 */
package com.drateno.menu;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public final class ItemDisplay {

    private final Material material;
    private final String amountExpression;
    private final int staticAmount;
    private final String name;
    private final List<String> lore;
    private final boolean glow;
    private final Map<String, Object> extra;

    public ItemDisplay(Material material, int staticAmount, String amountExpression, String name, List<String> lore, boolean glow, Map<String, Object> extra) {
        this.material = material;
        this.staticAmount = staticAmount;
        this.amountExpression = amountExpression;
        this.name = name;
        // Null lore and extra become empty collections, so their getters never return null;
        // material, name and the amount expression keep null as given.
        this.lore = lore != null ? lore : Collections.emptyList();
        this.glow = glow;
        this.extra = extra != null ? extra : Collections.emptyMap();
    }

    public Material getMaterial() {
        return material;
    }

    public int getStaticAmount() {
        return staticAmount;
    }

    public String getAmountExpression() {
        return amountExpression;
    }

    public boolean hasDynamicAmount() {
        // True only for a non-null, non-empty expression, so an empty string is treated the same
        // as null.
        return amountExpression != null && !amountExpression.isEmpty();
    }

    public String getName() {
        return name;
    }

    public List<String> getLore() {
        return lore;
    }

    public boolean isGlow() {
        return glow;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}
