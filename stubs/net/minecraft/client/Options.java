// Stand-in for Minecraft's Options: the client's key bindings (only the inventory key is used).
package net.minecraft.client;

public class Options {
    /** GLFW 69 is the E key. */
    public final KeyMapping keyInventory = new KeyMapping(69);
}
