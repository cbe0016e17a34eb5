/*
 * Switch display modes, each paired with an integer value from 0 to 3.
 */
package app.consent.purpose;

public enum SwitchType {

    NORMAL(0),
    DESCRIPTION(1),
    LABEL(2),
    NON_SWITCH(3);

    public final int value;

    SwitchType(int value) {
        this.value = value;
    }
}
