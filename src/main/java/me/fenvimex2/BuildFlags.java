package me.fenvimex2;

/**
 * Flags of the build: a release build has them all off.
 */
public final class BuildFlags {
    /**
     * These are compile-time constants, so javac inlines them into the classes that use them. A
     * change needs those classes recompiled.
     */
    public static final boolean DEBUG = false;
    public static final boolean showRequestDialog = false;
}
