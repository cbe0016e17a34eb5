package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A specialized Dialog that presents the ConsentLayer WebView with flexible positioning options.
 */
internal class ConsentLayerDialog(
    private val activity: Activity,
    private val config: ConsentLayerUIConfig,
    private val webViewContainer: WebViewContainer,
    private val webViewManager: WebViewManager,
    private val dialogFactory: DialogFactory = DefaultDialogFactory()
) : DefaultLifecycleObserver {


    private var dialog: Dialog? = null

    fun show() {
        dismiss() // Ensure any previous dialog is closed

        val dialog = dialogFactory.createDialog(activity)

        // Configure dialog window
        val contentViewRoot = createRootLayout()
        dialog.setContentView(contentViewRoot)
        dialog.setCancelable(config.isCancelable)
        
        dialog.window?.apply {
            // Set dialog to fill the screen
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Apply background style here
            applyBackgroundStyle(this)
            
            // Enable edge-to-edge style for a more modern appearance
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(this, false)
            }

            // Apply positioning based on config
            when (config.position) {
                ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM -> {
                    // Bottom half - position container at bottom
                    setGravity(Gravity.BOTTOM)
                    setupContainer(contentViewRoot, isTop = false, isFullScreen = false)
                }
                ConsentLayerUIConfig.Position.HALF_SCREEN_TOP -> {
                    // Top half - position container at top
                    setGravity(Gravity.TOP)
                    setupContainer(contentViewRoot, isTop = true, isFullScreen = false)
                }
                else -> {
                    // Full screen and any other position - center
                    setGravity(Gravity.CENTER)
                    setupContainer(contentViewRoot, isTop = false, isFullScreen = true)
                }
            }
        }

        // Add dialog dismiss listener
        dialog.setOnDismissListener {
            Log.d("CMPConsentLayerDialog", "Dialog dismissed")
        }
        // A back press or an outside touch closes the layer without a consent.
        dialog.setOnCancelListener { webViewManager.layerCancelled() }

        dialog.show()
        this.dialog = dialog

        // Add lifecycle observer to activity if it's possible
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    private fun createRootLayout(): ConstraintLayout {
        return ConstraintLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Set unique ID to avoid layout conflicts
            id = View.generateViewId()
        }
    }

    private fun createContainerBackground(isTop: Boolean = false, isFullScreen: Boolean = false): android.graphics.drawable.GradientDrawable {
        return android.graphics.drawable.GradientDrawable().apply {
            if (!isFullScreen) {
                // For half-screen positions, only apply radius to the appropriate corners
                // Define which corners should be rounded (top or bottom corners)
                // Corners array: [topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft]
                cornerRadii = if (isTop) {
                    // For top half: round bottom corners only (bottom-left and bottom-right)
                    floatArrayOf(
                        0f, 0f,  // top-left - no radius (square corner)
                        0f, 0f,  // top-right - no radius (square corner)
                        config.cornerRadius, config.cornerRadius,  // bottom-right - radius
                        config.cornerRadius, config.cornerRadius  // bottom-left - radius
                    )
                } else {
                    // For bottom half: round top corners only (top-left and top-right)
                    floatArrayOf(
                        config.cornerRadius, config.cornerRadius,  // top-left - radius
                        config.cornerRadius, config.cornerRadius,  // top-right - radius
                        0f, 0f,  // bottom-right - no radius (square corner)
                        0f, 0f  // bottom-left - no radius (square corner)
                    )
                }
            } else {
                // For full screen positions, apply radius to all corners
                cornerRadius = config.cornerRadius
            }
            
            // Set background color
            setColor(Color.WHITE)
        }
    }

    private fun setupContainer(rootLayout: ConstraintLayout, isTop: Boolean = false, isFullScreen: Boolean = false) {
        // Create container
        val container = webViewContainer.createContainer(activity)
        
        if (isFullScreen) {
            // For full screen, constrain to all edges
            val screenParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            screenParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            screenParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            screenParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            screenParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            
            container.layoutParams = screenParams
            
            // Add padding for safe area
            if (config.respectsSafeArea) {
                ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                    
                    // Use the maximum of systemBars and displayCutout 
                    // This ensures we handle both regular insets and notches
                    val top = maxOf(systemBars.top, displayCutout.top)
                    val bottom = maxOf(systemBars.bottom, displayCutout.bottom)
                    val left = maxOf(systemBars.left, displayCutout.left)
                    val right = maxOf(systemBars.right, displayCutout.right)
                    
                    v.updatePadding(
                        left = left,
                        top = top,
                        right = right,
                        bottom = bottom
                    )
                    insets
                }
            }
            
        } else {
            // For half-screen positions
            val containerHeight = activity.resources.displayMetrics.heightPixels / 2
            
            val halfScreenParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                containerHeight
            )
            
            if (isTop) {
                // For top half, constrain to top and horizontal edges
                halfScreenParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Leave bottom unconstrained; height is determined by explicit layoutParams
            } else {
                // For bottom half, constrain to bottom and horizontal edges
                halfScreenParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Leave top unconstrained; height is determined by explicit layoutParams
            }
            
            // Common constraints for both top and bottom
            halfScreenParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            halfScreenParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            
            container.layoutParams = halfScreenParams
            
            // Add padding for safe area
            if (config.respectsSafeArea) {
                ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                    
                    // Use the maximum of systemBars and displayCutout 
                    // This ensures we handle both regular insets and notches
                    val top = maxOf(systemBars.top, displayCutout.top)
                    val bottom = maxOf(systemBars.bottom, displayCutout.bottom)
                    val left = maxOf(systemBars.left, displayCutout.left)
                    val right = maxOf(systemBars.right, displayCutout.right)
                    
                    v.updatePadding(
                        left = left,
                        top = top,
                        right = right,
                        bottom = bottom
                    )
                    insets
                }
            }
        }
        
        // Apply background with rounded corners to the container directly
        container.background = createContainerBackground(isTop, isFullScreen)
        
        // Apply elevation for shadow effect
        container.elevation = CONTAINER_ELEVATION
        
        // Add the container to the root layout
        rootLayout.addView(container)
    }

    private fun applyBackgroundStyle(window: Window) {
        when (val style = config.backgroundStyle) {
            is ConsentLayerUIConfig.BackgroundStyle.Dimmed -> {
                // Create a color with the specified alpha
                val dimmedColor = Color.argb(
                    (style.alpha * 255).toInt(),
                    Color.red(style.color),
                    Color.green(style.color),
                    Color.blue(style.color)
                )

                // Apply to window
                window.setBackgroundDrawable(ColorDrawable(dimmedColor))
            }
            is ConsentLayerUIConfig.BackgroundStyle.Solid -> {
                window.setBackgroundDrawable(ColorDrawable(style.color))
            }
            is ConsentLayerUIConfig.BackgroundStyle.None -> {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null

        // Remove lifecycle observer from activity if it was added
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    override fun onDestroy(owner: LifecycleOwner) {
        // Clean up resources when the activity is destroyed
        dismiss()
    }

    companion object {
        private const val CONTAINER_ELEVATION = 8f
    }
}
