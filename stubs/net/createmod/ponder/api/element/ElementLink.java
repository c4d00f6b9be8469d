// Host stand-in: plain replacement for Ponder's ElementLink; only what this mod needs.
package net.createmod.ponder.api.element;

/** A handle to an element created by an earlier scene step. */
public final class ElementLink<T> {
    private final int id;

    public ElementLink(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    @Override
    public String toString() {
        return "link#" + id;
    }
}
