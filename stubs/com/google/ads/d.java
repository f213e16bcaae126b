// Stands in for the ad SDK's banner size, which is not here.
package com.google.ads;

public final class d {

  public static final d a = new d();
}
