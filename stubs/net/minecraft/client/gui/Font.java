// Stand-in for Minecraft's Font: a fixed-advance font (6 GUI px per character, 9 px lines) drawn with AWT glyphs.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every character advances 6 GUI pixels, so width() always matches what paint() draws. */
    public static final int ADVANCE = 6;
    private static final float BASELINE = 7f;
    private static final java.awt.Font MONO = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(9f);
    private static final java.awt.Font FALLBACK = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 1).deriveFont(9f);

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The longest prefix whose width is at most maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int n = Math.max(0, maxWidth / ADVANCE);
        int cps = text.codePointCount(0, text.length());
        return n >= cps ? text : text.substring(0, text.offsetByCodePoints(0, n));
    }

    /**
     * Host side: draws text with its top-left at (x, y) in the graphics' user space (GUI units).
     * Colours with no alpha bits are drawn opaque. Glyphs no font has become a hollow box.
     */
    public void paint(Graphics2D g, String text, float x, float y, int argb) {
        if (text == null || text.isEmpty()) return;
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        g.setColor(new Color(argb, true));
        float cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isWhitespace(cp)) {
                java.awt.Font f = MONO.canDisplay(cp) ? MONO : FALLBACK.canDisplay(cp) ? FALLBACK : null;
                if (f == null) {
                    g.draw(new java.awt.geom.Rectangle2D.Float(cx + 0.5f, y + 0.5f, ADVANCE - 2f, BASELINE - 1f));
                } else {
                    String ch = new String(Character.toChars(cp));
                    float adv = (float) f.getStringBounds(ch, g.getFontRenderContext()).getWidth();
                    if (adv > ADVANCE - 0.5f) {
                        f = f.deriveFont(AffineTransform.getScaleInstance((ADVANCE - 0.5f) / adv, 1));
                        adv = ADVANCE - 0.5f;
                    }
                    g.setFont(f);
                    g.drawString(ch, cx + (ADVANCE - adv) / 2f, y + BASELINE);
                }
            }
            cx += ADVANCE;
        }
    }
}
