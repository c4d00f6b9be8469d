// Host stand-in: plain replacement for the host's SoundSource; only the members this mod names.
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS, AMBIENT }
