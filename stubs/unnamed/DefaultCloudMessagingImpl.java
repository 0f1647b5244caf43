// Stand-in for the Google Play services default implementation of
// com.google.android.gms.internal.cloudmessaging.zzb, which the first commit's files name.
package unnamed;

import com.google.android.gms.internal.cloudmessaging.zzb;

public class DefaultCloudMessagingImpl implements zzb {
    public DefaultCloudMessagingImpl(zzb parent) {
    }
}
