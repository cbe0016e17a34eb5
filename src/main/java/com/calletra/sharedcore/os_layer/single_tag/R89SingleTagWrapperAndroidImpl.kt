/*
 * Inserts a new LinearLayout relative to a publisher's ViewGroup at construction, as the relative
 * position in WrapperData says. Inside placement appends it to that view; before/after placement
 * inserts it next to that view in its parent, stores the parent, then anchors the wrapper above or
 * below by id when the parent is a RelativeLayout.
 */
package com.calletra.sharedcore.os_layer.single_tag

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.single_tag.WrapperData
import com.calletra.sharedcore.os_layer.extensions.getParentAsViewGroup

class R89SingleTagWrapperAndroidImpl(
    private val publishersWrapper: ViewGroup,
    private val singleTagWrapperData: WrapperData
) : IR89SingleTagWrapper {

    /**
     * Set only by before/after placement; it stays null for inside placement, which skips the
     * layout-param step.
     */
    private var parent: ViewGroup? = null
    private val TAG: String = "R89SingleTagWrapper"
    private val r89SingleTagWrapper: LinearLayout = LinearLayout(publishersWrapper.context)

    init {
        placeSingleTagWrapperInHierarchy()
    }

    override val view: ViewGroup
        get() = r89SingleTagWrapper

    override fun placeSingleTagWrapperInHierarchy() {
        val relativePos = singleTagWrapperData.relativePos

        if (relativePos.isInside) {
            publishersWrapper.addView(r89SingleTagWrapper)
            return
        }

        val after = relativePos.isAfter

        val errorMessage =
            "The wrapper with id: \"${publishersWrapper.id}\" has no parent, we can't position ads "+"${if (after) "\"after\"" else "\"before\""}"+" parent if the wrapper has no parent"
        // Before/after placement needs the publisher view's parent; without one, the error is
        // logged and nothing is added.
        val holderParentAsViewGroup = publishersWrapper.getParentAsViewGroup()
        if (holderParentAsViewGroup == null) {
            R89LogUtil.e(TAG, errorMessage)
            return
        }

        val positionOfPublisherWrapperInPublisherWrapperParent = holderParentAsViewGroup.indexOfChild(publishersWrapper)
        // Example: with the publisher view at index 2, the wrapper goes in at 3 for after, or at 2
        // for before, which shifts the publisher view to 3.
        if (positionOfPublisherWrapperInPublisherWrapperParent != -1) {
            holderParentAsViewGroup.addView(
                r89SingleTagWrapper,
                positionOfPublisherWrapperInPublisherWrapperParent + if (after) 1 else 0
            )
        }
        parent = holderParentAsViewGroup
        setWrapperLayoutParamsDependingOnParentLayout()
    }

    private fun setWrapperLayoutParamsDependingOnParentLayout() {
        val after = singleTagWrapperData.relativePos.isAfter
        val parent = this.parent ?: run {
            R89LogUtil.e(TAG, "Parent is null, can't set layout params")
            return
        }

        when (parent) {
            is RelativeLayout -> {
                val rule = if (after) RelativeLayout.BELOW else RelativeLayout.ABOVE

                // addView into a RelativeLayout gives the wrapper RelativeLayout.LayoutParams; if
                // they are absent or of another type, no rule is added.
                val layoutParams = (r89SingleTagWrapper.layoutParams as? RelativeLayout.LayoutParams ?: return).apply {
                    addRule(rule, publishersWrapper.id)
                }
                r89SingleTagWrapper.layoutParams = layoutParams
            }
        }
    }
}
