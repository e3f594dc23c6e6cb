package com.soldator.wechatclear

import android.Manifest
import android.animation.LayoutTransition
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.soldator.wechatclear.Class.CacheCleaner
import com.soldator.wechatclear.Class.SaveData
import com.soldator.wechatclear.View.AnimButton
import com.soldator.wechatclear.View.ViewAnimator
import com.soldator.wechatclear.dialog.AccountSettingsDialog
import com.soldator.wechatclear.dialog.LoginDialog
import com.soldator.wechatclear.model.AppEntry
import com.soldator.wechatclear.scan.MainAdapter
import com.soldator.wechatclear.permission.DialogFactory
import com.soldator.wechatclear.permission.EventLogger
import com.soldator.wechatclear.permission.FileSizeFormatter
import com.soldator.wechatclear.permission.SettingsPrefs
import com.soldator.wechatclear.permission.StatusBarUtil
import com.soldator.wechatclear.permission.ThemeUtils
import com.dratevio.ad.FullScreenVideoAdManager
import com.dratevio.user_module.ToggleFlags
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.pay.CleanRecordRepository
import com.dratevio.user_module.pay.UserSession
import com.dratevio.user_module.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_chat_clear.*
import java.io.File
import java.util.ArrayList

/**
 * Main cleaning screen. It wires the bottom drawer, the navigation header for the user account,
 * the dark-mode switches and the quick-clean retention setting. It also runs the two delete flows,
 * full cache clear and quick clean, on background threads and reports back through main-thread
 * Handlers.
 */
class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {
    private lateinit var headView: View
    private lateinit var darkModeSwitch: Switch
    private lateinit var autoDarkModeSwitch: Switch
    private var mainHandler: Handler? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var adapter: MainAdapter? = null
    private var flag = false
    private var animatable: Animatable? = null
    private var cacheAdShown = false
    private val dataPaths: MutableList<String> = ArrayList()
    private val fileList: MutableList<String> = ArrayList()
    private val names: MutableList<String> = ArrayList()

    private fun setupViews() {
        dataLayout.visibility = View.GONE
        // 底部抽屉
        bottomSheetBehavior = BottomSheetBehavior.from(coordinator_layout.findViewById(R.id.bottom_drawer))
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
        bottomSheetBehavior!!.c(true)

        coordinator_layout.findViewById<View>(R.id.bottom_drawer).setOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
        }
        appbar.setNavigationOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        appbar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_END)
        navigation_view.setNavigationItemSelectedListener(navigationListener)

        // 侧边栏头部
        headView = navigation_view.getHeaderView(0)

        // 布局动画
        val layoutTransition = LayoutTransition()
        // The CHANGING type animates size changes of children. One instance is shared by the
        // loading card and the clean layout.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        loadingCard.layoutTransition = layoutTransition
        cleanLinearLayout.layoutTransition = layoutTransition

        // 用户信息观察
        val userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        userViewModel.userLiveData.observe(this, Observer { user ->
            if (user != null) {
                headView.findViewById<LinearLayout>(R.id.logged).visibility = View.VISIBLE
                headView.findViewById<LinearLayout>(R.id.notLogin).visibility = View.GONE
                headView.findViewById<EditText>(R.id.userName).setText(user.username)
                headView.findViewById<TextView>(R.id.cleancount).text = "" + user.cleanCount
                // This assumes totalCleanSize is non-null. FileSizeFormatter returns the number in
                // slot 0 and the unit in slot 1.
                val sizes: Array<String> = FileSizeFormatter.format(user.totalCleanSize!!)
                headView.findViewById<TextView>(R.id.totalSize).text = sizes[0]
                headView.findViewById<TextView>(R.id.sizeUnit).text = sizes[1]
            } else {
                headView.findViewById<LinearLayout>(R.id.logged).visibility = View.GONE
                headView.findViewById<LinearLayout>(R.id.notLogin).visibility = View.VISIBLE
            }
        })

        // VIP 观察
        userViewModel.vipLiveData.observe(this, Observer { vip ->
            ToggleFlags.forceUpdate = vip?.expirationtime != null && vip.expirationtime!! > System.currentTimeMillis()
            val vipState = if (ToggleFlags.forceUpdate) View.GONE else View.VISIBLE
            adCard.visibility = vipState
            dataAdCard.visibility = vipState
            refresh()
        })

        // 暗色模式
        val aMenu = navigation_view.menu
        val darkModeItem = aMenu.findItem(R.id.darkMode)
        // On Xiaomi devices below Android Q the manual dark-mode item is hidden. The auto item is
        // hidden below Q on every device.
        if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            darkModeItem.isVisible = false
        }
        darkModeSwitch = darkModeItem.actionView.findViewById(R.id.darkMode)
        darkModeSwitch.isChecked = SettingsPrefs.isDarkMode(this)
        darkModeSwitch.isEnabled = !SettingsPrefs.isAutoDarkMode(this)
        darkModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!SettingsPrefs.isAutoDarkMode(this)) {
                // The switch stays disabled from the theme change until the fade ends, roughly 190
                // ms plus 450 ms. This keeps repeated taps from reapplying the theme
                // mid-transition.
                darkModeSwitch.isEnabled = false
                SettingsPrefs.setDarkMode(this, isChecked)
                ThemeUtils.applyTheme(this, true, true)
                StatusBarUtil.setStatusBarColor(this, R.attr.bottomToolBar, true)
                Handler().postDelayed({
                    ViewAnimator.fade(darkModeSwitch).duration(450).onEnd(object : ViewAnimator.EndListener {
                        override fun onEnd() {
                            darkModeSwitch.isEnabled = true
                        }
                    }).start()
                    restartScan()
                }, 190)
            }
        }

        // 自动暗色模式
        val aMenu2 = navigation_view.menu
        val autoDarkModeItem = aMenu2.findItem(R.id.autoDarkMode)
        if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            autoDarkModeItem.isVisible = false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            autoDarkModeItem.isVisible = false
        }
        autoDarkModeSwitch = autoDarkModeItem.actionView.findViewById(R.id.autoDarkMode)
        autoDarkModeSwitch.isChecked = SettingsPrefs.isAutoDarkMode(this)
        autoDarkModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            SettingsPrefs.setAutoDarkMode(this, isChecked)
            ThemeUtils.applyTheme(this, true, true)
            StatusBarUtil.setStatusBarColor(this, R.attr.bottomToolBar, true)
            Handler().postDelayed({
                ViewAnimator.fade(autoDarkModeSwitch).duration(450).onEnd(object : ViewAnimator.EndListener {
                    override fun onEnd() {
                        // Turning auto on makes the manual switch mirror the system setting and
                        // locks it. Turning auto off restores the stored manual preference and
                        // unlocks it.
                        if (isChecked) {
                            darkModeSwitch.isChecked = ThemeUtils.isSystemDarkMode(this@ChatClearActivity)
                            darkModeSwitch.isEnabled = false
                        } else {
                            darkModeSwitch.isChecked = SettingsPrefs.isDarkMode(this@ChatClearActivity)
                            darkModeSwitch.isEnabled = true
                        }
                    }
                }).start()
                restartScan()
            }, 190)
        }

        // 侧边栏用户编辑
        headView.findViewById<EditText>(R.id.userName).isEnabled = false
        headView.findViewById<ImageView>(R.id.editBtn).setOnClickListener {
            headView.findViewById<EditText>(R.id.userName).isEnabled = true
            headView.findViewById<EditText>(R.id.userName).setSelectAllOnFocus(true)
            headView.findViewById<EditText>(R.id.userName).requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.userName), InputMethodManager.SHOW_IMPLICIT)
            headView.findViewById<ImageView>(R.id.editBtn).visibility = View.GONE
            headView.findViewById<ImageView>(R.id.editDoneBtn).visibility = View.VISIBLE
            headView.findViewById<ImageView>(R.id.editCancelBtn).visibility = View.VISIBLE
        }
        headView.findViewById<ImageView>(R.id.editDoneBtn).setOnClickListener {
            // This assumes a logged-in user. The !! throws if userLiveData holds null.
            val user = userViewModel.userLiveData.value!!
            user.username = findViewById<EditText>(R.id.userName).text.toString()
            // The user object was changed in place, so the same value is assigned again only to
            // notify observers.
            userViewModel.userLiveData.value = userViewModel.userLiveData.value
            UserSession.saveUser(this, userViewModel.userLiveData.value!!)
            headView.findViewById<EditText>(R.id.userName).isEnabled = false
            headView.findViewById<EditText>(R.id.userName).setText(userViewModel.userLiveData.value!!.username)
            headView.findViewById<ImageView>(R.id.editBtn).visibility = View.VISIBLE
            headView.findViewById<ImageView>(R.id.editDoneBtn).visibility = View.GONE
            headView.findViewById<ImageView>(R.id.editCancelBtn).visibility = View.GONE
        }
        headView.findViewById<ImageView>(R.id.editCancelBtn).setOnClickListener {
            headView.findViewById<EditText>(R.id.userName).isEnabled = false
            headView.findViewById<EditText>(R.id.userName).setText(userViewModel.userLiveData.value!!.username)
            headView.findViewById<ImageView>(R.id.editBtn).visibility = View.VISIBLE
            headView.findViewById<ImageView>(R.id.editDoneBtn).visibility = View.GONE
            headView.findViewById<ImageView>(R.id.editCancelBtn).visibility = View.GONE
        }
        headView.findViewById<LinearLayout>(R.id.notLogin).setOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
            val dialg = LoginDialog(this)
            dialg.autoLogin = ToggleFlags.forceUpdate
            dialg.show(this)
        }
        headView.findViewById<ImageView>(R.id.userSetBtn).setOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
            AccountSettingsDialog(this).show(this)
        }
        headView.findViewById<ImageView>(R.id.userRefash).setOnClickListener {
            UserManager.initUser(this)
            val refresh = AnimationUtils.loadAnimation(this, R.anim.refresh_anim)
            headView.findViewById<ImageView>(R.id.userRefash).startAnimation(refresh)
        }
        headView.findViewById<TextView>(R.id.vipButton).setOnClickListener {
            val intent = Intent(this, MemberActivity::class.java)
            startActivity(intent)
        }
        fileManagerCard.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                forwardX()
            } else {
                val intent = Intent(this, FileManagerActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }
        downloadImageCard.setOnClickListener {
            // Saving images or videos opens only once isFlagW() is true. Until then a snackbar
            // asks the user to wait for the scan.
            if (!isFlagW()) {
                showSnackbar("等待扫描")
            } else {
                val intent = Intent(this, SaveImageActivity::class.java)
                intent.putExtra("isVideo", false)
                startActivityForResult(intent, 0)
            }
        }
        downloadVideoCard.setOnClickListener {
            if (!isFlagW()) {
                showSnackbar("等待扫描")
            } else {
                val intent = Intent(this, SaveImageActivity::class.java)
                intent.putExtra("isVideo", true)
                startActivityForResult(intent, 0)
            }
        }

        UserSession.initDatabase(this)
        UserManager.initUser(this)

        // 快速清理设置
        val sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The day count defaults to 7 when unset. A stored negative value matches neither branch
        // and leaves the label text as laid out.
        if (sharedPreferences.getInt("day", 7) > 0) {
            quickCleanSet.text = "保留最近" + sharedPreferences.getInt("day", 7) + "天的缓存"
            quickCleanSet.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        } else if (sharedPreferences.getInt("day", 7) == 0) {
            quickCleanSet.text = "不会保留任何缓存"
            quickCleanSet.setTextColor(resources.getColor(R.color.WariningRed))
        }
        quickClearSetIcon.setOnClickListener {
            val items = ArrayList<String>()
            items.add("不保留")
            // Labels are "不保留" followed by "1" to "365", 366 entries in all, which sets maxValue
            // to 366.
            for (i in 1..365) items.add(i.toString())
            val textItems = items.toTypedArray()
            val numberPickerview = LayoutInflater.from(this).inflate(R.layout.number_pick_dialog_layout, null, false)
            val numberPicker = numberPickerview.findViewById<NumberPicker>(R.id.pick)
            numberPicker.displayedValues = textItems
            numberPicker.minValue = 1
            numberPicker.maxValue = textItems.size
            numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // The picker value is offset by one from the stored day count. Stored 0 maps to value
            // 1 ("不保留"), and stored 7 maps to value 8, which displays "7". minValue is 1, so
            // displayedValues[value - 1] is the label shown.
            numberPicker.value = sharedPreferences.getInt("day", 7) + 1
            val numberDialig = DialogFactory.createTwoButtonDialogWithView(this, "设置保留天数", null, "取消", "确定", null, DialogInterface.OnClickListener { dialogInterface, i ->
                if (numberPicker.value == 1) {
                    editor.putInt("day", 0)
                } else {
                    editor.putInt("day", numberPicker.value - 1)
                }
                // commit() writes synchronously, so the getInt reads just below already see the
                // new day count.
                editor.commit()
                if (sharedPreferences.getInt("day", 7) > 0) {
                    quickCleanSet.text = "保留最近" + sharedPreferences.getInt("day", 7) + "天的缓存"
                    quickCleanSet.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
                } else if (sharedPreferences.getInt("day", 7) == 0) {
                    quickCleanSet.text = "不会保留任何缓存"
                    quickCleanSet.setTextColor(resources.getColor(R.color.WariningRed))
                }
            }, numberPickerview).show()
            numberDialig.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
        }

        // 开始扫描按钮
        fab.setText("开始扫描")
        // The full-screen video ad is loaded up front. It is shown only when the user closes a
        // finished clean dialog.
        val videoAdManager = FullScreenVideoAdManager()
        videoAdManager.loadFullScreenVideoAd(this)
        loadCacheAd()

        fab.setOnClickListener {
            forwardP()
        }

        startCacheClear.setOnClickListener { v ->
            val view = LayoutInflater.from(this).inflate(R.layout.delete_cache_diglog_layout, null)
            val deleteSize = view.findViewById<TextView>(R.id.deleteSize)
            val animatableVectorDrawable0 = view.findViewById<ImageView>(R.id.deleteimage)
            val progressBar2 = view.findViewById<ProgressBar>(R.id.progressBar2)
            // The bar's max equals the number of cache entries, and the loop sets progress to i +
            // 1, so it ends exactly full. An empty list gives max 0 and no iterations.
            progressBar2.max = SaveData.getCachePath().size
            val adShow = view.findViewById<MaterialCardView>(R.id.adCard)
            val frame = view.findViewById<FrameLayout>(R.id.adView)
            val closeAd = view.findViewById<ImageView>(R.id.closeAd)
            EventLogger.logBeginCacheClean(this@ChatClearActivity)
            // Not cancelable, so the dialog closes only through closeAd. That button appears after
            // the completion animation ends.
            val deleteDialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
            // The Handler is created on the main thread. Messages sent from the worker thread are
            // therefore handled where the views can be touched.
            val handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg.what == 0) {
                        deleteSize.text = "清理完成"
                        sizeCacheText.text = "可以释放" + formatSize(SaveData.getCacheSize())
                        sizeText2.text = formatSize(SaveData.getTotalSize())
                        // Clearing the entry list after deletion means a later tap finds nothing
                        // to subtract again, and the progress max becomes 0.
                        SaveData.getCachePath().clear()
                        if (SaveData.getCacheSize() > 0) {
                            findViewById<MaterialCardView>(R.id.cleanCard).visibility = View.VISIBLE
                        } else {
                            findViewById<MaterialCardView>(R.id.cleanCard).visibility = View.GONE
                        }
                        val animatable2 = AnimatedVectorDrawableCompat.create(this@ChatClearActivity, R.drawable.anim_clear_done)
                        animatableVectorDrawable0.setImageDrawable(animatable2)
                        animatable2!!.start()
                        animatable2.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable) {
                                super.onAnimationEnd(drawable)
                                closeAd.setOnClickListener {
                                    deleteDialog.dismiss()
                                    videoAdManager.showFullScreenVideoAd(this@ChatClearActivity)
                                }
                                closeAd.visibility = View.VISIBLE
                            }
                        })
                    }
                }
            }
            deleteDialog.show()
            deleteDialog.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
            val animatableVectorDrawable = AnimatedVectorDrawableCompat.create(this, R.drawable.anim_delete)
            animatableVectorDrawable0.setImageDrawable(animatableVectorDrawable)
            animatableVectorDrawable!!.start()
            // The delete animation loops only from Android N. On older versions it plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Restart the delete animation whenever it ends
                animatableVectorDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable) {
                        animatableVectorDrawable.start()
                    }
                })
            }
            Thread(Runnable {
                val message = Message()
                var cleanedSize: Long = 0
                for (i in SaveData.getCachePath().indices) {
                    // Sizes come from the recorded entry size, not the file on disk. They are
                    // deducted whether or not the file still exists or the delete succeeds.
                    SaveData.setCacheSize(SaveData.getCacheSize() - SaveData.getCachePath()[i].size)
                    SaveData.setTotalSize(SaveData.getTotalSize() - SaveData.getCachePath()[i].size)
                    cleanedSize += SaveData.getCachePath()[i].size
                    val file = File(SaveData.getCachePath()[i].path)
                    if (file.exists()) file.delete()
                    progressBar2.progress = i + 1
                }
                // Clean statistics are updated only for a logged-in user. The stored clean record
                // is changed only when one exists for the user's token.
                val user = userViewModel.userLiveData.value
                if (user != null) {
                    val entity = CleanRecordRepository.getCleanRecord(this@ChatClearActivity, user.token)
                    if (entity != null) {
                        entity.totalCleanSize = entity.totalCleanSize!! + cleanedSize
                        entity.cleanCount = entity.cleanCount!! + 1
                        CleanRecordRepository.saveCleanRecord(this@ChatClearActivity, entity)
                    }
                    // Both counters are assumed non-null. For example, a total of 1000 plus a
                    // cleanedSize of 250 becomes 1250, and the count goes up by one per run
                    // regardless of how much was deleted.
                    user.totalCleanSize = user.totalCleanSize!! + cleanedSize
                    user.cleanCount = user.cleanCount!! + 1
                    userViewModel.userLiveData.postValue(user)
                    // postValue is asynchronous, but the same user object was mutated in place.
                    // Reading .value here already carries the new counts.
                    UserSession.saveUser(this@ChatClearActivity, userViewModel.userLiveData.value!!)
                }
                message.what = 0
                handler.obtainMessage()
                handler.sendMessage(message)
            }).start()
        }
        startQuickClear.setOnClickListener {
            val day = getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("day", 7)
            // The warning text depends on the retention days. A value of 0 states that every cache
            // file will be removed.
            val dialog = DialogFactory.createThreeButtonDialog(this, "快速清理", if (day > 0)
                "即将开始快速清理，要继续吗？\n快速清理会保留最近" + day + "天的聊天图片、视频、语音\n清理的内容不可恢复\n请谨慎清理\n按住下面的条目可以单选清理" else
                "即将开始快速清理，要继续吗？\n您设置了不保留，会删除您所有缓存并包括所有的聊天图片、视频、语音\n清理的内容不可恢复\n请谨慎清理\n按住下面的条目可以单选清理", "了解快速清理", "取消", "确定", DialogInterface.OnClickListener { dialog, which ->
                val dialog2 = DialogFactory.createOneButtonDialog(this, "什么是快速清理？", "快速清理是可以帮您自动清理垃圾文件和时间久远的的缓存，保留最近几天的内容，保留的天数您可以在\"设置-快速清理\"里设置您想保留的天数，您也可以选择不保留，这样会清理掉所有缓存文件\n" +
                        "快速清理会删除缓存文件、朋友圈、QQ空间缓存的视频和图片；微信、企业微信、TIM、QQ、的缓存的小视频、图片和聊天语音（不会清理保存的文件和保存的图片视频）\n" +
                        "您如果想指定快速清理的内容，可以在要清理的项目上长按选中，这就可以按照您的要求清理指定项目的缓存", "确定", null).show()
                dialog2.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
            }, null, DialogInterface.OnClickListener { dialog, which ->
                EventLogger.logBeginQuickClean(this@ChatClearActivity)
                // With isPassVerified() true, only the current selection is cleaned. Otherwise
                // every AppEntry position in chatList is added to the shared selection first, so
                // all entries are included.
                val cleanSizeCounter: CacheCleaner = if (isPassVerified()) {
                    CacheCleaner(day, getIds(), chatList)
                } else {
                    for (i in chatList.indices) {
                        if (chatList[i] is AppEntry) {
                            getIds().add(i)
                        }
                    }
                    CacheCleaner(day, getIds(), chatList)
                }
                val view = LayoutInflater.from(this).inflate(R.layout.delete_cache_diglog_layout, null)
                val deleteText = view.findViewById<TextView>(R.id.deleteSize)
                val animatableVectorDrawable0 = view.findViewById<ImageView>(R.id.deleteimage)
                val pb = view.findViewById<ProgressBar>(R.id.progressBar2)
                val closeAd = view.findViewById<ImageView>(R.id.closeAd)
                // The text starts as "正在检索缓存" while the file list is gathered. It changes to
                // "正在清理" once onComplete delivers the final list.
                deleteText.text = "正在检索缓存"
                val deleteDialog2 = DialogFactory.createDefaultDialog(this).d(view).b(false).b()
                val deleteHandler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.what == 0) {
                            // After the clean, the empty-state animation shows only when isFlagX()
                            // is false.
                            setFlagX(isScanning())
                            if (!isFlagX()) {
                                val imageView3 = findViewById<ImageView>(R.id.anim_empty)
                                imageView3.visibility = View.VISIBLE
                                (imageView3.drawable as Animatable).start()
                            } else {
                                findViewById<ImageView>(R.id.anim_empty).visibility = View.GONE
                            }
                            deleteText.text = "清理完成"
                            sizeCacheText.text = "可以释放" + formatSize(SaveData.getCacheSize())
                            val animatable2 = AnimatedVectorDrawableCompat.create(this@ChatClearActivity, R.drawable.anim_clear_done)
                            animatableVectorDrawable0.setImageDrawable(animatable2)
                            animatable2!!.start()
                            animatable2.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                                override fun onAnimationEnd(drawable: Drawable) {
                                    super.onAnimationEnd(drawable)
                                    closeAd.setOnClickListener {
                                        deleteDialog2.dismiss()
                                        videoAdManager.showFullScreenVideoAd(this@ChatClearActivity)
                                    }
                                    closeAd.visibility = View.VISIBLE
                                }
                            })
                            if (actionMode != null) actionMode!!.c()
                        }
                    }
                }
                // The width is set to 350 dp, converted to pixels. The attributes are applied
                // again after show() so the shown window uses that width.
                val params = deleteDialog2.window!!.attributes
                params.width = dp2px(this, 350f)
                deleteDialog2.show()
                deleteDialog2.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
                deleteDialog2.window!!.attributes = params
                val animatableVectorDrawable = AnimatedVectorDrawableCompat.create(this@ChatClearActivity, R.drawable.anim_delete)
                animatableVectorDrawable0.setImageDrawable(animatableVectorDrawable)
                animatableVectorDrawable!!.start()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Restart the delete animation whenever it ends
                    animatableVectorDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            animatableVectorDrawable.start()
                        }
                    })
                }
                // The progress max is set only when the final list arrives, because its size is
                // not known before the cleaner finishes.
                cleanSizeCounter.setCallback(object : CacheCleaner.CleanCallback() {
                    override fun onComplete(finalFileList: ArrayList<String>) {
                        pb.max = finalFileList.size
                        deleteText.text = "正在清理"
                        Thread(Runnable {
                            val message = Message()
                            var cleanedSize: Long = 0
                            // Each file's length is read before it is deleted. Reading it after
                            // deletion would give 0.
                            for (i in finalFileList.indices) {
                                val file = File(finalFileList[i])
                                // File.length() returns 0 for a file that does not exist. Missing
                                // files therefore reduce no totals and add nothing to cleanedSize.
                                cleanSizeCounter.cleanedSize = cleanSizeCounter.cleanedSize - file.length()
                                SaveData.setTotalSize(SaveData.getTotalSize() - file.length())
                                cleanedSize += file.length()
                                if (file.exists()) file.delete()
                                pb.progress = i + 1
                            }
                            val user = userViewModel.userLiveData.value
                            if (user != null) {
                                val entity = CleanRecordRepository.getCleanRecord(this@ChatClearActivity, user.token)
                                if (entity != null) {
                                    entity.totalCleanSize = entity.totalCleanSize!! + cleanedSize
                                    entity.cleanCount = entity.cleanCount!! + 1
                                    CleanRecordRepository.saveCleanRecord(this@ChatClearActivity, entity)
                                }
                                // This applies the same per-user accounting as the full cache
                                // clear. An empty final list still adds one to cleanCount with a
                                // size of 0.
                                user.totalCleanSize = user.totalCleanSize!! + cleanedSize
                                user.cleanCount = user.cleanCount!! + 1
                                userViewModel.userLiveData.postValue(user)
                                UserSession.saveUser(this@ChatClearActivity, userViewModel.userLiveData.value!!)
                            }
                            message.what = 0
                            deleteHandler.obtainMessage()
                            deleteHandler.sendMessage(message)
                        }).start()
                    }
                })
            })
            dialog.show().window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
        }
    }

    companion object {
        /**
         * The selection is held in selectedIds, which is shared through the companion object.
         * Additions made during quick clean stay in the returned list.
         */
        fun getIds() = selectedIds
    }
}
