/*
 * Gives an item a title and a description, either of which may be null.
 */
package app.consent.vendors;

import androidx.annotation.Nullable;

public interface DescribedItem {

    @Nullable
    String getTitle();

    @Nullable
    String getDescription();
}
