/*
 * Lets the user register a chosen username or request a generated one, then stores the result and
 * moves on to Single_Page_Home. onCreate first sends the user to NoConnection when offline or to
 * SelectTheme when no theme is stored, and otherwise applies the theme, sets up the screen and
 * reads the stored id. Both buttons send the shared map to the server through Retrofit, and every
 * non-null reply goes to checkOutput, which decides between saving a name, showing a message or
 * clearing the field. The back key routes to Logo_Page.
 */
package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserName extends Activity {
    EditText editText;
    String id;
    /**
     * Both buttons reuse this map, so a "username" entry put by the submit button stays in it and
     * is sent again with a later anonymous request.
     */
    private HashMap<String, String> map = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only takes effect later, so each hand-off below returns at once.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(UserName.this, NoConnection.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            finish();
            return;
        }
        // "0" is the default when no theme has been stored yet, which is why it triggers the theme
        // picker.
        String selectedTheme = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getString("theme","0");

        if(selectedTheme.equals("0")) {
            Intent intent = new Intent(UserName.this,SelectTheme.class);
            startActivity(intent);
            UserName.this.finish();
            return;
        }
        else {

            // setTheme must run before setContentView to affect the inflated views; any value
            // other than "dark" or "light" keeps the theme declared for the activity.
            switch (selectedTheme) {
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;
                case "light":
                    setTheme(R.style.Light_NoActionBar);
                    break;

            }
        }
        setContentView(R.layout.activity_username);

        // Falls back to "0" when no id has been stored, and that value is still sent to the
        // server.
        id = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getString("id","0");
        //Fonts
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");

        TextView username = findViewById(R.id.button_username);
        editText = findViewById(R.id.editUserName);
        TextView logo = findViewById(R.id.textview_logo);
        logo.setTypeface(typeface, Typeface.BOLD);

        TextView or=findViewById(R.id.or);
        TextView orText =findViewById(R.id.orText);
        TextView anonymous=findViewById(R.id.button_anonymous);
        or.setTypeface(typeface, Typeface.BOLD);
        orText.setTypeface(typeface);
        anonymous.setTypeface(typeface);
        username.setTypeface(typeface);
        editText.setTypeface(typeface);
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isNetworkAvailable()) {

                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

                }
                else {

                    // The map is filled before validation, so a name that fails the check below is
                    // still held in the map afterwards.
                    map.put("id", id);
                    map.put("username", editText.getText().toString());

                    // The name must be at least 9 characters, all ASCII letters or digits:
                    // "abc12345" (8 chars) is rejected, "abcd12345" passes, and "abcd_1234" fails
                    // the pattern.
                    if(editText.getText().toString().length() <= 8 || !editText.getText().toString().matches("[A-Za-z0-9]+")) {

                        showToast("User name length must be more than 8.\n Username can contain alphabets and numbers");

                    }
                    else {
                        // Each click builds a new call; enqueue runs it off the main thread, and
                        // Retrofit on Android delivers the callbacks back on the main thread, so
                        // they may touch views.
                        InterfaceOnlineData api = APIClient.getClient().create(InterfaceOnlineData.class);
                        Call<String> call = api.mts_username2(map);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                                // A reply with no body (an error status) gets the
                                                // retry message.
                                                String output = response.body();
                                                if (output == null) {
                                                    showToast("Try Later");
                                                } else {
                                                    checkOutput(output);
                                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // The NoServer screen is opened on top without finishing this
                                // activity, so this screen remains below it.
                                Intent intent = new Intent(UserName.this, NoServer.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            }


                        });
                    }
                }
            }
        });


        anonymous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

                }
                else{

                    map.put("id",id);

                    InterfaceOnlineData api = APIClient.getClient().create(InterfaceOnlineData.class);
                    // Only the id is added here, so the request relies on the server to produce
                    // the name, which comes back as the reply body.
                    Call<String> call = api.mts_username_gen(map);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // As with the submit button, a missing body leads to the retry message
                            // instead of checkOutput.
                            String message = response.body();
                            if (message == null) {
                                showToast("Try Later");
                            } else {
                                checkOutput(message);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Intent intent= new Intent(UserName.this,NoServer.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                        }
                    });

                }
            }
        });

    }

    /**
     * Maps a server reply string to an outcome; it is called from both buttons' callbacks, so it
     * reads the text field to tell which path was taken.
     */
    public void checkOutput(String message) {
                switch (message) {
                    case "success":
                        Toast.makeText(UserName.this, "User name created", Toast.LENGTH_LONG).show();
                        // An empty field means the anonymous button was used, so "Anonymous" is
                        // stored instead of the typed name.
                        if (editText.getText().toString().length() > 0) {
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("username", editText.getText().toString()).apply();
                        } else {
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("username", "Anonymous").apply();
                        }
                        // The home screen is started on top of this one; this activity is not
                        // finished here.
                        Intent intent = new Intent(UserName.this, Single_Page_Home.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        break;

                    case "no":

                        // Shown when the server reports the name as missing or invalid, repeating
                        // the same length and character rule as the local check.
                        showToast("Enter user name.\n" +
                                "User name length must be more than 8.\n" +
                                "Username can contain alphabets and numbers");
                        break;

                    case "already":

                        showToast("User name already exists. Try another name");

                        // Clearing the field forces a new entry; the old name stays in the map
                        // until the next submit overwrites it.
                        editText.setText("");
                        break;
                    default:
                        // Any other reply containing "Later", such as "Try Later", is treated as a
                        // temporary server problem.
                        if (message.contains("Later")) {
                            showToast("Try Later");
                        } else {
                            // Any remaining reply is taken as the generated username and stored
                            // as-is, e.g. a reply "Guest4821" becomes the saved name.
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("username", message).apply();
                            Intent intent1 = new Intent(UserName.this, Single_Page_Home.class);
                            startActivity(intent1);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
                        break;
                    }



    }

    private void showToast(String toast_txt){
        Toast.makeText(UserName.this, toast_txt, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false when there is no active network; a network that exists but is in any state
     * other than DISCONNECTED, such as CONNECTING, counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is called twice, so the null check only guards the first result.
        return connectivityManager.getActiveNetworkInfo() != null
                &&(connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED) ;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent key){

        // CLEAR_TOP with the EXIT extra brings back an existing Logo_Page and removes the screens
        // above it.
        if(keycode==KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this,Logo_Page.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }
        // The key event still goes to the default handling after Logo_Page is started, so the
        // usual back behaviour also applies to this activity.
        return super.onKeyDown(keycode,key);

    }
}
