package com.soldator.wechatclear

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.soldator.wechatclear.model.AppEntry
import com.soldator.wechatclear.permission.ThemeUtils
import com.soldator.wechatclear.scan.MainAdapter
import com.dratevio.user_module.ToggleFlags

/**
 * This screen restyles its views from theme attributes and routes list clicks either to selection
 * toggling or to a picker activity.
 */
class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {

    private lateinit var headView: View
    /**
     * Rows are of mixed types, so this is typed Any. Click positions index straight into it, so it
     * must stay in the same order as the adapter's list.
     */
    private val items: MutableList<Any> = ArrayList()
    private var lastTime: Long = 0L
    /**
     * This holds the scanner drawable's animation. Null means no animation has been kept, and
     * applyThemeColors then always installs a fresh scanner drawable.
     */
    private var actionMode: Animatable? = null
    private var actionMode2: ActionMode? = null

    companion object {

        /**
         * selectedIds lives in the companion object, so it is shared by every instance of this
         * activity and outlives any one of them. getIds returns this same set rather than a copy,
         * so changes made through it are seen everywhere.
         */
        private val selectedIds = HashSet<Int>()

        fun getIds(): HashSet<Int> {
            return selectedIds;
        }

    }


    /**
     * Every colour is read again from the current theme attributes, so calling this again after a
     * theme change restyles the screen in place. The content view must already be set, or the
     * findViewById lookups return null and the calls fail.
     */
    private fun applyThemeColors() {



        findViewById<CoordinatorLayout>(R.id.coordinator_layout)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<MaterialCardView>(R.id.fileManagerCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<TextView>(R.id.fileManagerTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        findViewById<TextView>(R.id.fileManagerSubTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        findViewById<MaterialCardView>(R.id.fileManagerCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))

        findViewById<MaterialCardView>(R.id.downloadImageCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<TextView>(R.id.downloadImageTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        findViewById<TextView>(R.id.downloadImageSubTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        findViewById<MaterialCardView>(R.id.downloadImageCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))

        findViewById<MaterialCardView>(R.id.downloadVideoCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<TextView>(R.id.downloadVideoTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        findViewById<TextView>(R.id.downloadVideoSubTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        findViewById<MaterialCardView>(R.id.downloadVideoCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))

        findViewById<MaterialCardView>(R.id.loadingCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<MaterialCardView>(R.id.loadingCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))
        findViewById<TextView>(R.id.scanText)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        findViewById<TextView>(R.id.sizeText)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))

        // Reset the scanner animation unless it is currently playing
        if (actionMode == null) {
            findViewById<ImageView>(R.id.scanner_anim).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.anim_scanner)
            )
        }
        if (actionMode != null) {
            // actionMode is a mutable property, so Kotlin cannot smart-cast it after the null
            // check; the non-null assertion repeats that check.
            if (!actionMode!!.isRunning) {
                findViewById<ImageView>(R.id.scanner_anim).setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.anim_scanner)
                )
            }
        }


        findViewById<MaterialCardView>(R.id.adCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))
        findViewById<MaterialCardView>(R.id.dataAdCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))
        findViewById<LinearLayout>(R.id.dataLayout)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<MaterialCardView>(R.id.cleanCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<MaterialCardView>(R.id.cleanCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))
        findViewById<TextView>(R.id.stateText)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        findViewById<TextView>(R.id.sizeText2)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))

        findViewById<MaterialCardView>(R.id.quickCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<MaterialCardView>(R.id.quickCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))
        findViewById<TextView>(R.id.quickClearTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))

        findViewById<View>(R.id.quickCleanCardStroke).setBackgroundColor(
            ThemeUtils.getThemeAttrColor(
                R.attr.stroke,
                this
            )
        )
        findViewById<ImageView>(R.id.quickClearSetIcon)
            .setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_navi_setting)
            )

        val sp = getSharedPreferences("setting", MODE_PRIVATE)
        // "day" defaults to 7 when unset. A positive value shows the retention text with that
        // number, so 3 gives a "keep 3 days" message in the subtitle colour. Zero shows the
        // no-cache message in red. Negative values leave the text and colour as they were.
        if (sp.getInt("day", 7) > 0) {
            findViewById<TextView>(R.id.quickCleanSet).text = "保留最近${sp.getInt("day", 7)}天的缓存"
            findViewById<TextView>(R.id.quickCleanSet).setTextColor(
                ThemeUtils.getThemeAttrColor(
                    R.attr.textSubTitle,
                    this
                )
            )
        } else if (sp.getInt("day", 7) == 0) {
            findViewById<TextView>(R.id.quickCleanSet).text = "不会保留任何缓存"
            findViewById<TextView>(R.id.quickCleanSet).setTextColor(
                resources.getColor(
                    R.color.WariningRed
                )
            )
        }

        findViewById<MaterialCardView>(R.id.cacheCard)
            .setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, this))
        findViewById<MaterialCardView>(R.id.cacheCard)
            .setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, this))
        findViewById<TextView>(R.id.cacheClearTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        findViewById<TextView>(R.id.sizeCacheText)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))

        findViewById<View>(R.id.cacheCleanCardStroke).setBackgroundColor(
            ThemeUtils.getThemeAttrColor(
                R.attr.stroke,
                this
            )
        )

        checkCacheAvailable()

        findViewById<NavigationView>(R.id.navigation_view).itemTextColor
        findViewById<NavigationView>(R.id.navigation_view).background =
            ContextCompat.getDrawable(this, R.drawable.navi_item_background)

        // headView is lateinit, so it must be assigned before applyThemeColors runs. Otherwise
        // Kotlin throws UninitializedPropertyAccessException here.
        headView.findViewById<ImageView>(R.id.notLoginImage).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_user_not_login
            )
        )
        headView.findViewById<TextView>(R.id.notLoginTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        // The VIP button background is picked again from ToggleFlags.isForceUpdate() on every
        // call, so it follows the flag's current value.
        headView.findViewById<TextView>(R.id.vipButton).background = if (ToggleFlags.isForceUpdate()) {
            getDrawable(R.drawable.home_vip_button_background)
        } else {
            getDrawable(R.drawable.home_no_vip_button_background)
        }
        headView.findViewById<EditText>(R.id.userName)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        headView.findViewById<ImageView>(R.id.editBtn).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.ic_edit)
        )
        headView.findViewById<ImageView>(R.id.editDoneBtn).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.ic_done)
        )
        headView.findViewById<ImageView>(R.id.editCancelBtn).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.ic_close)
        )
        headView.findViewById<ImageView>(R.id.userSetBtn).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.ic_navi_setting)
        )

        headView.findViewById<TextView>(R.id.countTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        headView.findViewById<TextView>(R.id.totalSize)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        headView.findViewById<TextView>(R.id.sizeUnit)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        headView.findViewById<TextView>(R.id.totalCleanSize)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        headView.findViewById<TextView>(R.id.cleancount)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
        headView.findViewById<TextView>(R.id.countUnit)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        headView.findViewById<ImageView>(R.id.userRefash).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.ic_refresh)
        )


        // These colour lists are built once per call and shared by the navigation view and the
        // bottom bar below.
        val colorBlack = ColorStateList.valueOf(
            ThemeUtils.getThemeAttrColor(
                R.attr.black,
                this
            )
        )
        val textColor = ColorStateList.valueOf(
            ThemeUtils.getThemeAttrColor(
                R.attr.textTitle,
                this
            )
        )
        val bar = ColorStateList.valueOf(
            ThemeUtils.getThemeAttrColor(
                R.attr.bottomToolBar,
                this
            )
        )

        findViewById<NavigationView>(R.id.navigation_view).itemBackground =
            ContextCompat.getDrawable(this, R.drawable.navi_item_background)
        findViewById<NavigationView>(R.id.navigation_view).itemIconTintList = colorBlack
        findViewById<NavigationView>(R.id.navigation_view).itemTextColor = textColor

        findViewById<BottomAppBar>(R.id.appbar).backgroundTint = bar

        findViewById<BottomAppBar>(R.id.appbar).setNavigationIcon(R.drawable.ic_navi_menu)


    }


    fun setScanStartTime(time: Long) {
        lastTime = time
    }

    // While an action mode is active a click toggles the item; otherwise it opens the picker for the item's tag
    override fun onItemClick(view: View?, position: Int) {
        // A non-null actionMode2 means selection mode is active. In that mode only AppEntry rows
        // toggle, and clicks on other row types are ignored.
        if (actionMode2 != null) {
            if (items[position] is AppEntry) {
                toggleSelection(position)
            }
        } else {
            // Outside selection mode, every clicked row must be an AppEntry. Any other item type
            // in items makes this cast throw ClassCastException.
            val tag = (items[position] as AppEntry).path
            val intent: Intent
            // Only these four tags open the voice picker; every other tag, including unknown ones,
            // opens the image picker.
            if (tag == "QqVoice" || tag == "WeVoice" || tag == "timVoice" || tag == "weWorkVoice") {
                intent = Intent(this, ChoseVoiceActivity::class.java)
            } else {
                intent = Intent(this, ChoseImageActivity::class.java)
            }
            intent.putExtra("tag", tag)
            // The result comes back through onActivityResult with requestCode 1.
            startActivityForResult(intent, 1)
        }
    }
}
