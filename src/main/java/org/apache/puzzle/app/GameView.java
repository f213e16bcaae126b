/*
 * Runs the puzzle. A random picture is cut into a square grid by PieceSplitter, the pieces are
 * scattered at random, and taps move them: one tap picks a piece and the next drops it, snapped to
 * the piece grid. blockLocations holds every piece's position, indexed row by row like
 * pieceBitmaps, and each finger-down ends in a redraw whose onDraw checks for the solved picture.
 * The state field routes taps to moving pieces, the option panel or the quit dialog. Leaving the
 * game goes through messages to the activity's handler.
 */
package org.apache.puzzle.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
  private PuzzleActivity activity;

  private Paint paint;

  private Bitmap[][] pieceBitmaps;

  private Bitmap pictureBitmap;

  private Bitmap quitBitmap;

  private Bitmap menuBitmap;

  private Bitmap colonBitmap;

  private Bitmap optionBitmap;

  private Bitmap successBitmap;

  private MediaPlayer moveSound;

  private SurfaceHolder surfaceHolder;

  private int difficulty;

  // 0是运行时，1是菜单时；2是成功时；3是退出时
  private int state = 0;

  /**
   * Becomes true once a board tap has been used for picking, so the following board tap places;
   * board taps alternate between the two.
   */
  private boolean dragEnabled = false;

  // 预览标志
  private boolean previewFlag = false;

  // 背景音乐标志
  private boolean musicFlag = true;

  /**
   * Row 0 holds x and row 1 holds y; for an n by n grid, index i*n+j is pieceBitmaps[i][j], and
   * that piece is home at (j*pieceWidth, i*pieceHeight).
   */
  private int[][] blockLocations;

  private int currentPosition = 0;

  /**
   * Index into blockLocations of the piece held since the last picking tap, or -1 when none is
   * held.
   */
  private int selectedIndex = -1;

  public GameView(PuzzleActivity activity, int difficulty) {
    super(activity);

    this.activity = activity;
    this.difficulty = difficulty;
    surfaceHolder = getHolder();
    moveSound = MediaPlayer.create(getContext(), R.raw.go);
    getHolder().addCallback(this);
    paint = new Paint();
    paint.setAntiAlias(true);

    Random r = new Random();
    // nextInt(8) gives 0 to 7, so the picture is one of the assets 0.png to 7.png.
    int index = r.nextInt(8);

    quitBitmap = activity.loadScaledBitmap("quit.png");
    // 得到一个随机的图片索引
    System.out.println(index);
    pictureBitmap = activity.loadScaledBitmap(index + ".png");
    menuBitmap = activity.loadScaledBitmap("menu.png");
    // Pieces are cut from the already scaled picture, so their size is in screen pixels and
    // matches the snap grid used when placing.
    pieceBitmaps = PieceSplitter.splitBitmap(pictureBitmap, this.difficulty);
    colonBitmap = activity.loadScaledBitmap("colon.png");
    successBitmap = activity.loadScaledBitmap("success.png");
    optionBitmap = activity.loadScaledBitmap("option.png");
    // Must follow the split, since it reads the piece size and the grid length from pieceBitmaps.
    shufflePieces();
  }

  /**
   * Gives each piece a random top-left corner kept so the whole piece fits on screen: x stays
   * below screenWidth minus the piece width, y below screenHeight minus its height.
   */
  private void shufflePieces() {
    int width = pieceBitmaps[0][0].getWidth();
    int height = pieceBitmaps[0][0].getHeight();
    int length = pieceBitmaps.length * pieceBitmaps.length;

    blockLocations = new int[2][length];
    for (int i = 0; i < length; i++) {
      Random r = new Random();
      blockLocations[0][i] = r.nextInt(activity.screenWidth - width);
      blockLocations[1][i] = r.nextInt(activity.screenHeight - height);
    }
  }

  /**
   * Paints one frame by locking the surface canvas and calling onDraw; the canvas is posted in
   * finally, and only if lockCanvas returned one.
   */
  private void redraw() {
    Canvas canvas = null;
    try {
      canvas = surfaceHolder.lockCanvas(null);
      synchronized (surfaceHolder) {
        onDraw(canvas);
      }
    } finally {
      if (canvas != null) {
        surfaceHolder.unlockCanvasAndPost(canvas);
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

  /**
   * The surface comes back when the app returns, so the pictures and the move sound go only when
   * the view leaves the screen for good.
   */
  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    quitBitmap = null;
    pictureBitmap = null;
    pieceBitmaps = null;
    moveSound.release();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    canvas.drawColor(Color.BLACK);
    int pieceWidth = pieceBitmaps[0][0].getWidth();
    int pieceHeight = pieceBitmaps[0][0].getHeight();

    // Counts pieces sitting exactly on their home corner; in a 3x3 grid of 160x160 pieces, piece 4
    // (row 1, column 1) counts only at (160, 160).
    int num = pieceBitmaps.length;
    int total = num * num;
    int count = 0;
    int position = 0;
    for (int i = 0; i < num; i++) {
      for (int j = 0; j < num; j++) {
        if ((blockLocations[0][position] == j * pieceWidth)
            && (blockLocations[1][position] == i * pieceHeight)) {
          count++;
        }
        position++;
      }
    }

    // A solved board shows only the success picture and sets state 2, so the next tap takes the
    // game back to the menu.
    if (count == total) {
      state = 2;
      drawCentered(canvas, successBitmap);
      return;
    }

    int index = 0;

    // Pieces are drawn in index order, so a later piece covers an earlier one where they overlap;
    // the touch search relies on this order.
    for (int i = 0; i < pieceBitmaps.length; i++) {
      for (int j = 0; j < pieceBitmaps[i].length; j++) {
        index++;
        canvas.drawBitmap(pieceBitmaps[i][j], blockLocations[0][index - 1],
            blockLocations[1][index - 1], paint);
      }
    }

    // The menu button sits in the bottom-right corner, the same area onTouchEvent tests.
    canvas.drawBitmap(menuBitmap, activity.screenWidth - menuBitmap.getWidth(),
        activity.screenHeight - menuBitmap.getHeight(), paint);

    // Overlays stack in this order: option panel, then the full picture as a preview, then the
    // quit dialog on top.
    if (state == 1) {
      drawCentered(canvas, optionBitmap);
    }

    if (previewFlag) {
      canvas.drawBitmap(pictureBitmap, 0, 0, paint);
    }

    if (state == 3) {
      drawCentered(canvas, quitBitmap);
    }

  }

  /**
   * Centres a bitmap with integer division; a 200-pixel-wide bitmap on a 480-wide screen goes at x
   * 140.
   */
  private void drawCentered(Canvas canvas, Bitmap bitmap) {
    canvas.drawBitmap(bitmap,
        (activity.screenWidth - bitmap.getWidth()) / 2,
        (activity.screenHeight - bitmap.getHeight()) / 2, paint);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // The menu button toggles between running (0) and options (1). It does nothing in the other
      // states. A tap that closes the options also hides the preview and ends there, so it neither
      // drops nor selects a piece.
      if ((x > activity.screenWidth - menuBitmap.getWidth())
          && (x < activity.screenWidth)
          && (y > activity.screenHeight - menuBitmap.getHeight())
          && (y < activity.screenHeight)) {
        if (state == 0) {
          state = 1;
        } else if (state == 1) {
          state = 0;
          previewFlag = false;
          redraw();
          return super.onTouchEvent(event);
        }
      } else {
        // While the option panel is open, a tap first hides a shown preview; otherwise it is
        // matched against four rows, each 248 by 28 base units, 26 in from the panel's left and
        // starting 126, 165, 204 and 243 below its top.
        if (state == 1) {
          float startX = (activity.screenWidth - optionBitmap.getWidth()) / 2
              + 26 * activity.scaleX;
          float startY = (activity.screenHeight - optionBitmap.getHeight()) / 2;

          if (previewFlag) {
            previewFlag = false;
          } else {
            if ((x > startX) && (x < startX + 248 * activity.scaleX)
                && (y > startY + 126 * activity.scaleY)
                && (y < startY + 154 * activity.scaleY)) {
              // The first row posts message 1, so ScreenHandler drops the game and shows the menu.
              activity.handler.sendEmptyMessage(1);
            } else if ((x > startX) && (x < startX + 248 * activity.scaleX)
                && (y > startY + 165 * activity.scaleY)
                && (y < startY + 193 * activity.scaleY))
              if (activity.musicEnabled) {
                activity.music.pause();
                activity.musicEnabled = false;
                musicFlag = false;
              } else {
                activity.music.start();
                activity.musicEnabled = true;
                musicFlag = true;
              }
            else if ((x > startX) && (x < startX + 248 * activity.scaleX)
                && (y > startY + 204 * activity.scaleY)
                && (y < startY + 232 * activity.scaleY)) {
              // The third row shows the whole picture over the board until the next tap.
              previewFlag = true;
            } else if ((x > startX) && (x < startX + 248 * activity.scaleX)
                && (y > startY + 243 * activity.scaleY)
                && (y < startY + 271 * activity.scaleY)) {
              // The fourth row opens the quit dialog.
              state = 3;
            }
          }
        }
      }

      // The quit dialog's two buttons share a strip 204 base units below its top and 36 tall: the
      // left one (69 to 103 across) stops the music and finishes the activity, the right one (185
      // to 224) returns to the option panel.
      if (state == 3) {
        float startX = (activity.screenWidth - quitBitmap.getWidth()) / 2;
        float startY = (activity.screenHeight - quitBitmap.getHeight()) / 2
            + 204 * activity.scaleY;

        if ((x > startX + 69 * activity.scaleX)
            && (x < startX + 103 * activity.scaleX) && (y > startY)
            && (y < startY + 36 * activity.scaleY)) {
          activity.music.stop();
          activity.finish();
        } else if ((x > startX + 185 * activity.scaleX)
            && (x < startX + 224 * activity.scaleX) && (y > startY)
            && (y < startY + 36 * activity.scaleY)) {
          state = 1;
        }
      }

      // Once the board is solved, any tap posts message 1 and returns to the menu.
      if (state == 2) {
        activity.handler.sendEmptyMessage(1);
      }

      // Board taps alternate: the first picks the topmost piece under the finger, the second drops
      // it.
      if (state == 0) {

        if (!dragEnabled) {

          int width = pieceBitmaps[0][0].getWidth();
          int height = pieceBitmaps[0][0].getHeight();
          int num = pieceBitmaps.length;
          int length = num * num;

          // The loop runs down from the last piece drawn, so when pieces overlap, the one on top
          // is selected.
          for (int i = length - 1; i >= 0; i--) {
            if ((x > blockLocations[0][i])
                && (x < blockLocations[0][i] + width)
                && (y > blockLocations[1][i])
                && (y < blockLocations[1][i] + height)) {
              dragEnabled = true;
              selectedIndex = i;
              break;
            }
          }
          // Set even when no piece was hit, so the next tap is taken as a placement; with
          // selectedIndex still -1 that tap only resets the flag.
          dragEnabled = true;

        } else {
          int width = pieceBitmaps[0][0].getWidth();
          int height = pieceBitmaps[0][0].getHeight();

          // Placing needs a held piece and a point inside the screen.
          if ((selectedIndex >= 0) && (x < activity.screenWidth)
              && (y < activity.screenHeight)) {
            if (activity.musicEnabled) {
              moveSound.start();
            }
            // Integer division snaps the drop point to the top-left corner of the grid cell under
            // it; with 160-pixel pieces, a tap at x 250 puts the piece at x 160.
            blockLocations[0][selectedIndex] = (x / width) * width;
            blockLocations[1][selectedIndex] = (y / height) * height;
            // Clearing the selection means one pick allows exactly one placement.
            selectedIndex = -1;
          }
          dragEnabled = false;
        }
      }
      redraw();
    }
    return super.onTouchEvent(event);
  }

}
