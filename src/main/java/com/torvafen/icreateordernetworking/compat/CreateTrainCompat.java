/*
 * Reports whether Create's portable storage interface block is registered, and exposes its fixed
 * id.
 */
package com.torvafen.icreateordernetworking.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class CreateTrainCompat {
    private static final ResourceLocation PORTABLE_STORAGE_INTERFACE =
            ResourceLocation.fromNamespaceAndPath("create", "portable_storage_interface");

    private CreateTrainCompat() {
    }

    public static boolean isPortableStorageInterfaceAvailable() {
        // Both conditions must hold: Create is loaded and the block id is present in the block
        // registry.
        return CreateCompat.isCreateLoaded()
                && BuiltInRegistries.BLOCK.containsKey(PORTABLE_STORAGE_INTERFACE);
    }

    public static ResourceLocation portableStorageInterfaceId() {
        return PORTABLE_STORAGE_INTERFACE;
    }
}
