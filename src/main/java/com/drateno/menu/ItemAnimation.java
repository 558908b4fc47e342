/*
 * Holds an item animation's frames and the interval between them, and picks a frame by wrapping
 * any index over the frame list.
 */
package com.drateno.menu;

import java.util.Collections;
import java.util.List;

public final class ItemAnimation {

    private final int interval;
    private final List<ItemDisplay> frames;

    public ItemAnimation(int interval, List<ItemDisplay> frames) {
        // A zero or negative interval becomes 1.
        this.interval = Math.max(1, interval);
        this.frames = frames != null && !frames.isEmpty() ? frames : Collections.emptyList();
    }

    public int getInterval() {
        return interval;
    }

    public List<ItemDisplay> getFrames() {
        return frames;
    }

    public boolean isEnabled() {
        // A single frame counts as static, so animation needs two or more frames.
        return frames.size() > 1;
    }

    public ItemDisplay frameAt(int index) {
        if (frames.isEmpty()) {
            return null;
        }

        // floorMod wraps both ways: with 3 frames, index 7 gives frame 1 and index -1 gives frame
        // 2.
        return frames.get(Math.floorMod(index, frames.size()));
    }
}
