/*
 * Binds a list of coupons into RecyclerView rows that show a title, a usage scope and an expiry
 * date. Taps on each row's use button are forwarded to a listener as the row position. Rows read
 * the list directly by index, so the list must not change without notifying the adapter. The
 * listener is optional and is set after construction; taps before that do nothing.
 */
package com.mivarex.pay.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivarex.pay.R
import com.mivarex.pay.data.bean.PayConstants
import com.mivarex.pay.utils.DateUtils
import com.dalvezo.sdk.data.Coupon

class CouponListAdapter(private val mContext: Context, private val mDataList: List<Coupon>)
    : RecyclerView.Adapter<CouponListAdapter.CouponItemHolder>() {
    private val layoutInflater = LayoutInflater.from(mContext)

    private var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponItemHolder {
        val view = layoutInflater.inflate(R.layout.layout_coupon_item, parent,false)
        return CouponItemHolder(view)
    }

    override fun onBindViewHolder(holder: CouponItemHolder, position: Int) {
        val couponData = mDataList[position]
        holder.couponTitleTv.text = couponData.CouponTitle
        // The platform-wide, partial and other scopes all show the same platform label inside the
        // scope string.
        when (couponData.CouponScopeType) {
            PayConstants.COUPON_SCOPE_TYPE_ALL, PayConstants.COUPON_SCOPE_TYPE_PARTIAL, PayConstants.COUPON_SCOPE_TYPE_OTHER -> holder.couponScopeTv.text = mContext.getString(
                R.string.coupon_use_scope,
                mContext.getString(R.string.coupon_for_platform)
            )
            PayConstants.COUPON_SCOPE_TYPE_SINGLE -> {
                // A single-game coupon names only its first game; when Games is null or empty the
                // scope text is blank.
                if (couponData.Games.isNullOrEmpty()) {
                    holder.couponScopeTv.text = ""
                } else {
                    val appName = couponData.Games[0].AppName
                    holder.couponScopeTv.text = mContext.getString(R.string.coupon_use_scope, appName)
                }
            }
            else -> holder.couponScopeTv.text = ""
        }
        // expiredEnd is in seconds; the formatter takes milliseconds
        holder.couponExpiredEndTv.text = mContext.getString(
            R.string.coupon_expired_end_date,
            DateUtils.formatYMDChinese(couponData.ExpiredEnd * 1000)
        )
        // The lambda captures the position at bind time, and the listener receives that index into
        // the list.
        holder.useBtn.setOnClickListener {
            itemClickListener?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Looks up the four row views once, when the holder is created, so binding only sets text and
     * listeners.
     */
    class CouponItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val couponTitleTv: TextView = view.findViewById(R.id.tv_coupon_title)
        val couponScopeTv: TextView = view.findViewById(R.id.tv_coupon_scope)
        val couponExpiredEndTv: TextView = view.findViewById(R.id.tv_coupon_expired_end)
        val useBtn: TextView = view.findViewById(R.id.btn_use)
    }

    /**
     * Replaces any earlier listener; only one listener is held at a time.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
