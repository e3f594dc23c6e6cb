/*
 * Lists the files and folders of a directory as cards and picks an icon for each entry by its
 * type. Folders get a folder icon, images and videos get a Glide thumbnail, APKs get the icon read
 * from the archive, and other files get a fixed drawable by extension. Folders show their child
 * count instead of a byte size. The list is swapped with setFiles. Action mode and the selected
 * positions are read on every bind from the static FileManagerActivity.instance, which must be set
 * before any row binds. Taps and long presses on a card reach the activity through
 * OnItemClickListener.
 */
package com.soldator.wechatclear.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.soldator.wechatclear.FileManagerActivity;
import com.soldator.wechatclear.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder>{
    private Context context;
    private List<File> files;
    private FileAdapter.OnItemClickListener listener;

    public FileAdapter(Context context, List<File> files, FileAdapter.OnItemClickListener listener){
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public FileAdapter.FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }
    /**
     * Unlike the media adapters, time here is already in milliseconds, as File.lastModified
     * returns. A value of 0, which lastModified gives for a missing file, prints 1970-01-01 00:00
     * in UTC.
     */
    public static String formatDate(long time, String format) {
        Date date = new Date(time);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * 1073741824 reaches the last branch and prints 1.00GB. 1024*1024*1024 still fits in an int,
     * so the thresholds do not overflow, and sizes above that stay in GB.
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
    public void onBindViewHolder(@NonNull FileAdapter.FileViewHolder holder, int position) {
        bindItem(holder,position);
    }
    public void bindItem(FileAdapter.FileViewHolder holder,int position){
        File file = files.get(position);
        // A thumbnail this row started loading for an earlier file must not land on this one.
        com.bumptech.glide.Glide.with(context).clear(holder.icon);
        // Read once here and used only in the action-mode branch at the end.
        Set<Integer> selected_positions = FileManagerActivity.instance.selectedPositions;

        if(file.isDirectory()) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_folder));
            holder.dateText.setText(formatDate(file.lastModified(), "yyyy-MM-dd HH:mm"));
            holder.nameText.setText(file.getName());
            // 无法读取的目录返回 null
            File[] children = file.listFiles();
            // Counts only direct entries, hidden ones included, without recursing. An unreadable
            // folder shows 0.
            holder.sizeText.setText((children == null ? 0 : children.length) + "项");
        }else{
            // Takes the text after the last dot. A name without a dot yields the whole name, so
            // README falls through to the unknown icon, while archive.tar.gz yields gz.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            holder.dateText.setText(formatDate(file.lastModified(), "yyyy-MM-dd HH:mm"));
            holder.nameText.setText(file.getName());
            holder.sizeText.setText(formatSize(file.length()));
            // The comparisons ignore case, so PHOTO.JPG and photo.jpg take the same branch. All
            // five audio extensions share one fixed icon.
            if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("wma") || extension.equalsIgnoreCase("aac") || extension.equalsIgnoreCase("amr")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_mp3));
            }else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png")) {
                // Glide decodes the file itself. If it cannot, the image_error drawable is loaded
                // in its place.
                com.bumptech.glide.Glide.with(context)
                        .load(file)
                        .error(com.bumptech.glide.Glide.with(context).load(R.drawable.image_error))
                        .into(holder.icon);
            }else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")) {
                // Glide takes a frame from the video file as the thumbnail. If it cannot,
                // video_error is shown.
                com.bumptech.glide.Glide.with(context)
                        .load(file)
                        .error(com.bumptech.glide.Glide.with(context).load(R.drawable.video_error))
                        .into(holder.icon);
            }else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_xls));
            }else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_doc));
            }else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_ppt));
            }else if (extension.equalsIgnoreCase("pdf")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_pdf));
            }else if (extension.equalsIgnoreCase("txt")){
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_txt));
            }else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar") || extension.equalsIgnoreCase("tar") || extension.equalsIgnoreCase("gz") || extension.equalsIgnoreCase("7z")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_zip));
            }else if (extension.equalsIgnoreCase("apk")) {
                PackageManager pm = context.getPackageManager();
                // Parses the APK on disk without installing it. A null result means the archive
                // could not be read, and the unknown icon is used.
                @SuppressLint("WrongConstant") PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(),
                        PackageManager.GET_ACTIVITIES);
                if (null != packageInfo) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Pointing both source paths at the archive lets getApplicationIcon load the
                    // icon resources from that file rather than from an installed package.
                    appInfo.sourceDir = file.getPath();
                    appInfo.publicSourceDir = file.getPath();
                    //得到图标信息
                    Drawable icon = pm.getApplicationIcon(appInfo);
                    holder.icon.setImageDrawable(icon);
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_unknow));
                }
            }else {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_unknow));
            }
        }
        // Visibility and checked state are set on every bind so that a recycled row does not keep
        // the checkbox of another position.
        if(FileManagerActivity.instance.inActionMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            //防止自动拦截点击事件
            holder.checkBox.setClickable(false);
            if(selected_positions.contains(position)){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces only the list reference. The caller must notify the adapter afterwards, or
     * RecyclerView keeps drawing with the old item count and rows.
     */
    public void setFiles(List<File> files){
        this.files = files;
    }


    public FileAdapter.FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_recycler_layout, parent, false);
        return new FileAdapter.FileViewHolder(view);
    }

    /**
     * Looks up the row views once and makes the card the single target for clicks and long clicks.
     */
    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        public CheckBox checkBox;
        public MaterialCardView card;
        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public TextView dateText;

        public FileViewHolder(View view){
            super(view);
            checkBox = view.findViewById(R.id.checkBox);
            card = view.findViewById(R.id.ripple);
            icon = view.findViewById(R.id.moreImage);
            nameText = view.findViewById(R.id.nameText);
            sizeText = view.findViewById(R.id.sizeText);
            dateText = view.findViewById(R.id.dateText);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if(listener == null) return;
            listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if(listener == null) return false;

            listener.onItemLongClick(v, getAdapterPosition());
            // Always consumes the long press, whatever onItemLongClick returns, so the card does
            // not also report an ordinary click.
            return true;
        }
    }



    /**
     * The position passed in is the holder's adapter position at the time of the tap, which
     * indexes the list currently held by the adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }

}
