/*
 * Drives dialogs end to end through the test server: a command or a clickDialog call opens or
 * answers a dialog, and the assertions read the text rendered for the player, the chat messages
 * and the inventory. Each test joins a player, runs commands as that player and checks results in
 * sequence, because each click answers whichever dialog was shown last. Dialogs come from the
 * default set, except greet, which the second test writes to disk and loads with a reload.
 */
package com.drateno.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DialogTest extends ServerTest {

    /**
     * Keeps only the rendered view from the first "dialog:" onward, so the asserts ignore whatever
     * the server prints before it. The view must contain that marker: indexOf gives -1 otherwise,
     * and substring(-1) throws.
     */
    private String shown(StandInPlayer player) {
        String text = server.show(player);
        return text.substring(text.indexOf("dialog:"));
    }

    @Test
    void everyDefaultDialogTypeWithInputsAndButtons() {
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno dialog open rules_notice");
        assertTrue(shown(steve).contains("| 3. Have fun!\n  [1] I agree"));
        server.clickDialog(steve, 1, Map.of());
        assertEquals("Thanks for reading the rules.", lastMessage(steve));
        assertNull(steve.getShownDialog());

        run(steve, "/drateno dialog open confirm_demo");
        // Button 2 of confirm_demo is the refusing answer, which only replies with a message.
        server.clickDialog(steve, 2, Map.of());
        assertEquals("Maybe next time.", lastMessage(steve));
        run(steve, "/drateno dialog open dialog_hub");
        assertTrue(shown(steve).contains("[1] rules_notice\n  [2] confirm_demo\n  [3] settings_form\n  [4] Close"));
        // Hub buttons open the listed dialogs in their rendered order, and the last one, 4,
        // closes. Clicking 2 replaces the hub with confirm_demo, whose button 1 sends a message
        // and gives a cookie.
        server.clickDialog(steve, 2, Map.of());
        assertTrue(shown(steve).contains("dialog \"Are you sure?\""));
        server.clickDialog(steve, 1, Map.of());
        assertEquals("Here is your cookie.", lastMessage(steve));
        assertTrue(steve.getInventory().containsAtLeast(new ItemStack(Material.COOKIE), 1));
        run(steve, "/drateno dialog open dialog_hub");
        server.clickDialog(steve, 4, Map.of());
        assertNull(steve.getShownDialog());

        run(steve, "/settings");
        assertTrue(shown(steve).contains("input nickname (text, max 16) \"Nickname\" = \"Player\"\n"
                + "  input notifications (bool) \"Notifications\" = true\n"
                + "  input volume (number 0..100 step 5) \"Volume\" = 50\n"
                + "  input theme (option dark \"Dark\", light \"Light\") \"Theme\" = dark\n  [1] Save\n  [2] Cancel"));
        // The message count is taken before Save, so only the lines that Save sends are compared,
        // and in input order.
        int before = steve.getMessages().size();
        // Every input value goes in as a string, including the bool and number inputs.
        server.clickDialog(steve, 1, Map.of("nickname", "Bob", "notifications", "false", "volume", "75",
                "theme", "light"));
        assertEquals(List.of("Nickname: Bob", "Notifications: false", "Volume: 75", "Theme: light"),
                steve.getMessages().subList(before, steve.getMessages().size()));
        run(steve, "/drateno dialog open settings_form");
        server.clickDialog(steve, 2, Map.of());
        // Cancel sends nothing, so the count stays at the four lines from Save.
        assertEquals(before + 4, steve.getMessages().size());

        run(steve, "/drateno dialog open nosuch");
        assertEquals("[DrateNo] Dialog not found: nosuch", lastMessage(steve));
    }

    /** Words after {@code --} are the dialog's arguments, for the sender or the player named before it. */
    @Test
    void dialogOpenArgumentsFillArgPlaceholders() throws Exception {
        // Writes greet.yml straight into the dialogs folder; the reload below is needed before it
        // can be opened. %endmenus_arg_N% counts from 0 over the words after "--". With "-- a b",
        // arg_0 is a and arg_1 is b in the title, the body, the button text and the action.
        Files.writeString(folder.resolve("plugins/DrateNo/dialogs/greet.yml"), "type: notice\n"
                + "title: \"Hello %endmenus_arg_0%\"\nbody:\n  - \"Second: %endmenus_arg_1%\"\n"
                + "button:\n  text: \"Hi %endmenus_arg_1%\"\n  actions:\n    - \"[message] Greeted %endmenus_arg_0%\"\n");
        StandInPlayer steve = join("Steve", true);
        // Alex joins with false, and the no-permission reply below shows he then may not open
        // dialogs.
        StandInPlayer alex = join("Alex", false);
        run(steve, "/drateno reload");
        run(steve, "/drateno dialog open greet -- a b");
        assertTrue(shown(steve).contains("dialog \"Hello a\"\n  | Second: b\n  [1] Hi b"));
        server.clickDialog(steve, 1, Map.of());
        assertEquals("Greeted a", lastMessage(steve));

        // A player name before "--" opens the dialog for Alex, filled with c and d, and leaves
        // Steve with none.
        run(steve, "/drateno dialog open greet Alex -- c d");
        assertTrue(shown(alex).contains("dialog \"Hello c\""));
        assertNull(steve.getShownDialog());
        run(alex, "/drateno dialog open greet");
        assertEquals("[DrateNo] No permission.", lastMessage(alex));
        // With no dialog name, the command replies with its usage line.
        run(steve, "/drateno dialog open");
        assertEquals("[DrateNo] Usage: /drateno dialog open <dialog> [player] [-- args...]", lastMessage(steve));
    }
}
