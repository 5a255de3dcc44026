/*
 * Lists pictures from the ApiUrls.myPics endpoint in a three-column grid and hands back the one
 * the user taps. The base list activity is given the layout, refresh layout, recycler and item
 * layout ids declared here, and convertItem sizes and fills each cell. A tap puts the picture URL
 * under "url" in one intent, sends it as a broadcast with the gallery selection action, sets it as
 * this activity's result and finishes. Both broadcast receivers and the starting activity
 * therefore get the same URL.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListActivity
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.PhotoGalleryModel
import cn.lansabex.hyt_android.util.ImageLoader
import cn.lansabex.hyt_android.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PhotoGalleryActivity : BaseListActivity<PhotoGalleryModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_photo_gallery
    }

    override fun getApiUrl(): String {
        return ApiUrls.myPics
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.refreshPhoto
    }

    override fun getRecyclerViewId(): Int {
        return R.id.recyclerPhoto
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_photo_gallery
    }

    override fun convertItem(holder: BaseViewHolder, item: PhotoGalleryModel) {
        val margin = ScreenUtils.dp2px(context, 10f)
        val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Square side is the screen width minus four margins, split three ways: a 1080 px screen
        // with a 30 px margin gives (1080 - 120) / 3 = 320 px.
        val width = (ScreenUtils.getScreenWidth(context) - margin * 4) / 3
        lp.width = width
        lp.height = width
        lp.topMargin = margin
        lp.bottomMargin = 0
        // All three branches set half a margin on each side, so neighbouring cells sit one full
        // margin apart whatever column they fall in.
        if (holder.adapterPosition % 3 == 0) {
            lp.rightMargin = margin / 2
            lp.leftMargin = margin / 2
        } else if (holder.adapterPosition % 3 == 1) {
            lp.leftMargin = margin / 2
            lp.rightMargin = margin / 2
        } else if (holder.adapterPosition % 3 == 2) {
            lp.rightMargin = margin / 2
            lp.leftMargin = margin / 2
        }

        ImageLoader.loadImage(context, item.pic, holder.getView<ImageView>(R.id.itemIvPhoto))
        holder.itemView.setOnClickListener {
            // One intent serves as both the broadcast and the activity result, so both carry the
            // same "url" extra.
            val intent = Intent()
            intent.action = "cn.lansabex.hyt_android.select.gallery"
            intent.putExtra("url", item.pic)
            sendBroadcast(intent);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }


    }

    override fun initViews() {
        setTitleText("我的图片");
        // Set before initListView so that the base list setup can use it.
        setNodeName("result");
        initListView();
    }
}
