package com.soldator.wechatclear

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.google.android.material.card.MaterialCardView
import com.soldator.wechatclear.View.AnimButton
import com.soldator.wechatclear.model.AppEntry
import com.soldator.wechatclear.permission.SettingsPrefs
import com.soldator.wechatclear.permission.StatusBarUtil
import com.soldator.wechatclear.permission.ThemeUtils
import com.soldator.wechatclear.scan.MainAdapter
import java.text.DecimalFormat
import java.util.HashMap
import java.util.HashSet

class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {

    companion object {
        /**
         * Lives in the companion object, so the selection is shared by every instance of this
         * activity and outlives any one of them. It is cleared only when the action mode is
         * destroyed.
         */
        private val selectedIds: HashSet<Int> = hashSetOf()
        fun getIds(): HashSet<Int> = selectedIds
    }

    private val items: MutableList<Any> = mutableListOf()
    private var hasCache = false
    private var isActionMode = false
    private var actionMode: ActionMode? = null

    private var cache: HashMap<Int, View?>? = null

    private var adapter: MainAdapter?= null

    private var animatable: Animatable? = null


    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false

    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.WariningRed)
        }
        isActionMode = true
        // A second create while a mode is active returns false, which cancels the new mode and
        // keeps the existing one.
        if (actionMode == null) {
            val actView = LayoutInflater.from(this)
                .inflate(R.layout.action_mode_main_layout, null) as ViewGroup
            mode?.setCustomView(actView)
            actionMode = mode
            (findCachedView(R.id.cacheCard) as MaterialCardView).visibility = View.GONE
            (findCachedView(R.id.startQuickClear) as TextView).text = "清理选中项"
            (findCachedView(R.id.fab) as AnimButton).expand()
        } else return false
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Zero is a fully transparent color.
        window.statusBarColor=0
        actionMode = null
        isActionMode = false
        selectedIds.clear()
        adapter?.clearSelection()
        (findCachedView(R.id.cacheCard) as MaterialCardView).visibility = View.VISIBLE
        (findCachedView(R.id.startQuickClear) as TextView).text = "开始快速清理"
        (findCachedView(R.id.fab) as AnimButton).reset()
    }

    private lateinit var darkModeSwitch: Switch

    private var lastTime: Long = 0
    fun getSelectedSize(): Long {
        return lastTime
    }

    /**
     * The pattern "#.00" always gives two decimals. For example, 512 gives "512.00B", 1536 gives
     * "1.50KB", and zero or negative sizes give "0.00MB".
     */
    fun formatSize(size: Long): String {
        val df = DecimalFormat("#.00")
        var fileSizeString = "0.00MB"
        if (size > 0) {
            when {
                size < 1024 -> fileSizeString = df.format(size.toDouble()) + "B"
                size < 1024 * 1024 -> fileSizeString = df.format(size.toDouble() / 1024) + "KB"
                size < 1024 * 1024 * 1024 -> fileSizeString = df.format(size.toDouble() / (1024 * 1024)) + "MB"
                else -> fileSizeString = df.format(size.toDouble() / (1024 * 1024 * 1024)) + "GB"
            }
        }
        return fileSizeString
    }
    fun findCachedView(id: Int): View? {
        if (cache == null) {
            cache = HashMap()
        }
        // Kotlin's getOrPut treats a stored null as absent, so an id that finds no view is looked
        // up again on the next call instead of caching null.
        return cache!!.getOrPut(id) { findViewById<View>(id) }
    }
    /**
     * Long-clicks on rows that are not AppEntry are ignored but still consumed, because the method
     * returns true.
     */
    override fun onItemLongClick(view: View?, position: Int): Boolean {
        if (items[position] is AppEntry) {
            if (actionMode == null) {
                // startSupportActionMode calls onCreateActionMode, which already stores the mode.
                actionMode = startSupportActionMode(this)
            }
            if (items[position] is AppEntry) {
                toggleSelection(position)

            }
        }
        return true
    }

    // Hides the soft keyboard when a touch ends outside the focused view
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            val v = currentFocus
            if (shouldHideKeyboard(v, ev)) {
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This result code is checked whatever the request code was, so request 2 is handled only
        // when the result code is not 1.
        if (resultCode == 1) {
            hasCache = checkCacheAvailable()
            if (!hasCache) {
                val animEmpty = findViewById<ImageView>(R.id.anim_empty)
                animEmpty.visibility = View.VISIBLE
                (animEmpty.drawable as Animatable).start()
            } else {
                val animEmpty = findViewById<ImageView>(R.id.anim_empty)
                animEmpty.visibility = View.GONE
            }
        } else if (requestCode == 2) {
            val sharedPreferences = getSharedPreferences("setting", 0)
            val view: TextView
            val color: Int
            // With the default of 7, positive values show the day count and zero shows a separate
            // message in the warning color. Negative values return early and leave the text
            // unchanged.
            if (sharedPreferences.getInt("day", 7) > 0) {
                (findCachedView(R.id.quickCleanSet) as TextView?)!!.text =
                    "保留最近" + sharedPreferences.getInt("day", 7) + "天的缓存"
                view = (findCachedView(R.id.quickCleanSet) as TextView?)!!
                color = ThemeUtils.getColorFromAttr(R.attr.textSubTitle, this)
            } else {
                if (sharedPreferences.getInt("day", 7) != 0) {
                    return
                }
                (findCachedView(R.id.quickCleanSet) as TextView?)!!.text = "不会保留任何缓存"
                view = (findCachedView(R.id.quickCleanSet) as TextView?)!!
                color = resources.getColor(R.color.WariningRed)
            }
            view.setTextColor(color)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (SettingsPrefs.isFollowSystem(this)) {
            // Any other night-mode value leaves the switch as it is. The switch stays disabled
            // while the theme follows the system.
            when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> darkModeSwitch.isChecked = false
                Configuration.UI_MODE_NIGHT_YES -> darkModeSwitch.isChecked = true
            }
            darkModeSwitch.isEnabled = false
            val activity: Activity = this
            ThemeUtils.applyTheme(activity, true, true)
            StatusBarUtil.applyBarColor(activity, R.attr.bottomToolBar, true)
            applyThemeColors()
        }
    }
}
