/*
 * Gives each RecyclerView item fixed left, top, right and bottom offsets. By default the first
 * item keeps the default offsets, so the gaps fall between items and not before the first one.
 */
package com.mivarex.pay.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView Divider
 */
class SpacesItemDecoration(private val left: Int,
                           private val top: Int,
                           private val right: Int,
                           private val bottom: Int,
                           private val skipFirst: Boolean = true) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // getChildAdapterPosition returns -1 for a view with no adapter position, so the test <= 0
        // also gives such views the default offsets.
        if (skipFirst && parent.getChildAdapterPosition(view) <= 0)
            super.getItemOffsets(outRect, view, parent, state)
        else
            outRect.set(left, top, right, bottom)
    }
}
