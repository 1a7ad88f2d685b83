// Stand-in for SingleRowCalendar (com.michalsvec.singlerowcalendar), which Maven Central does not
// serve. The app only places it in a layout, so it is a plain horizontal list without days.
package com.michalsvec.singlerowcalendar.calendar

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SingleRowCalendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
}
