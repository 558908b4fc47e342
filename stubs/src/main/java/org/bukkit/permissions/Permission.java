/*
 * Stand-in for org.bukkit.permissions.Permission: a permission declared in plugin.yml, with its default.
 */
package org.bukkit.permissions;

/**
 * Unlike Bukkit's, holds no description or children.
 */
public class Permission {

    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue != null ? defaultValue : DEFAULT_PERMISSION;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
