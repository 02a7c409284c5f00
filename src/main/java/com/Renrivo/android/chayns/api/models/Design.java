/*
 * Holds display styling values (colors, fonts, layout and color modes, a background image, blur,
 * opacity and gradient) as plain fields that matching getters and setters read and write. Nothing
 * converts or checks values, and no field depends on another. Every field starts at its Java
 * default (null, 0 or 0.0f) except canvasOpacity.
 */
package com.Renrivo.android.chayns.api.models;

public class Design {
    private String  backgroundColor;
    private float   backgroundGradient;
    private String  color;
    private int     colorMode;
    private Font    font;
    private String  headerBarColor;
    private String  headerBarFrontColor;
    private Font    headlineFont;
    private int     layoutMode;
    private Image   backgroundImage;
    private float   canvasBackgroundBlur;
    /**
     * Starts at -1 rather than 0, so a reader can tell a value that was never touched from an
     * explicit 0, unless -1 itself is passed to setCanvasOpacity, which accepts any float.
     */
    private float   canvasOpacity = -1;

    public String getHeaderBarColor() {
        return headerBarColor;
    }

    public String getHeaderBarFrontColor() {
        return headerBarFrontColor;
    }

    public int getColorMode() {
        return colorMode;
    }

    public String getColor() {
        return color;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Returns headlineFont, the field that setHeadlineFont writes; the getter and setter are
     * spelled differently, so search for both names before renaming either.
     */
    public Font getHeaderlineFont() {
        return headlineFont;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public float getCanvasBackgroundBlur() {
        return canvasBackgroundBlur;
    }

    public float getCanvasOpacity() {
        return canvasOpacity;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundGradient() {
        return backgroundGradient;
    }

    /**
     * Stores the string exactly as given; no color format is checked here, and null is accepted,
     * as in the other string setters.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setHeadlineFont(Font headlineFont) {
        this.headlineFont = headlineFont;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setHeaderBarColor(String headerBarColor) {
        this.headerBarColor = headerBarColor;
    }

    public void setHeaderBarFrontColor(String headerBarFrontColor) {
        this.headerBarFrontColor = headerBarFrontColor;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setCanvasBackgroundBlur(float canvasBackgroundBlur) {
        this.canvasBackgroundBlur = canvasBackgroundBlur;
    }

    public void setCanvasOpacity(float canvasOpacity) {
        this.canvasOpacity = canvasOpacity;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundGradient(float backgroundGradient) {
        this.backgroundGradient = backgroundGradient;
    }
}
