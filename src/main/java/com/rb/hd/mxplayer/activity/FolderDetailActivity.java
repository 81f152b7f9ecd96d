/*
 * Shows the videos of the folder held in the shared PlayerManager state inside a
 * VideoListFragment. The user can switch between grid and list layouts, sort the list, and share
 * or delete selected videos. PlaybackHost.onCreate applies the theme and starts the video service
 * before this screen builds its views. The toolbar and options menu follow appState.selectionMode:
 * outside it the title is the folder name and the menu offers layout and sort choices, while
 * inside it the delete_option menu is shown and updateTitleCount puts a count in the title. Back
 * and up leave selection mode first, and close the screen only when it is already off.
 */
package com.rb.hd.mxplayer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.fragment.VideoListFragment;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.util.ArrayList;
import java.util.Random;

public class FolderDetailActivity extends PlaybackHost {
    LinearLayout actionButton;

    public FolderDetailActivity() {
        new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle("Options");
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.delete_option, menu);
                return true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false; }

            @Override
            public void onDestroyActionMode(ActionMode mode) { }
        };
    }

    /**
     * Leaves selection mode: clears the shared flag, rebuilds the menu through
     * onPrepareOptionsMenu, unselects every video of the current folder and puts the folder name
     * back as the title. Assumes appState.folder is set.
     */
    private void resetTitle() {
        appState.selectionMode = false;
        invalidateOptionsMenu();
        for (VideoItem video : appState.folder.getVideos())
            video.setSelected(false);
        setActionBarTitle((appState.folder.getName()));
    }

    /**
     * Forwards a new list to the current fragment; a call that arrives while fragment is null is
     * dropped.
     */
    @Override
    public void updateList(ArrayList<VideoItem> items) {
        if (fragment == null)
            return;
        fragment.setItems(items);
    }

    public void setActionBarTitle(String subtitle) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(subtitle);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // In selection mode the up arrow only ends selection, so the screen stays open.
        if (!appState.selectionMode)
            finish();
        else
            resetTitle();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Same rule as onSupportNavigateUp, applied to the system back key.
        if (!appState.selectionMode) {
            super.onBackPressed();
        } else {
            invalidateOptionsMenu();
            resetTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh VideoListFragment replaces the DefaultFragment that PlaybackHost puts in the
        // field, so the menu handlers below reach the fragment that is actually shown.
        fragment = new VideoListFragment();

        setContentView(R.layout.activity_folder_detail);
        // Show the preloaded interstitial on roughly one visit in six
        int ad = (new Random().nextInt(6) + 1);
        if (ad == 3) {
            // The interstitial is a static field of FirstActivity; it is shown only when it exists
            // and has finished loading, and otherwise nothing happens.
            if (FirstActivity.interstitialAd != null)
            {
                if (FirstActivity.interstitialAd.isLoaded())
                    FirstActivity.interstitialAd.show();

            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        actionButton = findViewById(R.id.action_button);

        // The toolbar must be installed as the action bar before getSupportActionBar below can
        // return it for the up arrow and the title.
        setSupportActionBar(toolbar);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The title stays unset when no folder or folder name is known.
        if (appState.folder != null  &&  appState.folder.getName() != null)
            setActionBarTitle(appState.folder.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!appState.selectionMode) {
            // The grid preference picks the menu: first when grid is on, first1 when it is off.
            // menu.clear() keeps items from piling up on repeated calls.
            boolean gridView = PrefManager.getInstance(this).isGridView();
            menu.clear();
            if (gridView) {
                getMenuInflater().inflate(R.menu.first, menu);
            } else {
                getMenuInflater().inflate(R.menu.first1, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.delete_option, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Queues a menu rebuild so the layout toggle reflects the preference written below.
        invalidateOptionsMenu();

        final Handler handler = new Handler();

        // Switching layout saves the preference, creates a new fragment at once and swaps it in
        // after 500 ms. commitAllowingStateLoss lets the swap run even if the activity state has
        // been saved during that delay.
        if (id == R.id.action_view_list) {
            PrefManager.getInstance(this).setGridView(false);
            fragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }, 500);

        }
        if (id == R.id.action_view_grid) {
            PrefManager.getInstance(this).setGridView(true);
            fragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }, 500);
        }

        // Selection and sort actions are handed to the current fragment, which owns the list.
        if (id == R.id.select_share) {
            fragment.shareSelected();
        } else if (id == R.id.select_delete) {
            fragment.deleteSelected();
        } else if (id == R.id.menu_sort_by_az) {
            fragment.sortByName();
        }
        else if (id == R.id.menu_sort_by_za) {
            fragment.reverseOrder();
        }
        else if (id == R.id.menu_sort_by_size) {
            fragment.sortByScore();
        }

        // Returns false in every case, so the system goes on processing the item as usual.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears the menu before inflating, so each invalidateOptionsMenu yields one fresh set of
        // items. The choice of menu is the same as in onCreateOptionsMenu.
        menu.clear();
        if (!appState.selectionMode) {
            boolean gridView = PrefManager.getInstance(this).isGridView();
            menu.clear();
            if (gridView) {
                getMenuInflater().inflate(R.menu.first, menu);
            } else {
                getMenuInflater().inflate(R.menu.first1, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.delete_option, menu);
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateTitleCount() {
        invalidateOptionsMenu();
        if (fragment == null)
            return;
        int itemCount = fragment.getItemCount();
        // With an itemCount of 3 the title reads "3 " followed by the video string. With 0 the
        // screen leaves selection mode and shows the folder name again.
        if (itemCount == 0)
            resetTitle();
        else
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(itemCount + " " + getString(R.string.video));
    }
}
