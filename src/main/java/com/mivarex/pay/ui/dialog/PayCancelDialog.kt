/*
 * Builds the dialog shown when a payment is being cancelled. If the list holds a default coupon,
 * it shows that coupon's saving and the days, hours and minutes until it expires; an empty list
 * shows the plain cancel title instead. Building the view also writes the coupon and its price
 * into the PayParams passed in, so the caller's payInfo changes as soon as onCreate runs. Yes and
 * No clicks go to whichever listeners the setters stored. show() then pins the window to the
 * bottom at full width.
 */
package com.mivarex.pay.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mivarex.pay.R
import com.mivarex.pay.data.bean.PayConstants
import com.mivarex.pay.data.bean.PayParams
import com.mivarex.pay.utils.DateUtils
import com.mivarex.pay.utils.FormatLabelUtils
import com.dalvezo.sdk.data.Coupon
import java.util.Calendar

class PayCancelDialog(context: Context, var mCouponList: ArrayList<Coupon>, var payInfo: PayParams) : Dialog(context) {

    private var yes: Button? = null
    private var no: Button? = null
    private var yesOnclickListener: onYesOnClickListener? = null
    private var noOnclickListener: onNoOnClickListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_cancel)
        // Touching outside does not dismiss the dialog, so it closes only through whatever the Yes
        // and No listeners do.
        setCanceledOnTouchOutside(false)
        initView()
        initEvent()
    }

    private fun initView() {
        yes = findViewById<Button>(R.id.bs_btn_yes)
        no = findViewById<Button>(R.id.bs_btn_no)

        // A non-empty list with no IsDefault coupon changes no visibility, so both views keep
        // whatever the layout sets.
        if (mCouponList.size > 0) {
            mCouponList.forEach {
                // Every default coupon is handled in turn, so if several are flagged the last one
                // decides the texts and the values left in payInfo.
                if (it.IsDefault) {
                    findViewById<LinearLayout>(R.id.ll_time_left).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cancel_pay_title).visibility = View.GONE
                    // useCoupon is called for its result and also for its side effect of storing
                    // this coupon and price in payInfo.
                    findViewById<TextView>(R.id.tv_coupon_title).text = String.format(context.getString(R.string.coupon_amount_title), useCoupon(it))
                    val expiredEnd = it.ExpiredEnd
                    // ExpiredEnd is taken as epoch seconds, so milliseconds are divided down
                    // before subtracting. For example, 90061 seconds left splits into 1 day, 1
                    // hour and 1 minute, shown as 01, 01 and 01.
                    val nowSeconds = Calendar.getInstance().timeInMillis / 1000
                    val timeLeftArray = DateUtils.timeLeft(expiredEnd - nowSeconds)

                    findViewById<TextView>(R.id.tv_coupon_time_day).text = DateUtils.formatTime(timeLeftArray.get(0))
                    findViewById<TextView>(R.id.tv_coupon_time_hour).text = DateUtils.formatTime(timeLeftArray.get(1))
                    findViewById<TextView>(R.id.tv_coupon_time_minute).text = DateUtils.formatTime(timeLeftArray.get(2))
                }
            }
        } else {
            //没有优惠券的界面
            findViewById<LinearLayout>(R.id.ll_time_left).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancel_pay_title).visibility = View.VISIBLE
        }
    }

    private fun initEvent() {
        // The listener field is read at click time, so the setters still work if they are called
        // after the dialog is built.
        yes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                yesOnclickListener?.onYesClick()
            }
        })
        no?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                noOnclickListener?.onNoClick()
            }
        })
    }

    /**
     * The window attributes are set after super.show(), once the dialog window has been created
     * and shown.
     */
    override fun show() {
        super.show()

        val window = getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(context.getColor(android.R.color.transparent)))
            window.setDimAmount(0.2f)
            val layoutParams = window.getAttributes()
            // Full width, content height and bottom gravity make the dialog sit along the bottom
            // edge over a 0.2 dim.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            window.setAttributes(layoutParams)
        }
    }

    fun setYesOnclickListener(onYesOnclickListener: onYesOnClickListener) {
        this.yesOnclickListener = onYesOnclickListener
    }

    fun setNoOnclickListener(onNoOnclickListener: onNoOnClickListener) {
        this.noOnclickListener = onNoOnclickListener
    }

    /**
     * 使用优惠券
     */
    private fun useCoupon(selectedCoupon: Coupon): String? {
        // Stays null when CouponUseType matches neither constant, and that null is what gets
        // formatted into the title.
        var info: String? = null
        // This changes the shared PayParams object, not a copy, so the change reaches whoever
        // passed it in.
        payInfo.coupon = selectedCoupon
        payInfo.realPrice = selectedCoupon.DiscountAmount

        val couponUseType = selectedCoupon.CouponUseType
        // Prices are in cents; DiscountAmount is the price after the coupon, so price 1000 and
        // DiscountAmount 700 give the coupon's 300, shown as 3.00 yuan.
        val reduction = payInfo.price - selectedCoupon.DiscountAmount
        // Both coupon types produce the same label: the saving in yuan, with two decimals as in
        // the example above.
        when (couponUseType) {
            PayConstants.COUPON_USE_TYPE_DISCOUNT -> {
                info = FormatLabelUtils.formatRMB(reduction.toFloat() / 100)
            }
            PayConstants.COUPON_USE_TYPE_REDUCTION -> {
                info = FormatLabelUtils.formatRMB(reduction.toFloat() / 100)
            }
        }
        return info
    }

    interface onYesOnClickListener {
        fun onYesClick()
    }

    interface onNoOnClickListener {
        fun onNoClick()
    }
}
