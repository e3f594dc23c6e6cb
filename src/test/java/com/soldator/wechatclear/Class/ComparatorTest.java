/*
 * Plain JUnit tests for the sort comparators used by the file lists and the cache lists. One test
 * writes real files and a folder into a temporary folder, with sizes and modification times chosen
 * so that each comparator produces a different order. The other adds entries to SaveData's cache
 * list and sorts them by time and size. order() sorts a copy and joins the names, so each expected
 * string reads as the sorted order.
 */
package com.soldator.wechatclear.Class;

import static org.junit.Assert.assertEquals;

import com.soldator.wechatclear.model.MediaFile;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComparatorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setLastModified takes milliseconds; the values below are 1000, 3000 and 2000 seconds.
     */
    private File file(String name, int bytes, long modified) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new byte[bytes]);
        f.setLastModified(modified);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static String order(List<?> items, Comparator comparator) {
        List<Object> copy = new ArrayList<>(items);
        copy.sort(comparator);
        return copy.stream().map(o -> o instanceof File ? ((File) o).getName() : ((MediaFile) o).getName())
                .collect(Collectors.joining(","));
    }

    @Test
    public void fileComparatorsOrderAsNamedWithFoldersFirst() throws Exception {
        // Times rise as b.txt, c, a.jpg, sizes rise as a.jpg, c, b.txt, and the folder d has no
        // size or time of its own, yet it comes first in every order.
        List<File> files = Arrays.asList(file("b.txt", 3, 1000_000L), tmp.newFolder("d"),
                file("a.jpg", 1, 3000_000L), file("c", 2, 2000_000L));
        assertEquals("d,b.txt,c,a.jpg", order(files, new FileTimeAscComparator()));
        assertEquals("d,a.jpg,c,b.txt", order(files, new FileTimeDescComparator()));
        assertEquals("d,a.jpg,c,b.txt", order(files, new FileSizeComparator()));
        assertEquals("d,b.txt,c,a.jpg", order(files, new FileSizeDescComparator()));
        assertEquals("d,a.jpg,b.txt,c", order(files, new FileNameComparator()));
        assertEquals("d,c,b.txt,a.jpg", order(files, new FileNameReverseComparator()));
        // By extension, c, which has no extension, sorts before jpg and txt; the reverse order
        // puts it last.
        assertEquals("d,c,a.jpg,b.txt", order(files, new FileExtensionComparator()));
        assertEquals("d,b.txt,a.jpg,c", order(files, new FileExtensionReverseComparator()));
    }

    @Test
    public void cacheComparatorsOrderScannedFilesByTimeAndSize() {
        SaveData.CleanAllData();
        SaveData data = new SaveData();
        // The asserts show the first number orders like a time and the second like a size: old-big
        // has time 100 and size 30, new-small has time 300 and size 10.
        data.addFile(100, 30, "old-big", "cache");
        data.addFile(300, 10, "new-small", "cache");
        data.addFile(200, 20, "mid", "cache");
        List<MediaFile> cache = SaveData.getCachePath();
        // Because time and size run opposite ways, ascending time gives the same order as
        // descending size.
        assertEquals("old-big,mid,new-small", order(cache, new CacheTimeAscComparator()));
        assertEquals("new-small,mid,old-big", order(cache, new CacheTimeDescComparator()));
        assertEquals("new-small,mid,old-big", order(cache, new CacheSizeAscComparator()));
        assertEquals("old-big,mid,new-small", order(cache, new CacheSizeDescComparator()));
        SaveData.CleanAllData();
    }
}
