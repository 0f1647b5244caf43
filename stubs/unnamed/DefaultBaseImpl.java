// Stand-in for the Google Play services default implementation of
// com.google.android.gms.internal.base.zam, which the first commit's files name.
package unnamed;

import com.google.android.gms.internal.base.zam;

public class DefaultBaseImpl implements zam {
    public DefaultBaseImpl(zam parent) {
    }
}
