// Stand-in for the Google Play services internal type that the first commit's
// com.google.android.gms.internal.cloudmessaging files name; play-services-cloudmessaging stays off the classpath.
package com.google.android.gms.internal.cloudmessaging;

public interface zzb {
}
