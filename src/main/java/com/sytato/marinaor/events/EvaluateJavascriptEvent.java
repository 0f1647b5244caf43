/*
 * Immutable carrier for one string of JavaScript source, fixed at construction.
 */
package com.sytato.marinaor.events;

public class EvaluateJavascriptEvent {
    public final String jsToEvaluate;

    public EvaluateJavascriptEvent(String jsToEvaluate) {
        this.jsToEvaluate = jsToEvaluate;
    }

    public String getJsToEvaluate() {
        return jsToEvaluate;
    }
}
