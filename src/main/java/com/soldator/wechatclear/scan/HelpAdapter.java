/*
 * Shows a list of LabelPair entries in a RecyclerView as question-and-answer rows, with each key
 * going to the question text and each value to the answer text. onCreateViewHolder inflates the
 * row layout through createHolder, and onBindViewHolder fills it through bindItem.
 */
package com.soldator.wechatclear.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.R;
import com.soldator.wechatclear.model.LabelPair;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LabelPair> items;



    public HelpAdapter(Context context, List<LabelPair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindItem((HelpViewHolder) holder, position);
    }

    public void bindItem(HelpViewHolder holder, int position) {
        holder.answerView.setText(items.get(position).getValue());
        holder.questionView.setText(items.get(position).getKey());
    }

    public HelpViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.help_recycler_layout, parent, false);
        HelpViewHolder holder = new HelpViewHolder(view);
        return holder;
    }

    /**
     * Looks the two text views up once per row, so rebinding a recycled row needs no further
     * lookups.
     */
    class HelpViewHolder extends RecyclerView.ViewHolder {
        public TextView questionView, answerView;

        public HelpViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.question);
            answerView = itemView.findViewById(R.id.answer);
        }
    }
}
