// Stand-in for the Google Play services internal type that the first commit's
// com.google.android.gms.internal.stats files name; play-services-stats stays off the classpath.
package com.google.android.gms.internal.stats;

public interface zze {
}
