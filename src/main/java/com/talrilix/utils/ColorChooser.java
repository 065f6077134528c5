package com.talrilix.utils;

import com.talrilix.R;

/**
 * Background resources of list rows. Lists alternate the dark and light colour by row. The
 * parameter screens set mode together with the "greenToGray" preference: 1 (off) gives the green
 * set, 2 (on) the gray set.
 */
public class ColorChooser {

    public static short mode = 1;

    public static int getColorDark() {
        return mode == 2 ? R.color.color_chooser_gray_dark : R.color.color_chooser_green_dark;
    }

    /**
     * The light colour of the pair (the name is spelled this way by its callers).
     */
    public static int getColoLight() {
        return mode == 2 ? R.color.color_chooser_gray_light : R.color.color_chooser_green_light;
    }

    /**
     * Dark colour of the rows of the simple select lists (stores, statuses, projects ...).
     */
    public static int getColorDarkSimpleSelect() {
        return mode == 2 ? R.color.color_chooser_gray_dark_simple_select
                : R.color.color_chooser_green_dark_simple_select;
    }

    public static int getColorLightSimpleSelect() {
        return mode == 2 ? R.color.color_chooser_gray_light_simple_select
                : R.color.color_chooser_green_light_simple_select;
    }

    /**
     * For the cells drawn over the row colour.
     */
    public static int getTransparent() {
        return R.color.transparent;
    }
}
