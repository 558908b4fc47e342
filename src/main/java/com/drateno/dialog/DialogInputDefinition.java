/*
 * Describes one dialog input field, with a single class covering boolean, text, number-range and
 * single-choice inputs. Fields are grouped by the kind they describe: initialBool for booleans;
 * initialText, maxLength and multiline for text; min, max, step, initialNumber and labelFormat for
 * ranges; and options for choices. The constructor accepts every group for every type and fills
 * defaults only for sizes and the option list.
 */
package com.drateno.dialog;

import java.util.Collections;
import java.util.List;

public final class DialogInputDefinition {

    public enum InputType {
        BOOLEAN,
        TEXT,
        NUMBER_RANGE,
        SINGLE_OPTION
    }

    /**
     * One selectable choice: an id, the text shown and a flag for whether it starts selected.
     */
    public static final class OptionDefinition {
        private final String id;
        private final String display;
        private final boolean initial;

        public OptionDefinition(String id, String display, boolean initial) {
            this.id = id;
            this.display = display;
            this.initial = initial;
        }

        public String getId() {
            return id;
        }

        public String getDisplay() {
            return display;
        }

        public boolean isInitial() {
            return initial;
        }
    }

    private final InputType type;
    private final String key;
    private final String label;
    private final int width;

    /**
     * Set for every input type; only the group matching the type carries a meaningful value.
     */
    private final boolean initialBool;

    private final String initialText;
    private final int maxLength;
    private final boolean multiline;

    private final float min;
    private final float max;
    private final float step;
    private final float initialNumber;
    private final String labelFormat;

    private final List<OptionDefinition> options;

    /**
     * A width of zero or less becomes 300, a maxLength of zero or less becomes 128 and a step of
     * zero or less becomes 1, so 0 and -0.5 both give 1. min, max and initialNumber are kept as
     * given, so a min above max or an initial number outside the range is not adjusted here. Null
     * options become an empty immutable list.
     */
    public DialogInputDefinition(
            InputType type,
            String key,
            String label,
            int width,
            boolean initialBool,
            String initialText,
            int maxLength,
            boolean multiline,
            float min,
            float max,
            float step,
            float initialNumber,
            String labelFormat,
            List<OptionDefinition> options) {
        this.type = type;
        this.key = key;
        this.label = label;
        this.width = width > 0 ? width : 300;
        this.initialBool = initialBool;
        this.initialText = initialText;
        this.maxLength = maxLength > 0 ? maxLength : 128;
        this.multiline = multiline;
        this.min = min;
        this.max = max;
        this.step = step > 0 ? step : 1f;
        this.initialNumber = initialNumber;
        this.labelFormat = labelFormat;
        this.options = options != null ? options : Collections.emptyList();
    }

    public InputType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public boolean getInitialBool() {
        return initialBool;
    }

    public String getInitialText() {
        return initialText;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getStep() {
        return step;
    }

    public float getInitialNumber() {
        return initialNumber;
    }

    public String getLabelFormat() {
        return labelFormat;
    }

    public List<OptionDefinition> getOptions() {
        return options;
    }
}
