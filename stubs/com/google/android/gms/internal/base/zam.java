// Stand-in for the Google Play services internal type that the first commit's
// com.google.android.gms.internal.base files name; play-services-base stays off the classpath.
package com.google.android.gms.internal.base;

public interface zam {
}
