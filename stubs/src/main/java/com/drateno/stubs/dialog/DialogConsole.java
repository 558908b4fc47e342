/*
 * Stand-in (not Paper code): the console host's view of a shown Paper dialog. describe() prints what the
 * client would draw; click() acts as the client clicking a button: it sends the button's custom click,
 * as PlayerCustomClickEvent, with the values of every input.
 */
package com.drateno.stubs.dialog;

import com.drateno.stubs.StandInPlayer;

import io.papermc.paper.connection.PlayerGameConnection;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.event.player.PlayerCustomClickEvent;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.BooleanDialogInput;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.KeybindComponent;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Acts for the game client on a console server. describe() turns a Paper dialog's base and type
 * into text, numbering buttons from 1 in the order buttons() lists them. click() builds the
 * response from the given strings and gives each input that is not named its initial value. It
 * then closes the dialog when the after-action is CLOSE, and fires PlayerCustomClickEvent only for
 * a custom-click button. Both methods pass over an object that is no Dialog, without throwing.
 */
public final class DialogConsole {

    private DialogConsole() {
    }

    /** Describes a dialog as the console prints it: title, body, inputs with initial values, numbered buttons. */
    public static String describe(Object dialog) {
        if (!(dialog instanceof Dialog shown)) {
            return String.valueOf(dialog);
        }
        DialogBase base = shown.base();
        StringBuilder out = new StringBuilder("dialog \"").append(plain(base.title())).append('"');
        for (DialogBody body : base.body()) {
            if (body instanceof DialogBody.PlainMessageDialogBody message) {
                for (String line : plain(message.contents()).split("\n", -1)) {
                    out.append("\n  | ").append(line);
                }
            } else if (body instanceof DialogBody.ItemDialogBody item) {
                ItemStack stack = item.item();
                out.append("\n  | [item ").append(stack.getType()).append(" x").append(stack.getAmount()).append(']');
            }
        }
        for (DialogInput input : base.inputs()) {
            out.append("\n  input ").append(input.key()).append(' ').append(describeInput(input));
        }
        List<ActionButton> buttons = buttons(shown.type());
        for (int i = 0; i < buttons.size(); i++) {
            out.append("\n  [").append(i + 1).append("] ").append(plain(buttons.get(i).label()));
        }
        return out.toString();
    }

    private static String describeInput(DialogInput input) {
        String label = "\"" + plain(input.label()) + "\"";
        if (input instanceof BooleanDialogInput bool) {
            return "(bool) " + label + " = " + bool.initial();
        }
        if (input instanceof TextDialogInput text) {
            return "(text" + (text.multiline() != null ? ", multiline" : "") + ", max " + text.maxLength() + ") "
                + label + " = \"" + text.initial() + "\"";
        }
        if (input instanceof NumberRangeDialogInput range) {
            return "(number " + number(range.start()) + ".." + number(range.end())
                + (range.step() != null ? " step " + number(range.step()) : "") + ") "
                + label + " = " + number(initialOf(range));
        }
        if (input instanceof SingleOptionDialogInput options) {
            List<String> shown = new ArrayList<>();
            for (SingleOptionDialogInput.OptionEntry entry : options.entries()) {
                String display = entry.display() != null ? plain(entry.display()) : entry.id();
                shown.add(entry.id().equals(display) ? entry.id() : entry.id() + " \"" + display + "\"");
            }
            return "(option " + String.join(", ", shown) + ") " + label + " = " + initialOf(options);
        }
        return label;
    }

    /**
     * Clicks the 1-based button of the dialog shown to the player, with the given input values (inputs not
     * given keep their initial value). False when the object is no dialog.
     *
     * @throws IllegalArgumentException when there is no such button, or a value names no input or does not fit it
     */
    public static boolean click(Player player, Object dialog, int button, Map<String, String> values) {
        if (!(dialog instanceof Dialog shown)) {
            return false;
        }
        List<ActionButton> buttons = buttons(shown.type());
        if (button < 1 || button > buttons.size()) {
            throw new IllegalArgumentException("the dialog has no button " + button
                + " (it has " + buttons.size() + ")");
        }
        DialogResponseView view = new DialogResponseView(responseValues(shown.base().inputs(), values));
        if (shown.base().afterAction() == DialogBase.DialogAfterAction.CLOSE) {
            ((StandInPlayer) player).closeDialog();
        }
        if (buttons.get(button - 1).action() instanceof DialogAction.CustomClickAction custom) {
            PlayerGameConnection connection = () -> player;
            Bukkit.getPluginManager().callEvent(new PlayerCustomClickEvent(custom.id(), view, connection));
        }
        return true;
    }

    /** The buttons in the order the client shows them. */
    private static List<ActionButton> buttons(DialogType type) {
        List<ActionButton> buttons = new ArrayList<>();
        if (type instanceof DialogType.NoticeType notice) {
            buttons.add(notice.action());
        } else if (type instanceof DialogType.ConfirmationType confirmation) {
            buttons.add(confirmation.yesButton());
            buttons.add(confirmation.noButton());
        } else if (type instanceof DialogType.MultiActionType multi) {
            buttons.addAll(multi.actions());
            if (multi.exitAction() != null) {
                buttons.add(multi.exitAction());
            }
        }
        return buttons;
    }

    private static Map<String, Object> responseValues(List<DialogInput> inputs, Map<String, String> given) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (DialogInput input : inputs) {
            String raw = given.get(input.key());
            values.put(input.key(), raw == null ? initialValue(input) : convert(input, raw));
        }
        for (String key : given.keySet()) {
            if (!values.containsKey(key)) {
                throw new IllegalArgumentException("the dialog has no input '" + key + "'");
            }
        }
        return values;
    }

    private static Object initialValue(DialogInput input) {
        if (input instanceof BooleanDialogInput bool) {
            return bool.initial();
        }
        if (input instanceof TextDialogInput text) {
            return text.initial();
        }
        if (input instanceof NumberRangeDialogInput range) {
            return initialOf(range);
        }
        if (input instanceof SingleOptionDialogInput options) {
            return initialOf(options);
        }
        return null;
    }

    private static Object convert(DialogInput input, String raw) {
        if (input instanceof BooleanDialogInput) {
            if (!raw.equalsIgnoreCase("true") && !raw.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(input.key() + " takes true or false, not '" + raw + "'");
            }
            return Boolean.valueOf(raw);
        }
        // The number is taken as typed and not held to start..end, as the client's slider would
        // hold it.
        if (input instanceof NumberRangeDialogInput) {
            try {
                return Float.valueOf(raw);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException(input.key() + " takes a number, not '" + raw + "'");
            }
        }
        if (input instanceof SingleOptionDialogInput options) {
            for (SingleOptionDialogInput.OptionEntry entry : options.entries()) {
                if (entry.id().equals(raw)) {
                    return raw;
                }
            }
            throw new IllegalArgumentException(input.key() + " has no option '" + raw + "'");
        }
        // Text comes back whole and is not cut to maxLength, as the client's text field would cut
        // it.
        return raw;
    }

    private static float initialOf(NumberRangeDialogInput range) {
        return range.initial() != null ? range.initial() : range.start();
    }

    /** The option that starts selected: the one marked initial, else the first. */
    private static String initialOf(SingleOptionDialogInput options) {
        for (SingleOptionDialogInput.OptionEntry entry : options.entries()) {
            if (entry.initial()) {
                return entry.id();
            }
        }
        return options.entries().isEmpty() ? null : options.entries().get(0).id();
    }

    private static String number(float value) {
        if (value == Math.rint(value) && !Float.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /** Plain text of a component and its children. */
    private static String plain(Component component) {
        if (component == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (component instanceof TextComponent text) {
            out.append(text.content());
        } else if (component instanceof TranslatableComponent translatable) {
            // A translatable shows its fallback or its raw key, where the client would show the
            // translated text.
            out.append(translatable.fallback() != null ? translatable.fallback() : translatable.key());
        } else if (component instanceof KeybindComponent keybind) {
            out.append(keybind.keybind());
        }
        for (Component child : component.children()) {
            out.append(plain(child));
        }
        return out.toString();
    }
}
