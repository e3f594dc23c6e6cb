/*
 * Stand-in for Tencent TBS's document reader view (com.tencent.smtt.sdk; the served jar refuses TbsReaderView here).
 * It takes the document types the reader opens (office, pdf, txt) and, instead of rendering the document, shows the
 * opened file's name and size.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt");
    private final TextView text;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean preOpen(String extension, boolean download) {
        // The download flag is ignored; TBS's reader can fetch its plugin when it is true.
        return extension != null && TYPES.contains(extension.toLowerCase());
    }

    public void openFile(Bundle data) {
        File file = new File(data.getString("filePath"));
        text.setText(file.getName() + "\n" + Formatter.formatFileSize(getContext(), file.length()));
    }

    public void onStop() {
        text.setText("");
    }

    public interface ReaderCallback {
    }
}
