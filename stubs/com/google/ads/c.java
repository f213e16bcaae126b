// Stands in for the ad SDK's ad request, which is not here: it keeps nothing and sends nothing.
package com.google.ads;

import java.util.Set;

public final class c {

  /** Would set the request's keywords. */
  public void a(Set<String> keywords) {
  }

  /** Would finish the request's settings. */
  public void a() {
  }
}
