/*
 * Searchable list of stories fetched from the server. onCreate first checks the stored theme,
 * sending the user to SelectTheme when none is set. Otherwise it applies the theme, starts the
 * story request, and wires a SearchView whose text changes feed ReadAdapter's filter. A successful
 * response fills searchStory and creates the adapter over that same list. The filter then narrows
 * what filterList shows, and tapping a card opens ViewStory with the story's id. The adapter stays
 * null until the first non-null response, so typing before then does nothing.
 */
package com.dorderix.mythoughtsandstories;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Search extends AppCompatActivity {

    /**
     * Null until getStory receives a non-null body; the query listener depends on that check.
     */
    ReadAdapter adapter;
    private RecyclerView rViewSearch;
    /**
     * Shared with the adapter as its full, unfiltered list, so getStory's clear and addAll change
     * the adapter's source directly.
     */
    private List<DraftStory> searchStory;
    /**
     * Stored user id, or "0" when none is saved; it is sent with the story request.
     */
    String id;
    Typeface typeface;
    TextView back;
    ImageView backImage;
    int primaryColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        String get_theme = settings.getString("theme", "0");
        // "0" means no theme was ever chosen; the theme picker opens and this activity finishes.
        if(get_theme.equals("0"))
        {
            startActivity(new Intent(Search.this, SelectTheme.class));
            Search.this.finish();
            return;
        }
        else {

            // Apply activity theme
            switch (get_theme) {
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;

                case "light":
                    setTheme(R.style.Light_NoActionBar);
                    break;
            }
        }

        // setTheme above must run before setContentView so the layout inflates with that theme's
        // attributes; a stored value other than "dark" or "light" leaves the manifest theme in
        // place.
        setContentView(R.layout.activity_search);

        //Status color
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so typedValue.data holds the final colour from the
        // theme just applied.
        Search.this.getTheme().resolveAttribute(R.attr.searchBackground, typedValue, true);
        int statusColor = typedValue.data;
        // apply to the status bar
        getWindow().setStatusBarColor(statusColor);

        id = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getString("id", "0");

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");

        // The request is only enqueued here. Its callback runs on the main thread after onCreate
        // returns, by which time rViewSearch and searchStory below have been assigned.
        getStory(); //load stories from server

        rViewSearch = findViewById(R.id.rViewSearch);
        back = findViewById(R.id.back);
        backImage = findViewById(R.id.backImage);

        back.setTypeface(typeface);

        //ICON COLOR
        TypedValue typedValue2 = new TypedValue();
        Search.this.getTheme().resolveAttribute(R.attr.textColor, typedValue2, true);
        primaryColor = typedValue2.data;

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchString = findViewById(R.id.searchString);
        // Links this SearchView to the activity's searchable configuration held by the system
        // search service.
        searchString.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        //Filter on story list view
        searchString.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action;
                // filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter only exists once stories have been loaded
                if (adapter != null) {
                    // Example: typing "Lo" runs the filter for "lo" against the current full list.
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        searchString.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tapping the collapsed widget itself expands the text field.
                searchString.setIconified(false);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rViewSearch.setLayoutManager(llm);
        rViewSearch.setHasFixedSize(false);
        rViewSearch.setNestedScrollingEnabled(false);

        searchStory = new ArrayList<DraftStory>();

        // The text and the arrow both route through onBackPressed, so both leave with the same
        // slide animation.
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
     * Fetches the stories for id. A non-null body replaces searchStory's contents and installs a
     * new adapter. A null body only shows a toast and leaves any existing adapter alone, and a
     * failed call opens NoServer.
     */
    private void getStory(){
        Call<List<DraftStory>> call = APIClient.getClient().create(InterfaceOnlineData.class).mts_getstories(id);
        call.enqueue(new Callback<List<DraftStory>>() {
            @Override
            public void onResponse(Call<List<DraftStory>> call, Response<List<DraftStory>> response) {
                List<DraftStory> stories = response.body();
                // Clearing first means a repeated response replaces the list instead of appending
                // a second copy.
                searchStory.clear();

                // Retrofit gives a null body for a non-successful HTTP response as well as for an
                // empty result.
                if (stories == null) {

                    LinearLayoutManager llm = new LinearLayoutManager(Search.this);
                    rViewSearch.setLayoutManager(llm);
                    rViewSearch.setHasFixedSize(false);
                    showToast("No stories found");
                } else {
                    searchStory.addAll(stories);
                    // The adapter receives searchStory itself, not a copy, as both its full list
                    // and its first shown list.
                    adapter = new ReadAdapter(searchStory);
                    rViewSearch.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<List<DraftStory>> call, Throwable t) {
                // Runs on network or conversion errors; this activity is not finished, so it stays
                // in the back stack under NoServer.
                Intent i = new Intent(Search.this, NoServer.class);
                startActivity(i);
                Search.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);            }
        });
    }

    private void showToast(String s)
    {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed()
    {
        // The slide transition is set right after the default back handling, and finish ends the
        // activity explicitly.
        super.onBackPressed();

        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

        finish();
    }

    //adapter for recyclerview
    public class ReadAdapter extends RecyclerView.Adapter<ViewHolder1> implements Filterable {
        /**
         * readStory is the full list and filterList is what is shown; both start as the same list
         * until a filter publishes.
         */
        private List<DraftStory> readStory;
        private List<DraftStory> filterList;
        private ViewHolder1 pvh;
        private Filter filter;

        ReadAdapter(List<DraftStory> readStory)
        {
            this.readStory = readStory;
            this.filterList = readStory;
        }

        @Override
        public Filter getFilter()
        {
            // One filter for the adapter, so a newer query cancels an older one still pending.
            if (filter == null) filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Lowercasing both query and fields makes the match case-insensitive: "LOVE"
                    // matches category "Love".
                    String charString = charSequence.toString().toLowerCase();
                    List<DraftStory> filteredList = new ArrayList<>();
                    if (charString.isEmpty()) {
                        // An empty query shows the whole list again, as that same list object.
                        filteredList = readStory;
                    }
                    else {
                        // Scans every story on each keystroke, keeping server order; author,
                        // category, content and title must each be non-null here.
                        for (DraftStory row : readStory) {

                            // match on author, category, content or title
                            if (row.author.toLowerCase().contains(charString) || row.category.toLowerCase().contains(charString)
                                    ||row.content.toLowerCase().contains(charString)||row.title.toLowerCase().contains(charString)) {
                                filteredList.add(row);
                            }
                        }

                        //Removing duplicates in the story, keeping the server's order
                        LinkedHashSet hs = new LinkedHashSet(filteredList);
                        // Each row is added at most once per pass, so the set only drops rows that
                        // compare equal under DraftStory's equals.
                        filteredList.clear();

                        filteredList.addAll(hs);
                    }

                    // This runs on the filter's worker thread: the adapter's filterList changes
                    // only in publishResults, on the main thread.
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because values is either a new ArrayList or readStory, which
                    // is searchStory, also an ArrayList; every row is then rebound.
                    filterList = (ArrayList<DraftStory>)filterResults.values;
                    notifyDataSetChanged();
                }
            };
            return filter;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public ViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_posts, viewGroup, false);
            // Inflates one card_posts row; the holder constructor applies the typeface once per
            // created view, not per bind.
            pvh = new ViewHolder1(v,filterList);
            return pvh;
        }


        @Override
        public void onBindViewHolder(final ViewHolder1 viewHolder, int i) {
            // The holder's position indexes filterList, which publishResults may have replaced
            // since the last bind.
            viewHolder.title.setText(filterList.get(viewHolder.getBindingAdapterPosition()).title);
            viewHolder.content.setText(filterList.get(viewHolder.getBindingAdapterPosition()).content);
            viewHolder.createdTime.setText(filterList.get(viewHolder.getBindingAdapterPosition()).created);

            //category icons
            switch (filterList.get(viewHolder.getBindingAdapterPosition()).category)
            {
                case "Love": viewHolder.categoryImage.setImageResource(R.mipmap.love);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.pink, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "Crush": viewHolder.categoryImage.setImageResource(R.mipmap.crush);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.blue, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "Other": viewHolder.categoryImage.setImageResource(R.mipmap.other);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "For Kids": viewHolder.categoryImage.setImageResource(R.mipmap.kid);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.violet, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "Fiction": viewHolder.categoryImage.setImageResource(R.mipmap.fiction);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.purple, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "At Work": viewHolder.categoryImage.setImageResource(R.mipmap.work);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "Family": viewHolder.categoryImage.setImageResource(R.mipmap.family);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.yellow, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case "Friend": viewHolder.categoryImage.setImageResource(R.mipmap.friend);
                    viewHolder.categoryImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.green2, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    viewHolder.categoryImage.setImageResource(R.mipmap.ic_launcher);
                    break;
            }
            viewHolder.cv.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent i = new Intent(view.getContext(), ViewStory.class);
                            // The position is read at click time, so it indexes the current
                            // filterList; ViewStory receives the storyId under "sid".
                            i.putExtra("sid", filterList.get(viewHolder.getBindingAdapterPosition()).storyId);
                            view.getContext().startActivity(i);
                            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            // Follows filterList, so the count shrinks and grows with the active filter.
            return filterList.size();
        }
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {

        private CardView cv;
        private TextView title;//story title
        private TextView content;//story Content
        private TextView createdTime;
        private TextView shareStory;
        ImageView categoryImage;

        ViewHolder1(View itemView, List<DraftStory> dStory) {
            super(itemView);

            cv = itemView.findViewById(R.id.cViewRead);
            title = itemView.findViewById(R.id.readHeading);
            content = itemView.findViewById(R.id.readContent);
            createdTime = itemView.findViewById(R.id.createdTime);
            categoryImage = itemView.findViewById(R.id.categoryImage);


            title.setTypeface(typeface,Typeface.BOLD);
            content.setTypeface(typeface);
            createdTime.setTypeface(typeface);

        }

    }

}
