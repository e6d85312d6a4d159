/*
 * Home screen that shows the stored highscore, poocandy count and remaining tries as a health
 * percentage and picture, and lets the player start a game or spend a poocandy to refill tries. It
 * reads and writes the same package-named SharedPreferences store that GameView updates at game
 * over. Defaults are seeded on first launch, and the views are refreshed in onResume so a finished
 * game's results appear on return.
 */
package h.robsen.mrpoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    Button playButton;
    TextView highscore;
    ImageView mrpoo;
    TextView poocandy;
    TextView health;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the TextViews & Play Button
        playButton = findViewById(R.id.playbutton);
        highscore = findViewById(R.id.highscore);
        mrpoo = findViewById(R.id.mrpoo);
        poocandy = findViewById(R.id.poocandy);
        health = findViewById(R.id.health);

        // Setting default values and TextViews
        sharedPreferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The tries key exists only after this seeding, so its absence marks a first launch.
        if (!sharedPreferences.contains("tries")) {
            editor.putInt("tries", GameView.TRIES);
            editor.putInt("highscore" , 0);
            editor.putInt("poocandy", 0);
            editor.apply();
        }

        setTextViews();

        // Play Button Functionality
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero tries and candy in hand the player is told to use candy instead; with
                // zero tries and no candy the game still starts.
                if (sharedPreferences.getInt("tries", GameView.TRIES) == 0
                        && sharedPreferences.getInt("poocandy", 0) != 0) {
                    Toast.makeText(MainActivity.this, R.string.candy_eat_toast, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(v.getContext(), StartGameActivity.class);
                    startActivity(intent);
                }
            }
        });

        // MrPoo Functionality
        mrpoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; candyValue is captured for the dialog's OK handler.
                int candyValue = sharedPreferences.getInt("poocandy", 0);
                int liveValue = sharedPreferences.getInt("tries", GameView.TRIES);

                // The dialog is offered only when there is candy to spend and tries are below
                // full.
                if (candyValue > 0 && liveValue < GameView.TRIES) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);

                    //Controls for Dialog-Window
                    dialog.setTitle(R.string.candy_dialog_title);
                    dialog.setMessage(R.string.candy_dialog_message);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Refills tries and spends one candy, reusing the editor created in
                            // onCreate.
                            editor.putInt("tries", GameView.TRIES);
                            editor.putInt("poocandy", candyValue - 1);
                            editor.apply();

                            setTextViews();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Do nothing
                        }
                    });

                    //Final creation of the Alert-Dialog
                    AlertDialog dialogMsg = dialog.create();
                    dialogMsg.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTextViews();
    }

    public void setTextViews() {
        highscore.setText(String.valueOf(sharedPreferences.getInt("highscore", 0)));
        poocandy.setText(String.valueOf(sharedPreferences.getInt("poocandy", 0)));
        // Integer percentage, e.g. 3 tries of 4 gives 300 / 4 = 75%.
        int stats = sharedPreferences.getInt("tries", GameView.TRIES) * 100 / GameView.TRIES;
        health.setText(String.valueOf(stats) + "%");

        int liveValue = sharedPreferences.getInt("tries", GameView.TRIES);

        // 1 or 2 tries shows the half-dead image, 0 the dead one, and any other value the normal
        // one.
        if (liveValue <= 2 && liveValue > 0 )
            mrpoo.setImageResource(R.drawable.mrpoohalfdead);
        else if (liveValue == 0)
            mrpoo.setImageResource(R.drawable.mrpoodead);
        else
            mrpoo.setImageResource(R.drawable.mrpoo);
    }
}
