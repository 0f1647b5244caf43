package com.google.android.gms.internal.base;

import unnamed.DefaultBaseImpl;

public final class zap {
  public static final zam a = new DefaultBaseImpl(null);
  public static volatile zam b = a;

  public static zam zaa() {
    return b;
  }
}
