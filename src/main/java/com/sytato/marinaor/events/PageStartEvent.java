/*
 * Empty marker class that holds no data, so only its type conveys meaning.
 */
package com.sytato.marinaor.events;

public class PageStartEvent {
    public PageStartEvent(){}
}
