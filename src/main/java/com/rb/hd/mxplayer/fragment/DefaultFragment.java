/*
 * Builds the folder list: it queries every video through VideoLoader, groups the videos by parent
 * directory and gives a FolderAdapter one FolderItem per directory. The layout is a three-column
 * grid or a vertical list, depending on the saved grid preference, which is read each time a view
 * is created. The list and adapter are static fields, so each new view replaces the ones that
 * other classes can reach.
 */
package com.rb.hd.mxplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.adapter2.FolderAdapter;
import com.rb.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.rb.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.rb.hd.mxplayer.folder.FolderItem;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.media.VideoLoadListener;
import com.rb.hd.mxplayer.media.VideoLoader;
import com.rb.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DefaultFragment extends BaseListFragment {
    /**
     * Overwritten by each onCreateView, so it points at the list of the most recently created
     * view.
     */
    public static RecyclerView recyclerView;
    public static FolderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        if (PrefManager.getInstance(getActivity()).isGridView()) {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        }
        adapter = new FolderAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The loader calls back on this thread before returning, so the adapter already holds the
        // folders when the view is returned.
        new VideoLoader(getActivity()).load(new VideoLoadListener() {
            @Override
            public void onLoaded(ArrayList<VideoItem> list) {
                adapter.setItems(groupByFolder(list));
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }

    // One FolderItem per parent directory, in the order the folders are first seen.
    private ArrayList<FolderItem> groupByFolder(ArrayList<VideoItem> list) {
        LinkedHashMap<String, ArrayList<VideoItem>> byFolder = new LinkedHashMap<>();
        for (VideoItem item : list) {
            // Videos at /s/Movies/beach.wav, /s/Camera/party.wav and /s/Movies/city.wav give two
            // entries in first-seen order: /s/Movies with beach and city, then /s/Camera with
            // party.
            String parent = new File(item.getPath()).getParent();
            if (!byFolder.containsKey(parent)) {
                byFolder.put(parent, new ArrayList<>());
            }
            byFolder.get(parent).add(item);
        }
        ArrayList<FolderItem> folders = new ArrayList<>();
        for (String path : byFolder.keySet()) {
            // The display name is the directory's last segment, such as Movies for /s/Movies, and
            // the full path is kept beside it.
            FolderItem folder = new FolderItem(new File(path).getName(), path);
            folder.setVideos(byFolder.get(path));
            folders.add(folder);
        }
        return folders;
    }
}
