/*
 * Checks by registry id whether Create's package Frogport is fully registered, and exposes that id
 * for item, block and block entity lookups.
 */
package com.torvafen.icreateordernetworking.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Package-capable Frogport identifiers and capability checks. These helpers use
 * Minecraft registry lookups only, so referencing them is safe without Create.
 */
public final class CreateFrogportCompat {
    private static final ResourceLocation PACKAGE_FROGPORT =
            ResourceLocation.fromNamespaceAndPath("create", "package_frogport");

    private CreateFrogportCompat() {
    }

    public static boolean isPackageFrogportAvailable() {
        // The same id must be present in the item, block and block entity type registries. Missing
        // from any one of them gives false.
        return CreateCompat.isCreateLoaded()
                && BuiltInRegistries.ITEM.containsKey(PACKAGE_FROGPORT)
                && BuiltInRegistries.BLOCK.containsKey(PACKAGE_FROGPORT)
                && BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(PACKAGE_FROGPORT);
    }

    /**
     * itemId, blockId and blockEntityTypeId all return the same location. They differ only in
     * which registry the caller is meant to look it up in.
     */
    public static ResourceLocation itemId() {
        return PACKAGE_FROGPORT;
    }

    public static ResourceLocation blockId() {
        return PACKAGE_FROGPORT;
    }

    public static ResourceLocation blockEntityTypeId() {
        return PACKAGE_FROGPORT;
    }
}
