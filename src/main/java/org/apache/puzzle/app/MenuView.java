/*
 * Main menu: draws the welcome picture and handles taps on five buttons set in 320x480 base units
 * and scaled by the activity. The start button opens a difficulty picker drawn at the tap point;
 * the next tap either picks a level, posting message 2 with arg1 0, 1 or 2, or just closes the
 * picker. Help and about post messages 3 and 4 for ScreenHandler, and the last button stops the
 * music and finishes the activity. Each finger-down repaints through redraw, since onDraw is not
 * run by the system here.
 */
package org.apache.puzzle.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class MenuView extends SurfaceView implements SurfaceHolder.Callback {

  // 输入游戏级别的X坐标和Y坐标。
  private int levelX, levelY;

  // 是否将难度输入图像显示到屏幕上。
  private boolean levelShown = false;

  private Bitmap welcomeBitmap;

  private Bitmap levelBitmap;

  // 用于游戏画面的画笔。
  private Paint paint;

  // 用于储存PuzzleActivity类
  private PuzzleActivity activity;

  // 游戏画面的SurfaceHolder实例。
  private SurfaceHolder holder;

  public MenuView(PuzzleActivity activity) {
    super(activity);

    this.activity = activity;
    holder = getHolder();
    getHolder().addCallback(this);

    paint = new Paint();
    paint.setAntiAlias(true);

    welcomeBitmap = this.activity.loadScaledBitmap("welcome.png");
    levelBitmap = this.activity.loadScaledBitmap("level.png");

  }

  /**
   * Locks the surface canvas, paints through onDraw and posts the canvas in finally, but only if
   * lockCanvas returned one.
   */
  private void redraw() {
    Canvas canvas = null;
    try {
      canvas = holder.lockCanvas(null);
      synchronized (holder) {
        onDraw(canvas);
      }
    } finally {
      if (canvas != null) {
        holder.unlockCanvasAndPost(canvas);
      }
    }
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    redraw();

  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    canvas.drawColor(Color.BLACK);
    canvas.drawBitmap(welcomeBitmap, 0, 0, paint);

    if (levelShown) {
      canvas.drawBitmap(levelBitmap, levelX, levelY, paint);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      int eventX = (int) event.getX();
      int eventY = (int) event.getY();

      // While the picker is shown only its three rows respond: each is 85 base units wide, 15 in
      // from levelX and 28 tall, at 35, 75 and 115 below levelY. Any tap closes the picker,
      // whether or not it picked a level.
      if (levelShown) {
        Message message = activity.handler.obtainMessage();

        if ((eventX > levelX + 15 * activity.scaleX)
            && (eventX < levelX + 100 * activity.scaleX)
            && (eventY > levelY + 35 * activity.scaleY)
            && (eventY < levelY + 63 * activity.scaleY)) {
          message.what = 2;
          message.arg1 = 0;
          activity.handler.sendMessage(message);
          System.out.println("easy");
        } else if ((eventX > levelX + 15 * activity.scaleX)
            && (eventX < levelX + 100 * activity.scaleX)
            && (eventY > levelY + 75 * activity.scaleY)
            && (eventY < levelY + 103 * activity.scaleY)) {
          message.what = 2;
          message.arg1 = 1;
          activity.handler.sendMessage(message);
        } else if ((eventX > levelX + 15 * activity.scaleX)
            && (eventX < levelX + 100 * activity.scaleX)
            && (eventY > levelY + 115 * activity.scaleY)
            && (eventY < levelY + 143 * activity.scaleY)) {
          message.what = 2;
          message.arg1 = 2;
          activity.handler.sendMessage(message);
        }

        levelShown = false;
      } else if ((eventX > 53 * activity.scaleX)
          && (eventX < 192 * activity.scaleX) && (eventY > 189 * activity.scaleY)
          && (eventY < 222 * activity.scaleY)) {
        // The picker's top-left corner is the tap point itself, so its rows move with where the
        // start button was touched; a tap at (100, 200) on a 320x480 screen puts the easy row at y
        // 235 to 263.
        levelX = eventX;
        levelY = eventY;
        levelShown = true;
      } else if ((eventX > 130 * activity.scaleX)
          && (eventX < 270 * activity.scaleX) && (eventY > 235 * activity.scaleY)
          && (eventY < 268 * activity.scaleY)) {
        activity.handler.sendEmptyMessage(3);
      } else if ((eventX > 53 * activity.scaleX)
          && (eventX < 192 * activity.scaleX && (eventY > 285 * activity.scaleY)
          && (eventY < 318 * activity.scaleY))) {
        activity.handler.sendEmptyMessage(4);
      } else if ((eventX > 130 * activity.scaleX)
          && (eventX < 270 * activity.scaleX) && (eventY > 332 * activity.scaleY)
          && (eventY < 364 * activity.scaleY)) {
        // The music is stopped before finishing; the activity releases the player in onDestroy.
        activity.music.stop();
        activity.finish();
      }

      // Repaints after every finger-down so that showing or hiding the picker appears at once.
      redraw();
    }

    return super.onTouchEvent(event);
  }

}
