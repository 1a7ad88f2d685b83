/*
 * Binds a section header: a bold title, a divider shown or hidden by flavor and title, and
 * per-flavor padding, background or text colour. Both diff checks return false for any other item.
 * Only onelifegoogle and shgoogle can show the divider; every other flavor hides it.
 */
package com.selsalix.motionvibe.ui.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.px
import java.util.Locale

class HeaderDisplayableItem(
    private val title: String
) : DiffUtilDisplayableItem {
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun getViewType(): ViewType {
        return ViewType.HEADER
    }

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.headerTitle).text = title
        // Passes the current typeface back in so only the bold style is added.
        view.findViewById<TextView>(R.id.headerTitle).setTypeface(view.findViewById<TextView>(R.id.headerTitle).typeface, Typeface.BOLD)
        view.findViewById<View>(R.id.headerDivider).visibility =
                when (Flavor.flavor) {
                    Flavor.onelifegoogle -> {
                        // The title is lowercased with the root locale, while the resource string
                        // is compared unchanged. The divider is hidden only when the two are
                        // equal.
                        if (title.lowercase(Locale.ROOT) != view.context.getString(R.string.homeHeaderDividerDecorationLocation)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    Flavor.shgoogle -> {
                        // An exact, case-sensitive match with home_featured hides the divider; any
                        // other title shows it.
                        if (title != view.context.getString(R.string.home_featured)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    else -> {
                        View.GONE
                    }
                }
        when (Flavor.flavor) {
            // These three flavors get 32 top and 16 bottom padding through the px extension, plus
            // a blue background.
            Flavor.ymcaaustin, Flavor.ymcafoothills, Flavor.ymcaboston -> {
                view.setPadding(0, 32.px.toInt(), 0, 16.px.toInt())
                view.setBackgroundColor(view.resources.getColor(R.color.ymcaAustinBlue))
            }
            // Only the title colour changes here; padding and background are left alone.
            Flavor.americanfamilyfitness -> {
                view.findViewById<TextView>(R.id.headerTitle).setTextColor(view.context.getColor(R.color.white))
            }
            else -> {
            }
        }

    }
}
