/*
 * Shows the queue of videos being played as a RecyclerView, each row carrying title, duration,
 * path and a Glide thumbnail loaded from the path. Tapping a row makes that item PlayerManager's
 * current item and asks the shared video service to play with index 0 and false. The remove button
 * builds the list without that row and hands it both to PlayerManager as the playlist and back to
 * this adapter. setItems is the only way rows enter the adapter, and it always stores its own copy
 * of what it is given.
 */
package com.rb.hd.mxplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.PlayingViewHolder> {

    Activity activity;
    /**
     * Owned by the adapter; setItems replaces its contents and never keeps a reference to the
     * caller's list.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

    public PlayingListAdapter(Activity context) {
        this.activity = context;
    }


    @Override
    public PlayingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_playing, parent, false);
        PlayingViewHolder viewHolder = new PlayingViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PlayingViewHolder holder, int position) {

        final VideoItem item = items.get(position);

        holder.titleText.setText(item.getTitle());
        holder.durationText.setText(item.getDuration());
        com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(item.getPath()).into(holder.thumbnail);
        holder.pathText.setText(item.getPath());
        holder.rootView.setOnClickListener(v->{
            PlayerManager.getInstance().currentItem = item;
            PlayerManager.getInstance().videoService.playAt(0, false);
        });
        holder.removeButton.setOnClickListener(v -> {
            // Removal happens on a copy so items is untouched until setItems runs; the shortened
            // list then becomes the shared playlist, and setItems copies it once more for the
            // rows.
            ArrayList<VideoItem> rest = new ArrayList<>(items);
            rest.remove(position);
            setItems(PlayerManager.getInstance().playlist = rest);
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Old rows are reported removed and the new rows inserted from index 0, e.g. going from 3 rows
     * to 2 sends remove(0,3) then insert(0,2); with an empty adapter only the insert is sent, and
     * a null argument counts as empty.
     */
    public void setItems(ArrayList<VideoItem> videos) {
        // set playlist
        videos = videos == null ? new ArrayList<>():videos;
        // Copying means later changes to the caller's list, such as PlayerManager's playlist,
        // cannot alter the rows without a notify.
        videos = new ArrayList<>(videos);

        int previousSize = items.size();

        //remove old videos
        if(previousSize != 0) {
            items.clear();
            //insert new items into old list
            items.addAll(videos);
            notifyItemRangeRemoved(0, previousSize);
        }else items.addAll(videos); //insert into list

        notifyItemRangeInserted(0, videos.size());
    }

    public class PlayingViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected TextView pathText;
        protected TextView titleText;
        protected TextView durationText;
        protected ImageView thumbnail;
        protected MaterialIconView removeButton;

        public PlayingViewHolder(View v) {
            super(v);
            rootView = v;
            pathText = v.findViewById(R.id.txtVideoPath);
            titleText = v.findViewById(R.id.txtVideoTitle);
            thumbnail = v.findViewById(R.id.imageView);
            durationText = v.findViewById(R.id.txtVideoDuration);
            removeButton = v.findViewById(R.id.btn_remove_to_playingList);
        }
    }

}
