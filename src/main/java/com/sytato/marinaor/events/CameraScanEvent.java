/*
 * Pairs a type string with a content string. Both fields are public and can be changed, and each
 * is read through an accessor of the same name.
 */
package com.sytato.marinaor.events;

public class CameraScanEvent {
    public String type;
    public String content;

    public CameraScanEvent(String type, String content){
        this.type = type;
        this.content = content;
    }

    public String content(){
        return this.content;
    }

    public String type(){
        return this.type;
    }
}
