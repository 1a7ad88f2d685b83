/*
 * A general RecyclerView adapter that renders any mix of DiffUtilDisplayableItem rows, inflating
 * each from its ViewType's layout and leaving binding to the item. It holds two lists: items, the
 * current data, and shown, a copy of what the RecyclerView was last told. updateItems diffs shown
 * against the new list with the items' own identity and content checks and dispatches only the
 * differences.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.ui.adapter.ViewType

/**
 * Shows a list of [DiffUtilDisplayableItem]s, each in the layout of its view type. It keeps the
 * list it is given, so a caller may add to that list later and notify the change itself.
 */
class DelegateAdapter : RecyclerView.Adapter<DelegateAdapter.ViewHolder>(), Iterable<DiffUtilDisplayableItem> {

    private var items: List<DiffUtilDisplayableItem> = emptyList()

    // The rows as last announced to the RecyclerView; the next update is diffed against these.
    private var shown: List<DiffUtilDisplayableItem> = emptyList()

    /**
     * Any notification, including a caller's own notify after changing the list it passed in,
     * refreshes shown, so the next diff starts from what is on screen.
     */
    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = snapshot()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = snapshot()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = snapshot()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = snapshot()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = snapshot()
        })
    }

    private fun snapshot() {
        shown = items.toList()
    }

    fun updateItems(items: List<DiffUtilDisplayableItem>) {
        val old = shown
        val new = items.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                old[oldItemPosition].isSameItem(new[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                old[oldItemPosition].isSameContent(new[newItemPosition])
        })
        this.items = items
        // Taken before dispatch so shown is current even when the diff is empty and dispatch
        // notifies nothing.
        snapshot()
        diff.dispatchUpdatesTo(this)
    }

    override fun iterator(): Iterator<DiffUtilDisplayableItem> = items.iterator()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].getViewType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(ViewType.values()[viewType].layoutId, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].bind(holder.itemView)
    }

    /**
     * The diff callback supplies no change payloads, so payloads arrive only from notifications
     * that pass one explicitly; those go to bindPartially instead of a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            items[position].bindPartially(holder.itemView, payloads)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
