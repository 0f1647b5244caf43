// Stand-in for the Google Play services default implementation of
// com.google.android.gms.internal.stats.zze, which the first commit's files name.
package unnamed;

import com.google.android.gms.internal.stats.zze;

public class DefaultStatsImpl implements zze {
    public DefaultStatsImpl(zze parent) {
    }
}
