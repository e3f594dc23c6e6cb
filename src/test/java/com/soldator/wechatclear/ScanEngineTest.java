/*
 * Checks that ScanEngine.scanner walks a folder tree and records every file exactly once with its
 * size and time in SaveData's per-category lists, and that pcm2wav wraps raw PCM in a 44-byte WAV
 * header. Each test writes its files through Screen.file under a fresh temporary folder. SaveData
 * is static, so the @After hook empties it between tests.
 */
package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screen.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.model.MediaFile;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test because SaveData's lists and totals are static and would otherwise add
     * the next test's files to this one's.
     */
    @After
    public void clear() {
        SaveData.CleanAllData();
    }

    /**
     * Keys entries by bare file name in a TreeMap, so the string form is sorted and stable. merge
     * joins repeated names with a comma, so a file reported twice shows up as "10B@…,10B@…" and
     * fails the equality check.
     */
    private static Map<String, String> byPath(java.util.List<MediaFile> list) {
        Map<String, String> seen = new TreeMap<>();
        // SaveData.addFile hands (path, time, size) to MediaFile: getSize() is the time, getTime() the size
        for (MediaFile m : list) seen.merge(new File(m.getName()).getName(), m.getTime() + "B@" + m.getSize(), (a, b) -> a + "," + b);
        return seen;
    }

    @Test
    public void scannerReportsEachFileOnceWithSizeAndTime() throws Exception {
        file(tmp.getRoot(), "voice2/a.amr", new byte[10], 1_600_000_000L);
        file(tmp.getRoot(), "voice2/x/b.amr", new byte[20], 1_600_000_100L);
        file(tmp.getRoot(), "voice2/x/y/c", new byte[30], 1_600_000_200L);
        // Three files of 10, 20 and 30 bytes, three folder levels deep, so the returned total of
        // 60 shows that every level is walked and each file is counted once.
        float total = ScanEngine.scanner(tmp.getRoot().getPath() + "/voice2/", "weVoice");
        assertEquals(60f, total, 0f);
        assertEquals("{a.amr=10B@1600000000, b.amr=20B@1600000100, c=30B@1600000200}", byPath(SaveData.getWeVoice()).toString());
        assertEquals(60, SaveData.getWeVoiceSize());
    }

    @Test
    public void snsFolderIsSplitIntoImagesAndVideos() throws Exception {
        file(tmp.getRoot(), "sns/snst_1", new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0, 0, 0, 0, 0}, 100);
        file(tmp.getRoot(), "sns/v/sight_1", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 200);
        // Both files sit in the same scanned tree, one of them in a subfolder, and they are
        // expected to land in different lists.
        ScanEngine.scanner(tmp.getRoot().getPath() + "/sns", "sns");
        assertEquals("{snst_1=8B@100}", byPath(SaveData.getSnsImage()).toString());
        assertEquals("{sight_1=12B@200}", byPath(SaveData.getSnsVideo()).toString());
        // A folder that does not exist yields a total of 0 rather than an exception.
        assertEquals(0, ScanEngine.scanner(tmp.getRoot().getPath() + "/missing", "sns"), 0f);
    }

    @Test
    public void pcm2wavWritesHeaderForThePcm() throws Exception {
        byte[] pcm = new byte[1000];
        Arrays.fill(pcm, (byte) 7);
        File in = file(tmp.getRoot(), "v.pcm", pcm, 1);
        File out = new File(tmp.getRoot(), "v.wav");
        // 0 means success; the missing input in the last assertion gives -1.
        assertEquals(0, ScanEngine.pcm2wav(in.getPath(), out.getPath()));
        byte[] wav = Files.readAllBytes(out.toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size is the file length minus 8: 36 header bytes after that field plus 1000
        // data bytes gives 1036.
        assertEquals(1036, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // Format 1 is plain PCM, with one channel.
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(24000, h.getInt(24));
        // Byte rate = 24000 samples/s × 1 channel × 16 bits / 8 = 48000.
        assertEquals(48000, h.getInt(28));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(1000, h.getInt(40));
        // The data follows the 44-byte header unchanged.
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
        assertEquals(-1, ScanEngine.pcm2wav(tmp.getRoot() + "/none.pcm", out.getPath()));
    }
}
