package me.fenvimex;

import me.fenvimex2.BuildFlags;

public class AppConstants {
    /**
     * Final, so it holds one value for the whole run.
     */
    public static final boolean IS_DEBUG_BUILD = BuildFlags.DEBUG;
}
