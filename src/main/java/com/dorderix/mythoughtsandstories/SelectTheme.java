/*
 * Lets the user pick a dark or light theme on first run. Tapping a swatch or its label stores
 * "dark" or "light" under "theme" in the "PREFERENCE" preferences, the value Search reads before
 * choosing its style. Each choice then opens Logo_Page and finishes this screen. The two views for
 * each theme behave identically, so either one counts as the same choice.
 */
package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SelectTheme extends Activity {

    TextView theme,blackText,whiteText;
    View black,white;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_theme);

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");

        theme = findViewById(R.id.theme);
        black = findViewById(R.id.black);
        white = findViewById(R.id.white);
        blackText = findViewById(R.id.blackText);
        whiteText = findViewById(R.id.whiteText);

        theme.setTypeface(typeface);
        blackText.setTypeface(typeface);
        whiteText.setTypeface(typeface);


            // Swatch and label for the dark option write the same value, as do the two for light.
            black.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so Logo_Page sees the new theme immediately.
                    editor.putString("theme", "dark").apply();

                    startActivity(new Intent(SelectTheme.this, Logo_Page.class));
                    // Finishing here keeps this picker out of the back stack once a theme is
                    // chosen.
                    SelectTheme.this.finish();
                }
            });

            white.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                    editor.putString("theme", "light").apply();

                    startActivity(new Intent(SelectTheme.this, Logo_Page.class));
                    SelectTheme.this.finish();
                }
            });


            blackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                    editor.putString("theme", "dark").apply();

                    startActivity(new Intent(SelectTheme.this, Logo_Page.class));
                    SelectTheme.this.finish();
                }
            });

            whiteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                    editor.putString("theme", "light").apply();

                    startActivity(new Intent(SelectTheme.this, Logo_Page.class));
                    SelectTheme.this.finish();
                }
            });


    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the slide transition, then an explicit finish.
        super.onBackPressed();

        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        finish();
    }
}
