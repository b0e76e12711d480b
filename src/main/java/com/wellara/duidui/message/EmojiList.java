/*
 * Filled once at class load: index i holds code point 0x1F600 + i, so index 47 gives 0x1F62F.
 */
package com.wellara.duidui.message;

/**
 * The emojis of the emoji panel: the 48 smileys U+1F600 to U+1F62F.
 */
public class EmojiList {
    public static final Emojicon[] emojis = new Emojicon[48];

    static {
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = Emojicon.fromCodePoint(0x1f600 + i);
        }
    }
}
