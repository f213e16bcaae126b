/*
 * Shows the about picture on a black background and sends message 1 to the activity's handler when
 * one fixed area is tapped; ScreenHandler answers by showing the menu. The tap area is given in
 * 320x480 base units and multiplied by the activity's scaleX and scaleY, so it lines up with the
 * picture that loadScaledBitmap stretched to fill the screen.
 */
package org.apache.puzzle.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class AboutView extends SurfaceView implements SurfaceHolder.Callback {

  private PuzzleActivity activity;

  private Paint paint;

  private Bitmap aboutBitmap;

  private SurfaceHolder holder;

  public AboutView(PuzzleActivity activity) {
    super(activity);

    this.activity = activity;
    holder = getHolder();
    getHolder().addCallback(this);
    paint = new Paint();
    paint.setAntiAlias(true);

    aboutBitmap = activity.loadScaledBitmap("about.png");
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
  }

  /**
   * This is the only place the view paints, so the picture stays as drawn until the surface is
   * created again.
   */
  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    Canvas canvas = null;
    try {
      canvas = this.holder.lockCanvas(null);
      synchronized (this.holder) {
        onDraw(canvas);
      }
    } finally {
      if (canvas != null) {
        this.holder.unlockCanvasAndPost(canvas);
      }
    }
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    canvas.drawColor(Color.BLACK);
    canvas.drawBitmap(aboutBitmap, 0, 0, paint);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // The back area spans 242 to 297 across and 410 to 443 down in base units; on a 480x800
      // screen (scale 1.5 and about 1.667) that is x 363 to 445.5 and y about 683 to 738.
      if ((x > 242 * activity.scaleX) && (x < 297 * activity.scaleX)
          && (y > 410 * activity.scaleY) && (y < 443 * activity.scaleY)) {
        activity.handler.sendEmptyMessage(1);
      }
    }
    return super.onTouchEvent(event);
  }

}
