/*
 * Checks how player heads built from menu files carry either an owner name or a skin texture URL,
 * as describe() prints them. It writes a heads menu and reloads. It then checks the owner head in
 * the bundled shop menu and the skin head in server_selector. Finally it opens the written menu
 * with Alex as its argument and clicks slot 0 to receive a head whose owner comes from that
 * argument.
 */
package com.drateno.item;

import static com.drateno.stubs.StandInServer.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drateno.ServerTest;
import com.drateno.stubs.StandInPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** Heads by owner and by texture (SkullUtil), as {@code show} prints them. */
class PlayerHeadsTest extends ServerTest {

    private static final String SKIN = "http://textures.minecraft.net/texture/";

    @Test
    void headsShowTheirOwnerOrSkin() throws Exception {
        // The texture value is the Base64 of a JSON object whose textures.SKIN.url ends in c0ffee,
        // so slot 1 should describe exactly that URL as its skin.
        String textures = Base64.getEncoder().encodeToString(
                ("{\"textures\":{\"SKIN\":{\"url\":\"" + SKIN + "c0ffee\"}}}").getBytes(StandardCharsets.UTF_8));
        Files.writeString(folder.resolve("plugins/DrateNo/menus/heads.yml"), """
                title: Heads
                rows: 1
                items:
                  give:
                    slot: 0
                    material: STONE
                    actions: {left: [{type: give_edited_item, material: PLAYER_HEAD, skull-owner: "%endmenus_arg_0%", name: Edited head}]}
                  base64: {slot: 1, material: PLAYER_HEAD, skull-texture: "TEXTURES"}
                  broken: {slot: 3, material: PLAYER_HEAD, skull-texture: "not a texture!"}
                """.replace("TEXTURES", textures));
        // The file written above is only picked up after this reload.
        server.dispatch(server.getConsoleSender(), "drateno reload");
        StandInPlayer steve = join("Steve", true);

        run(steve, "/drateno open shop");
        assertEquals("PLAYER_HEAD x1 \"Shopkeeper\" lore [\"Pay with emeralds.\"] owner Notch",
                describe(steve.getOpenInventory().getTopInventory().getItem(4)));
        run(steve, "/drateno open server_selector");
        assertEquals("PLAYER_HEAD x1 \"Lobby\" lore [\"Back to the hub.\", \"Click to join.\"] skin " + SKIN
                        + "b1dd4fe4a429abd665dfdb3e21321d6efa6a6b5e7b956db9c5d59c9efab25",
                describe(steve.getOpenInventory().getTopInventory().getItem(13)));

        run(steve, "/drateno open heads -- Alex");
        Inventory heads = steve.getOpenInventory().getTopInventory();
        assertEquals("PLAYER_HEAD x1 skin " + SKIN + "c0ffee", describe(heads.getItem(1)));
        // Slot 3's texture is not valid Base64, yet the head still appears, as a plain head with
        // neither owner nor skin.
        assertEquals("PLAYER_HEAD x1", describe(heads.getItem(3)));
        // Left-clicking the stone runs give_edited_item, whose skull-owner placeholder resolves to
        // the argument given after --. The head therefore lands in the first slot of Steve's own
        // inventory with owner Alex.
        server.click(steve, 0, ClickType.LEFT);
        assertEquals("PLAYER_HEAD x1 \"Edited head\" owner Alex", describe(steve.getInventory().getItem(0)));
    }
}
