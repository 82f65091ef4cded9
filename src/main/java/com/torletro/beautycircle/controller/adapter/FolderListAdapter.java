/*
 * Shows one row per photo folder in a list. Each row has a thumbnail of the folder's first photo,
 * the folder name, the photo count, and a marker that appears only for the selected folder. Row
 * views are recycled: each one keeps its child views in a ViewHolder stored as its tag.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.controller.beans.PhotoFolder;

import java.util.List;

import com.bumptech.glide.Glide;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutRes2;
import app.resources.ViewIds;
import app.util.ResourceUtils;

public class FolderListAdapter extends BaseAdapter {

    public List<PhotoFolder> folders;
    public Context context;
    public int imageSize;

    public FolderListAdapter(Context context,List<PhotoFolder> folders){
        this.folders = folders;
        this.context = context;
        // Side length, in pixels, of the square that Glide resizes every folder thumbnail to.
        imageSize = ResourceUtils.getDimen(DimenIds.t90dp);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than folder identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new view is inflated only when there is no recycled view; the holder is cached in its
        // tag so later binds skip the findViewById lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(LayoutRes2.item_folder_layout, null);
            viewHolder.folderImage = (ImageView) view.findViewById(ViewIds.imageview_folder_img);
            viewHolder.folderName = (TextView) view.findViewById(ViewIds.textview_folder_name);
            viewHolder.photoCount = (TextView) view.findViewById(ViewIds.textview_photo_num);
            viewHolder.selectImage = (ImageView) view.findViewById(ViewIds.imageview_folder_select);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled row still shows the previous folder's marker and image, so both are reset
        // before binding.
        viewHolder.selectImage.setVisibility(View.GONE);
        viewHolder.folderImage.setImageResource(DrawableIds.ic_photo_loading);
        PhotoFolder folder = folders.get(position);
        if(folder.isSelected()){
            viewHolder.selectImage.setVisibility(View.VISIBLE);
        }
        viewHolder.folderName.setText(folder.getName());
        // The photo count is followed by a fixed unit suffix.
        viewHolder.photoCount.setText(folder.getPhotos().size()+"张");
        // Takes the first photo as the thumbnail, so every folder is expected to hold at least one
        // photo.
        Glide.with(context).load(folder.getPhotos().get(0).getPath()).override(imageSize, imageSize).into(viewHolder.folderImage);
        return view;
    }

    public class ViewHolder {
        public ImageView folderImage;
        public TextView folderName;
        public TextView photoCount;
        public ImageView selectImage;
    }

}
