/*
 * Drives DelegateAdapter inside a real RecyclerView, with rows that log each bind. It checks that
 * a diffed update rebinds only new or changed rows, that a list the caller edits and announces
 * with notify calls stays in step, and that a payload change calls bindPartially instead of bind.
 */
package com.selsalix.motionvibe.plumbing

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.ViewType
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules every list rests on: rows are matched by their own checks, payloads bind partially. */
class DelegateAdapterTest : AppTest() {

    /** A row that records how it is bound. */
    private class Row(val id: Int, val text: String, val log: MutableList<String>) : DiffUtilDisplayableItem {
        override fun isSameItem(other: DiffUtilDisplayableItem) = (other as Row).id == id
        override fun isSameContent(other: DiffUtilDisplayableItem) = (other as Row).text == text
        override fun getViewType() = ViewType.HEADER
        override fun bind(view: View) {
            view.findViewById<TextView>(R.id.headerTitle).text = text
            log += "bind $text"
        }
        override fun bindPartially(view: View, payload: List<Any>) { log += "part $text $payload" }
    }

    private fun RecyclerView.settle() {
        // Measuring and laying out by hand binds the rows at once, without waiting for a frame; a
        // height of 2000 pixels holds all four rows, which the getChildAt checks need.
        measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        layout(0, 0, 320, 2000)
    }

    @Test
    fun onlyChangedRowsRebindPayloadsBindPartiallyAndCallerInsertsStayConsistent() {
        val log = mutableListOf<String>()
        val adapter = DelegateAdapter()
        // With no animator, a changed row's old view is not kept for an animation, so the children
        // are exactly the current rows, in order.
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter; itemAnimator = null }
        val items = mutableListOf<DiffUtilDisplayableItem>(Row(1, "a", log), Row(2, "b", log))
        adapter.updateItems(items)
        list.settle()
        // The adapter keeps the caller's list: an insert the caller announces itself.
        items.add(1, Row(3, "c", log))
        adapter.notifyItemInserted(1)
        list.settle()
        adapter.updateItems(listOf(Row(1, "a", log), Row(3, "c2", log), Row(2, "b", log), Row(4, "d", log)))
        list.settle()
        // After the insert the old list is a, c, b. Rows a and b match by id and content, so they
        // stay; c becomes c2 and rebinds; d is new and is bound.
        assertEquals(listOf("bind a", "bind b", "bind c", "bind c2", "bind d"), log)
        assertEquals(listOf("a", "c2", "b", "d"), (0 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.headerTitle).text })
        log.clear()
        adapter.notifyItemChanged(0, "count")
        list.settle()
        assertEquals(listOf("part a [count]"), log)
    }
}
