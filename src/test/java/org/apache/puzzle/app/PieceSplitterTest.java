/*
 * Checks that PieceSplitter.splitBitmap cuts a bitmap into a square grid sized by difficulty,
 * drops pixels that don't divide evenly, and indexes pieces by row and then column.
 */
package org.apache.puzzle.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PieceSplitterTest {

  @Test
  public void gridAndPieceSizeFollowDifficultyAndDropLeftovers() {
    Bitmap source = Bitmap.createBitmap(482, 243, Bitmap.Config.ARGB_8888);
    // Row 1, column 2 of the 5x5 grid starts at (192, 48).
    source.setPixel(192, 48, Color.RED);
    // Each row holds the difficulty, the grid side, the piece width and the piece height.
    // Difficulty 1 gives 482/4 = 120 by 243/4 = 60, and difficulty 7 expects the same 3x3 grid as
    // 0.
    int[][] expected = { { 0, 3, 160, 81 }, { 1, 4, 120, 60 }, { 2, 5, 96, 48 }, { 7, 3, 160, 81 } };
    for (int[] row : expected) {
      Bitmap[][] pieces = PieceSplitter.splitBitmap(source, row[0]);
      assertEquals(row[1], pieces.length);
      assertEquals(row[1], pieces[row[1] - 1].length);
      assertEquals(row[2], pieces[row[1] - 1][row[1] - 1].getWidth());
      assertEquals(row[3], pieces[row[1] - 1][row[1] - 1].getHeight());
    }
    assertEquals(Color.RED, PieceSplitter.splitBitmap(source, 2)[1][2].getPixel(0, 0));
  }
}
