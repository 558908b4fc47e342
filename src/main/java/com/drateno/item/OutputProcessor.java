/*
 * Runs a player's output operations in list order. For each one it merges the edit and operation
 * requirements and checks them, builds the item with ItemEditor from the shared inputs map, then
 * sends it to an input slot, the ground or the inventory. buildPreview uses the same build call,
 * so a preview matches what an output would produce from the same inputs and resolver. A failing
 * or incomplete operation is skipped, and later ones still run.
 */
package com.drateno.item;

import com.drateno.DrateNoPlugin;
import com.drateno.menu.InputSessionHandler;
import com.drateno.requirement.RequirementChecker;
import com.drateno.session.PlaceholderResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class OutputProcessor {

    private final DrateNoPlugin plugin;
    private final RequirementChecker requirementChecker;

    public OutputProcessor(DrateNoPlugin plugin) {
        this.plugin = plugin;
        this.requirementChecker = new RequirementChecker(plugin);
    }

    public ItemStack buildPreview(ItemEditDefinition edit, Map<String, ItemStack> inputs, PlaceholderResolver resolver) {
        return ItemEditor.build(plugin, edit, inputs, resolver);
    }

    public void executeOutputs(
            Player player,
            List<OutputOperationDefinition> outputs,
            Map<String, ItemStack> inputs,
            InputSessionHandler inputHandler,
            PlaceholderResolver resolver) {
        if (outputs == null || outputs.isEmpty()) {
            return;
        }
        for (OutputOperationDefinition output : outputs) {
            ItemEditDefinition edit = output.getItemEdit();
            // An operation without an item edit is skipped before its requirement is even checked.
            if (edit == null) {
                continue;
            }
            Map<String, Object> merged = mergeRequirements(edit.getRequirement(), output.getRequirement());
            if (!requirementChecker.check(player, merged, resolver, inputs)) {
                continue;
            }
            ItemStack item = ItemEditor.build(plugin, edit, inputs, resolver);
            switch (output.getType()) {
                case SET_INPUT:
                    // Without a target input or a handler, the item is built and then discarded.
                    if (output.getTargetInput() != null && inputHandler != null) {
                        inputHandler.setInputContent(output.getTargetInput(), item);
                    }
                    break;
                case DROP:
                    if (output.isDropOverflow()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), item);
                    } else {
                        // Any leftover that does not fit is not handled here.
                        player.getInventory().addItem(item);
                    }
                    break;
                case GIVE:
                default:
                    // Leftovers are dropped at the player's location only when dropOverflow is
                    // set; otherwise they are not given.
                    HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                    if (!leftover.isEmpty() && output.isDropOverflow()) {
                        for (ItemStack drop : leftover.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), drop);
                        }
                    }
                    break;
            }
        }
    }

    // Operation requirements override edit requirements with the same key
    private Map<String, Object> mergeRequirements(Map<String, Object> editRequirement, Map<String, Object> operationRequirement) {
        Map<String, Object> merged = new HashMap<>();
        if (editRequirement != null) {
            merged.putAll(editRequirement);
        }
        if (operationRequirement != null) {
            // Example: edit {a: 1, b: 2} merged with operation {b: 3} gives {a: 1, b: 3}.
            merged.putAll(operationRequirement);
        }
        // Returns null rather than an empty map when neither side has entries.
        return merged.isEmpty() ? null : merged;
    }
}
