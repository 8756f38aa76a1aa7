/*
 * Shows one story from the server with its comments, and lets the signed-in user comment on it,
 * report it, share it, or turn their own story into a draft. onCreate sends the user to Logo_Page
 * when no user id is stored, or to SelectTheme when no theme is chosen. Otherwise it records the
 * story id in the "unread" preference, loads banner and interstitial ads only when "stop_ad" is
 * "N", and starts getStory and getComment, whose Retrofit callbacks fill the views. The shared map
 * field is the request body for both the comment submit and the point-credit timer, and it is
 * cleared before each use. Any network failure opens NoServer.
 */
package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class ViewStory extends Activity {

    Typeface typeface;
    /**
     * id is the signed-in user from preferences, where "0" means none; sid is the story id taken
     * from the launching intent; aid and aname are filled from the fetched story.
     */
    String id, sid, aid, aname, stop_ad;
    /**
     * sid parsed as an integer; this is the story key sent in every request, and parseInt throws
     * if the extra is not a decimal number.
     */
    Integer latestId;
    TextView storyTitle, storyContent, viewCount, storyAuthor, delete, commentsTextView;
    ShimmerFrameLayout mShimmerViewContainer;
    RelativeLayout mainLoading;
    RecyclerView listView;
    ImageView comment, report, shareStory;
    List<CommentsClass> commentsList;
    CountDownTimer countDownTimer;

    /**
     * Taken from the intent's "notify" extra, which getInt reads as 0 when absent; when it is 1,
     * the back key also opens Single_Page_Home.
     */
    Integer notify = 0;
    /**
     * Request body shared by the comment submit and the timer's point request; each clears it and
     * refills only its own keys.
     */
    private HashMap<String, String> map = new HashMap<>();

    private AdView adView;
    FrameLayout adContainerView;
    /**
     * The back key shows a loaded interstitial only while this is false.
     */
    Boolean faddisplayed = false;

    EditText userInputDialogEditText;
    InterstitialAd mInterstitialAd;

    String title, content,storyId;
    Integer type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every setting lives in the private "PREFERENCE" file; a missing id reads as "0" and a
        // missing stop_ad reads as "N", so ads show by default.
        id = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("id", "0");
        stop_ad = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("stop_ad", "N");

        // With no stored user only the redirect runs, because all the remaining setup sits in the
        // else branch.
        if(id.equals("0")){
            startActivity(new Intent(ViewStory.this, Logo_Page.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        } else {
            String mTheme = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("theme", "0");
            // An unset theme preference reads as "0" and sends the user to SelectTheme first, and
            // nothing else of this screen is set up. Any value other than "dark" or "light"
            // leaves the manifest theme in place.
            if(mTheme.equals("0")){
                startActivity(new Intent(ViewStory.this, SelectTheme.class));
                finish();
                return;
            } else {
                switch (mTheme) {
                    case "dark":
                        setTheme(R.style.Dark_NoActionBar);
                        break;
                    case "light":
                        setTheme(R.style.Light_NoActionBar);
                        break;
                }
            }
            // setTheme above must come before this call so the layout inflates with the chosen
            // style.
            setContentView(R.layout.activity_view);

            final Intent intent = this.getIntent();
            // The launching intent must carry extras with a "sid" string holding an integer.
            sid = (intent.getExtras().getString("sid"));
            latestId=Integer.parseInt(sid);
            notify = (intent.getExtras().getInt("notify"));

            // unread is a comma-separated list of story ids that starts as "1" when unset; for
            // example "1,5" with sid "7" checks "1,5," for ",7,", finds nothing, and becomes
            // "1,5,7", while sid "5" finds ",5," and leaves it as it is.
            String unread = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("unread", "null");
            if(unread.equals("null")){
                unread = "1";
            }
            // The id is appended only when it is not already in the list. Reopening the same
            // story therefore does not grow the list.
            if(!(unread + ",").contains("," + sid + ",")){
                unread+=("," + sid);
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("unread", unread).apply();
            }

            listView = findViewById(R.id.listView);
            mainLoading = findViewById(R.id.mainLoading);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            // The shimmer and the mainLoading overlay stay up until getStory gets a non-empty
            // reply.
            mShimmerViewContainer.startShimmer();

            LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(recyclerViewLayoutManager);
            listView.setHasFixedSize(false);
            listView.setNestedScrollingEnabled(false);
            commentsList = new ArrayList<>();

            adContainerView = findViewById(R.id.ad_view_container);
            if(stop_ad.equals("N")) {
                // Posted to the container's queue, so the banner is built after onCreate returns
                // rather than during it.
                adContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            if(stop_ad.equals("N")) {
                // Loads asynchronously; the back key shows it only if loading has finished before
                // the user leaves.
                InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;
                            }
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                mInterstitialAd = null;
                            }
                        });
            }

            comment = findViewById(R.id.comment);
            storyTitle = findViewById(R.id.storyTitle);
            storyContent = findViewById(R.id.storyContent);
            viewCount = findViewById(R.id.viewCount);
            storyAuthor = findViewById(R.id.storyAuthor);
            report = findViewById(R.id.report);
            shareStory = findViewById(R.id.shareStory);
            delete = findViewById(R.id.delete);

            // One font instance is loaded here and applied to the story views, the comment dialog
            // and every comment row through ViewHolder1.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");

            storyTitle.setTypeface(typeface, Typeface.BOLD);
            storyContent.setTypeface(typeface);
            viewCount.setTypeface(typeface);
            delete.setTypeface(typeface);
            storyAuthor.setTypeface(typeface);
            // Lets long story text scroll inside its own TextView.
            storyContent.setMovementMethod(new ScrollingMovementMethod());

            commentsTextView = findViewById(R.id.commentsTextView);
            commentsTextView.setTypeface(typeface, Typeface.BOLD);

            // getStory and getComment run as separate asynchronous requests, so their replies can
            // arrive in either order.
            getStory();

            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View promptsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_layout, null);
                    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ViewStory.this);
                    alertDialogBuilderUserInput.setView(promptsView);
                    userInputDialogEditText = promptsView.findViewById(R.id.userInputDialog);
                    Button submit= promptsView.findViewById(R.id.commentSubmit);
                    Button cancel= promptsView.findViewById(R.id.commentCancel);
                    submit.setTextColor(Color.WHITE);
                    cancel.setTextColor(Color.WHITE);
                    userInputDialogEditText.setTypeface(typeface);
                    // Not cancelable, so only the Cancel button or an accepted submit closes the
                    // dialog.
                    alertDialogBuilderUserInput.setCancelable(false);
                    final android.app.AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            int flag=0;
                            // The comment needs at least two characters; "a" has length 1, leaves
                            // flag at 0, sends nothing and keeps the dialog open.
                            if(userInputDialogEditText.getText().toString().length()>1)
                                flag=1;
                            if(flag==1) {

                                // Cleared first because the timer's request writes to the same
                                // map.
                                map.clear();
                                map.put("id", id);
                                map.put("sid", latestId.toString());
                                map.put("comment",userInputDialogEditText.getText().toString());
                                InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
                                Call<String> call = apiService.mts_savecomment(map);
                                call.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                                        // Comparing on the constant treats a null body as failure;
                                        // on "Done" getComment reloads the list so the new comment
                                        // shows.
                                        if("Done".equals(response.body())) {
                                            getComment();
                                            showToast("Posted");
                                        } else {
                                            showToast("Try Later");
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        startActivity(new Intent(ViewStory.this, NoServer.class));
                                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    }
                                });
                                // Dismissed as soon as the request is queued, without waiting for
                                // the server's reply.
                                alertDialogAndroid.dismiss();
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alertDialogAndroid.cancel();
                        }
                    });
                    alertDialogAndroid.show();
                }
            });

            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReportPopUp();
                }
            });

            shareStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareSub = "Sharing Story by Untold Story Android App";
                    // The shared text ends with this story's sid as the read parameter.
                    String shareBody = "I have found an interesting post in UNTOLD STORY Android app, download the app at https://play.google.com/store/apps/details?id=com.dorderix.mythoughtsandstories .Link to the post https://www.stories.example/readpost.php?read=" + sid;
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            // Fetches the comments for latestId; submitting a comment later calls this again to
            // refresh the list.
            getComment();

            // SRC_IN keeps each icon's shape and replaces its colour with the themed colour.
            comment.setColorFilter(ResourcesCompat.getColor(this.getResources(), R.color.blue, getTheme()), PorterDuff.Mode.SRC_IN);
            shareStory.setColorFilter(ResourcesCompat.getColor(this.getResources(), R.color.green, getTheme()), PorterDuff.Mode.SRC_IN);
            report.setColorFilter(ResourcesCompat.getColor(this.getResources(), R.color.pink, getTheme()), PorterDuff.Mode.SRC_IN);

            // Ten seconds after the screen opens, with ticks every second that do nothing, the
            // server is asked to credit points for this story. Pressing back or closing the screen
            // cancels the timer, so leaving before ten seconds credits nothing.
            countDownTimer = new CountDownTimer(10000, 1000) {

                public void onTick(long millisUntilFinished) {
                    //nothing
                }
                // Sends the user id and story id; only "Done" shows a toast, and any other reply
                // is ignored without notice.
                public void onFinish() {
                    map.clear();
                    map.put("id", id);
                    map.put("sid", latestId.toString());
                    InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
                    Call<String> call = apiService.mts_savepostpoint(map);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                            if("Done".equals(response.body())) {
                                showToast("Points Credited.");
                            }
                        }
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            startActivity(new Intent(ViewStory.this, NoServer.class));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
                    });
                }
            }.start();

            // The delete view starts hidden and getStory shows it only to the story's owner.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHidePopUp();
                }
            });


        }}

    /**
     * The AdView is built in code and added to the container, and only then given a size and a
     * request; its unit id comes from string resources.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units; for example, 1080 px at
     * density 2.75 gives (int) 392.7 = 392, which becomes the width of an anchored adaptive banner
     * for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        // adView exists only when loadBanner has run, which happens only when stop_ad is "N", so
        // the null check covers users with ads turned off.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public void onDestroy() {
        // The AdView is destroyed before the activity tears down, and points are credited only
        // while the screen is open.
        if (adView != null) {
            adView.destroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds each CommentsClass's user and comment text into a card_comments row; it holds the same
     * list object it was given, which is the activity's commentsList.
     */
    public class CommentAdapter extends RecyclerView.Adapter<ViewHolder1> {

        private List<CommentsClass> commentsList;
        CommentAdapter(List<CommentsClass> comments) {
            this.commentsList = comments;
        }
        /**
         * Holds only the most recently created holder; binding always uses the holder passed in.
         */
        private ViewHolder1 viewHolder;
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comments, parent, false);
            viewHolder = new ViewHolder1(view, commentsList);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(ViewHolder1 holder, int position) {
            holder.user.setText(commentsList.get(position).user);
            holder.comment.setText(commentsList.get(position).comment);
        }

        @Override
        public int getItemCount() {
            return commentsList.size();
        }

    }
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView user;
        private TextView comment;

        /**
         * Views are looked up once per row and styled with the activity's typeface, so the
         * typeface must be set before the list gets an adapter.
         */
        ViewHolder1(View itemView,final List<CommentsClass> wall) {
            super(itemView);
            user = itemView.findViewById(R.id.user);
            comment = itemView.findViewById(R.id.comment);
            user.setTypeface(typeface, Typeface.BOLD);
            comment.setTypeface(typeface);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //nothing
                }
            });
        }
    }

    /**
     * Requests the story with the user id, latestId and the "V" flag, then fills the views from
     * the first element of the reply.
     */
    private void getStory() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<RefStory>> call = apiService.mts_getStory(id,latestId,"V");
        call.enqueue(new Callback<List<RefStory>>() {
            @Override
            public void onResponse(Call<List<RefStory>> call, retrofit2.Response<List<RefStory>> response) {
                final List<RefStory> jsonResponse = response.body();
                // A null body or an empty list (no such story) leaves the loading overlay and the
                // shimmer running. Only the first element of the list is read.
                if(jsonResponse!=null && !jsonResponse.isEmpty()) {
                    //set story
                    storyTitle.setText(jsonResponse.get(0).title.toString());
                    // Any "null" text is stripped from the author, so an author value of "null"
                    // shows as just " by ".
                    storyAuthor.setText(" by "+jsonResponse.get(0).author.toString().replace("null",""));
                    storyContent.setText(jsonResponse.get(0).content.toString());
                    viewCount.setText(jsonResponse.get(0).view_count.toString()+" Views");
                    aid=jsonResponse.get(0).aid.toString();
                    aname=jsonResponse.get(0).aname.toString();

                    // The story's id field is compared as a string with the signed-in user's id,
                    // and only a match reveals the delete control.
                    if(jsonResponse.get(0).id.toString().equals(id))
                        delete.setVisibility(View.VISIBLE);

                    jsonResponse.get(0).requestPay.toString();

                    // These two lines run only on a non-empty reply, so a failed or empty fetch
                    // leaves the loading screen in place.
                    mainLoading.setVisibility(View.GONE);
                    mShimmerViewContainer.stopShimmer();
                }
            }
            @Override
            public void onFailure(Call<List<RefStory>> call, Throwable t) {
                startActivity(new Intent(ViewStory.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }
    /**
     * A non-null reply replaces the comments and installs a fresh adapter; a null body hides both
     * the list and its heading, while an empty list keeps them visible with no rows.
     */
    private void getComment() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<CommentsClass>> call = apiService.mts_getcomment(latestId);
        call.enqueue(new Callback<List<CommentsClass>>() {
            @Override
            public void onResponse(Call<List<CommentsClass>> call, retrofit2.Response<List<CommentsClass>> response) {
                final List<CommentsClass> jsonResponse = response.body();
                if(jsonResponse!=null) {
                    // The list is refilled in place rather than replaced, because the new adapter
                    // reads the same list object.
                    commentsList.clear();
                    commentsList.addAll(jsonResponse);
                    CommentAdapter commentAdapter = new CommentAdapter(commentsList);
                    listView.setAdapter(commentAdapter);
                } else {
                    listView.setVisibility(View.GONE);
                    commentsTextView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<List<CommentsClass>> call, Throwable t) {
                startActivity(new Intent(ViewStory.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * After a Yes, sends only the story id to mts_reportstory and shows a toast with the result;
     * No does nothing.
     */
    public void openReportPopUp() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("You are about to request to delete the story.\n\nDo you want to proceed?");
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            // This parameter named id hides the activity's id field inside the handler.
            public void onClick(DialogInterface dialog, int id) {
                InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
                Call<String> call = apiService.mts_reportstory(latestId);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        if("Done".equals(response.body())) {
                            showToast("Reported");
                        } else {
                            showToast("Try Later");
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        startActivity(new Intent(ViewStory.this, NoServer.class));
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                });
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog ad = adb.create();
        ad.show();
        // The buttons are coloured after show(), because AlertDialog creates its buttons only once
        // the dialog is shown.
        Button positiveButton = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.follow_color, getTheme()));
        Button negativeButton = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.pink, getTheme()));
    }

    /**
     * After a Yes, asks the server to turn the story into a draft and, on "Done", opens
     * Single_Page_Home; this activity is not finished by that path.
     */
    public void openHidePopUp() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("All the comments will be deleted and the post will be converted into draft.\n\nAre you sure?");
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
                // Written as ViewStory.this.id because the click handler's int parameter id hides
                // the user id field.
                Call<String> call = apiService.mts_hidestory(latestId,ViewStory.this.id);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        if("Done".equals(response.body())) {
                            startActivity(new Intent(ViewStory.this, Single_Page_Home.class));
                        } else {
                            showToast("Try Later or Contact support.");
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        startActivity(new Intent(ViewStory.this, NoServer.class));
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                });
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog ad = adb.create();
        ad.show();
        Button positiveButton = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.follow_color, getTheme()));
        Button negativeButton = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.pink, getTheme()));
    }

    private void showToast(String text) {
        Toast.makeText(ViewStory.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            countDownTimer.cancel();
            // With ads turned off this whole block is skipped, and mInterstitialAd is never loaded
            // in that case.
            if(stop_ad.equals("N")) {
                if (mInterstitialAd != null && !faddisplayed) {
                    mInterstitialAd.show(ViewStory.this);
                } else {
                    Log.i("TAG", "The interstitial wasn't loaded yet.");
                }
            }
            // A "shared" flag of "1" is reset to "0" first, so the Share_View jump happens once,
            // with CLEAR_TOP and an EXIT extra set to true.
            String shared = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("shared", "0");
            if(shared.equals("1")){
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("shared", "0").apply();
                Intent intent = new Intent(this, Share_View.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
            // When notify is 1, back opens Single_Page_Home instead of simply returning to
            // whatever screen is underneath.
            if(notify==1)
                startActivity(new Intent(ViewStory.this, Single_Page_Home.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // For back this lets the default handling finish the activity after the screens above have
        // been started.
        return super.onKeyDown(keyCode, event);
    }

}
