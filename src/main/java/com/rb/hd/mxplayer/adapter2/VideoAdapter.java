/*
 * Shows the device's videos as a grid or list of cards with Glide thumbnails and connects each
 * card to playback through the PlayerManager singleton. A tap on a card either starts playback,
 * handing this adapter's own list over as the shared playlist, or, in selection mode, toggles that
 * video's selected state. The overlay icon opens a bottom sheet of actions built in
 * showOptionsDialog: popup play, play as audio, share, rename, info and delete. Grid margins and
 * list theme colours are worked out from PrefManager on each bind or holder creation, and dpToPx
 * converts the margin sizes for the screen density.
 */
package com.rb.hd.mxplayer.adapter2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.rb.hd.mxplayer.activity.PlayVideoActivity;
import com.rb.hd.mxplayer.activity.PlaybackHost;
import com.rb.hd.mxplayer.fragment.SharedVideoList;
import com.rb.hd.mxplayer.files.RenameDialog;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    Activity activity;
    /**
     * Filled only by copying in setItems, but this same list object is handed to PlayerManager as
     * the playlist. Removals made here, such as after a delete, therefore show there too while
     * PlayerManager still holds it.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

    public VideoAdapter(Activity context) {
        this.activity = context;
    }

    /**
     * Builds a read-only details dialog in which every value comes from VideoItem, except the
     * format, which FileUtils derives from the path.
     */
    private void showVideoInfo(VideoItem item){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.content_video_info, null);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtVideoTitle);
        txtTitle.setText(item.getTitle());

        TextView txtLocation = (TextView) dialogView.findViewById(R.id.txtLocation_value);
        txtLocation.setText(item.getPath());

        TextView txtFormat = (TextView) dialogView.findViewById(R.id.txtFormat_value);
        txtFormat.setText(FileUtils.getFileFormat(item.getPath()));

        TextView txtDuration = (TextView) dialogView.findViewById(R.id.txtDuration_value);
        txtDuration.setText(item.getDuration());

        TextView txtDateAdded = (TextView) dialogView.findViewById(R.id.txtDateAdded_value);
        txtDateAdded.setText(item.getDateAdded());

        TextView txtFileSize = (TextView) dialogView.findViewById(R.id.txtFileSize_value);
        txtFileSize.setText(item.getFileSize());

        TextView txtResolution = (TextView) dialogView.findViewById(R.id.txResolution_value);
        txtResolution.setText(item.getResolution());
        //set view
        builder.setView(dialogView);

        //show dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each row of the sheet acts on item; path is passed separately and is used only to build the
     * share Uri. The listeners run later, on tap, so they read items and PlayerManager state as
     * they are at that moment.
     */
    private void showOptionsDialog(VideoItem item, String path) {

        View bsView = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);
        BottomSheetDialog bs = new BottomSheetDialog(activity);
        LinearLayout option_play = (LinearLayout) bsView.findViewById(R.id.option_play_popup);
        // Play hands the item and this list to PlayerManager, then calls the overlay permission
        // check with true only when the activity is a PlaybackHost; other activities get only the
        // state change.
        option_play.setOnClickListener(v->{
            PlayerManager.getInstance().currentItem = item;
            PlayerManager.getInstance().playlist = items;
            if(activity instanceof PlaybackHost) {
                ((PlaybackHost) activity).checkOverlayPermission(activity, true);
            }
            bs.dismiss();
        });


        LinearLayout option_play_audio = (LinearLayout) bsView.findViewById(R.id.option_play_audio);
        option_play_audio.setOnClickListener(v -> {
            // The audio flag is stored first, then the service plays from PlayerManager's existing
            // position, which this option does not reset to 0, unlike a card tap.
            PrefManager.getInstance(activity).setPlayAsAudio(true);
                PlayerManager.getInstance().playlist = items;
                PlayerManager.getInstance().currentItem = item;
                PlayerManager.getInstance().videoService.playAt(PlayerManager.getInstance().position, false);
            bs.dismiss();
        });


        LinearLayout option_share = (LinearLayout) bsView.findViewById(R.id.option_share);
        option_share.setOnClickListener(v -> {

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("video/*");
            String mPackage = activity.getPackageName();
            // FileProvider needs an authority that matches a provider declared by the app, here
            // the package name plus ".provider"; the read grant lets the receiving app open the
            // content Uri.
            Uri uri = androidx.core.content.FileProvider.getUriForFile(activity, mPackage + ".provider", new File(path));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, "I’ve use this Application. " +
                    "Download on Google Play......" +
                    "https://play.google.com/store/apps/details?id="
                    + activity.getPackageName());
            // If no app can handle the share, the exception is caught and nothing is shown.
            try {
                activity.startActivity(Intent.createChooser(share, "Share Video..."));
            } catch (android.content.ActivityNotFoundException e) {
            }
        });

        LinearLayout option_rename = (LinearLayout) bsView.findViewById(R.id.option_rename);
        option_rename.setOnClickListener(v -> {
            // The rename dialog receives this adapter along with the item, and the cast requires
            // the activity to be an AppCompatActivity.
            RenameDialog.newInstance(activity, null,this, item).show((((AppCompatActivity)activity).getSupportFragmentManager()),"");
            bs.dismiss();
        });

        LinearLayout option_info = (LinearLayout) bsView.findViewById(R.id.option_info);
        option_info.setOnClickListener(v -> {
            bs.dismiss();
            showVideoInfo(item);
        });

        LinearLayout option_delete = (LinearLayout) bsView.findViewById(R.id.option_delete);
        option_delete.setOnClickListener(v -> {
            bs.dismiss();
            MaterialDialog.Builder deleteDialogBuilder = new MaterialDialog.Builder(activity);
            deleteDialogBuilder.title(activity.getString(R.string.delete_video));
            deleteDialogBuilder.content(activity.getString(R.string.confirm));
            deleteDialogBuilder.positiveText(activity.getString(R.string.confirm_delete));
            deleteDialogBuilder.negativeText(activity.getString(R.string.confirm_cancel));
            // The list and SharedVideoList change only when the file existed and was actually
            // deleted; if deletion fails, the rows stay as they were.
            deleteDialogBuilder.onPositive((dialog, which) -> {
                File out = new File(item.getPath());
                if(out.exists() && out.delete()) {//remove item
                    items.remove(item);
                    SharedVideoList.sharedVideos.remove(item);
                    // A full refresh is used because the positions after the removed item shift.
                    notifyDataSetChanged();
                }

            });
            deleteDialogBuilder.onNegative((dialog, which) -> {
                dialog.dismiss();
            });
            deleteDialogBuilder.show();
        });


        bs.setContentView(bsView);
        bs.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is picked when a holder is created, so holders already built keep the layout
        // they were inflated with even if the preference changes.
        boolean isGridView = PrefManager.getInstance(activity).isGridView();
        View v = LayoutInflater.from(parent.getContext()).inflate(isGridView? R.layout.all_video_adapter_grid : R.layout.all_video_adapter_list, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final VideoItem item = this.items.get(position);
        boolean isGridView = PrefManager.getInstance(activity).isGridView();
        // In grid mode the title view shows the duration instead of the title.
        holder.titleText.setText(isGridView?item.getDuration():item.getTitle());
        holder.durationText.setText(item.getDuration());
        com.bumptech.glide.Glide.with(activity).load(item.getPath()).into(holder.thumbnail);
        if(PrefManager.getInstance(activity).isGridView()) {
            // Even positions are treated as the left column and odd ones as the right: the outer
            // side gets 10dp, the inner side 5dp, and the last row a 10dp bottom. E.g. with 5
            // items, position 4 is even and last so its bottom is 10dp, while odd position 3 is
            // not last and keeps 5dp; with 4 items, positions 2 and 3 both get 10dp.
            switch (position % 2) {
                case 1:
                    if (position == this.items.size() - 1) {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(10));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
                    }
                    // Changing the params in place does not start a layout pass by itself, so one
                    // is requested.
                    holder.cardView.requestLayout();
                    break;

                case 0:
                    if (position != this.items.size() - 1 && position != this.items.size() - 2) {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(dpToPx(10), dpToPx(5), dpToPx(5), dpToPx(5));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(dpToPx(10), dpToPx(5), dpToPx(5), dpToPx(10));
                    }
                    holder.cardView.requestLayout();
            }
        } else {
            switch (position % 1) {
                case 0:
                    if (position != this.items.size() - 1 && position != this.items.size() - 2) {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                    }
                    holder.cardView.requestLayout();
                    break;
                case 1:
                    if (position != this.items.size() - 1) {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins( dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins( dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                    }
                    holder.cardView.requestLayout();
                    break;
            }
        }

        holder.rootView.setOnClickListener(v -> {
            Log.d("folderiten", ""+ this.items.get(position).getPath());

            // The playlist becomes this adapter's list object itself, not a copy, and position is
            // reset to 0 before PlayerManager is asked for the current video; a null result ends
            // the tap there.
            PlayerManager.getInstance().playlist = items;
            PlayerManager.getInstance().currentItem = item;
            PlayerManager.getInstance().position = 0;

            if(PlayerManager.getInstance().getCurrentVideo() == null)
                return;

            // play the chosen video when not in selection mode
            if(!PlayerManager.getInstance().selectionMode) {

                // With no popup running, the full-screen player activity is started and, if the
                // service already exists, told to prepare index 0 and then play; while a popup is
                // playing, the PlaybackHost permission check runs instead.
                if (!PlayerManager.getInstance().isPopupPlaying()) {
                    Intent intent = new Intent(activity, PlayVideoActivity.class);
                    activity.startActivity(intent);



                    //prepare the chosen video, and if in pause mode then play
                    if(PlayerManager.getInstance().videoService!= null) {
                        PlayerManager.getInstance().videoService.playAt(PlayerManager.getInstance().position, false);
                        PlayerManager.getInstance().videoService.play();
                    }
                }else{
                    ((PlaybackHost) activity).checkOverlayPermission(activity, true);
                }
            } else {

                // In selection mode, out-of-range positions and disabled items are ignored; a
                // valid tap flips the selection, tints the row and lets a PlaybackHost refresh its
                // count.
                if(isValidPosition(items, position) && !items.get(position).isDisabled()) {

                    item.setSelected(!item.isSelected());

                    holder.rootView.setBackgroundColor(item.isSelected()? androidx.core.content.ContextCompat.getColor(activity,R.color.multiselected):Color.TRANSPARENT);
                    if(activity instanceof PlaybackHost)
                        ((PlaybackHost) activity).updateTitleCount();

                }
            }

            try {

                // Every tap that gets past the null check clears the item's highlight, in either
                // mode.
                item.setHighlighted(false);

            } catch (IndexOutOfBoundsException e) {

                e.printStackTrace();

            }
        });

        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(item, VideoAdapter.this.items.get(position).getPath());
            }
        });
    }

    /**
     * True for 0 through size-1, e.g. with 3 items both 3 and -1 are rejected.
     */
    private boolean isValidPosition(List<VideoItem> items, int index) {
        return items.size() > index && index >= 0;
    }

    /**
     * Replaces all rows with a copy of videos, null meaning empty; existing rows are reported
     * removed and then the new ones inserted from 0, e.g. 10 old and 4 new sends remove(0,10) then
     * insert(0,4).
     */
    public void setItems(ArrayList<VideoItem> videos) {
        // set playlist
        videos = videos == null ? new ArrayList<>():videos;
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

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleText;
        TextView durationText;
        ImageView overlayImage;
        ImageView thumbnail;
        CardView cardView;
        LinearLayout listLayout;

        public VideoViewHolder(View v) {
            super(v);
            rootView = v;
            titleText = v.findViewById(R.id.tv_allvideo_title_grid);
            durationText = v.findViewById(R.id.tv_allvideo_duration_grid);
            overlayImage = v.findViewById(R.id.iv_allvideo_nonscroll);
            thumbnail = v.findViewById(R.id.iv_allvideo_grid);
            cardView = v.findViewById(R.id.ln_grid);
            // Theme colours are applied only in list mode, once per holder; listLayout is looked
            // up only here, so it stays null for grid holders.
            if(!PrefManager.getInstance(activity).isGridView()) {
                int theme = PrefManager.getInstance(activity).getThemeIndex();
                // Indexes outside 0 to 10 fall back to 0, which gives a black background with
                // white text and white icon tint.
                if(theme < 0 || theme > 10)
                    theme = 0;
                listLayout = v.findViewById(R.id.ln_list_main);
                if(theme==0){
                    listLayout.setBackgroundResource(R.color.black);
                    titleText.setTextColor(activity.getResources().getColor(R.color.white));
                    durationText.setTextColor(activity.getResources().getColor(R.color.white));
                    overlayImage.setColorFilter(activity.getResources().getColor(R.color.white));
                }
                else {
                    // Indexes 1 to 9 each map to their own light colour, and 10 falls through to
                    // yellow.
                    listLayout.setBackgroundResource(theme==1?R.color.nice_green_light:
                            theme==2?R.color.nice_pink_light:
                                    theme==3?R.color.nice_pink1_light:
                                            theme==4?R.color.nice_pink2_light:
                                                    theme==5?R.color.nice_blue_light:
                                                            theme==6?R.color.nice_red_light:
                                                                    theme==7?R.color.nice_pink3_light:
                                                                            theme==8?R.color.nice_green1_light:
                                                                                    theme==9?R.color.nice_purple_light:
                                                                                            R.color.nice_yellow_light);
                }
            }
        }
    }

    /**
     * Multiplies by the screen density and rounds, e.g. at density 2.75, 5dp is 13.75 and becomes
     * 14px, and 10dp becomes 28px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

}
