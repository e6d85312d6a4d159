package h.robsen.mrpoo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The ship's rectangle; it only moves vertically.
 */
public class PlayerMrPoo {
    int x1;
    int y1;
    int x2;
    int y2;

    public PlayerMrPoo(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    // A positive speed moves the ship down, a negative one up.
    public void updatePlayerPos(int velocityY) {
        // Both edges move together, so the height stays fixed.
        y1 += velocityY;
        y2 += velocityY;
    }

    public void drawMrPoo(Canvas canvas, Bitmap bitmap) {
        // The whole bitmap is scaled into the current rectangle, so its size comes from the
        // corners, not the image.
        canvas.drawBitmap(bitmap, null, new Rect(x1, y1, x2, y2), null);
    }
}
