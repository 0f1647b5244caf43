/*
 * Carries one string, which the no-argument constructor leaves null until the public field is set.
 */
package com.sytato.marinaor.events;

public class CameraContentEvent {
    public String content;
    public CameraContentEvent(){

    }

    public CameraContentEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
