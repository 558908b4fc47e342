/*
 * Stand-in for org.bukkit.profile.PlayerTextures: the skin of a profile.
 */
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {

    URL getSkin();

    void setSkin(URL skinUrl);
}
