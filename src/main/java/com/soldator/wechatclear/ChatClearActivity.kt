package com.soldator.wechatclear

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Handler
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.c_2
import androidx.appcompat.view.b_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.soldator.wechatclear.Class.SaveData
import com.soldator.wechatclear.View.AnimButton
import com.soldator.wechatclear.View.PinInputView
import com.soldator.wechatclear.dialog.DislikeDialog
import com.soldator.wechatclear.permission.AnimationHelper
import com.soldator.wechatclear.scan.MainAdapter
import com.dratevio.ad.ExpressAdCallback
import com.dratevio.ad.NativeAdLoader
import java.util.concurrent.ExecutorService

class ChatClearActivity :
    c_2(),
    b_2.a_2,
    MainAdapter.ItemListener {

    companion object {
        // 当前已选中的列表位置
        private var selectedIds = HashSet<Int>()

        fun selectedPositions(): HashSet<Int> {
            return selectedIds
        }
    }

    private var executor: ExecutorService? = null

    private lateinit var headView: View

    private lateinit var darkModeSwitch: Switch

    private lateinit var autoDarkModeSwitch: Switch

    private var actionMode2: b_2? = null

    private var adapter: MainAdapter? = null

    private var firstAd: TTNativeExpressAd? = null

    private var secondAd: TTNativeExpressAd? = null

    private var lastKey: String? = null

    private var lastTime: Long = 0L

    private var actionMode: Animatable? = null

    private var handler: Handler? = null

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private var adShown = false
    private var cacheAdShown = false
    private var cleaned = false
    private var scanDone = false
    private var adRequested = false
    private val items: MutableList<Any> = ArrayList<Any>()
    private val nameList: MutableList<String> = ArrayList<String>()
    private val dataPaths: MutableList<String> = ArrayList<String>()
    private val names: MutableList<String> = ArrayList<String>()
    private val fileList: MutableList<String> = ArrayList<String>()


    private val navigationListener = NavigationView.a_2 { item: MenuItem ->
        val itemId = item.itemId
        if (itemId == R.id.setting) {
            val intent = Intent(
                this@ChatClearActivity,
                SettingActivity::class.java
            )
            this@ChatClearActivity.startActivityForResult(intent, 2)
        } else if (itemId != R.id.feedback) {
            if (itemId == R.id.noad) {
                val intent = Intent(
                    this@ChatClearActivity,
                    MemberActivity::class.java
                )
                this@ChatClearActivity.startActivity(intent)
            } else if (itemId == R.id.helper) {
                val intent = Intent(
                    this@ChatClearActivity,
                    HelpActivity::class.java
                )
                this@ChatClearActivity.startActivity(intent)
            }
        } else {
            val intent = Intent(
                this@ChatClearActivity,
                FeedBackActivity::class.java
            )
            this@ChatClearActivity.startActivity(intent)
        }
        false
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    private fun createAdLoader(
        targetCard: MaterialCardView,
        adContainer: ViewGroup,
        adIndex: Int
    ): NativeAdLoader {
        return NativeAdLoader(this@ChatClearActivity, object : ExpressAdCallback {

            override fun onExpressAdsLoaded(success: Boolean, ads: List<TTNativeExpressAd>?) {
                if (success) {
                    val adToSet = if (adIndex == 0) {
                        firstAd = ads?.get(0)
                        firstAd
                    } else {
                        secondAd = ads?.get(0)
                        secondAd
                    }
                    adToSet?.render()
                    adToSet?.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                        override fun onAdClicked(view: View, type: Int) {}
                        override fun onAdShow(view: View, type: Int) {}

                        override fun onRenderFail(view: View, msg: String, code: Int) {
                            targetCard.visibility = 8
                        }

                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            targetCard.visibility = 0
                            adContainer.removeAllViews()
                            adContainer.addView(view)
                        }
                    })
                    // 广告的不喜欢选项
                    val filterWords = adToSet?.filterWords
                    if (filterWords != null && !filterWords.isEmpty()) {
                        val dislikeDialog =
                            DislikeDialog(this@ChatClearActivity, filterWords)
                        dislikeDialog.listener = object : DislikeDialog.FilterSelectListener {
                            override fun onWordSelected(filterWord: FilterWord) {
                                targetCard.visibility = 8
                            }
                        }
                        adToSet?.setDislikeDialog(dislikeDialog)
                    }
                } else {
                    targetCard.visibility = 8
                }
            }
        })
    }

    private fun circularReveal(view: View, listener: androidx.appcompat.app.b_2) {
        val width = view.width
        val height = view.height
        val max = Math.hypot(width.toDouble(), height.toDouble()).toInt()
        val animator = ViewAnimationUtils.createCircularReveal(
            view,
            width / 2,
            height,
            max.toFloat(),
            0.0f
        )
        animator.setInterpolator(AccelerateInterpolator())
        animator.setDuration(400L)
        animator.start()
        // 动画结束后关闭对话框
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                listener.dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    private fun showPinInput(
        imageView: ImageView,
        pinInput: PinInputView,
        previousBar: TextView,
        currentBar: TextView
    ) {
        if (imageView.visibility == View.VISIBLE && previousBar.visibility == View.VISIBLE) {
            previousBar.visibility = 4
            imageView.visibility = 4
            pinInput.visibility = View.VISIBLE
            currentBar.visibility = View.VISIBLE
        }
    }

    private fun showSnackbar(text: CharSequence) {
        val snackbar = Snackbar.a(
            findViewById<CoordinatorLayout?>(R.id.coordinator_layout),
            text,
            Snackbar.LENGTH_SHORT
        )
        val fab = findViewById<AnimButton?>(R.id.fab)
        snackbar.a(
            if (fab!!.visibility == View.VISIBLE) findViewById<AnimButton>(R.id.fab)
            else findViewById<BottomAppBar>(R.id.appbar)
        ).d()
    }

    private fun shouldHideKeyboard(params: View?, ev: MotionEvent): Boolean {
        if (params is EditText) {
            val location = intArrayOf(0, 0)
            params.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = params.height + top
            val right = params.width + left
            if (ev.x <= left || ev.x >= right || ev.y <= top || ev.y >= bottom) {
                return true
            }
            return false
        } else {
            return false
        }
    }


    private fun toggleSelection(position: Int) {
        if (selectedIds.contains(position)) {
            selectedIds.remove(position)
        } else {
            selectedIds.add(position)
        }
        if (selectedIds.size == 0) {
            val cleanAdapter = adapter
            if (cleanAdapter != null) {
                cleanAdapter.notifyItemChanged(position)
            }
            if (actionMode2 != null) {
                actionMode2!!.c()
            }
        } else {
            val cleanAdapter2 = adapter
            if (cleanAdapter2 != null) {
                cleanAdapter2.notifyItemChanged(position)
            }
        }
    }

    private fun startClean() {
        if (androidx.core.app.a_2.b(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) != 0
        ) {
            androidx.core.app.a_2.a(this, arrayOf<String>(), 0)
            return
        }

        this.loadDataAd()
        val fab = findViewById<AnimButton>(R.id.fab)
        fab.c()
        val dataLayout = findViewById<LinearLayout>(R.id.dataLayout)
        if (dataLayout.visibility != View.VISIBLE) {
            val scannerAnim = findViewById<ImageView>(R.id.scanner_anim)
            val drawable = scannerAnim.drawable
            actionMode = drawable as Animatable
            actionMode!!.start()
            this.startScan()
        } else {
            SaveData.CleanAllData()
            names!!.clear()
            dataPaths!!.clear()
            nameList!!.clear()
            items!!.clear()
            fileList!!.clear()
            adShown = false
            this.startScan()
            val cleanAdapter = adapter
            if (cleanAdapter != null) {
                cleanAdapter.notifyDataSetChanged()
            }
            // 使用动画帮助类切换UI
            AnimationHelper.switchToLoading(
                findViewById<LinearLayout>(R.id.scannerLayout),
                findViewById<LinearLayout>(R.id.dataLayout)
            )
        }
    }

}
