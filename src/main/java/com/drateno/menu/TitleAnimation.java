/*
 * Holds a cycling menu title: the tick interval between frames and the frame strings MenuSession
 * resolves and shows.
 */
package com.drateno.menu;

import java.util.Collections;
import java.util.List;

public final class TitleAnimation {

    private final int interval;
    private final List<String> frames;

    public TitleAnimation(int interval, List<String> frames) {
        // Raised to at least 1, so the modulo in MenuSession.tickAnimations never divides by zero.
        this.interval = Math.max(1, interval);
        this.frames = frames != null && !frames.isEmpty()
                ? frames
                : Collections.emptyList();
    }

    public int getInterval() {
        return interval;
    }

    public List<String> getFrames() {
        return frames;
    }

    /**
     * Requires two or more frames, so a single-frame list leaves the static title in use.
     */
    public boolean isEnabled() {
        return frames.size() > 1;
    }

    public String frameAt(int index) {
        if (frames.isEmpty()) {
            return "";
        }
        // floorMod wraps any index: with 3 frames, 7 selects frame 1 and -1 selects frame 2.
        return frames.get(Math.floorMod(index, frames.size()));
    }
}
