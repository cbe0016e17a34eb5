package app.cmp

import com.inmobi.cmp.model.ChoiceError

/**
 * Exception carrying a [ChoiceError]
 */
class ChoiceCmpException(val error: ChoiceError) :
    Exception(error.message)
