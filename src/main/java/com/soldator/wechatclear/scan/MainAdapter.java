/*
 * Drives the main RecyclerView, whose list mixes three kinds of rows: app entry cards, folder
 * headers showing a path, and express ads. getItemViewType maps each object to a type code,
 * createHolder inflates the matching layout, and the holder looks up only that layout's views, so
 * bindItem must branch on the same code. Card highlighting reads a selection set held by
 * ChatClearActivity rather than by the adapter. Taps and long presses on cards are passed to the
 * ItemListener with the adapter position.
 */
package com.soldator.wechatclear.scan;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.card.MaterialCardView;
import com.soldator.wechatclear.ChatClearActivity;
import com.soldator.wechatclear.R;
import com.soldator.wechatclear.model.AppEntry;
import com.soldator.wechatclear.model.FolderItem;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.dratevio.user_module.ToggleFlags;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds AppEntry, FolderItem and TTNativeExpressAd objects in display order; the dislike
     * callback can remove ad rows from it.
     */
    private List<Object> items;
    private ItemListener listener;

    public MainAdapter(Context context, List<Object> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes: AppEntry is 2, FolderItem is 1, TTNativeExpressAd is 0. Any other object falls
        // through to RecyclerView's default of 0, the same code as an ad.
        if (items != null) {
            if (items.get(position) instanceof AppEntry) {
                return 2;
            } else if (items.get(position) instanceof FolderItem) {
                return 1;
            } else if (items.get(position) instanceof TTNativeExpressAd) {
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((MainViewHolder) holder, position);
    }

    public void bindItem(MainViewHolder holder, int position) {
        // Branches on the same code that was used to create the holder, since the fields of the
        // other row types are null in it.
        int type = getItemViewType(position);

        if (type == 2) {
            holder.titleView.setText(((AppEntry) items.get(position)).getLabel());
            holder.subtitleView.setText(((AppEntry) items.get(position)).getSubtitle());
            holder.moreView.setImageDrawable(((AppEntry) items.get(position)).getIcon());

            // Colors are read from the current theme's attributes on every bind, so rows follow a
            // theme change once they are rebound.
            holder.titleView.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, context));
            holder.subtitleView.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, context));
            holder.cardView.setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, context));
            holder.cardView.setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, context));

            // A position found in the activity's selected set gets the accent stroke; for example,
            // with positions 1 and 3 selected only those cards are outlined. The else branch
            // matters because recycled holders keep their last stroke.
            if (ChatClearActivity.Companion.getSelectedIds().contains(position)) {
                holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                holder.cardView.setStrokeColor(ThemeUtils.getThemeAttrColor(R.attr.stroke, context));
            }
        } else if (type == 1) {
            holder.durationView.setText(((FolderItem)items.get(position)).getPath());
            holder.durationView.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, context));
        } else if (type == 0) {
            // When a forced update is flagged, no ad is rendered and the container is emptied
            // instead.
            if (!ToggleFlags.isForceUpdate()) {
                TTNativeExpressAd ad = (TTNativeExpressAd) items.get(position);
                ad.render();
                View view = ad.getExpressAdView();
                if (view != null) {
                    // The dislike callback needs an Activity, so this cast requires the adapter to
                    // be built with an Activity context.
                    ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            // The ad is looked up again by identity because rows above it may have
                            // moved since it was bound.
                            int adPosition = items.indexOf(ad);
                            notifyItemRemoved(adPosition);
                            items.remove(adPosition);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onRefuse() {

                        }
                    });
                    // The ad view is attached only when getNeedUpdate is true and isForceUpdate is
                    // false; otherwise the bind ends after rendering and registering the callback.
                    if (!ToggleFlags.getNeedUpdate()) {

                        return;
                    }
                    if (ToggleFlags.isForceUpdate())
                        return;

                    // A rendered ad view can still belong to a container from an earlier bind, and
                    // a view with a parent cannot be added to another, so it is detached first.
                    if (view.getParent() != null)
                        ((ViewGroup)view.getParent()).removeView(view);
                    holder.adContainer.setBackgroundColor(ThemeUtils.getThemeAttrColor(R.attr.backgroundColor, context));
                    holder.adContainer.addView(view);
                }
            } else {
                holder.adContainer.removeAllViews();
            }
        }
    }

    /**
     * Redraws every row, e.g. after the list was rebuilt.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The selection lives in ChatClearActivity's shared set; once that is emptied the rows are
     * redrawn without their highlight.
     */
    public void clearSelection() {
        notifyDataSetChanged();
    }

    /**
     * Type 1 gets the header layout, 2 the card layout and 0 the ad layout, matching
     * getItemViewType.
     */
    public MainViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.recyc_main_title_layout, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.recyc_main_card_item_layout, parent, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.recyc_main_ad_layout, parent, false);
        }
        MainViewHolder holder = new MainViewHolder(view, viewType);
        return holder;
    }

    /**
     * Only card rows get click and long-click listeners; headers and ads are not clickable through
     * this holder.
     */
    class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView subtitleView, titleView, durationView;
        public ImageView moreView;
        public MaterialCardView cardView;
        public FrameLayout adContainer;

        public MainViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 2) {
                subtitleView = itemView.findViewById(R.id.subtitle);
                titleView = itemView.findViewById(R.id.itemText);
                moreView = itemView.findViewById(R.id.moreImage);
                cardView = itemView.findViewById(R.id.cardView);
                cardView.setOnClickListener(this);
                cardView.setOnLongClickListener(this);
            } else if (type == 1) {
                durationView = itemView.findViewById(R.id.duration);
            } else if (type == 0) {
                adContainer = itemView.findViewById(R.id.mainAdItem);
            }
        }

        @Override
        public void onClick(View view) {
            if (listener == null)
                return;

            if (listener != null) {
                // getAdapterPosition reflects pending list changes and can be NO_POSITION (-1)
                // while the row is being removed.
                listener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener == null)
                return false;

            if (listener != null) {
                listener.onItemLongClick(view, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it; the listener's own
            // return value is not used.
            return true;
        }
    }

    public interface ItemListener {
        void onItemClick(View v, int position);
        boolean onItemLongClick(View v, int position);
    }
}
