/*
 * Holds the configured shape of one dialog: its type, titles, body and input lists, a button set
 * for each kind of dialog, a list of other dialog ids, layout values, an open requirement and
 * command settings. DialogManager registers it under the lowercased id and runs the open
 * requirement before a session starts. DialogSession indexes the notice, yes, no, exit and listed
 * buttons by id so that clicks can be matched to them.
 */
package com.drateno.dialog;

import com.drateno.menu.MenuDefinition;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Immutable dialog definition.
 */
public final class DialogDefinition {

    public enum DialogType {
        NOTICE,
        CONFIRMATION,
        MULTI_ACTION,
        DIALOG_LIST
    }

    /**
     * Behaviour after a button is used; the constructor falls back to CLOSE when it is not
     * configured.
     */
    public enum AfterAction {
        CLOSE,
        NONE,
        WAIT_FOR_RESPONSE
    }

    private final String id;
    private final boolean enabled;
    private final DialogType type;
    private final String title;
    private final String externalTitle;
    private final boolean canCloseWithEscape;
    private final AfterAction afterAction;
    private final List<DialogBodyDefinition> body;
    private final List<DialogInputDefinition> inputs;
    private final DialogButtonDefinition noticeButton;
    private final DialogButtonDefinition yesButton;
    private final DialogButtonDefinition noButton;
    private final List<DialogButtonDefinition> buttons;
    private final DialogButtonDefinition exitButton;
    private final List<String> dialogList;
    private final int columns;
    private final int buttonWidth;
    /**
     * Kept as given, possibly null, and handed to the requirement checker by DialogManager before
     * a session opens.
     */
    private final Map<String, Object> openRequirement;
    /**
     * Kept as given and may be null.
     */
    private final MenuDefinition.CommandRegistration command;
    private final List<String> commandArgSuggestions;

    /**
     * Null lists become empty immutable lists and a null afterAction becomes CLOSE, while the
     * single buttons, openRequirement and command stay null when absent. columns is raised to at
     * least 1, so 0 or -3 both become 1, and a buttonWidth of zero or less becomes 150, the same
     * default that DialogButtonDefinition uses.
     */
    public DialogDefinition(
            String id,
            boolean enabled,
            DialogType type,
            String title,
            String externalTitle,
            boolean canCloseWithEscape,
            AfterAction afterAction,
            List<DialogBodyDefinition> body,
            List<DialogInputDefinition> inputs,
            DialogButtonDefinition noticeButton,
            DialogButtonDefinition yesButton,
            DialogButtonDefinition noButton,
            List<DialogButtonDefinition> buttons,
            DialogButtonDefinition exitButton,
            List<String> dialogList,
            int columns,
            int buttonWidth,
            Map<String, Object> openRequirement,
            MenuDefinition.CommandRegistration command,
            List<String> commandArgSuggestions) {
        this.id = id;
        this.enabled = enabled;
        this.type = type;
        this.title = title;
        this.externalTitle = externalTitle;
        this.canCloseWithEscape = canCloseWithEscape;
        this.afterAction = afterAction != null ? afterAction : AfterAction.CLOSE;
        this.body = body != null ? body : Collections.emptyList();
        this.inputs = inputs != null ? inputs : Collections.emptyList();
        this.noticeButton = noticeButton;
        this.yesButton = yesButton;
        this.noButton = noButton;
        this.buttons = buttons != null ? buttons : Collections.emptyList();
        this.exitButton = exitButton;
        this.dialogList = dialogList != null ? dialogList : Collections.emptyList();
        this.columns = Math.max(1, columns);
        this.buttonWidth = buttonWidth > 0 ? buttonWidth : 150;
        this.openRequirement = openRequirement;
        this.command = command;
        this.commandArgSuggestions = commandArgSuggestions != null
                ? commandArgSuggestions
                : Collections.emptyList();
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public DialogType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getExternalTitle() {
        return externalTitle;
    }

    public boolean isCanCloseWithEscape() {
        return canCloseWithEscape;
    }

    public AfterAction getAfterAction() {
        return afterAction;
    }

    public List<DialogBodyDefinition> getBody() {
        return body;
    }

    public List<DialogInputDefinition> getInputDefinitions() {
        return inputs;
    }

    public DialogButtonDefinition getNoticeButton() {
        return noticeButton;
    }

    public DialogButtonDefinition getYesButton() {
        return yesButton;
    }

    public DialogButtonDefinition getNoButton() {
        return noButton;
    }

    public List<DialogButtonDefinition> getButtons() {
        return buttons;
    }

    public DialogButtonDefinition getExitButton() {
        return exitButton;
    }

    public List<String> getDialogList() {
        return dialogList;
    }

    public int getColumns() {
        return columns;
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public Map<String, Object> getOpenRequirement() {
        return openRequirement;
    }

    public MenuDefinition.CommandRegistration getCommand() {
        return command;
    }

    public List<String> getCommandArgSuggestions() {
        return commandArgSuggestions;
    }
}
