package com.torvafen.icreateordernetworking.logistics;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/** Detected logistics peripheral around a Terminal Logger. */
public record TerminalLoggerConnection(Direction face, Kind kind, TransferDirection transferDirection,
                                       Status status, ResourceLocation blockId, String detail) {
    public enum Kind { PACKAGER, FROGPORT, BELT, BELT_CONNECTOR, PORTABLE_STORAGE_INTERFACE,
        DOCKING_CONNECTOR }

    public enum TransferDirection { INPUT, OUTPUT }

    public enum Status {
        /** Endpoint exists; transfer and receipt verification are still pending. */
        DETECTED_API_PENDING,
        /** The block identity is recognizable, but its mod stack is absent. */
        MOD_MISSING,
        /** Not produced by the detector. */
        INCOMPATIBLE
    }
}
