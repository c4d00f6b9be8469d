/*
 * Loads the mod through the host and checks that its content reached the registries: seven blocks
 * that each also have an item, exactly five block entity types in the mod's namespace, one mob
 * effect, one sound event, one creative tab and six network payload types, each registered with
 * version "1".
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.network.AutomatedDeliveryPacket;
import com.torvafen.icreateordernetworking.network.ClaimOrderPacket;
import com.torvafen.icreateordernetworking.network.CreateOrderPacket;
import com.torvafen.icreateordernetworking.network.FulfilOrderPacket;
import com.torvafen.icreateordernetworking.network.OrderTerminalActionPacket;
import com.torvafen.icreateordernetworking.network.TerminalLoggerFaceActionPacket;
import host.HostExample;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** The mod, constructed on a mod event bus as NeoForge does, registers all of its content. */
class ModLoadTest {
    /**
     * Builds a registry key in the mod's own namespace, so the same short name can be looked up in
     * every registry below.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ICreateOrderNetworking.MOD_ID, path);
    }

    @Test
    void modRegistersItsContent() {
        HostExample.loadMod();
        for (String block : List.of("terminal_logger", "brass_terminal_logger", "network_statistics",
                "order_terminal", "scrapper", "missile_thruster", "missile_tag")) {
            // A block without its item fails too; the message names the block that failed.
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)) && BuiltInRegistries.ITEM.containsKey(id(block)), block);
        }
        // Only keys in the mod's namespace are counted, so block entity types from other
        // namespaces do not change the expected five.
        assertEquals(5, BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
                .filter(key -> key.getNamespace().equals(ICreateOrderNetworking.MOD_ID)).count());
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id("radiation")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("grinder_metal")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("main")));
        for (var type : List.of(CreateOrderPacket.TYPE, ClaimOrderPacket.TYPE, FulfilOrderPacket.TYPE,
                OrderTerminalActionPacket.TYPE, AutomatedDeliveryPacket.TYPE, TerminalLoggerFaceActionPacket.TYPE)) {
            // The host looks up the registrar entry for each payload type; the type's name is the
            // failure message.
            assertEquals("1", PayloadRegistrar.hostEntry(type).version(), type.toString());
        }
    }
}
