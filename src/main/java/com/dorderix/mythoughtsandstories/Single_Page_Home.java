/*
 * Runs the home screen: a missing network or an unchosen theme sends the user elsewhere before any
 * layout is set; otherwise it builds the views, checks for an immediate Play update, loads a
 * banner ad and an apps strip, and starts a chain of Retrofit calls. The chain runs profile, then
 * categories, which fans out to notifications (which then fetches the first page of stories) and
 * points (which hides the loading overlay). Story requests triggered by a category tap or by
 * scrolling all append into the shared readStory list and use refreshCount to decide whether to
 * build a new ReadAdapter or just refresh the existing one. Any transport failure in these calls
 * opens the NoServer screen.
 */
package com.dorderix.mythoughtsandstories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The inner holder and adapter classes read this activity's fields (typeface, readStory, url, cat,
 * refreshCount), so they are non-static and must be created through an instance of it.
 */
public class Single_Page_Home extends AppCompatActivity {
    TextView say, write, more, rate, profile, hello, latest, totalPoints, text_apps;
    RelativeLayout mainLoading;
    ShimmerFrameLayout mShimmerViewContainer;
    /**
     * User id read from preferences in onCreate, "0" when absent; passed to the profile, username,
     * notification, points and story calls.
     */
    private String id;
    /**
     * cat holds the category name chosen in CategoryHolder; url records the last chosen filter,
     * and only its containing "cat" matters, since that picks the category endpoints over the
     * unfiltered ones.
     */
    String cat = "", stop_ad, url = "";
    FrameLayout fl;
    Typeface typeface;
    FeedAdapter adapter2;
    ReadAdapter adapter;
    RecyclerView rViewRead, categoryList, notifyFeed, appsView;

    List<RefApps> appsList = new ArrayList<>();

    /**
     * readStory is the one list behind the story RecyclerView; every story response appends to it,
     * and ReadAdapter holds this same list object rather than a copy.
     */
    private List<Object> blogList, readStory;
    private EndlessRecyclerViewScrollListener scrollListener;
    FrameLayout adContainerView;
    private AdView adView;
    /**
     * Acts as a flag: 0 means no adapter is built for the current story list, so the next non-null
     * response creates one and sets it to 1; later responses only call notifyDataSetChanged.
     */
    private int refreshCount = 0;
    boolean layoutVisible = false;
    TextView textCartItemCount;
    /**
     * notifyItems backs the notification dialog and badge; categoryItems backs the horizontal
     * category strip, with a local Search entry always at index 0.
     */
    private List<Object> notifyItems, categoryItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no usable network the rest of setup is skipped: no layout is set and no calls are
        // made, and NoConnection is started on top.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Single_Page_Home.this, NoConnection.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {

            // The default "0" means no theme has been chosen yet. This opens the theme picker and
            // finishes, and sets up nothing else.
            String theme = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("theme", "0");

            // The default "0" comes back when no theme was ever saved, which is the case this
            // branch catches.
            if (theme.equals("0")) {
                Intent intent = new Intent(Single_Page_Home.this, SelectTheme.class);
                startActivity(intent);
                finish();
                return;
            } else {
                // setTheme only takes effect when called before setContentView; any value other
                // than "light" or "dark" leaves the theme from the manifest in place.
                switch (theme) {
                    case "light":
                        setTheme(R.style.Light_NoActionBar);
                        break;
                    case "dark":
                        setTheme(R.style.Dark_NoActionBar);
                        break;
                    default:
                        break;
                }
            }

            // All findViewById lookups below depend on this layout, so it must stay ahead of them.
            setContentView(R.layout.home_v4);

            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // Both conditions must hold: an update must be published and the immediate
                    // (blocking) flow must be allowed; otherwise nothing is shown and the app
                    // carries on.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        // This applies an immediate update.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            // Request the update.
                            try {
                                // The result of the update flow comes back to this activity with
                                // request code 111.
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Single_Page_Home.this, 111);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");

            mainLoading = findViewById(R.id.mainLoading);

            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            // The shimmer runs until hideLoading stops it, which happens only after the points
            // response arrives at the end of the call chain.
            mShimmerViewContainer.startShimmer();

            rViewRead = findViewById(R.id.rViewRead);
            categoryList = findViewById(R.id.categoryList);

            profile = findViewById(R.id.profile);
            hello = findViewById(R.id.hello);
            write = findViewById(R.id.write);
            say = findViewById(R.id.say);
            more = findViewById(R.id.more);
            rate = findViewById(R.id.rate);
            latest = findViewById(R.id.latest);
            fl = findViewById(R.id.fl);
            totalPoints = findViewById(R.id.totalPoints);
            textCartItemCount = findViewById(R.id.textCartItemCount);

            text_apps = findViewById(R.id.text_apps);
            appsView = findViewById(R.id.appsView);

            // One Animation object drives all four views, so they play the zoom in step; reset and
            // clearAnimation make each start from the beginning.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
            animation.reset();
            write.clearAnimation();
            write.startAnimation(animation);

            more.clearAnimation();
            more.startAnimation(animation);

            rate.clearAnimation();
            rate.startAnimation(animation);

            profile.clearAnimation();
            profile.startAnimation(animation);

            write.setTypeface(typeface);
            profile.setTypeface(typeface);
            hello.setTypeface(typeface);
            say.setTypeface(typeface);
            more.setTypeface(typeface);
            rate.setTypeface(typeface);
            latest.setTypeface(typeface);
            totalPoints.setTypeface(typeface);

            // stop_ad defaults to "N", which is the value that lets the banner load below; any
            // other stored value suppresses it.
            SharedPreferences mSharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            id = mSharedPreferences.getString("id", "0");
            stop_ad = mSharedPreferences.getString("stop_ad", "N");

            LinearLayoutManager rlinearLayoutManager3 = new LinearLayoutManager(Single_Page_Home.this);
            rViewRead.setLayoutManager(rlinearLayoutManager3);
            // Nested scrolling is turned off so the list scrolls with its parent layout rather
            // than on its own.
            rViewRead.setHasFixedSize(false);
            rViewRead.setNestedScrollingEnabled(false);

            notifyItems = new ArrayList<>();
            readStory = new ArrayList<>();
            categoryItems = new ArrayList<>();

            // Added before any server categories so that Search always sits at position 0;
            // CategoryHolder relies on that index to open the Search screen.
            RefCategory searchRef = new RefCategory("Search");
            categoryItems.add(searchRef);

            // Start of the loading chain: the profile response triggers getCategory, which in turn
            // triggers notifications, stories and points, so these requests never overlap.
            InterfaceOnlineData apiService0 = APIClient.getClient().create(InterfaceOnlineData.class);
            Call<String> call00 = apiService0.mts_getprofile(id);
            call00.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                    // Only transport failures reach onFailure: a null body (an error status) keeps
                    // the plain greeting, and the chain goes on.
                    if (response.body() != null) {
                        // For example, a body of "Sam" with a greeting resource of "Hello" gives
                        // "Hello Sam".
                        String s = getResources().getString(R.string.hello) + " " + response.body();
                        hello.setText(s);
                    }
                    getCategory();
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                    Log.i("### prof", t.getMessage());
                    startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            // Fired by the scroll listener as the user nears the end of rViewRead; page is the
            // page number the listener computes and is sent to the server as is.
            scrollListener = new EndlessRecyclerViewScrollListener(rlinearLayoutManager3) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Triggered only when new data needs to be appended to the list
                    InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
                    // url only contains "cat" after a category beyond position 1 was tapped, so
                    // the filtered paging endpoint is used only then; the first category and the
                    // initial state page through the unfiltered list.
                    if (url.contains("cat")) {
                        Call<List<DraftStory>> call = apiService.mts_getstories4(id, cat, page);

                        call.enqueue(new Callback<List<DraftStory>>() {
                            @Override
                            public void onResponse(@NotNull Call<List<DraftStory>> call, @NotNull Response<List<DraftStory>> response) {
                                List<DraftStory> fetchStory1 = response.body();
                                // A null body means an error status or an empty response; the list
                                // keeps whatever it already shows, and the toast appears only if
                                // no adapter was built yet.
                                if (fetchStory1 == null) {
                                    LinearLayoutManager rlinearLayoutManager3 = new LinearLayoutManager(Single_Page_Home.this);
                                    rViewRead.setLayoutManager(rlinearLayoutManager3);
                                    rViewRead.setHasFixedSize(false);

                                    if (refreshCount == 0) {
                                        showToast("No stories found. 2");
                                    }
                                } else {
                                    // New page results are appended after the existing stories, so
                                    // positions of items already shown stay the same.
                                    readStory.addAll(fetchStory1);
                                    if (refreshCount == 0) {
                                        adapter = new ReadAdapter(readStory, Single_Page_Home.this);
                                        rViewRead.setAdapter(adapter);
                                        refreshCount = 1;
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<List<DraftStory>> call, @NotNull Throwable t) {
                                Log.i("### story4", t.getMessage());
                                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            }
                        });
                    } else {
                        // Unfiltered paging: same handling as the category branch, only the
                        // endpoint and the missing cat argument differ.
                        Call<List<DraftStory>> call = apiService.mts_getstories2(id, page);

                        call.enqueue(new Callback<List<DraftStory>>() {
                            @Override
                            public void onResponse(@NotNull Call<List<DraftStory>> call, @NotNull Response<List<DraftStory>> response) {
                                List<DraftStory> fetchStory1 = response.body();
                                if (fetchStory1 == null) {
                                    LinearLayoutManager rlinearLayoutManager3 = new LinearLayoutManager(Single_Page_Home.this);
                                    rViewRead.setLayoutManager(rlinearLayoutManager3);
                                    rViewRead.setHasFixedSize(false);

                                    if (refreshCount == 0) {
                                        showToast("No stories found. 3");
                                    }
                                } else {
                                    readStory.addAll(fetchStory1);
                                    if (refreshCount == 0) {
                                        adapter = new ReadAdapter(readStory, Single_Page_Home.this);
                                        rViewRead.setAdapter(adapter);
                                        refreshCount = 1;
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<List<DraftStory>> call, @NotNull Throwable t) {
                                Log.i("### story2", t.getMessage());
                                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            }
                        });
                    }
                }
            };
            rViewRead.addOnScrollListener(scrollListener);

            // The bell opens a dialog listing notifications; the view is inflated fresh on each
            // click with no parent, since the dialog supplies its own container.
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View notifyView = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.notification_layout, null);

                    final AlertDialog.Builder notifyDialog = new AlertDialog.Builder(Single_Page_Home.this);
                    notifyDialog.setView(notifyView);

                    notifyFeed = notifyView.findViewById(R.id.notifyFeed);
                    TextView tv = notifyView.findViewById(R.id.notify);
                    tv.setTypeface(typeface);

                    LinearLayoutManager rlinearLayoutManager = new LinearLayoutManager(Single_Page_Home.this);
                    notifyFeed.setLayoutManager(rlinearLayoutManager);
                    notifyFeed.setHasFixedSize(false);
                    notifyFeed.setNestedScrollingEnabled(false);

                    // This adapter shares the notifyItems list, so the dialog shows whatever the
                    // latest getNotify response stored.
                    FeedAdapter feedAdapter = new FeedAdapter(notifyItems, false);
                    notifyFeed.setAdapter(feedAdapter);

                    final AlertDialog alertDialog = notifyDialog.create();
                    // The dialog is created either way but shown only when there is at least one
                    // notification; before getNotify returns the list is still empty and the toast
                    // appears.
                    if (notifyItems.size() > 0) {
                        alertDialog.show();
                    } else {
                        showToast("No notifications");
                    }
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            if (stop_ad.equals("N")) {
                // Posting defers the banner load until after onCreate returns and the container is
                // attached.
                adContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
            }

            InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
            // Runs alongside the profile chain, not inside it; a reply of "no" clears the saved
            // username and sends the user to create one again.
            Call<String> call = apiService.mts_username(id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                    // String.valueOf turns a null body into "null", so an error response never
                    // matches "no" and the check does nothing.
                    String st = String.valueOf(response.body());
                    if (st.equals("no")) {
                        showToast("Username is not saved. Please create again.");
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("username", "0").apply();
                        Intent intent = new Intent(Single_Page_Home.this, UserName.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                    Log.i("### username", t.getMessage());
                    startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            // Category chips scroll sideways; their adapter is set later, in getCategory, once the
            // server list arrives.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Single_Page_Home.this, LinearLayoutManager.HORIZONTAL, false);
            categoryList.setLayoutManager(linearLayoutManager);
            categoryList.setHasFixedSize(false);
            categoryList.setNestedScrollingEnabled(false);

            blogList = new ArrayList<>();

            write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Single_Page_Home.this, Compose.class);
                    // An sid of "0" tells Compose to start a new story rather than open an
                    // existing one.
                    intent.putExtra("sid", "0");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(Single_Page_Home.this, ProfileDetails_2.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's own store listing, built from the running package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            totalPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPopUp();
                }
            });

            // The apps strip loads independently of the main call chain and does not affect the
            // loading overlay.
            loadApps();
        }

    }

    /**
     * Sets a horizontal layout manager first so the adapter set in the response has one to lay out
     * with.
     */
    private void loadApps() {
        LinearLayoutManager linearLayoutManager_3 = new LinearLayoutManager(this);
        linearLayoutManager_3.setOrientation(RecyclerView.HORIZONTAL);
        appsView.setLayoutManager(linearLayoutManager_3);

        loadAppsFromServer();
    }

    private void loadAppsFromServer() {
        // Uses its own Retrofit instance rather than APIClient: the base URL is the backend.url
        // system property, or a built-in default, with a path segment appended that ends in a
        // slash, as Retrofit requires for a base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://www.storyserver.example/") + "my_apps_pics/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InterfaceOnlineData getResponse = retrofit.create(InterfaceOnlineData.class);
        // The query value is fixed in code and not tied to the user id.
        Call<List<RefApps>> call = getResponse.myAppsPics("untoldstory");

        call.enqueue(new Callback<List<RefApps>>() {
            @Override
            public void onResponse(@NotNull Call<List<RefApps>> call, @NotNull Response<List<RefApps>> response) {
                List<RefApps> fetchPub2 = response.body();
                if (fetchPub2 != null) {
                    // Results are appended to appsList, so each successful load adds to whatever
                    // the list already holds.
                    appsList.addAll(fetchPub2);

                    AppsAdapter appsAdapter = new AppsAdapter(appsList);
                    appsView.setAdapter(appsAdapter);
                    appsView.setVisibility(View.VISIBLE);
                    text_apps.setVisibility(View.VISIBLE);
                } else {
                    // A null body hides both the list and its heading, the same as a transport
                    // failure below.
                    Log.i(" ### ", "empty");

                    appsView.setVisibility(View.GONE);
                    text_apps.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<RefApps>> call, @NotNull Throwable t) {
                Log.i(" ###e ", t.getMessage());

                appsView.setVisibility(View.GONE);
                text_apps.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The AdView is created and attached before its size is set; the size must be set before
     * loadAd, or the load request has no size to use.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id2));
        adContainerView.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Adaptive banners take a width in density-independent pixels, so the raw pixel width is
     * divided by the screen density.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 pixels at density 2.625 gives 411.43, truncated to 411 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses; the null check covers the case where
        // loadBanner never ran because ads are switched off.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes after the activity itself, the reverse order of onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Frees the ad before the activity goes away; adView stays null when ads were off.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Second step of the chain: server categories are appended after the local Search entry, then
     * notifications and points are requested regardless of whether the body was null.
     */
    private void getCategory() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<RefCategory>> call3 = apiService.mts_getcategory();
        call3.enqueue(new Callback<List<RefCategory>>() {
            @Override
            public void onResponse(@NotNull Call<List<RefCategory>> call, @NotNull Response<List<RefCategory>> response) {
                List<RefCategory> fetchMeta3 = response.body();

                // Logs only; the count and names have no effect on what is shown.
                if (fetchMeta3 != null) {
                    Log.i("#### s ", "" + fetchMeta3.size());
                    for (RefCategory str :
                            fetchMeta3) {
                        if (str.category != null) {
                            Log.i("### ", str.category);
                        }
                    }
                }

                // Because Search was added first, server category i lands at list position i + 1,
                // which is the index CategoryHolder reads on click.
                if (fetchMeta3 != null) {
                    categoryItems.addAll(fetchMeta3);
                    adapter2 = new FeedAdapter(categoryItems, true);
                    categoryList.setAdapter(adapter2);
                }

                // Both calls are started here: getNotify leads on to the first story load, while
                // getPoints ends the chain by hiding the loading view.
                getNotify();
                getPoints();
            }

            @Override
            public void onFailure(@NotNull Call<List<RefCategory>> call, @NotNull Throwable t) {
                Log.i("### get cat", t.getMessage());
                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

    }

    /**
     * Replaces the notification list with the latest response and refreshes the badge, then loads
     * the first page of stories.
     */
    private void getNotify() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<FeedInstance>> call4 = apiService.mts_getnotify(id);
        call4.enqueue(new Callback<List<FeedInstance>>() {
            @Override
            public void onResponse(@NotNull Call<List<FeedInstance>> call, @NotNull Response<List<FeedInstance>> response) {
                List<FeedInstance> fetchMeta4 = response.body();

                // Cleared before adding so a repeated call replaces the previous notifications
                // rather than doubling them; a null body leaves the list empty and the badge at 0.
                notifyItems.clear();
                if (fetchMeta4 != null) {
                    notifyItems.addAll(fetchMeta4);
                }

                setupBadge();

                getStory();
            }

            @Override
            public void onFailure(@NotNull Call<List<FeedInstance>> call, @NotNull Throwable t) {
                Log.i("### get noti", t.getMessage());
                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Last step of the chain; hideLoading runs on any response, so the overlay goes away even when
     * the body is null.
     */
    private void getPoints() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<String> call5 = apiService.mts_gettotalpoints(id);
        call5.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                String fetchMeta5 = response.body();
                // With a null body this builds "You have null Points", which is why it is only
                // applied when the body is present.
                String s = "You have " + fetchMeta5 + " Points";
                // A null body (an error status) leaves the label as it was.
                if (fetchMeta5 != null) {
                    totalPoints.setText(s);
                }

                hideLoading();
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                Log.i("### get point", t.getMessage());
                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Hides the full-screen loader and stops the shimmer animation that was started in onCreate.
     */
    private void hideLoading() {
        mainLoading.setVisibility(View.GONE);
        mShimmerViewContainer.stopShimmer();
    }

    /**
     * Loads the first page of unfiltered stories; it is called from getNotify at startup and again
     * when the first category is tapped.
     */
    private void getStory() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<DraftStory>> call6 = apiService.mts_getstories(id);
        call6.enqueue(new Callback<List<DraftStory>>() {
            @Override
            public void onResponse(@NotNull Call<List<DraftStory>> call, @NotNull Response<List<DraftStory>> response) {
                List<DraftStory> fetchStory = response.body();
                // On a null body a fresh vertical layout manager is set, and the toast shows only
                // while no adapter exists for the list.
                if (fetchStory == null) {
                    LinearLayoutManager rlinearLayoutManager3 = new LinearLayoutManager(Single_Page_Home.this);
                    rViewRead.setLayoutManager(rlinearLayoutManager3);
                    rViewRead.setHasFixedSize(false);

                    if (refreshCount == 0) {
                        showToast("No stories found 4.");
                    }
                } else {
                    readStory.addAll(fetchStory);
                    // First load for this list builds and attaches the adapter; later loads into
                    // the same list just refresh it.
                    if (refreshCount == 0) {
                        adapter = new ReadAdapter(readStory, Single_Page_Home.this);
                        rViewRead.setAdapter(adapter);
                        refreshCount = 1;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<DraftStory>> call, @NotNull Throwable t) {
                Log.i("### get story", t.getMessage());
                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

    }

    /**
     * Shows an explanation of points; the empty OK handler is enough because dialog buttons
     * dismiss the dialog on their own.
     */
    public void openPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.pointstext));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns a button only after show(), so the colour is applied after the dialog
        // is displayed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.follow_color, getTheme()));
    }

    /**
     * The badge shows the notification count; findViewById returns null when the layout lacks this
     * id, which the check allows for.
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            textCartItemCount.setText(String.valueOf(notifyItems.size()));
        }
    }

    /**
     * Back goes to Logo_Page instead of the previous screen in the stack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(Single_Page_Home.this, Logo_Page.class);
            // CLEAR_TOP removes activities above an existing Logo_Page in the task; the EXIT extra
            // is left for that screen to read.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
        // The event is still passed on, so the default back handling also runs after Logo_Page is
        // started.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false when there is no active network; any state other than DISCONNECTED, such as
     * CONNECTING, counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED;
    }

    /**
     * Short toast bound to this activity; used for the empty-list and username messages.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Card holder for one story; it keeps the list it was given so a click can look up the story
     * at its current position.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView title;
        private TextView content;
        private TextView shareStory;
        private TextView createdTime;
        ImageView categoryImage;

        ViewHolder1(View itemView, List<Object> readStory) {
            super(itemView);
            cv = itemView.findViewById(R.id.cViewRead);

            title = itemView.findViewById(R.id.readHeading);
            content = itemView.findViewById(R.id.readContent);
            createdTime = itemView.findViewById(R.id.createdTime);

            categoryImage = itemView.findViewById(R.id.categoryImage);

            // typeface is the activity field loaded in onCreate, which runs before any holder is
            // created.
            title.setTypeface(typeface, Typeface.BOLD);
            content.setTypeface(typeface);
            createdTime.setTypeface(typeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent nextActivity;
                    nextActivity = new Intent(view.getContext(), ViewStory.class);
                    // The position is read at click time, not captured at bind time, so it follows
                    // the item if the list shifts.
                    int pos = getBindingAdapterPosition();

                    // The list holds Object, so each entry is cast to DraftStory; only story IDs
                    // are sent on, as the sid extra for ViewStory.
                    DraftStory story = (DraftStory) readStory.get(pos);
                    nextActivity.putExtra("sid", story.storyId);
                    view.getContext().startActivity(nextActivity);

                    // Called on the enclosing activity, so the slide transition applies to the
                    // screen change just started.
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });
        }
    }

    /**
     * Static holder that only finds the container with id adContainer; it needs no activity state.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeAdContainer;

        NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            nativeAdContainer = itemView.findViewById(R.id.adContainer);
        }
    }

    /**
     * Adapter for the main story list; it shows every entry of the shared list as a story card.
     */
    public class ReadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // A story item view type.
        private final int ITEM_TYPE_DATA = 0;

        // The native ad view type.
        private final int ITEM_TYPE_AD = 1;

        private static final String FB_NATIVE_AD_ID = "YOUR_FB_NATIVE_AD_ID";

        private final int AD_POSITION = 1; //first AD at this position
        private final int AD_POSITION_EVERY_COUNT = 5; //each 5th position from the AD_POSITION

        /**
         * Same list object as the activity's readStory, so appends there show up here after
         * notifyDataSetChanged.
         */
        private List<Object> readStory;
        private ViewHolder1 pvh;
        Context mcontext;

        ReadAdapter(List<Object> readStory, Context mcontext) {
            this.readStory = readStory;
            this.mcontext = mcontext;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every item, whatever its viewType, is inflated as a story card with a ViewHolder1.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_posts, parent, false);
            return new ViewHolder1(itemView, readStory);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder1) {
                ViewHolder1 holder1 = (ViewHolder1) holder;
                // Each entry must be a DraftStory; the card shows its title, content and creation
                // text.
                DraftStory item = (DraftStory) readStory.get(position);
                holder1.title.setText((item.title));
                holder1.content.setText((item.content));
                holder1.createdTime.setText(item.created);

                // Maps the story category to an icon and tint colour; "Other" and "At Work" share
                // the green tint.
                switch (item.category) {
                    case "Love":
                        holder1.categoryImage.setImageResource(R.mipmap.love);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.pink, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Crush":
                        holder1.categoryImage.setImageResource(R.mipmap.crush);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.blue, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Other":
                        holder1.categoryImage.setImageResource(R.mipmap.other);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "For Kids":
                        holder1.categoryImage.setImageResource(R.mipmap.kid);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.violet, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Fiction":
                        holder1.categoryImage.setImageResource(R.mipmap.fiction);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.purple, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "At Work":
                        holder1.categoryImage.setImageResource(R.mipmap.work);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Family":
                        holder1.categoryImage.setImageResource(R.mipmap.family);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.yellow, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Friend":
                        holder1.categoryImage.setImageResource(R.mipmap.friend);
                        holder1.categoryImage.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green2, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;

                    default:
                        // Unknown categories show the launcher icon.
                        holder1.categoryImage.setImageResource(R.mipmap.ic_launcher);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Item count is the live size of the shared list, so it grows as pages are appended.
            return readStory.size();
        }
    }


    /**
     * Holder for one notification row; clicking opens ViewStory for the row's story id, except
     * when that id is "0".
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView content;
        private ImageView image;

        ViewHolder2(View itemView, List<Object> feedItems) {
            super(itemView);
            cv = itemView.findViewById(R.id.cViewFeed);
            content = itemView.findViewById(R.id.feedContent);
            content.setTypeface(typeface);
            image = itemView.findViewById(R.id.feedImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent nextActivity;
                    nextActivity = new Intent(view.getContext(), ViewStory.class);
                    int pos = getBindingAdapterPosition();

                    FeedInstance item = (FeedInstance) feedItems.get(pos);

                    nextActivity.putExtra("sid", item.storyid);
                    // An id of "0" marks a notification with no story, so the click does nothing.
                    if (!item.storyid.equals("0")) {
                        view.getContext().startActivity(nextActivity);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                }
            });
        }
    }

    /**
     * Holder for one category chip; a click either opens Search or reloads the story list for the
     * chosen filter.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView content;
        private ImageView image;

        CategoryHolder(View itemView, List<Object> feedItems) {
            super(itemView);
            cv = itemView.findViewById(R.id.cViewFeed);
            content = itemView.findViewById(R.id.feedContent);
            image = itemView.findViewById(R.id.feedImage);
            content.setTypeface(typeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent nextActivity;
                    nextActivity = new Intent(view.getContext(), ViewStory.class);
                    int pos = getBindingAdapterPosition();

                    // Position 0 is the local Search entry added in onCreate.
                    if (pos == 0) {
                        // Search opens its own screen; the list here stays as it is.
                        startActivity(new Intent(Single_Page_Home.this, Search.class));
                        return;
                    } else if (pos == 1) {
                        // The first server category loads stories without a category filter; cat
                        // keeps its previous value, but the url without "cat" routes paging to the
                        // unfiltered endpoint.
                        url = "https://www.storyserver.example/mts_getstories.php/?id=" + id;
                    } else {
                        // Positions 2 and up name a real category, which becomes the filter for
                        // both the first load and later pages.
                        RefCategory item = (RefCategory) feedItems.get(pos);

                        cat = item.category;
                        url = "https://www.storyserver.example/mts_getstories.php/?id=" + id + "&cat=" + cat;
                    }

                    // Resetting refreshCount to 0 makes the next successful load build a fresh
                    // ReadAdapter. Clearing readStory first drops the old category's stories, so
                    // the lists don't mix; the list lets go of the adapter that shows them.
                    refreshCount = 0;
                    readStory.clear();
                    rViewRead.setAdapter(null);

                    // Same test as in onLoadMore, so the first page and the following pages come
                    // from matching endpoints.
                    if (url.contains("cat")) {
                        getCatStory();
                    } else {
                        getStory();
                    }
                }
            });
        }
    }

    /**
     * One adapter class for two lists: check selects category chips (RefCategory items,
     * CategoryHolder) or notification rows (FeedInstance items, ViewHolder2).
     */
    public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> feedItems;
        SpannableString spannableString;
        /**
         * true for the category strip, false for the notification dialog; both onCreateViewHolder
         * and onBindViewHolder branch on it, so the holder type always matches the cast.
         */
        boolean check = false;

        FeedAdapter(List<Object> feedItems, boolean check) {
            this.feedItems = feedItems;
            this.check = check;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (check) {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_menu, viewGroup, false);
                return new CategoryHolder(itemView, feedItems);
            } else {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_notify, viewGroup, false);
                return new ViewHolder2(itemView, feedItems);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (check) {
                Single_Page_Home.CategoryHolder holder2 = (Single_Page_Home.CategoryHolder) viewHolder;
                // Each category row shows the category name and an icon chosen by that name.
                RefCategory item = (RefCategory) feedItems.get(i);

                holder2.content.setText(item.category);

                switch (item.category) {
                    case "All":
                        holder2.image.setImageResource(R.mipmap.all);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.yellow2, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Love":
                        holder2.image.setImageResource(R.mipmap.love);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.pink, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Crush":
                        holder2.image.setImageResource(R.mipmap.crush);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.blue, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Other":
                        holder2.image.setImageResource(R.mipmap.other);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "For Kids":
                        holder2.image.setImageResource(R.mipmap.kid);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.violet, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Fiction":
                        holder2.image.setImageResource(R.mipmap.fiction);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.purple, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "At Work":
                        holder2.image.setImageResource(R.mipmap.work);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Family":
                        holder2.image.setImageResource(R.mipmap.family);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.yellow, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Friend":
                        holder2.image.setImageResource(R.mipmap.friend);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green2, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Search":
                        // The Search chip gets its own icon; it is the entry added locally, not
                        // one from the server.
                        holder2.image.setImageResource(R.mipmap.search);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.violet, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;

                    default:
                        holder2.image.setImageResource(R.mipmap.ic_launcher);
                        break;
                }
            } else {
                Single_Page_Home.ViewHolder2 holder2 = (Single_Page_Home.ViewHolder2) viewHolder;
                FeedInstance item = (FeedInstance) feedItems.get(i);

                String n;
                // A title of "0" means the notification names no story, so only the username is
                // bolded at the front.
                if (item.title.equals("0")) {
                    // Every occurrence of the username is stripped from the content and the name
                    // is placed once at the start.
                    n = item.content.replace(item.username, "");
                    spannableString = new SpannableString(item.username + n);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, item.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // For example, username "amy", title "Rain" and content "amy liked your story
                    // Rain" give n = " liked your story " and text "amy liked your story Rain",
                    // bold over [0,3) and [21,25).
                    n = item.content.replace(item.username, "").replace(item.title, "");
                    spannableString = new SpannableString(item.username + n + item.title);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, item.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), (item.username + n).length(), (item.username + n + item.title).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder2.content.setText(spannableString);

                // The notification type picks the icon and tint; types not listed fall to the
                // default.
                switch (item.type) {
                    case "Like Story":
                        holder2.image.setImageResource(R.mipmap.love);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.pink, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "Comment Story":
                        holder2.image.setImageResource(R.mipmap.comment);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.blue, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "New Story":
                        holder2.image.setImageResource(R.mipmap.write);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.green2, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    case "New User":
                        holder2.image.setImageResource(R.mipmap.profile_2);
                        holder2.image.setColorFilter(ResourcesCompat
                                .getColor(getResources(), R.color.violet, getTheme()), PorterDuff
                                .Mode.SRC_IN);
                        break;
                    default:
                        holder2.image.setImageResource(R.mipmap.ic_launcher_round);
                        // The round launcher icon is shown untinted, so any tint left from a
                        // recycled row is cleared.
                        holder2.image.clearColorFilter();
                        break;
                }

                // Only types containing "Story" ("Like Story", "Comment Story", "New Story") open
                // ViewStory; "New User" rows do nothing here.
                holder2.cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.type.contains("Story")) {
                            Intent nextActivity;
                            nextActivity = new Intent(Single_Page_Home.this, ViewStory.class);
                            nextActivity.putExtra("sid", item.storyid);

                            startActivity(nextActivity);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return feedItems.size();
        }
    }

    /**
     * First page for the chosen category; it follows the same null and refreshCount handling as
     * getStory, with cat as the filter.
     */
    private void getCatStory() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        // cat was set by the category click that called this method, so it names the tapped
        // category.
        Call<List<DraftStory>> call6 = apiService.mts_getstories3(id, cat);
        call6.enqueue(new Callback<List<DraftStory>>() {
            @Override
            public void onResponse(@NotNull Call<List<DraftStory>> call, @NotNull Response<List<DraftStory>> response) {
                List<DraftStory> fetchStory = response.body();
                if (fetchStory == null) {
                    LinearLayoutManager rlinearLayoutManager3 = new LinearLayoutManager(Single_Page_Home.this);
                    rViewRead.setLayoutManager(rlinearLayoutManager3);
                    rViewRead.setHasFixedSize(false);

                    if (refreshCount == 0) {
                        showToast("No stories found 5.");
                    }
                } else {
                    readStory.addAll(fetchStory);
                    if (refreshCount == 0) {
                        adapter = new ReadAdapter(readStory, Single_Page_Home.this);
                        rViewRead.setAdapter(adapter);
                        refreshCount = 1;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<DraftStory>> call, @NotNull Throwable t) {
                Log.i("### getcat story", t.getMessage());
                startActivity(new Intent(Single_Page_Home.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Holder that keeps only the base item view; the list argument is not stored.
     */
    public class ViewHolder6 extends RecyclerView.ViewHolder {

        ViewHolder6(View itemView, List<String> readStory) {
            super(itemView);
        }
    }
}
