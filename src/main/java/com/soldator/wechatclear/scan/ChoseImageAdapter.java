/*
 * Shows a grid of image or video files from a MediaFile list, loading each thumbnail through Glide
 * from the path returned by getName(). The videoMode flag is fixed at construction and decides two
 * things for every row: whether a play icon is overlaid, and which error drawable replaces a
 * failed load. Selection highlighting is read from the static ChoseImageActivity.instance on every
 * bind, so that activity must be set before the first row binds, and it must notify the adapter
 * after changing selectedPositions. Taps and long presses on a card go back to the activity
 * through OnItemClickListener, carrying the holder's adapter position.
 */
package com.soldator.wechatclear.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.card.MaterialCardView;
import com.soldator.wechatclear.ChoseImageActivity;
import com.soldator.wechatclear.R;
import com.soldator.wechatclear.model.MediaFile;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChoseImageAdapter extends RecyclerView.Adapter<ChoseImageAdapter.ImageViewHolder> {
    private Context context;
    private List<MediaFile> items;
    private ChoseImageAdapter.OnItemClickListener listener;
    /**
     * Set once by the constructor. When true, every row shows the video icon and uses the video
     * error drawable.
     */
    private boolean videoMode;
    /**
     * Implemented by the owning screen. The position comes from getAdapterPosition and can be
     * RecyclerView.NO_POSITION if the tap lands while the row is being removed.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }

    public ChoseImageAdapter(Context context, List<MediaFile> items, ChoseImageAdapter.OnItemClickListener listener, boolean isVideo) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.videoMode  = isVideo;
    }
    /**
     * Treats time as seconds since the epoch and multiplies it by 1000 for Date, then formats it
     * in the device's default time zone. For example, 86400 with yyyy-MM-dd gives 1970-01-02 in
     * UTC.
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
    public ChoseImageAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }
    /**
     * The branch is chosen by whether size is below 1024, 1024², or 1024³, and the result is
     * printed with two decimals, so 1536 gives 1.50KB. The pattern has no required integer digit,
     * so values under 1 lose the leading zero: 0 gives .00B.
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
    public void onBindViewHolder(@NonNull ChoseImageAdapter.ImageViewHolder holder, int position) {
        bindItem(holder,position);
    }
    public void bindItem(ChoseImageAdapter.ImageViewHolder holder,int position){
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the frame of an earlier row.
        if(ChoseImageActivity.instance.selectedPositions.contains(position)){
            holder.selectFrame.setVisibility(View.VISIBLE);
        }else{
            holder.selectFrame.setVisibility(View.GONE);
        }
        if(videoMode){
            // The icon is shown before the load finishes. onLoadFailed below hides it when Glide
            // cannot decode the file, and onResourceReady shows it again.
            holder.videoIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context)
                    .load(new File(items.get(position).getName()))
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // 图片加载失败，隐藏视频图标
                            holder.videoIcon.setVisibility(View.GONE);
                            // Returning false lets Glide go on to load the error request into the
                            // thumbnail.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // 图片加载成功，不隐藏视频图标
                            holder.videoIcon.setVisibility(View.VISIBLE);
                            // Returning false lets Glide set the drawable into the thumbnail as
                            // usual.
                            return false;
                        }
                    })
                    .error(com.bumptech.glide.Glide.with(context).load(R.drawable.video_error))
                    .into(holder.thumbnail);

        }else{
            // Image mode never shows the icon, whatever the layout's default is.
            holder.videoIcon.setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(context)
                    .load(new File(items.get(position).getName()))
                    .error(com.bumptech.glide.Glide.with(context).load(R.drawable.image_error))
                    .into(holder.thumbnail);
        }
        holder.sizeText.setText(formatSize(items.get(position).getTime()));
        holder.timeText.setText(formatDate(items.get(position).getSize(),"yyyy-MM-dd"));
    }

    public ChoseImageAdapter.ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chose_image_recycler_layout, parent, false);
        ChoseImageAdapter.ImageViewHolder groupViewHolder = new ChoseImageAdapter.ImageViewHolder(view);
        return groupViewHolder;
    }
    /**
     * Looks up the row views once, and sends card taps and long presses to the adapter's listener.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        public ImageView thumbnail;
        public ImageView videoIcon;
        public ConstraintLayout selectFrame;
        public TextView sizeText;
        public TextView timeText;
        public MaterialCardView card;
        public ImageViewHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.image);
            videoIcon = view.findViewById(R.id.isVideo);
            selectFrame = view.findViewById(R.id.image_select);
            sizeText = view.findViewById(R.id.size);
            timeText = view.findViewById(R.id.time);
            card = view.findViewById(R.id.imageCard);

            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if(listener == null) return;
            if (listener != null) listener.onItemClick(v, getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View v) {
            if(listener == null) return false;
            if (listener != null) listener.onItemLongClick(v, getAdapterPosition());
            // Always consumes the long press, whatever onItemLongClick returns, so no ordinary
            // click fires after it.
            return true;
        }
    }
}
