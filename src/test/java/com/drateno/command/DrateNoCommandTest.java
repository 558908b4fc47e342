/*
 * Runs /drateno and the per-menu commands through the test server and checks replies, open titles,
 * shown dialogs and tab completions. It covers help, list, reload counts, open targets and
 * arguments, permission nodes, and commands that appear and disappear on reload. Steve is usually
 * op and Alex is not, so each pair of runs contrasts allowed and denied. write puts YAML files
 * under the plugin folder before a reload picks them up.
 */
package com.drateno.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DrateNoCommandTest extends ServerTest {

    /** The title of the player's open menu, or null when none is open. */
    private static String title(StandInPlayer player) {
        return player.hasContainerOpen() ? StandInServer.plain(player.getOpenInventory().getTitle()) : null;
    }

    /**
     * The path is relative to the plugin's data folder, so "menus/x.yml" lands beside the default
     * menus.
     */
    private void write(String file, String yaml) throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/" + file), yaml);
    }

    @Test
    void helpAndTabCompletion() {
        StandInPlayer steve = join("Steve", true);
        StandInPlayer alex = join("Alex", false);
        // With no subcommand the help is printed, starting with a header line and ending with the
        // dialog open usage.
        run(steve, "/drateno");
        assertEquals("[DrateNo] DrateNo commands:", steve.getMessages().get(0));
        assertEquals("[DrateNo] /drateno dialog open <id> [player] - Open 1.21.6+ dialog", lastMessage(steve));
        run(steve, "/drateno bogus");
        // An unknown subcommand adds output instead of failing; the two runs leave ten messages in
        // all.
        assertEquals(10, steve.getMessages().size());

        assertEquals(List.of("reload", "list", "open", "dialog"), server.tabComplete(steve, "/drateno "));
        assertEquals(List.of("open"), server.tabComplete(steve, "/drateno o"));
        assertEquals(List.of("dialogs"), server.tabComplete(steve, "/drateno list "));
        assertEquals(List.of("open", "list"), server.tabComplete(steve, "/drateno dialog "));
        assertEquals(List.of("rules_notice"), server.tabComplete(steve, "/drateno dialog open ru"));
        // Compared as a set, so the order of the two matching menus is not tested.
        assertEquals(Set.of("shop", "server_selector"), Set.copyOf(server.tabComplete(steve, "/drateno open s")));
        assertEquals(List.of("dialog:rules_notice"), server.tabComplete(steve, "/drateno open dialog:r"));
        // The target-player position suggests online names to op Steve, but nothing to Alex, who
        // can only open for himself.
        assertEquals(List.of("Steve", "Alex"), server.tabComplete(steve, "/drateno open shop "));
        assertEquals(List.of(), server.tabComplete(alex, "/drateno open shop "));
    }

    @Test
    void reloadCountsAndNeedsAdmin() throws Exception {
        StandInPlayer steve = join("Steve", true);
        StandInPlayer alex = join("Alex", false);
        // The 8 default menus plus extra.yml make 9.
        write("menus/extra.yml", "title: Extra\nrows: 1\n");
        run(steve, "/drateno reload");
        assertEquals("[DrateNo] Reloaded 9 menu(s) and 4 dialog(s).", lastMessage(steve));
        run(alex, "/drateno reload");
        assertEquals("[DrateNo] No permission.", lastMessage(alex));
        // drateno.admin alone lets Alex reload without being op.
        alex.setPermission("drateno.admin", true);
        Files.delete(folder.resolve("plugins/DrateNo/menus/extra.yml"));
        run(alex, "/drateno reload");
        assertEquals("[DrateNo] Reloaded 8 menu(s) and 4 dialog(s).", lastMessage(alex));

        // A file listed in config.yml loads only under its key there, and not at all when disabled
        Files.writeString(folder.resolve("plugins/DrateNo/config.yml"), "menus:\n  admin_panel: {enabled: false}\n"
                + "  market: {file: shop.yml}\ndialogs:\n  rules_notice: {enabled: false}\n  form: {file: confirm_demo.yml}\n");
        // Worked counts: 8 menus minus disabled admin_panel leaves 7, with shop.yml loaded only as
        // market; 4 dialogs minus disabled rules_notice leaves 3, with confirm_demo.yml counted
        // once as form.
        run(alex, "/drateno reload");
        assertEquals("[DrateNo] Reloaded 7 menu(s) and 3 dialog(s).", lastMessage(alex));
    }

    @Test
    void listMenusAndDialogs() {
        StandInPlayer steve = join("Steve", true);
        StandInPlayer alex = join("Alex", false);
        run(steve, "/drateno list");
        assertEquals("[DrateNo] Menus: admin_panel, cookie_clicker, dispenser_demo, hopper_demo, item_forge, "
                + "paginated_gallery, server_selector, shop", lastMessage(steve));
        String dialogs = "[DrateNo] Dialogs: confirm_demo, dialog_hub, rules_notice, settings_form";
        run(steve, "/drateno list dialogs");
        assertEquals(dialogs, lastMessage(steve));
        run(steve, "/drateno dialog list");
        assertEquals(dialogs, lastMessage(steve));
        run(alex, "/drateno list");
        assertEquals("[DrateNo] No permission.", lastMessage(alex));
        run(alex, "/drateno dialog list");
        // Both list forms give Alex the same single denial each, and nothing else.
        assertEquals(List.of("[DrateNo] No permission.", "[DrateNo] No permission."), alex.getMessages());
    }

    /** Who the menu opens for and which words become its arguments (%endmenus_args% in the shop's title). */
    @Test
    void openTargetAndArgumentParsing() {
        StandInPlayer steve = join("Steve", true);
        StandInPlayer alex = join("Alex", false);
        // Words after "--" become the arguments, and the name before it picks the target.
        run(steve, "/drateno open shop Alex -- a b");
        assertEquals("Shop a b", title(alex));
        // Without "--", an online player's name is the target and the words after it are the
        // arguments.
        run(steve, "/drateno open shop Alex tools");
        assertEquals("Shop tools", title(alex));
        // "--" right after the id opens for the sender.
        run(steve, "/drateno open shop -- x y");
        assertEquals("Shop x y", title(steve));
        // Naming Steve with nothing after opens for Steve, with "Steve" shown as the argument.
        run(steve, "/drateno open shop Steve");
        assertEquals("Shop Steve", title(steve));
        // An unknown name before "--" opens for the sender, and only "z" becomes the argument.
        run(steve, "/drateno open shop Nobody -- z");
        assertEquals("Shop z", title(steve));

        // A player without drateno.admin always opens for themself; the name stays an argument.
        alex.setPermission("drateno.open.shop", true);
        // Steve's view keeps "Shop z" throughout, so Alex's runs never reach him.
        run(alex, "/drateno open shop Steve");
        assertEquals("Shop Steve", title(alex));
        assertEquals("Shop z", title(steve));
        run(alex, "/drateno open shop Steve -- q");
        assertEquals("Shop q", title(alex));
        assertEquals("Shop z", title(steve));

        // Without a player argument the console cannot open a menu, because it has no inventory
        // view of its own.
        server.dispatch(server.getConsoleSender(), "drateno open shop");
        assertEquals("[DrateNo] Console must specify a player.",
                server.getConsoleSender().getMessages().get(server.getConsoleSender().getMessages().size() - 1));
        server.dispatch(server.getConsoleSender(), "drateno open shop Alex food");
        assertEquals("Shop food", title(alex));
        // The dialog: prefix opens a dialog instead of a menu.
        server.dispatch(server.getConsoleSender(), "drateno open dialog:rules_notice Steve");
        assertTrue(server.show(steve).contains("dialog \"Server Rules\""));
        run(steve, "/drateno open nosuchmenu");
        assertEquals("[DrateNo] Menu not found: nosuchmenu", lastMessage(steve));
        run(steve, "/drateno open");
        assertEquals("[DrateNo] Usage: /drateno open <menu|dialog:id> [player] [-- args...]", lastMessage(steve));
    }

    /** drateno.open.<id> for menus, drateno.dialog.<id> for dialog:<id>; drateno.admin opens all. */
    @Test
    void openPermissions() {
        StandInPlayer alex = join("Alex", false);
        run(alex, "/drateno open cookie_clicker");
        assertEquals("[DrateNo] No permission.", lastMessage(alex));
        assertNull(title(alex));
        alex.setPermission("drateno.open.cookie_clicker", true);
        run(alex, "/drateno open cookie_clicker");
        assertEquals("Cookie Clicker", title(alex));

        // A menu node with the dialog's id does not grant the dialog, so nothing is shown.
        alex.setPermission("drateno.open.rules_notice", true);
        run(alex, "/drateno open dialog:rules_notice");
        assertNull(alex.getShownDialog());
        alex.setPermission("drateno.dialog.rules_notice", true);
        run(alex, "/drateno open dialog:rules_notice");
        assertTrue(server.show(alex).contains("dialog \"Server Rules\""));
        // drateno.admin opens confirm_demo without its own drateno.dialog node.
        alex.setPermission("drateno.admin", true);
        run(alex, "/drateno dialog open confirm_demo");
        assertTrue(server.show(alex).contains("dialog \"Are you sure?\""));
    }

    @Test
    void menuAndDialogCommands() {
        StandInPlayer steve = join("Steve", false);
        // /shop and its alias /store open the shop menu and pass their words as arguments to the
        // title.
        run(steve, "/shop food");
        assertEquals("Shop food", title(steve));
        run(steve, "/store tools");
        assertEquals("Shop tools", title(steve));
        assertEquals(List.of("food", "tools"), server.tabComplete(steve, "/shop "));
        assertEquals(List.of("tools"), server.tabComplete(steve, "/store t"));
        run(steve, "/settings");
        // /settings shows the settings_form dialog with its number input for volume: range 0 to
        // 100, step 5, default 50.
        assertTrue(server.show(steve).contains("input volume (number 0..100 step 5) \"Volume\" = 50"));

        // The menu is closed first, so a null title afterwards proves the denied /shop did not
        // open it.
        server.close(steve);
        steve.setPermission("drateno.menu.shop", false);
        run(steve, "/shop");
        assertNull(title(steve));
        // The denial text is the server's standard no-permission message, not a DrateNo message.
        assertTrue(lastMessage(steve).startsWith("I'm sorry, but you do not have permission"));
        server.dispatch(server.getConsoleSender(), "shop");
        assertTrue(server.getConsoleSender().getMessages().contains("[DrateNo] Only players can open menus."));
    }

    /** Commands (with aliases) come and go with the menus and dialogs that declare them on each reload. */
    @Test
    void commandsRegisteredAndUnregisteredOnReload() throws Exception {
        StandInPlayer steve = join("Steve", true);
        // extra declares the command extra with alias ex; poll declares poll with alias vote,
        // guarded by my.poll.
        write("menus/extra.yml", "title: Extra\nrows: 1\ncommand:\n  enabled: true\n  name: extra\n  aliases: [ex]\n");
        write("dialogs/poll.yml", "type: notice\ntitle: Poll\nbutton:\n  text: OK\ncommand:\n  enabled: true\n"
                + "  name: poll\n  aliases: [vote]\n  permission: my.poll\n");
        run(steve, "/drateno reload");
        run(steve, "/drateno reload");
        // The count is read after a second reload, and it reads 2.
        assertEquals(2, plugin.getCommandRegistrar().getRegisteredMenuCommandCount());
        assertTrue(server.dispatch(steve, "/ex"));
        assertEquals("Extra", title(steve));
        assertTrue(server.dispatch(steve, "/vote"));
        assertTrue(server.show(steve).contains("dialog \"Poll\""));
        assertTrue(server.dispatch(steve, "/shop"));

        Files.delete(folder.resolve("plugins/DrateNo/menus/extra.yml"));
        Files.delete(folder.resolve("plugins/DrateNo/dialogs/poll.yml"));
        run(steve, "/drateno reload");
        // After the files are gone, each name, alias and the namespaced "drateno:poll" label fails
        // to dispatch.
        for (String gone : List.of("/extra", "/ex", "/poll", "/vote", "/drateno:poll")) {
            assertFalse(server.dispatch(steve, gone), gone);
        }
        // Commands declared by the default shop menu and settings dialog stay registered.
        assertTrue(server.dispatch(steve, "/store"));
        assertTrue(server.dispatch(steve, "/settings"));
    }
}
