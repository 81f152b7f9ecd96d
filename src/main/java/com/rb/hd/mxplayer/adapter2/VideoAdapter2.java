/*
 * Binds a list of VideoItem entries to RecyclerView rows or grid cells, styling them from
 * PrefManager's theme index and grid/list setting. onCreateViewHolder picks the row layout,
 * VideoViewHolder tints list rows, and onBindViewHolder fills text, thumbnail, margins and
 * listeners. Clicks hand the adapter's own list and the tapped item to the PlayerManager
 * singleton, then either start PlayVideoActivity or defer to a PlaybackHost activity. A long press
 * in FolderDetailActivity switches PlayerManager into selection mode, after which clicks toggle
 * each item's selected flag. An options bottom sheet offers play, audio play, share, rename, info
 * and delete; delete removes the file and reloads the list through setVideos.
 */
package com.rb.hd.mxplayer.adapter2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.activity.FolderDetailActivity;
import com.rb.hd.mxplayer.activity.PlayVideoActivity;
import com.rb.hd.mxplayer.activity.PlaybackHost;
import com.rb.hd.mxplayer.activity.SearchActivity;
import com.rb.hd.mxplayer.files.RenameDialog;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter2 extends RecyclerView.Adapter<VideoAdapter2.VideoViewHolder> {

    /**
     * Host activity; it is used for inflation, preferences, resources and starting activities, and
     * is checked with instanceof to reach PlaybackHost, SearchActivity or FolderDetailActivity
     * behaviour.
     */
    Activity activity;
    /**
     * Backing list owned by the adapter; setVideos refills it in place rather than replacing it,
     * so references given to PlayerManager keep seeing later changes.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public VideoAdapter2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a one-off AlertDialog from content_video_info; every value comes from the item except
     * the format, which FileUtils derives from the file path.
     */
    private void showVideoInfo(VideoItem itemData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.content_video_info, null);

        TextView txtTitle = v.findViewById(R.id.txtVideoTitle);
        TextView txtLocation = v.findViewById(R.id.txtLocation_value);
        TextView txtFormat = v.findViewById(R.id.txtFormat_value);
        TextView txtDuration = v.findViewById(R.id.txtDuration_value);
        TextView txtDateAdded = v.findViewById(R.id.txtDateAdded_value);
        TextView txtFileSize = v.findViewById(R.id.txtFileSize_value);
        TextView txtResolution = v.findViewById(R.id.txResolution_value);

        txtTitle.setText(itemData.getTitle());
        txtLocation.setText(itemData.getPath());
        txtFormat.setText(FileUtils.getFileFormat(itemData.getPath()));
        txtDuration.setText(itemData.getDuration());
        txtDateAdded.setText(itemData.getDateAdded());
        txtFileSize.setText(itemData.getFileSize());
        txtResolution.setText(itemData.getResolution());
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * True only for 0 <= position < size; for a list of 3, positions 0, 1 and 2 pass and 3 or -1
     * fail.
     */
    private boolean isValidPosition(List<VideoItem> videoList, int position) {
        return videoList.size() > position && position >= 0;
    }
    /**
     * Bottom sheet of actions for one item; every button dismisses the sheet so only one action
     * runs per opening.
     */
    private void showOptionsDialog(final VideoItem itemData) {

        View v = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);


        LinearLayout btnPlay = v.findViewById(R.id.option_play_popup);
        btnPlay.setOnClickListener(view -> {
            // The playlist is the adapter's own list object, not a copy, so later removals here
            // also change PlayerManager's playlist.
            PlayerManager.getInstance().currentItem = itemData;
            PlayerManager.getInstance().playlist = videos;

            // Playback itself is left to the host; outside a PlaybackHost this button only updates
            // PlayerManager state.
            if (activity instanceof PlaybackHost)
                ((PlaybackHost) activity).checkOverlayPermission(activity, true);

            mBottomSheetDialog.dismiss();
        });

        LinearLayout btnListen = v.findViewById(R.id.option_play_audio);
        btnListen.setOnClickListener(view -> {
            // The audio flag is stored before playAt so the service can read it when it starts the
            // item.
            PrefManager.getInstance(activity).setPlayAsAudio(true);
            PlayerManager.getInstance().playlist = videos;
            PlayerManager.getInstance().currentItem = itemData;
            PlayerManager.getInstance().videoService.playAt(PlayerManager.getInstance().position, false);

            mBottomSheetDialog.dismiss();
        });


        LinearLayout btnShare = v.findViewById(R.id.option_share);
        btnShare.setOnClickListener(view -> {
            // The share intent is wrapped in a chooser titled with the share string, so the user
            // picks the target app.
            activity.startActivity(Intent.createChooser(FileUtils.createShareIntent(activity,itemData), activity.getString(R.string.action_share)));
            mBottomSheetDialog.dismiss();
        });

        LinearLayout btnRename = v.findViewById(R.id.option_rename);
        btnRename.setOnClickListener(view -> {
            // The adapter is passed to RenameDialog; the cast means the host must be an
            // AppCompatActivity to supply a fragment manager.
            RenameDialog.newInstance(activity, this, null, itemData).show(((AppCompatActivity) activity).getSupportFragmentManager(), "");
            mBottomSheetDialog.dismiss();
        });

        LinearLayout btnInfo = v.findViewById(R.id.option_info);
        btnInfo.setOnClickListener(v1 -> {
            mBottomSheetDialog.dismiss();
            showVideoInfo(itemData);
        });

        LinearLayout btnDelete = v.findViewById(R.id.option_delete);
        btnDelete.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();

            final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(activity.getString(R.string.delete_video));
            builder.content(activity.getString(R.string.confirm)+" "+
                    itemData.getTitle()+" ?");
            builder.positiveText(activity.getString(R.string.confirm_delete));
            builder.negativeText(activity.getString(R.string.confirm_cancel));

            // The list changes only when the file exists and File.delete returns true; otherwise
            // the dialog closes and rows stay as they were.
            builder.onPositive((dialog, which) -> {

                File fdelete = new File(itemData.getPath());
                if (fdelete.exists() && fdelete.delete()) {
                    videos.remove(itemData);
                    // Passing the adapter's own list is fine because setVideos copies it before
                    // clearing this.videos, so the copy survives the clear.
                    VideoAdapter2.this.setVideos(videos);
                    if (activity instanceof PlaybackHost)
                        ((PlaybackHost) activity).updateList(videos);
                }
            });

            builder.onNegative((dialog, which) -> dialog.dismiss());
            builder.show();

        });


        mBottomSheetDialog.setContentView(v);
        mBottomSheetDialog.show();
    }
    @Override
    public int getItemCount() { return videos.size(); }

    /**
     * Inner (non-static) class so the constructor can read the outer activity for preferences and
     * colours.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        protected TextView titleView;
        protected ImageView thumbnailView;
        protected TextView durationView;
        protected ImageView optionButton;
        LinearLayout contentLayout;
        CardView regionCard;


        public VideoViewHolder(View itemView ) {
            super(itemView);

            rootView = itemView;

            titleView = itemView.findViewById(R.id.txtVideoTitle);
            regionCard = itemView.findViewById(R.id.cv_image_region);
            thumbnailView = itemView.findViewById(R.id.imageView);
            durationView = itemView.findViewById(R.id.txtVideoDuration);
            optionButton = itemView.findViewById(R.id.imageViewOption);

            // The theme index is read once per holder, so a new theme only shows on holders
            // created after the change.
            int i = PrefManager.getInstance(activity).getThemeIndex();
            contentLayout = itemView.findViewById(R.id.ln_f_video_main);
            // list layout only: tint the row by the selected theme
            if (!PrefManager.getInstance(activity).isGridView()) {
                // Indices outside 0..10 fall back to theme 0; index 10 reaches the final else and
                // gets the yellow background.
                if (i < 0 || i > 10)
                    i = 0;
                // Theme 0 is the only one that also recolours title, duration and option icon, to
                // white on the black background.
                if (i == 0) {
                    contentLayout.setBackgroundResource(R.color.black);
                    titleView.setTextColor(activity.getResources().getColor(R.color.white));
                    durationView.setTextColor(activity.getResources().getColor(R.color.white));
                    optionButton.setColorFilter(activity.getResources().getColor(R.color.white));
                } else if (i == 1) {
                    contentLayout.setBackgroundResource(R.color.nice_green_light);
                } else if (i == 2) {
                    contentLayout.setBackgroundResource(R.color.nice_pink_light);
                } else if (i == 3) {
                    contentLayout.setBackgroundResource(R.color.nice_pink1_light);
                } else if (i == 4) {
                    contentLayout.setBackgroundResource(R.color.nice_pink2_light);
                } else if (i == 5) {
                    contentLayout.setBackgroundResource(R.color.nice_blue_light);
                } else if (i == 6) {
                    contentLayout.setBackgroundResource(R.color.nice_red_light);
                } else if (i == 7) {
                    contentLayout.setBackgroundResource(R.color.nice_pink3_light);
                } else if (i == 8) {
                    contentLayout.setBackgroundResource(R.color.nice_green1_light);
                } else if (i == 9) {
                    contentLayout.setBackgroundResource(R.color.nice_purple_light);
                } else {
                    contentLayout.setBackgroundResource(R.color.nice_yellow_light);
                }
            }
        }

    }

    /**
     * Called for each visible position, including recycled holders, so every margin branch sets
     * all four sides to clear values left by a previous item.
     */
    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int itemPosition) {
        final VideoItem itemData = videos.get(itemPosition);
        // Grid cells outside search show the duration in the title view; list rows and search
        // results show the title.
        if (PrefManager.getInstance(activity).isGridView() && !(activity instanceof SearchActivity)){
            holder.titleView.setText(itemData.getDuration());
        }else {
            holder.titleView.setText(itemData.getTitle());
        }
        if(PrefManager.getInstance(activity).isGridView()){
            // Even indices form the left column and odd indices the right one; outer edges get
            // 10dp and inner edges 5dp, so the gap between columns is 5+5 = 10dp.
            switch(itemPosition%2){
                case 0:
                    // left column
                    if(itemPosition==videos.size()-1 || itemPosition==videos.size()-2)
                    {
                        ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                .setMargins(dpToPx(10), dpToPx(5), dpToPx(5),dpToPx(10));
                        holder.regionCard.requestLayout();
                    }
                    else {
                        ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                .setMargins(dpToPx(10), dpToPx(5), dpToPx(5),dpToPx(5));
                        holder.regionCard.requestLayout();
                    }

                    break;
                case 1:
                    // right column
                    if(itemPosition==videos.size()-1)
                    {
                        ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                        .setMargins(dpToPx(5), dpToPx(5), dpToPx(10),dpToPx(10));
                        holder.regionCard.requestLayout();
                    }
                    else {
                        ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                .setMargins(dpToPx(5), dpToPx(5), dpToPx(10),dpToPx(5));
                        holder.regionCard.requestLayout();
                    }

                    break;
            }
        }else {
            // List mode: both branches under case 0 apply the same 5dp margin on every side.
            int indexEvenOdd = itemPosition%1;
            switch(indexEvenOdd){
                case 0:
                   if(itemPosition==videos.size()-1 || itemPosition==videos.size()-2)
                   {
                       ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                .setMargins(dpToPx(5), dpToPx(5), dpToPx(5),dpToPx(5));
                       holder.regionCard.requestLayout();
                   }
                   else {
                       ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                .setMargins(dpToPx(5), dpToPx(5), dpToPx(5),dpToPx(5));
                       holder.regionCard.requestLayout();
                   }
                    break;
                case 1:
                    if(itemPosition==videos.size()-1)
                    {
                            ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                    .setMargins(dpToPx(5), dpToPx(5), dpToPx(5),dpToPx(5));
                            holder.regionCard.requestLayout();
                    }
                    else {
                        ((ViewGroup.MarginLayoutParams)holder.regionCard.getLayoutParams())
                                .setMargins(dpToPx(5), dpToPx(5), dpToPx(10),dpToPx(5));
                        holder.regionCard.requestLayout();
                    }

                    break;
            }
        }
        // Glide loads the thumbnail from the file path into the image view, bound to the
        // application context rather than the activity.
        com.bumptech.glide.Glide.with(this.activity.getApplicationContext()).load(itemData.getPath()).into(holder.thumbnailView);
        // Long press only works in FolderDetailActivity; it turns on selection mode, toggles this
        // item, and sets the long-pressed flag so the click that follows is ignored.
        holder.rootView.setOnLongClickListener(v -> {
            if (activity instanceof FolderDetailActivity) {
                holder.rootView.setBackgroundColor(itemData.isSelected() ? androidx.core.content.ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);
                PlayerManager.getInstance().selectionMode = true;
                itemData.setLongPressed(true);

                itemData.setSelected(!itemData.isSelected());
                holder.rootView.setBackgroundColor(itemData.isSelected() ? androidx.core.content.ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);

                if(activity instanceof PlaybackHost)
                    ((PlaybackHost)activity).updateTitleCount();
            }
            // Returning false leaves the long click unconsumed, so the click listener still runs
            // afterwards; that is why the long-pressed flag exists.
            return false;
        });
        holder.rootView.setOnClickListener(view -> {

                // Playlist, current item and a zero position are set before the selection check,
                // so they change even when the click only toggles selection.
                PlayerManager.getInstance().playlist = videos;
                PlayerManager.getInstance().currentItem = itemData;
                PlayerManager.getInstance().position = 0;
                // Stops here when PlayerManager reports no current video, skipping both selection
                // and playback.
                if(PlayerManager.getInstance().getCurrentVideo()==null){
                    return;
                }

                // In selection mode a click toggles selection unless it is the click ending a long
                // press, which already toggled this item.
                if (PlayerManager.getInstance().selectionMode) {

                    // the click that follows a long press does not toggle again
                    if (isValidPosition(videos, itemPosition) && !videos.get(itemPosition).isLongPressed()) {
                        itemData.setSelected(!itemData.isSelected());
                        holder.rootView.setBackgroundColor(itemData.isSelected() ? androidx.core.content.ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);
                        if(activity instanceof PlaybackHost)
                            ((PlaybackHost)activity).updateTitleCount();
                    }
                } else {
                    // When no popup is playing, the full-screen player opens and the service, if
                    // already bound, starts the item; otherwise the host is asked about overlay
                    // permission.
                    if (!PlayerManager.getInstance().isPopupPlaying()) {
                        Intent mPlay = new Intent(activity, PlayVideoActivity.class);
                        activity.startActivity(mPlay);
                        if(PlayerManager.getInstance().videoService!=null) {
                            PlayerManager.getInstance().videoService.playAt(PlayerManager.getInstance().position, false);
                            PlayerManager.getInstance().videoService.play();
                        }
                    } else
                        ((PlaybackHost) activity).checkOverlayPermission(activity, true);
                }
                try{

                    // Clearing the flag here means only the one click right after a long press is
                    // skipped; later clicks toggle normally.
                    itemData.setLongPressed(false);
                } catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }

        });
        holder.optionButton.setOnClickListener(view -> showOptionsDialog(itemData));
    }


    /**
     * Replaces the contents with a copy of the given list, or empties them for null, keeping the
     * same backing object.
     */
    public void setVideos(ArrayList<VideoItem> videos) {
        ArrayList<VideoItem> backup_videos = videos;

        if (videos == null) {
            backup_videos = new ArrayList<>();
        }
        ArrayList<VideoItem> itemRefresh = new ArrayList<>(backup_videos);
        int oldSize = this.videos.size();
        // Old rows are reported removed before the new ones are inserted; with 5 old and 3 new
        // items this sends removal of range 0-4, then insertion of range 0-2.
        if (oldSize != 0) {
            this.videos.clear();
            this.videos.addAll(itemRefresh);
            notifyItemRangeRemoved(0, oldSize);
        } else {
            // When the adapter was empty there is nothing to report as removed, so only the
            // insertion notice below is sent.
            this.videos.addAll(itemRefresh);
        }
        notifyItemRangeInserted(0, itemRefresh.size());

    }

    /**
     * Search results always use the list row; other screens pick list or grid from the preference,
     * which also decides theming in VideoViewHolder.
     */
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (activity instanceof SearchActivity) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        } else {
            if (!PrefManager.getInstance(activity).isGridView()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_grid, parent, false);
            }
        }
        return new VideoViewHolder(view);
    }

    /**
     * Counts items whose selected flag is set; an empty list gives 0.
     */
    public int countChecked(){
        int c = 0;
        if(videos == null || videos.size() == 0){
            return 0;
        }
        for (VideoItem item: videos) {
            if(item.isSelected()){
                c++;
            }
        }
        return c;
    }

    /**
     * Scales by screen density and rounds: at density 2.0, 10dp gives 20px; at 1.5, 5dp gives 7.5,
     * rounded to 8.
     */
    public int dpToPx(int dp) {
        float px = dp * activity.getResources().getDisplayMetrics().density;
        return Math.round(px);
    }

    /**
     * Returns the live backing list, so changes by the caller affect the adapter without any
     * notify call.
     */
    public ArrayList<VideoItem> getVideos(){
        return videos == null ? new ArrayList<>() : videos;
    }

    /**
     * Returns a new list of the selected items in adapter order; the items themselves are shared
     * with the adapter.
     */
    public ArrayList<VideoItem> getSelectedVideos(){
        ArrayList<VideoItem> arrayList = new ArrayList<>();
        for (VideoItem videoItem : videos) {
            if (videoItem.isSelected()) arrayList.add(videoItem);
        }
        return arrayList;
    }


}
