/*
 * Lifecycle hooks the host activity forwards through BSPSDK, which calls each registered callback
 * in order on the caller's thread.
 */
package com.dalvezo.sdk;

import android.content.Intent;

public interface IActivityCallback {
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onResume();

    public void onPause();

    public void onDestroy();

    public void onNewIntent(Intent intent);

    public void onStop();

    public void onStart();

    public void onRestart();

    public void onBackPressed();

    public void onCreate();

}
