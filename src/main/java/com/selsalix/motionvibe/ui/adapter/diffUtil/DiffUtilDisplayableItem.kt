package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.View
import com.selsalix.motionvibe.ui.adapter.ViewType

/**
 * One row of a [DelegateAdapter]: it names its layout through [getViewType] and fills that
 * layout in [bind].
 */
interface DiffUtilDisplayableItem {
    /**
     * True when other is the same row, so DiffUtil keeps or moves it instead of removing and
     * inserting.
     */
    fun isSameItem(other: DiffUtilDisplayableItem): Boolean

    /**
     * Asked only after isSameItem is true; false rebinds the row.
     */
    fun isSameContent(other: DiffUtilDisplayableItem): Boolean

    fun getViewType(): ViewType

    fun bind(view: View)

    /** Updates only what [payload] names; called instead of [bind] when a change has payloads. */
    fun bindPartially(view: View, payload: List<Any>) {}
}
