/*
 * Drives PuzzleActivity under Robolectric by sending touch-down events to the content view, then
 * checks which screen view is shown and reads the game view's private fields by reflection. Taps
 * come in three forms: raw screen pixels, 320x480 design units scaled by the activity's scaleX and
 * scaleY, and design units inside a centred image. The DrawingSurfaceView shadow gives the game a
 * holder whose callbacks hear surfaceCreated on attachment and whose lockCanvas returns a
 * screen-sized canvas. Each test starts from a set-up activity, and every tap idles the main
 * looper so posted work runs before the assertions.
 */
package org.apache.puzzle.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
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
    /**
     * One holder per shadow, so the callbacks the view registers through getHolder are the ones
     * onAttachedToWindow later notifies.
     */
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
        // Each lock allocates a new bitmap at the system display size, so drawing succeeds but
        // nothing is kept between frames.
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return new Canvas(Bitmap.createBitmap(dm.widthPixels, dm.heightPixels,
            Bitmap.Config.ARGB_8888));
      }
    }
  }

  private ActivityController<PuzzleActivity> controller;

  private PuzzleActivity activity;

  @Before
  public void start() {
    // Gives every media source a 1000 ms duration and no preparation delay, so the players can be
    // prepared without real audio files.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    controller = Robolectric.buildActivity(PuzzleActivity.class).setup();
    activity = controller.get();
    // Runs the work that start-up posted to the main thread before any test taps.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ViewGroup content() {
    return activity.findViewById(android.R.id.content);
  }

  /** A finger's tap at screen pixels, through the content view. */
  private void tap(float x, float y) {
    // Sends only ACTION_DOWN, with no matching UP, so each tap counts as one press wherever the
    // game reacts to a down event.
    content().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A tap at 320x480 design units. */
  private void press(float x, float y) {
    // For example, with a scale of 2 in both axes, press(100, 200) taps screen pixel (200, 400).
    tap(x * activity.scaleX, y * activity.scaleY);
  }

  /** A tap at design units within a width x height image that the game draws centred. */
  private void pressCentred(int width, int height, float x, float y) {
    // The image's left edge is (screenWidth - width * scaleX) / 2. With a 480-pixel screen, a
    // scale of 1.5 and a width of 300, that edge is at 15, so x = 150 lands at 15 + 225 = 240.
    tap((activity.screenWidth - width * activity.scaleX) / 2 + x * activity.scaleX,
        (activity.screenHeight - height * activity.scaleY) / 2 + y * activity.scaleY);
  }

  private void startGame(int difficulty) {
    // Opens the level chooser. Its entries sit 40 units apart from y = 249, so difficulty 0 is
    // tapped at (157, 249) and difficulty 2 at (157, 329).
    press(100, 200);
    press(100 + 57, 200 + 49 + 40 * difficulty);
  }

  private void pressMenuButton() {
    // Uses screen pixels 5 in from the bottom-right corner, so the tap doesn't depend on the
    // scale.
    tap(activity.screenWidth - 5, activity.screenHeight - 5);
  }

  @SuppressWarnings("unchecked")
  private static <T> T read(Object view, String name) throws Exception {
    // getDeclaredField looks only at the runtime class's own fields, and a wrong T fails as a
    // ClassCastException in the caller.
    Field field = view.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(view);
  }

  private <T> T game(String name) throws Exception {
    return read(activity.gameView, name);
  }

  private State state(MediaPlayer player) {
    return shadowOf(player).getState();
  }

  @Test
  @Config(qualifiers = "w320dp-h480dp-mdpi")
  public void opensOnTheMenuWithLoopingMusic() throws Exception {
    assertSame(activity.menuView, content().getChildAt(0));
    // At the design's own size the scaled copy is the loaded picture itself, still to be drawn.
    assertFalse(((Bitmap) read(activity.menuView, "welcomeBitmap")).isRecycled());
    assertTrue(activity.music.isLooping());
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    // Under the mdpi 320x480dp qualifier the display is 320x480 pixels, so both scales come out
    // near 1.0.
    assertEquals(dm.widthPixels / 320.0f, activity.scaleX, 0.001f);
    assertEquals(dm.heightPixels / 480.0f, activity.scaleY, 0.001f);
  }

  @Test
  public void levelChooserStartsEachDifficultyOrCloses() throws Exception {
    press(100, 200);
    assertTrue((boolean) read(activity.menuView, "levelShown"));
    // A tap inside the open chooser but above its entries closes it without starting a game.
    press(100 + 57, 200 + 10);
    assertSame(activity.menuView, content().getChildAt(0));
    assertFalse((boolean) read(activity.menuView, "levelShown"));

    for (int difficulty = 0; difficulty < 3; difficulty++) {
      startGame(difficulty);
      assertEquals(difficulty, activity.difficulty);
      assertEquals(difficulty + 3, this.<Bitmap[][]>game("pieceBitmaps").length);
      // Message 1 is handled before the next pass, whose taps are made in menu coordinates.
      activity.handler.sendEmptyMessage(1);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void helpOpensAndGoesBack() {
    press(200, 250);
    assertSame(activity.helpView, content().getChildAt(0));
    // A tap away from the back button leaves the help screen in place.
    press(100, 100);
    assertSame(activity.helpView, content().getChildAt(0));
    press(270, 426);
    assertSame(activity.menuView, content().getChildAt(0));
  }

  @Test
  public void aboutOpensAndGoesBack() {
    // This tap doesn't open the about screen, which only the tap at (120, 300) does.
    press(100, 250);
    assertSame(activity.menuView, content().getChildAt(0));
    press(120, 300);
    assertSame(activity.aboutView, content().getChildAt(0));
    press(270, 426);
    assertSame(activity.menuView, content().getChildAt(0));
  }

  @Test
  public void exitStopsTheMusicAndFinishes() {
    press(200, 348);
    assertEquals(State.STOPPED, state(activity.music));
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    // Destroying the activity moves the stopped player on to the END state.
    assertEquals(State.END, state(activity.music));
  }

  @Test
  public void tapsPickAndDropAPiece() throws Exception {
    startGame(0);
    // The app goes to the background and back, so the surface is destroyed and made again.
    SurfaceHolder holder = activity.gameView.getHolder();
    // Destroys and recreates the surface on the same holder, as when the app goes to the
    // background and returns.
    activity.gameView.surfaceDestroyed(holder);
    activity.gameView.surfaceCreated(holder);
    // The game's own array is returned rather than a copy, so later assertions see each move
    // without reading it again. Row 0 holds x and row 1 holds y for each piece index.
    int[][] places = game("blockLocations");
    int width = this.<Bitmap[][]>game("pieceBitmaps")[0][0].getWidth();
    int height = this.<Bitmap[][]>game("pieceBitmaps")[0][0].getHeight();

    // The last piece is drawn on top of any other.
    tap(places[0][8] + 1, places[1][8] + 1);
    // Dropping at (width + 5, height + 5) places the piece's top-left corner at (width, height),
    // the cell at column 1, row 1, that contains the tap.
    tap(width + 5, height + 5);
    assertEquals(width, places[0][8]);
    assertEquals(height, places[1][8]);
    assertEquals(State.STARTED, state(game("moveSound")));

    // No piece reaches the right edge, so that tap misses them all.
    int[][] before = { places[0].clone(), places[1].clone() };
    tap(activity.screenWidth - 1, 1);
    // Because the previous tap picked nothing, this tap picks piece 0 instead of dropping a held
    // one, so no position changes.
    tap(places[0][0] + 1, places[1][0] + 1);
    assertArrayEquals(before, places);
  }

  @Test
  public void solvedBoardShowsSuccessThenMenu() throws Exception {
    startGame(0);
    int[][] places = game("blockLocations");
    int width = this.<Bitmap[][]>game("pieceBitmaps")[0][0].getWidth();
    int height = this.<Bitmap[][]>game("pieceBitmaps")[0][0].getHeight();
    // Parks every piece below the board, then takes each home; a tap picks the top piece under it.
    for (int i = 8; i >= 0; i--) {
      tap(places[0][i] + 1, places[1][i] + 1);
      tap(1, 4 * height + 1);
    }
    for (int i = 8; i >= 0; i--) {
      assertEquals(0, (int) game("state"));
      tap(1, 4 * height + 1);
      // Piece i's home is column i % 3, row i / 3. Piece 5, for instance, goes to (2 * width + 1,
      // height + 1).
      tap((i % 3) * width + 1, (i / 3) * height + 1);
    }
    // State 2 appears only after the ninth piece reaches home, and a tap on that screen returns to
    // the menu.
    assertEquals(2, (int) game("state"));
    tap(1, 1);
    assertSame(activity.menuView, content().getChildAt(0));
  }

  @Test
  public void optionsToggleMusicPreviewQuitAndMenu() throws Exception {
    startGame(0);
    int[][] places = game("blockLocations");
    int[][] before = { places[0].clone(), places[1].clone() };
    // Picks piece 0 before the options open and close, and the assertion below shows it was never
    // moved.
    tap(places[0][0] + 1, places[1][0] + 1);
    pressMenuButton();
    assertEquals(1, (int) game("state"));
    pressMenuButton();
    assertEquals(0, (int) game("state"));
    assertArrayEquals(before, places);
    pressMenuButton();

    // Inside the 300x280 options image, (150, 179) toggles music, (150, 218) toggles preview,
    // (150, 257) asks to quit and (150, 140) goes to the menu.
    pressCentred(300, 280, 150, 179);
    assertFalse(activity.music.isPlaying());
    assertFalse(activity.musicEnabled);
    pressCentred(300, 280, 150, 179);
    assertTrue(activity.music.isPlaying());
    assertTrue(activity.musicEnabled);

    pressCentred(300, 280, 150, 218);
    assertTrue((boolean) game("previewFlag"));
    pressCentred(300, 280, 150, 218);
    assertFalse((boolean) game("previewFlag"));
    pressCentred(300, 280, 150, 218);
    // Closing the options with the preview on turns previewFlag off again.
    pressMenuButton();
    assertFalse((boolean) game("previewFlag"));
    pressMenuButton();

    pressCentred(300, 280, 150, 257);
    assertEquals(3, (int) game("state"));
    // In the 260x280 quit dialog, (204, 222) returns to the options screen (state 1) and (86, 222)
    // quits.
    pressCentred(260, 280, 204, 222);
    assertEquals(1, (int) game("state"));

    // Music turned off in one game stays off in the next, and one tap turns it on again.
    pressCentred(300, 280, 150, 179);
    // Music is left off here, so the next game's single toggle must turn it back on.
    pressCentred(300, 280, 150, 140);
    assertSame(activity.menuView, content().getChildAt(0));
    startGame(0);
    pressMenuButton();
    pressCentred(300, 280, 150, 179);
    assertTrue(activity.music.isPlaying());

    pressCentred(300, 280, 150, 257);
    pressCentred(260, 280, 86, 222);
    // Quitting from the dialog stops the music and finishes the activity, the same as the menu's
    // exit.
    assertEquals(State.STOPPED, state(activity.music));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void gameScreenHoldsTheGameUnderTheAd() {
    startGame(1);
    RelativeLayout layout = (RelativeLayout) content().getChildAt(0);
    // The game view is the layout's first child and the ad banner its second.
    assertSame(activity.gameView, layout.getChildAt(0));
    assertTrue(layout.getChildAt(1) instanceof AdView);
  }
}
