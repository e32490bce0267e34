/*
 * Declares an empty public class with no fields or methods.
 */
package me.fenvimex.util;

public class Placeholder {
}
