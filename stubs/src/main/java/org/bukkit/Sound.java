/*
 * Stand-in for org.bukkit.Sound: the common game sounds by name, each with its resource key.
 */
package org.bukkit;

/**
 * Only a few dozen of Bukkit's sounds are listed, so valueOf throws IllegalArgumentException for
 * other names that Bukkit knows.
 */
public enum Sound {
    UI_BUTTON_CLICK("ui.button.click"),
    UI_TOAST_IN("ui.toast.in"),
    UI_TOAST_OUT("ui.toast.out"),
    UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete"),
    UI_LOOM_TAKE_RESULT("ui.loom.take_result"),
    UI_STONECUTTER_TAKE_RESULT("ui.stonecutter.take_result"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_PLAYER_BURP("entity.player.burp"),
    ENTITY_ITEM_PICKUP("entity.item.pickup"),
    ENTITY_ITEM_BREAK("entity.item.break"),
    ENTITY_VILLAGER_YES("entity.villager.yes"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    ENTITY_VILLAGER_TRADE("entity.villager.trade"),
    ENTITY_VILLAGER_CELEBRATE("entity.villager.celebrate"),
    ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport"),
    ENTITY_ARROW_HIT_PLAYER("entity.arrow.hit_player"),
    ENTITY_FIREWORK_ROCKET_LAUNCH("entity.firework_rocket.launch"),
    ENTITY_FIREWORK_ROCKET_BLAST("entity.firework_rocket.blast"),
    ENTITY_GENERIC_EXPLODE("entity.generic.explode"),
    ENTITY_WITHER_SPAWN("entity.wither.spawn"),
    ENTITY_ENDER_DRAGON_GROWL("entity.ender_dragon.growl"),
    ENTITY_CHICKEN_EGG("entity.chicken.egg"),
    ENTITY_CAT_AMBIENT("entity.cat.ambient"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"),
    BLOCK_NOTE_BLOCK_CHIME("block.note_block.chime"),
    BLOCK_NOTE_BLOCK_HARP("block.note_block.harp"),
    BLOCK_NOTE_BLOCK_BASS("block.note_block.bass"),
    BLOCK_NOTE_BLOCK_HAT("block.note_block.hat"),
    BLOCK_NOTE_BLOCK_SNARE("block.note_block.snare"),
    BLOCK_NOTE_BLOCK_XYLOPHONE("block.note_block.xylophone"),
    BLOCK_NOTE_BLOCK_BIT("block.note_block.bit"),
    BLOCK_CHEST_OPEN("block.chest.open"),
    BLOCK_CHEST_CLOSE("block.chest.close"),
    BLOCK_ENDER_CHEST_OPEN("block.ender_chest.open"),
    BLOCK_ENDER_CHEST_CLOSE("block.ender_chest.close"),
    BLOCK_BARREL_OPEN("block.barrel.open"),
    BLOCK_BARREL_CLOSE("block.barrel.close"),
    BLOCK_ANVIL_USE("block.anvil.use"),
    BLOCK_ANVIL_LAND("block.anvil.land"),
    BLOCK_ENCHANTMENT_TABLE_USE("block.enchantment_table.use"),
    BLOCK_LEVER_CLICK("block.lever.click"),
    BLOCK_WOODEN_BUTTON_CLICK("block.wooden_button.click"),
    BLOCK_STONE_BUTTON_CLICK("block.stone_button.click"),
    BLOCK_BEACON_ACTIVATE("block.beacon.activate"),
    BLOCK_BEACON_POWER_SELECT("block.beacon.power_select"),
    BLOCK_AMETHYST_BLOCK_CHIME("block.amethyst_block.chime"),
    BLOCK_GLASS_BREAK("block.glass.break"),
    BLOCK_PORTAL_TRAVEL("block.portal.travel"),
    BLOCK_SMITHING_TABLE_USE("block.smithing_table.use"),
    ITEM_BOOK_PAGE_TURN("item.book.page_turn"),
    ITEM_ARMOR_EQUIP_GENERIC("item.armor.equip_generic"),
    ITEM_BOTTLE_FILL("item.bottle.fill"),
    ITEM_TRIDENT_THUNDER("item.trident.thunder"),
    ITEM_TOTEM_USE("item.totem.use"),
    MUSIC_DISC_CAT("music.disc.cat");

    private final String key;

    Sound(String key) {
        this.key = key;
    }

    /** The sound's key, e.g. {@code minecraft:ui.button.click}. */
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(key);
    }
}
