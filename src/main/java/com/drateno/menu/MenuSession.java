/*
 * Drives one player's view of a configured menu: it builds the top inventory, decides what each
 * slot shows and does, and routes clicks to page changes, input-slot handling or configured
 * actions. The constructor only creates the inventory and starts timers. Slots are filled by
 * populate through refresh, which rebuilds the slot map that handleClick reads. The current page
 * in the shared context, the per-item frame counters and the placeholder resolver are read by both
 * rendering and click code. The resolver is rebuilt after each populate and after any animation
 * tick that changed something. Two optional scheduler timers repaint and animate while the viewer
 * still has this inventory open, and cancel themselves otherwise.
 */
package com.drateno.menu;

import com.drateno.DrateNoPlugin;
import com.drateno.action.ActionDefinition;
import com.drateno.action.ActionExecutor;
import com.drateno.click.MenuClickType;
import com.drateno.input.InputSlotDefinition;
import com.drateno.input.InputSystemDefinition;
import com.drateno.requirement.RequirementChecker;
import com.drateno.session.MenuOpenContext;
import com.drateno.session.PlaceholderResolver;
import com.drateno.util.DisplayItems;
import com.drateno.util.InventoryTitleUtil;
import com.drateno.util.SoundUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public final class MenuSession {

    /**
     * Records what a filled slot does when clicked. Each factory sets exactly one kind: a static
     * menu item (including fill items), a dynamic paginated entry, or a pagination control, with
     * the unused references left null.
     */
    public static final class SlotBinding {

        /**
         * NONE marks item and paginated bindings. The other three values are handled first in
         * handleClick, and INDICATOR is display-only.
         */
        public enum ControlType { NONE, PREVIOUS, NEXT, INDICATOR }

        private final MenuItemDefinition itemDefinition;
        private final PaginationDefinition.PaginatedEntry paginatedEntry;
        private final ControlType controlType;

        private SlotBinding(MenuItemDefinition itemDefinition,
                            PaginationDefinition.PaginatedEntry paginatedEntry,
                            ControlType controlType) {
            this.itemDefinition = itemDefinition;
            this.paginatedEntry = paginatedEntry;
            this.controlType = controlType;
        }

        static SlotBinding item(MenuItemDefinition item) {
            return new SlotBinding(item, null, ControlType.NONE);
        }

        static SlotBinding paginated(PaginationDefinition.PaginatedEntry entry) {
            return new SlotBinding(null, entry, ControlType.NONE);
        }

        static SlotBinding control(ControlType controlType) {
            return new SlotBinding(null, null, controlType);
        }

        public MenuItemDefinition getItemDefinition() { return itemDefinition; }
        public PaginationDefinition.PaginatedEntry getPaginatedEntry() { return paginatedEntry; }
        public ControlType getControlType() { return controlType; }
    }

    private final DrateNoPlugin plugin;
    private final Menu menu;
    private final Player viewer;
    private final MenuOpenContext context;
    private final MenuHolder holder;
    private final Inventory inventory;
    private final RequirementChecker requirementChecker;
    private final ActionExecutor actionExecutor;
    /**
     * Top-inventory slot to its click meaning for the current render. It is cleared and refilled
     * on every populate, so a slot left empty (for example, a dynamic entry that failed its view
     * requirement) has no binding and ignores clicks.
     */
    private final Map<Integer, SlotBinding> slotBindings = new HashMap<>();
    /**
     * Animation frame counter per item id. It is never cleared by populate, so animations keep
     * their position across refreshes, and items sharing an id share one counter.
     */
    private final Map<String, Integer> itemFrameIndices = new HashMap<>();

    /**
     * Only ever incremented. TitleAnimation.frameAt wraps it with floorMod, so even after int
     * overflow turns it negative it still selects a valid frame.
     */
    private int titleFrameIndex;
    /**
     * Highest valid zero-based page index. It is recomputed on each populate and overwritten again
     * by populateDynamicPages when dynamic entries render, so setPage and nextPage clamp against
     * the value from the last render.
     */
    private int maxPage;
    private PlaceholderResolver resolver;
    private BukkitTask refreshTask;
    private BukkitTask animationTask;

    private InputSessionHandler inputHandler;

    public MenuSession(DrateNoPlugin plugin, Menu menu, Player viewer, MenuOpenContext context) {
        this.plugin = plugin;
        this.menu = menu;
        this.viewer = viewer;
        // A null context falls back to a new context with an empty list and page 0, so later code
        // can use context without null checks.
        this.context = context != null
                ? context
                : new MenuOpenContext(new ArrayList<>(), 0);
        this.requirementChecker = new RequirementChecker(plugin);
        this.actionExecutor = new ActionExecutor(plugin);
        this.maxPage = PaginationHelper.computeMaxPage(menu.getDefinition());
        // Caps a restored page that no longer exists at the last page. This only bounds it from
        // above, using the page count computed before any render.
        this.context.setCurrentPage(Math.min(this.context.getCurrentPage(), this.maxPage));

        // The input handler must exist before createResolver, which receives it, so this block has
        // to stay ahead of the resolver assignment.
        InputSystemDefinition inputSystem = menu.getDefinition().getInputSystem();
        if (inputSystem.isEnabled()) {
            this.inputHandler = new InputSessionHandler(
                    plugin,
                    this,
                    inputSystem,
                    requirementChecker,
                    actionExecutor
            );
        }
        // resolveTitle below reads the resolver, so it has to be assigned before the inventory is
        // created with the resolved title.
        this.resolver = createResolver();

        this.holder = new MenuHolder(this);
        this.inventory = InventoryBuilder.create(
            plugin, 
            menu.getDefinition(), 
            holder, 
            resolveTitle()
        );
        // Timers start here, but the first repaint only happens when refresh is called, because
        // the constructor never calls populate.
        startTasks();
    }

    /**
     * Captures the current maxPage and inputHandler when it is built. That is why callers rebuild
     * it after maxPage or input contents may have changed.
     */
    private PlaceholderResolver createResolver() {
        return new PlaceholderResolver(plugin, viewer, menu.getDefinition(), 
                context, maxPage, inputHandler);
    }

    public InputSessionHandler getInputHandler() {
        return inputHandler;
    }

    /**
     * When the title animation is enabled (two or more frames), the frame picked by
     * titleFrameIndex is resolved instead of the static title.
     */
    private String resolveTitle() {
        TitleAnimation animation = menu.getDefinition().getTitleAnimation();
        if (animation != null && animation.isEnabled()) {
            return resolver.resolve(animation.frameAt(titleFrameIndex));
        }
        return resolver.resolve(menu.getDefinition().getTitle());
    }

    /**
     * Render order decides which source wins a slot. Fill items come first, then the best static
     * items, then dynamic entries, then pagination controls, each overwriting both the item and
     * the binding of what came before. Input slots are left for the input handler.
     */
    private void populate() {
        slotBindings.clear();
        inventory.clear();

        MenuDefinition def = menu.getDefinition();
        maxPage = PaginationHelper.computeMaxPage(def);

        if (def.getFillItem() != null) {
            for (int slot : def.getFillSlots()) {
                if (isInputSlot(slot)) {
                    continue;
                }
                placeStaticItem(slot, def.getFillItem());
            }
        }

        // Per slot, keeps the visible item with the strictly highest priority, so on a tie the
        // item listed first wins. For example, priorities 1 and 1 keep the first, while 1 then 3
        // keep the second.
        Map<Integer, MenuItemDefinition> bestBySlot = new HashMap<>();
        for (MenuItemDefinition item : def.getItems()) {
            if (!isVisibleOnPage(item.getPage())) {
                continue;
            }
            if (!requirementChecker.check(viewer, item.getViewRequirement(), resolver)) {
                continue;
            }

            for (int slot : item.getSlots()) {
                MenuItemDefinition existing = bestBySlot.get(slot);
                if (existing == null || item.getPriority() > existing.getPriority()) {
                    bestBySlot.put(slot, item);
                }
            }
        }

        // Written after the fill loop, so a chosen item replaces the fill item in its slot. Fill
        // slots with no winning item keep the fill item, bound as a clickable item.
        for (Map.Entry<Integer, MenuItemDefinition> entry : bestBySlot.entrySet()) {
            if (isInputSlot(entry.getKey())) {
                continue;
            }
            placeStaticItem(entry.getKey(), entry.getValue());
        }

        populateDynamicPages(def);
        populatePaginationControls(def);

        if (inputHandler != null) {
            inputHandler.initializeSlots(inventory, resolver);
        }

        // The title update happens after slots are placed, using the resolver from before this
        // render.
        updateTitleView();

        // Rebuilt last so later clicks and placeholders see the maxPage recomputed during this
        // render.
        this.resolver = createResolver();
    }

    /**
     * Shows one page of dynamic entries, mapping entry index (page * slots per page + i) onto the
     * i-th list slot. For example, with 5 list slots, 12 entries and page 2, the offset is 10,
     * entries 10 and 11 go to the first two list slots, and the loop stops at 12.
     */
    private void populateDynamicPages(MenuDefinition def) {
        PaginationDefinition pagination = def.getPagination();
        if (!pagination.isEnabled() || pagination.getDynamicEntries().isEmpty()) {
            return;
        }

        List<Integer> slots = pagination.getListSlots();
        if (slots.isEmpty()) {
            return;
        }

        int perPage = slots.size();
        int currentPage = context.getCurrentPage();
        int offset = currentPage * perPage;

        for (int i = 0; i < perPage; i++) {
            int entryIndex = offset + i;
            if (entryIndex >= pagination.getDynamicEntries().size()) {
                break;
            }

            PaginationDefinition.PaginatedEntry entry = pagination.getDynamicEntries().get(entryIndex);
            // A hidden entry leaves its list slot empty rather than shifting later entries
            // forward, so page contents stay fixed regardless of view requirements.
            if (!requirementChecker.check(viewer, entry.getViewRequirement(), resolver)) {
                continue;
            }

            int slot = slots.get(i);
            inventory.setItem(slot, DisplayItems.build(plugin, entry.getDisplay(), resolver));
            slotBindings.put(slot, SlotBinding.paginated(entry));
        }

        // Same formula as PaginationHelper.computeMaxPage. 12 entries over 5 slots gives ceil(2.4)
        // - 1 = 2, and an exact fit like 10 over 5 gives 1.
        maxPage = Math.max(0, (int) Math.ceil(
                pagination.getDynamicEntries().size() / (double) perPage) - 1);
    }

    /**
     * Previous is hidden only when hideWhenUnavailable is set and the page is 0, next is hidden
     * only when that flag is set and the page is the last one, and the indicator is always placed
     * when configured.
     */
    private void populatePaginationControls(MenuDefinition def) {
        PaginationDefinition pagination = def.getPagination();
        if (!pagination.isEnabled()) {
            return;
        }

        if (pagination.getPrevious() != null) {
            PaginationDefinition.PaginationControl control = pagination.getPrevious();
            if (!control.isHideWhenUnavailable() || context.getCurrentPage() > 0) {
                placeControl(control, SlotBinding.control(SlotBinding.ControlType.PREVIOUS));
            }
        }

        if (pagination.getNext() != null) {
            PaginationDefinition.PaginationControl control = pagination.getNext();
            if (!control.isHideWhenUnavailable() || context.getCurrentPage() < maxPage) {
                placeControl(control, SlotBinding.control(SlotBinding.ControlType.NEXT));
            }
        }

        if (pagination.getIndicator() != null) {
            placeControl(pagination.getIndicator(), SlotBinding.control(SlotBinding.ControlType.INDICATOR));
        }
    }

    /**
     * Out-of-range control slots are skipped silently, so a misconfigured slot never reaches
     * setItem and leaves no binding.
     */
    private void placeControl(PaginationDefinition.PaginationControl control,
                              SlotBinding binding) {
        if (control.getSlot() < 0 || control.getSlot() >= inventory.getSize()) {
            return;
        }
        inventory.setItem(control.getSlot(), DisplayItems.build(plugin, control.getDisplay(), resolver));
        slotBindings.put(control.getSlot(), binding);
    }

    private void placeStaticItem(int slot, MenuItemDefinition itemDef) {
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }
        ItemDisplay display = resolveItemDisplay(itemDef);
        inventory.setItem(slot, DisplayItems.build(plugin, display, resolver));
        slotBindings.put(slot, SlotBinding.item(itemDef));
    }

    /**
     * A matching state replaces the base display. Its animation is used only if enabled, otherwise
     * the base animation applies. An enabled animation's current frame, when not null, then
     * replaces the display entirely.
     */
    private ItemDisplay resolveItemDisplay(MenuItemDefinition itemDef) {
        ItemStateDefinition chosenState = resolveActiveState(itemDef);
        ItemDisplay display;
        ItemAnimation animation;

        if (chosenState != null) {
            display = chosenState.getDisplay();
            animation = chosenState.getAnimation() != null && chosenState.getAnimation().isEnabled()
                    ? chosenState.getAnimation()
                    : itemDef.getBaseAnimation();
        } else {
            display = itemDef.getBaseDisplay();
            animation = itemDef.getBaseAnimation();
        }

        if (animation != null && animation.isEnabled()) {
            int frameIndex = itemFrameIndices.getOrDefault(itemDef.getId(), 0);
            ItemDisplay frame = animation.frameAt(frameIndex);
            if (frame != null) {
                display = frame;
            }
        }

        return display;
    }

    /**
     * A negative page means the item shows on every page. Otherwise it shows only on its exact
     * page.
     */
    private boolean isVisibleOnPage(int page) {
        return page < 0 || page == context.getCurrentPage();
    }

    private void startTasks() {
        int refreshTicks = menu.getDefinition().getRefreshInterval();
        if (refreshTicks > 0) {
            // Runs first after refreshTicks and then every refreshTicks ticks, doing a full
            // repopulate each time.
            refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
                @Override
                public void run() {
                    if (!isViewing()) {
                        cancelTasks();
                        return;
                    }
                    refresh();
                }
            }, refreshTicks, refreshTicks);
        }

        if (PaginationHelper.hasAnimations(menu.getDefinition())) {
            // Runs every tick whenever any title, base or state animation is enabled.
            // Per-animation intervals are applied inside tickAnimations.
            animationTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
                @Override
                public void run() {
                    if (!isViewing()) {
                        cancelTasks();
                        return;
                    }
                    tickAnimations();
                }
            }, 1L, 1L);
        }
    }

    /**
     * Uses world full time rather than a local counter, so an animation with interval 20 advances
     * only on ticks where full time is divisible by 20. Only slots still bound to the same item
     * object are repainted, which leaves slots won by a higher-priority item untouched.
     */
    private void tickAnimations() {
        boolean changed = false;
        long tick = viewer.getWorld().getFullTime();

        TitleAnimation titleAnimation = menu.getDefinition().getTitleAnimation();
        if (titleAnimation != null && titleAnimation.isEnabled()
                && tick % titleAnimation.getInterval() == 0L) {
            titleFrameIndex++;
            updateTitleView();
            changed = true;
        }

        for (MenuItemDefinition item : menu.getDefinition().getItems()) {
            ItemAnimation animation = item.getBaseAnimation();
            ItemStateDefinition active = resolveActiveState(item);
            if (active != null && active.getAnimation() != null && active.getAnimation().isEnabled()) {
                animation = active.getAnimation();
            }

            if (animation == null || !animation.isEnabled()
                    || tick % animation.getInterval() != 0L) {
                continue;
            }

            // The counter advances even when the item is not visible on the current page, so it
            // resumes mid-sequence when the page changes.
            int nextFrame = itemFrameIndices.getOrDefault(item.getId(), 0) + 1;
            itemFrameIndices.put(item.getId(), nextFrame);

            for (int slot : item.getSlots()) {
                if (!isVisibleOnPage(item.getPage())) {
                    continue;
                }
                SlotBinding binding = slotBindings.get(slot);
                if (binding == null || binding.getItemDefinition() != item) {
                    continue;
                }
                inventory.setItem(slot, DisplayItems.build(plugin, resolveItemDisplay(item), resolver));
            }
            changed = true;
        }

        if (changed) {
            this.resolver = createResolver();
        }
    }

    /**
     * Returns the passing state with the strictly highest priority, keeping the earlier one on
     * ties, or null when none pass. Callers then fall back to base display and animation.
     */
    private ItemStateDefinition resolveActiveState(MenuItemDefinition itemDef) {
        ItemStateDefinition chosen = null;
        for (ItemStateDefinition state : itemDef.getStates()) {
            if (!requirementChecker.check(viewer, state.getViewRequirement(), resolver)) {
                continue;
            }
            if (chosen == null || state.getPriority() > chosen.getPriority()) {
                chosen = state;
            }
        }
        return chosen;
    }

    private void updateTitleView() {
        InventoryTitleUtil.updateTitle(viewer, inventory, resolveTitle());
    }

    /**
     * The timers use this to stop themselves once the player logs off or switches to another top
     * inventory.
     */
    private boolean isViewing() {
        return viewer.isOnline()
            && viewer.getOpenInventory().getTopInventory() == inventory;
    }

    public void cancelTasks() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
    }

    public void refresh() {
        populate();
    }

    /**
     * Clamps to the range 0 to maxPage before rendering, so page -3 becomes 0 and a page past the
     * end becomes the last page.
     */
    public void setPage(int page) {
        context.setCurrentPage(Math.max(0, Math.min(page, maxPage)));
        refresh();
    }

    public void nextPage() {
        context.nextPage(maxPage);
        refresh();
    }

    public void previousPage() {
        context.previousPage();
        refresh();
    }

    /**
     * The input handler gets the first chance at a click. Only unconsumed clicks reach the slot
     * bindings.
     */
    public void handleClick(int slot, MenuClickType clickType) {
        if (inputHandler != null && inputHandler.handleCraftClick(viewer, slot, clickType)) {
            return;
        }

        SlotBinding binding = slotBindings.get(slot);
        if (binding == null) {
            return;
        }

        if (binding.getControlType() == SlotBinding.ControlType.PREVIOUS) {
            previousPage();
            playClickSound(null);
            return;
        }

        if (binding.getControlType() == SlotBinding.ControlType.NEXT) {
            nextPage();
            playClickSound(null);
            return;
        }

        if (binding.getControlType() == SlotBinding.ControlType.INDICATOR) {
            return;
        }

        MenuItemDefinition item = binding.getItemDefinition();
        PaginationDefinition.PaginatedEntry paginated = binding.getPaginatedEntry();

        if (paginated != null) {
            // The click type's own requirement is used only if that type has actions. Otherwise
            // the LEFT requirement applies, matching the LEFT action fallback below.
            Map<String, Object> clickReq = paginated.getClickRequirement(
                    paginated.getActions().containsKey(clickType) ? clickType : MenuClickType.LEFT);
            if (!requirementChecker.checkAndDeny(viewer, clickReq, resolver)) {
                return;
            }
            List<ActionDefinition> actions = paginated.getActions().getOrDefault(
                    clickType,
                    paginated.getActions().getOrDefault(
                            MenuClickType.LEFT, new ArrayList<>()));
            if (actions.isEmpty()) {
                return;
            }
            // Paginated entries always use the default click sound and are not re-rendered after
            // their actions run.
            playClickSound(null);
            actionExecutor.execute(viewer, this, actions);
            return;
        }

        if (item == null) {
            return;
        }

        // Mirrors the action fallback: an item with no actions for this click type is checked
        // against its LEFT requirement.
        Map<String, Object> clickReq = item.getClickRequirement(
                item.getActions(clickType).isEmpty() ? MenuClickType.LEFT : clickType);
        if (!requirementChecker.checkAndDeny(viewer, clickReq, resolver)) {
            return;
        }

        List<ActionDefinition> actions = item.getActions(clickType);
        if (actions.isEmpty()) {
            actions = item.getActions(MenuClickType.LEFT);
        }
        if (actions.isEmpty()) {
            return;
        }

        playClickSound(item.getClickSound());
        actionExecutor.execute(viewer, this, actions);

        // The refresh happens after the actions so the repaint reflects any state they changed.
        if (item.isRefreshOnClick()) {
            refresh();
        }
    }

    /**
     * A null or empty name falls back to the configured default sound. Volume and pitch always
     * come from the main config.
     */
    private void playClickSound(String soundName) {
        if (soundName == null || soundName.isEmpty()) {
            soundName = plugin.getMainConfig().getDefaultClickSound();
        }
        SoundUtil.play(viewer, soundName,
            plugin.getMainConfig().getDefaultSoundVolume(),
            plugin.getMainConfig().getDefaultSoundPitch());
    }

    /**
     * Plays only when the menu defines an open sound. Unlike click sounds, it has no fallback to
     * the default.
     */
    public void playOpenSound() {
        String sound = menu.getDefinition().getOpenSound();
        if (sound != null && !sound.isEmpty()) {
            playClickSound(sound);
        }
    }

    public Menu getMenu() { return menu; }
    public Player getViewer() { return viewer; }
    public MenuOpenContext getContext() { return context; }
    public PlaceholderResolver getResolver() { return resolver; }
    public MenuHolder getHolder() { return holder; }
    public Inventory getInventory() { return inventory; }
    public int getMaxPage() { return maxPage; }

    public boolean isInputSlot(int slot) {
        return inputHandler != null && inputHandler.isInputSlot(slot);
    }

    public boolean handleInputPlace(int slot, ItemStack cursor) {
        return inputHandler != null && inputHandler.tryPlaceItem(viewer, slot, cursor, inventory, resolver);
    }

    public boolean handleInputTake(int slot) {
        return inputHandler != null && inputHandler.tryTakeItem(viewer, slot, inventory, resolver);
    }

    /**
     * Tries input slots in definition order, skipping any whose id already holds content, and
     * stops at the first primary slot that accepts the item. A negative primary slot is skipped.
     */
    public boolean handleShiftToInput(ItemStack source) {
        if (inputHandler == null || source == null) {
            return false;
        }
        InputSystemDefinition system = menu.getDefinition().getInputSystem();
        for (InputSlotDefinition slotDef : system.getSlots()) {
            if (inputHandler.getInputContents().containsKey(slotDef.getId())) {
                continue;
            }
            int targetSlot = slotDef.getPrimarySlot();
            if (targetSlot >= 0 && inputHandler.tryShiftInsert(viewer, targetSlot, source, inventory, resolver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Raw slots below the top inventory size belong to this menu. Only the first matching input
     * slot receives a clone of the old cursor, so the handler never holds the caller's stack.
     */
    public void handleInputDrag(Set<Integer> rawSlots, ItemStack oldCursor) {
        if (inputHandler == null || oldCursor == null) {
            return;
        }
        for (int slot : rawSlots) {
            if (slot < inventory.getSize() && isInputSlot(slot)) {
                inputHandler.tryPlaceItem(viewer, slot, oldCursor.clone(), inventory, resolver);
                return;
            }
        }
    }

    public void returnInputItems() {
        if (inputHandler != null) {
            inputHandler.returnItemsOnClose(viewer);
        }
    }
}
