package com.sytato.marinaor;

public class Constants {

    final public static String BASE_URL = "https://app.webshell.example/";
    final public static String COMPANY = "hotelesmarinador";
    public static final String API_ENDPOINT =  "https://api.webshell.example/";
    public static final int DELAY_SPLASH = 5;
    public static String LOG = "APP_WEBSHELL";
    public static String TOKEN = "";
}
