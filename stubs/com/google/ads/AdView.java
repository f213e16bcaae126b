// Stands in for the ad SDK's banner view, which is not here: it shows nothing and sends nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

  public AdView(Activity activity, d size, String publisherId) {
    super(activity);
  }

  /** Would load an ad for the request; the stand-in loads none. */
  public void a(c request) {
  }
}
