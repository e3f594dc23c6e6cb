package com.soldator.wechatclear

import android.graphics.Color
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.soldator.wechatclear.Class.SaveData
import com.soldator.wechatclear.View.AnimButton
import com.soldator.wechatclear.permission.AnimationHelper
import com.soldator.wechatclear.permission.ScanTasks
import com.soldator.wechatclear.permission.StatusBarUtil
import com.soldator.wechatclear.permission.ThemeUtils
import com.soldator.wechatclear.scan.MainAdapter
import com.dratevio.user_module.UuidStore
import com.dratevio.user_module.pay.DeviceIdUtils
import java.io.File
import java.util.HashSet
import java.util.concurrent.Executors

class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {
    companion object {
        /**
         * This returns the shared set itself, not a copy, so callers see and change the same ids.
         */
        fun getIds(): HashSet<Int> = selectedIds
    }
    private var handler: Handler? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var adapter: MainAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // The theme must be applied before setContentView, so inflated views pick up its
        // attributes.
        ThemeUtils.applyTheme(this, true, true)
        StatusBarUtil.setStatusBarColor(this, R.attr.bottomToolBar, true)
        setContentView(R.layout.activity_chat_clear)

        // Mode 0 is MODE_PRIVATE.
        val book1 = getSharedPreferences("setting", 0)
        // This defaults to true, so the block below runs only on the first launch and then clears
        // the flag.
        val isNewFer = book1.getBoolean("isnewfer", true)
        val uuid = book1.getString("uuid", "")
        // A missing key returns "", which triggers saving the device id. Null does not count as
        // empty here.
        if (uuid?.isEmpty() == true) {
            UuidStore.saveUuid(this, DeviceIdUtils.getDeviceId(this))
        }
        if (isNewFer) {
            val e = book1.edit()
            e.putBoolean("isnewfer", false)
            e.putBoolean("shareMessage", true)
            e.apply()
        }
        val sdPath = Environment.getExternalStorageDirectory().getPath()
        val appPath = "$sdPath/WeChatClean/ExportFiles"
        val appDir = File(appPath)
        // The export folder is created once. Later launches skip this.
        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        // The status bar colour only takes effect while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        setupViews()
        showLockDialog()


        // Created in onCreate, so the callback runs on the main thread and may touch views. Codes:
        // 1 starts the scan, 3 refreshes the total size, 2 finishes the scan, 0 resets the cache
        // size and selection.
        handler = Handler(Handler.Callback { msg: Message ->
            when (msg.what) {
                2 -> {
                    scanCompleted = true
                    println("扫描完成-------------")
                    val layoutManager = LinearLayoutManager(this@ChatClearActivity, LinearLayoutManager.VERTICAL, false);

                    // The adapter is built only after the scan tasks have ended and the results
                    // are sorted, so it sees the full list.
                    adapter = MainAdapter(this@ChatClearActivity, mChatList, this@ChatClearActivity)
                    findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
                    findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
                    //布局获取焦点
                    findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
                    findViewById<RecyclerView>(R.id.recyclerView).requestFocus()
                    hasResult = isScanning(this@ChatClearActivity)
                    val animEmpty = findViewById<ImageView>(R.id.anim_empty)
                    // With no result, the empty-state animation is shown instead of the list.
                    if (!hasResult) {
                        animEmpty.visibility = View.VISIBLE
                        (animEmpty.drawable as Animatable).start()
                    } else {
                        animEmpty.visibility = View.GONE
                    }
                    val anim = findViewById<ImageView>(R.id.quickClearAnim)
                    (anim.drawable as Animatable).start()

                    val anim2 = findViewById<ImageView>(R.id.cacheClearAnim)
                    (anim2.drawable as Animatable).start()

                    findViewById<AnimButton>(R.id.fab).setIcon(resources.getDrawable(R.drawable.round_cached_24px))

                    findViewById<AnimButton>(R.id.fab).text="重新扫描"
                    // This runs on the main thread, so the new Handler uses the main looper. The
                    // button shrinks 1.5 s after its text changes to "重新扫描".
                    Handler().postDelayed(Runnable {
                        findViewById<AnimButton>(R.id.fab).shrink()
                    }, 1500)
                    AnimationHelper.switchToData(findViewById(R.id.scannerLayout),findViewById(R.id.dataLayout))
                    // Cleared last, after the results view is in place.
                    scanRunning = false

                }//扫描完成

                0 -> {
                    val sizeFree = findViewById<TextView>(R.id.sizeCacheText)
                    sizeFree.text = "可以释放" + formatSize(SaveData.getCacheSize())
                    // A new size value invalidates the earlier selection, so the shared id set is
                    // emptied.
                    getIds().clear()
                }//重置文件大小
                3 -> findViewById<TextView>(R.id.sizeText).text = formatSize(SaveData.getTotalSize())//更新文件大小
                1 -> {
                    // A fresh pool is made for each scan, since a pool that has been shut down
                    // cannot take new tasks.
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
                    // The same category is scanned under two roots, and both tasks run at once.
                    // The same holds for timDownloadImage and the several weWorkImage and
                    // weWorkEmoji roots.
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
                    // Submitting stops here. Without shutdown, isTerminated never turns true and
                    // the watcher below would never post code 2.
                    executor?.shutdown()
                    // The watcher polls every 50 ms. Each pass while tasks still run posts code 3,
                    // so the total size updates as files are found. Once all tasks end it sorts
                    // the results and posts code 2, then exits.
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
            // Returning false leaves the message unhandled, so Handler.handleMessage is also
            // called.
            false
        })


    }

}
