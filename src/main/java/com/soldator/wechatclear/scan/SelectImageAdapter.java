/*
 * Shows media files as cards, each with a thumbnail that Glide loads from the file path stored in
 * the item's name, two text lines and a selection overlay. Which cards are selected is held in
 * SaveImageActivity's selectedPositions rather than in the adapter, so rows show a change to that
 * set only once they are rebound. In video mode each card carries a badge and a video error image
 * is used. Taps and long presses go to the SelectListener with the adapter position.
 */
package com.soldator.wechatclear.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.soldator.wechatclear.R;
import com.soldator.wechatclear.SaveImageActivity;
import com.soldator.wechatclear.model.MediaFile;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MediaFile> items;
    private SelectListener listener;
    /**
     * Fixed for the adapter's life; it picks the video badge, the video error image and the load
     * listener in bindItem.
     */
    private boolean showVideo;

    public SelectImageAdapter(Context context, List<MediaFile> items, SelectListener listener, boolean showVideo) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showVideo = showVideo;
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
        bindItem((ImageViewHolder)holder, position);
    }

    public static String formatDate(long time, String format) {

        // The input is in seconds while Date expects milliseconds, so 90 becomes 90000.
        Long datetimeLong = time * 1000;
        Date date = new Date(datetimeLong);

        // A new formatter is made on each call and uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(date);
    }

    public String formatSize(long size) {
        // The pattern always prints two decimals and drops a leading zero, so 0 gives ".00B".
        DecimalFormat format = new DecimalFormat("#.00");
        String res;
        // Each tier divides by 1024 once more. For example, 1536 is not below 1024 but is below
        // 1048576, so it becomes 1.5 and prints "1.50KB"; 3221225472 reaches the last branch and
        // prints "3.00GB".
        if (size < 1024L) {
            res = format.format((double) size) + "B";
        } else if (size < 1024L * 1024L) {
            res = format.format((double) size / 1024) + "KB";
        } else if (size < 1024L * 1024L * 1024L) {
            res = format.format((double) size / (1024L * 1024L)) + "MB";
        } else {
            res = format.format((double) size / (1024L * 1024L * 1024L)) + "GB";
        }
        return res;
    }

    public void bindItem(ImageViewHolder holder, int position) {
        // slideIn moves the view from one own height above into place over 500 ms; slideOut moves
        // it from its place to one height above.
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        slideIn.setDuration(500);

        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF, -1.0f);
        slideOut.setDuration(500);


        // Visibility is set in both branches because recycled holders keep the overlay state of
        // the row they last showed.
        if (SaveImageActivity.instance.selectedPositions.contains(position)) {

            holder.selectOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.selectOverlay.setVisibility(View.GONE);
        }

        RequestBuilder<Drawable> drawableTypeRequest;
        RequestManager requestManager;
        int errorImage;
        if (showVideo) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            drawableTypeRequest = Glide.with(context)
                    .load(new File(items.get(position).getName())).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            holder.videoIcon.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.videoIcon.setVisibility(View.GONE);
                            return false;
                        }
                    });
            requestManager = Glide.with(context);
            errorImage = R.drawable.video_error;
        } else {
            holder.videoIcon.setVisibility(View.GONE);
            drawableTypeRequest = Glide.with(context).load(new File(items.get(position).getName()));
            requestManager = Glide.with(context);
            errorImage = R.drawable.image_error;
        }
        // If the file cannot be loaded, the error request shows the video or image error drawable
        // chosen above.
        drawableTypeRequest.error(requestManager.load(errorImage)).into(holder.thumbnail);
        holder.sizeView.setText(formatSize(items.get(position).getTime()));
        holder.timeView.setText(formatDate(items.get(position).getSize(), "yyyy-MM-dd"));

    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chose_image_recycler_layout, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);

        return holder;
    }

    /**
     * Click and long-click listeners are set on the card once per holder and read the current
     * adapter position, so they stay correct after rebinding.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView thumbnail, videoIcon;
        public TextView timeView, sizeView;
        public ConstraintLayout selectOverlay;
        public MaterialCardView cardView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            videoIcon = itemView.findViewById(R.id.isVideo);
            selectOverlay = itemView.findViewById(R.id.image_select);
            sizeView = itemView.findViewById(R.id.size);
            timeView = itemView.findViewById(R.id.time);
            cardView = itemView.findViewById(R.id.imageCard);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (listener == null)
                return;

            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener == null)
                return false;

            if (listener != null) {
                listener.onItemLongClick(view, getAdapterPosition());
            }
            // Returning true consumes the long press so no click follows; the listener's return
            // value is ignored.
            return true;
        }
    }

    /**
     * Receives card taps and long presses with the adapter position, which can be NO_POSITION (-1)
     * during a removal.
     */
    public interface SelectListener {
        void onItemClick(View v, int position);
        boolean onItemLongClick(View v, int position);
    }
}
