/*
 * Converts layout sizes between screens by proportion. Each method multiplies a dimension by a
 * measure and divides by a reference width or height, using int arithmetic that truncates toward
 * zero. The fixed-number methods scale a measure given against the 640x1024 base to the width or
 * height passed in. The two-argument methods do the same for any measure, against the base fields,
 * the alt fields or the 720x1280 constants. The only state is the package-private base and alt
 * fields, which other code in the package can reassign before scaling.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public class ScreenScaler {
    private static final int refWidth = 720;
    private static final int refHeight = 1280;

    /**
     * These are the divisors for most methods. Setting one to zero makes every method that uses it
     * throw ArithmeticException.
     */
    int baseWidth = 640;
    int baseHeight = 1024;

    /**
     * These start with the same values as the base fields but are kept apart, so only
     * scaleByAltHeight and scaleByAltWidth follow them if they are reassigned.
     */
    int altHeight = 1024;
    int altWidth = 640;

    public int scaleH56(int newBaseHeight) {
        // Multiplies before dividing to keep precision. For a height of 1280: 1280*56/1024 = 70.
        return newBaseHeight * 56 / baseHeight;
    }

    public int scaleW512(int newBaseWidth) {
        // For a width of 720: 720*512/640 = 576.
        return newBaseWidth * 512 / baseWidth;
    }

    public int scaleByBaseWidth(int w, int desiredWidth) {
        // For w 720 and desiredWidth 100: 100*720/640 = 112.5, which truncates to 112.
        return desiredWidth * w / baseWidth;
    }

    public int scaleH90(int newBaseHeight) {
        return newBaseHeight * 90 / baseHeight;
    }

    public int scaleByBaseHeight(int h, int desiredHeight) {
        return desiredHeight * h / baseHeight;
    }

    public int scaleH382(int newBaseHeight) {
        return newBaseHeight * 382 / baseHeight;
    }

    public int scaleByAltHeight(int h, int desiredHeight) {
        return desiredHeight * h / altHeight;
    }

    public int scaleW41(int newBaseWidth) {
        return newBaseWidth * 41 / baseWidth;
    }

    public int scaleByAltWidth(int w, int desiredWidth) {
        return desiredWidth * w / altWidth;
    }

    public int scaleW446(int newBaseWidth) {
        return newBaseWidth * 446 / baseWidth;
    }

    public int scaleByRefWidth(int w, int desiredWidth) {
        // Uses the 720 reference. For w 1080 and desiredWidth 100: 100*1080/720 = 150.
        return desiredWidth * w / refWidth;
    }

    public int scaleW15(int newBaseWidth) {
        return newBaseWidth * 15 / baseWidth;
    }

    public int scaleByRefHeight(int h, int desiredHeight) {
        // For h 1920 and desiredHeight 100: 100*1920/1280 = 150.
        return desiredHeight * h / refHeight;
    }

    public int scaleW508(int newBaseWidth) {
        return newBaseWidth * 508 / baseWidth;
    }

    public int scaleH472(int newBaseHeight) {
        return newBaseHeight * 472 / baseHeight;
    }

    public int scaleW508Alt(int newBaseWidth) {
        // Gives the same result as scaleW508.
        return newBaseWidth * 508 / baseWidth;
    }

    public int scaleH134(int newBaseHeight) {
        return newBaseHeight * 134 / baseHeight;
    }

    public int scaleW508Alt2(int newBaseWidth) {
        // Gives the same result as scaleW508.
        return newBaseWidth * 508 / baseWidth;
    }

    public int scaleW508Alt3(int newBaseWidth) {
        return newBaseWidth * 508 / baseWidth;
    }

    public int scaleH130(int newBaseHeight) {
        return newBaseHeight * 130 / baseHeight;
    }

    public int scaleW33(int newBaseWidth) {
        return newBaseWidth * 33 / baseWidth;
    }

    public int scaleW452(int newBaseWidth) {
        return newBaseWidth * 452 / baseWidth;
    }

    public int scaleH21(int newBaseHeight) {
        return newBaseHeight * 21 / baseHeight;
    }

    public int scaleW436(int newBaseWidth) {
        return newBaseWidth * 436 / baseWidth;
    }

    public int scaleH105(int newBaseHeight) {
        return newBaseHeight * 105 / baseHeight;
    }

    public int scaleW36(int newBaseWidth) {
        return newBaseWidth * 36 / baseWidth;
    }



    public int scaleH28(int newBaseHeight) {
        return newBaseHeight * 28 / baseHeight;
    }

    public int scaleH28Alt(int newBaseHeight) {
        // Gives the same result as scaleH28.
        return newBaseHeight * 28 / baseHeight;
    }

    public int scaleH14(int newBaseHeight) {
        return newBaseHeight * 14 / baseHeight;
    }

    public int scaleH10(int newBaseHeight) {
        // Small factors truncate to 0 for heights under 103. For example, 102*10/1024 = 0, while
        // 103*10/1024 = 1.
        return newBaseHeight * 10 / baseHeight;
    }

    public int scaleW66(int newBaseWidth) {
        return newBaseWidth * 66 / baseWidth;
    }

    public int scaleH45(int newBaseHeight) {
        return newBaseHeight * 45 / baseHeight;
    }

    public int scaleW105(int newBaseWidth) {
        return newBaseWidth * 105 / baseWidth;
    }
}
