// Host stand-in: plain replacement for Minecraft's Font; text is not measured or drawn in this stand-in.
package net.minecraft.client.gui;

public class Font {}
