// Host stand-in: plain replacement for Minecraft's MutableComponent; chat text is kept as a plain string, styles are ignored.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;
    MutableComponent(String text) { this.text = new StringBuilder(text); }
    @Override public String getString() { return text.toString(); }
    public MutableComponent append(String more) { text.append(more); return this; }
    public MutableComponent append(Component more) { text.append(more.getString()); return this; }
    public MutableComponent withStyle(Object... ignoredStyle) { return this; }
    @Override public String toString() { return getString(); }
    @Override public boolean equals(Object o) { return o instanceof Component c && c.getString().equals(getString()); }
    @Override public int hashCode() { return getString().hashCode(); }
}
