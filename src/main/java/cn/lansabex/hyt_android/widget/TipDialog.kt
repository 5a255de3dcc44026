/*
 * Shows a short message with a confirm button and, unless in onlyTip mode, a cancel button. Every
 * constructor stores its texts first and then calls initView, which inflates the layout and binds
 * the stored title, tip and button text once. Taps reach callers through TipClickListener
 * instances set after construction. show widens the window to three quarters of the screen.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.util.ScreenUtils

class TipDialog : Dialog {

    private var sureClickListener: TipClickListener? = null
    private var cancelClickListener: TipClickListener? = null
    private var title = ""
    private var tip = ""
    /**
     * Read only inside initView during construction. Assigning it later leaves the button
     * unchanged, while setButtonTexts updates the shown text.
     */
    var btnText = "确定"
    private var onlyTip = false
    private lateinit var cancelButton: TextView
    private lateinit var sureButton: TextView

    constructor(context: Context, title: String, content: String, btn: String, onlyTip: Boolean) : super(context) {
        this.btnText = btn
        this.title = content
        this.tip = title
        this.onlyTip = onlyTip
        initView(context)
    }

    constructor(context: Context, title: String) : super(context) {
        this.title = title
        initView(context)
    }

    constructor(context: Context, tip: String, title: String) : super(context) {
        this.title = title
        this.tip = tip
        initView(context)
    }

    /**
     * This and the protected constructor leave title and tip empty, so the title view shows an
     * empty string.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView(context)
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        initView(context)
    }

    /**
     * Initializes the Dialog's title and contentView
     */
    fun initView(context: Context?) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_tip_view, null)
        val window = window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        //禁止弹窗外区域点击某件
        setCanceledOnTouchOutside(false)
        this.cancelButton = view.findViewById(R.id.dialogCancle)
        this.sureButton = view.findViewById(R.id.dialogSure)
        val tvTip = view.findViewById<TextView>(R.id.dialogTvTip)
        val tvTitle = view.findViewById<TextView>(R.id.dialogTvTitle)
        this.sureButton?.text = btnText
        tvTitle.text = title
        // An empty tip keeps whatever text the layout defines for the tip view.
        if (tip.isNotEmpty()) {
            tvTip.text = tip
        }
        sureButton.setOnClickListener {
            // Precondition: setOnSureClickListener must be given a non-null listener before the
            // user taps confirm, because this handler asserts one is set. The confirm tap does not
            // dismiss the dialog by itself.
            sureClickListener!!.onClick()
        }

        // onlyTip mode leaves a single confirm button: the cancel control and divider are hidden
        // and the title is left-aligned.
        if (onlyTip) {
            tvTip.text = tip
            sureButton.text = btnText
            tvTitle.gravity = Gravity.LEFT

            val divider = view.findViewById<View>(R.id.dialogDivider)
            divider.visibility = View.GONE

            val cancel = view.findViewById<TextView>(R.id.dialogCancle)
            cancel.visibility = View.GONE
        }

        cancelButton.setOnClickListener {
            // With no cancel listener the dialog closes itself. With one, only the listener runs
            // and closing is up to it.
            if (cancelClickListener == null) {
                this.dismiss()
            } else {
                cancelClickListener?.onClick()
            }
        }
    }

    fun setButtonTexts(left: String, right: String) {
        this.cancelButton?.text = left
        this.sureButton?.text = right
    }

    fun setOnCancelClickListener(cancelClickListener: TipClickListener?) {
        this.cancelClickListener = cancelClickListener
    }

    fun setOnSureClickListener(sureClickListener: TipClickListener?) {
        this.sureClickListener = sureClickListener
    }

    override fun show() {
        super.show()
        if (window != null) {
            // A 1080px-wide screen, for example, gives an 810px dialog, with height following the
            // content.
            window!!.setLayout(ScreenUtils.getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * 点击事件监听
     */
    interface TipClickListener {
        /**
         * Called with no arguments when the button it is registered for is tapped.
         */
        fun onClick()
    }

}
