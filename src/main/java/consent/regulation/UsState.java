/*
 * Lists fifteen US states plus NOT_APPLICABLE, which stays last; ordinals follow declaration
 * order.
 */
package consent.regulation;

public enum UsState {
    CALIFORNIA,
    
    COLORADO,
    
    CONNECTICUT,
    
    UTAH,
    
    VIRGINIA,
    
    FLORIDA,
    
    MONTANA,
    
    OREGON,
    
    TEXAS,

    DELAWARE,

    IOWA,

    NEBRASKA,

    NEW_HAMPSHIRE,

    NEW_JERSEY,

    TENNESSEE,

    NOT_APPLICABLE
}
