/*
 * A dialog base class that finds its toolbar, search bar and powered-by views by id once the view
 * exists, pads the root view for system bars, then colors and styles those views. Colors come from
 * the shared ThemeConfig in ChoiceCmpHolder. A color left null, or a missing config, falls back to
 * white or black resource colors picked by whether the night-mode bits of the current uiMode are
 * set. An id the inflated layout lacks leaves its field null, and safe calls then skip every use
 * of it. The view fields are assigned only in onViewCreated, so they are null before it runs.
 */
package app.consent2

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import app.consent.ui.ThemeConfig
import app.ui.assets.BrandingLogoLoader
import app.ui.assets.DefaultStyles
import app.ui.assets.TextStyleApplier
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.R
import app.ui.style.FontStyle

open class ConsentDialogFragment : DialogFragment() {
    /**
     * These view references stay null until onViewCreated assigns them, and remain null for any id
     * the layout does not contain.
     */
    var toolbar: Toolbar? = null
    var toolbarTitle: TextView? = null
    var toolbarIcon: ImageView? = null
    var toolbarContainer: ConstraintLayout? = null
    var searchView: SearchView? = null
    var searchText: EditText? = null
    var searchIcon: ImageView? = null
    var searchCloseButton: ImageView? = null
    var toolbarMenu: ImageView? = null
    /**
     * Copied from ChoiceCmpHolder in onViewCreated; while it is null, every color falls back to
     * the night-mode defaults.
     */
    var themeConfig: ThemeConfig? = null

    // Font styles
    var titleFontStyle: FontStyle? = null
    /**
     * Assigned from DefaultStyles in onViewCreated; this class stores iconFontStyle and
     * titleFontStyle but applies neither to a view.
     */
    var iconFontStyle: FontStyle? = null
    /**
     * Applied to the search text and, when branding is shown, to the powered-by text.
     */
    var poweredByFontStyle: FontStyle? = null

    // Powered by UI elements
    var poweredByText: TextView? = null
    var iaLogo: ImageView? = null
    var poweredByGroup: Group? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the dialog title bar. On API 29 (Q) and up, the DayNight device
        // theme follows the system dark setting, while older devices get the light Material theme
        // with a dark action bar.
        setStyle(
            STYLE_NO_TITLE,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                android.R.style.Theme_DeviceDefault_DayNight
            else
                android.R.style.Theme_Material_Light_DarkActionBar,
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        toolbarIcon = view.findViewById(R.id.toolbar_icon)
        toolbarContainer = view.findViewById(R.id.toolbar_container)
        searchView = view.findViewById(R.id.toolbar_search)
        // The inner search parts carry AppCompat's own ids inside SearchView, so they are looked
        // up only when a search bar was found.
        if (searchView != null) {
            searchText = searchView?.findViewById(androidx.appcompat.R.id.search_src_text)
            searchIcon = searchView?.findViewById(androidx.appcompat.R.id.search_mag_icon)
            searchCloseButton = searchView?.findViewById(androidx.appcompat.R.id.search_close_btn)
        }
        toolbarMenu = view.findViewById(R.id.toolbar_menu)

        // Powered by UI elements
        poweredByGroup = view.findViewById(R.id.group_powered_by)
        iaLogo = view.findViewById(R.id.iv_ia_logo)
        poweredByText = view.findViewById(R.id.tv_powered_by)

        // Apply insets to main container so children are padded, not clipped
        setupWindowInsets(view)

        // The field is read back into a local val so the null check below can smart-cast it, which
        // a mutable property does not allow.
        themeConfig = ChoiceCmpHolder.themeConfig
        val themeConfig = themeConfig
        if (themeConfig != null) {
            // The toolbar and its container share the tab background color; with none set, both
            // keep the background from the layout and theme.
            themeConfig.tabBackgroundColor?.let {
                toolbar?.setBackgroundColor(it)
                toolbarContainer?.setBackgroundColor(it)
            }
            // A tab text color tints the icon, the menu and the title alike. Without one, each
            // falls back to colorWhite when uiMode's night bits equal UI_MODE_NIGHT_YES, and to
            // colorBlack otherwise.
            themeConfig.tabTextColor?.let {
                toolbarIcon?.imageTintList = ColorStateList.valueOf(it)
                toolbarMenu?.imageTintList = ColorStateList.valueOf(it)
                toolbarTitle?.setTextColor(it)
            } ?: run {
                toolbarIcon?.imageTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    if ((requireContext().resources.configuration.uiMode and
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    ) {
                        R.color.colorWhite
                    } else {
                        R.color.colorBlack
                    },
                )
                toolbarMenu?.imageTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    if ((requireContext().resources.configuration.uiMode and
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    ) {
                        R.color.colorWhite
                    } else {
                        R.color.colorBlack
                    },
                )
                toolbarTitle?.setTextColor(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        if ((requireContext().resources.configuration.uiMode and
                                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                        ) {
                            R.color.colorWhite
                        } else {
                            R.color.colorBlack
                        },
                    ),
                )
            }

            // The search bar's background is tinted rather than replaced, so its drawable shape
            // stays. The fallback reads uiMode from the search view's own context. A missing one
            // counts as 0, which masks to not-night, so it picks the light color.
            themeConfig.searchBarBackgroundColor?.let { searchView?.setBackgroundTintList(ColorStateList.valueOf(it)) }
                ?: run {
                    searchView?.setBackgroundTintList(
                        ContextCompat.getColorStateList(
                            searchView?.context ?: view.context,
                            if (((searchView?.context?.resources?.configuration?.uiMode
                                    ?: 0) and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                            ) {
                                R.color.search_bar_dark_color
                            } else {
                                R.color.search_bar_light_color
                            },
                        ),
                    )
                }
            // The foreground color covers the text, the hint and both icons, but the fallback
            // resets only the text color, leaving hint and icons as the theme draws them.
            themeConfig.searchBarForegroundColor?.let {
                searchText?.setTextColor(it)
                searchText?.setHintTextColor(it)
                searchIcon?.imageTintList = ColorStateList.valueOf(it)
                searchCloseButton?.imageTintList = ColorStateList.valueOf(it)
            } ?: run {
                searchText?.setTextColor(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        if ((requireContext().resources.configuration.uiMode and
                                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                        ) {
                            R.color.colorWhite
                        } else {
                            R.color.colorBlack
                        },
                    ),
                )
            }
        } else {
            // With no ThemeConfig at all, the same night-mode defaults apply to the toolbar icon,
            // menu, title and search background, while the search text color is left to the theme.
            toolbarIcon?.imageTintList = ContextCompat.getColorStateList(
                requireContext(),
                if ((requireContext().resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ) {
                    R.color.colorWhite
                } else {
                    R.color.colorBlack
                },
            )
            toolbarMenu?.imageTintList = ContextCompat.getColorStateList(
                requireContext(),
                if ((requireContext().resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ) {
                    R.color.colorWhite
                } else {
                    R.color.colorBlack
                },
            )
            toolbarTitle?.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    if ((requireContext().resources.configuration.uiMode and
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    ) {
                        R.color.colorWhite
                    } else {
                        R.color.colorBlack
                    },
                ),
            )
            searchView?.setBackgroundTintList(
                ContextCompat.getColorStateList(
                    searchView?.context ?: view.context,
                    if (((searchView?.context?.resources?.configuration?.uiMode
                            ?: 0) and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    ) {
                        R.color.search_bar_dark_color
                    } else {
                        R.color.search_bar_light_color
                    },
                ),
            )
        }

        // The toolbar title uses toolbarFont while titleFontStyle holds titleFont; the search text
        // gets the body font through poweredByFontStyle.
        val titleStyle = DefaultStyles.toolbarFont
        titleFontStyle = DefaultStyles.titleFont
        iconFontStyle = DefaultStyles.iconFont
        poweredByFontStyle = DefaultStyles.bodyFont
        TextStyleApplier.applyTextStyle(titleStyle, toolbarTitle)
        TextStyleApplier.applyTextStyle(poweredByFontStyle, searchText)

        // Handle powered by branding visibility and styling
        val imaAuthConfig = ChoiceCmpHolder.portalConfig
        // An empty branding logo URL hides the whole powered-by group; otherwise the group is
        // shown and styled.
        if (imaAuthConfig.inmobiBrandingLogoUrl.isEmpty()) {
            poweredByGroup?.visibility = View.GONE
        } else {
            poweredByGroup?.visibility = View.VISIBLE
            // Only the body text color is applied here; a null ThemeConfig or a null color keeps
            // the layout's text color.
            themeConfig?.bodyTextColor?.let { color -> poweredByText?.setTextColor(color) }
            // The textSize property takes scaled pixels, so a FontStyle size of 12 shows as 12sp.
            poweredByFontStyle?.let { fontStyle ->
                poweredByText?.typeface = fontStyle.typeface
                fontStyle.textSize?.let { size ->
                    poweredByText?.textSize = size.toFloat()
                }
            }
            // The loader gets the bundled ia_logo drawable. If the layout has no logo view, the
            // group is hidden again, so the powered-by text never shows without a logo.
            iaLogo?.let { imageView ->
                BrandingLogoLoader.showBrandingLogo(
                    imageView, requireContext(),
                    R.drawable.ia_logo,
                )
            } ?: run {
                poweredByGroup?.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Padding is applied each time insets are dispatched to the view, not just once. A later
         * listener set on the same view replaces this one.
         */
        fun setupWindowInsets(view: View) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                // Apply padding so content is inset from system bars (no clipping)
                applyWindowInsets(v, insets)
            }
        }

        /**
         * Pads the view by the system-bar insets on all four sides. For example, a 24px status bar
         * and a 48px navigation bar give top 24 and bottom 48. Any padding the view had on those
         * sides is overwritten, not added to.
         */
        fun applyWindowInsets(
            view: View,
            insets: WindowInsetsCompat,
        ): WindowInsetsCompat {
            val systemBars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Apply padding to prevent clipping by system bars
            view.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom,
            )
            // The insets are returned unconsumed, so child views still receive them.
            return insets
        }
    }
}
