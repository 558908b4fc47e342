/*
 * Keeps the items a player has placed in a menu's input slots, keyed by input id, and keeps the
 * inventory and the active reaction in step with them. Each change updates inputContents first,
 * then redraws the affected slots, then calls evaluateReactions. evaluateReactions clears the
 * previous reaction's slots and applies the highest-priority reaction whose conditions all match.
 * handleCraftClick acts only on the active reaction's activate slot: it checks requirements,
 * consumes inputs, runs outputs and actions, then re-evaluates. On close, stored items are either
 * handed back to the player or discarded, and the handler also gives placeholders each input's
 * item and the active reaction's id.
 */
package com.drateno.menu;

import com.drateno.DrateNoPlugin;
import com.drateno.action.ActionDefinition;
import com.drateno.action.ActionExecutor;
import com.drateno.click.MenuClickType;
import com.drateno.input.InputReactionDefinition;
import com.drateno.input.InputSlotDefinition;
import com.drateno.input.InputSystemDefinition;
import com.drateno.input.ItemMatchCriteria;
import com.drateno.input.ItemMatcher;
import com.drateno.item.OutputProcessor;
import com.drateno.item.PreviewItemDefinition;
import com.drateno.requirement.RequirementChecker;
import com.drateno.session.InputPlaceholderProvider;
import com.drateno.session.PlaceholderResolver;
import com.drateno.util.DisplayItems;
import com.drateno.util.MessageUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class InputSessionHandler implements InputPlaceholderProvider {

    private final DrateNoPlugin plugin;
    private final MenuSession session;
    private final InputSystemDefinition system;
    private final OutputProcessor outputProcessor;
    private final RequirementChecker requirementChecker;
    private final ActionExecutor actionExecutor;

    /**
     * Keyed by input id, not by slot index; one id can cover several inventory slots, and all of
     * them show the same stack. A present entry means the input is occupied.
     */
    private final Map<String, ItemStack> inputContents = new HashMap<>();
    /**
     * Slots written by the current reaction, kept so that the next evaluation can empty them.
     */
    private final Set<Integer> reactionSlots = new HashSet<>();

    /**
     * Null when no reaction matches, and then handleCraftClick never acts.
     */
    private InputReactionDefinition activeReaction;

    public InputSessionHandler(
            DrateNoPlugin plugin,
            MenuSession session,
            InputSystemDefinition system,
            RequirementChecker requirementChecker,
            ActionExecutor actionExecutor) {
        this.plugin = plugin;
        this.session = session;
        this.system = system;
        this.outputProcessor = new OutputProcessor(plugin);
        this.requirementChecker = requirementChecker;
        this.actionExecutor = actionExecutor;
    }

    public boolean isInputSlot(int slot) {
        // getSlotByIndex maps an inventory index to the input that owns it.
        return system.getSlotByIndex(slot) != null;
    }

    /**
     * Stored items survive a redraw; empty inputs show their placeholder item or nothing, and
     * reactions are evaluated last so previews reflect the restored contents.
     */
    public void initializeSlots(Inventory inventory, PlaceholderResolver resolver) {
        for (InputSlotDefinition input : system.getSlots()) {
            ItemStack stored = inputContents.get(input.getId());
            for (int index : input.getSlots()) {
                if (stored != null && stored.getType() != Material.AIR) {
                    inventory.setItem(index, stored.clone());
                    continue;
                }

                if (input.getPlaceholder() != null) {
                    inventory.setItem(index, DisplayItems.build(plugin, input.getPlaceholder(), resolver));
                } else {
                    inventory.setItem(index, null);
                }
            }
        }
        evaluateReactions(inventory, resolver);
    }

    public boolean tryPlaceItem(
            Player player,
            int slot,
            ItemStack cursor,
            Inventory inventory,
            PlaceholderResolver resolver) {
        InputSlotDefinition inputSlot = system.getSlotByIndex(slot);
        if (inputSlot == null || cursor == null || cursor.getType() == Material.AIR) {
            return false;
        }

        // An occupied input is never merged or swapped; false is returned and the cursor is left
        // unchanged.
        if (inputContents.containsKey(inputSlot.getId())) {
            return false;
        }

        ItemMatchCriteria acceptFilter = inputSlot.getAcceptFilter();
        // A null or empty filter accepts anything. A rejected item sends a message and returns
        // true, meaning handled, while leaving the cursor as it was.
        if (acceptFilter != null && !acceptFilter.isEmpty() && !ItemMatcher.matches(cursor, acceptFilter, plugin.getCustomItemRegistry())) {
            MessageUtil.send(player, "<red>That item cannot go in this slot.");
            return true;
        }

        ItemStack stored = cursor.clone();
        // Clamped to the slot's max stack. With a cursor of 40 and a max of 16, 16 are stored and
        // the cursor keeps 24.
        if (stored.getAmount() > inputSlot.getMaxStack()) {
            stored.setAmount(inputSlot.getMaxStack());
        }

        inputContents.put(inputSlot.getId(), stored);
        for (int index : inputSlot.getSlots()) {
            inventory.setItem(index, stored.clone());
        }

        // The cursor is changed in place and set back on the player, and an amount of zero clears
        // it.
        cursor.setAmount(cursor.getAmount() - stored.getAmount());
        if (cursor.getAmount() <= 0) {
            player.setItemOnCursor(null);
        } else {
            player.setItemOnCursor(cursor);
        }

        evaluateReactions(inventory, resolver);
        return true;
    }

    public boolean tryTakeItem(
            Player player,
            int slot,
            Inventory inventory,
            PlaceholderResolver resolver) {
        InputSlotDefinition inputSlot = system.getSlotByIndex(slot);
        if (inputSlot == null) {
            return false;
        }

        ItemStack stored = inputContents.get(inputSlot.getId());
        if (stored == null || stored.getType() == Material.AIR) {
            return false;
        }

        // The whole stored stack goes to the cursor in one piece; placeholders then refill every
        // slot of the input.
        player.setItemOnCursor(stored.clone());
        inputContents.remove(inputSlot.getId());
        for (int index : inputSlot.getSlots()) {
            if (inputSlot.getPlaceholder() != null) {
                inventory.setItem(index, DisplayItems.build(plugin, inputSlot.getPlaceholder(), resolver));
            } else {
                inventory.setItem(index, null);
            }
        }

        evaluateReactions(inventory, resolver);
        return true;
    }

    public boolean tryShiftInsert(
            Player player,
            int slot,
            ItemStack source,
            Inventory inventory,
            PlaceholderResolver resolver) {
        InputSlotDefinition inputSlot = system.getSlotByIndex(slot);
        // Works like tryPlaceItem but changes source in place, so the caller sees the remainder,
        // and a filter mismatch returns false with no message.
        if (inputSlot == null || source == null || source.getType() == Material.AIR) {
            return false;
        }

        if (inputContents.containsKey(inputSlot.getId())) {
            return false;
        }

        ItemMatchCriteria acceptFilter = inputSlot.getAcceptFilter();
        if (acceptFilter != null && !acceptFilter.isEmpty() && !ItemMatcher.matches(source, acceptFilter, plugin.getCustomItemRegistry())) {
            return false;
        }

        ItemStack stored = source.clone();
        if (stored.getAmount() > inputSlot.getMaxStack()) {
            stored.setAmount(inputSlot.getMaxStack());
        }

        inputContents.put(inputSlot.getId(), stored);
        // With a source of 64 and a max stack of 16, 16 are stored and the source drops to 48.
        source.setAmount(source.getAmount() - stored.getAmount());

        for (int index : inputSlot.getSlots()) {
            inventory.setItem(index, stored.clone());
        }

        evaluateReactions(inventory, resolver);
        return true;
    }

    public void evaluateReactions(Inventory inventory, PlaceholderResolver resolver) {
        // Old outputs are cleared before any matching, so stale previews disappear even when no
        // reaction matches now.
        clearReactionOutputs(inventory);
        reactionSlots.clear();
        activeReaction = null;

        // A copy is sorted in descending priority, leaving the system's list untouched; List.sort
        // is stable, so ties keep definition order. Priorities 5, 10, 10 are tried as 10, 10, 5.
        List<InputReactionDefinition> reactions = new ArrayList<>(system.getReactions());
        reactions.sort(new Comparator<InputReactionDefinition>() {
            @Override
            public int compare(InputReactionDefinition first, InputReactionDefinition second) {
                return Integer.compare(second.getPriority(), first.getPriority());
            }
        });

        for (InputReactionDefinition reaction : reactions) {
            if (!matchesReaction(reaction)) {
                continue;
            }

            activeReaction = reaction;
            applyReaction(reaction, inventory, resolver);
            // Only the first matching reaction is applied.
            return;
        }
    }

    private boolean matchesReaction(InputReactionDefinition reaction) {
        for (Map.Entry<String, com.drateno.input.ItemMatchCriteria> entry : reaction.getWhen().entrySet()) {
            ItemStack stored = inputContents.get(entry.getKey());
            // An empty input passes null to the matcher, so whether a condition on an empty input
            // matches is left to ItemMatcher.
            if (!ItemMatcher.matches(stored, entry.getValue(), plugin.getCustomItemRegistry())) {
                return false;
            }
        }
        // A reaction with no conditions never matches.
        return !reaction.getWhen().isEmpty();
    }

    private void applyReaction(
            InputReactionDefinition reaction,
            Inventory inventory,
            PlaceholderResolver resolver) {
        for (PreviewItemDefinition preview : reaction.getPreviews()) {
            // Previews are built from the current inputs, and a null result skips that preview's
            // slots.
            ItemStack item = outputProcessor.buildPreview(preview.getItemEdit(), inputContents, resolver);
            if (item == null) {
                continue;
            }
            for (int slot : preview.getSlots()) {
                // Neither previews nor hidden slots may overwrite an input slot.
                if (isInputSlot(slot)) {
                    continue;
                }
                inventory.setItem(slot, item);
                reactionSlots.add(slot);
            }
        }

        for (int slot : reaction.getHideSlots()) {
            if (!isInputSlot(slot)) {
                inventory.setItem(slot, null);
                reactionSlots.add(slot);
            }
        }

        if (reaction.getActivateSlot() >= 0) {
            // The activate slot is recorded so it is cleared on the next evaluation, although
            // nothing is written there unless a preview covers it.
            reactionSlots.add(reaction.getActivateSlot());
        }
    }

    private void clearReactionOutputs(Inventory inventory) {
        for (Integer slot : new HashSet<>(reactionSlots)) {
            // Input slots are skipped so a stored item is never wiped here.
            if (!isInputSlot(slot)) {
                inventory.setItem(slot, null);
            }
        }
    }

    public boolean handleCraftClick(Player player, int slot, MenuClickType clickType) {
        // False means the click is not a craft on the active reaction's activate slot.
        if (activeReaction == null || activeReaction.getActivateSlot() != slot) {
            return false;
        }

        PlaceholderResolver resolver = session.getResolver();
        // A failed requirement still counts as handled, so nothing is consumed or run.
        if (!requirementChecker.checkAndDeny(player, activeReaction.getCraftRequirement(), resolver, inputContents)) {
            return true;
        }

        // Missing or empty actions for this click type fall back to the LEFT actions, so a right
        // click on a reaction that has only LEFT actions runs those.
        List<ActionDefinition> actions = activeReaction.getCraftActions().get(clickType);
        if (actions == null || actions.isEmpty()) {
            actions = activeReaction.getCraftActions().get(MenuClickType.LEFT);
        }

        boolean hasOutputs = activeReaction.hasOutputs();
        // With no actions, no outputs and nothing to consume, the click is not treated as a craft.
        if ((actions == null || actions.isEmpty()) && !hasOutputs && activeReaction.getConsume().isEmpty()) {
            return false;
        }

        // Inputs are consumed before outputs run, so outputs and actions see the contents after
        // consumption.
        consumeInputs(activeReaction);

        if (hasOutputs) {
            outputProcessor.executeOutputs(player, activeReaction.getOutputs(), inputContents, this, resolver);
        }

        if (actions != null && !actions.isEmpty()) {
            actionExecutor.execute(player, session, actions);
        }

        // Consumption can change which reaction matches, so reactions are evaluated again.
        evaluateReactions(session.getInventory(), session.getResolver());
        return true;
    }

    private void consumeInputs(InputReactionDefinition reaction) {
        for (Map.Entry<String, Integer> entry : reaction.getConsume().entrySet()) {
            ItemStack stored = inputContents.get(entry.getKey());
            if (stored == null) {
                continue;
            }

            int amount = entry.getValue().intValue();
            // Consuming as much as is stored, or more, removes the entry; otherwise the stack
            // shrinks in place. With 5 stored, consuming 2 leaves 3, and consuming 5 removes it;
            // inputs with no entry are skipped.
            if (stored.getAmount() <= amount) {
                inputContents.remove(entry.getKey());
            } else {
                stored.setAmount(stored.getAmount() - amount);
                inputContents.put(entry.getKey(), stored);
            }
        }

        // This redraws every input slot but does not evaluate reactions; the caller does that.
        refreshInputSlotsOnInventory();
    }

    public void setInputContent(String inputSlotId, ItemStack item) {
        // A null, empty or unknown id is ignored without changing anything.
        if (inputSlotId == null || inputSlotId.isEmpty()) return;
        InputSlotDefinition inputSlot = system.getSlotById(inputSlotId);
        if (inputSlot == null) return;

        // Null or air clears the input; any other item is cloned and clamped to the max stack, as
        // in placement.
        if (item == null || item.getType() == Material.AIR) {
            inputContents.remove(inputSlotId);
        } else {
            ItemStack copy = item.clone();
            if (copy.getAmount() > inputSlot.getMaxStack()) {
                copy.setAmount(inputSlot.getMaxStack());
            }
            inputContents.put(inputSlotId, copy);
        }

        refreshInputSlotsOnInventory();
        evaluateReactions(session.getInventory(), session.getResolver());
    }

    @Override
    public ItemStack getInput(String inputSlotId) {
        ItemStack stored = inputContents.get(inputSlotId);
        // A clone is returned, so callers cannot change the stored stack.
        return stored != null ? stored.clone() : null;
    }

    @Override
    public String getActiveReactionId() {
        return activeReaction != null ? activeReaction.getId() : null;
    }

    @Override
    public boolean isInputEmpty(String inputSlotId) {
        ItemStack stored = inputContents.get(inputSlotId);
        return stored == null || stored.getType() == Material.AIR;
    }

    private void refreshInputSlotsOnInventory() {
        Inventory inventory = session.getInventory();
        PlaceholderResolver resolver = session.getResolver();
        for (InputSlotDefinition definition : system.getSlots()) {
            ItemStack stored = inputContents.get(definition.getId());
            for (int slot : definition.getSlots()) {
                if (stored != null && stored.getType() != Material.AIR) {
                    inventory.setItem(slot, stored.clone());
                } else if (definition.getPlaceholder() != null) {
                    inventory.setItem(slot, DisplayItems.build(plugin, definition.getPlaceholder(), resolver));
                } else {
                    inventory.setItem(slot, null);
                }
            }
        }
    }

    public void returnItemsOnClose(Player player) {
        // When returning is disabled, the stored items are simply discarded.
        if (!system.isReturnItemsOnClose()) {
            inputContents.clear();
            return;
        }

        for (ItemStack item : inputContents.values()) {
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            // addItem returns whatever did not fit, and each leftover is dropped at the player's
            // location.
            for (ItemStack leftover : player.getInventory().addItem(item.clone()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
        inputContents.clear();
    }

    public Map<String, ItemStack> getInputContents() {
        // This is the live map, so changes made through it skip redrawing and reaction evaluation.
        return inputContents;
    }
}
