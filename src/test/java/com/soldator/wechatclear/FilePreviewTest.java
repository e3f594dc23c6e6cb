/*
 * Checks, under Robolectric, how files reach the in-app preview screen. FileOpener sends a
 * document to FilePreviewActivity with its path in the "path" extra, sends an image to an outside
 * ACTION_VIEW intent with a content Uri, starts nothing for a missing file, and shows an error
 * toast when no installed app resolves the intent. FilePreviewActivity is then driven two ways:
 * from a path extra, where it must be granted storage before it hides its progress bar and shows
 * the reader; and from a shared content Uri whose query finds no row, which ends in the can't-open
 * text. Screen.resetFileProvider runs both before and after every test, so each test starts from,
 * and leaves behind, the same provider state.
 */
package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screen.file;
import static com.soldator.wechatclear.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.soldator.wechatclear.permission.FileOpener;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {
    @Before
    @After
    public void storage() {
        Screen.resetFileProvider();
    }

    @Test
    public void fileOpenerSendsDocumentsToPreviewAndImagesToViewers() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WeChatClean/ExportFiles");
        // The pdf is 2048 bytes and the jpg 10. Both are written before the activity exists, so
        // openFile finds them on disk.
        File pdf = file(dir, "report.pdf", new byte[2048], 1);
        File jpg = file(dir, "photo.jpg", new byte[10], 1);
        // A plain Activity is enough as the launching context. Its shadow records each started
        // intent for the checks below.
        Activity activity = Robolectric.setupActivity(Activity.class);

        FileOpener.openFile(pdf.getPath(), activity);
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the next openFile started.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(pdf.getPath(), preview.getStringExtra("path"));

        FileOpener.openFile(jpg.getPath(), activity);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // A content scheme, not file, shows the image is handed over through a content Uri rather
        // than its raw path.
        assertEquals("content", view.getData().getScheme());

        // gone.txt is never created, so openFile must start nothing, and the null below proves no
        // intent was queued.
        FileOpener.openFile(new File(dir, "gone.txt").getPath(), activity);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // With checkActivities on, Robolectric fails startActivity when no activity resolves the
        // intent, which is how the error toast is reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here views a web page
        FileOpener.openFile(file(dir, "page.html", new byte[10], 1).getPath(), activity);
        // The exact toast text is asserted, so any change to that wording in FileOpener breaks
        // this line.
        assertEquals("打开失败，原因：没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheDocumentInTheReader() throws Exception {
        File doc = file(new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download"), "plan.docx", new byte[2048], 1);
        // setup() runs create, start and resume, so the storage request checked below has already
        // been made when it returns.
        ActivityController<FilePreviewActivity> controller = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("path", doc.getPath())).setup();
        FilePreviewActivity activity = controller.get();
        // storage not yet allowed: the screen asks for it, and loads once the user allows it
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Granting storage lets the activity load the file, after which its progress bar goes
        // GONE.
        Screen.grantStorage(activity);
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("plan.docx", activity.getSupportActionBar().getSubtitle());
        // The reader is taken as the fourth child of R.id.main, so adding or reordering children
        // in that layout breaks this cast.
        TbsReaderView reader = (TbsReaderView) ((android.view.ViewGroup) activity.findViewById(R.id.main)).getChildAt(3);
        assertEquals(View.VISIBLE, reader.getVisibility());
        assertTrue(activity.findViewById(R.id.cant_open).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.cant_open_text).getVisibility());

        // Share starts a chooser, and the real ACTION_SEND intent is wrapped inside it as
        // EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The MIME type is only checked for containing wordprocessingml, the family a .docx file's
        // type belongs to.
        assertTrue(share.getType().contains("wordprocessingml"));
    }

    @Test
    public void sharedDocumentWithoutAPathCannotBePreviewed() throws Exception {
        Uri gone = Uri.parse("content://media/external/file/7"); // its row is gone: the query finds none
        // A cursor whose moveToNext is always false gives an empty query result, so no file path
        // can be resolved from the Uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override public boolean moveToNext() { return false; }
            @Override public void close() { }
        });
        // Storage is granted before the activity is built, so it goes straight to resolving the
        // Uri instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, gone)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // With no path found, the can't-open text is shown once loading ends.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cant_open_text).getVisibility());
    }
}
