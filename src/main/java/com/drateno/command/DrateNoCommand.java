/*
 * Handles the plugin's main command and its tab completion: reloading, listing loaded menus or
 * dialogs, and opening a menu or dialog for oneself or another player. onCommand dispatches on the
 * first argument. The dialog open form is rewritten into the open form, so handleOpen alone
 * resolves the target player, open arguments and permission. It then hands off to the menu or
 * dialog manager.
 */
package com.drateno.command;

import com.drateno.DrateNoPlugin;
import com.drateno.dialog.EndDialog;
import com.drateno.menu.Menu;
import com.drateno.util.MessageUtil;
import com.drateno.util.TabCompleteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Main command for DrateNo.
 */
public final class DrateNoCommand implements CommandExecutor, TabCompleter {

    private final DrateNoPlugin plugin;

    public DrateNoCommand(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command shows the help text and still returns true, so the server prints no usage
        // line.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands are matched case-insensitively.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "reload" -> {
                if (!sender.hasPermission("drateno.admin")) {
                    MessageUtil.send(sender, "<red>No permission.");
                    return true;
                }
                plugin.reloadAll();
                MessageUtil.send(sender, "<green>Reloaded <white>" + plugin.getMenuManager().getMenuCount()
                        + "<green> menu(s) and <white>" + plugin.getDialogManager().getDialogCount()
                        + "<green> dialog(s).");
                return true;
            }
            case "list" -> {
                if (!sender.hasPermission("drateno.admin")) {
                    MessageUtil.send(sender, "<red>No permission.");
                    return true;
                }
                // Only a second argument of "dialogs" lists dialogs. Any other second argument
                // still lists menus.
                if (args.length >= 2 && args[1].equalsIgnoreCase("dialogs")) {
                    String dialogs = plugin.getDialogManager().getDialogs().stream()
                            .map(EndDialog::getId)
                            .sorted()
                            .collect(Collectors.joining("<gray>, <white>"));
                    MessageUtil.send(sender, "<gray>Dialogs: <white>" + dialogs);
                    return true;
                }
                String menus = plugin.getMenuManager().getMenus().stream()
                        .map(Menu::getId)
                        .sorted()
                        .collect(Collectors.joining("<gray>, <white>"));
                MessageUtil.send(sender, "<gray>Menus: <white>" + menus);
                return true;
            }
            case "dialog" -> {
                return handleDialog(sender, args);
            }
            case "open" -> {
                return handleOpen(sender, args);
            }
            // Unknown subcommands fall back to the help text.
            default -> sendHelp(sender);
        }
        return true;
    }

    private boolean handleDialog(CommandSender sender, String[] args) {
        if (args.length < 2) {
            MessageUtil.send(sender, "<red>Usage: /drateno dialog <open|list> [args...]");
            return true;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        if ("list".equals(action)) {
            if (!sender.hasPermission("drateno.admin")) {
                MessageUtil.send(sender, "<red>No permission.");
                return true;
            }
            String dialogs = plugin.getDialogManager().getDialogs().stream()
                    .map(EndDialog::getId)
                    .sorted()
                    .collect(Collectors.joining("<gray>, <white>"));
            MessageUtil.send(sender, "<gray>Dialogs: <white>" + dialogs);
            return true;
        }

        if ("open".equals(action)) {
            if (args.length < 3) {
                MessageUtil.send(sender, "<red>Usage: /drateno dialog open <dialog> [player] [-- args...]");
                return true;
            }
            // Rewrites the arguments as an open call on a prefixed id. For example, [dialog, open,
            // intro, Steve, --, a] becomes [open, dialog:intro, Steve, --, a]: one element
            // shorter, with everything from index 3 copied unchanged.
            String[] openArgs = new String[args.length - 1];
            openArgs[0] = "open";
            openArgs[1] = "dialog:" + args[2];
            System.arraycopy(args, 3, openArgs, 2, args.length - 3);
            return handleOpen(sender, openArgs);
        }

        MessageUtil.send(sender, "<red>Unknown dialog subcommand.");
        return true;
    }

    private boolean handleOpen(CommandSender sender, String[] args) {
        if (args.length < 2) {
            MessageUtil.send(sender, "<red>Usage: /drateno open <menu|dialog:id> [player] [-- args...]");
            return true;
        }

        String targetId = args[1];
        // A "dialog:" prefix selects the dialog manager and the dialog permission node. The id is
        // used without the prefix from here on.
        boolean isDialog = targetId.startsWith("dialog:");
        if (isDialog) {
            targetId = targetId.substring("dialog:".length());
        }

        // Everything after a "--" token is passed as open arguments.
        int separatorIndex = -1;
        // The search starts at index 2, after the subcommand and the target id.
        for (int i = 2; i < args.length; i++) {
            if ("--".equals(args[i])) {
                separatorIndex = i;
                break;
            }
        }

        Player target = null;
        List<String> openArgs = new ArrayList<>();

        // With a separator, only the token right after the id can name a player, and only for
        // admins. Any other tokens before the separator are dropped, and an unknown name leaves
        // the target unset.
        if (separatorIndex >= 0) {
            for (int i = separatorIndex + 1; i < args.length; i++) {
                openArgs.add(args[i]);
            }
            if (separatorIndex > 2 && sender.hasPermission("drateno.admin")) {
                Player possible = Bukkit.getPlayer(args[2]);
                if (possible != null) {
                    target = possible;
                }
            }
        } else if (args.length >= 3 && sender.hasPermission("drateno.admin")) {
            Player possible = Bukkit.getPlayer(args[2]);
            if (possible != null && (!(sender instanceof Player selfPlayer)
                    || !possible.getName().equalsIgnoreCase(selfPlayer.getName()))) {
                target = possible;
                for (int i = 3; i < args.length; i++) {
                    openArgs.add(args[i]);
                }
            }
        }

        if (target == null) {
            if (!(sender instanceof Player)) {
                MessageUtil.send(sender, "<red>Console must specify a player.");
                return true;
            }
            target = (Player) sender;
            // When no other player was chosen, every token after the id becomes an open argument.
            // Arguments already collected after a separator are kept as they are.
            if (separatorIndex < 0 && openArgs.isEmpty()) {
                for (int i = 2; i < args.length; i++) {
                    openArgs.add(args[i]);
                }
            }
        }

        // Permission is checked on the sender, not the target: drateno.open.<id> or
        // drateno.dialog.<id>, with drateno.admin as a bypass.
        String permBase = isDialog ? "drateno.dialog." : "drateno.open.";
        if (!sender.hasPermission(permBase + targetId) && !sender.hasPermission("drateno.admin")) {
            MessageUtil.send(sender, "<red>No permission.");
            return true;
        }

        if (isDialog) {
            plugin.getDialogManager().openDialog(target, targetId, openArgs);
        } else {
            plugin.getMenuManager().openMenu(target, targetId, openArgs);
        }
        return true;
    }

    private void sendHelp(CommandSender sender) {
        MessageUtil.send(sender, "<gradient:#ff6b6b:#4ecdc4><bold>DrateNo</bold></gradient> <gray>commands:");
        MessageUtil.send(sender, "<white>/drateno reload <gray>- Reload menus and dialogs");
        MessageUtil.send(sender, "<white>/drateno list [dialogs] <gray>- List loaded menus or dialogs");
        MessageUtil.send(sender, "<white>/drateno open <menu> [player] [-- args...] <gray>- Open inventory menu");
        MessageUtil.send(sender, "<white>/drateno dialog open <id> [player] <gray>- Open 1.21.6+ dialog");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion depends on argument position and on the earlier arguments. Every candidate
        // list is filtered against the partial word being typed.
        if (args.length == 1) {
            return TabCompleteUtil.filter(Arrays.asList("reload", "list", "open", "dialog"), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("list")) {
            return TabCompleteUtil.filter(Collections.singletonList("dialogs"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("dialog")) {
            return TabCompleteUtil.filter(Arrays.asList("open", "list"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("dialog") && args[1].equalsIgnoreCase("open")) {
            return TabCompleteUtil.filter(
                    plugin.getDialogManager().getDialogs().stream().map(EndDialog::getId).collect(Collectors.toList()),
                    args[2]);
        }
        // The open subcommand offers both menu ids and dialog ids, the latter with the prefix that
        // handleOpen expects.
        if (args.length == 2 && args[0].equalsIgnoreCase("open")) {
            List<String> options = new ArrayList<>();
            plugin.getMenuManager().getMenus().forEach(menu -> options.add(menu.getId()));
            plugin.getDialogManager().getDialogs().forEach(dialog -> options.add("dialog:" + dialog.getId()));
            return TabCompleteUtil.filter(options, args[1]);
        }
        // Player names are suggested only to admins, since only admins can target another player.
        if (args.length == 3 && args[0].equalsIgnoreCase("open") && sender.hasPermission("drateno.admin")) {
            return TabCompleteUtil.filter(
                    Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()),
                    args[2]);
        }
        return Collections.emptyList();
    }
}
