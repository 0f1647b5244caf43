package com.sytato.marinaor;

import android.content.Intent;

public class NotificationRecievedEvent {
    public Intent intent;

    public NotificationRecievedEvent(Intent i) {
        this.intent = i;
    }

    public Intent getI() {
        return intent;
    }

    public void setI(Intent intent) {
        this.intent = intent;
    }
}
