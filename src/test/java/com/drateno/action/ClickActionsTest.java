/*
 * Drives click actions through the test server: the default menus, and a menu written into the
 * menus folder and then reloaded. Each test opens a menu, clicks slots with left, right,
 * shift-left and shift-right, then checks messages, sounds, items, pages, dialogs and console
 * output. openActions writes MENU, reloads, joins Alex without op and grants only
 * drateno.open.actions_test, so every other permission starts denied. The helpers read the last
 * sound, the material in a top-inventory slot and a summed item count.
 */
package com.drateno.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Click actions of every type, per click, and the requirements guarding them. */
class ClickActionsTest extends ServerTest {

    /**
     * The list slots 9 and 10 show two of the five entries a to e per page, so page 1 holds
     * RED_WOOL and BLUE_WOOL and page 2 starts with LIME_WOOL. Guards come in four forms:
     * permission and deny-message on an action, a nested requirement block, click-requirements
     * keyed by click, and a "<click>-requirement" key beside the actions.
     */
    private static final String MENU = """
            title: "<white>Actions"
            rows: 2
            pagination:
              enabled: true
              list-slots: [9, 10]
              entries:
                a: {material: RED_WOOL}
                b: {material: BLUE_WOOL}
                c: {material: LIME_WOOL}
                d: {material: PINK_WOOL}
                e: {material: CYAN_WOOL}
            items:
              commands:
                slot: 0
                material: PAPER
                actions:
                  left: ["[player] drateno help"]
                  right: ["[op] drateno list"]
                  shift_left: ["[console] drateno list"]
                  shift_right:
                    - {type: console, value: "drateno list dialogs", permission: custom.node}
              items:
                slot: 1
                material: CHEST
                actions:
                  left: [{type: give, material: DIAMOND, amount: 5}]
                  right: [{type: take, material: DIAMOND, amount: 2}]
                  shift_left: [{type: give, item: {material: GOLD_INGOT, amount: 64, name: "Bar"}}]
              guarded:
                slot: 2
                material: ANVIL
                click-requirements:
                  right: {permission: vip.right}
                actions:
                  left:
                    - {type: message, value: "VIP left ok", permission: vip.left, deny-message: "Need vip.left"}
                    - type: message
                      value: "stone ok"
                      requirement: {has-item: {material: STONE, amount: 3}, deny-message: "Bring 3 stone"}
                    - "[message] always"
                  right: ["[message] right ok"]
                  shift_right-requirement: {permission-not: vip.right, deny-message: "Not for VIPs on page %endmenus_page%"}
                  shift_right: ["[message] shift right ok"]
              nav:
                slot: 3
                material: ARROW
                actions:
                  left: ["[next_page]"]
                  right: ["[previous_page]"]
                  shift_right: ["[refresh]"]
              shown: {slot: 5, material: APPLE, view-requirement: {permission: vip.see}}
              other:
                slot: 4
                material: BOOK
                click-sound: BLOCK_NOTE_BLOCK_BASS
                actions:
                  left: ["[dialog] rules_notice"]
                  right: ["[open_menu] nosuch", "[bogus] plain text"]
                  shift_left: [{type: sound, value: ENTITY_EXPERIENCE_ORB_PICKUP, volume: 5, pitch: 20}]
                  shift_right: ["[close_dialog]"]
            """;

    @Test
    void defaultMenusRunTheirClickActions() {
        StandInPlayer steve = join("Steve", true);
        StandInPlayer alex = join("Alex", false);

        // Steve is op, so he opens admin_panel without a per-menu permission node.
        run(steve, "/drateno open admin_panel");
        server.click(steve, 12, ClickType.LEFT);
        assertTrue(lastMessage(steve).contains("Menus: admin_panel, cookie_clicker"));
        server.click(steve, 14, ClickType.LEFT);
        // Steve clicked slot 14, but its text is read from Alex's messages, so the message reaches
        // players other than the clicker.
        assertEquals("The server restarts in 5 minutes.", lastMessage(alex));
        assertEquals("entity.player.levelup", lastSound(steve));
        server.click(steve, 16, ClickType.LEFT);
        assertEquals(new StandInPlayer.Toast(Material.NETHER_STAR, "Admin Panel", "Toasts work.", "goal"),
                steve.getToasts().get(0));
        server.click(steve, 22, ClickType.LEFT);
        assertFalse(steve.hasContainerOpen());

        run(steve, "/drateno open server_selector");
        server.click(steve, 13, ClickType.LEFT);
        server.click(steve, 11, ClickType.LEFT);
        // The two clicks send Steve to two servers, recorded in click order.
        assertEquals(List.of("lobby", "survival"), steve.getServersSentTo());

        alex.setPermission("drateno.open.shop", true);
        run(alex, "/drateno open shop");
        // Right-clicking slot 11 with no emeralds is refused and gives no bread; after Alex gets 3
        // emeralds, a left click on the same slot buys 8 bread.
        server.click(alex, 11, ClickType.RIGHT);
        assertEquals("You need 1 emerald to buy this.", lastMessage(alex));
        assertEquals(0, count(alex, Material.BREAD));
        server.give(alex, Material.EMERALD, 3);
        server.click(alex, 11, ClickType.LEFT);
        assertEquals("You bought 8 bread.", lastMessage(alex));
        assertEquals(8, count(alex, Material.BREAD));

        alex.setPermission("drateno.open.dispenser_demo", true);
        run(alex, "/drateno open dispenser_demo");
        server.click(alex, 4, ClickType.RIGHT);
        assertEquals("block.note_block.bell", lastSound(alex));
        server.click(alex, 4, ClickType.SHIFT_LEFT);
        assertEquals("block.note_block.harp", lastSound(alex));
        // After the clicks the cursor is still empty, so clicking the menu item did not let Alex
        // pick it up.
        assertTrue(alex.getItemOnCursor().getType().isAir());

        alex.setPermission("drateno.open.hopper_demo", true);
        run(alex, "/drateno open hopper_demo");
        server.click(alex, 1, ClickType.LEFT);
        // The shop title ends in the menu arguments, so opening it through hopper_demo with no
        // arguments leaves "Shop " with a trailing space.
        assertEquals("Shop ", StandInServer.plain(alex.getOpenInventory().getTitle()));
    }

    @Test
    void commandActionsRunAsTheirSenderWhenPermitted() throws Exception {
        // Alex is not op and holds only the open permission, so each guarded command action starts
        // out denied.
        StandInPlayer alex = openActions();
        List<String> console = server.getConsoleSender().getMessages();
        server.click(alex, 0, ClickType.LEFT);
        assertTrue(lastMessage(alex).contains("/drateno dialog open <id> [player]"));
        // Right ([op]), shift-left ([console]) and shift-right (console action needing
        // custom.node) all give the same denial, and the console output is compared afterwards.
        for (ClickType click : List.of(ClickType.RIGHT, ClickType.SHIFT_LEFT, ClickType.SHIFT_RIGHT)) {
            server.click(alex, 0, click);
            assertEquals("[DrateNo] No permission for this action.", lastMessage(alex));
        }
        assertEquals(console, server.getConsoleSender().getMessages());

        // With custom.node the shift-right action runs "drateno list dialogs" as the console, so
        // its reply appears in the console's messages.
        alex.setPermission("custom.node", true);
        server.click(alex, 0, ClickType.SHIFT_RIGHT);
        assertTrue(server.getConsoleSender().getMessages().get(console.size()).contains("Dialogs: confirm_demo"));
        // drateno.action.op lets the [op] action run "drateno list", which a non-admin is refused.
        // Alex gets the menu list, yet he is still not op afterwards.
        alex.setPermission("drateno.action.op", true);
        server.click(alex, 0, ClickType.RIGHT);
        assertTrue(lastMessage(alex).contains("Menus: actions_test, admin_panel"));
        assertFalse(alex.isOp());
    }

    @Test
    void actionAndClickRequirementsGuardEachClick() throws Exception {
        StandInPlayer alex = openActions();
        // On a left click each action is checked on its own. The first two are denied with their
        // own deny messages, and the unguarded third still runs, so a denial does not stop the
        // later actions.
        server.click(alex, 2, ClickType.LEFT);
        assertEquals(List.of("Need vip.left", "Bring 3 stone", "always"), alex.getMessages());
        alex.setPermission("vip.left", true);
        server.give(alex, Material.STONE, 3);
        // With vip.left and 3 stone, all three actions run; their messages are the fourth to sixth
        // received.
        server.click(alex, 2, ClickType.LEFT);
        assertEquals(List.of("VIP left ok", "stone ok", "always"), alex.getMessages().subList(3, 6));

        int sounds = alex.getSounds().size();
        // The right click is blocked by click-requirements before any action runs. No message is
        // sent, since no deny message is set, and the sound count shows no click sound played
        // either.
        server.click(alex, 2, ClickType.RIGHT);
        assertEquals(6, alex.getMessages().size());
        assertEquals(sounds, alex.getSounds().size());
        // permission-not vip.right passes while Alex lacks vip.right, so the shift-right actions
        // run.
        server.click(alex, 2, ClickType.SHIFT_RIGHT);
        assertEquals("shift right ok", lastMessage(alex));

        alex.setPermission("vip.right", true);
        server.click(alex, 2, ClickType.RIGHT);
        assertEquals("right ok", lastMessage(alex));
        server.click(alex, 2, ClickType.SHIFT_RIGHT);
        // With vip.right granted, shift-right is denied, and %endmenus_page% in the deny message
        // becomes 1, the page currently shown.
        assertEquals("Not for VIPs on page 1", lastMessage(alex));
    }

    @Test
    void itemPageDialogAndSoundActions() throws Exception {
        StandInPlayer alex = openActions();
        server.click(alex, 1, ClickType.LEFT);
        server.click(alex, 1, ClickType.RIGHT);
        // Give 5 then take 2 leaves 3 diamonds.
        assertEquals(3, count(alex, Material.DIAMOND));
        // 35 stacks of dirt fill the storage slots the diamonds leave free, so the 64 gold bars
        // given next cannot fit and are dropped into the world.
        server.give(alex, Material.DIRT, 35 * 64);
        server.click(alex, 1, ClickType.SHIFT_LEFT);
        // The dropped stack keeps the configured amount of 64 and the name "Bar".
        assertEquals("GOLD_INGOT x64 \"Bar\"", StandInServer.describe(server.getWorld().getDroppedItems().get(0).getItemStack()));

        server.click(alex, 3, ClickType.LEFT);
        // Next page moves slot 9 from entry a (RED_WOOL) to entry c (LIME_WOOL); previous page
        // brings a back.
        assertEquals(Material.LIME_WOOL, top(alex, 9));
        server.click(alex, 3, ClickType.RIGHT);
        assertEquals(Material.RED_WOOL, top(alex, 9));
        alex.setPermission("vip.see", true);
        // Granting vip.see does not change the open view; slot 5 shows the apple only after the
        // [refresh] action rebuilds it.
        assertNull(top(alex, 5));
        server.click(alex, 3, ClickType.SHIFT_RIGHT);
        assertEquals(Material.APPLE, top(alex, 5));

        // Both right-click actions run: the unknown menu id gives an error message, and the
        // unknown tag "[bogus]" is dropped, leaving "plain text" sent as a message.
        server.click(alex, 4, ClickType.RIGHT);
        assertEquals(List.of("[DrateNo] Menu not found: nosuch", "plain text"),
                alex.getMessages().subList(alex.getMessages().size() - 2, alex.getMessages().size()));
        server.click(alex, 4, ClickType.SHIFT_LEFT);
        List<StandInPlayer.Heard> sounds = alex.getSounds();
        // The item's click-sound plays first at volume and pitch 1.0. The sound action's volume 5
        // and pitch 20 are then heard as 0.5 and 2.0, each one tenth of the configured value.
        assertEquals(List.of(new StandInPlayer.Heard("block.note_block.bass", 1.0f, 1.0f),
                new StandInPlayer.Heard("entity.experience_orb.pickup", 0.5f, 2.0f)),
                sounds.subList(sounds.size() - 2, sounds.size()));
        server.click(alex, 4, ClickType.LEFT);
        // A left click shows the rules_notice dialog, and [close_dialog] on shift-right removes
        // it.
        assertNotNull(alex.getShownDialog());
        server.click(alex, 4, ClickType.SHIFT_RIGHT);
        assertNull(alex.getShownDialog());
    }

    /**
     * The reload is dispatched from the console so the new file is loaded before Alex joins and
     * opens it.
     */
    private StandInPlayer openActions() throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/menus/actions_test.yml"), MENU);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer alex = join("Alex", false);
        alex.setPermission("drateno.open.actions_test", true);
        run(alex, "/drateno open actions_test");
        return alex;
    }

    /**
     * Reads the last entry of the sound list, so it expects at least one sound to have been heard.
     */
    private static String lastSound(StandInPlayer player) {
        return player.getSounds().get(player.getSounds().size() - 1).sound();
    }

    /**
     * An empty slot gives null rather than AIR.
     */
    private static Material top(StandInPlayer player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        return item == null ? null : item.getType();
    }

    /**
     * Adds up the amounts of every stack of the material across the player's inventory contents,
     * counting null slots as 0.
     */
    private static int count(StandInPlayer player, Material material) {
        int total = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            total += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return total;
    }
}
