/*
 * Value holder for a text button's look in five states: normal, checked, over, down and disabled.
 * Each state has an Android ColorDrawable background, and every state except checked also has a
 * font size, a Typeface and an int color. Instances come from Builder, which fills a single style
 * object, and callers then read the fields through the getters.
 */
package com.game;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class TextButtonStyle {
    private ColorDrawable normalBackground;
    private float normalFontSize;
    private Typeface normalFont;
    private int normalFontColor;

    private ColorDrawable checkedBackground;

    private ColorDrawable overBackground;
    private float overFontSize;
    private Typeface overFont;
    private int overFontColor;

    private ColorDrawable downBackground;
    private float downFontSize;
    private Typeface downFont;
    private int downFontColor;

    private ColorDrawable disabledBackground;
    private float disabledFontSize;
    private Typeface disabledFont;
    private int disabledFontColor;

    public static class Builder {
        /**
         * Each Builder creates one style object, so every build call returns that same instance.
         * Later setter calls therefore change a style that has already been handed out.
         */
        private  TextButtonStyle style = new TextButtonStyle();
        public Builder() {

        }

        public TextButtonStyle build(){
            return style;
        }
        /**
         * Returns the Builder so calls can be chained before build.
         */
        public Builder setCheckedBackground(ColorDrawable checkedBackground) {
            style.checkedBackground = checkedBackground;
            return this;
        }

    }
    /**
     * Only checkedBackground is ever assigned, through the Builder, so this getter and the other
     * non-checked getters return null or 0.
     */
    public ColorDrawable getNormalBackground() {
        return normalBackground;
    }

    public float getNormalFontSize() {
        return normalFontSize;
    }

    public Typeface getNormalFont() {
        return normalFont;
    }

    public int getNormalFontColor() {
        return normalFontColor;
    }

    public ColorDrawable getCheckedBackground() {
        return checkedBackground;
    }

    public ColorDrawable getOverBackground() {
        return overBackground;
    }

    public float getOverFontSize() {
        return overFontSize;
    }

    public Typeface getOverFont() {
        return overFont;
    }

    public int getOverFontColor() {
        return overFontColor;
    }

    public ColorDrawable getDownBackground() {
        return downBackground;
    }

    public float getDownFontSize() {
        return downFontSize;
    }

    public Typeface getDownFont() {
        return downFont;
    }

    public int getDownFontColor() {
        return downFontColor;
    }

    public ColorDrawable getDisabledBackground() {
        return disabledBackground;
    }

    public float getDisabledFontSize() {
        return disabledFontSize;
    }

    public Typeface getDisabledFont() {
        return disabledFont;
    }

    public int getDisabledFontColor() {
        return disabledFontColor;
    }
}
