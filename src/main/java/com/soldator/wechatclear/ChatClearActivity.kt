/*
 * Runs the main cleaning screen. A scan fills size totals in SaveData, the results become a list
 * of group headers and AppEntry rows, and two flows delete files on worker threads. A scan is a
 * chain of main-thread Handler messages: 0 when the cache folders are done, 1 when the account
 * folder lists are ready, which starts an executor of ScanTasks, 3 repeatedly while those tasks
 * run, and 2 when they have all ended and the list is built. The static selectedIds set holds list
 * positions chosen in action mode, and quick clean reads it, so list rebuilds and the selection
 * must stay in step. A PIN or fingerprint lock dialog comes before a version check, and theme
 * switches restyle the views in place through applyThemeColors.
 */
package com.soldator.wechatclear

import android.Manifest
import android.animation.Animator
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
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
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.crypto.util.AesCrypt
import com.dratevio.ad.ExpressAdCallback
import com.dratevio.ad.FullScreenVideoAdManager
import com.dratevio.ad.NativeAdLoader
import com.dratevio.user_module.NDKEncode
import com.dratevio.user_module.ToggleFlags
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.UuidStore
import com.dratevio.user_module.pay.DeviceIdHelper
import com.dratevio.user_module.pay.CleanRecordRepository
import com.dratevio.user_module.pay.HttpClient
import com.dratevio.user_module.pay.UserSession
import com.dratevio.user_module.viewmodel.UserViewModel
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.soldator.wechatclear.Class.CacheCleaner
import com.soldator.wechatclear.Class.CachePathConfig
import com.soldator.wechatclear.Class.SaveData
import com.soldator.wechatclear.View.AnimButton
import com.soldator.wechatclear.View.PinInputView
import com.soldator.wechatclear.View.ViewAnimator
import com.soldator.wechatclear.dialog.AccountSettingsDialog
import com.soldator.wechatclear.dialog.DislikeDialog
import com.soldator.wechatclear.dialog.LoginDialog
import com.soldator.wechatclear.model.AppEntry
import com.soldator.wechatclear.model.FolderItem
import com.soldator.wechatclear.permission.AnimationHelper
import com.soldator.wechatclear.permission.ApkDownloader
import com.soldator.wechatclear.permission.DialogFactory
import com.soldator.wechatclear.permission.EventLogger
import com.soldator.wechatclear.permission.FileSizeFormatter
import com.soldator.wechatclear.permission.Md5Util
import com.soldator.wechatclear.permission.ScanTasks
import com.soldator.wechatclear.permission.SettingsPrefs
import com.soldator.wechatclear.permission.StatusBarUtil
import com.soldator.wechatclear.permission.ThemeUtils
import com.soldator.wechatclear.scan.MainAdapter
import java.io.File
import java.security.GeneralSecurityException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

/**
 * Main cleaning screen. It wires the bottom drawer, the navigation header for the user account,
 * the dark-mode switches and the quick-clean retention setting. It also runs the two delete flows,
 * full cache clear and quick clean, on background threads and reports back through main-thread
 * Handlers.
 *
 * This screen restyles its views from theme attributes and routes list clicks either to selection
 * toggling or to a picker activity.
 */
class ChatClearActivity :
    AppCompatActivity(),
    ActionMode.Callback,
    MainAdapter.ItemListener {

    /**
     * Holds the selected positions in a static set, so every instance of this screen shares one
     * selection. The accessors below hand out that set itself, so callers change the shared
     * selection directly.
     */
    companion object {
        // 当前已选中的列表位置
        private val selectedIds = HashSet<Int>()

        /**
         * selectedPositions, getIds and getSelectedIds all return the same set object. The
         * quick-clean flow and handler message 0 reach it through getIds.
         */
        fun selectedPositions(): HashSet<Int> {
            return selectedIds
        }

        fun getIds(): HashSet<Int> {
            return selectedIds;
        }

        fun getSelectedIds(): HashSet<Int> {
            return selectedIds
        }
    }

    /**
     * Created only when handler message 1 starts the per-folder scan tasks, so it is null before
     * the first scan. The poller thread watches isTerminated to know when to send message 2, and
     * onKeyDown uses shutdownNow to stop a scan that is still running.
     */
    private var executor: ExecutorService? = null

    /**
     * Header of the navigation drawer, assigned in setupViews. updateHeader and applyThemeColors
     * read it, so they must not run before setupViews; a lateinit property throws if it is read
     * before it is set.
     */
    private lateinit var headView: View

    /**
     * Manual dark mode switch taken from a drawer menu item's action view. It is disabled whenever
     * auto dark mode is on, and also for a moment while a theme change fades in.
     */
    private lateinit var darkModeSwitch: Switch

    /**
     * Its checked state is the stored auto dark mode flag. Toggling it reapplies the theme and
     * then sets both the checked and the enabled state of the manual switch.
     */
    private lateinit var autoDarkModeSwitch: Switch

    /**
     * Non-null exactly while selection mode is open: onCreateActionMode sets it and
     * onDestroyActionMode clears it. onItemClick, toggleSelection, quick clean and onKeyDown test
     * it to choose between selection behaviour and normal behaviour.
     */
    private var actionMode: ActionMode? = null

    /**
     * Created when handler message 2 arrives at the end of a scan. Every call through it uses ?.
     * or a null check because it stays null until the first scan has finished.
     */
    private var adapter: MainAdapter? = null

    /**
     * Express ad shown in the cache card; the loader with index 0 stores it here and onDestroy
     * destroys it.
     */
    private var firstAd: TTNativeExpressAd? = null

    /**
     * Express ad shown in the data card; the loader with any index other than 0 stores it here and
     * onDestroy destroys it.
     */
    private var secondAd: TTNativeExpressAd? = null

    /**
     * Value decrypted in checkUpdate and passed to HttpClient.getVersionInfo. If decryption throws
     * GeneralSecurityException it keeps its previous value, which is null on the first call.
     */
    private var lastKey: String? = null

    /**
     * Time in milliseconds of the last cancel press on the lock dialog, used for the two-second
     * double-press exit.
     */
    private var lastTime: Long = 0L

    /**
     * Scanner drawable started by startClean or by the permission result. applyThemeColors
     * replaces the scanner image only when this is null or not running, so a theme change does not
     * cut off a scan animation in progress.
     */
    private var anim: Animatable? = null

    /**
     * Main-thread handler for scan messages 0 to 3. It is assigned at the end of onCreate, and
     * startScan dereferences it with !!, so no scan may start before onCreate has finished.
     */
    private var handler: Handler? = null

    /**
     * Behaviour of the bottom drawer. setupViews makes it hideable and starts it hidden; the app
     * bar's navigation icon expands it and onKeyDown hides it first on back.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * Reset to false whenever a rescan discards the old results.
     */
    private var adShown = false
    private var cacheAdShown = false
    private var cleaned = false
    /**
     * Set by handler message 2. The image and video download cards open their screens only once
     * this is true; before that they show a wait snackbar.
     */
    private var scanDone = false
    private var adRequested = false
    private var scanRunning = false
    private var flag = false
    private var flagY = false
    private var loading = false
    /**
     * Last result of checkCacheAvailable. The empty-state animation plays when it is false.
     */
    private var hasCache = false
    /**
     * Mirrors whether an action mode is open. Quick clean uses it to clean either the selected
     * positions or every AppEntry row.
     */
    private var isActionMode = false
    private var cleanState = false
    private var mainHandler: Handler? = null
    /**
     * Created lazily by findCachedView and maps view ids to the views found for them.
     */
    private var cache: HashMap<Int, View?>? = null
    /**
     * Adapter data: FolderItem headers mixed with AppEntry rows, rebuilt by checkCacheAvailable.
     * selectedIds stores indexes into this list, so a rebuild changes which rows those indexes
     * point to.
     */
    private val mutableList: MutableList<Any> = ArrayList()
    /**
     * Paths of account folders whose names are longer than 24 characters, collected in startScan
     * and handed to the sns, image, voice, video and download ScanTasks by handler message 1.
     */
    private val nameList: MutableList<String> = ArrayList<String>()
    /**
     * Paths of digit-named account folders found under the two folders checked after the nameList
     * folders; the input of every createQqScanThread task.
     */
    private val groupList: MutableList<String> = ArrayList<String>()
    /**
     * Paths of digit-named folders under the fifth root that startScan checks; the input of every
     * createTimScanThread task.
     */
    private val pathList: MutableList<String> = ArrayList<String>()
    /**
     * Names, not full paths, of digit-named folders under the filecache folder. In this code the
     * list is only filled and cleared.
     */
    private val fileList: MutableList<String> = ArrayList<String>()


    /**
     * Routes drawer clicks. The setting item opens SettingActivity with request code 2, so
     * onActivityResult can refresh the retention label. Feedback, noad and helper open their
     * screens, and any other id does nothing. Returning false tells NavigationView not to show the
     * item as selected.
     */
    private val navigationListener = NavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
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

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
     * example, 350 dp at density 2.75 gives 962.5 + 0.5 = 963 px. Only positive values are passed
     * here.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    /**
     * Builds a loader whose callback stores the first returned ad in firstAd when adIndex is 0 and
     * in secondAd otherwise, then renders it. targetCard is shown only when rendering succeeds. It
     * is hidden when loading fails, when rendering fails, or when the user picks a dislike reason,
     * so a failed ad leaves no empty card.
     */
    private fun createAdLoader(
        targetCard: MaterialCardView,
        adContainer: ViewGroup,
        adIndex: Int
    ): NativeAdLoader {
        return NativeAdLoader(this@ChatClearActivity, object : ExpressAdCallback {

            override fun onExpressAdsLoaded(success: Boolean, ads: List<TTNativeExpressAd>?) {
                if (success) {
                    // With a null ads list the chosen ad becomes null. Every ?. call below is then
                    // skipped and the card keeps its current visibility.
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
                            targetCard.visibility = View.GONE
                        }

                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            targetCard.visibility = View.VISIBLE
                            // The container is cleared first, so a newly rendered ad replaces the
                            // previous view instead of being added next to it.
                            adContainer.removeAllViews()
                            adContainer.addView(view)
                        }
                    })
                    // 广告的不喜欢选项
                    val filterWords = adToSet?.filterWords
                    // A DislikeDialog is attached only when the ad offers filter words. Picking
                    // any word hides the card, whichever word it is.
                    if (filterWords != null && !filterWords.isEmpty()) {
                        val dislikeDialog =
                            DislikeDialog(this@ChatClearActivity, filterWords)
                        dislikeDialog.listener = object : DislikeDialog.FilterSelectListener {
                            override fun onWordSelected(filterWord: FilterWord) {
                                targetCard.visibility = View.GONE
                            }
                        }
                        adToSet?.setDislikeDialog(dislikeDialog)
                    }
                } else {
                    targetCard.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Hides view with a shrinking circle centred on the middle of its bottom edge, then dismisses
     * the dialog when the animation ends. The start radius is the diagonal, so at first the circle
     * covers the whole view. For example, a 1080 by 1920 view gives hypot of about 2202.9, which
     * truncates to 2202. The listener is added after start() but long before the 400 ms run ends,
     * so onAnimationEnd still fires.
     */
    private fun circularReveal(view: View, dialog: AlertDialog) {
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
                dialog.dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Swaps the fingerprint prompt for the PIN pad. It acts only while both the fingerprint icon
     * and its text are visible. The switch button and both lockout errors can call it, and every
     * call after the first does nothing.
     */
    private fun showPinInput(
        imageView: ImageView,
        pinInput: PinInputView,
        previousBar: TextView,
        currentBar: TextView
    ) {
        if (imageView.visibility == View.VISIBLE && previousBar.visibility == View.VISIBLE) {
            previousBar.visibility = View.INVISIBLE
            imageView.visibility = View.INVISIBLE
            pinInput.visibility = View.VISIBLE
            currentBar.visibility = View.VISIBLE
        }
    }

    /**
     * The snackbar is anchored above the FAB while the FAB is visible and above the bottom app bar
     * otherwise, so it covers neither of them.
     */
    private fun showSnackbar(text: CharSequence) {
        val snackbar = Snackbar.make(
            findViewById<CoordinatorLayout?>(R.id.coordinator_layout),
            text,
            Snackbar.LENGTH_SHORT
        )
        val fab = findViewById<AnimButton?>(R.id.fab)
        snackbar.setAnchorView(
            if (fab!!.visibility == View.VISIBLE) findViewById<AnimButton>(R.id.fab)
            else findViewById<BottomAppBar>(R.id.appbar)
        ).show()
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in window coordinates. A touch exactly on an edge counts as outside because the
     * tests use <= and >=. Any other focused view, or none, returns false.
     */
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


    /**
     * Flips the position in the shared selection and redraws only that row. When the last selected
     * row is removed the action mode is finished, and onDestroyActionMode then clears the rest of
     * the selection state.
     */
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
            if (actionMode != null) {
                actionMode!!.finish()
            }
        } else {
            val cleanAdapter = adapter
            if (cleanAdapter != null) {
                cleanAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Called by the FAB. Without the storage permission it only requests it with request code 0
     * and returns; onRequestPermissionsResult then starts the same scan. With the permission it
     * requests a new data ad and plays the FAB animation. The first scan starts the scanner
     * animation. A rescan, recognised by the result layout already being visible, first clears the
     * old results and switches back to the loading layout.
     */
    private fun startClean() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            return
        }

        this.loadDataAd()
        val fab = findViewById<AnimButton>(R.id.fab)
        fab.playAnimation()
        val dataLayout = findViewById<LinearLayout>(R.id.dataLayout)
        if (dataLayout.visibility != View.VISIBLE) {
            val scannerAnim = findViewById<ImageView>(R.id.scanner_anim)
            val drawable = scannerAnim.drawable
            anim = drawable as Animatable
            anim!!.start()
            this.startScan()
        } else {
            // SaveData and all four folder lists are emptied before startScan, so the new scan
            // does not begin from the previous totals or paths.
            SaveData.CleanAllData()
            groupList!!.clear()
            pathList!!.clear()
            nameList!!.clear()
            mutableList!!.clear()
            fileList!!.clear()
            adShown = false
            this.startScan()
            val cleanAdapter = adapter
            if (cleanAdapter != null) {
                // The list was emptied above, so the adapter is told at once and stops showing
                // rows that no longer exist.
                cleanAdapter.notifyDataSetChanged()
            }
            // 使用动画帮助类切换UI
            AnimationHelper.INSTANCE.switchToLoading(
                findViewById<LinearLayout>(R.id.scannerLayout),
                findViewById<LinearLayout>(R.id.dataLayout)
            )
        }
    }

    // Scans the cache folders (handler message 0), then collects the WeChat, QQ, Tim and
    // WeChat Work account folders and reports back (handler message 1).
    private fun startScan() {
        // Every scan resets the size label to 0.00MB at normal scale and shows the scanning text
        // before the worker thread starts.
        cacheAdShown = true
        cleaned = false
        findViewById<TextView>(R.id.sizeText).text = "0.00MB"
        findViewById<TextView>(R.id.sizeText).scaleX = 1.0f
        findViewById<TextView>(R.id.sizeText).scaleY = 1.0f
        findViewById<TextView>(R.id.sizeText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scanText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scanText).text = "正在扫描缓存"
        // A new empty-state drawable is set so its animation can play from the start if the new
        // scan finds nothing.
        findViewById<ImageView>(R.id.anim_empty)
            .setImageDrawable(AnimatedVectorDrawableCompat.create(this, R.drawable.anim_empty))
        Thread(object : Runnable {
            override fun run() {
                val cachePathConfig: CachePathConfig = CachePathConfig(this@ChatClearActivity)
                // Each configured cache path goes to ScanEngine.scanner with the type cache.
                // Message 0 then updates the cache size label on the main thread while the account
                // folders are being collected.
                for (i in 0 until cachePathConfig.paths.size) {
                    ScanEngine.scanner(cachePathConfig.paths.get(i), "cache")
                }
                var msg: Message = Message()
                msg.what = 0
                handler!!.obtainMessage()
                handler!!.sendMessage(msg)
                val file: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/")
                val file2: File = File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/")
                val file3: File = File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/cache/")
                val file4: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/WeixinWork/MicroMsg/")
                // Under these four roots an account folder is a directory whose name is longer
                // than 24 characters, so a name of exactly 24 characters is skipped. A missing
                // root, or a listFiles() call that returns null because the folder cannot be read,
                // adds nothing.
                if (file.exists()) {
                    val listFiles: Array<File>? = file.listFiles()
                    if (listFiles != null) {
                        for (file5 in listFiles) {
                            if (file5.isDirectory() && file5.name.length > 24) {
                                nameList.add(file5.path)
                            }
                        }
                    }
                }
                if (file2.exists()) {
                    val listFiles2: Array<File>? = file2.listFiles()
                    if (listFiles2 != null) {
                        for (file6 in listFiles2) {
                            if (file6.isDirectory() && file6.name.length > 24) {
                                nameList.add(file6.path)
                            }
                        }
                    }
                }
                if (file3.exists()) {
                    val listFiles3: Array<File>? = file3.listFiles()
                    if (listFiles3 != null) {
                        for (file7 in listFiles3) {
                            if (file7.isDirectory() && file7.name.length > 24) {
                                nameList.add(file7.path)
                            }
                        }
                    }
                }
                if (file4.exists()) {
                    val listFiles4: Array<File>? = file4.listFiles()
                    if (listFiles4 != null) {
                        for (file8 in listFiles4) {
                            if (file8.isDirectory() && file8.name.length > 24) {
                                nameList.add(file8.path)
                            }
                        }
                    }
                }
                val file9: File = File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/")
                val file10: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MobileQQ/")
                if (file9.exists()) {
                    val listFiles5: Array<File>? = file9.listFiles()
                    if (listFiles5 != null) {
                        for (file11 in listFiles5) {
                            // Here an account folder is a directory whose whole name is digits.
                            // matches() needs the full name to fit, so 12345 is taken and 12345a
                            // is not.
                            val pattern = Pattern.compile("[0-9]*")
                            if (file11.isDirectory() && pattern.matcher(file11.name).matches()) {
                                groupList.add(file11.path)
                            }
                        }
                    }
                }
                if (file10.exists()) {
                    val listFiles6: Array<File>? = file10.listFiles()
                    if (listFiles6 != null) {
                        for (file12 in listFiles6) {
                            val pattern = Pattern.compile("[0-9]*")
                            if (file12.isDirectory() && pattern.matcher(file12.name).matches()) {
                                groupList.add(file12.path)
                            }
                        }
                    }
                }
                val file13: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/Tim/")
                if (file13.exists()) {
                    val listFiles7: Array<File>? = file13.listFiles()
                    if (listFiles7 != null) {
                        for (file14 in listFiles7) {
                            val pattern = Pattern.compile("[0-9]*")
                            if (file14.isDirectory() && pattern.matcher(file14.name).matches()) {
                                pathList.add(file14.path)
                            }
                        }
                    }
                }
                val file15 =
                    File(Environment.getExternalStorageDirectory().getPath() + "/tencent/WeixinWork/filecache")
                if (file15.exists()) {
                    val listFiles8: Array<File>? = file15.listFiles()
                    if (listFiles8 != null) {
                        for (file16 in listFiles8) {
                            val pattern = Pattern.compile("[0-9]*")
                            if (file16.isDirectory() && pattern.matcher(file16.name).matches()) {
                                // Only the folder name is stored here, unlike the other three
                                // lists, which store full paths.
                                fileList.add(file16.name)
                            }
                        }
                    }
                }
                try {
                    // The half-second pause comes before message 1 on every scan. An interrupt
                    // only prints the trace, and the message is still sent.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                msg = Message()
                // Message 1 makes the main handler start the per-folder scan tasks that read the
                // four lists filled above.
                msg.what = 1
                handler!!.obtainMessage()
                handler!!.sendMessage(msg)
            }
        }).start()

    }

    /**
     * Wires every view and listener of the screen once, from onCreate: drawer, user header, dark
     * mode switches, feature cards, quick-clean retention, ads and the two clean flows. It assigns
     * headView and the two switches, so it must run before any code that uses them.
     */
    private fun setupViews() {
        val dataLayout = findViewById<LinearLayout>(R.id.dataLayout)
        val coordinator_layout = findViewById<CoordinatorLayout>(R.id.coordinator_layout)
        val appbar = findViewById<BottomAppBar>(R.id.appbar)
        val navigation_view = findViewById<NavigationView>(R.id.navigation_view)
        val loadingCard = findViewById<MaterialCardView>(R.id.loadingCard)
        val cleanLinearLayout = findViewById<LinearLayout>(R.id.cleanLinearLayout)
        val adCard = findViewById<MaterialCardView>(R.id.adCard)
        val dataAdCard = findViewById<MaterialCardView>(R.id.dataAdCard)
        val fileManagerCard = findViewById<MaterialCardView>(R.id.fileManagerCard)
        val downloadImageCard = findViewById<MaterialCardView>(R.id.downloadImageCard)
        val downloadVideoCard = findViewById<MaterialCardView>(R.id.downloadVideoCard)
        val quickCleanSet = findViewById<TextView>(R.id.quickCleanSet)
        val quickClearSetIcon = findViewById<ImageView>(R.id.quickClearSetIcon)
        val fab = findViewById<AnimButton>(R.id.fab)
        val startCacheClear = findViewById<TextView>(R.id.startCacheClear)
        val sizeCacheText = findViewById<TextView>(R.id.sizeCacheText)
        val sizeText2 = findViewById<TextView>(R.id.sizeText2)
        val startQuickClear = findViewById<TextView>(R.id.startQuickClear)
        // The result layout starts hidden. startClean and onRequestPermissionsResult use its
        // visibility to tell a first scan from a rescan.
        dataLayout.visibility = View.GONE
        // 底部抽屉
        bottomSheetBehavior = BottomSheetBehavior.from(coordinator_layout.findViewById(R.id.bottom_drawer))
        // The drawer starts hidden. Tapping the drawer itself hides it again, and the app bar's
        // navigation icon expands it.
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
        bottomSheetBehavior!!.setHideable(true)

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
        // Only CHANGING is enabled, so size changes inside the two containers animate. Both
        // containers share this one LayoutTransition object.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        loadingCard.layoutTransition = layoutTransition
        cleanLinearLayout.layoutTransition = layoutTransition

        // 用户信息观察
        val userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Each new user value redraws the header, and a null user shows the not-logged-in panel.
        // For a logged-in user totalCleanSize is asserted non-null.
        userViewModel.userLiveData.observe(this, Observer { user ->
            if (user != null) {
                headView.findViewById<LinearLayout>(R.id.logged).visibility = View.VISIBLE
                headView.findViewById<LinearLayout>(R.id.notLogin).visibility = View.GONE
                headView.findViewById<EditText>(R.id.userName).setText(user.username)
                headView.findViewById<TextView>(R.id.cleancount).text = "" + user.cleanCount
                // FileSizeFormatter.formatSize returns the number and its unit as two strings,
                // which go into two separate views.
                val sizes: Array<String> = FileSizeFormatter.formatSize(user.totalCleanSize!!)
                headView.findViewById<TextView>(R.id.totalSize).text = sizes[0]
                headView.findViewById<TextView>(R.id.sizeUnit).text = sizes[1]
            } else {
                headView.findViewById<LinearLayout>(R.id.logged).visibility = View.GONE
                headView.findViewById<LinearLayout>(R.id.notLogin).visibility = View.VISIBLE
            }
        })

        // VIP 观察
        userViewModel.vipLiveData.observe(this, Observer { vip ->
            ToggleFlags.setForceUpdate(vip?.expirationtime != null && vip.expirationtime!! > System.currentTimeMillis())
            // ToggleFlags.setForceUpdate has just been set to whether the membership's
            // expirationtime is later than now; a null membership or a null time counts as not
            // active. While it is set, both ad cards are hidden. refresh then redraws the header
            // and the list.
            val vipState = if (ToggleFlags.isForceUpdate()) View.GONE else View.VISIBLE
            adCard.visibility = vipState
            dataAdCard.visibility = vipState
            refresh()
        })

        // 暗色模式
        val aMenu = navigation_view.menu
        val darkModeItem = aMenu.findItem(R.id.darkMode)
        // The manual switch is hidden on devices from the manufacturer named in the string when
        // the release is older than Q.
        if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            darkModeItem.isVisible = false
        }
        // The listener is attached after isChecked has been set, so loading the stored value here
        // does not start a theme change.
        darkModeSwitch = darkModeItem.actionView.findViewById(R.id.darkMode)
        darkModeSwitch.isChecked = SettingsPrefs.isDarkMode(this)
        darkModeSwitch.isEnabled = !SettingsPrefs.isAutoDarkMode(this)
        darkModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!SettingsPrefs.isAutoDarkMode(this)) {
                // Disabled during the change so a second tap cannot start another theme switch
                // before the fade ends. The fade's end listener enables it again.
                darkModeSwitch.isEnabled = false
                SettingsPrefs.setDarkMode(this, isChecked)
                ThemeUtils.applyTheme(this, true, true)
                StatusBarUtil.setStatusBarColor(this, R.attr.bottomToolBar, true)
                // After 190 ms the switch fades and applyThemeColors restyles the views that still
                // carry the old theme's colours.
                Handler().postDelayed({
                    ViewAnimator.fade(darkModeSwitch).duration(450).onEnd(object : ViewAnimator.EndListener {
                        override fun onEnd() {
                            darkModeSwitch.isEnabled = true
                        }
                    }).start()
                    applyThemeColors()
                }, 190)
            }
        }

        // 自动暗色模式
        val autoDarkModeItem = aMenu.findItem(R.id.autoDarkMode)
        if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            autoDarkModeItem.isVisible = false
        }
        // Auto dark mode is hidden on every device older than Q, whatever the manufacturer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            autoDarkModeItem.isVisible = false
        }
        autoDarkModeSwitch = autoDarkModeItem.actionView.findViewById(R.id.autoDarkMode)
        // As with the manual switch, the stored state is set before the listener is attached, so
        // loading it changes nothing.
        autoDarkModeSwitch.isChecked = SettingsPrefs.isAutoDarkMode(this)
        autoDarkModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            SettingsPrefs.setAutoDarkMode(this, isChecked)
            ThemeUtils.applyTheme(this, true, true)
            StatusBarUtil.setStatusBarColor(this, R.attr.bottomToolBar, true)
            Handler().postDelayed({
                ViewAnimator.fade(autoDarkModeSwitch).duration(450).onEnd(object : ViewAnimator.EndListener {
                    override fun onEnd() {
                        // With auto mode on, the manual switch shows the mode now in effect and is
                        // locked. With auto mode off, it shows the stored manual choice and can be
                        // used again.
                        if (isChecked) {
                            darkModeSwitch.isChecked = ThemeUtils.isDarkMode(this@ChatClearActivity)
                            darkModeSwitch.isEnabled = false
                        } else {
                            darkModeSwitch.isChecked = SettingsPrefs.isDarkMode(this@ChatClearActivity)
                            darkModeSwitch.isEnabled = true
                        }
                    }
                }).start()
                applyThemeColors()
            }, 190)
        }

        // 侧边栏用户编辑
        headView.findViewById<EditText>(R.id.userName).isEnabled = false
        // Starts editing: the name field becomes editable with its text selected, the keyboard is
        // requested, and the edit icon is replaced by done and cancel.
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
            // Expects a logged-in user, since the name and its buttons sit in the logged-in panel.
            // Assigning the same value again makes LiveData notify its observers, which redraws
            // the header before the user is saved through UserSession.
            val user = userViewModel.userLiveData.value!!
            user.username = findViewById<EditText>(R.id.userName).text.toString()
            userViewModel.userLiveData.value = userViewModel.userLiveData.value
            UserSession.saveUser(this, userViewModel.userLiveData.value!!)
            headView.findViewById<EditText>(R.id.userName).isEnabled = false
            headView.findViewById<EditText>(R.id.userName).setText(userViewModel.userLiveData.value!!.username)
            headView.findViewById<ImageView>(R.id.editBtn).visibility = View.VISIBLE
            headView.findViewById<ImageView>(R.id.editDoneBtn).visibility = View.GONE
            headView.findViewById<ImageView>(R.id.editCancelBtn).visibility = View.GONE
        }
        // Cancel restores the name the user already has and saves nothing.
        headView.findViewById<ImageView>(R.id.editCancelBtn).setOnClickListener {
            headView.findViewById<EditText>(R.id.userName).isEnabled = false
            headView.findViewById<EditText>(R.id.userName).setText(userViewModel.userLiveData.value!!.username)
            headView.findViewById<ImageView>(R.id.editBtn).visibility = View.VISIBLE
            headView.findViewById<ImageView>(R.id.editDoneBtn).visibility = View.GONE
            headView.findViewById<ImageView>(R.id.editCancelBtn).visibility = View.GONE
        }
        // The drawer is hidden before the login dialog opens. The dialog's autoLogin follows
        // ToggleFlags.isForceUpdate().
        headView.findViewById<LinearLayout>(R.id.notLogin).setOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
            val dialg = LoginDialog(this)
            dialg.autoLogin = ToggleFlags.isForceUpdate()
            dialg.show(this)
        }
        headView.findViewById<ImageView>(R.id.userSetBtn).setOnClickListener {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HIDDEN)
            AccountSettingsDialog(this).show(this)
        }
        // Reloads the user through UserManager.initUser and spins the refresh icon while it does.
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
            // The file manager needs the storage permission. Without it the request uses code 0,
            // and its result also starts a scan in onRequestPermissionsResult once storage is
            // granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            } else {
                val intent = Intent(this, FileManagerActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }
        downloadImageCard.setOnClickListener {
            // Saving images or videos opens only once scanDone is true. Until then a snackbar
            // asks the user to wait for the scan.
            if (!scanDone) {
                showSnackbar("等待扫描")
            } else {
                val intent = Intent(this, SaveImageActivity::class.java)
                intent.putExtra("isVideo", false)
                startActivityForResult(intent, 0)
            }
        }
        downloadVideoCard.setOnClickListener {
            if (!scanDone) {
                showSnackbar("等待扫描")
            } else {
                val intent = Intent(this, SaveImageActivity::class.java)
                intent.putExtra("isVideo", true)
                startActivityForResult(intent, 0)
            }
        }

        // UserSession's database is set up before UserManager.initUser loads the user.
        UserSession.initDatabase(this)
        UserManager.initUser(this)

        // 快速清理设置
        val sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Retention days are stored in the setting preferences under day, with 7 as the default. A
        // positive value reads as keep the last N days, 0 shows a warning in red, and a negative
        // value leaves the label unchanged.
        if (sharedPreferences.getInt("day", 7) > 0) {
            quickCleanSet.text = "保留最近" + sharedPreferences.getInt("day", 7) + "天的缓存"
            quickCleanSet.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
        } else if (sharedPreferences.getInt("day", 7) == 0) {
            quickCleanSet.text = "不会保留任何缓存"
            quickCleanSet.setTextColor(resources.getColor(R.color.WariningRed))
        }
        // The picker's value is one more than the stored days. Value 1 shows the no-retention
        // label and stores 0, value 8 shows 7 and stores 7, and value 366 stores 365. maxValue
        // equals the 366 labels, so every label has a value.
        quickClearSetIcon.setOnClickListener {
            val items = ArrayList<String>()
            items.add("不保留")
            for (i in 1..365) items.add(i.toString())
            val textItems = items.toTypedArray()
            val numberPickerview = LayoutInflater.from(this).inflate(R.layout.number_pick_dialog_layout, null, false)
            val numberPicker = numberPickerview.findViewById<NumberPicker>(R.id.pick)
            numberPicker.displayedValues = textItems
            numberPicker.minValue = 1
            numberPicker.maxValue = textItems.size
            // Blocking descendant focus keeps the picker's text field from opening the keyboard,
            // so the value changes only by scrolling.
            numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            numberPicker.value = sharedPreferences.getInt("day", 7) + 1
            val numberDialig = DialogFactory.createTwoButtonDialogWithView(this, "设置保留天数", null, "取消", "确定", null, DialogInterface.OnClickListener { dialogInterface, i ->
                if (numberPicker.value == 1) {
                    editor.putInt("day", 0)
                } else {
                    editor.putInt("day", numberPicker.value - 1)
                }
                // commit() writes at once, so the reads just below already see the new value.
                editor.commit()
                if (sharedPreferences.getInt("day", 7) > 0) {
                    quickCleanSet.text = "保留最近" + sharedPreferences.getInt("day", 7) + "天的缓存"
                    quickCleanSet.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this))
                } else if (sharedPreferences.getInt("day", 7) == 0) {
                    quickCleanSet.text = "不会保留任何缓存"
                    quickCleanSet.setTextColor(resources.getColor(R.color.WariningRed))
                }
            }, numberPickerview).show()
            // The dialog's window exists only after show(), so the background is set after that
            // call.
            numberDialig.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
        }

        // 开始扫描按钮
        fab.setText("开始扫描")
        // The full-screen video ad is loaded once here and shown when the user closes either clean
        // dialog. The cache card ad starts loading at the same time.
        val videoAdManager = FullScreenVideoAdManager()
        videoAdManager.loadFullScreenVideoAd(this)
        loadCacheAd()

        fab.setOnClickListener {
            startClean()
        }

        // Full cache clear. It opens a dialog that cannot be cancelled, deletes every path
        // recorded in SaveData.getCachePath() on a worker thread, adds the amount to the user's
        // clean record, and reports back through a local handler with message 0.
        startCacheClear.setOnClickListener { v ->
            val view = LayoutInflater.from(this).inflate(R.layout.delete_cache_diglog_layout, null)
            val deleteSize = view.findViewById<TextView>(R.id.deleteSize)
            val deleteImage = view.findViewById<ImageView>(R.id.deleteimage)
            val progressBar2 = view.findViewById<ProgressBar>(R.id.progressBar2)
            // One progress step for each recorded cache path.
            progressBar2.max = SaveData.getCachePath().size
            val adShow = view.findViewById<MaterialCardView>(R.id.adCard)
            val frame = view.findViewById<FrameLayout>(R.id.adView)
            val closeAd = view.findViewById<ImageView>(R.id.closeAd)
            EventLogger.logBeginCacheClean(this@ChatClearActivity)
            val deleteDialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
            // Created on the main thread, so its handleMessage updates the dialog and the labels
            // there.
            val handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg.what == 0) {
                        deleteSize.text = "清理完成"
                        sizeCacheText.text = "可以释放" + formatSize(SaveData.getCacheSize())
                        sizeText2.text = formatSize(SaveData.getTotalSize())
                        // The recorded list is emptied after the clean, so a second clear before
                        // the next scan finds nothing to delete.
                        SaveData.getCachePath().clear()
                        // The clean card stays only while SaveData still reports cache bytes after
                        // the subtraction.
                        if (SaveData.getCacheSize() > 0) {
                            findViewById<MaterialCardView>(R.id.cleanCard).visibility = View.VISIBLE
                        } else {
                            findViewById<MaterialCardView>(R.id.cleanCard).visibility = View.GONE
                        }
                        val animatable2 = AnimatedVectorDrawableCompat.create(this@ChatClearActivity, R.drawable.anim_clear_done)
                        deleteImage.setImageDrawable(animatable2)
                        animatable2!!.start()
                        // The close button gets its action and becomes visible only after the done
                        // animation ends. Closing the dialog then shows the full-screen video ad.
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
            deleteImage.setImageDrawable(animatableVectorDrawable)
            animatableVectorDrawable!!.start()
            // registerAnimationCallback is used only on N and later, so below that the delete
            // animation plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Restart the delete animation whenever it ends
                animatableVectorDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable) {
                        animatableVectorDrawable.start()
                    }
                })
            }
            // The loop runs in recorded order and progress equals the number of entries handled,
            // so with 40 paths the bar ends at 40 of 40.
            Thread(Runnable {
                val message = Message()
                var cleanedSize: Long = 0
                for (i in SaveData.getCachePath().indices) {
                    // Sizes come from the recorded entry size (its byte count), not the file on
                    // disk. They are deducted whether or not the file still exists or the delete
                    // succeeds.
                    SaveData.setCacheSize(SaveData.getCacheSize() - SaveData.getCachePath()[i].time)
                    SaveData.setTotalSize(SaveData.getTotalSize() - SaveData.getCachePath()[i].time)
                    cleanedSize += SaveData.getCachePath()[i].time
                    val file = File(SaveData.getCachePath()[i].name)
                    if (file.exists()) file.delete()
                    progressBar2.progress = i + 1
                }
                // Clean statistics are added only for a logged-in user. The stored record for the
                // user's token is updated if one exists, and the user object gets the new totals
                // in either case.
                val user = userViewModel.userLiveData.value
                if (user != null) {
                    val entity = CleanRecordRepository.INSTANCE.getCleanRecord(this@ChatClearActivity, user.token)
                    if (entity != null) {
                        entity.totalCleanSize = entity.totalCleanSize!! + cleanedSize
                        entity.cleanCount = entity.cleanCount!! + 1
                        CleanRecordRepository.INSTANCE.saveCleanRecord(this@ChatClearActivity, entity)
                    }
                    user.totalCleanSize = user.totalCleanSize!! + cleanedSize
                    user.cleanCount = user.cleanCount!! + 1
                    // postValue is needed because this is a worker thread. The user object was
                    // changed in place, so saveUser below stores the new totals even before the
                    // posted value reaches the observers.
                    userViewModel.userLiveData.postValue(user)
                    UserSession.saveUser(this@ChatClearActivity, userViewModel.userLiveData.value!!)
                }
                message.what = 0
                handler.obtainMessage()
                handler.sendMessage(message)
            }).start()
        }
        startQuickClear.setOnClickListener {
            val day = getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("day", 7)
            // The confirmation text depends on the stored days: a positive value says how many
            // recent days are kept, and 0 warns that all cache is deleted. The neutral button
            // opens a help dialog, and the positive button starts the clean.
            val dialog = DialogFactory.createThreeButtonDialog(this, "快速清理", if (day > 0)
                "即将开始快速清理，要继续吗？\n快速清理会保留最近" + day + "天的聊天图片、视频、语音\n清理的内容不可恢复\n请谨慎清理\n按住下面的条目可以单选清理" else
                "即将开始快速清理，要继续吗？\n您设置了不保留，会删除您所有缓存并包括所有的聊天图片、视频、语音\n清理的内容不可恢复\n请谨慎清理\n按住下面的条目可以单选清理", "了解快速清理", "取消", "确定", DialogInterface.OnClickListener { dialog, which ->
                val helpDialog = DialogFactory.createOneButtonDialog(this, "什么是快速清理？", "快速清理是可以帮您自动清理垃圾文件和时间久远的的缓存，保留最近几天的内容，保留的天数您可以在\"设置-快速清理\"里设置您想保留的天数，您也可以选择不保留，这样会清理掉所有缓存文件\n" +
                        "快速清理会删除缓存文件、朋友圈、QQ空间缓存的视频和图片；微信、企业微信、TIM、QQ、的缓存的小视频、图片和聊天语音（不会清理保存的文件和保存的图片视频）\n" +
                        "您如果想指定快速清理的内容，可以在要清理的项目上长按选中，这就可以按照您的要求清理指定项目的缓存", "确定", null).show()
                helpDialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
            }, null, DialogInterface.OnClickListener { dialog, which ->
                EventLogger.logBeginQuickClean(this@ChatClearActivity)
                // With isActionMode true, only the current selection is cleaned. Otherwise
                // every AppEntry position in the list is added to a set of its own, so all
                // entries are included and the shared selection stays as it was.
                val cleanSizeCounter: CacheCleaner = if (isActionMode) {
                    CacheCleaner(day, getIds(), mutableList)
                } else {
                    val all = HashSet<Int>()
                    // Header rows are left out because only AppEntry positions are added.
                    for (i in mutableList.indices) {
                        if (mutableList[i] is AppEntry) {
                            all.add(i)
                        }
                    }
                    CacheCleaner(day, all, mutableList)
                }
                val view = LayoutInflater.from(this).inflate(R.layout.delete_cache_diglog_layout, null)
                val deleteText = view.findViewById<TextView>(R.id.deleteSize)
                val deleteImage = view.findViewById<ImageView>(R.id.deleteimage)
                val pb = view.findViewById<ProgressBar>(R.id.progressBar2)
                val closeAd = view.findViewById<ImageView>(R.id.closeAd)
                deleteText.text = "正在检索缓存"
                // The dialog cannot be cancelled; it closes only through the close button that
                // appears after the clean.
                val deleteDialog = DialogFactory.createDefaultDialog(this).setView(view).setCancelable(false).create()
                // Runs on the main thread after deletion. It rebuilds the list so only what is
                // left shows, updates the labels, and ends selection mode.
                val deleteHandler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.what == 0) {
                            // After the clean, the empty-state animation shows only when hasCache
                            // is false.
                            hasCache = checkCacheAvailable()
                            if (!hasCache) {
                                val imageView3 = findViewById<ImageView>(R.id.anim_empty)
                                imageView3.visibility = View.VISIBLE
                                (imageView3.drawable as Animatable).start()
                            } else {
                                findViewById<ImageView>(R.id.anim_empty).visibility = View.GONE
                            }
                            deleteText.text = "清理完成"
                            sizeCacheText.text = "可以释放" + formatSize(SaveData.getCacheSize())
                            val animatable2 = AnimatedVectorDrawableCompat.create(this@ChatClearActivity, R.drawable.anim_clear_done)
                            deleteImage.setImageDrawable(animatable2)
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
                            // Ending selection mode here clears the shared selection, whose
                            // positions no longer match the rebuilt list.
                            if (actionMode != null) actionMode!!.finish()
                        }
                    }
                }
                // The dialog is set to 350 dp wide, and the attributes are written back to the
                // window after show().
                val params = deleteDialog.window!!.attributes
                params.width = dp2px(this, 350f)
                deleteDialog.show()
                deleteDialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
                deleteDialog.window!!.attributes = params
                val animatableVectorDrawable = AnimatedVectorDrawableCompat.create(this@ChatClearActivity, R.drawable.anim_delete)
                deleteImage.setImageDrawable(animatableVectorDrawable)
                animatableVectorDrawable!!.start()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Restart the delete animation whenever it ends
                    animatableVectorDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            animatableVectorDrawable.start()
                        }
                    })
                }
                // The callback receives the final paths to delete. The bar's maximum is set to
                // their count before the worker thread starts.
                cleanSizeCounter.setCallback(object : CacheCleaner.CleanCallback {
                    override fun onComplete(finalFileList: ArrayList<String>) {
                        pb.max = finalFileList.size
                        deleteText.text = "正在清理"
                        Thread(Runnable {
                            val message = Message()
                            var cleanedSize: Long = 0
                            for (i in finalFileList.indices) {
                                // length() is read before delete(). A file that is already gone
                                // reports 0, so it lowers neither the cleaner's count nor the
                                // total. For example, a 3,000-byte file lowers both by 3,000 and
                                // adds 3,000 to cleanedSize.
                                val file = File(finalFileList[i])
                                cleanSizeCounter.cleanedSize = cleanSizeCounter.cleanedSize - file.length()
                                SaveData.setTotalSize(SaveData.getTotalSize() - file.length())
                                cleanedSize += file.length()
                                if (file.exists()) file.delete()
                                pb.progress = i + 1
                            }
                            val user = userViewModel.userLiveData.value
                            if (user != null) {
                                val entity = CleanRecordRepository.INSTANCE.getCleanRecord(this@ChatClearActivity, user.token)
                                if (entity != null) {
                                    entity.totalCleanSize = entity.totalCleanSize!! + cleanedSize
                                    entity.cleanCount = entity.cleanCount!! + 1
                                    CleanRecordRepository.INSTANCE.saveCleanRecord(this@ChatClearActivity, entity)
                                }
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

    /**
     * When a password has been set, the screen is locked behind a full-screen dialog; otherwise it
     * goes straight to checkUpdate. The PIN is checked by comparing its MD5 with the stored
     * passWord. When fingerprint unlock is enabled and the device is on M or later with
     * fingerprint hardware and enrolled fingerprints, the fingerprint prompt shows first and the
     * PIN pad is one tap away. Either success reveals the screen through circularReveal and runs
     * checkUpdate.
     */
    private fun showLockDialog() {
        // Drawable state sets for the fingerprint icon. Each set turns on one of state_on,
        // state_help, state_success or state_error and turns the others off with negative ids.
        val stateDefault = intArrayOf(R.attr.state_on, -R.attr.state_off, -R.attr.state_error, -R.attr.state_success, -R.attr.state_help)
        val stateHelp = intArrayOf(-R.attr.state_on, -R.attr.state_off, -R.attr.state_error, -R.attr.state_success, R.attr.state_help)
        val stateSuccess = intArrayOf(-R.attr.state_on, -R.attr.state_off, -R.attr.state_error, R.attr.state_success, -R.attr.state_help)
        val stateError = intArrayOf(-R.attr.state_on, -R.attr.state_off, R.attr.state_error, -R.attr.state_success, -R.attr.state_help)

        val sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val hasPass = sharedPreferences.getBoolean("hasPass", false)
        if (hasPass) {
            val layout = LayoutInflater.from(this).inflate(R.layout.password_dialog_layout, null, false)
            val fingerprintText = layout.findViewById<TextView>(R.id.fingerprintText)
            val pinInputText = layout.findViewById<TextView>(R.id.pintInputText)
            val switchText = layout.findViewById<TextView>(R.id.switchText)
            val fingerprintIcon = layout.findViewById<ImageView>(R.id.fingerprint)
            val pinInput = layout.findViewById<PinInputView>(R.id.pinInput)
            pinInput.setPointColor(resources.getColor(R.color.write))
            pinInput.setNumColor(resources.getColor(R.color.write))
            pinInput.setCancelButtonColor(resources.getColor(R.color.write))
            val dialog = AlertDialog.Builder(this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    .setCancelable(false).create()
            // A transparent window background leaves only the inflated layout visible.
            // setContentView is called after show(), once the dialog has been created.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            dialog.setContentView(layout)
            pinInput.setOnCancelClickListener(object : PinInputView.CancelClickListener {
                override fun onCancelClick() {
                    // Double press to leave. A press more than 2000 ms after the last one shows a
                    // toast and records the time; a press within 2000 ms finishes the activity.
                    // Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only show the
                    // toast twice.
                    if (System.currentTimeMillis() - getLastExitPressTime() > 2000) {
                        Toast.makeText(this@ChatClearActivity, "再按一次退出", Toast.LENGTH_SHORT).show()
                        setLastExitPressTime(System.currentTimeMillis())
                    } else {
                        finish()
                    }
                }
            })
            pinInput.setOnPinCompleteListener(object : PinInputView.OnPinCompleteListener {
                override fun onPinComplete(s: String) {
                    val passWord = sharedPreferences.getString("passWord", "")
                    // A wrong PIN clears the input and the message line and waits for the next
                    // attempt.
                    if (Md5Util.md5(s) == passWord) {
                        circularReveal(layout, dialog)
                        checkUpdate()
                    } else {
                        pinInput.clearInput()
                        pinInputText.text = ""
                    }
                }
            })
            // After either early return the PIN pad is the only way in.
            if (!sharedPreferences.getBoolean("fingerprintEnable", false)) {
                return
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            // The same signal is cancelled when the user switches to the PIN, which stops the
            // fingerprint prompt from listening.
            val cancellationSignal = CancellationSignal()
            switchText.text = "使用密码解锁"
            switchText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showPinInput(fingerprintIcon, pinInput, fingerprintText, pinInputText)
                    switchText.visibility = View.INVISIBLE
                    cancellationSignal.cancel()
                }
            })
            // helpHandler gets a delayed message after help and failure feedback. It was built
            // with the icon and stateDefault.
            val helpHandler: Handler = FingerprintStateHandler(fingerprintIcon, stateDefault)
            val successHandler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    checkUpdate()
                    circularReveal(layout, dialog)
                }
            }
            val fingerprintManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
            // Without fingerprint hardware or enrolled fingerprints no prompt starts and the PIN
            // pad stays visible.
            if (fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected) {
                pinInput.visibility = View.INVISIBLE
                pinInputText.visibility = View.INVISIBLE
                fingerprintIcon.visibility = View.VISIBLE
                fingerprintText.visibility = View.VISIBLE
                // A null crypto object means the authentication is not bound to any key.
                fingerprintManager.authenticate(null, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        // Only the two lockout errors move to the PIN pad with an explanation. Any
                        // other error, including the cancel sent after switching to the PIN,
                        // changes nothing.
                        when (errorCode) {
                            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> {
                                // 连续验证失败多次
                                showPinInput(fingerprintIcon, pinInput, fingerprintText, pinInputText)
                                switchText.visibility = View.INVISIBLE
                                pinInputText.text = "连续验证失败多次，请使用密码解锁\n" +
                                        "若要继续使用指纹，请锁屏后使用密码解锁\n并重启应用后重试"
                            }
                            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT -> {
                                // 验证失败5次
                                showPinInput(fingerprintIcon, pinInput, fingerprintText, pinInputText)
                                switchText.visibility = View.INVISIBLE
                                pinInputText.text = "验证失败5次，请使用密码解锁\n" +
                                        "若要继续使用指纹，请30秒后重启应用"
                            }
                        }
                    }

                    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                        super.onAuthenticationHelp(helpCode, helpString)
                        fingerprintText.text = helpString
                        fingerprintIcon.setImageState(stateHelp, true)
                        // The help state shows for 560 ms before helpHandler's message arrives.
                        helpHandler.sendMessageDelayed(Message(), 560)
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        fingerprintIcon.setImageState(stateSuccess, true)
                        fingerprintText.text = ""
                        // The 500 ms delay leaves the success state on screen before the dialog is
                        // revealed away.
                        successHandler.sendMessageDelayed(Message(), 500)
                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        fingerprintIcon.setImageState(stateError, true)
                        // A failed match shows the error state for 1000 ms. The prompt keeps
                        // listening after a failed match; only a lockout error moves to the PIN
                        // pad.
                        helpHandler.sendMessageDelayed(Message(), 1000)
                        fingerprintText.text = ""
                    }
                }, null)
            }
        } else {
            checkUpdate()
        }
    }

    /**
     * Fetches version info on a worker thread and handles the reply on the main thread. The reply
     * is parsed as JSON with code, abandon and a nested version object, and only code 0 is acted
     * on. When abandon is at least the installed versionCode, a dialog that back cannot dismiss
     * asks for the download; otherwise a higher version.versionCode offers an ordinary dialog.
     * With version 20 installed, abandon 20 forces the dialog, abandon 19 with versionCode 21
     * offers it, and versionCode 20 shows nothing.
     */
    private fun checkUpdate() {
        val handler = Handler(Handler.Callback {
            // The string err marks a failed request and skips parsing. Parse errors and any other
            // exception are only printed.
            if ("err" != it.obj) {
                try {
                    val res = it.obj.toString()
                    val jObject = JSONObject(res)
                    val code = jObject.getInt("code")
                    if (code == 0) {
                        val version = JSONObject(jObject.get("version").toString())
                        val pManager = packageManager
                        val packInfo = pManager.getPackageInfo(packageName, 0)
                        if (jObject.getInt("abandon") >= packInfo.versionCode) {
                            val dialog: AlertDialog = DialogFactory.createTwoButtonDialog(this,
                                    "当前版本已经弃用\n请下载最新版本：" + version.getString("versionName"),
                                    version.getString("updateLog"), "取消", "确定", null,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        try {
                                            // ApkDownloader gets the downloadUrl from the same
                                            // version object.
                                            ApkDownloader(this, version.getString("downloadUrl"))
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }).setCancelable(false).show()
                            val window = dialog.window
                            if (window != null) {
                                window.setBackgroundDrawableResource(R.drawable.dialog_background)
                            }
                        } else if (version.getInt("versionCode") > packInfo.versionCode) {
                            val dialog: AlertDialog = DialogFactory.createTwoButtonDialog(this,
                                    "" + version.getString("versionName"),
                                    version.getString("updateLog"), "取消", "确定", null,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        try {
                                            ApkDownloader(this, version.getString("downloadUrl"))
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }).show()
                            val window = dialog.window
                            if (window != null) {
                                window.setBackgroundDrawableResource(R.drawable.dialog_background)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Returning false from the callback lets the Handler's own handleMessage run as well.
            false
        })
        try {
            lastKey = AesCrypt.decrypt(NDKEncode.encode(this), "")
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        }
        Thread(Runnable {
            // The network call runs off the main thread, and its result travels to the handler as
            // the message's obj.
            val result = HttpClient.getVersionInfo(lastKey)
            val m: Message = Message()
            m.obj = result
            handler.obtainMessage()
            handler.sendMessage(m)
        }).start()
    }

    // Rebuilds the list of cleanable entries per app and returns whether anything can be cleaned
    private fun checkCacheAvailable():Boolean{
        // The list is emptied and then refilled in a fixed group order. Each group adds a
        // FolderItem header only if at least one of its sizes is non-zero, followed by one
        // AppEntry for each non-zero size. With only WeImage and QqVoice non-zero, the list is
        // header, WeImage, header, QqVoice at positions 0 to 3.
        mutableList.clear()
        val wechat: Boolean
        if (SaveData.getSnsImageSize()==0L && SaveData.getSnsVideoSize()==0L&&SaveData.getWeVideoSize()==0L&&
            SaveData.getWeImageSize()==0L&&SaveData.getWeVoiceSize()==0L) {
            wechat=false
        }else{
            mutableList.add(FolderItem("微信"))
            wechat=true
            if(SaveData.getSnsImageSize()!=0L){
                // The first string is the tag that onItemClick reads as path to choose the picker;
                // the size is shown through formatSize.
                mutableList.add(AppEntry("SnsImage","朋友圈缓存图片",SaveData.getSnsImageSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_sns_image)))
            }
            if(SaveData.getSnsVideoSize()!=0L){
                mutableList.add(AppEntry("SnsVideo","朋友圈缓存视频",SaveData.getSnsVideoSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_sns_video)))
            }
            if(SaveData.getWeVideoSize()!=0L){
                mutableList.add(AppEntry("WeVideo","小视频",SaveData.getWeVideoSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_video)))
            }
            if(SaveData.getWeImageSize()!=0L){
                mutableList.add(AppEntry("WeImage","聊天中的图片",SaveData.getWeImageSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_image)))
            }
            if(SaveData.getWeVoiceSize()!=0L){
                mutableList.add(AppEntry("WeVoice","聊天语音",SaveData.getWeVoiceSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_voice)))
            }
        }
        val enter: Boolean
        // This group has no header at all unless one of its four sizes is non-zero.
        if (SaveData.getWeWorkVideoSize()==0L && SaveData.getWeWorkImageSize()==0L&&SaveData.getWeWorkVoiceSize()==0L&&
            SaveData.getWeWorkEmojiSize()==0L) {
            enter=false
        }else{
            enter=true
            mutableList.add(FolderItem("企业微信"))
            if(SaveData.getWeWorkVideoSize()!=0L){
                mutableList.add(AppEntry("weWorkVideo","聊天中的视频",SaveData.getWeWorkVideoSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_video)))
            }
            if(SaveData.getWeWorkImageSize()!=0L){
                mutableList.add(AppEntry("weWorkImage","聊天中的图片",SaveData.getWeWorkImageSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_image)))
            }
            if(SaveData.getWeWorkEmojiSize()!=0L){
                mutableList.add(AppEntry("weWorkEmoji","表情包",SaveData.getWeWorkEmojiSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_emoji)))
            }
            if(SaveData.getWeWorkVoiceSize()!=0L){
                mutableList.add(AppEntry("weWorkVoice","聊天语音",SaveData.getWeWorkVoiceSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_voice)))
            }
        }
        val qq: Boolean
        if (SaveData.getQzoneImageSize()==0L && SaveData.getQzoneVideoSize()==0L&&SaveData.getQqVideoSize()==0L&&
            SaveData.getQqImageSize()==0L&&SaveData.getQqVoiceSize()==0L) {
            qq=false
        }else{
            qq=true
            mutableList.add(FolderItem("QQ"))
            if(SaveData.getQzoneImageSize()!=0L){
                mutableList.add(AppEntry("QzoneImage","QQ空间缓存图片",SaveData.getQzoneImageSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_qzone_image)))
            }
            if(SaveData.getQzoneVideoSize()!=0L){
                mutableList.add(AppEntry("QzoneVideo","QQ空间缓存视频",SaveData.getQzoneVideoSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_qzone_video)))
            }
            if(SaveData.getQqVideoSize()!=0L){
                mutableList.add(AppEntry("QqVideo","聊天中的视频",SaveData.getQqVideoSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_video)))
            }
            if(SaveData.getQqImageSize()!=0L){
                mutableList.add(AppEntry("QqImage","聊天中的图片",SaveData.getQqImageSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_image)))
            }
            if(SaveData.getQqVoiceSize()!=0L){
                mutableList.add(AppEntry("QqVoice","聊天语音",SaveData.getQqVoiceSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_voice)))
            }
        }
        val tim: Boolean
        // This group has three categories, so the all-zero test checks only three sizes.
        if (SaveData.getTimVideoSize()==0L && SaveData.getTimImageSize()==0L&&SaveData.getTimVoiceSize()==0L) {
            tim=false
        }else{
            tim=true
            mutableList.add(FolderItem("Tim"))
            if(SaveData.getTimVideoSize()!=0L){
                mutableList.add(AppEntry("timVideo","聊天中的视频",SaveData.getTimVideoSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_video)))
            }
            if(SaveData.getTimImageSize()!=0L){
                mutableList.add(AppEntry("timImage","聊天中的图片",SaveData.getTimImageSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_image)))
            }
            if(SaveData.getTimVoiceSize()!=0L){
                mutableList.add(AppEntry("timVoice","聊天语音",SaveData.getTimVoiceSize().formatSize(),
                    resources.getDrawable(R.drawable.ic_chat_voice)))
            }
        }
        if(qq||wechat||enter||tim||SaveData.getCacheSize()>0){
            // The cache card shows only while loose cache bytes remain, even when the entry groups
            // are empty.
            if(SaveData.getCacheSize()>0){
                findViewById<MaterialCardView>(R.id.cacheCardView).visibility=View.VISIBLE
            }else{
                findViewById<MaterialCardView>(R.id.cacheCardView).visibility=View.GONE
            }
            findViewById<MaterialCardView>(R.id.topCardView).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.anim_empty).visibility=View.GONE
            findViewById<TextView>(R.id.stateText).visibility=View.VISIBLE
            findViewById<TextView>(R.id.sizeText2).text=SaveData.getTotalSize().formatSize()
            findViewById<TextView>(R.id.sizeText2).gravity=Gravity.LEFT
        }else{
            findViewById<MaterialCardView>(R.id.topCardView).visibility=View.GONE
            findViewById<MaterialCardView>(R.id.cacheCardView).visibility=View.GONE
            // With nothing to clean, both cards hide and this message is centred in place of the
            // total size.
            findViewById<TextView>(R.id.sizeText2).text="没有可清理项\n您的手机很干净哦"
            findViewById<ImageView>(R.id.anim_empty).visibility=View.VISIBLE
            findViewById<TextView>(R.id.stateText).visibility=View.GONE
            findViewById<TextView>(R.id.sizeText2).gravity=Gravity.CENTER
        }
        // adapter is null before the first scan finishes, so nothing is redrawn then.
        adapter?.refresh()
        // Same condition that chose the card layout above.
        return wechat || enter || qq || tim ||
                SaveData.getCacheSize()>0
    }

    private fun loadCacheAd(){
        // Loads into the cache card with index 0, so the ad is stored in firstAd.
        createAdLoader(findViewById<MaterialCardView>(R.id.adCard),findViewById<FrameLayout>(R.id.adGroup),0)
            .loadAd("YOUR_CACHE_AD_CODE_ID")
    }

    private fun loadDataAd(){
        // Uses index 1, so the ad is stored in secondAd. startClean calls this on every scan, so
        // each rescan requests a new data ad.
        createAdLoader(findViewById<MaterialCardView>(R.id.dataAdCard),findViewById<FrameLayout>(R.id.dataAdGroup),1)
            .loadAd("YOUR_DATA_AD_CODE_ID")
    }

    /**
     * Opens this app's system details page so the user can grant the denied permissions.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an open instance of that page to the front instead of
     * starting another.
     */
    private fun showPermissionDialog(){
        DialogFactory.createOneButtonDialog(this,"权限管理","您拒绝了一些权限\n该功能需要相关权限才能正常运行\n请手动开启后重试","跳转到设置",object:DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package",this@ChatClearActivity.packageName,null)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                intent.data=uri
                startActivity(intent)
            }

        }).show()
    }

    /**
     * Reads the user from UserManager.currentUser rather than from the ViewModel, and also sets
     * the membership button's text and background from ToggleFlags.isForceUpdate(). Runs on every
     * resume and after each membership change.
     */
    private fun updateHeader(){
        val user=UserManager.currentUser
        if(user!=null){
            headView.findViewById<LinearLayout>(R.id.logged).setVisibility(View.VISIBLE)
            headView.findViewById<LinearLayout>(R.id.notLogin).setVisibility(View.GONE)
            headView.findViewById<EditText>(R.id.userName).setText(user.getUsername())
            headView.findViewById<TextView>(R.id.cleancount).setText(user.getCleanCount().toString()+"")
            val ss = FileSizeFormatter.formatSize(user.getTotalCleanSize()!!)
            headView.findViewById<TextView>(R.id.totalSize).text=ss[0]
            headView.findViewById<TextView>(R.id.sizeUnit).text=ss[1]
            if(ToggleFlags.isForceUpdate()){
                headView.findViewById<TextView>(R.id.vipButton).text="已激活免广告特权"
                headView.findViewById<TextView>(R.id.vipButton).background=getDrawable(R.drawable.home_vip_button_background)
            }else{
                headView.findViewById<TextView>(R.id.vipButton).text="未激活免广告特权"
                headView.findViewById<TextView>(R.id.vipButton).background=getDrawable(R.drawable.home_no_vip_button_background)
            }
        }else{
            headView.findViewById<LinearLayout>(R.id.logged).setVisibility(View.GONE)
            headView.findViewById<LinearLayout>(R.id.notLogin).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Restyles views that are already inflated after a theme change. Each colour is read again
     * from the current theme's attributes, because the views keep the colours they were inflated
     * with. It also reapplies the retention label, rebuilds the list through checkCacheAvailable,
     * and resets the drawer and bottom app bar colours.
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
        if (anim == null) {
            // No scan has started yet, so the scanner image is simply reloaded.
            findViewById<ImageView>(R.id.scanner_anim).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.anim_scanner)
            )
        }
        if (anim != null) {
            // anim is a mutable property, so Kotlin cannot smart-cast it after the null
            // check; the non-null assertion repeats that check.
            if (!anim!!.isRunning) {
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

        // Same retention label rule as in setupViews; a negative stored value leaves the text and
        // colour as they were.
        val sp = getSharedPreferences("setting", MODE_PRIVATE)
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

        // Rebuilding the list creates every AppEntry again with newly loaded icons and refreshes
        // the adapter.
        checkCacheAvailable()

        findViewById<NavigationView>(R.id.navigation_view).itemTextColor
        findViewById<NavigationView>(R.id.navigation_view).background =
            ContextCompat.getDrawable(this, R.drawable.navi_item_background)

        headView.findViewById<ImageView>(R.id.notLoginImage).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_user_not_login
            )
        )
        headView.findViewById<TextView>(R.id.notLoginTitle)
            .setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, this))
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


        // Single-colour state lists give every drawer icon and text the same tint in every state.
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

        // Setting these properties makes the drawer bind its rows again.
        findViewById<NavigationView>(R.id.navigation_view).itemBackground =
            ContextCompat.getDrawable(this, R.drawable.navi_item_background)
        findViewById<NavigationView>(R.id.navigation_view).itemIconTintList = colorBlack
        findViewById<NavigationView>(R.id.navigation_view).itemTextColor = textColor
        // The rows above are bound again; Material 1.4's menu row adds an item's action view
        // without taking it off the row it sat in before, so the two switches are taken off first.
        (darkModeSwitch.parent as? ViewGroup)?.removeView(darkModeSwitch)
        (autoDarkModeSwitch.parent as? ViewGroup)?.removeView(autoDarkModeSwitch)

        // The bottom app bar takes the new theme's toolbar colour.
        findViewById<BottomAppBar>(R.id.appbar).backgroundTint = bar

        findViewById<BottomAppBar>(R.id.appbar).setNavigationIcon(R.drawable.ic_navi_menu)


    }


    /**
     * Set by the lock dialog's cancel handler and compared on the next cancel press.
     */
    fun setLastExitPressTime(time: Long) {
        lastTime = time
    }

    // While an action mode is active a click toggles the item; otherwise it opens the picker for the item's tag
    override fun onItemClick(view: View?, position: Int) {
        // A non-null actionMode means selection mode is active. In that mode only AppEntry rows
        // toggle, and clicks on other row types are ignored.
        if (actionMode != null) {
            if (mutableList[position] is AppEntry) {
                toggleSelection(position)
            }
        } else {
            // Outside selection mode the row is cast to AppEntry, so this branch expects an entry
            // row. Voice tags open ChoseVoiceActivity and every other tag opens
            // ChoseImageActivity, both with request code 1; a result code of 1 from them rebuilds
            // the list.
            val tag = (mutableList[position] as AppEntry).path
            val intent: Intent
            if (tag == "QqVoice" || tag == "WeVoice" || tag == "timVoice" || tag == "weWorkVoice") {
                intent = Intent(this, ChoseVoiceActivity::class.java)
            } else {
                intent = Intent(this, ChoseImageActivity::class.java)
            }
            intent.putExtra("tag", tag)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * The mode uses a custom view and no menu items, so there is nothing to handle here.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false

    }

    /**
     * Called from startSupportActionMode inside onItemLongClick before that call returns, so
     * actionMode is still null on first entry and is set from mode here; onItemLongClick then
     * stores the returned mode again. Returning false when a mode already exists cancels the new
     * one. The status bar turns red, the cache card hides, and the quick-clean button is
     * relabelled to clean only the selection.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.WariningRed)
        }
        isActionMode = true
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

    /**
     * Returning false means the mode needs no update.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    /**
     * Undoes onCreateActionMode: clears both mode fields and the shared selection, clears the
     * adapter's marks, and restores the cache card, the button text and the FAB. Finishing the
     * mode from toggleSelection, quick clean or the back key always ends here.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor=Color.TRANSPARENT
        actionMode = null
        isActionMode = false
        selectedIds.clear()
        adapter?.clearSelection()
        (findCachedView(R.id.cacheCard) as MaterialCardView).visibility = View.VISIBLE
        (findCachedView(R.id.startQuickClear) as TextView).text = "开始快速清理"
        (findCachedView(R.id.fab) as AnimButton).reset()
    }

    /**
     * Read by the lock dialog's cancel handler to measure the gap between presses.
     */
    fun getLastExitPressTime(): Long {
        return lastTime
    }

    /**
     * The thresholds are powers of 1024, and DecimalFormat #.00 always prints two decimals. For
     * example, 512 gives 512.00B, 1536 gives 1.50KB and 5,242,880 gives 5.00MB. A zero or negative
     * size gives 0.00MB.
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
    /**
     * Looks each id up once and reuses the view after that. getOrPut treats a stored null as
     * missing, so an id that was not found is searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (cache == null) {
            cache = HashMap()
        }
        return cache!!.getOrPut(id) { findViewById<View>(id) }
    }
    /**
     * Only AppEntry rows start selection mode. The first long press starts it and selects that
     * row, and later long presses toggle rows like a click. It always returns true, so the long
     * press is consumed even on header rows.
     */
    override fun onItemLongClick(view: View?, position: Int): Boolean {
        if (mutableList[position] is AppEntry) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(this)
            }
            if (mutableList[position] is AppEntry) {
                toggleSelection(position)

            }
        }
        return true
    }

    // Hides the soft keyboard when a touch ends outside the focused view
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_UP, so a drag that ends outside the field also hides the
        // keyboard. The event is still passed on, so the touched view handles it as usual.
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
        // resultCode 1 is tested first, whatever the request code: the pickers report changed
        // files this way and the list is rebuilt. Otherwise request code 2 from the settings
        // screen refreshes the retention label.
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
            val sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
            val view: TextView
            val color: Int
            // A negative stored day returns early and leaves the label as it was.
            if (sharedPreferences.getInt("day", 7) > 0) {
                (findCachedView(R.id.quickCleanSet) as TextView?)!!.text =
                    "保留最近" + sharedPreferences.getInt("day", 7) + "天的缓存"
                view = (findCachedView(R.id.quickCleanSet) as TextView?)!!
                color = ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this)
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

    /**
     * Acts only while auto dark mode is on. The system night bit sets the manual switch, which
     * stays locked, and the theme and colours are reapplied in place. The switch's own listener
     * does nothing while auto mode is on, so setting it here starts no second theme change. An
     * undefined night value leaves the switch as it was.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (SettingsPrefs.isAutoDarkMode(this)) {
            when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> darkModeSwitch.isChecked = false
                Configuration.UI_MODE_NIGHT_YES -> darkModeSwitch.isChecked = true
            }
            darkModeSwitch.isEnabled = false
            val activity: Activity = this
            ThemeUtils.applyTheme(activity, true, true)
            StatusBarUtil.setStatusBarColor(activity, R.attr.bottomToolBar, true)
            applyThemeColors()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // The theme is applied before setContentView, so the layout is inflated with it.
        ThemeUtils.applyTheme(this, true, true)
        StatusBarUtil.setStatusBarColor(this, R.attr.bottomToolBar, true)
        setContentView(R.layout.activity_chat_clear)

        val sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val isNewFer = sharedPreferences.getBoolean("isnewfer", true)
        val uuid = sharedPreferences.getString("key_uuid", "")
        // When no uuid is stored, a device id from DeviceIdHelper is saved through UuidStore.
        if (uuid?.isEmpty() == true) {
            UuidStore.instance.saveUuid(this, DeviceIdHelper.getDeviceId(this))
        }
        // On first run isnewfer is set to false and shareMessage to true; apply() writes them in
        // the background.
        if (isNewFer) {
            val e = sharedPreferences.edit()
            e.putBoolean("isnewfer", false)
            e.putBoolean("shareMessage", true)
            e.apply()
        }
        val sdPath = Environment.getExternalStorageDirectory().getPath()
        val appPath = "$sdPath/WeChatClean/ExportFiles"
        val appDir = File(appPath)
        // The export folder under external storage is created on start when it does not exist yet.
        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // setupViews runs before showLockDialog and before the handler is assigned. setupViews
        // only attaches listeners and starts no scan, so the handler is set before the user can
        // press the FAB.
        setupViews()
        showLockDialog()


        // The scan moves forward through these messages: 0 when the cache folders are done, 1 when
        // the account lists are ready, 3 as a progress tick, and 2 when every task has finished.
        // Returning false lets the Handler's own handleMessage run as well.
        handler = Handler(Handler.Callback { msg: Message ->
            when (msg.what) {
                2 -> {
                    // Each scan builds a new adapter over mutableList, fills the list through
                    // checkCacheAvailable, starts the two card animations, relabels the FAB for
                    // rescans and shrinks it after 1.5 s, and switches to the result layout.
                    scanDone = true
                    println("扫描完成-------------")
                    val layoutManager = LinearLayoutManager(this@ChatClearActivity, LinearLayoutManager.VERTICAL, false);

                    adapter = MainAdapter(this@ChatClearActivity, mutableList, this@ChatClearActivity)
                    findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
                    findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
                    //布局获取焦点
                    findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
                    findViewById<RecyclerView>(R.id.recyclerView).requestFocus()
                    hasCache = checkCacheAvailable()
                    val animEmpty = findViewById<ImageView>(R.id.anim_empty)
                    if (!hasCache) {
                        animEmpty.visibility = View.VISIBLE
                        (animEmpty.drawable as Animatable).start()
                    } else {
                        animEmpty.visibility = View.GONE
                    }
                    val anim = findViewById<ImageView>(R.id.quickClearAnim)
                    (anim.drawable as Animatable).start()

                    val anim2 = findViewById<ImageView>(R.id.cacheClearAnim)
                    (anim2.drawable as Animatable).start()

                    // The FAB now shows the rescan icon and label; startClean sees the result
                    // layout is visible and treats the next press as a rescan.
                    findViewById<AnimButton>(R.id.fab).setIcon(resources.getDrawable(R.drawable.round_cached_24px))

                    findViewById<AnimButton>(R.id.fab).text="重新扫描"
                    Handler().postDelayed(Runnable {
                        findViewById<AnimButton>(R.id.fab).shrink()
                    }, 1500)
                    AnimationHelper.INSTANCE.switchToData(findViewById(R.id.scannerLayout),findViewById(R.id.dataLayout))
                    scanRunning = false

                }//扫描完成

                0 -> {
                    val sizeFree = findViewById<TextView>(R.id.sizeCacheText)
                    sizeFree.text = "可以释放" + formatSize(SaveData.getCacheSize())
                    // The cache scan is done: the label shows the releasable cache bytes and the
                    // shared selection is cleared, because the list is about to be rebuilt.
                    getIds().clear()
                }//重置文件大小
                // Sent about every 50 ms while the tasks run, so the total on screen keeps
                // growing.
                3 -> findViewById<TextView>(R.id.sizeText).text = formatSize(SaveData.getTotalSize())//更新文件大小
                1 -> {
                    // A new cached pool for each scan, so all the tasks run at once. shutdown()
                    // accepts no new tasks but lets the queued ones finish, and isTerminated waits
                    // for exactly that.
                    executor = Executors.newCachedThreadPool()
                    executor?.execute(ScanTasks.createScanThread(nameList, "/sns", "sns"))
                    executor?.execute(ScanTasks.createScanThread(nameList, "/image2", "weImage"))
                    executor?.execute(ScanTasks.createScanThread(nameList, "/voice2", "weVoice"))
                    executor?.execute(ScanTasks.createScanThread(nameList, "/video", "weVideo"))
                    executor?.execute(ScanTasks.createScanThread(nameList, null, "weDownloadImage"))
                    // QQ
                    executor?.execute(ScanTasks.createQqScanThread(groupList, null, "qqVoice"))
                    executor?.execute(ScanTasks.createQqScanThread(groupList, null, "qqDownloadImage"))
                    executor?.execute(ScanTasks.createQqScanThread(groupList, null, "qqDownloadVideo"))
                    executor?.execute(ScanTasks.createQqScanThread(groupList, null, "qqImage"))
                    // Two qqVideo tasks scan two roots into the same type. timDownloadImage,
                    // weWorkImage and weWorkEmoji are also fed by more than one task.
                    executor?.execute(ScanTasks.createQqScanThread(groupList, "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo", "qqVideo"))
                    executor?.execute(ScanTasks.createQqScanThread(groupList, "/MobileQQ/shortvideo", "qqVideo"))
                    executor?.execute(ScanTasks.createQqScanThread(groupList, null, "qzoneVideo"))
                    executor?.execute(ScanTasks.createQqScanThread(groupList, null, "qzoneImage"))
                    // TIM
                    executor?.execute(ScanTasks.createTimScanThread(pathList, "/tencent/Tim/photo", "timDownloadImage"))
                    executor?.execute(ScanTasks.createTimScanThread(pathList, "/tencent/Tim_Images", "timDownloadImage"))
                    executor?.execute(ScanTasks.createTimScanThread(pathList, null, "timDownloadVideo"))
                    executor?.execute(ScanTasks.createTimScanThread(pathList, null, "timVoice"))
                    executor?.execute(ScanTasks.createTimScanThread(pathList, "/tencent/Tim/diskcache", "timImage"))
                    executor?.execute(ScanTasks.createTimScanThread(pathList, "/tencent/Tim/shortvideo", "timVideo"))
                    // 企业微信
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/uploadTempThumbimage/", "weWorkImage"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/uploadTempMidbimage/", "weWorkImage"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/tempimagecache/", "weWorkImage"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/imagecache/imagemsg/", "weWorkImage"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/imagecache/wxSearchExpressionImage", "weWorkImage"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/cps_video/", "weWorkVideo"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/voicemsg/", "weWorkVoice"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/filecache/emojimsg/", "weWorkEmoji"))
                    executor?.execute(ScanTasks.createPathScanThread(null, "/tencent/WeixinWork/emoji/", "weWorkEmoji"))
                    executor?.shutdown()
                    // Polls every 50 ms instead of blocking. Each round either sends a progress
                    // tick or, once the pool has terminated, sorts the results with
                    // ScanTasks.sortAll, sends message 2 and stops. An interrupt during the sleep
                    // is ignored and polling continues.
                    Thread(Runnable {
                        while (true) {
                            if (executor != null) {
                                if (executor!!.isTerminated) {
                                    ScanTasks.sortAll(this)
                                    val msgx = Message()
                                    msgx.what = 2
                                    handler!!.obtainMessage()
                                    handler!!.sendMessage(msgx)
                                    break
                                } else {
                                    val msgc = Message()
                                    msgc.what = 3
                                    handler!!.obtainMessage()
                                    handler!!.sendMessage(msgc)
                                    try {
                                        Thread.sleep(50)
                                    } catch (ignored: InterruptedException) {
                                    }
                                }
                            }
                        }
                    }).start()
                }//扫描线程初始化
                else -> {
                }
            }
            false
        })


    }

    /**
     * Releases both express ads; a null field means that slot never received an ad.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (firstAd != null) {
            firstAd!!.destroy()
        }
        if (secondAd != null) {
            secondAd!!.destroy()
        }
    }

    // Back hides the bottom sheet first, then ends the action mode, otherwise stops the scan and leaves.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                if (actionMode != null) {
                    actionMode!!.finish()
                } else {
                    // shutdownNow interrupts the scan tasks that are still running before their
                    // results are thrown away.
                    if (executor != null) {
                        if (!executor!!.isTerminated) {
                            executor!!.shutdownNow()
                        }
                    }
                    findViewById<ImageView>(R.id.scanner_anim)
                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_scanner))
                    // The scan results in SaveData and in all five lists are cleared before the
                    // activity finishes.
                    SaveData.CleanAllData()
                    pathList.clear()
                    nameList.clear()
                    groupList.clear()
                    mutableList.clear()
                    fileList.clear()
                    finish()
                }
            }
            // Back is always consumed here; the activity finishes only through the last branch.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // However many permissions were denied, only one settings dialog is shown.
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                showPermissionDialog()
                break
            }
        }
        // This check runs even after the denial dialog, so
        // a partial grant that includes storage still starts a scan.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // A scan starts the same way as in startClean, except that no data ad is requested and
            // the adapter is updated with refresh() instead of notifyDataSetChanged.
            if (findViewById<LinearLayout>(R.id.dataLayout).visibility != View.VISIBLE) {
                anim =
                    findViewById<ImageView>(R.id.scanner_anim).drawable as Animatable
                anim!!.start()
                startScan()
                findViewById<AnimButton>(R.id.fab).playAnimation()
            } else {
                SaveData.CleanAllData()
                groupList.clear()
                pathList.clear()
                nameList.clear()
                mutableList.clear()
                fileList.clear()
                adShown = false
                findViewById<AnimButton>(R.id.fab).playAnimation()
                startScan()
                adapter?.refresh()
                AnimationHelper.INSTANCE.switchToLoading(
                    findViewById<LinearLayout>(R.id.scannerLayout),
                    findViewById<LinearLayout>(R.id.dataLayout)
                )
            }
        }
    }

    /**
     * Redraws the list when the user returns from another screen.
     */
    override fun onRestart() {
        super.onRestart()
        if (adapter != null) {
            adapter!!.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // The header is redrawn on every resume so that login changes made on other screens show.
        updateHeader()
    }

    /**
     * Redraws the header and the list together; the membership observer calls it after each
     * change.
     */
    private fun refresh() {
        updateHeader()
        adapter?.refresh()
    }

    /**
     * A member extension on Long compiles to a method that takes a long, which is the same JVM
     * signature as formatSize(Long), so it needs another JVM name. It lets checkCacheAvailable
     * write size.formatSize().
     */
    @JvmName("formatSizeOf")
    private fun Long.formatSize(): String = this@ChatClearActivity.formatSize(this)
}
