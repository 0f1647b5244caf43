/*
 * Bundles the three arguments of an activity-result callback (request code, result code and
 * returned Intent) into one immutable object. The Intent may be null when the finished activity
 * returned no data.
 */
package com.sytato.marinaor.events;

import android.content.Intent;

public class OnActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent intent;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
