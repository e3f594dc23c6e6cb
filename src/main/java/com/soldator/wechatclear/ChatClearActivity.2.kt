package com.soldator.wechatclear

import android.os.Environment
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.soldator.wechatclear.Class.CachePathConfig
import com.soldator.wechatclear.scan.MainAdapter
import java.io.File
import java.util.regex.Pattern

class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {

    companion object {

        fun getIds(): HashSet<Int> {
            return getSelectedIds()
        }
    }

    private var cacheAdShown = false
    private var cleaned = false
    private val fileList = ArrayList<String>()

    // Scans the cache folders (handler message 0), then collects the WeChat, QQ, Tim and
    // WeChat Work account folders and reports back (handler message 1).
    private fun startScan() {
        // cleaned is cleared so a new scan begins in the uncleaned state.
        cacheAdShown = true
        cleaned = false
        // Each scan restarts the size label at 0.00MB with scale 1.0.
        findViewById<TextView>(R.id.sizeText).text = "0.00MB"
        findViewById<TextView>(R.id.sizeText).scaleX = 1.0f
        findViewById<TextView>(R.id.sizeText).scaleY = 1.0f
        findViewById<TextView>(R.id.sizeText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scanText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scanText).text = "正在扫描缓存"
        findViewById<ImageView>(R.id.anim_empty)
            .setImageDrawable(AnimatedVectorDrawableCompat.create(this, R.drawable.anim_empty))
        // The scan runs on a separate thread. Results reach the screen only through the two
        // handler messages.
        Thread(object : Runnable {
            override fun run() {
                val cachePathConfig: CachePathConfig = CachePathConfig(this@ChatClearActivity)
                for (i in 0 until cachePathConfig.paths.size) {
                    ScanEngine.scanner(cachePathConfig.paths.get(i), "cache")
                }
                // Message 0 goes out once every configured cache path has been scanned, before any
                // account folder is listed.
                var msg: Message = Message()
                msg.what = 0
                getHandler(this@ChatClearActivity).obtainMessage()
                getHandler(this@ChatClearActivity).sendMessage(msg)
                // Four WeChat and WeChat Work roots under external storage are checked in turn. A
                // root that does not exist adds nothing.
                val file: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/")
                val file2: File = File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/")
                val file3: File = File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/cache/")
                val file4: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/WeixinWork/MicroMsg/")
                if (file.exists()) {
                    // listFiles() returns null when the path is not a readable directory. The
                    // check skips it instead of iterating a null array.
                    val listFiles: Array<File>? = file.listFiles()
                    if (listFiles != null) {
                        for (file5 in listFiles) {
                            // Only subfolders whose names are longer than 24 characters are
                            // collected. Shorter names in the same directory are skipped, so a
                            // 24-character name is left out.
                            if (file5.isDirectory() && file5.name.length > 24) {
                                getNameList(this@ChatClearActivity).add(file5.path)
                            }
                        }
                    }
                }
                if (file2.exists()) {
                    val listFiles2: Array<File>? = file2.listFiles()
                    if (listFiles2 != null) {
                        for (file6 in listFiles2) {
                            if (file6.isDirectory() && file6.name.length > 24) {
                                getNameList(this@ChatClearActivity).add(file6.path)
                            }
                        }
                    }
                }
                if (file3.exists()) {
                    val listFiles3: Array<File>? = file3.listFiles()
                    if (listFiles3 != null) {
                        for (file7 in listFiles3) {
                            if (file7.isDirectory() && file7.name.length > 24) {
                                getNameList(this@ChatClearActivity).add(file7.path)
                            }
                        }
                    }
                }
                if (file4.exists()) {
                    val listFiles4: Array<File>? = file4.listFiles()
                    if (listFiles4 != null) {
                        for (file8 in listFiles4) {
                            if (file8.isDirectory() && file8.name.length > 24) {
                                getNameList(this@ChatClearActivity).add(file8.path)
                            }
                        }
                    }
                }
                // QQ account folders go to the group list, Tim folders to the path list and WeChat
                // folders to the name list, so each app's results stay apart.
                val file9: File = File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/")
                val file10: File = File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MobileQQ/")
                if (file9.exists()) {
                    val listFiles5: Array<File>? = file9.listFiles()
                    if (listFiles5 != null) {
                        for (file11 in listFiles5) {
                            val pattern = Pattern.compile("[0-9]*")
                            // matches() needs the whole name to be digits, so "12345" passes while
                            // "12a" or "a12" fails.
                            if (file11.isDirectory() && pattern.matcher(file11.name).matches()) {
                                getGroupList(this@ChatClearActivity).add(file11.path)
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
                                getGroupList(this@ChatClearActivity).add(file12.path)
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
                                getPathList(this@ChatClearActivity).add(file14.path)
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
                                // Unlike the other lists, this one gets the bare folder name, not
                                // its full path.
                                getFileList(this@ChatClearActivity).add(file16.name)
                            }
                        }
                    }
                }
                // The 500 ms pause comes before message 1. An interrupt is only logged, and
                // message 1 is still sent afterwards.
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                msg = Message()
                msg.what = 1
                getHandler(this@ChatClearActivity).obtainMessage()
                getHandler(this@ChatClearActivity).sendMessage(msg)
            }
        }).start()

    }

}
