/*
 * Value object for one entry in the emoji picker. It holds either a text emoji string or an icon
 * resource id with a char value. The static factories choose which fields to fill and set the
 * isResource or isLocalEmoji flags. The picker view builds one extra instance with isDelete set to
 * mark the delete cell on each page.
 */
package com.wellara.duidui.message;

import java.io.Serializable;

public class Emojicon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String emoji;
    /**
     * 图标
     */
    private int icon;
    /**
     * 值
     */
    private char value;
    /**
     * Only filled by the two-argument factories; otherwise it stays null.
     */
    private String emojiName;
    /**
     * Set by fromResourceStr and fromResource; no setter exists, so the flag is fixed at creation.
     */
    private boolean isResource = false;
    private boolean isLocalEmoji = false;
    /**
     * Public and also exposed through setDelete; a delete marker keeps emoji null.
     */
    public boolean isDelete;

    public Emojicon() {
    }

    /**
     * 通过字符串创建
     * @param emoji
     */
    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /**
     * 
     * 函数说明: char类型转换为对象
     *
     * @param    emojiChar
     * @return   Emojicon
     */
    public static Emojicon fromChar(char emojiChar) {
        Emojicon e = new Emojicon();
        // A single char can only hold a code point up to 0xFFFF; higher code points need
        // fromCodePoint.
        e.emoji = Character.toString(emojiChar);
        return e;
    }

    /**
     * 
     * 函数说明: 字符串转Emoji对象
     *
     * @param    emoji
     * @return   Emojicon
     */
    public static Emojicon fromChars(String emoji) {
        Emojicon e = new Emojicon();
        e.emoji = emoji;
        return e;
    }

    /**
     * 
     * 函数说明: emoji字符串转对象
     *
     * @param    emoji
     *           emojiName
     * @return   Emojicon
     */
    public static Emojicon fromChars(String emoji, String emojiName) {
        Emojicon e = new Emojicon();
        e.emoji = emoji;
        e.emojiName = emojiName;
        return e;
    }

    /**
     * 函数说明: 新建emojicon对象
     * @param    codePoint
     * @return   Emojicon
     */
    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon e = new Emojicon();
        // Unlike fromResource, this stores the code point as text in emoji, so getEmoji returns
        // it.
        e.emoji = newString(codePoint);
        return e;
    }
    
    /**
     * 函数说明: 创建一个emojicon对象
     *
     * @param    emoji
     *           emojiName
     * @return   Emojicon
     */
    public static Emojicon fromResourceStr(String emoji, String emojiName) {
        Emojicon e = new Emojicon();
        e.emoji = emoji;
        e.emojiName = emojiName;
        e.isResource = true;
        return e;
    }

    /**
     * 
     * 函数说明: 创建本地emoji对象
     *
     * @param    emoji
     *           emojiName
     * @return   Emojicon
     */
    public static Emojicon fromLocalEmojStr(String emoji, String emojiName) {
        Emojicon e = new Emojicon();
        e.emoji = emoji;
        e.emojiName = emojiName;
        e.isLocalEmoji = true;
        return e;
    }

    /**
     * 
     * 函数说明: 创建表情对象
     *
     * @param    icon
     *           value
     * @return   Emojicon
     */
    public static Emojicon fromResource(int icon, int value) {
        // Leaves emoji null, so getEmoji returns null for objects built here.
        Emojicon e = new Emojicon();
        e.icon = icon;
        // The cast keeps only the low 16 bits, so a value of 0x1F600 is stored as 0xF600.
        e.value = (char) value;
        e.isResource = true;
        return e;
    }

    /**
     * 
     * 函数说明: 码点转字符串
     *
     * @param    codePoint
     * @return   String
     */
    public static final String newString(int codePoint) {
        // Code points below 0x10000 need one char, so 0x263A becomes a one-char string, while
        // 0x1F600 becomes a two-char surrogate pair through toChars.
        if (Character.charCount(codePoint) == 1) { return String.valueOf((char) codePoint); }
        return new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
    public String getEmojiName() {
        return emojiName;
    }
    public int getIcon() {
        return icon;
    }
    public char getValue() {
        return value;
    }
    public boolean isDelete() {
        return isDelete;
    }
    public boolean isLocalEmoji() {
        return isLocalEmoji;
    }
    public boolean isResource() {
        return isResource;
    }
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
    public void setLocalEmoji(boolean isLocalEmoji) {
        this.isLocalEmoji = isLocalEmoji;
    }

}
