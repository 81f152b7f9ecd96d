/*
 * Shows videos in a RecyclerView backed by a VideoAdapter2. Creating the view picks a background
 * from the saved theme index and a grid or list layout from the orientation, then loads videos.
 * Under FirstActivity the videos come from VideoLoader and are also published as
 * PlayerManager.recentItems. Under FolderDetailActivity they come from PlayerManager's current
 * folder. The items field holds the shown list: sorting, reversing and deleting change it and then
 * push it to the adapter. Counting and sharing work on the adapter's checked videos.
 */
package com.rb.hd.mxplayer.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.FolderDetailActivity;
import com.rb.hd.mxplayer.activity.SearchActivity;
import com.rb.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.rb.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.media.VideoLoadListener;
import com.rb.hd.mxplayer.media.VideoLoader;
import com.rb.hd.mxplayer.adapter2.VideoAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoListFragment extends BaseListFragment {

    RecyclerView recyclerView;
    VideoAdapter2 adapter;
    VideoLoader loader;
    /**
     * Starts empty, so sorting before loading finishes finds nothing to sort.
     */
    ArrayList<VideoItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_video_list, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView);
        // Background colour index from preferences; out-of-range values fall back to the first colour.
        int which = PrefManager.getInstance(getActivity()).getThemeIndex();
        if (which < 0 || which > 10) {
            which = 0;
        }
        // After the range check the index is 0 to 10. Indexes 1 to 9 each have their own colour,
        // and only 10 reaches the final else.
        if (which == 0) {
            this.recyclerView.setBackgroundResource(R.color.black);
        } else if (which == 1) {
            this.recyclerView.setBackgroundResource(R.color.nice_green_light);
        } else if (which == 2) {
            this.recyclerView.setBackgroundResource(R.color.nice_pink_light);
        } else if (which == 3) {
            this.recyclerView.setBackgroundResource(R.color.nice_pink1_light);
        } else if (which == 4) {
            this.recyclerView.setBackgroundResource(R.color.nice_pink2_light);
        } else if (which == 5) {
            this.recyclerView.setBackgroundResource(R.color.nice_blue_light);
        } else if (which == 6) {
            this.recyclerView.setBackgroundResource(R.color.nice_red_light);
        } else if (which == 7) {
            this.recyclerView.setBackgroundResource(R.color.nice_pink3_light);
        } else if (which == 8) {
            this.recyclerView.setBackgroundResource(R.color.nice_green1_light);
        } else if (which == 9) {
            this.recyclerView.setBackgroundResource(R.color.nice_purple_light);
        } else {
            this.recyclerView.setBackgroundResource(R.color.nice_yellow_light);
        }
        // resetLayoutManager sets a manager only when the host is FirstActivity or
        // FolderDetailActivity.
        resetLayoutManager(getOrientation());
        VideoAdapter2 videoAdapter = new VideoAdapter2(getActivity());
        this.adapter = videoAdapter;
        this.recyclerView.setAdapter(videoAdapter);
        // Must come after the adapter is assigned, because loadVideos passes results to
        // adapter.setVideos.
        loadVideos();
        return inflate;
    }

    /**
     * When grid view is preferred, the grid has 4 columns in landscape and 2 in portrait;
     * otherwise a vertical list is used. An orientation that is neither landscape nor portrait
     * leaves the current manager in place.
     */
    private void resetLayoutManager(int orientation) {
        if ((getActivity() instanceof FirstActivity) || (getActivity() instanceof FolderDetailActivity)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (PrefManager.getInstance(getActivity()).isGridView()) {
                    this.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
                } else {
                    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (PrefManager.getInstance(getActivity()).isGridView()) {
                    this.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
                } else {
                    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                }
            }
        }
    }

    /**
     * Makes the same manager choice as resetLayoutManager, then hands the current items to the
     * adapter again so the new manager shows them. Nothing happens outside the two hosts.
     */
    private void updateLayoutManager(int orientation) {
        if ((getActivity() instanceof FirstActivity) || (getActivity() instanceof FolderDetailActivity)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (PrefManager.getInstance(getActivity()).isGridView()) {
                    this.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
                } else {
                    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (PrefManager.getInstance(getActivity()).isGridView()) {
                    this.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
                } else {
                    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                }
            }
            this.adapter.setVideos(this.items);
        }
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Under FirstActivity, loading is done by VideoLoader and the results arrive in onLoaded.
     * Under FolderDetailActivity, the folder's list is read straight away, and if that throws (for
     * example with no folder set) the error is printed and items stay as they were. Other hosts
     * load nothing here.
     */
    private void loadVideos() {
        if (getActivity() instanceof FirstActivity) {
            VideoLoader videoLoader = new VideoLoader(getActivity());
            this.loader = videoLoader;
            videoLoader.load(new VideoLoadListener() {
                @Override
                public void onLoaded(ArrayList<VideoItem> arrayList) {
                    VideoListFragment.this.items = arrayList;
                    // recentItems and items now point to one list object, so deletes and the
                    // in-place score sort also change recentItems while items is still that
                    // object.
                    PlayerManager.getInstance().recentItems = VideoListFragment.this.items;
                    VideoListFragment.this.adapter.setVideos(arrayList);
                }

                @Override
                public void onError(Exception exc) {
                    exc.printStackTrace();
                }
            });
        } else if (getActivity() instanceof FolderDetailActivity) {
            try {
                ArrayList<VideoItem> videos = PlayerManager.getInstance().folder.getVideos();
                this.items = videos;
                this.adapter.setVideos(videos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean isSearch = getActivity() instanceof SearchActivity;
        }
    }

    // Sorts by "title_path", ignoring case.
    private ArrayList<VideoItem> sortByKey(ArrayList<VideoItem> arrayList) {
        // Builds one key per item and sorts the keys. For each sorted key it rebuilds the item
        // keys to find the matching items, so the cost grows with the square of the list size.
        // Returns a new list and leaves the input list unchanged. Example: title "b" at /x and
        // title "A" at /y give keys "b_/x" and "A_/y", ordered "A_/y" then "b_/x".
        ArrayList<VideoItem> sorted = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            keys.add(arrayList.get(i).getTitle() + "_" + arrayList.get(i).getPath());
        }
        Collections.sort(keys, String::compareToIgnoreCase);
        for (int i2 = 0; i2 < keys.size(); i2++) {
            String str = keys.get(i2);
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                if (str.equals(arrayList.get(i3).getTitle() + "_" + arrayList.get(i3).getPath())) {
                    sorted.add(arrayList.get(i3));
                }
            }
        }
        return sorted;
    }

    private ArrayList<VideoItem> sortByScoreDescending() {
        ArrayList<VideoItem> arrayList = this.items;
        // Bubble sort on items itself, not a copy. Each pass pushes the lowest remaining score to
        // the end, and equal scores never swap. Example: scores 1,3,2 become 3,1,2 and then 3,2,1
        // in the first pass, and the second pass changes nothing.
        for (int i = 0; i < arrayList.size() - 1; i++) {
            for (int i2 = 0; i2 < (arrayList.size() - 1) - i; i2++) {
                int i3 = i2 + 1;
                if (arrayList.get(i2).getScore() < arrayList.get(i3).getScore()) {
                    Collections.swap(arrayList, i2, i3);
                }
            }
        }
        return arrayList;
    }

    /**
     * Gives descending title_path order, case ignored, whatever order was shown before, so
     * reverseOrder never simply flips the current order.
     */
    private ArrayList<VideoItem>  sortByKeyReversed(ArrayList<VideoItem> arrayList) {
        ArrayList<VideoItem> sortByKey = sortByKey(arrayList);
        Collections.reverse(sortByKey);
        return sortByKey;
    }

    @Override
    public void setItems(ArrayList<VideoItem> arrayList) {
        // A null list is ignored. Otherwise the list replaces items and the current folder's list
        // and raises needsRefresh, but the adapter is not told. PlayerManager's folder must be
        // non-null, or the dereference throws.
        if (arrayList != null) {
            this.items = arrayList;
            PlayerManager.getInstance().folder.setVideos(this.items);
            PlayerManager.getInstance().needsRefresh = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onViewModeChanged(int orientation) {
        updateLayoutManager(orientation);
    }

    @Override
    public void deleteSelected() {
        // The selection is captured when the dialog is built, so a confirmed delete acts on the
        // videos checked at that moment.
        ArrayList<VideoItem> selectedVideos = this.adapter.getSelectedVideos();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getActivity().getString(R.string.delete_video));
        // The dialog message is the confirm string, a space, the selected count, a space, the
        // video string, then " ?".
        String message = getActivity().getString(R.string.confirm) +
                ' ' +
                selectedVideos.size() +
                ' ' +
                getActivity().getString(R.string.video) + " ?";
        builder.content(message);
        builder.positiveText(getActivity().getString(R.string.confirm_delete));
        builder.negativeText(getActivity().getString(R.string.confirm_cancel));
        builder.onPositive((dialog, action) -> {
            for (VideoItem video : selectedVideos) {
                File file = new File(video.getPath());
                // Only files that existed and were deleted leave items, so an entry whose delete
                // fails stays listed.
                if (file.exists() && file.delete()) {
                    Log.d("deletefile", "delete" + file);
                    items.remove(video);
                    adapter.notifyDataSetChanged();
                    SharedVideoList.adapter.notifyDataSetChanged();
                }
            }
            // A fresh VideoLoader run reports to VideoReloadListener, while the pruned items go to
            // the adapter straight away without waiting for that load.
            VideoLoader videoLoader = new VideoLoader(getActivity());
            videoLoader.load(new VideoReloadListener(this));
            adapter.setVideos(items);
        });
        builder.onNegative((dialog, action) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public int getItemCount() {
        // Returns the number of checked videos, not the list size. Before the view exists there is
        // no adapter, so the result is 0.
        VideoAdapter2 videoAdapter = this.adapter;
        if (videoAdapter == null) {
            return 0;
        }
        return videoAdapter.countChecked();
    }

    @Override
    public void shareSelected() {
        // Does nothing before the view is created or once the fragment is detached.
        if (this.adapter != null && getActivity() != null) {
            ArrayList<VideoItem> selectedVideos = this.adapter.getSelectedVideos();
            FileUtils.shareVideos(getActivity(), selectedVideos);
        }
    }

    @Override
    public void sortByName() {
        ArrayList<VideoItem> arrayList = this.items;
        // A null or empty list is left alone and the adapter is not reset. The same guard is used
        // in sortByScore and reverseOrder.
        if (arrayList != null && arrayList.size() > 0) {
            ArrayList<VideoItem> sortByKey = sortByKey(this.items);
            this.items = sortByKey;
            this.adapter.setVideos(sortByKey);
        }
    }

    @Override
    public void sortByScore() {
        ArrayList<VideoItem> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            // sortByScoreDescending reorders items in place, so this assignment keeps the same
            // list object.
            ArrayList<VideoItem> sortByScoreDescending = sortByScoreDescending();
            this.items = sortByScoreDescending;
            this.adapter.setVideos(sortByScoreDescending);
        }
    }

    @Override
    public void reverseOrder() {
        ArrayList<VideoItem> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            ArrayList<VideoItem> sortByKeyReversed = sortByKeyReversed(this.items);
            this.items = sortByKeyReversed;
            this.adapter.setVideos(sortByKeyReversed);
        }
    }
}
