/*
 * Holds a name and a value as shared, mutable static strings.
 */
package app.util;

public abstract class Strings

{
    public static String name = "";
    public static String value = "";
}
