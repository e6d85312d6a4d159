package h.robsen.mrpoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    // A phone on its side, on which the first wave reaches the ship while it flies low.
    static final String PHONE = "w937dp-h411dp-xxhdpi";

    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    Canvas canvas = new Canvas();
    StartGameActivity activity;
    GameView gameView;

    @Before
    public void declareMusic() {
        // Every data source reports a 1000 ms length and no preparation delay, so the game's music
        // can be set up without real media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
    }

    void open(int tries, int highscore, int candy) {
        // apply() updates the in-memory values at once, so the activity built next reads them.
        preferences.edit().putInt("tries", tries).putInt("highscore", highscore).putInt("poocandy", candy).apply();
        activity = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        // The view given to setContentView is the only child of the content frame.
        gameView = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        gameView.draw(canvas);
    }

    void tap() {
        // A single ACTION_DOWN at the top left corner, with no ACTION_UP after it.
        gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    // Flies just above the bottom limit, under the lowest obstacle slot where no wave reaches, until
    // a wave is passed; then lets the ship fall onto the limit.
    void flyPastOneWave() {
        // Loops with no frame limit until the run ends.
        while (gameView.gameState == 1) {
            // Looks one frame ahead: the current velocity plus one step of gravity gives the next
            // top edge.
            if (gameView.score == 0 && gameView.playerMrPoo.getY1() + gameView.velocityY + gameView.gravity
                    > gameView.playgroundLimitBottom - 5)
                tap();
            gameView.draw(canvas);
        }
    }

    // The first tap's push takes the ship past the top limit of the default screen.
    void crash() {
        tap();
        while (gameView.gameState == 1) gameView.draw(canvas);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void aRunFliesScoresAndEndsOnAHit() {
        open(4, 100, 0);
        assertEquals(0, gameView.gameState);
        assertEquals(0, gameView.score);

        tap();
        assertEquals(1, gameView.gameState);
        assertTrue(gameView.mediaPlayer.isPlaying());
        // The tap pushes the ship up by 35 pixels per frame.
        assertEquals(-35, gameView.velocityY);

        Obstacle obstacle = firstObstacle();
        int obstacleX = obstacle.getX1();
        int shipY = gameView.playerMrPoo.getY1();
        gameView.draw(canvas);
        // Obstacles move 20 pixels left each frame.
        assertEquals(obstacleX - 20, obstacle.getX1());
        // Gravity is added before the move: -35 + 3 gives a 32 pixel rise.
        assertEquals(shipY - 35 + 3, gameView.playerMrPoo.getY1());

        flyPastOneWave();
        assertEquals(1, gameView.score);
        // State 0 waits for a tap, 1 runs, 2 is game over.
        assertEquals(2, gameView.gameState);
        assertFalse(gameView.mediaPlayer.isPlaying());
    }

    Obstacle firstObstacle() {
        // Slot 0 of the first wave can be empty; slot 1 is then taken.
        return gameView.obstacles[0][gameView.obstacles[0][0] == null ? 1 : 0];
    }

    @Test
    public void touchingAnObstacleEndsTheRun() {
        open(4, 5, 0);
        tap();
        // After the next frame the ship's top left corner lies inside the obstacle, within the band.
        Obstacle obstacle = firstObstacle();
        // After one frame the ship's top is 5 pixels below the obstacle's (37 - 35 + 3), and the
        // obstacle has moved 20 left, leaving the ship's left edge 10 pixels inside.
        gameView.playerMrPoo = new PlayerMrPoo(obstacle.getX1() - 10, obstacle.getY1() + 37,
                obstacle.getX1() + 38, obstacle.getY1() + 69);
        gameView.draw(canvas);
        assertEquals(2, gameView.gameState);
    }

    @Test
    public void aRunWithoutNewHighscoreCostsOneTry() {
        // tries, candy before; tries, highscore after; whether the game screen closes
        int[][] cases = {{3, 0, 2, 5, 0}, {1, 2, 0, 5, 1}, {0, 0, 0, 0, 1}};
        for (int[] c : cases) {
            open(c[0], 5, c[1]);
            // A crash scores 0, so the highscore of 5 is never beaten.
            crash();
            // A redraw of the game-over screen, as on return from the background, costs nothing more.
            gameView.draw(canvas);
            assertEquals(c[2], preferences.getInt("tries", -1));
            assertEquals(c[3], preferences.getInt("highscore", -1));
            assertEquals(c[4] == 1, activity.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = PHONE)
    public void aNewHighscoreRestoresTriesAndWinsACandy() {
        open(0, 0, 0);
        tap();
        flyPastOneWave();

        // From a highscore of 0 a single point is already a new one.
        assertEquals(1, preferences.getInt("highscore", -1));
        assertEquals(4, preferences.getInt("tries", -1));
        assertEquals(1, preferences.getInt("poocandy", -1));
        assertFalse(activity.isFinishing());
        assertEquals(R.id.toastLayout, ShadowToast.getLatestToast().getView().getId());
    }

    @Test
    public void aTapAfterGameOverReturnsToTheWaitingScreen() {
        open(4, 5, 0);
        crash();

        tap();
        // The tap after game over leaves the music prepared but not playing.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(gameView.mediaPlayer).getState());
        assertEquals(0, gameView.gameState);

        gameView.draw(canvas);
        tap();
        assertEquals(1, gameView.gameState);
        assertTrue(gameView.mediaPlayer.isPlaying());
    }
}
