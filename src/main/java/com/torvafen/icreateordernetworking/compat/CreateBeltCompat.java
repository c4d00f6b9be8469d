/*
 * Checks by registry id only whether Create's belt and funnel blocks exist, and exposes their
 * fixed ids. None of Create's own classes are referenced. Each check first requires Create to be
 * loaded, then looks up the ids in the block registry.
 */
package com.torvafen.icreateordernetworking.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Create-owned Belt Connector and funnel blocks, referenced only when Create is present.
 */
public final class CreateBeltCompat {
    private static final ResourceLocation BELT_CONNECTOR =
            ResourceLocation.fromNamespaceAndPath("create", "belt_connector");
    private static final ResourceLocation BELT =
            ResourceLocation.fromNamespaceAndPath("create", "belt");
    private static final ResourceLocation ANDESITE_FUNNEL =
            ResourceLocation.fromNamespaceAndPath("create", "andesite_funnel");
    private static final ResourceLocation BRASS_FUNNEL =
            ResourceLocation.fromNamespaceAndPath("create", "brass_funnel");

    private CreateBeltCompat() {
    }

    public static boolean isBeltInfrastructureAvailable() {
        // Either the belt_connector id or the belt id is enough, so a registry holding just one of
        // them still counts as belt infrastructure.
        return CreateCompat.isCreateLoaded()
                && (BuiltInRegistries.BLOCK.containsKey(BELT_CONNECTOR)
                || BuiltInRegistries.BLOCK.containsKey(BELT));
    }

    public static boolean areCreateFunnelsAvailable() {
        // Unlike the belt check, both funnels are required. If only the andesite or only the brass
        // funnel is registered, the result is false.
        return CreateCompat.isCreateLoaded()
                && BuiltInRegistries.BLOCK.containsKey(ANDESITE_FUNNEL)
                && BuiltInRegistries.BLOCK.containsKey(BRASS_FUNNEL);
    }

    /**
     * These accessors only return the constant ids. They do not check whether the blocks are
     * actually registered.
     */
    public static ResourceLocation beltConnectorId() {
        return BELT_CONNECTOR;
    }

    public static ResourceLocation beltId() {
        return BELT;
    }

    public static ResourceLocation andesiteFunnelId() {
        return ANDESITE_FUNNEL;
    }

    public static ResourceLocation brassFunnelId() {
        return BRASS_FUNNEL;
    }
}
