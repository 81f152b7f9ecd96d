/*
 * Lists video folders, each row showing the folder name and its video count followed by the
 * localized word for video. The row layout is grid or list according to the saved preference, and
 * the name colour follows the saved theme index. A tap stores the folder in PlayerManager's shared
 * state, then opens FolderDetailActivity with a slide-in animation.
 */
package com.rb.hd.mxplayer.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.activity.FolderDetailActivity;
import com.rb.hd.mxplayer.folder.FolderItem;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    Activity activity;
    private ArrayList<FolderItem> items = new ArrayList<>();

    public FolderAdapter(Activity context) {
        this.activity = context;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is picked when a holder is created, so holders already built keep the layout
        // they were inflated with even if the preference changes.
        boolean isGridView = PrefManager.getInstance(activity).isGridView();
        View v = LayoutInflater.from(parent.getContext()).inflate(isGridView? R.layout.item_folder_grid : R.layout.item_folder, parent, false);
        FolderViewHolder viewHolder = new FolderViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {

        final FolderItem item = items.get(position);
        //themed color
        int theme = PrefManager.getInstance(activity).getThemeIndex();
        // Indexes outside 0 to 10 fall back to 0; index 0 gets white text and any other index
        // black, e.g. a stored 12 becomes 0 and shows white.
        if(theme < 0 || theme > 10)
            theme = 0;
        if(theme==0){
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.white));
        }
        else {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.black));
        }
        holder.nameText.setText(item.getName());
        // The count is the size of the folder's video list, e.g. 7 videos gives "7 " followed by
        // the video string.
        holder.sizeText.setText(String.valueOf(item.getVideos().size()) + " " + activity.getString(R.string.video));

        holder.rootView.setOnClickListener(v -> {
            PlayerManager.getInstance().folder = item;
            Intent intent = new Intent(activity, FolderDetailActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
        });

    }


    public void setItems(ArrayList<FolderItem> folders) {
        // A null argument is treated as an empty list, which clears the adapter. The elements are
        // added straight from the given list, with no intermediate copy.
        if(folders == null)
            folders = new ArrayList<>();

        int previousSize = items.size();

        //remove old folders
        if(previousSize != 0) {
            items.clear();

            //insert new items into old list
            items.addAll(folders);

            notifyItemRangeRemoved(0, previousSize);
        }else items.addAll(folders); //insert into list

        notifyItemRangeInserted(0, folders.size());
    }

    @Override
    public int getItemCount() {

        return items.size();
    }


    public class FolderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected TextView nameText;
        protected TextView sizeText;

        public FolderViewHolder(View v) {
            super(v);
            rootView = v;
            nameText = v.findViewById(R.id.txtFolderName);
            sizeText = v.findViewById(R.id.txtFolderSize);
        }

    }
}
