/*
 * Lists voice recordings from a MediaFile list as cards that show a date and a size, and colors
 * each card by its selection state. Action mode and the selected positions are read on every bind
 * from the static ChoseVoiceActivity.activeInstance, which must exist before any row binds. After
 * changing either value, the activity has to notify the adapter for the colors to update. Card
 * taps and long presses are passed back through OnItemClickListener with the holder's adapter
 * position.
 */
package com.soldator.wechatclear.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.soldator.wechatclear.ChoseVoiceActivity;
import com.soldator.wechatclear.R;
import com.soldator.wechatclear.model.MediaFile;
import com.soldator.wechatclear.permission.ThemeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChoseVoiceAdapter extends RecyclerView.Adapter<ChoseVoiceAdapter.VoiceViewHolder> {
    private Context context;
    private List<MediaFile> items;
    private OnItemClickListener listener;
    boolean selectable = false;
    public ChoseVoiceAdapter(Context context, List<MediaFile> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }
    /**
     * Time is taken as seconds and multiplied by 1000 for Date, then formatted in the device's
     * default time zone. With yyyy-MM-dd HH:mm:ss, 0 gives 1970-01-01 00:00:00 in UTC.
     */
    public static String formatDate(long time, String format) {
        Date date = new Date(time * 1000);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @NonNull
    public ChoseVoiceAdapter.VoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }
    /**
     * Each unit step divides by 1024, and two decimals are kept. For example, 2621440 is 2.5 ×
     * 1024 × 1024, so it prints 2.50MB. Values under 1 print without a leading zero, such as .00B
     * for 0.
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ChoseVoiceAdapter.VoiceViewHolder holder, int position) {
        bindItem(holder,position);
    }
    public void bindItem(ChoseVoiceAdapter.VoiceViewHolder holder,int position){

        holder.dateText.setText(formatDate(items.get(position).getSize(),"yyyy-MM-dd HH:mm:ss"));
        holder.sizeText.setText(formatSize(items.get(position).getTime()));

        // Every branch sets the background and both text colors, because a recycled card would
        // otherwise keep the red background or white text of a row selected earlier.
        if(ChoseVoiceActivity.activeInstance.inActionMode){
            if(ChoseVoiceActivity.activeInstance.selectedPositions.contains(position)){
                // A selected row in action mode gets the titleRed background and write-colored
                // text.
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.titleRed));
                holder.dateText.setTextColor(context.getResources().getColor(R.color.write));
                holder.sizeText.setTextColor(context.getResources().getColor(R.color.write));
            }else{
                // Unselected rows take the theme's attribute colors, matching how rows look
                // outside action mode.
                holder.dateText.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle,context));
                holder.sizeText.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle,context));
                holder.card.setCardBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor,context));
            }
        }else{

            holder.dateText.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle,context));
            holder.sizeText.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle,context));
            holder.card.setCardBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor,context));
        }

    }

    public VoiceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chose_voice_recycler_layout, parent, false);
        VoiceViewHolder groupViewHolder = new VoiceViewHolder(view);
        return groupViewHolder;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }
    /**
     * Looks up the card and its two labels once, and registers itself for the card's clicks and
     * long clicks.
     */
    class VoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        public TextView sizeText;
        public TextView dateText;
        public MaterialCardView card;
        public VoiceViewHolder(View view){
            super(view);
            sizeText = view.findViewById(R.id.sizeText);
            dateText = view.findViewById(R.id.dateText);
            card = view.findViewById(R.id.voiceCard);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // With no listener, the tap does nothing.
            if(listener == null) return;

            listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if(listener == null) return false;
            listener.onItemLongClick(v, getAdapterPosition());
            // Returns true whatever onItemLongClick returns, so the long press is consumed and no
            // click follows it.
            return true;
        }
    }
}
