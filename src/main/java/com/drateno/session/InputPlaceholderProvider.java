package com.drateno.session;

import org.bukkit.inventory.ItemStack;

/**
 * Supplies a menu's input slot items and active reaction id to placeholders.
 */
public interface InputPlaceholderProvider {

    ItemStack getInput(String slotId);

    String getActiveReactionId();

    boolean isInputEmpty(String slotId);
}
