/*
 * Refilters the fragment's switch list on each search-text change, putting the view model's
 * filtered result into the adapter and redrawing; submit only reports the event handled.
 */
package app.search

import app.consent.purpose.SwitchAdapter
import androidx.appcompat.widget.SearchView

class SearchQueryListener(val fragment: SearchFragment):
    SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String): Boolean {
        val switchAdapter: SwitchAdapter = fragment.switchAdapter
        val viewModel = fragment.viewModel
        val filteredList = viewModel.filter(newText)
        switchAdapter.items = filteredList
        // Runs after the filtered list is assigned, so for empty text whatever restoreItems sets
        // is what gets redrawn.
        if (newText.isEmpty()) switchAdapter.restoreItems()
        switchAdapter.notifyDataSetChanged()
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }
}
