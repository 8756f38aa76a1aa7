/*
 * Shows a profile screen with a horizontal row of six fixed menu entries and a vertical list below
 * it, fetched asynchronously through Retrofit via APIClient. The vertical list holds either the
 * public activity feed or the user's own drafts. onCreate checks connectivity and a stored theme
 * before inflating anything, then starts the feed request and, only when the stored "stop_ad"
 * value is "N", schedules an adaptive banner. getFeed and getDraft both refill the shared
 * feedItems list and hand it to a new FeedAdapter2, whose draft flag picks the card layout. The
 * menu's second entry switches between those two loads, and deleteDraft reloads the drafts after a
 * successful delete. The banner's pause, resume and destroy follow the activity lifecycle.
 */
package com.dorderix.mythoughtsandstories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileDetails_2 extends AppCompatActivity {

    /**
     * feed is the header above the vertical list; its text becomes "Feed" or "Drafts" depending on
     * which load ran last.
     */
    TextView back, feed, privacy;
    ImageView backImage;
    RecyclerView rViewRead, feedRead;
    List<String> menuItems;
    /**
     * feedItems is the one list shared by every FeedAdapter2 built here, so each reload clears it
     * before refilling it.
     */
    private List<Object> quoteList, feedItems;
    /**
     * id comes from preferences with a default of "0" and is sent with the draft, delete and
     * toggle requests; stop_ad must equal "N" for a banner to load.
     */
    String id,stop_ad;
    boolean firstTurn = true;
    /**
     * Holds only the most recent feed adapter; the drafts adapter built in getDraft is not kept in
     * this field.
     */
    FeedAdapter2 adapter;
    LinearLayout ll;
    /**
     * The loading overlay and the shimmer are hidden only when a feed response arrives; a failed
     * request leaves them showing.
     */
    RelativeLayout mainLoading;
    ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Loaded once in onCreate and read by every view holder constructor, so it must be set before
     * either list creates holders.
     */
    Typeface typeface;
    /**
     * Stays null until loadBanner runs, which is why each lifecycle override checks it first.
     */
    private AdView adView;
    FrameLayout adContainerView;
    /**
     * The order of steps matters: the connectivity and theme checks may leave before
     * setContentView, and setTheme has to run before the layout is inflated so the views get the
     * chosen style.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so each hand-off below returns at once.
        if (!isNetworkAvailable()){
            Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(ProfileDetails_2.this, NoConnection.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
            return;
        }
        // A stored theme of "0" is the default for a missing value and sends the user to
        // SelectTheme first; any value other than "light" or "dark" falls through the switch and
        // keeps the manifest theme.
        String theme = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("theme", "0");
        if(theme.equals("0")){
            startActivity(new Intent(ProfileDetails_2.this, SelectTheme.class));
            finish();
            return;
        }else{
            switch(theme){
                case "light":
                    setTheme(R.style.Light_NoActionBar);
                    break;
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;
            }
        }
        setContentView(R.layout.activity_profile_2);


        mainLoading = findViewById(R.id.mainLoading);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        // The shimmer starts here and is stopped in getFeed's response handler.
        mShimmerViewContainer.startShimmer();
        privacy = findViewById(R.id.privacy);

        back = findViewById(R.id.back);
        backImage = findViewById(R.id.backImage);
        feed = findViewById(R.id.feed);
        ll = findViewById(R.id.ll);

        id = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("id", "0");
        stop_ad = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("stop_ad", "N");
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("show_abutton", "N");


        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        privacy.setTypeface(typeface);
        back.setTypeface(typeface);
        feed.setTypeface(typeface);
        // INVISIBLE rather than GONE keeps the header's space in the layout until the feed
        // arrives.
        feed.setVisibility(View.INVISIBLE);
        rViewRead =  findViewById(R.id.rViewRead);
        // The menu row scrolls sideways; the list below uses a default vertical manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ProfileDetails_2.this,LinearLayoutManager.HORIZONTAL,false);
        rViewRead.setLayoutManager(linearLayoutManager);
        rViewRead.setHasFixedSize(false);
        // Nested scrolling is turned off, so this list does not take part in nested scrolling with
        // a scrolling parent.
        rViewRead.setNestedScrollingEnabled(false);
        menuItems = new ArrayList<>();
        quoteList = new ArrayList<>();

        // These labels are matched by position: FeedAdapter picks each icon by index, and
        // ViewHolder1 dispatches clicks by indexes 0 to 5. Reordering or inserting an entry means
        // changing both switches.
        menuItems.add("Write");
        menuItems.add("Drafts");
        menuItems.add("Themes");
        menuItems.add("Refer");
        menuItems.add("Search");
        menuItems.add("More");
        final FeedAdapter feedAdapter = new FeedAdapter(menuItems);
        rViewRead.setAdapter(feedAdapter);

        feedRead = findViewById(R.id.feedRead);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(ProfileDetails_2.this);
        feedRead.setLayoutManager(linearLayoutManager1);
        feedRead.setHasFixedSize(false);
        feedRead.setNestedScrollingEnabled(false);
        feedItems = new ArrayList<>();
        // The request runs asynchronously, and Retrofit on Android delivers its callbacks on the
        // main thread, so the handlers can touch views directly.
        getFeed();

        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        if (stop_ad.equals("N")) {
            adContainerView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadBanner();
                        }
                    });
        }

        // Connectivity is checked again on each tap; unlike in onCreate, this activity stays open
        // behind NoConnection.
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ProfileDetails_2.this, NoConnection.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }else {

                    startActivity(new Intent(ProfileDetails_2.this, Privacy.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        });
        // Both back controls go through onBackPressed, so they get the same slide animation as the
        // system back button.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The view is added to the container and given its size before loadAd, because the ads SDK
     * needs the size set before a load. This method runs from the posted runnable, after the
     * container is attached.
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
     * The width comes from the whole display rather than from the container. Pixels are converted
     * to dp and truncated, for example 1080 px at density 2.75 gives 392.7, which becomes 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * The ad is paused before super.onPause and resumed after super.onResume, so it only runs
     * while the activity is in the foreground.
     */
    @Override
    public void onPause() {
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

    /**
     * The ad is destroyed before the activity is torn down; the null check covers runs where no
     * banner was created.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sends the user id and the toggle value; the success and failure callbacks are both empty, so
     * the outcome is never shown.
     */
    private void saveToggle(final String toggle) {
        InterfaceOnlineData anInterface1 = APIClient.getClient().create(InterfaceOnlineData.class);
        retrofit2.Call<Void> gr = anInterface1.mts_saveauthortoggle(id, toggle);
        gr.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {

            }

            @Override
            public void onFailure(retrofit2.Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the public feed. When the call fails at the HTTP level, Retrofit returns a null body,
     * and that is handled the same way as an empty reply.
     */
    private void getFeed() {
        InterfaceOnlineData anInterface1 = APIClient.getClient().create(InterfaceOnlineData.class);
        retrofit2.Call<List<FeedInstance>> gr = anInterface1.mts_getfeed();
        gr.enqueue(new Callback<List<FeedInstance>>() {
            @Override
            public void onResponse(retrofit2.Call<List<FeedInstance>> call, Response<List<FeedInstance>> response) {

                List<FeedInstance> returnedFeed = response.body();
                // The shared list is cleared before the body is checked, so a null body leaves it
                // empty.
                feedItems.clear();
                if (returnedFeed == null) {
                    // On a null body, a fresh vertical layout manager replaces the current one and
                    // a toast is shown; the adapter itself is left untouched.
                    LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(ProfileDetails_2.this);
                    feedRead.setLayoutManager(linearLayoutManager1);
                    feedRead.setHasFixedSize(false);
                    showToast("No stories found");
                } else {
                    ll.setVisibility(View.VISIBLE);
                    feedItems.addAll(returnedFeed);
                    // A new adapter with draft set to false is built on every successful load, so
                    // the feed card layout is used.
                    adapter = new FeedAdapter2(feedItems, false, ProfileDetails_2.this);
                    feedRead.setAdapter(adapter);
                    feed.setVisibility(View.VISIBLE);
                }
                // These two lines run for both branches, ending the loading state whether or not
                // stories came back.
                mainLoading.setVisibility(View.GONE);
                mShimmerViewContainer.stopShimmer();
            }

            @Override
            public void onFailure(retrofit2.Call<List<FeedInstance>> call, Throwable t) {
                // On a network failure this opens NoServer without finishing this activity, and
                // the loading overlay stays up.
                startActivity(new Intent(ProfileDetails_2.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Fetches the drafts for the stored id and rebuilds the shared list with RefDraft items.
     */
    private void getDraft() {
        InterfaceOnlineData anInterface1 = APIClient.getClient().create(InterfaceOnlineData.class);
        retrofit2.Call<List<RefDraft>> gr = anInterface1.mts_getdraft(id);
        gr.enqueue(new Callback<List<RefDraft>>() {
            @Override
            public void onResponse(retrofit2.Call<List<RefDraft>> call, Response<List<RefDraft>> response) {

                List<RefDraft> returnedDrafts = response.body();
                feedItems.clear();
                if (returnedDrafts == null) {
                    showToast("No drafts found");
                    // When there are no drafts, the whole list area is hidden rather than showing
                    // an empty list.
                    ll.setVisibility(View.GONE);
                } else {
                    // The header is switched to "Drafts" only on success; a failed load leaves the
                    // header text as it was.
                    feed.setText("Drafts");
                    ll.setVisibility(View.VISIBLE);
                    feedItems.addAll(returnedDrafts);
                    // Passing true makes the adapter inflate draft cards and cast each item to
                    // RefDraft.
                    FeedAdapter2 adapter2 = new FeedAdapter2(feedItems, true, ProfileDetails_2.this);
                    feedRead.setAdapter(adapter2);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<RefDraft>> call, Throwable t) {
                // Like getFeed, a network failure opens NoServer and keeps this activity open.
                startActivity(new Intent(ProfileDetails_2.this, NoServer.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Adapter for the fixed menu row, with one card layout; firstHolder ends up pointing at
     * whichever holder was created last.
     */
    public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> feedItems;
        private ViewHolder1 firstHolder;
        SpannableString spannableString;
        FeedAdapter(List<String> eventItems) {
            this.feedItems = eventItems;
        }
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View first = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_menu, viewGroup, false);
            firstHolder =  new ViewHolder1(first, feedItems);
            return firstHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ViewHolder1 holder= (ViewHolder1)viewHolder;
            holder.feedContent.setText(feedItems.get(i));
            // Positions 2 and 5 get the launcher icon with no tint; a recycled holder's tint is
            // cleared.
            switch (i){
                // Each tinted case sets a new drawable and an SRC_IN filter, which keeps the
                // icon's shape from its alpha and replaces its colour with the theme-resolved
                // colour.
                case 0:
                    holder.feedImage.setImageDrawable(ContextCompat.getDrawable(ProfileDetails_2.this,R.mipmap.write));
                    holder.feedImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.pink, getTheme()), PorterDuff.Mode.SRC_IN);
                    break;
                case 1:
                    holder.feedImage.setImageDrawable(ContextCompat.getDrawable(ProfileDetails_2.this,R.mipmap.draft));
                    holder.feedImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.blue, getTheme()), PorterDuff.Mode.SRC_IN);
                    break;
                case 3:
                    holder.feedImage.setImageDrawable(ContextCompat.getDrawable(ProfileDetails_2.this,R.mipmap.refer));
                    holder.feedImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()), PorterDuff.Mode.SRC_IN);
                    break;
                case 4:
                    holder.feedImage.setImageDrawable(ContextCompat.getDrawable(ProfileDetails_2.this,R.mipmap.search));
                    holder.feedImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.yellow, getTheme()), PorterDuff.Mode.SRC_IN);
                    break;
                case 5:
                    holder.feedImage.setImageResource(R.mipmap.ic_launcher_round);
                    holder.feedImage.clearColorFilter();
                    break;
                case 2:
                    holder.feedImage.setImageResource(R.mipmap.ic_launcher_round);
                    holder.feedImage.clearColorFilter();
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return feedItems.size();
        }
    }
    /**
     * Serves both the feed and the draft list. The check flag fixes both the layout at creation
     * and the cast at binding, so items must all be FeedInstance when it is false and all RefDraft
     * when it is true.
     */
    public class FeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> feedItems;
        SpannableString spannableString;
        boolean check = false;
        Context mcontext;
        private static final String FB_NATIVE_AD_ID =
                "YOUR_FB_NATIVE_AD_PLACEMENT_ID";
        private final int ITEM_TYPE_DATA = 0;
        private final int ITEM_TYPE_AD = 1;
        private final int AD_POSITION = 1; // 2nd item position
        private final int AD_POSITION_EVERY_COUNT = 5;
        FeedAdapter2(List<Object> eventItems,boolean draft, Context context) {
            this.feedItems = eventItems;
            this.check = draft;
            this.mcontext = context;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if(check){
                View data = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_draft,
                        viewGroup, false);
                return new ViewHolder3(data,feedItems);
            }else{
                View data = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_feed,
                        viewGroup, false);
                return new ViewHolder2(data, feedItems);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (check) {
                // Draft rows show only the title and content; the tap handling lives in
                // ViewHolder3.
                RefDraft p = (RefDraft) feedItems.get(i);
                ViewHolder3 holder = (ViewHolder3) viewHolder;
                holder.title.setText(p.title);
                holder.content.setText(p.content);
            }else{
                if(viewHolder instanceof ViewHolder2) {
                    ViewHolder2 holder = (ViewHolder2) viewHolder;
                    FeedInstance p = (FeedInstance) feedItems.get(i);

                    // A title of "0" means there is no title to append. For example, username
                    // "Ann", content " liked " and title "Rain" give "Ann liked Rain", with bold
                    // spans over 0 to 3 and 10 to 14.
                    if (p.title.equals("0")) {
                        spannableString = new SpannableString(p.username + p.content);
                        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, p.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString = new SpannableString(p.username + p.content + p.title);
                        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, p.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The end offsets are exclusive and are measured on the concatenated text,
                        // so the title span starts right after the content.
                        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), (p.username + p.content).length(), (p.username + p.content + p.title).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.content.setText(spannableString);
                    holder.feeddate.setText(p.dt);
                    // The icon and tint are picked by the item's type string. Any other type gets
                    // the launcher icon with the tint cleared, so a recycled row does not keep an
                    // earlier colour.
                    switch (p.type) {
                        case "Comment Story":
                            holder.image.setImageResource(R.mipmap.comment);
                            holder.image.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()), PorterDuff.Mode.SRC_IN);
                            break;
                        case "Like Story":
                            holder.image.setImageResource(R.mipmap.love);
                            holder.image.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.pink, getTheme()), PorterDuff.Mode.SRC_IN);
                            break;
                        case "New User":
                            holder.image.setImageResource(R.mipmap.profile_2);
                            holder.image.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.blue, getTheme()), PorterDuff.Mode.SRC_IN);
                            break;
                        case "New Story":
                            holder.image.setImageResource(R.mipmap.write);
                            holder.image.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.yellow2, getTheme()), PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            holder.image.setImageResource(R.mipmap.ic_launcher_round);
                            holder.image.clearColorFilter();
                            break;

                    }
                }
            }
        }
        @Override
        public int getItemCount() {
            return feedItems.size();
        }

    }

    /**
     * Holds the container view found under R.id.adContainer in the inflated row.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout nativeAdContainer;

        NativeAdViewHolder(View v)
        {
            super(v);
            nativeAdContainer = v.findViewById(R.id.adContainer);
        }
    }

    /**
     * The click listener reads the bound position at tap time; a holder that is not bound gives
     * NO_POSITION, which matches none of the cases.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView feedContent;

        ImageView feedImage;
        ViewHolder1(View itemView, final List<String> feedItems) {
            super(itemView);
            feedContent = itemView.findViewById(R.id.feedContent);
            feedImage = itemView.findViewById(R.id.feedImage);
            feedContent.setTypeface(typeface);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (getBindingAdapterPosition()){
                        case 0:
                            Intent i = new Intent(ProfileDetails_2.this,
                                    Compose.class);
                            // Compose gets sid "0" here, while draft cards pass the draft's own
                            // sid under the same key.
                            i.putExtra("sid","0");
                            startActivity(i);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                        case 1:
                            // Toggles the list below between drafts and the feed
                            if (feedContent.getText().equals("Drafts")) {
                                // The label shows the list the next tap will switch to. Here
                                // drafts load, and getDraft sets the header to "Drafts" once they
                                // arrive; the else branch resets the header at once and reloads
                                // the feed.
                                feedContent.setText("Feed");
                                getDraft();
                            } else {
                                feed.setText("Feed");
                                feedContent.setText("Drafts");
                                getFeed();
                            }
                            break;
                        case 2:
                            startActivity(new Intent(ProfileDetails_2.this, SelectTheme.class));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                        case 3:
                            // The referral code falls back to "0" when none is stored, and that
                            // value is shared as-is.
                            String ref_code = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                                    .getString("ref_code","0");
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Untold Story Android App");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey please try UNTOLD STORY Android app, " +
                                    "download the app at https://play.google.com/store/apps/details?id=com.dorderix.mythoughtsandstories." +
                                    " Use my referral code "+ref_code);
                            // The chooser lets the user pick the sharing app each time instead of
                            // using a default.
                            startActivity(Intent.createChooser(sendIntent, "Share via"));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                        case 4:
                            startActivity(new Intent(ProfileDetails_2.this, Search.class));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                        case 5:
                            // Opens the link with ACTION_VIEW in whichever app handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                    }

                }
            });

        }
    }
    /**
     * Feed row holder; a tap opens ViewStory for the row's story.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private TextView content, feeddate;
        private ImageView image;

        ViewHolder2(View itemView, final List<Object> feedItems) {
            super(itemView);
            content= itemView.findViewById(R.id.feedContent);
            feeddate = itemView.findViewById(R.id.feeddate);
            content.setTypeface(typeface);
            feeddate.setTypeface(typeface);
            image = itemView.findViewById(R.id.feedImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The intent is built for every tap, but it is only started when the row
                    // points at a story whose id is not "0", so such entries do nothing when
                    // tapped.
                    Intent i = new Intent(v.getContext(), ViewStory.class);
                    FeedInstance f = (FeedInstance) feedItems.get(getBindingAdapterPosition());
                    i.putExtra("sid",f.storyid);
                    if(!f.storyid.equals("0")) {
                        v.getContext().startActivity(i);
                        // The slide animation belongs to this activity even though the start goes
                        // through the view's context.
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                }
            });

        }
    }
    /**
     * Draft row holder: tapping the card opens Compose with the draft's sid, and the menu icon
     * opens an edit and delete dialog.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private TextView title, content, edit, delete;
        private ImageView cardMenu;

        ViewHolder3(View itemView, final List<Object> feedItems) {
            super(itemView);
            title= itemView.findViewById(R.id.draftHeading);
            content = itemView.findViewById(R.id.draftContent);
            cardMenu = itemView.findViewById(R.id.cardMenu);
            title.setTypeface(typeface);
            content.setTypeface(typeface);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(ProfileDetails_2.this, Compose.class);
                    RefDraft f = (RefDraft) feedItems.get(getBindingAdapterPosition());
                    i.putExtra("sid",f.sid);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });
            cardMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup view is inflated on every tap, and the edit and delete fields
                    // are pointed at that popup's views each time.
                    View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_layout, null);
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileDetails_2.this);
                    dialogBuilder.setView(popupView);
                    edit = popupView.findViewById(R.id.dialogEdit);
                    delete = popupView.findViewById(R.id.dialogDelete);
                    edit.setTypeface(typeface);
                    delete.setTypeface(typeface);
                    final AlertDialog alertDialogAndroid = dialogBuilder.create();
                    // Edit repeats the card tap; the dialog is not dismissed first and stays open
                    // behind Compose.
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ProfileDetails_2.this, Compose.class);
                            RefDraft f = (RefDraft) feedItems.get(getBindingAdapterPosition());
                            i.putExtra("sid",f.sid);
                            startActivity(i);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sid string is parsed to an int, so a non-numeric sid throws
                            // NumberFormatException here.
                            RefDraft d = (RefDraft) feedItems.get(getBindingAdapterPosition());
                            deleteDraft(getBindingAdapterPosition(),Integer.parseInt(d.sid));
                            // The dialog closes as soon as the request is queued, before the
                            // server replies.
                            alertDialogAndroid.dismiss();
                        }
                    });
                    alertDialogAndroid.show();


                }
            });

        }
    }
    /**
     * Returns true when an active network exists and its state is anything but DISCONNECTED, so a
     * network that is still connecting counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED;
    }
    private void showToast(String msg){
        Toast.makeText(ProfileDetails_2.this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * The animation override comes after super, so it applies to the finishing transition.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Sends the user id and the numeric draft sid. A reply counts as success only when the body is
     * non-null and does not contain "later"; then getDraft rebuilds the list. A null body, a body
     * containing "later" or a network failure all show "Try Later".
     */
    public void deleteDraft(int position, int sid) {
        InterfaceOnlineData anInterface1 = APIClient.getClient().create(InterfaceOnlineData.class);
        retrofit2.Call<String> gr = anInterface1.mts_deletestory(id, sid);
        gr.enqueue(new Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                String body = response.body();
                if(body != null && !body.contains("later")){
                    getDraft();
                    showToast("Deleted");
                }else{
                    showToast("Try Later");
                }

            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                showToast("Try Later");
            }
        });
    }
}
