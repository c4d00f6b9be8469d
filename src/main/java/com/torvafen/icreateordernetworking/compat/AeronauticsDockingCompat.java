/*
 * Reports whether the Aeronautics docking connector block can be used, and exposes its fixed
 * registry id.
 */
package com.torvafen.icreateordernetworking.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class AeronauticsDockingCompat {
    private static final ResourceLocation DOCKING_CONNECTOR =
            ResourceLocation.fromNamespaceAndPath("aeronautics", "docking_connector");

    private AeronauticsDockingCompat() {
    }

    public static boolean isDockingConnectorAvailable() {
        // The full Create, Sable and Aeronautics stack must be loaded, and the connector block
        // must also be registered. If the mods are present but the block is absent, the result is
        // still false.
        return CreateCompat.isAeronauticsStackAvailable()
                && BuiltInRegistries.BLOCK.containsKey(DOCKING_CONNECTOR);
    }

    public static ResourceLocation dockingConnectorId() {
        return DOCKING_CONNECTOR;
    }
}
