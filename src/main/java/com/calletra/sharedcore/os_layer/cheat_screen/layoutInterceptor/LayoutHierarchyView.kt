/*
 * Builds a debug panel that lists every view under the activity window's root decor view as
 * indented text rows, one row per view in depth-first order, each showing class name, size and
 * tag. The list is built on construction and rebuilt on every global layout of the activity's
 * content view, through a listener registered on attach and removed on detach by a stored dispose
 * runnable. Tapping a row outlines the matching view in red; a new tap first runs the stored reset
 * action of the previous tap, so at most one row is highlighted. Long-pressing a row copies the
 * activity name or the view's details to the clipboard.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName

class LayoutHierarchyView : FrameLayout {

    constructor(context: Context) : super(context) {
        onCreate(context, null, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        onCreate(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        onCreate(context, attributeSet, defStyle)
    }

    /**
     * Kept so removeGlobalLayoutListener can pass the same instance to
     * removeOnGlobalLayoutListener.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set by addGlobalLayoutListener; running it unregisters the current listener, so a repeated
     * attach or a detach never leaves an old listener behind.
     */
    private var globalLayoutListenerDisposeRunnable: Runnable? = null
    /**
     * Undoes the current highlight and returns the row that was highlighted; null while nothing is
     * highlighted.
     */
    private var previousTapEffectResetAction: (() -> View)? = null

    /**
     * The list is filled right away only for an Activity context, because the hierarchy is read
     * from that activity's window.
     */
    private fun onCreate(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.overlay_layout, this)

        if (context is Activity) {
            populateLayoutInspector(context)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val activity = context
        if (activity is Activity) {
            addGlobalLayoutListener(activity) {
                populateLayoutInspector(activity)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears any highlight first so the red border is not left on the inspected view's overlay
        // after the panel goes away.
        runPreviousTapEffectResetAction()
        globalLayoutListenerDisposeRunnable?.run()
        globalLayoutListenerDisposeRunnable = null
    }

    /**
     * Rebuilds overlayContent from scratch: a centered header with the activity's simple type
     * name, then one row per entry from getViewHierarchyWithAttributes.
     */
    private fun populateLayoutInspector(context: Activity) {
        val contentContainer = findViewById<LinearLayout>(R.id.overlayContent)!!

        val rootView = context.window.decorView.rootView
        val hierarchy = getViewHierarchyWithAttributes(rootView, depth = 0)

        // Without clearing, each layout-driven rebuild would append a second copy of every row.
        contentContainer.removeAllViews()

        TextView(context).apply {
            text = "Activity " + context.getTypeSimpleName()
            setTextColor(Color.WHITE)
            gravity = android.view.Gravity.CENTER
            setPadding(8, 0, 8, 4)
            textSize = 16f

            setOnLongClickListener {
                Toast.makeText(this@LayoutHierarchyView.context, "Activity name was copied", Toast.LENGTH_SHORT).show()
                val clipboard = this@LayoutHierarchyView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("copied_text", context.getTypeSimpleName())
                clipboard.setPrimaryClip(clip)

                return@setOnLongClickListener true
            }
            contentContainer.addView(this)
        }

        for ((view, viewInfo) in hierarchy) {
            TextView(context).apply {
                text = viewInfo.text
                setTextColor(viewInfo.textColor)
                textSize = 14f
                setLineSpacing(1f, 0.8f)
                setPadding(8, 4, 8, 4)
                tag = viewInfo
                setTypeface(null, viewInfo.textStyle)
                setOnClickListener {
                    // Running the previous reset returns the row that was lit; if that is this
                    // row, the tap only switches the highlight off.
                    if (this == runPreviousTapEffectResetAction()) {
                        return@setOnClickListener
                    }
                    setBackgroundColor(Color.DKGRAY)
                    highlightView(view)
                    // Stored instead of run, so the next tap or a detach removes this highlight;
                    // it clears every drawable on the target view's overlay, not only the border.
                    postTapEffectResetAction {
                        view.overlay.clear()
                        background = null
                        this
                    }
                }
                setOnLongClickListener {
                    Toast.makeText(this@LayoutHierarchyView.context, "View information was copied", Toast.LENGTH_SHORT).show()
                    val clipboard = this@LayoutHierarchyView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // A null tag is printed as the text "null".
                    val clipString = "View: ${view.javaClass.simpleName}\n w: ${view.width}, h: ${view.height}\n TAG: ${view.tag}"
                    val clip = ClipData.newPlainText("copied_text", clipString)
                    clipboard.setPrimaryClip(clip)
                    return@setOnLongClickListener true
                }
                contentContainer.addView(this)
            }
        }
    }

    /**
     * Pre-order walk: a view's entry precedes its descendants, so the flat list reads as an
     * outline. Example: root, one child, one grandchild gives three entries whose prefixes repeat
     * the bullet mark once, twice and three times.
     */
    private fun getViewHierarchyWithAttributes(view: View, depth: Int): List<Pair<View, ViewInfo>> {
        val hierarchy = mutableListOf<Pair<View, ViewInfo>>()
        val deep = "\u2219 ".repeat(depth + 1)
        val hierarchicalSign = "$deep "
        val viewDetails = mutableListOf<String>().apply {
            add("${hierarchicalSign}View: ${view.javaClass.simpleName}")
            add("${hierarchicalSign}w: ${view.width}, h: ${view.height}")
            add("${hierarchicalSign}TAG: ${view.tag}")
        }

        // Any non-null tag makes the row bold yellow so tagged views stand out.
        val textColor = if (view.tag != null) Color.YELLOW else Color.WHITE
        val textStyle = if (view.tag != null) Typeface.BOLD else Typeface.NORMAL
        val text = viewDetails.joinToString("\n")

        hierarchy.add(view to ViewInfo(textColor = textColor, textStyle = textStyle, text = text))

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                hierarchy.addAll(getViewHierarchyWithAttributes(view.getChildAt(i), depth + 1))
            }
        }
        return hierarchy
    }

    /**
     * Overlay drawables are not laid out by the view, so the bounds must be set to the view's
     * current size or the 5 px border would not frame it.
     */
    private fun highlightView(view: View) {
        val border = GradientDrawable().apply {
            setStroke(5, Color.parseColor("#FF0000"))
            setColor(Color.TRANSPARENT)
        }
        view.overlay.add(border)
        border.setBounds(0, 0, view.width, view.height)
        view.invalidate()
    }

    private fun addGlobalLayoutListener(
        activity: Activity,
        globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    ) {
        // Disposes any earlier registration before adding a new one.
        globalLayoutListenerDisposeRunnable?.run()

        val activityRoot: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!

        this.globalLayoutListener = globalLayoutListener
        activityRoot.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        globalLayoutListenerDisposeRunnable = Runnable {
            removeGlobalLayoutListener(activity)
        }
    }

    private fun removeGlobalLayoutListener(activity: Activity) {
        val activityRoot: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!
        activityRoot.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        globalLayoutListener = null
    }

    /**
     * Runs and clears in one step, so each stored action runs at most once.
     */
    private fun runPreviousTapEffectResetAction(): View? {
        val view = previousTapEffectResetAction?.invoke()
        previousTapEffectResetAction = null
        return view
    }

    private fun postTapEffectResetAction(action: () -> View) {
        previousTapEffectResetAction = action
    }

    private data class ViewInfo(
        val textColor: Int,
        val textStyle: Int,
        val text: String
    )
}
