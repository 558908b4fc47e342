/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.type.DialogType: the dialog's buttons.
 */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

public interface DialogType {

    /** A notice with the default OK button, which has no action. */
    static NoticeType notice() {
        return notice(ActionButton.builder(Component.text("OK")).build());
    }

    static NoticeType notice(ActionButton action) {
        return new NoticeType(Objects.requireNonNull(action, "action"));
    }

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new ConfirmationType(Objects.requireNonNull(yesButton, "yesButton"),
            Objects.requireNonNull(noButton, "noButton"));
    }

    static MultiActionType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new MultiActionType(List.copyOf(actions), exitAction, columns);
    }

    record NoticeType(ActionButton action) implements DialogType {
    }

    record ConfirmationType(ActionButton yesButton, ActionButton noButton) implements DialogType {
    }

    /** Buttons in columns, then the exit button if there is one. */
    record MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) implements DialogType {
    }
}
