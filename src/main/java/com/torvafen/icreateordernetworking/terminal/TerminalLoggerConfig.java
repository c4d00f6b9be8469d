/*
 * Holds one output face and per-face input switches for a block, keeping the output face disabled
 * as an input. Moving the output turns the old output face back on as an input. save and load
 * carry the state through NBT; load falls back to DOWN for an unknown output name and to enabled
 * for missing input entries.
 */
package com.torvafen.icreateordernetworking.terminal;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

public final class TerminalLoggerConfig {
    private Direction output = Direction.DOWN;
    private final Map<Direction, Boolean> enabledInputs = new EnumMap<>(Direction.class);

    public TerminalLoggerConfig() {
        for (Direction direction : Direction.values()) {
            enabledInputs.put(direction, true);
        }
        enabledInputs.put(this.output, false);
    }

    public Direction output() {
        return output;
    }

    public boolean isInputEnabled(Direction side) {
        // Tests the output side directly as well, so a null side or the output side reads as
        // disabled whatever the map holds.
        return side != null && side != output && Boolean.TRUE.equals(enabledInputs.get(side));
    }

    public void setOutput(Direction side) {
        Direction next = Objects.requireNonNull(side, "side");
        if (next == output) {
            return;
        }
        // For example, moving the output from DOWN to UP leaves DOWN enabled as an input, even if
        // it was switched off before.
        enabledInputs.put(output, true);
        output = next;
        enabledInputs.put(output, false);
    }

    public void setInputEnabled(Direction side, boolean enabled) {
        Objects.requireNonNull(side, "side");
        // Disabling the output side is accepted; only enabling it is rejected.
        if (side == output && enabled) {
            throw new IllegalArgumentException("The configured output side cannot also be an input");
        }
        enabledInputs.put(side, enabled);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Output", output.getName());
        CompoundTag inputs = new CompoundTag();
        for (Direction direction : Direction.values()) {
            // Because this goes through isInputEnabled, the output side is always written as
            // false.
            inputs.putBoolean(direction.getName(), isInputEnabled(direction));
        }
        tag.put("Inputs", inputs);
        return tag;
    }

    public void load(CompoundTag tag) {
        Direction restored = Direction.byName(tag.getString("Output"));
        output = restored == null ? Direction.DOWN : restored;
        enabledInputs.clear();
        CompoundTag inputs = tag.getCompound("Inputs");
        for (Direction direction : Direction.values()) {
            boolean enabled = inputs.contains(direction.getName()) ? inputs.getBoolean(direction.getName()) : true;
            enabledInputs.put(direction, direction != output && enabled);
        }
    }
}
