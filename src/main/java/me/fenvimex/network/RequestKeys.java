/*
 * Parameter key strings shared by request maps, sent exactly as written.
 */
package me.fenvimex.network;

public interface RequestKeys {
    public static final String WHO = "who";
    public static final String HAS = "has";
    public static final String DATA = "data";
}
