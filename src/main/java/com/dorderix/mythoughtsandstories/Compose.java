/*
 * Lets the user write a story, pick a category chip, and either save it as a draft or submit it.
 * onCreate sends the user to NoConnection when offline, or to SelectTheme when no theme is stored.
 * Otherwise it applies the theme, reads the sid extra and starts two async loads: the category
 * list, which builds the chips, and, for a non-zero sid, the draft's title and content. Both
 * buttons fill the shared map with the user id, latestId, the trimmed text, a Yes/No flag and the
 * category, then post it through saveDraft. A numeric reply from saveDraft replaces latestId, so
 * later saves send the new id.
 */
package com.dorderix.mythoughtsandstories;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Compose extends AppCompatActivity {
    /**
     * User id from preferences, "0" when none is stored; sent with every draft request and draft
     * load.
     */
    String id;
    TextView submit;
    EditText editContent,editTitle;
    String title, content;
    String sid;
    TextView selectCategory;
    TextView saveDraft;

    List<RefCategory> category;
    ArrayAdapter<String> adapter1;
    /**
     * "0" means no category is chosen. Otherwise it holds a chip's text, which is posted as the
     * category.
     */
    String selectedCategory = "0";
    /**
     * Cleared and refilled by each button before saveDraft sends it.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * 0 for draft and 1 for submit. saveDraft's callback reads it to decide whether to move on to
     * Single_Page_Home.
     */
    Integer type;
    Typeface typeface;

    ChipGroup filter_chip_group;
    /**
     * Sent as sid. It starts as the parsed extra and is replaced by a numeric server reply after a
     * save.
     */
    Integer latestId;
    String storyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only takes effect later, so each hand-off below returns at once.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Compose.this, NoConnection.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
            return;
        }

        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // A missing theme reads as "0" and sends the user off to pick one. Any value other than
        // light or dark keeps the default theme.
        String theme = pref.getString("theme", "0");
        if (theme.equals("0")) {
            Intent intent = new Intent(Compose.this, SelectTheme.class);
            startActivity(intent);
            finish();
            return;
        } else {
            // setTheme has to run before setContentView below for the inflated views to pick up
            // the style.
            switch (theme) {
                case "light":
                    setTheme(R.style.Light_NoActionBar);
                    break;
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;
            }
        }

        setContentView(R.layout.activity_compose);

        selectCategory = findViewById(R.id.selectCategory);
        saveDraft = findViewById(R.id.saveDraft);
        submit = findViewById(R.id.submit);
        editTitle = findViewById(R.id.editTitle);
        editContent = findViewById(R.id.editContent);

        // Loaded once and reused later by addChips for every chip.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        editTitle.setTypeface(typeface);
        editContent.setTypeface(typeface);
        saveDraft.setTypeface(typeface);
        submit.setTypeface(typeface);
        selectCategory.setTypeface(typeface);

        filter_chip_group = findViewById(R.id.filter_chip_group);

        id = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("id", "0");

        // Callers must pass an sid extra. "0" starts a new story; any other value must parse as an
        // int.
        sid = getIntent().getExtras().getString("sid");
        category = new ArrayList<>();
        // Chips appear only when this request answers, so selectedCategory stays "0" until a chip
        // is tapped.
        getCategory();

        // Both branches parse sid, but only a non-zero id also loads the draft. For example, sid
        // "12" sets latestId to 12 and fetches draft 12.
        if (sid.equals("0")) {
            latestId = Integer.parseInt(sid);
        } else {
            latestId = Integer.parseInt(sid);
            getDraft();
        }

        saveDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = editTitle.getText().toString().trim();
                content = editContent.getText().toString().trim();
                type = 0;
                // A draft needs a chosen category plus a title and content of at least 6
                // characters after trimming. A 5-letter title is rejected.
                if (selectedCategory.equals("0") || title.length() <= 5 || content.length() <= 5) {
                    showToast("Select Category/Title(minimum length 6)\nContent (minimum length 6)");
                } else {
                    map.clear();
                    map.put("id", id);
                    map.put("sid", latestId.toString());
                    map.put("title", title);
                    map.put("content", content);
                    // A draft sends type "Yes"; submit sends "No".
                    map.put("type", "Yes");
                    map.put("category", selectedCategory);
                    saveDraft();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = editTitle.getText().toString().trim();
                content = editContent.getText().toString().trim();
                type = 1;
                // Submit needs trimmed content longer than 200 characters: 201 passes and 200
                // fails. The title rule is the same as for drafts.
                if (selectedCategory.equals("0") || title.length() <= 5 || content.length() <= 200) {
                    showToast("Select Category/Title(minimum length 6)\nContent (minimum length 200)");
                } else {
                    map.clear();
                    map.put("id", id);
                    map.put("sid", latestId.toString());
                    map.put("title", title);
                    map.put("content", content);
                    map.put("type", "No");
                    map.put("category", selectedCategory);
                    saveDraft();
                }
            }
        });
    }

    //get category list
    private void getCategory() {
        InterfaceOnlineData onlineData = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<RefCategory>> call = onlineData.mts_getcategory();
        call.enqueue(new Callback<List<RefCategory>>() {
            @Override
            public void onResponse(Call<List<RefCategory>> call, Response<List<RefCategory>> response) {
                List<RefCategory> online_result = response.body();
                if (online_result != null) {
                    for (RefCategory category1 : online_result) {
                        // The "All" entry is dropped, so no chip offers it as a story's category.
                        if (!category1.category.equals("All")) {
                            category.add(category1);
                        }

                    }
                    // Retrofit runs Android callbacks on the main thread, so chips can be added to
                    // the view here.
                    addChips(category);
                }
            }

            @Override
            public void onFailure(Call<List<RefCategory>> call, Throwable t) {
                // Opens NoServer without finishing this screen, so it stays underneath.
                Intent intent = new Intent(Compose.this, NoServer.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            }
        });
    }

    private void getDraft() {
        InterfaceOnlineData onlineData = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<List<RefDraft>> call = onlineData.mts_getdraft(id, latestId, "C");
        call.enqueue(new Callback<List<RefDraft>>() {
            @Override
            public void onResponse(Call<List<RefDraft>> call, Response<List<RefDraft>> response) {
                List<RefDraft> result = response.body();
                // A null body or an empty list (no such draft) leaves the fields empty.
                if (result != null && !result.isEmpty()) {
                    editTitle.setText(result.get(0).title);
                    // Each <br /> in the reply becomes a newline again for editing.
                    editContent.setText(result.get(0).content.replace("<br />", "\n"));
                }
            }

            @Override
            public void onFailure(Call<List<RefDraft>> call, Throwable t) {
                Intent intent = new Intent(Compose.this, NoServer.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            }
        });
    }

    private void saveDraft() {
        InterfaceOnlineData apiService = APIClient.getClient().create(InterfaceOnlineData.class);
        Call<String> call = apiService.mts_savedraft(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                // A null body or a reply containing "later" counts as a failed save. A "Done"
                // reply keeps latestId; any other reply is parsed as the new id, so "37" makes
                // later saves send sid 37.
                if (result != null && !result.contains("later")) {
                    if (!result.contains("Done")) {
                        latestId = Integer.parseInt(result);
                    }
                    showToast("Saved");
                    // Only submit moves on to Single_Page_Home; after a draft save the editor
                    // stays open.
                    if (type == 1) {
                        Intent intent = new Intent(Compose.this, Single_Page_Home.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                } else {
                    showToast("Try Later");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Intent intent = new Intent(Compose.this, NoServer.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Counts as connected unless there is no active network or its state is DISCONNECTED.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED;
    }

    public void addChips(List<RefCategory> cat) {
        // Removes duplicates through a HashSet, which depends on RefCategory's equals and
        // hashCode, and rewrites the caller's list in place. The sort afterwards restores a name
        // order that the set loses.
        HashSet<RefCategory> hashSet = new HashSet<RefCategory>(cat);
        cat.clear();
        cat.addAll(hashSet);
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
        Collections.sort(cat, new Comparator<RefCategory>() { //sort on ASCE
            @Override
            public int compare(RefCategory o1, RefCategory o2) {
                return o1.category.compareTo(o2.category);
            }
        });

        for (int i = 0; i < cat.size(); i++) {
            final Chip chip = new Chip(this);
            // setPadding takes these values as pixels.
            int paddingDp = 10;
            int paddingtop = 5;
            chip.setText(cat.get(i).category);
            chip.setPadding(paddingDp, paddingtop, paddingDp, paddingtop);
            chip.setCheckable(true);
            chip.setTypeface(typeface);
            chip.setChipEndPadding(10);
            filter_chip_group.addView(chip);

            // Each click overwrites selectedCategory with this chip's text, or with "0" if the
            // click unchecked it, so the last tapped chip decides.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chip.isChecked()) {
                        selectedCategory = chip.getText().toString();
                        Log.i(" ### ", selectedCategory);
                    } else {
                        selectedCategory = "0";
                        Log.i(" ### ", " null");
                    }
                }
            });
        }

    }

    private void showToast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super so it applies to this activity's exit.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }
}
