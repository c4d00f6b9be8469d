// Host stand-in: plain replacement for Minecraft's DataFixTypes; data fixing does not happen in this stand-in.
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL }
