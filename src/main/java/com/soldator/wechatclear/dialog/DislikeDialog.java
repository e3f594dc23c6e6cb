/*
 * Shows the ad SDK's filter words as a plain list and hands the chosen FilterWord to the listener.
 * The names are copied in the same order as words, so a list position indexes straight back into
 * words. Picking any item closes the dialog, even when no listener is set.
 */
package com.soldator.wechatclear.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad card's dislike dialog: lists the ad's filter words and reports the one picked, then closes.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Read at click time, so setListener can be called any time before the user picks.
     */
    private FilterSelectListener listener;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        List<String> names = new ArrayList<>();
        for (FilterWord word : words) names.add(word.getName());
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onWordSelected(words.get(position));
                dismiss();
            }
        });
        setContentView(list);
    }

    public FilterSelectListener getListener() {
        return listener;
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public interface FilterSelectListener {
        void onWordSelected(FilterWord word);
    }
}
