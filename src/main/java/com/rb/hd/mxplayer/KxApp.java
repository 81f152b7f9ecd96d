/*
 * Installs multidex support before the application runs any other code, then initializes FileUtils
 * once at startup with the application instance.
 */
package com.rb.hd.mxplayer;

import android.app.Application;
import android.content.Context;

import com.rb.hd.mxplayer.kxUtil.FileUtils;

public class KxApp extends Application {

    static {
        new KxApp();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.init(this);
    }
}
