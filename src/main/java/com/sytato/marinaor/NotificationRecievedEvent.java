package com.sytato.marinaor;

import android.content.Intent;

public class NotificationRecievedEvent {
    public Intent intent;

    public NotificationRecievedEvent(Intent i) {
        this.intent = i;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
