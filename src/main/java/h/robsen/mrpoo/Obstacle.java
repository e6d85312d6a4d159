package h.robsen.mrpoo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One obstacle's rectangle; it only moves horizontally.
 */
public class Obstacle {
    int x1;
    int y1;
    int x2;
    int y2;

    public Obstacle(int x1, int y1, int x2, int y2) {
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

    // A negative speed moves the obstacle left, towards the ship.
    public void updateObsPos(int speed) {
        // Both edges move by the same amount, so the width never changes.
        x1 += speed;
        x2 += speed;
    }

    public void drawObstacle(Canvas canvas, Bitmap bitmap) {
        // A null source rectangle draws the whole bitmap, scaled to fill x1..x2 by y1..y2.
        canvas.drawBitmap(bitmap, null, new Rect(x1, y1, x2, y2), null);
    }
}
