// Host stand-in: plain replacement for Minecraft's EditBox; holds typed text up to its length limit.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(message); }
    public void setMaxLength(int length) { maxLength = length; if (value.length() > length) value = value.substring(0, length); }
    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public String getValue() { return value; }
}
