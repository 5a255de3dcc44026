/*
 * The ViewPager2 leads: an item tap only moves the pager, and the selection marks follow its page
 * callback, so a swipe and a tap end up alike. setViewPager must be called after the items are
 * added, since it attaches listeners only to the children present then. The listener should be set
 * before it, to hear the initial selection.
 */
package cn.lansabex.hyt_android.widget.bottomtabview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * Tab bar over a ViewPager2; its children are BottomBarItems, one per page. A tap on an item turns
 * to its page; whenever the page changes, that page's item is marked and the listener is told.
 */
class BottomBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var viewPager: ViewPager2? = null
    private var smoothScroll = true
    private var onItemSelectedListener: OnItemSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setSmoothScroll(smoothScroll: Boolean) {
        this.smoothScroll = smoothScroll
    }

    fun setViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
        for (i in 0 until childCount) {
            // Each listener captures its own index, so item i turns to page i.
            getBottomItem(i).setOnClickListener {
                viewPager.setCurrentItem(i, smoothScroll)
            }
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectItem(position)
            }
        })
        // Marks the current page right away, because the callback fires only on later changes.
        selectItem(viewPager.currentItem)
    }

    private fun selectItem(position: Int) {
        // A page with no matching item leaves the marks unchanged and tells no one.
        if (position >= childCount) return
        for (i in 0 until childCount) {
            // Exactly one item ends up selected, and BottomBarItem recolours itself.
            getBottomItem(i).isSelected = i == position
        }
        val item = getBottomItem(position)
        onItemSelectedListener?.onItemSelected(item, item.id, position)
    }

    fun getBottomItem(position: Int): BottomBarItem {
        // Every child must be a BottomBarItem, or this cast throws.
        return getChildAt(position) as BottomBarItem
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.onItemSelectedListener = listener
    }

    interface OnItemSelectedListener {
        fun onItemSelected(bottomBarItem: BottomBarItem, itemId: Int, position: Int)
    }
}
