/*
 * Builds the video list, a two-column grid or a vertical list per the grid preference, and fills
 * it from a media query. The loaded list is also published in the static sharedVideos field, which
 * SearchActivity reads. The list view and adapter are exposed statically so that other classes,
 * such as VideoReloadListener, can refresh them.
 */
package com.rb.hd.mxplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.adapter2.VideoAdapter;
import com.rb.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.rb.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.media.VideoLoadListener;
import com.rb.hd.mxplayer.media.VideoLoader;
import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

public class SharedVideoList extends BaseFragment {
    public static RecyclerView recyclerView;
    public static VideoAdapter adapter;
    /**
     * Reassigned rather than mutated on each load, so code that copied the old reference keeps the
     * old list; it starts as an empty list, not null.
     */
    public static ArrayList<VideoItem> sharedVideos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        if (PrefManager.getInstance(getActivity()).isGridView()) {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        }
        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        new VideoLoader(getActivity()).load(new VideoLoadListener() {
            @Override
            public void onLoaded(ArrayList<VideoItem> list) {
                // Kept statically so that other screens can reuse this query result instead of
                // querying again.
                sharedVideos = list;
                adapter.setItems(list);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }
}
