package com.google.android.gms.internal.stats;

import unnamed.DefaultStatsImpl;

public final class zzh {

  public static final zze a = new DefaultStatsImpl(null);

  public static volatile zze b = a;

  public static zze zza() {
    return b;
  }
}
