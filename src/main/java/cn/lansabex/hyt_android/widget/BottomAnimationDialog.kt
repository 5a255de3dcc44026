/*
 * Shows a full-width bottom sheet for picking one of eight fixed animation options, each drawn as
 * an icon and label in a horizontal list. onCreate builds the KeyValueAttr list, binds it through
 * a BaseQuickAdapter and wires the close and confirm buttons. show() then sizes and positions the
 * window. Tapping an item makes it the single checked entry and redraws the list. The confirm
 * button calls ConfirmCallback.confirm(), which receives no selection and does not dismiss the
 * dialog.
 */
package cn.lansabex.hyt_android.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * callback is invoked on every tap of the confirm button.
 */
class BottomAnimationDialog(context: Context,val callback: ConfirmCallback) : Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_bottom_title_animate)
        // Keys "1" through "8" are unique, and the click handler relies on that to mark exactly
        // one entry. All entries start unchecked, so no item is highlighted until the first tap.
        val list = ArrayList<KeyValueAttr>()
        list.add(
            KeyValueAttr(
                "1",
                "无动画",
                R.mipmap.ic_work_custom_anim_no,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "2",
                "淡入",
                R.mipmap.ic_work_custom_anim_fadein,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "3",
                "淡出",
                R.mipmap.ic_work_custom_anim_fadeout,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "4",
                "旋转",
                R.mipmap.ic_work_custom_anim_ration,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "5",
                "上移入",
                R.mipmap.ic_work_custom_anim_pullin_top,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "6",
                "下移入",
                R.mipmap.ic_work_custom_anim_pullin_bottom,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "7",
                "左移入",
                R.mipmap.ic_work_custom_anim_pullin_left,
                false
            )
        )
        list.add(
            KeyValueAttr(
                "8",
                "右移入",
                R.mipmap.ic_work_custom_anim_pullin_right,
                false
            )
        )
        // The list is horizontal and not reversed, so items run left to right in list order.
        findViewById<RecyclerView>(R.id.titleRecycler).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.titleRecycler).adapter =
            object : BaseQuickAdapter<KeyValueAttr, BaseViewHolder>(R.layout.dialog_component_bottom_title, list) {
                @SuppressLint("UseCompatLoadingForDrawables")
                override fun convert(holder: BaseViewHolder, item: KeyValueAttr) {
                    holder.setText(R.id.tvAttrValue, item.value)
                    // item.icon is a mipmap resource id that Glide loads into ivTop.
                    Glide.with(context).load(item.icon).into(holder.getView<View>(R.id.ivTop) as ImageView)
                    if (item.isCheck) {
                        holder.getView<LinearLayout>(R.id.itemLayout)
                            .setBackgroundResource(R.mipmap.ic_work_anim_bg_check)
                    } else {
                        holder.getView<LinearLayout>(R.id.itemLayout).setBackgroundResource(R.mipmap.ic_work_anim_bg)
                    }
                    // A new listener is set on every bind, and it captures that row's item.
                    holder.itemView.setOnClickListener {
                        val selectKey = item.key
                        // Example: tapping the row with key "3" sets isCheck true on the third
                        // entry and false on the other seven. notifyDataSetChanged then rebinds
                        // every row, so only that row shows the checked background.
                        for (attr in list) {
                            if (selectKey == attr.key) {
                                attr.isCheck = true
                            } else {
                                attr.isCheck = false
                            }
                        }
                        notifyDataSetChanged()
                    }
                }
            }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Closing only dismisses the dialog; the callback is not called.
                dismiss()
            }
        })
        findViewById<ImageView>(R.id.ivSure).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog stays open after confirm unless the callback dismisses it.
                callback.confirm()
            }
        })


    }

    override fun show() {
        // The window settings come after super.show(), which runs onCreate on the first show and
        // makes the window visible.
        super.show()
        //设置宽度为屏宽、位置靠近屏幕底部
        val window = window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A fully transparent background replaces the theme's window background, so only the
        // layout's own drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
    }

    /**
     * key identifies the option, value is its label, icon is a drawable resource id, and isCheck
     * is the mutable selection flag that convert reads.
     */
    data class KeyValueAttr(
        val key: String,
        val value: String,
        val icon: Int,
        var isCheck: Boolean
    ) {
    }

    /**
     * Implemented by the dialog's owner. confirm takes no arguments, so it receives no information
     * about which option is checked.
     */
    interface ConfirmCallback{
        fun confirm()
    }

}
