// Stand-in for Minecraft's KeyMapping: a named key binding matched by GLFW key code (or scan code).
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    /** Unknown key codes (-1) fall back to comparing scan codes, as keyboards without that key do. */
    public boolean matches(int keyCode, int scanCode) {
        return keyCode == -1 ? scanCode == this.keyCode : keyCode == this.keyCode;
    }
}
