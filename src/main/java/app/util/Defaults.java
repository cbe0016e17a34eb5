/*
 * Holds one shared, mutable static flag that starts as true.
 */
package app.util;

public abstract class Defaults

{
    public static boolean enabled = true;
}
