/*
 * Cuts a bitmap into an n by n grid of equal pieces stored row by row, with n chosen by
 * difficulty.
 */
package org.apache.puzzle.app;

import android.graphics.Bitmap;

public final class PieceSplitter {

  public static Bitmap[][] splitBitmap(Bitmap sourceBitmap,
      int difficulty) {

    Bitmap[][] bitmaps;

    // 1 gives 4x4 and 2 gives 5x5; any other value, 0 included, gives 3x3.
    switch (difficulty) {
    case 1:
      bitmaps = new Bitmap[4][4];
      break;
    case 2:
      bitmaps = new Bitmap[5][5];
      break;
    default:
      bitmaps = new Bitmap[3][3];
    }

    // Integer division drops leftover pixels at the right and bottom edges; a 320-wide picture in
    // 3 columns gives 106-pixel pieces and loses 2 pixels.
    int pieceW = sourceBitmap.getWidth() / bitmaps.length;
    int pieceH = sourceBitmap.getHeight() / bitmaps.length;

    for (int i = 0; i < bitmaps.length; i++) {
      for (int j = 0; j < bitmaps[i].length; j++) {
        bitmaps[i][j] = Bitmap.createBitmap(sourceBitmap, j * pieceW, i
            * pieceH, pieceW, pieceH);

      }
    }

    return bitmaps;
  }

}
