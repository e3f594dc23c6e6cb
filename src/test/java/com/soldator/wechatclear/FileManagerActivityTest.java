package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screens.column;
import static com.soldator.wechatclear.Screens.file;
import static com.soldator.wechatclear.Screens.row;
import static com.soldator.wechatclear.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Test
    public void downloadsListSortDeleteAndRename() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        file(download, "a.txt", 10, 1_600_000_300L);
        file(download, "b.doc", 30, 1_600_000_100L);
        File c = file(download, "c.zip", 20, 1_600_000_200L);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        activity.findViewById(R.id.we_down).performClick();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        assertEquals("微信下载的文件", activity.getSupportActionBar().getTitle());
        // nothing saved yet: newest first
        assertEquals(Arrays.asList("a.txt", "c.zip", "b.doc"), column(list, R.id.nameText));
        assertEquals(Arrays.asList("10.00B", "20.00B", "30.00B"), column(list, R.id.sizeText));

        shadowOf(activity).clickMenuItem(R.id.sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.size_comparator)).performClick();
        ((RadioButton) sort.findViewById(R.id.descending)).performClick();
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> column(list, R.id.nameText).get(0).equals("b.doc"));
        assertEquals(Arrays.asList("b.doc", "c.zip", "a.txt"), column(list, R.id.nameText));
        assertFalse(activity.getSharedPreferences("setting", 0).getBoolean("date_comparator", true));

        row(list, 1).findViewById(R.id.ripple).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("b.doc", "a.txt"), column(list, R.id.nameText));
        assertFalse(c.exists());

        row(list, 0).findViewById(R.id.ripple).performLongClick();
        mode = ReflectionHelpers.getField(activity, "actionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) rename.findViewById(R.id.editText)).setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rename.isShowing());
        assertEquals("内容不能为空", ((TextInputLayout) rename.findViewById(R.id.textInputLayout)).getError().toString());
        assertTrue(new File(download, "b.doc").exists());
    }
}
