package com.sytato.marinaor;

public class NoInternetEvent {

    public NoInternetEvent(){};
}
