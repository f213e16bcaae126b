/*
 * Single activity holding the state every view reads: screen size, scale factors from the 320x480
 * base, chosen difficulty, the looping background music and its on/off flag. Views never change
 * screens themselves; they post numbered messages to handler, and ScreenHandler calls showMenu or
 * showGame or sets the help or about view. Views load their pictures through loadScaledBitmap, so
 * the art is stretched to the screen, which needs scaleX and scaleY set first in onCreate.
 */
package org.apache.puzzle.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class PuzzleActivity extends Activity {

  AboutView aboutView;

  HelpView helpView;

  MenuView menuView;

  GameView gameView;

  int screenWidth;

  int screenHeight;

  int difficulty;

  MediaPlayer music;

  boolean musicEnabled = true;

  /**
   * Screen size divided by the 320x480 base; views multiply base-unit tap areas by these.
   */
  float scaleX;

  float scaleY;

  /**
   * Created with the activity, so it is bound to the thread that built the activity, and the
   * views' messages are handled there.
   */
  Handler handler = new ScreenHandler(this);

  private AdView adView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    // A 480x800 screen gives scaleX 1.5 and scaleY about 1.667.
    scaleX = screenWidth / 320.0f;
    scaleY = screenHeight / 480.0f;
    Log.i("PuzzleActivity", screenWidth + ":" + screenHeight);
    music = MediaPlayer.create(this, R.raw.game);
    music.setLooping(true);
    // The music is created here but started only in showGame.
    showMenu();
  }

  @Override
  protected void onDestroy() {
    // Releases the looping music player along with the activity.
    music.release();
    super.onDestroy();
  }

  /**
   * Returns null when the asset cannot be opened or decoded; the exception is only printed.
   */
  private Bitmap loadBitmap(String fileName) {
    Bitmap bitmap = null;
    try {
      InputStream is = getAssets().open(fileName);
      bitmap = BitmapFactory.decodeStream(is);
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Stretches an asset by scaleX and scaleY so that 320x480 art fills the screen. The unscaled
   * source is recycled once the copy exists, unless the copy is the source itself, as on a 320x480
   * screen.
   */
  public final Bitmap loadScaledBitmap(String fileName) {
    Matrix matrix = new Matrix();
    Bitmap source = loadBitmap(fileName);
    matrix.setScale(scaleX, scaleY);
    Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
        matrix, true);
    if (scaled != source) {
      source.recycle();
    }
    return scaled;
  }

  public final void showMenu() {
    menuView = new MenuView(this);
    setContentView(menuView);
  }

  public final void showGame() {
    if (musicEnabled) {
      music.start();
    }
    // A new GameView per game gives a new random picture and layout, cut at the difficulty
    // ScreenHandler stored.
    gameView = new GameView(this, difficulty);
    RelativeLayout relativeLayout = new RelativeLayout(this);
    adView = new AdView(this, com.google.ads.d.a, "ADMOB_PUBLISHER_ID");
    String[] keywords = { "online", "games", "gaming" };
    com.google.ads.c adRequest = new com.google.ads.c();
    HashSet<String> keywordSet = new HashSet<String>(Arrays.asList(keywords));
    adRequest.a(keywordSet);
    adRequest.a();
    adView.a(adRequest);
    // The game view is added before the ad view, so the ad view is drawn on top of the board.
    relativeLayout.addView(gameView);
    relativeLayout.addView(adView);
    setContentView(relativeLayout);
  }

}
