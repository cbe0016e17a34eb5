/*
 * Holds one ChoiceStyle in a final public field, set once by the constructor.
 */
package app.cmp.coroutines;

import com.inmobi.cmp.data.model.ChoiceStyle;

public final class ChoiceStyleConfig {
    public final ChoiceStyle choiceStyle;

    public ChoiceStyleConfig(ChoiceStyle choiceStyle){
        this.choiceStyle = choiceStyle;
    }
}
