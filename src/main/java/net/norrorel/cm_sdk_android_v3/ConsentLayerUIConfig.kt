package net.norrorel.cm_sdk_android_v3

/**
 * Configuration options for the ConsentLayer UI presentation.
 *
 * @property position Position of the consent layer on the screen
 * @property backgroundStyle Style of the background when displaying the consent layer
 * @property cornerRadius Corner radius of the consent layer container (in screen pixels)
 * @property respectsSafeArea Whether the content should respect safe area insets
 * @property isCancelable Whether the dialog can be dismissed by back button or touching outside
 * @property allowsOrientationChanges Whether the consent layer should respond to device orientation changes.
 * @property darkMode Whether to use dark mode for the consent layer UI. Default is false (light mode).
 */
class ConsentLayerUIConfig @JvmOverloads constructor(
    val position: Position = Position.FULL_SCREEN,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.Dimmed(0xFF000000.toInt(), 0.5f),
    val cornerRadius: Float = 0f,
    val respectsSafeArea: Boolean = true,
    val isCancelable: Boolean = true,
    val allowsOrientationChanges: Boolean = true,
    val darkMode: Boolean = false
) {
    /**
     * Position configurations for the consent layer.
     */
    class Position private constructor(val value: Int) {
        companion object {
            @JvmField
            val FULL_SCREEN = Position(0)
            @JvmField
            val HALF_SCREEN_TOP = Position(1)
            @JvmField
            val HALF_SCREEN_BOTTOM = Position(2)

            /**
             * Custom position with specific width and height.
             * @param width Width of the custom view
             * @param height Height of the custom view
             */
            @JvmStatic
            fun custom(width: Int, height: Int): Position = Position(3, width, height)
        }

        // Additional properties for custom position
        var width: Int = 0
            private set
        var height: Int = 0
            private set

        // Secondary constructor for custom position
        private constructor(value: Int, width: Int, height: Int) : this(value) {
            this.width = width
            this.height = height
        }
    }

    /**
     * Background style configurations for when the consent layer is displayed.
     */
    sealed class BackgroundStyle {
        /**
         * A semi-transparent background that dims the content behind the dialog.
         * @param color The color of the dimming overlay
         * @param alpha The transparency value (0.0 to 1.0)
         */
        class Dimmed(@JvmField val color: Int, @JvmField val alpha: Float) : BackgroundStyle()

        /**
         * A solid color background.
         * @param color The background color
         */
        class Solid(@JvmField val color: Int) : BackgroundStyle()

        /**
         * No background styling.
         */
        object None : BackgroundStyle()

        companion object {
            /**
             * Create a dimmed background with the specified color and opacity
             */
            @JvmStatic
            fun dimmed(color: Int, alpha: Float): BackgroundStyle {
                return Dimmed(color, alpha)
            }

            /**
             * Create a solid background with the specified color
             */
            @JvmStatic
            fun solid(color: Int): BackgroundStyle {
                return Solid(color)
            }

            /**
             * Create a background with no styling
             */
            @JvmStatic
            fun none(): BackgroundStyle {
                return None
            }
        }
    }
}
