/*
 * Settings screen for the colour theme and the background audio switch. onCreate records the theme
 * index the screen opened with, and a ThemeChoiceAdapter shows eleven colour choices in a
 * five-column grid. On leaving by back or up, a changed index relaunches FirstActivity in a
 * cleared task, so every screen is rebuilt through PlaybackHost.onCreate with the new theme. An
 * unchanged index just closes the screen.
 */
package com.rb.hd.mxplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.adapter.ThemeChoiceAdapter;
import com.rb.hd.mxplayer.customizeUI.ThemeItem;
import com.rb.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.util.ArrayList;

public class SettingsActivity extends PlaybackHost {
    ThemeChoiceAdapter colorAdapter;
    RecyclerView recyclerView;
    /**
     * Theme index at creation, compared on exit to detect a change.
     */
    int initialTheme;
    PrefManager prefs;
PlayerManager playerManager = PlayerManager.getInstance();
    Switch backgroundAudioSwitch;


    /**
     * Eleven choices numbered 0 to 10, the same range PlaybackHost.onCreate accepts for the saved
     * index. In the five-column grid they fill rows of 5, 5 and 1.
     */
    private ArrayList<ThemeItem> buildColorList() {
        ArrayList<ThemeItem> options = new ArrayList<>();
        options.add(new ThemeItem(R.color.black, 0));
        options.add(new ThemeItem(R.color.nice_green, 1));
        options.add(new ThemeItem(R.color.nice_pink, 2));
        options.add(new ThemeItem(R.color.nice_pink1, 3));
        options.add(new ThemeItem(R.color.nice_pink2, 4));
        options.add(new ThemeItem(R.color.nice_blue, 5));
        options.add(new ThemeItem(R.color.nice_red, 6));
        options.add(new ThemeItem(R.color.nice_pink3, 7));
        options.add(new ThemeItem(R.color.nice_green1, 8));
        options.add(new ThemeItem(R.color.nice_purple, 9));
        options.add(new ThemeItem(R.color.nice_yellow, 10));
        return options;
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Theme changed: relaunch the main screen in a fresh task
        if (prefs.getThemeIndex() != initialTheme) {
            Intent intent = new Intent(SettingsActivity.this, FirstActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the old screens, which still carry the
            // previous theme, before FirstActivity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Same check as onSupportNavigateUp; an unchanged theme falls back to the normal back
        // behaviour.
        if (prefs.getThemeIndex() == initialTheme) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(SettingsActivity.this, FirstActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PlaybackHost.onCreate has already applied the saved theme and started the video service.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = PrefManager.getInstance(this);
        initialTheme = prefs.getThemeIndex();
        backgroundAudioSwitch = findViewById(R.id.backgroundAudioSwitch);
        backgroundAudioSwitch.setChecked(prefs.isBackgroundAudioEnabled());
        // The switch starts or stops playback through the shared PlayerManager at once, then saves
        // the choice.
        backgroundAudioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                playerManager.play();
            else
                playerManager.stop();
            prefs.setBackgroundAudioEnabled(isChecked);

        });
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


        }
        recyclerView = findViewById(R.id.recyclerView);
        colorAdapter = new ThemeChoiceAdapter(this);

        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this,5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(colorAdapter);

        colorAdapter.setItems(buildColorList());
    }
}
