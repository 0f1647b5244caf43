package com.sytato.marinaor;

public class RskConfig {
    public Integer clientId = null;
    public String username = null;
    public Boolean withJSPlugin = false;
    public String rskPluginJsUrl = null;
    public String customUserAgentAndroid = null;
    public String urlsToOpenInCustomTabs = null;
    public String eventNameToHideSplash = null;
    public Integer splashHideMillisDelayAfterEvent = null;
}
