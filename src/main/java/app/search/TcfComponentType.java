/*
 * Lists five kinds of consent framework component, ending with data declarations.
 */
package app.search;

public enum TcfComponentType {
    PURPOSE,
    SPECIAL_PURPOSE,
    FEATURE,
    SPECIAL_FEATURE,
    DATA_DECLARATION
}
