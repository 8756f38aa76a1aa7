/*
 * Shows blog posts from a backend in a two-column grid and loads further pages as the user
 * scrolls. onCreate applies the saved theme, sets up the RecyclerView with GridSpacingDecoration
 * and an endless-scroll listener, and sends the first HttpGetTask. Each reply comes back through
 * onResponse, which parses the JSON array into BlogPost objects and appends them to the shared
 * posts list. The first reply with posts creates PostAdapter over that same list, and later
 * replies only notify it. Tapping a card opens ViewBlog with the post's url and id, and pressing
 * back shows an interstitial ad unless the "stop_ad" preference turns ads off.
 */
package com.dorderix.mythoughtsandstories;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogFeed extends AppCompatActivity implements ResponseListener{

    String baseUrl;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so appending here and calling notifyDataSetChanged
     * is enough to show each new page.
     */
    private List<Object> posts;
    PostAdapter adapter;

    private EndlessRecyclerViewScrollListener endlessScrollListener;

    Typeface typeface;
    TextView backButton;

    String adSetting;
    InterstitialAd interstitialAd;

    /**
     * Stays 0 until the first reply with posts has built the adapter, then becomes 1. It also
     * decides whether the empty-result toast appears.
     */
    private int adapterCreated = 0;


    //converts dp to pixels for the grid spacing
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension scales by screen density, so 10 dp at density 2.0 becomes 20 px after
        // rounding.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void showToast(String val){
        Toast.makeText(this, val, Toast.LENGTH_SHORT).show();
    }


    //after getting serverresponse
    @Override
    public void onResponse(String ServerRes,String Caller) {
        try{
            // "noserver" is a sentinel reply that sends the user to the NoServer screen instead of
            // being parsed.
            if (ServerRes.equals("noserver")){
                Intent servererror = new Intent(this, NoServer.class);
                startActivity(servererror);
                overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            else
            {
                // An array holding only "NA" means there are no posts. The toast appears only
                // before anything has loaded, so reaching the end of later pages stays silent.
                if (ServerRes.equals("[\"NA\"]")){
                    if (adapterCreated==0){
                        String noPostFound = "No posts found.";
                        showToast(noPostFound);
                    }
                }
                else {
                    // Wrapping the bare array in an object lets JSONObject read it, so
                    // [{"id":"7"}] becomes {"search":[{"id":"7"}]}. Fields missing from a post
                    // become empty strings through optString.
                    ServerRes = "{\"search\":"+ServerRes+"}";
                    JSONObject jsonObject = new JSONObject(ServerRes);
                    JSONArray myPost = jsonObject.optJSONArray("search");

                    for (int i = 0; i < myPost.length(); i++)
                    {
                        JSONObject postJson = myPost.getJSONObject(i);
                        BlogPost post = new BlogPost(postJson.optString("id"),postJson.optString("post_url"),
                                postJson.optString("post_name"),postJson.optString("post_photo"),
                                postJson.optString("view_count"));
                        posts.add(post);
                    }
                    // Only the first batch creates and attaches the adapter, because it keeps a
                    // reference to posts and later batches are already visible to it.
                    if (adapterCreated==0) {
                        adapter = new PostAdapter(posts);
                        recyclerView.setAdapter(adapter);
                        adapterCreated=1;
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        catch (Exception jsonException)
        {
            // A parse failure is only printed and the rest of the reply is dropped. Posts added
            // before the failure stay in the list.
            jsonException.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //screen theme
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        // The default "0" stands for no theme chosen yet.
        String theme = sharedPreferences.getString("theme","0");

        // With no saved theme the activity finishes and opens the theme picker, and sets up
        // nothing else.
        if (theme.equals("0")) {
            Intent stheme = new Intent(this, SelectTheme.class);
            startActivity(stheme);
            finish();
            return;
        }
        else {
            // Any other stored value leaves the theme from the manifest in place.
            switch (theme) {
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;
                case "light":
                    setTheme(R.style.Light_NoActionBar);
                    break;
            }
        }
        setContentView(R.layout.activity_blog_feed);
        //status bar color from the theme
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true this gives the final colour of mainBackground in the theme
        // just applied, so setTheme has to run before this line.
        getTheme().resolveAttribute(R.attr.mainBackground, typedValue, true);
        @ColorInt int color = typedValue.data;
        this.getWindow().setStatusBarColor(color);

        //from preference
        String memberId=sharedPreferences.getString("id", "0");

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");


        recyclerView = findViewById(R.id.rViewReadQ);


        backButton = findViewById(R.id.back);
        backButton.setTypeface(typeface);

        // The span count of 2 has to match the one passed to GridSpacingDecoration, or the column
        // maths there gives wrong offsets.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);


        // Add ItemDecoration
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(10), true));


        recyclerView.setHasFixedSize(false);


        //calling the backend
        baseUrl = System.getProperty("backend.url", "https://blog.example/") + "mts_getAllBlogs.php";
        // The first request has no page parameter. Later pages are requested by the scroll
        // listener below.
        new HttpGetTask(BlogFeed.this).execute(new String[] { baseUrl });


        //loads the next page when the list is scrolled further
        endlessScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener supplies the page number, which is appended as a query parameter,
                // for example "?page=2". Its results arrive in onResponse and are added to the
                // same list.
                new HttpGetTask(BlogFeed.this).execute(new String[] { baseUrl +"?page="+page});
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);

        posts = new ArrayList<>();



        //back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The default "N" means ads are shown. The interstitial is only loaded in that case, and
        // onKeyDown checks the same value before showing it.
        adSetting = sharedPreferences.getString("stop_ad","N");
        interstitialAd = new InterstitialAd(BlogFeed.this);

        if (adSetting.equals("N")) {
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }
    }

    //detecting backpress and showing ad
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (adSetting.equals("N")) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.i("TAG", "The interstitial wasn't loaded yet.");
                }
            }


        }
        // The key event still goes to the default handling, so back navigation goes ahead whether
        // or not the ad was ready.
        return super.onKeyDown(keyCode, event);
    }

    //adapter for the recyclerview
    public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private  List<Object> items ;

        public class PostViewHolder extends RecyclerView.ViewHolder {


            private TextView title;
            private ImageView photo;

            CardView card;


            PostViewHolder(View itemView, List<Object> items) {
                super(itemView);

                title = itemView.findViewById(R.id.user_name);
                //changing the typeface of the textview
                title.setTypeface(typeface, Typeface.BOLD);

                photo = itemView.findViewById(R.id.user_dp);
                card = itemView.findViewById(R.id.cViewFeed);




            }

        }

        PostAdapter(List<Object> items) {
            this.items = items;
        }



        @Override
        public int getItemCount() {
            return  items.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);


        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PostViewHolder story = (PostViewHolder) holder;
            // Each element is cast to BlogPost. onResponse only adds BlogPost objects to posts.
            final BlogPost post = (BlogPost) items.get(position);
            story.title.setText(post.name);



            // Picasso shows the placeholder until the photo arrives, which also covers the old
            // image left in a recycled holder.
            RequestCreator requestCreator = Picasso.get()
                    .load(post.photo);
            requestCreator.placeholder(R.drawable.classy_default);
            requestCreator.into(story.photo);


            // The listener is set again on every bind so that it captures the post now at this
            // position rather than one from an earlier bind.
            story.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent viewBlog = new Intent(BlogFeed.this, ViewBlog.class);
                    viewBlog.putExtra("burl",post.url);
                    viewBlog.putExtra("bid",post.id);
                    startActivity(viewBlog);
                    overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the list itself.
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.card_blog, parent, false);
            return new PostViewHolder(view, items);
        }



    }


    //for grid spacing
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * Gives each grid cell offsets so that gaps between columns and rows are even. With
         * includeEdge, the outer edges get the same full spacing as well.
         */
        private GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }



        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the position alone, which works only while every item fills
            // exactly one cell.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and column
                // 1 gets left 10 and right 20. The middle gap is 10+10=20, the same as each edge.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, while every row gets a bottom offset, so
                // each vertical gap is one spacing wide.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 10, and column 1 gets left 10 and
                // right 0. Rows after the first get a top offset of one spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
