package org.apache.puzzle.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PuzzleActivityTest.DrawingSurfaceView.class)
public class PuzzleActivityTest {

  /**
   * The host's part that Robolectric leaves out: a surface that gives a screen-sized canvas and is
   * created when its view is attached, as on a device.
   */
  @Implements(SurfaceView.class)
  public static class DrawingSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
      return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
      for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
        callback.surfaceCreated(holder);
      }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
      @Override
      public Canvas lockCanvas(Rect dirty) {
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return new Canvas(Bitmap.createBitmap(dm.widthPixels, dm.heightPixels,
            Bitmap.Config.ARGB_8888));
      }
    }
  }

  private PuzzleActivity activity;

  @Before
  public void start() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ViewGroup content() {
    return activity.findViewById(android.R.id.content);
  }

  @Test
  public void opensOnTheMenuWithLoopingMusic() {
    assertSame(activity.menuView, content().getChildAt(0));
    assertTrue(activity.music.isLooping());
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    assertEquals(dm.widthPixels / 320.0f, activity.scaleX, 0.001f);
    assertEquals(dm.heightPixels / 480.0f, activity.scaleY, 0.001f);
  }
}
