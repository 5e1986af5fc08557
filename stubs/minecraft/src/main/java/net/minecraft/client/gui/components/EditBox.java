// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a one-line text box.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isActive() || !isFocused() || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        if (value.length() < maxLength) {
            // Typed characters always go at the end here, while Minecraft inserts them at the
            // cursor and replaces any selection.
            value += codePoint;
        }
        return true;
    }

    /** Backspace removes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
            }
            return true;
        }
        // Other keys do nothing here, while Minecraft also moves the cursor, deletes forward and
        // handles copy and paste.
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = "[" + value + (isFocused() ? "_" : "") + "]";
        if (value.isEmpty() && hint != null) {
            shown += " " + hint.getString();
        }
        graphics.drawString(font, shown, getX() + 4, getY() + (getHeight() - 8) / 2, textColor);
    }
}
