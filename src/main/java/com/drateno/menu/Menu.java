/*
 * Wraps a MenuDefinition as a registered menu and takes its id straight from that definition.
 */
package com.drateno.menu;

public final class Menu {

    private final MenuDefinition definition;

    public Menu(MenuDefinition definition) {
        this.definition = definition;
    }

    public MenuDefinition getDefinition() {
        return definition;
    }

    public String getId() {
        return definition.getId();
    }
}
