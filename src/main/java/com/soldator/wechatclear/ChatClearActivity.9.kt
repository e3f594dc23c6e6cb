package com.soldator.wechatclear

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.soldator.wechatclear.Class.SaveData
import com.soldator.wechatclear.View.AnimButton
import com.soldator.wechatclear.permission.AnimationHelper
import com.soldator.wechatclear.scan.MainAdapter
import java.util.HashSet
import java.util.concurrent.ExecutorService

class ChatClearActivity : AppCompatActivity(), MainAdapter.ItemListener, ActionMode.Callback {

    private var isOpenActionMode = false
    private var cleanState = false
    private var adShown = false
    private val nameList = mutableListOf<String>()
    private val names = mutableListOf<String>()
    private val dataPaths = mutableListOf<String>()
    private val fileList = mutableListOf<String>()
    private val items = mutableListOf<Any>()
    private var anim: Animatable? = null
    private var adapter: MainAdapter? = null
    private var actionMode: ActionMode? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var executor: ExecutorService? = null
    private var firstAd: TTNativeExpressAd? = null
    private var secondAd: TTNativeExpressAd? = null

    companion object {
        /**
         * Callers get the selectedIds set itself rather than a copy, so their changes are shared.
         */
        fun getIds(): HashSet<Int> {
            return selectedIds
        }

    }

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
            // bottomSheetBehavior must be set before any back press reaches this line.
            if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                if (actionMode != null) {
                    actionMode!!.finish()
                } else {
                    if (executor != null) {
                        if (!executor!!.isTerminated) {
                            // shutdownNow interrupts scan tasks that are still running before the
                            // results are cleared.
                            executor!!.shutdownNow()
                        }
                    }
                    findViewById<ImageView>(R.id.scanner_anim)
                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_scanner))
                    SaveData.CleanAllData()
                    dataPaths.clear()
                    nameList.clear()
                    names.clear()
                    items.clear()
                    fileList.clear()
                    finish()
                }
            }
            // Back is always consumed here, so the framework never finishes the activity on its
            // own. Only the last branch calls finish().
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
        // The loop stops at the first denial, so the dialog shows at most once however many
        // permissions were refused.
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                showPermissionDialog()
                break
            }
        }
        // 0 is PackageManager.PERMISSION_GRANTED. This check runs even after the denial dialog, so
        // a partial grant that includes storage still starts a scan.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
            // A hidden data layout means no scan has finished yet. Otherwise this is a rescan,
            // which first wipes the old results and resets adShown so the ad can appear again.
            if (findViewById<LinearLayout>(R.id.dataLayout).visibility != View.VISIBLE) {
                // The cast throws if scanner_anim holds a drawable that is not Animatable.
                anim =
                    findViewById<ImageView>(R.id.scanner_anim).drawable as Animatable
                anim!!.start()
                startScan()
                findViewById<AnimButton>(R.id.fab).playAnimation()
            } else {
                SaveData.CleanAllData()
                names.clear()
                dataPaths.clear()
                nameList.clear()
                items.clear()
                fileList.clear()
                adShown = false
                findViewById<AnimButton>(R.id.fab).playAnimation()
                startScan()
                adapter?.refresh()
                AnimationHelper.switchToLoading(
                    findViewById<LinearLayout>(R.id.scannerLayout),
                    findViewById<LinearLayout>(R.id.dataLayout)
                )
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // adapter is null until set up, so an early restart skips the refresh.
        if (adapter != null) {
            adapter!!.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        updateHeader()
    }

}
