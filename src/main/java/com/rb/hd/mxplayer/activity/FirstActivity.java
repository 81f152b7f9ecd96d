/*
 * Main screen: a two-tab pager with a video list and a folder list, a menu with search and
 * settings, and banner and interstitial ads that are set up only when the network is available.
 * The layout button and onResume swap the fragments' layout managers through their static
 * recyclerView and adapter fields; onResume checks those for null first. A VIEW intent builds a
 * one-item playlist in the shared appState and either plays it through the bound service or flags
 * it as pending. A rate dialog appears on about one launch in three.
 */
package com.rb.hd.mxplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.rb.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.rb.hd.mxplayer.fragment.DefaultFragment;
import com.rb.hd.mxplayer.fragment.SharedVideoList;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Random;

public class FirstActivity extends PlaybackHost {
    /**
     * Created and loaded in onCreate only when online and reloaded after each close; it stays as
     * before otherwise.
     */
    public static InterstitialAd interstitialAd;
    ViewPager viewPager;
    /**
     * Starts false while onCreate saves grid as the preference, so the first tap switches to list
     * and the second tap goes back to grid.
     */
    boolean isGridLayout = false;
    ImageView layoutChangeIcon;
    FrameLayout changeButton;
    AdView bannerAd;
    FrameLayout bannerContainer;

    public static void openSearch(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPx = metrics.widthPixels;
        float density = metrics.density;
        // The adaptive banner needs its width in dp, for example 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPx / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The banner container becomes visible only once an ad loads and is hidden on failure.
     */
    private void setupBannerAd() {
        AdRequest request = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(request);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void n() {

            }

            @Override
            public void z() {
            }
            @Override
            public void q() {

            }
        });
    }
    @Override
    protected void onServiceReady() {

    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        bannerContainer = findViewById(R.id.fm_banner_ad);

        // When offline, bannerAd stays null, which is why onDestroy checks it.
        if(Splash_activity.isNetworkAvailable(this)){
            // Shows the splash screen's interstitial only if it finished loading.
            if(Splash_activity.interstitialAd!=null && Splash_activity.interstitialAd.isLoaded()) {Splash_activity.interstitialAd.show();}

            //================ INITIALIZE NEW ADS ============
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.header_banner));
            bannerContainer.addView(bannerAd);
            setupBannerAd();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstital_two));
            loadInterstitialAd();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Saves grid as the preference on every create, so each launch starts in grid mode
        // whatever was chosen before.
        PrefManager.getInstance(FirstActivity.this).setGridView(true);
        int color = PrefManager.getInstance(FirstActivity.this).getThemeIndex();
        // A theme index outside 0..10 falls back to 0, which maps to black.
        if(color<0||color>10){color=0;}
        layoutChangeIcon = findViewById(R.id.iv_main_layout_change);
        changeButton = findViewById(R.id.fl_change);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isGridLayout){
                    PrefManager.getInstance(FirstActivity.this).setGridView(true);
                    // Grid mode uses two columns for videos and three for folders.
                    SharedVideoList.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(FirstActivity.this, 2));
                    SharedVideoList.recyclerView.setAdapter(SharedVideoList.adapter);
                    DefaultFragment.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(FirstActivity.this, 3));
                    DefaultFragment.recyclerView.setAdapter(DefaultFragment.adapter);
                    layoutChangeIcon.setBackgroundResource(R.drawable.ic_menu);
                } else {
                    PrefManager.getInstance(FirstActivity.this).setGridView(false);
                    SharedVideoList.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FirstActivity.this, RecyclerView.VERTICAL, false));
                    SharedVideoList.recyclerView.setAdapter(SharedVideoList.adapter);
                    DefaultFragment.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FirstActivity.this, RecyclerView.VERTICAL, false));
                    DefaultFragment.recyclerView.setAdapter(DefaultFragment.adapter);
                    // Clearing the image resource leaves only the background icon visible.
                    layoutChangeIcon.setImageResource(0);
                    layoutChangeIcon.setBackgroundResource(R.drawable.ic_layoutafter_change);
                }
                isGridLayout = !isGridLayout;
            }
        });

        viewPager = findViewById(R.id.viewPager);
        // Indexes 1 to 9 pick a light shade each, and 10 picks yellow.
        viewPager.setBackgroundResource(color==0?R.color.black:color==1?R.color.nice_green_light:color==2?R.color.nice_pink_light:color==3?R.color.nice_pink1_light:color==4?R.color.nice_pink2_light:color==5?R.color.nice_blue_light:color==6?R.color.nice_red_light:color==7?R.color.nice_pink3_light:color==8?R.color.nice_green1_light:color==9?R.color.nice_purple_light:R.color.nice_yellow_light);
        TabPagerAdapter sectionPagerAdapter = new TabPagerAdapter(FirstActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(sectionPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        final String appAction = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(appAction)) {
            // The intent's data URI string becomes the path, and its file name becomes the title.
            String recieveUrl = getIntent().getData().toString();
            appState.currentItem = new VideoItem();
            appState.currentItem.setPath(recieveUrl);
            appState.currentItem.setTitle(FileUtils.getFileName(recieveUrl));
            appState.playlist = new ArrayList<VideoItem>();
            appState.playlist.add(appState.currentItem);
            if (appState.videoService == null) {
                // Playback is only flagged here; this class's onServiceReady is empty.
                appState.pendingPlayback = true;
            } else {
                appState.videoService.playAt(0L, false);
                checkOverlayPermission(this,true);
                // If playback moved into the popup player, this screen closes itself.
                if (appState.isPopupPlaying()) finish();
            }
        }
        Random random = new Random();
        // nextInt(3)+1 gives 1, 2 or 3, and only 2 opens the dialog.
        int randomPopup = random.nextInt(3) + 1;
        if(randomPopup==2)showRateDialog();
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, which handle positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.Videos);
                case 1:
                    return context.getString(R.string.Folders);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // FragmentPagerAdapter calls this only when it has no fragment for the position
                // yet.
                return new SharedVideoList();
            }
            // Every position other than 0 gets the folder fragment.
            return new DefaultFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secound, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Handler mHandler = new Handler();

        if (id == R.id.action_search) {
            // Without runtime permission for reading storage, the search item does nothing.
            if (!FileUtils.needsRuntimePermission() || FileUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openSearch(this);
            }
        }
        if (id == R.id.action_setting) {
            Intent settingIntent = new Intent(FirstActivity.this, SettingsActivity.class);
            startActivity(settingIntent);
        }

        // Returns false for every item, including the ones handled above.
        return false ;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.clear();
        // Clearing first keeps repeated preparations from stacking duplicate items.
        getMenuInflater().inflate(R.menu.secound, menu);
        return true;
    }

    /**
     * Skipping super also leaves fragment state unsaved, so the pager builds fresh fragments when
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do not save.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved layout on each resume; the null checks cover fragments whose views
        // do not exist yet.
        if(PrefManager.getInstance(FirstActivity.this).isGridView()){
            if(SharedVideoList.recyclerView ==null || DefaultFragment.recyclerView==null || SharedVideoList.adapter ==null || DefaultFragment.adapter==null){
                //do nothing
            } else {
                SharedVideoList.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(FirstActivity.this, 2));
                SharedVideoList.recyclerView.setAdapter(SharedVideoList.adapter);
                DefaultFragment.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(FirstActivity.this, 3));
                DefaultFragment.recyclerView.setAdapter(DefaultFragment.adapter);
                layoutChangeIcon.setBackgroundResource(R.drawable.ic_menu);
            }
        }else{
            if(SharedVideoList.recyclerView ==null || DefaultFragment.recyclerView==null || SharedVideoList.adapter ==null || DefaultFragment.adapter==null){
                //do nothing
            } else {
                SharedVideoList.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FirstActivity.this, RecyclerView.VERTICAL, false));
                SharedVideoList.recyclerView.setAdapter(SharedVideoList.adapter);
                DefaultFragment.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FirstActivity.this, RecyclerView.VERTICAL, false));
                DefaultFragment.recyclerView.setAdapter(DefaultFragment.adapter);
                layoutChangeIcon.setImageResource(0);
                layoutChangeIcon.setBackgroundResource(R.drawable.ic_layoutafter_change);
            }
        }
        // Consumes the refresh flag once, so the next resume does not reset the list again.
        if (appState.needsRefresh && fragment != null) {
            appState.needsRefresh = false;
            resetFolderList();
        }
    }
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Reloading on close means the next show has a fresh ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("", "adsload");
            }
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("errorcode", i + "");
            }
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

    }

    public void showRateDialog() {
        final AlertDialog.Builder builder;
        Rect displayRectangle = new Rect();
        builder = new AlertDialog.Builder(FirstActivity.this);
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_dialog_rate_us, null);
        Button rateUs = layout.findViewById(R.id.btn_rate_us);
        Button cancel = layout.findViewById(R.id.btn_cancel);

        rateUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    // The store app is tried first; if starting it throws, any handler of the same
                    // web page is used, and the dialog closes either way.
                    startActivity(goToMarket);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(i);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(layout);
        dialog.show();
    }

    public void resetFolderList() {
        // Only replaces the field with a new instance; the pager's fragments are left unchanged.
        fragment = new DefaultFragment();
    }
}
