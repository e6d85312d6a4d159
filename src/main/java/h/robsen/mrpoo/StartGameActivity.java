/*
 * Screen that hosts the game, showing nothing but a GameView built with this activity as its
 * context.
 */
package h.robsen.mrpoo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class StartGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GameView(this));
    }
}
