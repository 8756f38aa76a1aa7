/*
 * Runs a two-person chat screen. On creation it checks connectivity and the saved theme, loads the
 * whole conversation once, and then polls the backend for newer messages while the screen is in
 * the foreground. Every network reply comes back through onResponse, which routes it by the
 * request URL passed as callCode and draws each message as a styled bubble through addMessageView.
 * The fetchPending flag links the 100 ms poll loop and onResponse: a new poll is sent only after
 * the previous chat reply has been handled. onResume and onPause start and stop that loop and
 * report the user online or offline.
 */
package com.dorderix.mythoughtsandstories.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorderix.mythoughtsandstories.ChatsList;
import com.dorderix.mythoughtsandstories.HttpGetTask;
import com.dorderix.mythoughtsandstories.HttpPostTask;
import com.dorderix.mythoughtsandstories.NoConnection;
import com.dorderix.mythoughtsandstories.NoServer;
import com.dorderix.mythoughtsandstories.R;
import com.dorderix.mythoughtsandstories.ResponseListener;
import com.dorderix.mythoughtsandstories.SelectTheme;
import com.dorderix.mythoughtsandstories.chat.model.ChatMessage;
import com.dorderix.mythoughtsandstories.chat.util.MessageFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityChat extends AppCompatActivity implements ResponseListener {
    /**
     * Read from preferences "id" and "withid", defaulting to "0". Both go into every chat request
     * URL.
     */
    String userId, withId;
    ScrollView scrollView;
    LinearLayout messageLayout;
    EditText messageInput;
    private ImageView sendButton;
    /**
     * Holds only the batch from the latest chat reply, because onResponse clears it each time. The
     * send handler also appends to it.
     */
    List<ChatMessage> messages;
    Handler handler;
    Runnable refreshRunnable;
    Typeface typeface;
    AdView adView;
    String stopAd;
    // Set when the previous fetch has finished and the next poll may run
    Boolean fetchPending = false;
    /**
     * Rowid of the last message from the other user in the latest batch. It is sent as maxId on
     * each poll and saved to preferences.
     */
    int maxId = 0;

    {
        // A Handler built without a looper binds to the constructing thread's looper. For an
        // activity that is the main thread, so the poll runnable runs on the UI thread.
        handler = new Handler();
    }

    //Check connectivity
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A network counts as online when one is active and its state is anything but
        // DISCONNECTED, so CONNECTING also passes.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getState()
                != NetworkInfo.State.DISCONNECTED;
    }

    //Function to show toast with the message
    private void showToast(String msg) {
        Toast.makeText(ActivityChat.this, msg,
                Toast.LENGTH_LONG).show();
    }


    //Add message view to the layout
    public void addMessageView(String msg, String date, int item, boolean isOld) {

        // Builds one bubble from the message text, a line break, then the date as reformatted by
        // MessageFormatter at 70% size. item 1 marks the user's own message: right-aligned and
        // grey with black text. Any other value gives a left-aligned blue bubble with white text.
        // isOld only picks the scroll direction afterwards.
        TextView tv = new TextView(this);

        String st = MessageFormatter.format(date);
        Spannable spannable = new SpannableString(st);
        spannable.setSpan(new RelativeSizeSpan(0.7f), 0, st.length(), 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 6.0f);
        layoutParams.setMargins(10, 10, 10, 10);

        if (item == 1) {
            spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, st.length(), 0);
            layoutParams.gravity = Gravity.END;
            tv.setBackgroundResource(R.drawable.button_grey_light);
            tv.setTextColor(Color.parseColor("#000000"));
        } else {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f8f8f8")), 0, st.length(), 0);
            layoutParams.gravity = Gravity.START;
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setBackgroundResource(R.drawable.button_blue);
        }

        // The trailing "\n  " puts the appended date on its own line, indented by two spaces.
        tv.setText(msg + "\n  ");
        tv.append(spannable);
        tv.setLineSpacing(0, 1.3f);
        tv.setPadding(40, 15, 40, 15);
        tv.setLayoutParams(layoutParams);
        messageLayout.addView(tv);

        tv.setTypeface(typeface);
        tv.clearAnimation();


        // The scroll is posted so it runs after layout includes the new bubble. Calling fullScroll
        // at once would use the old content height and stop short of it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (isOld) scrollView.fullScroll(ScrollView.FOCUS_UP);
                else scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    //function to poll the server for new messages

    public void startPolling() {
        // Stop a loop left over from an earlier resume before starting a new one
        handler.removeCallbacks(refreshRunnable);
        // The loop reposts itself every 100 ms no matter what, and sends a request only when
        // fetchPending is set. Since the flag starts false, nothing is polled until the reply to
        // the initial load arrives.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (fetchPending) {
                    // maxId tells the server which of the other user's messages are already on
                    // screen.
                    String webService = System.getProperty("backend.url", "https://www.chat-backend.example/") + "mts_getchat_new.php?id=" + userId + "&withid=" + withId + "&maxId=" + maxId;
                    new HttpGetTask(ActivityChat.this).execute(webService);
                    // Cleared right after sending, so later ticks skip until onResponse sets the
                    // flag again.
                    fetchPending = false;
                }
                handler.postDelayed(this, 100L);
            }
        };

        handler.post(refreshRunnable);
    }

    //function to respond from the server call
    @Override
    public void onResponse(String response, String callCode) {
        // This is checked before callCode, so any request answered with "noserver" leaves the
        // screen. Polling is removed first so the loop stops firing once the activity finishes.
        if (response.equals("noserver")) {
            handler.removeCallbacks(refreshRunnable);
            startActivity(new Intent(ActivityChat.this, NoServer.class));
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            finish();
        } else if (callCode.contains("mts_getchat_msgs") || callCode.contains("mts_getchat_new")) {
            // "NA" means nothing new. Polling is only re-armed, and no views or maxId change.
            if (response.equals("[\"NA\"]")) {
                Log.i(" ### ", " NA");
                fetchPending = true;

            } else {
                try {
                    // Wrapping the reply under key "submit" lets JSONObject read a bare array. If
                    // the reply is not an array, optJSONArray gives null: nothing is drawn, but
                    // polling is still re-armed below.
                    String json = "{\"submit\":" + response + "}";
                    JSONObject jObj = new JSONObject(json);
                    JSONArray jArray = jObj.optJSONArray("submit");
                    String senderId = "", receiverId = "", date = "", message = "";
                    if (jArray != null) {
                        // The whole batch is parsed before any of it is drawn. If a rowid is not
                        // an integer, the first loop throws, so none of that batch is shown and
                        // maxId keeps its old value.
                        messages.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject oneObject = jArray.getJSONObject(i);
                            int rowid = Integer.parseInt(oneObject.optString("rowid"));
                            senderId = oneObject.optString("uid").trim();
                            receiverId = oneObject.optString("withid").trim();
                            message = oneObject.optString("msg").trim();
                            date = oneObject.optString("sent_date").trim();
                            String sendername = oneObject.optString("name").trim();
                            // Pulling items from the array
                            messages.add(new ChatMessage(rowid, senderId, receiverId, message, date, sendername));
                        }

                        //Load messages on to the screen
                        for (ChatMessage msg : messages) {
                            int viewType;
                            if (msg.senderId.equals(userId)) {
                                viewType = 1;
                            } else {
                                viewType = 2;
                            }
                            if (viewType == 2) {
                                // Example: a batch with rowids 7 (other), 8 (own) and 9 (other)
                                // leaves maxId at 9. A batch holding only the user's own messages
                                // leaves maxId unchanged.
                                maxId = msg.rowId;
                            }
                            addMessageView(msg.message, msg.sentDate, viewType, false);
                        }
                        SharedPreferences sP = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sP.edit();
                        editor.putString("maxId", String.valueOf(maxId)).apply();

                    }
                    fetchPending = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // a malformed reply must not stop the polling
                    fetchPending = true;
                }

            }
        } else if (callCode.contains("mts_save_chatmsg") || callCode.contains("mts_save_online")) {
            // Only a "blocked" reply from the save calls is reported. Any other reply is ignored,
            // and the sent bubble has already been drawn locally.
            if (response.equals("blocked")) {
                showToast("Message not sent. You are blocked by the user.");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the screen hands off to NoConnection and finishes before any view or
        // request is set up.
        if (!isOnline()) {
            startActivity(new Intent(ActivityChat.this, NoConnection.class));
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            finish();
        } else {
            SharedPreferences sP;
            String theme;

            sP = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            theme = sP.getString("theme", "0");
            stopAd = sP.getString("stop_ad", "N");

            // "0" is the default, meaning no theme has been chosen yet. The return keeps
            // setContentView from running on a finishing activity. A value other than dark or
            // light keeps the theme already in place. setTheme must come before setContentView to
            // style the inflated views.
            if (theme.equals("0")) {
                startActivity(new Intent(ActivityChat.this, SelectTheme.class));
                finish();
                return;
            } else {
                switch (theme) {
                    case "dark":
                        setTheme(R.style.Dark_NoActionBar);
                        break;
                    case "light":
                        setTheme(R.style.Light_NoActionBar);
                        break;
                }
            }
            setContentView(R.layout.activity_chat);
            scrollView = findViewById(R.id.scrollView);
            messageLayout = findViewById(R.id.layout1);
            adView = findViewById(R.id.adView1);
            // Ads load only when stop_ad is "N", which is also its default. Any other value hides
            // the ad view.
            if (stopAd.equals("N")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }

            String name;
            userId = sP.getString("id", "0");
            name = sP.getString("withName", "0");
            withId = sP.getString("withid", "0");

            typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
            TextView textView = findViewById(R.id.userName);
            textView.setText(name);
            textView.setTypeface(typeface);
            messages = new ArrayList<>();
            sendButton = findViewById(R.id.send);
            findViewById(R.id.rootLayout);

            messageInput = findViewById(R.id.et_Message);

            String webService = System.getProperty("backend.url", "https://www.chat-backend.example/") + "mts_getchat_msgs.php?id=" + userId + "&withid=" + withId;

            // The initial full load. Its reply is what first sets fetchPending and so starts the
            // poll requests.
            new HttpGetTask(ActivityChat.this).execute(webService);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String messageToSend = messageInput.getText().toString().trim();
                    // The input is cleared before the emptiness check, so whitespace-only text is
                    // wiped and nothing is sent.
                    messageInput.setText("");
                    if (!messageToSend.equals("")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("msg", messageToSend);
                        hashMap.put("uid", userId);
                        hashMap.put("withid", withId);
                        // The pattern gives a two-digit day, month and year, then 12-hour time
                        // with an AM/PM marker, in the default locale. The parse below only logs
                        // the round trip.
                        DateFormat formatter = new SimpleDateFormat("dd MM yy hh:mm a");
                        String sentDate = formatter.format(new Date());
                        Log.i(" ### d1 ", sentDate);
                        try {
                            Date date = formatter.parse(sentDate);
                            Log.i(" ### d2 ", date.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        hashMap.put("sentdate", sentDate);
                        // Stored with rowid 1 and a null name. The entry is dropped when the next
                        // non-NA reply clears the list, and the bubble is drawn at once without
                        // waiting for the server.
                        messages.add(new ChatMessage(1, userId, withId, messageToSend, sentDate, null));
                        new HttpPostTask(ActivityChat.this, hashMap).execute(System.getProperty("backend.url", "https://www.chat-backend.example/") + "mts_save_chatmsg.php");
                        addMessageView(messageToSend, sentDate, 1, false);
                    }
                }
            });

        }
    }


    //Custom method for back button

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back stops polling and opens the chat list. super.onKeyDown is still called afterwards
        // for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(refreshRunnable);
            startActivity(new Intent(ActivityChat.this, ChatsList.class));
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    //When user pauses from activity
    @Override
    protected void onPause() {
        super.onPause();
        // polling stops while the screen is away; onResume starts it again
        handler.removeCallbacks(refreshRunnable);
        // ty=0 reports the user as leaving this screen; onResume sends ty=1 when the screen comes
        // back.
        String servicecall = System.getProperty("backend.url", "https://www.chat-backend.example/") + "mts_save_online.php?id=" + userId + "&ty=0";
        new HttpGetTask(ActivityChat.this).execute(servicecall);
    }

    //When user resumes back to the activity
    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
        String servicecall = System.getProperty("backend.url", "https://www.chat-backend.example/") + "mts_save_online.php?id=" + userId + "&ty=1";
        new HttpGetTask(ActivityChat.this).execute(servicecall);
    }
}
