/*
 * Reports which logistics blocks sit against each of a Terminal Logger's six faces, and whether
 * the optional mod stack behind each one is available. detect visits every Direction and skips
 * neighbours in unloaded chunks. It maps each neighbour's block registry id to a Kind through
 * classify and drops ids that match nothing. Each kept neighbour is marked OUTPUT or INPUT, then
 * the compat check for its kind decides between DETECTED_API_PENDING and MOD_MISSING. The result
 * is an immutable list in Direction.values() order, and INCOMPATIBLE is never produced here.
 */
package com.torvafen.icreateordernetworking.logistics;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.compat.AeronauticsDockingCompat;
import com.torvafen.icreateordernetworking.compat.CreateBeltCompat;
import com.torvafen.icreateordernetworking.compat.CreateCompat;
import com.torvafen.icreateordernetworking.compat.CreateFrogportCompat;
import com.torvafen.icreateordernetworking.compat.CreateTrainCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Detects peripherals around a Terminal Logger without touching unavailable APIs. */
public final class TerminalLoggerConnectionDetector {
    /**
     * Fixed Create ids that classify compares against; the belt connector, PSI and docking
     * connector ids come from their compat classes instead.
     */
    private static final ResourceLocation PACKAGER =
            ResourceLocation.fromNamespaceAndPath("create", "packager");
    private static final ResourceLocation FROGPORT =
            ResourceLocation.fromNamespaceAndPath("create", "package_frogport");
    private static final ResourceLocation BELT =
            ResourceLocation.fromNamespaceAndPath("create", "belt");

    private TerminalLoggerConnectionDetector() {}

    public static List<TerminalLoggerConnection> detect(TerminalLoggerBlockEntity logger) {
        // A missing logger, a missing level or a client-side level all give an empty list, so the
        // scan only runs server side.
        if (logger == null || logger.getLevel() == null) return List.of();
        Level level = logger.getLevel();
        if (level.isClientSide()) return List.of();
        List<TerminalLoggerConnection> connections = new ArrayList<>();
        Direction output = logger.getOutputDirection();
        BlockPos origin = logger.getBlockPos();
        for (Direction face : Direction.values()) {
            BlockPos targetPos = origin.relative(face);
            // A neighbour whose chunk is not loaded is left out entirely rather than reported as
            // MOD_MISSING.
            if (!level.hasChunkAt(targetPos)) continue;
            BlockState state = level.getBlockState(targetPos);
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            TerminalLoggerConnection.Kind kind = classify(id);
            if (kind == null) continue;
            // Only the face equal to the logger's output direction is OUTPUT; with output NORTH, a
            // packager on EAST is reported as INPUT.
            TerminalLoggerConnection.TransferDirection direction = face == output
                    ? TerminalLoggerConnection.TransferDirection.OUTPUT
                    : TerminalLoggerConnection.TransferDirection.INPUT;
            // The switch covers every Kind; a packager counts as available only when Create is
            // loaded and the packager id is also registered.
            boolean available = switch (kind) {
                case PACKAGER -> CreateCompat.isCreateLoaded()
                        && BuiltInRegistries.BLOCK.containsKey(PACKAGER);
                case FROGPORT -> CreateFrogportCompat.isPackageFrogportAvailable();
                case BELT, BELT_CONNECTOR -> CreateBeltCompat.isBeltInfrastructureAvailable();
                case PORTABLE_STORAGE_INTERFACE ->
                        CreateTrainCompat.isPortableStorageInterfaceAvailable();
                case DOCKING_CONNECTOR -> AeronauticsDockingCompat.isDockingConnectorAvailable();
            };
            TerminalLoggerConnection.Status status = available
                    ? TerminalLoggerConnection.Status.DETECTED_API_PENDING
                    : TerminalLoggerConnection.Status.MOD_MISSING;
            // Unavailability takes priority, then PSI and docking connector get their own
            // messages; packager, frogport, belt and belt connector share the generic one.
            String detail = !available
                    ? "Endpoint ID found, but its optional mod stack is not available."
                    : kind == TerminalLoggerConnection.Kind.PORTABLE_STORAGE_INTERFACE
                    ? "Create's PSI controls its own transfer-ready item capability; the logger can exchange items while that capability is exposed. Order-job binding and destination receipt verification are still pending."
                    : kind == TerminalLoggerConnection.Kind.DOCKING_CONNECTOR
                    ? "Docking connector detected. Its cargo capability and docking lifecycle are not yet verified by this mod; no order receipt is implied."
                    : "Endpoint detected; route-specific transfer and destination receipt verification are not implemented yet.";
            connections.add(new TerminalLoggerConnection(face, kind, direction, status, id, detail));
        }
        // The immutable copy keeps callers from changing the collected list.
        return List.copyOf(connections);
    }

    /**
     * Returns null for any unrecognized id, which detect treats as no connection; the three
     * constants are checked before the compat-supplied ids.
     */
    private static TerminalLoggerConnection.Kind classify(ResourceLocation id) {
        if (id.equals(PACKAGER)) return TerminalLoggerConnection.Kind.PACKAGER;
        if (id.equals(FROGPORT)) return TerminalLoggerConnection.Kind.FROGPORT;
        if (id.equals(BELT)) return TerminalLoggerConnection.Kind.BELT;
        if (id.equals(CreateBeltCompat.beltConnectorId())) {
            return TerminalLoggerConnection.Kind.BELT_CONNECTOR;
        }
        if (id.equals(CreateTrainCompat.portableStorageInterfaceId())) {
            return TerminalLoggerConnection.Kind.PORTABLE_STORAGE_INTERFACE;
        }
        if (id.equals(AeronauticsDockingCompat.dockingConnectorId())) {
            return TerminalLoggerConnection.Kind.DOCKING_CONNECTOR;
        }
        return null;
    }
}
