/*
 * Measures an ImageView from the size offered on one side and derives the other side from the
 * ratio scale_size. The scale_base attribute picks the base side: 0 keeps the width and 1 keeps
 * the height. With no positive scale_size, or any other base value, it measures like a plain
 * ImageView.
 */
package com.mivarex.pay.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.mivarex.pay.R

class AutoScaleImageView @JvmOverloads constructor(
        context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    private val BASE_WIDTH = 0
    private val BASE_HEIGHT = 1
    private var scale_size = 1.0f
    private var scale_base = BASE_WIDTH

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleImageView)
        scale_base = typedArray.getInt(R.styleable.AutoScaleImageView_scale_base, BASE_WIDTH)
        // The default of -1 marks the ratio as unset, which sends onMeasure to the normal
        // ImageView path.
        scale_size = typedArray.getFloat(R.styleable.AutoScaleImageView_scale_size, -1f)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
        if (scale_size > 0) {
            // The spec sizes are used whatever the measure mode is.
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)
            when (scale_base) {
                BASE_WIDTH -> {
                    // Width 600 with scale_size 0.5 gives height 300.
                    setMeasuredDimension(width, (width * scale_size).toInt())
                }
                BASE_HEIGHT -> {
                    setMeasuredDimension((height * scale_size).toInt(), height)
                }
                else -> {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
