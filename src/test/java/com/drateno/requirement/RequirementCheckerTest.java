/*
 * Drives each requirement branch through view requirements on slots 0-6 of a written menu. The
 * branches are permission, negated permission, op, an expression and a comparison fed by the menu
 * argument and a global value, an item count, and a permission-plus-items pair. A helper reopens
 * the menu with an argument and lists which of those slots show an item.
 */
package com.drateno.requirement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** RequirementChecker's branches, through view and click requirements of a menu the test writes. */
class RequirementCheckerTest extends ServerTest {

    /**
     * coins is a global value defaulting to 5, which is the left side of slot 4's comparison.
     */
    private static final String MENU = """
            title: "Reqs"
            rows: 1
            data:
              coins: {scope: global, default: 5}
            items:
              perm: {slot: 0, material: STONE, view-requirement: {permission: a.b}}
              permnot: {slot: 1, material: STONE, view-requirement: {permission-not: a.b}}
              op: {slot: 2, material: STONE, view-requirement: {op: true}}
              expr: {slot: 3, material: STONE, view-requirement: {expression: "%endmenus_arg_0% * 2 >= 10"}}
              compare:
                slot: 4
                material: STONE
                view-requirement: {compare: {left: "%endmenus_global_coins%", operator: "<", right: "%endmenus_arg_0%"}}
              item: {slot: 5, material: STONE, view-requirement: {has-item: {material: EMERALD, amount: 3}}}
              all: {slot: 6, material: STONE, view-requirement: {permission: a.b, has-item: {material: EMERALD, amount: 3}}}
            """;

    @Test
    void eachBranchAndTheirCombinationDecideVisibility() throws Exception {
        writeMenu();
        StandInPlayer alex = join("Alex", false);
        alex.setPermission("drateno.open.reqs", true);
        server.give(alex, Material.EMERALD, 2);
        // For Alex with 2 emeralds and argument 4, only permission-not passes. 4*2=8 is below 10,
        // 5<4 fails, and 2 emeralds fall short of 3.
        assertEquals("1", visible(alex, "4"));

        alex.setPermission("a.b", true);
        // With a.b and argument 5, slot 0 shows and slot 1 hides. 10>=10 passes, 5<5 still fails,
        // and the emeralds are still short.
        assertEquals("0,3", visible(alex, "5"));
        server.give(alex, Material.EMERALD, 1);
        // A third emerald satisfies has-item, which also completes slot 6's permission-plus-items
        // pair.
        assertEquals("0,3,5,6", visible(alex, "5"));

        StandInPlayer steve = join("Steve", true);
        server.give(steve, Material.EMERALD, 3);
        // Steve, joined with true, passes the op check while permission-not hides. 12>=10 and 5<6
        // pass, and his 3 emeralds fill the rest.
        assertEquals("0,2,3,4,5,6", visible(steve, "6"));
    }

    private void writeMenu() throws Exception {
        Files.writeString(folder.resolve("plugins/DrateNo/menus/reqs.yml"), MENU);
        server.dispatch(server.getConsoleSender(), "drateno reload");
    }

    /** Opens the menu with the argument and lists the requirement slots (0-6) that show an item. */
    private String visible(StandInPlayer player, String arg) {
        // The argument follows --, so it fills %endmenus_arg_0%.
        run(player, "/drateno open reqs -- " + arg);
        Inventory top = player.getOpenInventory().getTopInventory();
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot <= 6; slot++) {
            if (top.getItem(slot) != null) {
                slots.add(String.valueOf(slot));
            }
        }
        return String.join(",", slots);
    }
}
