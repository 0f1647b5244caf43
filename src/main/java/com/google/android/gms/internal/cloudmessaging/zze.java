package com.google.android.gms.internal.cloudmessaging;

import unnamed.DefaultCloudMessagingImpl;

public final class zze {
  public static final zzb a = new DefaultCloudMessagingImpl(null);
  public static volatile zzb b = a;

  public static zzb zza() {
    return b;
  }
}
