/*
 * Holds the rules for judging whether an item stack fits a slot or reaction: material or custom
 * item ids, display name tests, custom model data value or range, stack amount bounds, persistent
 * data entries and nested alternatives. Unset rules are null or empty, and null lists become empty
 * in the constructor. resolveMatchMode picks how the matcher combines the rule groups when no mode
 * was set, and isEmpty tells the matcher that nothing restricts the item.
 */
package com.drateno.input;

import java.util.Collections;
import java.util.List;

public final class ItemMatchCriteria {
    private final ItemMatchMode matchMode;
    private final List<ItemMatchCriteria> anyOf;
    private final List<String> materials;
    private final String nameContains;
    private final String nameEquals;
    private final String nameRegex;
    /**
     * These three are boxed so that null can mean unset; an exact value and a range may be set
     * together.
     */
    private final Integer customModelData;
    private final Integer customModelDataMin;
    private final Integer customModelDataMax;
    /**
     * These bounds are primitive and therefore always present; isEmpty counts a range of 1 to 64
     * or wider as no restriction.
     */
    private final int amountMin;
    private final int amountMax;
    private final List<PdcMatch> pdcMatches;
    private final String oraxenId;
    private final String nexoId;
    private final String itemsAdderId;

    public ItemMatchCriteria(ItemMatchMode matchMode, List<ItemMatchCriteria> anyOf, List<String> materials, String nameContains, String nameEquals, String nameRegex, Integer customModelData, Integer customModelDataMin, Integer customModelDataMax, int amountMin, int amountMax, List<PdcMatch> pdcMatches, String oraxenId, String nexoId, String itemsAdderId) {
        this.matchMode = matchMode;
        this.anyOf = anyOf != null ? anyOf : Collections.emptyList();
        this.materials = materials != null ? materials : Collections.emptyList();
        this.nameContains = nameContains;
        this.nameEquals = nameEquals;
        this.nameRegex = nameRegex;
        this.customModelData = customModelData;
        this.customModelDataMin = customModelDataMin;
        this.customModelDataMax = customModelDataMax;
        this.amountMin = amountMin;
        this.amountMax = amountMax;
        this.pdcMatches = pdcMatches != null ? pdcMatches : Collections.emptyList();
        this.oraxenId = oraxenId;
        this.nexoId = nexoId;
        this.itemsAdderId = itemsAdderId;
    }

    public ItemMatchMode getMatchMode() {
        return matchMode;
    }

    /**
     * An explicit mode always wins. Otherwise OR is chosen only when all three hold: some material
     * or custom id rule is set, a model data min or max is set, and there is no exact model data
     * value. For example, materials [STONE] with min 5 gives OR, and adding an exact value of 7
     * gives AND.
     */
    public ItemMatchMode resolveMatchMode() {
        if (matchMode != null) {
            return matchMode;
        }
        // Item rules combined with a custom model data range (without exact value) default to OR.
        if ((materials.isEmpty() && oraxenId == null && nexoId == null && itemsAdderId == null)
                || (customModelDataMin == null && customModelDataMax == null)
                || customModelData != null) {
            return ItemMatchMode.AND;
        }
        return ItemMatchMode.OR;
    }

    public List<ItemMatchCriteria> getAnyOf() {
        return anyOf;
    }

    public boolean hasAnyOf() {
        return !anyOf.isEmpty();
    }

    public List<String> getMaterials() {
        return materials;
    }

    public String getNameContains() {
        return nameContains;
    }

    public String getNameEquals() {
        return nameEquals;
    }

    public String getNameRegex() {
        return nameRegex;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    public Integer getCustomModelDataMin() {
        return customModelDataMin;
    }

    public Integer getCustomModelDataMax() {
        return customModelDataMax;
    }

    public int getAmountMin() {
        return amountMin;
    }

    public int getAmountMax() {
        return amountMax;
    }

    public List<PdcMatch> getPdcMatches() {
        return pdcMatches;
    }

    public String getOraxenId() {
        return oraxenId;
    }

    public String getNexoId() {
        return nexoId;
    }

    public String getItemsAdderId() {
        return itemsAdderId;
    }

    /**
     * A criteria object with alternatives is never empty, even when its own fields are blank. The
     * match mode plays no part in this test.
     */
    public boolean isEmpty() {
        if (!anyOf.isEmpty()) {
            return false;
        }
        return materials.isEmpty()
                && nameContains == null
                && nameEquals == null
                && nameRegex == null
                && customModelData == null
                && customModelDataMin == null
                && customModelDataMax == null
                && pdcMatches.isEmpty()
                && oraxenId == null
                && nexoId == null
                && itemsAdderId == null
                && amountMin <= 1
                && amountMax >= 64;
    }
}
