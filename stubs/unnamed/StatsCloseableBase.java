// Stand-in for the Google Play services closeable base that the first commit's
// com.google.android.gms.internal.stats.zzd extends.
package unnamed;

import java.io.Closeable;

public abstract class StatsCloseableBase implements Closeable {
    @Override
    public abstract void close();
}
