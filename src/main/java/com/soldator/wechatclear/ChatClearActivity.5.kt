package com.soldator.wechatclear

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.android.material.card.MaterialCardView
import com.soldator.wechatclear.Class.SaveData
import com.soldator.wechatclear.model.AppEntry
import com.soldator.wechatclear.model.FolderItem
import com.soldator.wechatclear.scan.MainAdapter
import com.soldator.wechatclear.permission.DialogFactory
import com.soldator.wechatclear.permission.FileSizeFormatter
import com.dratevio.user_module.ToggleFlags
import com.dratevio.user_module.UserManager
import java.util.ArrayList
import java.util.HashSet

class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {
    companion object {
        /**
         * Kept in the companion object, so one set is shared by every instance of this activity
         * and outlives recreation of any one of them.
         */
        private val ids = HashSet<Int>()

        /**
         * Returns the live set itself, so changes made by a caller change the shared selection.
         */
        fun getSelectedIds(): HashSet<Int> {
            return ids
        }
    }

    private lateinit var headView: View
    private lateinit var firstAd: TTNativeExpressAd
    private lateinit var secondAd: TTNativeExpressAd
    private lateinit var lastKey: String
    private var adapter: MainAdapter? = null
    private var loading = false
    private lateinit var animatedDrawable: Animatable
    private var scanned = false
    private var cleaned = false
    private var adShown = false
    private val mutableList: MutableList<Any> = ArrayList()

    // Rebuilds the list of cleanable entries per app and returns whether anything can be cleaned
    private fun checkCacheAvailable():Boolean{
        // Cleared first so that repeated calls rebuild the list rather than append duplicate
        // entries.
        mutableList.clear()
        val wechat: Boolean
        // A group header is added only when at least one of its sizes is non-zero, and each entry
        // only when its own size is non-zero. The condition must list exactly the sizes added
        // below, or a header could appear with no entries or an entry could never appear.
        if (SaveData.getSnsImageSize()==0L && SaveData.getSnsVideoSize()==0L&&SaveData.getWeVideoSize()==0L&&
            SaveData.getWeImageSize()==0L&&SaveData.getWeVoiceSize()==0L) {
            wechat=false
        }else{
            mutableList.add(FolderItem("微信"))
            wechat=true
            if(SaveData.getSnsImageSize()!=0L){
                // The first argument is the entry key. Keys differ per app even where the label is
                // shared, for example "WeImage" and "QqImage", and their casing differs between
                // groups ("WeVideo", "weWorkVideo").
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
        // This group checks four sizes, including emoji, while the Tim group checks three. Keep
        // each condition in step with its own add blocks.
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
        // A non-zero cache size alone is enough to take this branch, even when no app entries were
        // added.
        if(qq||wechat||tim||SaveData.getCacheSize()>0){
            // The cache card's visibility follows only the cache size, whichever app groups are
            // present.
            if(SaveData.getCacheSize()>0){
                findViewById<MaterialCardView>(R.id.cacheCardView).visibility=View.VISIBLE
            }else{
                findViewById<MaterialCardView>(R.id.cacheCardView).visibility=View.GONE
            }
            findViewById<MaterialCardView>(R.id.topCardView).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.anim_empty).visibility=View.GONE
            findViewById<TextView>(R.id.stateText).visibility=View.VISIBLE
            // The headline figure comes from the stored total, not from a sum of the entries built
            // above.
            findViewById<TextView>(R.id.sizeText2).text=SaveData.getTotalSize().formatSize()
            findViewById<TextView>(R.id.sizeText2).gravity=Gravity.LEFT
        }else{
            findViewById<MaterialCardView>(R.id.topCardView).visibility=View.GONE
            findViewById<MaterialCardView>(R.id.cacheCardView).visibility=View.GONE
            findViewById<TextView>(R.id.sizeText2).text="没有可清理项\n您的手机很干净哦"
            findViewById<ImageView>(R.id.anim_empty).visibility=View.VISIBLE
            findViewById<TextView>(R.id.stateText).visibility=View.GONE
            findViewById<TextView>(R.id.sizeText2).gravity=Gravity.CENTER
        }
        // The adapter may still be null on an early call. The safe call then skips the refresh,
        // but the list has already been rebuilt.
        adapter?.refresh()
        // True when any app group was added or the cache size is positive.
        return wechat || enter || qq || tim ||
                SaveData.getCacheSize()>0
    }

    private fun loadCacheAd(){
        // Each ad slot gets its own card, container and index, so the two loaders do not share
        // views.
        createAdLoader(findViewById<MaterialCardView>(R.id.adCard),findViewById<FrameLayout>(R.id.adGroup),0)
            .loadAd("YOUR_CACHE_AD_CODE_ID")
    }

    private fun loadDataAd(){
        createAdLoader(findViewById<MaterialCardView>(R.id.dataAdCard),findViewById<FrameLayout>(R.id.dataAdGroup),1)
            .loadAd("YOUR_DATA_AD_CODE_ID")
    }

    private fun showPermissionDialog(){
        DialogFactory.createOneButtonDialog(this,"权限管理","您拒绝了一些权限\n该功能需要相关权限才能正常运行\n请手动开启后重试","跳转到设置",object:DialogInterface.OnClickListener{
            override fun onClick(v1: DialogInterface?, v2: Int) {
                // Opens this app's own details page in system settings, where the denied
                // permissions can be granted by hand.
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package",this@ChatClearActivity.packageName,null)
                // If an instance of the target activity is already in the task, it is brought to
                // the front instead of a new one being started.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                intent.data=uri
                startActivity(intent)
            }

        }).show()
    }

    private fun updateHeader(){
        val user=UserManager.getCurrentUser()
        // A null user shows the not-logged-in panel and leaves the rest of the header untouched.
        if(user!=null){
            headView.findViewById<LinearLayout>(R.id.logged).setVisibility(View.VISIBLE)
            headView.findViewById<LinearLayout>(R.id.notLogin).setVisibility(View.GONE)
            headView.findViewById<EditText>(R.id.userName).setText(user.getUsername())
            headView.findViewById<TextView>(R.id.cleancount).setText(user.getCleanCount().toString()+"")
            // Throws if a logged-in user has no total clean size. Element 0 of the result is the
            // number and element 1 is the unit.
            val ss = FileSizeFormatter.formatSize(user.getTotalCleanSize()!!)
            headView.findViewById<TextView>(R.id.totalSize).text=ss[0]
            headView.findViewById<TextView>(R.id.sizeUnit).text=ss[1]
            // The button text and background are both chosen by this one flag, so they always
            // change together.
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
}
