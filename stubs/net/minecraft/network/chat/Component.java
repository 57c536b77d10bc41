// Stand-in for Minecraft's Component: literal or translated text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final boolean translate;

    private Component(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public String getString() {
        return translate ? Language.get(text) : text;
    }

    /**
     * This gives the plain text; Minecraft's components print their contents and style structure
     * from toString instead.
     */
    @Override
    public String toString() {
        return getString();
    }
}
