/*
 * Lists the supported custom-item plugins, each with the exact plugin name used for server lookup
 * and log messages.
 */
package com.drateno.hook.customitem;

public enum CustomItemSource {
  ORAXEN("Oraxen"),
  NEXO("Nexo"),
  ITEMSADDER("ItemsAdder");

  private final String pluginName;

  CustomItemSource(String pluginName) {
    this.pluginName = pluginName;
  }

  public String getPluginName() {
    return pluginName;
  }
}
