/*
 * Turns the numbered messages the views post into screen changes on the activity: 1 shows the
 * menu, 2 starts a game at the difficulty in arg1, 3 shows help and 4 shows about. Each branch
 * replaces the activity's content view, and other numbers are ignored.
 */
package org.apache.puzzle.app;

import android.os.Handler;
import android.os.Message;

final class ScreenHandler extends Handler {

  // 用于储存PuzzleActivity类
  private PuzzleActivity activity;

  ScreenHandler(PuzzleActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == 1) {
      // Dropping the game reference before the menu appears means the activity no longer holds the
      // old game; System.gc only asks for a collection.
      if (activity.gameView != null) {
        activity.gameView = null;
        System.gc();
      }
      activity.showMenu();
    } else if (msg.what == 2) {
      activity.menuView = null;
      // arg1 comes from MenuView as 0, 1 or 2, which PieceSplitter turns into a 3x3, 4x4 or 5x5
      // grid.
      activity.difficulty = msg.arg1;

      activity.showGame();
    } else if (msg.what == 3) {
      activity.helpView = new HelpView(activity);
      activity.setContentView(activity.helpView);
    } else if (msg.what == 4) {
      activity.aboutView = new AboutView(activity);
      activity.setContentView(activity.aboutView);
    }
  }
}
