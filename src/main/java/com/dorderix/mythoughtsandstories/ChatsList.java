/*
 * Shows the signed-in user's chat contacts as a grid of cards and lets the user open a chat, mute,
 * block, clear messages or set a local nickname for each contact. onCreate checks the network and
 * the stored theme, reads the user id, ad flag and saved nickname JSON from the "PREFERENCE"
 * shared preferences, sizes the grid and starts an HttpGetTask for the contact list. Every
 * HttpGetTask started here reports back through onResponse, which branches on the calling URL: a
 * list load rebuilds the chats list and adapter and fills in missing nickname entries, while a
 * mute, block or clear request triggers a fresh list load. ChatsAdapter reads the shared nicknames
 * list when binding cards and writes to it from the nickname dialog. SpacingDecoration gives the
 * grid cells even gutters.
 */
package com.dorderix.mythoughtsandstories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderix.mythoughtsandstories.chat.ActivityChat;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatsList extends AppCompatActivity implements ResponseListener {
    TextView logoText,chatText;
    Typeface typeface;
    RecyclerView chatsRecycler;
    List<Object> chats;
    String chatId;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    Boolean interstitialShown = false;
    String stopAds,nicknameJson;
    List<Nickname> nicknames;
    ChatsAdapter chatAdapter;
    EditText nicknameInput;

    /**
     * Converts density-independent pixels to whole pixels for the current display; for example 10
     * dp at density 2.0 gives 20 px, which is the grid spacing passed to SpacingDecoration.
     */
    private int dpToPx(int dp){
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics()));
    }

    //Cheking internet connection
    private boolean isNetworkAvailable() {
        // Counts the network as available when an active network exists and its state is anything
        // other than DISCONNECTED, so a network that is still CONNECTING also passes.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED;
    }

    //Toast method
    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every HttpGetTask started by this activity reports here, so the branch is picked from the
     * URL that was requested; the "noserver" response is checked first and wins whatever the URL
     * was.
     */
    @Override
    public void onResponse(String response, String callingUrl) {

        // Opens the NoServer screen without finishing this activity.
        if(response.equals("noserver")){
            Intent noserver = new Intent(this,NoServer.class);
            startActivity(noserver);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }else if(callingUrl.contains("mts_getchatlist")){
            try {
                // A response that is exactly a one-element array holding "NA" means the user has
                // no contacts; the chats list and the adapter are left untouched and only the
                // header becomes visible, with its text from the layout.
                if(response.equals("[\"NA\"]"))
                {
                    chatText.setVisibility(View.VISIBLE);
                    showToast("No users.");
                }else{
                    chatText.setText(R.string.nickname);
                    chatText.setVisibility(View.VISIBLE);
                    // Cleared before refilling so that a reload after a mute, block or clear
                    // replaces the cards rather than appending duplicates.
                    chats.clear();
                    // The server returns a bare JSON array, so it is wrapped as the value of a
                    // "read" key to parse it with JSONObject; a malformed response throws into the
                    // catch below and is only logged.
                    String jsonString = "{\"read\":" + response + "}";
                    JSONObject object = new JSONObject(jsonString);
                    JSONArray readArray = object.optJSONArray("read");
                    for (int i = 0; i < readArray.length(); i++) {
                        JSONObject readObject = readArray.getJSONObject(i);
                        // optString yields an empty string for a missing key, so each ChatItem
                        // receives strings rather than null for absent fields.
                        ChatItem chatItem = new ChatItem(
                                readObject.optString("uname"),
                                readObject.optString("unread"),
                                readObject.optString("muted"),
                                readObject.optString("blocked"),
                                readObject.optString("oauth_uid")
                        );
                        chats.add(chatItem);
                    }
                    //Recycler setup
                    chatAdapter = new ChatsAdapter(chats,this);
                    // A new adapter is built on each successful load over the same chats list
                    // object, so the adapter and the activity share one list.
                    chatsRecycler.setAdapter(chatAdapter);

                    // Adds an entry with the marker "Not available" for each loaded user who has
                    // none yet; both the card binding and the tap handler treat that marker as
                    // meaning no nickname. The double cast is unchecked and holds because this
                    // branch only adds ChatItem objects. For example, saved entries [alice:"Al"]
                    // and loaded users alice and bob append [bob:"Not available"].
                    for(ChatItem ci : (List<ChatItem>)(List<?>)chats){
                        Boolean exist = false;
                        for(Nickname nn : nicknames){
                            if(ci.uname.equals(nn.name)){
                                exist = true;
                                break;
                            }
                        }
                        if(exist==false){
                            nicknames.add(new Nickname(ci.uname,"Not available"));
                        }
                    }
                    // The whole list is saved back under the key onCreate reads, including entries
                    // for users missing from this load, so nicknames survive between visits.
                    String jsonNickName = new Gson().toJson(nicknames);
                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("nickNameString", jsonNickName).apply();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(callingUrl.contains("mts_getchatblist")){

        }else if(callingUrl.contains("mts_save_mbc")){
            // After a mute, block or clear request returns, the list is fetched again so the cards
            // pick up the new muted or blocked state and unread counts.
            showToast("Done");
            new HttpGetTask(ChatsList.this).execute(System.getProperty("backend.url", "https://www.chatservice.example/") + "mts_getchatlist.php/?id="+chatId);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network check comes before setContentView; when offline the activity finishes and
        // returns before any view or field is set up.
        if(!isNetworkAvailable()){
            Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
            Intent noConn = new Intent(ChatsList.this,NoConnection.class);
            startActivity(noConn);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            finish();
            return;
        }
        // The default "0" means no theme has been chosen, so the user is sent to SelectTheme and
        // this activity closes; a value other than "dark" or "light" keeps the default theme.
        // setTheme runs before setContentView so the inflated views use it.
        String themeSelected = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("theme", "0");
        if(themeSelected.equals("0")){
            Intent preference = new Intent(ChatsList.this,SelectTheme.class);
            startActivity(preference);
            finish();
            return;
        }else{
            switch (themeSelected){
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;
                case "light":
                    setTheme(R.style.Light_NoActionBar);
            }
        }
        setContentView(R.layout.activity_chats_list);
        // The id defaults to "0" and goes into request URLs unchanged.
        chatId = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("id", "0");
        // Ads are shown only while "stop_ad" is "N"; any other value hides the banner and skips
        // loading the interstitial.
        stopAds = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("stop_ad","N");
        nicknameJson = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("nickNameString","0");
        nicknames = new ArrayList<>();
        Gson gson = new Gson();
        Type nicknameListType = new TypeToken<List<Nickname>>(){}.getType();
        // A missing value ("0") or an empty array keeps the fresh empty ArrayList; anything else
        // replaces it with the Gson-parsed list.
        if(!nicknameJson.equals("0") && ! nicknameJson.equals("[]")){
            nicknames = gson.fromJson(nicknameJson,nicknameListType);
        }
        typeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");
        logoText = findViewById(R.id.logo);
        chatText = findViewById(R.id.chattext);
        logoText.setTypeface(typeface);
        chatText.setTypeface(typeface);
        chatText.setVisibility(View.INVISIBLE);
        chatsRecycler = findViewById(R.id.chatLists);
        // The column count is the screen width in pixels divided by 100 dp in pixels, truncated
        // and kept at least 1; for example a 1080 px wide screen at density 2.625 gives 1080 /
        // 262.5 = 4.11, so 4 columns.
        float widthDp = 100.0f;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        float cardDp = widthDp * density;
        int col = (int) (metrics.widthPixels/cardDp);
        if(col<1)col=1;
        GridLayoutManager  layoutManager = new GridLayoutManager(this , col );
        chatsRecycler.setLayoutManager(layoutManager);
        chatsRecycler.setHasFixedSize(true);
        chatsRecycler.setNestedScrollingEnabled(false);
        // The decoration gets the same column count as the GridLayoutManager so its per-column
        // offsets match the grid.
        chatsRecycler.addItemDecoration(new SpacingDecoration(col,dpToPx(10),true));
        // The list exists before the request starts so onResponse can fill it; the recycler has no
        // adapter until the first successful load.
        chats = new ArrayList<>();

        bannerAd = findViewById(R.id.adView);
        if(stopAds.equals("N")){
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        }else{
            bannerAd.setVisibility(View.GONE);
        }
        // First list load; its result comes back to onResponse under the mts_getchatlist branch.
        new HttpGetTask(ChatsList.this).execute(System.getProperty("backend.url", "https://www.chatservice.example/") + "mts_getchatlist.php/?id="+chatId);
        // The interstitial object is created even when ads are stopped, so onKeyDown can call
        // isLoaded on it; with ads stopped it is never loaded and the back key goes straight home.
        interstitialAd = new InterstitialAd(this);
        if(stopAds.equals("N")){
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the interstitial is shown when it is loaded and ads are allowed; otherwise the
        // user is sent to Single_Page_Home and this activity finishes. In both cases the key event
        // is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (interstitialAd.isLoaded() && !interstitialShown && stopAds.equals("N")) {
                interstitialAd.show();
            } else {
                Intent main = new Intent(this,Single_Page_Home.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                finish();
                Log.i("TAG", "The interstitial wasn't loaded yet.");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the container that a rendered native ad is placed into; used for view type 1.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;

        AdViewHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.adContainer);
        }
    }

    /**
     * An inner class so that it can apply the activity's typeface to the name and unread labels;
     * the dataList argument is not kept.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder{
        private TextView contactName;
        private TextView unreadText;
        CardView leaderCard;
        ImageView menuButton;

        ContactViewHolder(View itemView, final List<Object> dataList) {
            super(itemView);

            contactName = itemView.findViewById(R.id.contactName);
            unreadText = itemView.findViewById(R.id.unreadCount);
            menuButton = itemView.findViewById(R.id.cardMenu);
            leaderCard = itemView.findViewById(R.id.leaderCard);
            contactName.setTypeface(typeface);
            unreadText.setTypeface(typeface);
        }
    }

    /**
     * Adapts the activity's chats list, which may hold ChatItem or NativeAd objects; the view type
     * is chosen by each element's class, and nickname lookups read the activity's nicknames list
     * directly.
     */
    public class ChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<Object> items;
        Context context;
        List<Object> itemsF = new ArrayList<>();
        ChatsAdapter(List<Object> items,Context context) {
            this.items = items;
            this.context = context;
            NativeAdsManager adsManager = new NativeAdsManager(context,"YOUR_PLACEMENT_ID", 5);
        }

        @Override
            public int getItemCount() {
                return items.size();
            }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks a NativeAd and type 0 everything else; onCreateViewHolder uses the same
            // numbers to pick the layout.
            return (items.get(position) instanceof NativeAd) ? 1 : 0;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof ContactViewHolder) {
                final ChatItem c = (ChatItem) items.get(i);
                String unreadText = "Unread - "+c.unread;
                ((ContactViewHolder) holder).unreadText.setText(unreadText);
                // Shows the first nickname entry for this user whose value is not the "Not
                // available" marker, and otherwise the raw user name.
                String displayName = c.uname;
                for(Nickname nn:nicknames){
                    if(nn.name.equals(c.uname) && !nn.nickname.equals("Not available")){
                        displayName = nn.nickname;
                        break;
                    }
                }
                ((ContactViewHolder) holder).contactName.setText(displayName);
                // A count equal to the string "0" is drawn at half opacity; any other value is
                // drawn fully opaque.
                if(c.unread.equals("0")){
                    ((ContactViewHolder) holder).unreadText.setAlpha(0.5f);
                }else{
                    ((ContactViewHolder) holder).unreadText.setAlpha(1.0f);
                }
                // The menu icon tint cycles through five colours by adapter position, so positions
                // 0, 5 and 10 share the first colour; position 7 gives 7 % 5 = 2, the third
                // colour.
                switch (i%5){
                    case 0:
                        ((ContactViewHolder) holder).menuButton.setColorFilter(Color.parseColor("#AC78E9"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 1:
                        ((ContactViewHolder) holder).menuButton.setColorFilter(Color.parseColor("#8A95E9"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 2:
                        ((ContactViewHolder) holder).menuButton.setColorFilter(Color.parseColor("#E3C683"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 3:
                        ((ContactViewHolder) holder).menuButton.setColorFilter(Color.parseColor("#E086AC"), PorterDuff.Mode.SRC_IN);
                        break;
                    case 4:
                        ((ContactViewHolder) holder).menuButton.setColorFilter(Color.parseColor("#6cd5db"), PorterDuff.Mode.SRC_IN);
                        break;
                }

                ((ContactViewHolder) holder).leaderCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping opens the chat unless blocked is "Yes". The partner's id and
                        // display name are handed over through the "withid" and "withName"
                        // preferences, both written before the chat activity starts; the name
                        // takes the form "bob [ Bobby ]" when a nickname is set.
                        if(!c.blocked.equals("Yes")){
                            String uName = c.uname;
                            for(Nickname nn:nicknames){
                                if(nn.name.equals(c.uname) && !nn.nickname.equals("Not available")){
                                    uName = uName + " [ "+nn.nickname+" ]";
                                    break;
                                }
                            }
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("withid",c.oauthUid).apply();
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("withName",uName).apply();
                            Intent chatWindow = new Intent(ChatsList.this,ActivityChat.class);
                            startActivity(chatWindow);
                            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                        }else{
                            // For a blocked user the dialog only informs; its OK button does
                            // nothing beyond closing it.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatsList.this);
                            alertDialogBuilder.setMessage("You have blocked the user. Unblock and continue to chat.");
                            alertDialogBuilder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    }
                            );
                            AlertDialog alertD = alertDialogBuilder.create();
                            alertD.show();
                        }
                    }
                });

                ((ContactViewHolder) holder).menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu labels reflect the card's current state, for example "Unmute"
                        // when muted is "Yes" and "Block" when blocked is anything else.
                        LayoutInflater inflator = LayoutInflater.from(getApplicationContext());
                        View layout = inflator.inflate(R.layout.popup_layout_msg, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatsList.this);
                        alertDialogBuilder.setView(layout);

                        TextView mute = layout.findViewById(R.id.mute);
                        TextView block = layout.findViewById(R.id.block);
                        TextView clear = layout.findViewById(R.id.clear);
                        TextView addNickName = layout.findViewById(R.id.addNickName);
                        mute.setTypeface(typeface);
                        block.setTypeface(typeface);
                        clear.setTypeface(typeface);
                        addNickName.setTypeface(typeface);
                        mute.setText((c.muted.equals("Yes"))?"Unmute":"Mute");
                        block.setText((c.blocked.equals("Yes"))?"Unblock":"Block");

                        // The dialog is created before the option listeners so that each of them
                        // can dismiss it.
                        final AlertDialog alertD = alertDialogBuilder.create();
                        mute.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the opposite of the current value with type M; for example
                                // muted "Yes" sends val=No. The card's state comes from the last
                                // list load, so it changes on screen only after the reload that
                                // onResponse starts.
                                String muteValue = (c.muted.equals("Yes"))?"No":"Yes";
                                new HttpGetTask(ChatsList.this).execute(System.getProperty("backend.url", "https://www.chatservice.example/") + "mts_save_mbc.php/?id="+chatId+"&withid="+c.oauthUid+"&type=M&val="+muteValue);
                                alertD.dismiss();
                            }
                        });

                        block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same toggle as mute but with type B for the blocked flag.
                                String blockValue = (c.blocked.equals("Yes"))?"No":"Yes";
                                new HttpGetTask(ChatsList.this).execute(System.getProperty("backend.url", "https://www.chatservice.example/") + "mts_save_mbc.php/?id="+chatId+"&withid="+c.oauthUid+"&type=B&val="+blockValue);
                                alertD.dismiss();
                            }
                        });

                        clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing sends type C with no val; the toast appears straight
                                // away rather than after the response.
                                new HttpGetTask(ChatsList.this).execute(System.getProperty("backend.url", "https://www.chatservice.example/") + "mts_save_mbc.php/?id="+chatId+"&withid="+c.oauthUid+"&type=C");
                                alertD.dismiss();
                                showToast("Deleting your copy of messages.");
                            }
                        });

                        addNickName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The menu dialog is dismissed before the nickname dialog opens so
                                // only one is on screen.
                                alertD.dismiss();
                                LayoutInflater inflator = LayoutInflater.from(getApplicationContext());
                                View layout = inflator.inflate(R.layout.comment_layout, null);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatsList.this);
                                alertDialogBuilder.setView(layout);
                                // The input is kept in the activity field, and the submit handler
                                // reads it from there.
                                nicknameInput = layout.findViewById(R.id.userInputDialog);
                                TextView title = layout.findViewById(R.id.title);
                                title.setText("Nickname");
                                Button cmtSubmit = layout.findViewById(R.id.commentSubmit);
                                Button cmtCancel = layout.findViewById(R.id.commentCancel);
                                cmtSubmit.setTextColor(Color.WHITE);
                                cmtCancel.setTextColor(Color.WHITE);
                                nicknameInput.setTypeface(typeface);
                                // Not cancelable, so only the two buttons close the dialog.
                                alertDialogBuilder.setCancelable(false);

                                final AlertDialog alertD = alertDialogBuilder.create();
                                cmtSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Input needs at least two characters; shorter input
                                        // leaves the dialog open without a message. The first
                                        // entry matching this user gets the new nickname, the
                                        // whole list is saved to preferences and every card
                                        // rebinds. If no entry matches, nothing is saved but the
                                        // dialog still closes; onResponse adds an entry for each
                                        // user it loads.
                                        if(nicknameInput.getText().toString().length() > 1){
                                            for(Nickname nn : nicknames){
                                                if(nn.name.equals(c.uname)){
                                                    nn.nickname = nicknameInput.getText().toString();
                                                    String jsonNickName = new Gson().toJson(nicknames);
                                                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("nickNameString", jsonNickName).apply();
                                                    notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                            alertD.dismiss();
                                        }
                                    }
                                });

                                cmtCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel discards the input without touching the nicknames
                                        // list.
                                        alertD.cancel();
                                    }
                                });
                                alertD.show();
                            }
                        });
                        alertD.show();
                    }
                });
            } else if (holder instanceof AdViewHolder) {
                // The container is emptied first so a recycled holder does not stack an old ad
                // view under the new one; the rendered ad fills the width at a fixed 800 px
                // height.
                final NativeAd ad = (NativeAd) items.get(i);

                // Add the Ad view into the ad container.
                ((AdViewHolder) holder).adContainer.removeAllViews();
                final View adView = NativeAdView.render(context, ad);
                ((AdViewHolder) holder).adContainer.addView(adView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 800));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 1 inflates the native ad row; every other type inflates a contact card.
            if(viewType == 1){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ads_row,viewGroup,false);
                return new AdViewHolder(view);
            }
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_chats_list,viewGroup,false);
            return new ContactViewHolder(view,items);
        }
    }

    /**
     * Gives the grid equal gutters by splitting the spacing between neighbouring cells according
     * to each cell's column; the only construction passes includeEdge as true.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private  int columns;
        private  int spacing;
        private  boolean includeEdge;

        private SpacingDecoration(int col,int space,boolean edge){
            columns = col;
            spacing = space;
            includeEdge = edge;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The column comes from position modulo the column count, which assumes every item
            // spans one column.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % columns; // item column

            if (includeEdge) {
                // With edges, the two halves of each gap add up to the full spacing and the outer
                // edges also get the full spacing. For 3 columns and 30 px: column 0 gets 30/10,
                // column 1 gets 20/20, column 2 gets 10/30, so each gap is 10+20 = 30 px. Integer
                // division can shave a pixel off when the spacing is not a multiple of the column
                // count.
                outRect.left = spacing - column * spacing / columns; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / columns; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; each row gets bottom spacing, so rows end
                // up exactly one spacing apart.
                if (position < columns) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing and the inner gaps still total the
                // spacing; for 3 columns and 30 px the offsets are 0/20, 10/10 and 20/0.
                outRect.left = column * spacing / columns; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / columns; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= columns) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
