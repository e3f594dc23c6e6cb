package com.soldator.wechatclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dratevio.user_module.pay.UserSession;
import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.permission.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatClearActivityTest {

    @Before
    public void storageAllowed() throws Exception {
        Screen.pace();
        ChatFolders.make();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeDatabase() {
        SaveData.CleanAllData();
        UserSession.INSTANCE.closeDatabase();
        Screen.close();
    }

    private static ChatClearActivity scanned() throws Exception {
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        Screen.until(main, () -> main.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        Screen.run(main, 1000);
        return main;
    }

    private static String text(ChatClearActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void positive(ChatClearActivity main, Dialog dialog) throws InterruptedException {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.run(main, 100);
    }

    @Test
    public void scanListsEachAppAndCategoryWithTheSizeTheFoldersHold() throws Exception {
        ChatClearActivity main = scanned();
        List<String> texts = Screen.texts(main);
        String rows = String.join("|", texts.subList(texts.indexOf("微信"), texts.indexOf("缓存清理")));
        assertEquals("微信|聊天中的图片|1.95KB|聊天语音|1000.00B|QQ|聊天语音|500.00B", rows);
        assertEquals("6.35KB", text(main, R.id.sizeText2));
        assertEquals("可以释放2.93KB", text(main, R.id.sizeCacheText));
        assertEquals("重新扫描", text(main, R.id.fab));
    }

    @Test
    public void weWorkOnlyDataShowsItsRowsAndTheTotalLeavesSavedPhotosOut() throws Exception {
        for (File file : new File[]{ChatFolders.image(), ChatFolders.voice(), ChatFolders.qqVoice(), ChatFolders.cache()}) {
            file.delete();
        }
        ChatFolders.write("/tencent/WeixinWork/voicemsg/msg.amr", 700);
        ChatFolders.write("/tencent/Tim/photo/saved.jpg", 900);
        ChatClearActivity main = scanned();
        List<String> texts = Screen.texts(main);
        assertEquals("可以清理|700.00B|快速清理", String.join("|", texts.subList(0, 3)));
        assertEquals("企业微信|聊天语音|700.00B", String.join("|", texts.subList(texts.indexOf("企业微信"), texts.indexOf("企业微信") + 3)));
    }

    @Test
    public void quickCleanWithNoRetentionDeletesTheSelectedCategoryOnly() throws Exception {
        ChatClearActivity main = scanned();
        main.findViewById(R.id.quickClearSetIcon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.pick)).setValue(1);
        positive(main, picker);
        assertEquals("不会保留任何缓存", text(main, R.id.quickCleanSet));

        View row = Screen.find(main.findViewById(R.id.recyclerView), "聊天中的图片");
        ((View) row.getParent().getParent()).performLongClick();
        assertEquals("清理选中项", text(main, R.id.startQuickClear));
        main.findViewById(R.id.startQuickClear).performClick();
        positive(main, ShadowDialog.getLatestDialog());
        Screen.until(main, () -> Screen.texts(main).contains("清理完成"));
        Screen.run(main, 1000);

        assertFalse(ChatFolders.image().exists());
        assertTrue(ChatFolders.voice().exists());
        assertTrue(ChatClearActivity.Companion.getSelectedIds().isEmpty());
        assertEquals(null, Screen.find(main.findViewById(R.id.recyclerView), "聊天中的图片"));
        assertEquals("开始快速清理", text(main, R.id.startQuickClear));
    }

    @Test
    public void fullCacheCleanEmptiesTheCacheAndLowersTheTotalsByItsBytes() throws Exception {
        ChatClearActivity main = scanned();
        main.findViewById(R.id.startCacheClear).performClick();
        Screen.until(main, () -> Screen.texts(main).contains("清理完成"));

        assertFalse(ChatFolders.cache().exists());
        assertEquals(0, SaveData.getCacheSize());
        assertEquals(3500, SaveData.getTotalSize());
        assertEquals("3.42KB", text(main, R.id.sizeText2));
        assertEquals("可以释放0.00MB", text(main, R.id.sizeCacheText));
        assertEquals(View.GONE, main.findViewById(R.id.cleanCard).getVisibility());
    }

    @Test
    public void lockScreenStaysOnAWrongPinAndOpensOnTheRightOne() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putBoolean("hasPass", true).putString("passWord", Md5Util.md5("2580")).commit();
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        Screen.type(lock.findViewById(R.id.pinInput), "1111");
        Screen.run(main, 500);
        assertTrue(lock.isShowing());
        Screen.type(lock.findViewById(R.id.pinInput), "2580");
        Screen.run(main, 500);
        assertFalse(lock.isShowing());
    }
}
