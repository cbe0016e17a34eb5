/*
 * Themed Android dialog that routes the system back action to its presenter rather than the
 * default cancel.
 */
package app.consent2;

import android.app.Dialog;
import android.content.Context;

public final class ConsentDialog extends Dialog

{
    public final ConsentPresenter presenter;

    public ConsentDialog(Context context, ConsentPresenter presenter, int themeResId)
    {
        super(context, themeResId);
        this.presenter = presenter;
    }

    @Override
    public final void onBackPressed()
    {
        // Not calling super leaves closing the dialog to the presenter.
        presenter.handleBack();
    }
}
