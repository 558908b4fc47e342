package com.drateno.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class PlaceholderAPITest extends ServerTest {

    @Override
    protected List<String> builtIns() {
        return List.of("PlaceholderAPI");
    }

    @Test
    void drateNoAndOtherExpansionsResolveInMenus() throws Exception {
        new PlaceholderExpansion() {
            @Override public String getIdentifier() { return "test"; }
            @Override public String getAuthor() { return "tests"; }
            @Override public String getVersion() { return "1"; }
            @Override public String onPlaceholderRequest(Player player, String params) {
                return params.equals("level") ? "7" : params.equals("name") ? player.getName() : null;
            }
        }.register();
        Files.writeString(folder.resolve("plugins/DrateNo/menus/papi.yml"), """
                rows: 1
                data:
                  gold: {scope: global, default: 5}
                pagination:
                  enabled: true
                  list-slots: [0, 1]
                  next: {slot: 8, material: ARROW}
                  entries:
                    a: {material: STONE, lore: ["Page %drateno_page% of %drateno_page_max%", "Gold %drateno_global_gold%", "[%drateno_nothing%]"]}
                    b: {material: DIRT}
                    c: {material: SAND, lore: ["Page %drateno_page%"]}
                items:
                  badge:
                    slot: 4
                    material: STONE
                    name: "Hi %test_name%"
                    states:
                      high:
                        view-requirement: {expression: "%test_level% >= 5"}
                        material: DIAMOND
                        name: "Pro %test_name% %other_thing%"
                        lore: ["<calc>%test_level% * 2</calc>"]
                """);
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer steve = join("Steve", true);
        run(steve, "/drateno open papi");
        String shown = server.show(steve);
        assertTrue(shown.contains("0: STONE x1 lore [\"Page 1 of 2\", \"Gold 5\", \"[]\"]"), shown);
        assertTrue(shown.contains("4: DIAMOND x1 \"Pro Steve %other_thing%\" lore [\"14\"]"), shown);

        server.click(steve, 8, ClickType.LEFT);
        assertTrue(server.show(steve).contains("0: SAND x1 lore [\"Page 2\"]"), server.show(steve));
        assertEquals("2", PlaceholderAPI.setPlaceholders(steve, "%drateno_page%"));
        server.close(steve);
        assertEquals("[]", PlaceholderAPI.setPlaceholders(steve, "[%drateno_page%]"));
    }
}
