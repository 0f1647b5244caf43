package com.sytato.marinaor;

public class InternetBackEvent {
    public InternetBackEvent() {
    }
}
