package app.ui.assets

import android.app.Activity
import android.widget.Toast
import com.inmobi.cmp.R

/** Tells the user the choice is saved, then runs onDone. */
object ConsentStringKeyDialogs {
    fun show(activity: Activity, onDone: () -> Unit) {
        Toast.makeText(activity, R.string.cmp_choice_saved, Toast.LENGTH_SHORT).show()
        onDone()
    }
}
