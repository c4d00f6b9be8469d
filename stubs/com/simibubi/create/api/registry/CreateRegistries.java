// Host stand-in: plain replacement for Create's registry keys; only what this mod uses, plus the display source registry itself.
package com.simibubi.create.api.registry;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreateRegistries {
    public static final ResourceKey<Registry<DisplaySource>> DISPLAY_SOURCE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("create", "display_source"));

    /**
     * The display source registry. Made here so that loading this class puts it into
     * {@code BuiltInRegistries.REGISTRY_LIST}, and the host fires a RegisterEvent for it.
     */
    public static final Registry<DisplaySource> DISPLAY_SOURCE_REGISTRY = new MappedRegistry<>(DISPLAY_SOURCE);

    private CreateRegistries() {
    }
}
