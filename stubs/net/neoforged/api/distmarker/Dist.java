// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.api.distmarker;
public enum Dist { CLIENT, DEDICATED_SERVER }
