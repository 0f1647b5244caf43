/*
 * Immutable holder for a type string, a content string and a WebView. All three are final, set
 * only in the constructor, and any of them may be null.
 */
package com.sytato.marinaor.events;

import android.webkit.WebView;

public class ClientChangeEvent {
    public final String type;
    public final String content;
    public final WebView view;

    public ClientChangeEvent(String _type, String _content, WebView _view){
        type = _type;
        content = _content;
        view = _view;
    }


    public String content(){
        return content;
    }
    public String type(){
        return type;
    }
    public WebView view() { return view; }
}
