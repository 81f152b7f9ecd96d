/*
 * Filters the device's videos by title as the user types and shows the matches in a list. The
 * candidates come from the static list that SharedVideoList fills. When that list is null or
 * empty, a fresh media query fills it instead. Every text change runs search over the current list
 * and replaces the adapter's contents with the result.
 */
package com.rb.hd.mxplayer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.adapter2.VideoAdapter2;
import com.rb.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.rb.hd.mxplayer.fragment.SharedVideoList;
import com.rb.hd.mxplayer.media.VideoLoadListener;
import com.rb.hd.mxplayer.media.VideoLoader;
import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

public class SearchActivity extends PlaybackHost {
    EditText searchQuery;
    VideoAdapter2 adapter;
    /**
     * Captures whichever list object SharedVideoList.sharedVideos refers to when the activity is
     * built; a later reassignment of that static field does not reach this field.
     */
    ArrayList<VideoItem> videos = SharedVideoList.sharedVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new VideoAdapter2(this);
        recyclerView.setAdapter(adapter);

        // VideoLoader.load queries on this thread and calls back before returning, so videos is
        // already set when the search box gets its listener; the adapter stays empty until the
        // first text change.
        if (videos == null || videos.isEmpty()) {
            new VideoLoader(this).load(new VideoLoadListener() {
                @Override
                public void onLoaded(ArrayList<VideoItem> list) {
                    videos = list;
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        }

        searchQuery = findViewById(R.id.searchQuery);
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.setVideos(search(s.toString()));
            }
        });
    }

    // Videos whose title contains the query, ignoring case; a blank query matches nothing.
    private ArrayList<VideoItem> search(String query) {
        ArrayList<VideoItem> matches = new ArrayList<>();
        // Trimming and lowercasing lets " Beach " match a title such as "My BEACH trip"; both
        // sides use the default locale's case rules.
        String key = query.trim().toLowerCase();
        if (key.isEmpty()) {
            return matches;
        }
        for (VideoItem video : videos) {
            if (video.getTitle().toLowerCase().contains(key)) {
                matches.add(video);
            }
        }
        return matches;
    }
}
