/*
 * Turns a stored theme preference into a color resource. getCurrentTheme reads an int from SPUtils
 * under the key held in the change_theme_key string resource and maps it to a Theme. changeTheme
 * then maps that Theme to an R.color id, and an int with no matching constant falls back to RED.
 */
package com.garbeno.util;

import android.content.Context;

import com.garbeno.R;

public class ThemeUtils {
    /**
     * 修改当前样式
     */
    public static int changeTheme(Theme theme) {
        int themeId;
        // Each of the twelve constants has its own case, so default is reached by no current
        // constant; a null theme makes the switch throw NullPointerException.
        switch (theme) {
            case RED:
                themeId = R.color.red;
                break;
            case BROWN:
                themeId = R.color.brown;
                break;
            case BLUE:
                themeId = R.color.blue;
                break;
            case BLUE_GREY:
                themeId = R.color.blue_grey;
                break;
            case YELLOW:
                // YELLOW maps to the tatten_bg color, not to a color named after it.
                themeId = R.color.tatten_bg;
                break;
            case DEEP_PURPLE:
                themeId = R.color.deep_purple;
                break;
            case PINK:
                themeId = R.color.pink;
                break;
            case GREEN:
                themeId = R.color.green;
                // The four plural themes, values 8 to 11, use the numbered colors theme1 to theme4
                // in that order.
                break;case YELLOWS:
                themeId = R.color.theme1;
                break;case DEEP_PURPLES:
                themeId = R.color.theme2;
                break;case PINKS:
                themeId = R.color.theme3;
                break;case GREENS:
                themeId = R.color.theme4;
                break;
            default:
                themeId = R.color.red;
                break;
        }
        return themeId;
    }

    public static Theme getCurrentTheme(Context context) {
        // When nothing is stored the default 4 is used, which maps to YELLOW.
        int themeInt = (int) SPUtils.get(context, context.getResources().getString(R.string.change_theme_key), 4);
        return Theme.mapValueToTheme(themeInt);
    }

    /**
     * Each constant carries the int kept in preferences, and the values run from 0 to 11 in
     * declaration order.
     */
    public enum Theme {
        RED(0),
        BROWN(1),
        BLUE(2),
        BLUE_GREY(3),
        YELLOW(4),
        DEEP_PURPLE(5),
        PINK(6),
        GREEN(7),
        YELLOWS(8),
        DEEP_PURPLES(9),
        PINKS(10),
        GREENS(11);

        private int mValue;

        Theme(int value) {
            mValue = value;
        }

        /**
         * Linear search over values(); an int with no constant, such as 12 or -1, returns RED
         * through getDefault.
         */
        public static Theme mapValueToTheme(final int paramInt) {
            for (Theme dt : Theme.values()) {
                if (paramInt == dt.getIntValue()) {
                    return dt;
                }
            }

            return getDefault();
        }

        static Theme getDefault() {
            return RED;
        }

        public int getIntValue() {
            return mValue;
        }
    }
}
