/*
 * Shows one image file in a zoomable PhotoView and reports to its host activity through
 * PhotoActionListener. newInstance stores the path in the arguments, onCreate reads it back, and
 * onCreateView starts an asynchronous Glide load into the PhotoView. When the load ends, either
 * the photo or the moreImage placeholder is made visible, and the host is sent
 * ACTION_ENABLE_VIEW_PAGER. A tap on the photo sends ACTION_TOGGLE_CONTROLS. Both callbacks go
 * through the listener that onAttach sets.
 */
package com.soldator.wechatclear;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class PhotoFragment extends Fragment {
    private String subtitle, imagePath;
    private PhotoView photoView;
    /**
     * Placeholder shown instead of the photo when loading fails; the host finds it by
     * R.id.moreImage to decide whether to show share and export.
     */
    ImageView moreImageView;

    /**
     * Codes passed to onPhotoAction; the host compares the code it receives against these
     * constants.
     */
    public static final int ACTION_ENABLE_VIEW_PAGER = 1;
    public static final int ACTION_TOGGLE_CONTROLS = 2;
    /**
     * Assigned in onAttach from the host activity, and null before that.
     */
    PhotoActionListener listener;

    public interface PhotoActionListener {void onPhotoAction(int actionCode);}

    public PhotoFragment() {}
    /**
     * Stores the path under "param1", which onCreate(Bundle) reads back into imagePath.
     */
    public static PhotoFragment newInstance(String imagePath) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("param1", imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        photoView = view.findViewById(R.id.photoView);
        moreImageView = view.findViewById(R.id.moreImage);
        photoView.setOnViewTapListener(
            new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    listener.onPhotoAction(ACTION_TOGGLE_CONTROLS); } });
        // Both callbacks return false, so Glide still delivers the result to photoView as it
        // normally would.
        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // The load succeeded, so the placeholder is hidden and the photo shown; the host
                // reads this visibility to show share and export.
                moreImageView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                listener.onPhotoAction(ACTION_ENABLE_VIEW_PAGER);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The load failed, so the placeholder takes the photo's place and the host will
                // hide share and export for this page.
                moreImageView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                listener.onPhotoAction(ACTION_ENABLE_VIEW_PAGER);
                return false; }
        };

        // Needs imagePath from onCreate; new File(null) would throw NullPointerException. The
        // request is tied to the activity through Glide.with.
        com.bumptech.glide.Glide.with(getActivity()).load(new File(imagePath)).listener(requestListener).into(photoView);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Whatever getActivity() returns must implement PhotoActionListener, or this cast throws
        // ClassCastException.
        listener = (PhotoActionListener) getActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor instead of
        // newInstance, and then imagePath stays null.
        if (getArguments() != null) {
          imagePath = getArguments().getString("param1");
          // newInstance never puts "param2", so subtitle is null for fragments it creates.
          subtitle = getArguments().getString("param2"); }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
    }
}
