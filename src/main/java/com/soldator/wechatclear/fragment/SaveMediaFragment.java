/*
 * Shows a list of media files as a three-column grid with a fast scroller, drag selection and an
 * empty-state image. The owner configures it through setters before it is shown. onCreateView
 * reads the media type, list, select listener, select mode, touch listener and ready listener, so
 * setMediaType and setReadyListener in particular must come first or view creation fails. Once the
 * adapter exists, onReady tells the owner, which can then use getAdapter and setEmptyImageVisible.
 */
package com.soldator.wechatclear.fragment;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.Class.FixGridLayoutManager;
import com.soldator.wechatclear.Class.SpaceItemDecoration;
import com.soldator.wechatclear.R;
import com.soldator.wechatclear.model.MediaFile;
import com.soldator.wechatclear.scan.SelectImageAdapter;
import com.soldator.wechatclear.View.DragSelectTouchListener;

import java.util.List;

import me.zhanghai.android.fastscroll.FastScrollerBuilder;

public class SaveMediaFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and cleared in onDetach; the host must implement SaveMediaHost.
     */
    private SaveMediaHost host;
    private List<MediaFile> mediaList;
    private DragSelectTouchListener touchListener;
    private SelectImageAdapter.SelectListener selectListener;
    private ImageView emptyImage;
    private boolean selectMode;
    private SelectImageAdapter adapter;
    private OnReadyListener readyListener;
    private String mediaType;
    private TextView emptyText;

    public SaveMediaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_image_video, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        new FastScrollerBuilder(recyclerView).useMd2Style().build();
        emptyImage = view.findViewById(R.id.nothingImage);
        emptyText = view.findViewById(R.id.timMsg);

        // Three media-type keys get a fixed hint telling the user where those saved files are
        // kept. Any other type hides the hint, so it takes no space.
        if (mediaType.equals("TimSaveVide")){

            emptyText.setText("Tim保存的视频在系统相册哦");
            emptyText.setVisibility(View.VISIBLE);
        }else if(mediaType.equals("WeWorkSaveVideo")){
            emptyText.setText("企业微信保存的视频在下载的文件中，请查看文件管理");
            emptyText.setVisibility(View.VISIBLE);
        }else if(mediaType.equals("WeWorkSaveImage")){
            emptyText.setText("企业微信保存的图片在系统相册哦");

            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }

        // The list and select mode are read once here, so a later setMediaList call only changes
        // this fragment's field, not what was passed to the adapter.
        adapter = new SelectImageAdapter(getContext(), mediaList, selectListener, selectMode);
        recyclerView.setAdapter(adapter);
        // onReady runs after the adapter is attached, so getAdapter already returns it, but before
        // the layout manager and touch listener are added.
        readyListener.onReady();
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getContext(), 3);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(touchListener);
        return view;
    }

    public List<MediaFile> getMediaList() {
        return mediaList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SaveMediaHost) {
            host = (SaveMediaHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTouchListener(DragSelectTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setSelectListener(SelectImageAdapter.SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setReadyListener(OnReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setMediaList(List<MediaFile> mediaList) {
        this.mediaList = mediaList;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public SelectImageAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Needs the view to be created and the image's drawable to be Animatable. Showing starts its
     * animation, and hiding uses INVISIBLE so the image keeps its space.
     */
    public void setEmptyImageVisible(boolean visible) {
        if (visible) {
            emptyImage.setVisibility(View.VISIBLE);
            Animatable animatable = (Animatable) emptyImage.getDrawable();
            animatable.start();
        } else
            emptyImage.setVisibility(View.INVISIBLE);
    }

    public interface SaveMediaHost {
    }

    /**
     * Fired once per onCreateView, right after the new adapter is set.
     */
    public interface OnReadyListener {
        void onReady();
    }
}
