// Host stand-in: plain replacement for Minecraft's Button; pressing runs its handler.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;
    protected Button(Component message, OnPress onPress) { super(message); this.onPress = onPress; }
    public void onPress() { onPress.onPress(this); }
    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        /**
         * The position and size are ignored in this stub, while Minecraft's builder applies them
         * to the built button.
         */
        public Builder bounds(int x, int y, int width, int height) { return this; }
        public Button build() { return new Button(message, onPress); }
    }
}
