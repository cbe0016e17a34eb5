package com.calletra.sharedcore.os_layer.formats_impl.infinite_scroll

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll

/**
 * Places an infinite scroll's ads while its list lays out: each item whose position takes an ad
 * gets it in its descendant tagged [itemAdWrapperTag]. A RecyclerView's items are counted by
 * adapter position, other lists' items by their place in the list.
 */
internal class R89InfiniteScrollViewWatcher(
    private val scrollView: ViewGroup,
    private val itemAdWrapperTag: String,
    private val infiniteScroll: R89InfiniteScroll
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val wrapperItemIndex = mutableMapOf<ViewGroup, Int>()

    init {
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        if (!infiniteScroll.isValid()) {
            scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            return
        }
        val items = itemsContainer()
        for (position in 0 until items.childCount) {
            val item = items.getChildAt(position)
            val itemIndex = (scrollView as? RecyclerView)?.getChildAdapterPosition(item) ?: position
            val wrapper = item.findViewWithTag<ViewGroup>(itemAdWrapperTag) ?: continue
            if (wrapperItemIndex[wrapper] == itemIndex) continue
            // A recycled item view may still hold the ad of the item it showed before.
            wrapper.removeAllViews()
            wrapperItemIndex[wrapper] = itemIndex
            if (itemIndex >= 0) infiniteScroll.getAdForIndex(itemIndex, wrapper, null)
        }
    }

    private fun itemsContainer(): ViewGroup = when (scrollView) {
        is ScrollView, is NestedScrollView, is HorizontalScrollView -> scrollView.getChildAt(0) as? ViewGroup ?: scrollView
        else -> scrollView
    }
}
