/*
 * Callback that reports which offer card was clicked and its adapter position.
 */
package com.velmelor.app;

import android.view.View;

public interface OfferClickListener {
    void onClick(View view, int position);
}
