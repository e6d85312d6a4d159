/*
 * Runs a one-touch side-scroller that is drawn and advanced entirely in onDraw. The constructor
 * sizes a playfield from the screen. gameState moves from 0 (waiting) to 1 (running) on a tap, to
 * 2 (over) on a collision, and back to 0 on a tap on the game-over screen. While running, each
 * onDraw moves the player and the obstacle rows one step and posts runnableRedraw, so drawing a
 * frame and stepping the simulation are the same act; taps only change state and upward velocity.
 * At game over the result is written to the package-named SharedPreferences store that
 * MainActivity reads.
 */
package h.robsen.mrpoo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.Random;

public class GameView extends View {
    /**
     * Pause between frames while running; the real frame period is this plus the time onDraw
     * itself takes.
     */
    final int DELAY_MS = 20;

    Bitmap gamebackground;
    Bitmap spaceshipmrpoo;
    Bitmap obstaclemrpoo;
    Bitmap gameover;
    Bitmap poocandy;

    /**
     * Added to velocityY every frame; a tap sets velocityY to -35, so the player rises for about
     * 12 frames (35 / 3) before falling again.
     */
    int gravity = 3;

    /**
     * Horizontal step handed to every obstacle each frame.
     */
    int velocityX = -20;
    int velocityY;

    /**
     * Right edge of the last obstacle row, read at the start of each frame before obstacles move;
     * 0 or less means every row has left the screen.
     */
    int lastX;

    Display display;
    Point point;
    int devWidth;
    int devHeight;
    Rect rectangle;

    int playgroundLimitTop;
    int playgroundLimitBottom;

    /**
     * 0 waits for the first tap, 1 is running, 2 is game over.
     */
    int gameState = 0;

    /**
     * Set once initializeGame has drawn the start screen; it gates the starting tap and marks the
     * first game-over frame.
     */
    boolean redraw;

    Paint paint;
    MediaPlayer mediaPlayer;
    int score;

    PlayerMrPoo playerMrPoo;

    int offsetX;
    int offsetY;

    /**
     * Gap slots stacked vertically in each row; the first index of obstacles picks a row placed
     * further right, the second a vertical slot.
     */
    int nObsCols;
    int nObsRows = 2;

    /**
     * Row the player is approaching; advanced by checkCollision and reset to 0 by
     * createRandomObstacles.
     */
    int currentRow = 0;

    Obstacle[][] obstacles;

    Handler handler = new Handler();

    /**
     * Re-posted from onDraw only while running, so each frame schedules the next one.
     */
    Runnable runnableRedraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Keys into the SharedPreferences store shared with MainActivity, which spells the same
     * strings as literals.
     */
    public static final String KHIGHSCORE = "highscore";
    public static final String KTRIES = "tries";
    public static final String KPOOCANDY = "poocandy";
    public static final int TRIES = 4;
    public GameView(Context context) {
        super(context);
        gamebackground = BitmapFactory.decodeResource(getResources(), R.drawable.gamebackground);
        spaceshipmrpoo = BitmapFactory.decodeResource(getResources(), R.drawable.spaceshipmrpoo);
        obstaclemrpoo = BitmapFactory.decodeResource(getResources(), R.drawable.antipoo);
        gameover = BitmapFactory.decodeResource(getResources(), R.drawable.gameover);
        poocandy = BitmapFactory.decodeResource(getResources(), R.drawable.mrpoo);

        int statusBarHeight = 0;
        // Looks the platform dimension up by name; if it is absent the id is 0 and nothing is
        // subtracted from the height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

// Get device dimensions
        display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);
        devWidth = point.x;
        devHeight = point.y - statusBarHeight;
        rectangle = new Rect(0, 0, devWidth, devHeight);

        // Vertical band the player must stay inside; reaching either limit ends the game in
        // checkCollision.
        playgroundLimitTop = dpToPx(100);
        playgroundLimitBottom = devHeight - dpToPx(130);

        paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setTextSize(200);

        mediaPlayer = MediaPlayer.create(getContext(), R.raw.backgroundmusic);

        // Rows sit three obstacle widths apart horizontally, and slots are separated by a gap of
        // one and a half obstacle heights.
        offsetX = obstaclemrpoo.getWidth() * 3;
        offsetY = obstaclemrpoo.getHeight() + obstaclemrpoo.getHeight() / 2;

        // How many slot-plus-gap units fit in the band, e.g. a 1000 px band with 100 px obstacles
        // (gap 150) gives 1000 / 250 = 4.
        nObsCols = (playgroundLimitBottom - playgroundLimitTop) / (obstaclemrpoo.getHeight() + offsetY);

        obstacles = new Obstacle[nObsRows][nObsCols];
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(gamebackground, null, rectangle, null);

        if (gameState == 1) {
            // findLastX must run before obstacles move, since updateScore uses lastX as the last
            // row's previous right edge.
            findLastX();
            if (lastX <= 0) createRandomObstacles();

            velocityY += gravity;
            playerMrPoo.updatePlayerPos(velocityY);
            playerMrPoo.drawMrPoo(canvas, spaceshipmrpoo);

            updateObsPositions(velocityX);
            drawObstacles(canvas);

            updateScore(canvas);

            // No redraw is posted on collision, so the loop stops; gameState is now 2 and the
            // block below runs in this same call.
            if (checkCollision()) {
                mediaPlayer.stop();
                gameState = 2;
            } else {
                handler.postDelayed(runnableRedraw, DELAY_MS);
            }
        }

        // GameState is not started
        if (gameState == 0) {
            initializeGame(canvas);
        }

        // GameState is over - player loses
        if (gameState == 2) {
            // Still set by initializeGame on the first game-over frame only.
            boolean firstFrame = redraw;
            redraw = false;
            playerMrPoo.drawMrPoo(canvas,spaceshipmrpoo);
            drawObstacles(canvas);
            canvas.drawBitmap(gameover, null, rectangle, null);

            // The stats are updated once per game over; a later redraw only shows the screen.
            if (!firstFrame) return;

            // SharedPreferences
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), 0);
            // Mode 0 is MODE_PRIVATE, the same store MainActivity opens.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int poocandyValue = sharedPreferences.getInt(KPOOCANDY, 0);
            int liveValue = sharedPreferences.getInt(KTRIES, TRIES);
            int highscoreValue = sharedPreferences.getInt(KHIGHSCORE, 0);

            // A new highscore refills tries to TRIES and earns one poocandy, announced by a custom
            // toast; otherwise one try is spent, never going below 0.
            if (score > highscoreValue) {
                editor.putInt(KHIGHSCORE, score);
                editor.putInt(KTRIES, TRIES);
                editor.putInt(KPOOCANDY, poocandyValue + 1);
                editor.apply();

                // Creating the Poocandy Toast Layout
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View toastlayout = inflater.inflate(R.layout.poocandy_toast, findViewById(R.id.toastLayout));

                Toast toast = new Toast(getContext());
                toast.setView(toastlayout);
                toast.setDuration(Toast.LENGTH_SHORT);

                toast.show();
            } else if (liveValue > 0) {
                liveValue--;
                editor.putInt(KTRIES, liveValue);
                editor.apply();
            }

            // Read back after the applies above. With apply the value in memory is updated at once,
            // so the restored or decremented count is already visible here.
            int endLiveValue = sharedPreferences.getInt(KTRIES, TRIES);

            // With no tries left the hosting activity is closed.
            if (endLiveValue == 0)
                ((Activity) getContext()).finish();

            // poocandyValue is the count before this game, so the highscore is cleared only when a
            // player without candy ends on zero tries.
            if (poocandyValue == 0 && endLiveValue == 0) editor.putInt(KHIGHSCORE, 0);

            editor.apply();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (gameState == 0) {
                // The first tap after the start screen is drawn starts the loop; it falls through
                // to the next check, so the same tap also gives the first upward kick.
                if (redraw) {
                    invalidate();
                    gameState = 1;
                    mediaPlayer.start();
                }
            }
            if (gameState == 1) velocityY = -35;
            // After stop the MediaPlayer has to be prepared again before the next start; the sleep
            // then holds the UI thread for a second before the start screen returns.
            if (gameState == 2) {
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gameState = 0;
                invalidate();
            }
        }
        return true;
    }

    /**
     * Places the player with its right edge at the screen centre, vertically centred, then builds
     * fresh obstacles and a zero score and draws them once.
     */
    public void initializeGame(Canvas canvas) {
        int x1 = devWidth / 2 - spaceshipmrpoo.getWidth();
        int y1 = devHeight / 2 - spaceshipmrpoo.getHeight() / 2;
        int x2 = spaceshipmrpoo.getWidth() + x1;
        int y2 = spaceshipmrpoo.getHeight() + y1;

        playerMrPoo = new PlayerMrPoo(x1, y1, x2, y2);

        playerMrPoo.drawMrPoo(canvas,spaceshipmrpoo);
        createRandomObstacles();

        score = 0;
        int offsetXPoints = (int) paint.measureText(String.valueOf(score));
        canvas.drawText(String.valueOf(score), devWidth / 2 - offsetXPoints / 2, 330, paint);

        redraw = true;
    }

    /**
     * Collision when the player's top edge reaches either limit, or when any of its four corners
     * lies inside an obstacle of currentRow, edges included. E.g. player x 100–200, y 300–380
     * against obstacle x 180–260, y 350–450: corner (200, 380) is inside.
     */
    public boolean checkCollision() {
        boolean collisionDetected = false;

        if (playerMrPoo.getY1() <= playgroundLimitTop || playerMrPoo.getY1() >= playgroundLimitBottom)
            collisionDetected = true;

        for (int i = 0; !collisionDetected && i < obstacles[0].length; i++) {
            if (obstacles[currentRow][i] != null) {
                // Obstacle of the row being checked, taken before switching to the next row
                Obstacle obstacle = obstacles[currentRow][i];
                // Once this row's obstacle lies wholly left of the player, currentRow advances, so
                // the remaining loop indices already read the next row; the last row never
                // advances.
                if (obstacle.getX2() < playerMrPoo.getX1() && currentRow != nObsRows - 1) currentRow++;

                if (playerMrPoo.getX2() >= obstacle.getX1()
                        && playerMrPoo.getX2() <= obstacle.getX2()
                        && (playerMrPoo.getY1() >= obstacle.getY1() && playerMrPoo.getY1() <= obstacle.getY2())
                        || playerMrPoo.getX2() >= obstacle.getX1()
                        && playerMrPoo.getX2() <= obstacle.getX2()
                        && (playerMrPoo.getY2() >= obstacle.getY1() && playerMrPoo.getY2() <= obstacle.getY2())
                        || playerMrPoo.getX1() >= obstacle.getX1()
                        && playerMrPoo.getX1() <= obstacle.getX2()
                        && (playerMrPoo.getY1() >= obstacle.getY1() && playerMrPoo.getY1() <= obstacle.getY2())
                        || playerMrPoo.getX1() >= obstacle.getX1()
                        && playerMrPoo.getX1() <= obstacle.getX2()
                        && (playerMrPoo.getY2() >= obstacle.getY1() && playerMrPoo.getY2() <= obstacle.getY2()))
                    collisionDetected = true;
            }
        }

        return collisionDetected;
    }

    /**
     * Scores on the frame the current row's first obstacle passes the player's left edge;
     * checkCollision then advances currentRow, so a row counts once. For the last row, lastX is
     * the previous right edge, so the window spans one 20 px step: player x1 300, edge moving 310
     * to 290 scores, 290 to 270 does not.
     */
    public void updateScore(Canvas canvas) {
        int i = 0;
        // Each row holds exactly one null slot, so with two or more slots this stops on a real
        // obstacle.
        while (obstacles[currentRow][i] == null)
            i++;

        if (obstacles[currentRow][i].getX2() <= playerMrPoo.getX1() && lastX >= playerMrPoo.getX1()) {
            score++;
        }

        int offsetXPoints = (int) paint.measureText(String.valueOf(score));

        canvas.drawText(String.valueOf(score), devWidth / 2 - offsetXPoints / 2, 330, paint);
    }

    /**
     * All obstacles in a row share x, so the first non-null one in the last row gives its right
     * edge; the loop depends on that row holding one.
     */
    public void findLastX() {
        boolean found = false;
        int i = 0;
        do {
            if (obstacles[nObsRows - 1][i] != null) {
                found = true;
                lastX = obstacles[nObsRows - 1][i].getX2();
            }
            i++;
        } while (!found);
    }

    /**
     * Each row gets one random empty slot as the gap the player flies through; Random.nextInt
     * throws for a bound of 0, so nObsCols must be positive.
     */
    public void createRandomObstacles() {
        Random random = new Random();
        currentRow = 0;
        for (int i = 0; i < obstacles.length; i++) {
            int rand = random.nextInt(nObsCols);

            for (int j = 0; j < obstacles[i].length; j++) {
                if (j != rand) {
                    // Rows start just past the right edge, each offsetX further on, e.g. width
                    // 1080 and offsetX 300 put rows at x 1080 and 1380.
                    int x1 = devWidth + offsetX * i;
                    int y1 = playgroundLimitTop + offsetY + (obstaclemrpoo.getHeight() + offsetY) * j;
                    int x2 = obstaclemrpoo.getWidth() + x1;
                    int y2 = obstaclemrpoo.getHeight() + y1;

                    obstacles[i][j] = new Obstacle(x1, y1, x2, y2);
                } else obstacles[i][j] = null;
            }
        }
    }

    public void updateObsPositions(int speed) {
        for (int i = 0; i < obstacles.length; i++) {
            for (int j = 0; j < obstacles[i].length; j++) {
                if (obstacles[i][j] != null) obstacles[i][j].updateObsPos(speed);
            }
        }
    }

    public void drawObstacles(Canvas canvas) {
        for (int i = 0; i < obstacles.length; i++) {
            for (int j = 0; j < obstacles[i].length; j++) {
                if (obstacles[i][j] != null) obstacles[i][j].drawObstacle(canvas, obstaclemrpoo);
            }
        }
    }

    /**
     * Uses the system display density, e.g. 2.75 turns 100 dp into 275 px; the cast truncates.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
