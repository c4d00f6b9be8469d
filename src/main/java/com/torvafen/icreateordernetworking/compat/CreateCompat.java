package com.torvafen.icreateordernetworking.compat;

import net.neoforged.fml.ModList;

/**
 * Capability gates for the optional Create, Aeronautics and Sable mods.
 */
public final class CreateCompat {
    public static final String CREATE_MOD_ID = "create";
    public static final String AERONAUTICS_MOD_ID = "aeronautics";
    public static final String SABLE_MOD_ID = "sable";

    private CreateCompat() {
    }

    public static boolean isCreateLoaded() {
        return isLoaded(CREATE_MOD_ID);
    }

    public static boolean isAeronauticsLoaded() {
        return isLoaded(AERONAUTICS_MOD_ID);
    }

    public static boolean isSableLoaded() {
        return isLoaded(SABLE_MOD_ID);
    }

    public static boolean isAeronauticsStackAvailable() {
        return isCreateLoaded() && isSableLoaded() && isAeronauticsLoaded();
    }

    public static boolean isCreateEnvironmentAvailable() {
        return isCreateLoaded();
    }

    public static boolean isBeltInfrastructureAvailable() {
        return isCreateLoaded() && CreateBeltCompat.isBeltInfrastructureAvailable();
    }

    /**
     * Returns true when Create is loaded and its package Frogport item, block
     * and block entity type are registered.
     */
    public static boolean isFrogportAvailable() {
        return isCreateLoaded() && CreateFrogportCompat.isPackageFrogportAvailable();
    }

    private static boolean isLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
