/*
 * Searches letters as the user types and lists the matches, opening a tapped match in
 * LetterActivity by its id. onCreate picks the font theme, finds the views and focuses the search
 * box with the keyboard shown. It also hooks a text watcher that queries the database on every
 * change. Each change replaces the layout manager and adapter with new ones built from the fresh
 * result. The banner ad is set up in onResume and removed in onPause.
 */
package com.raldeza.letters.features.Search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeza.letters.BaseActivity;
import com.raldeza.letters.Constants;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.features.Home.ContentAdapter;
import com.raldeza.letters.features.letter.LetterActivity;
import com.raldeza.letters.mUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    EditText edtSearch;
    RecyclerView searchRecycler;
    List<ContentModel> searchList;

    SearchActivity activity;
    DbHelper dbHelper;

    ImageButton btnBack;
    ContentAdapter searchAdapter;

    Ad ad;
    RelativeLayout adContainerView;

    SharedPreferences shPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Same font-to-theme choice as the favorites screen; it must come before super.onCreate to
        // take effect.
        SharedPreferences pref = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        String font = pref.getString("font", "iransans");
        switch (font) {
            case "nazanin_lt_light":
                setTheme(R.style.Theme_Font_nazanin);
                break;

            case "iransans":
                setTheme(R.style.Theme_Font_iran_sans);
                break;

            case "bbc_nasim":
                setTheme(R.style.Theme_Font_nasim);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        init();

        shPref = getSharedPreferences("Letter_templates", MODE_PRIVATE);

        edtSearch.requestFocus();

        // Asks for the soft keyboard to be visible when the window opens, so typing can start at
        // once in the box focused above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query still runs the database search, but its result is replaced by
                // null so the adapter shows no rows.
                searchList = dbHelper.getSearchResult(s.toString());
                if (s.toString().equals(""))
                    searchList = null;
                // A new LinearLayoutManager is set before the adapter is built, because
                // ContentAdapter's constructor reads it for its scroll trigger.
                searchRecycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
                searchAdapter = new ContentAdapter(searchList, SearchActivity.this, searchRecycler);
                searchRecycler.setAdapter(searchAdapter);

                searchAdapter.setAdapterItemClicked(new Constants.OnItemClicked() {
                    @Override
                    public void itemClicked(int ID) {
                        Intent intent = new Intent(SearchActivity.this, LetterActivity.class);
                        // Only the id is passed here; unlike the favorites screen, no "table"
                        // extra is added.
                        intent.putExtra("letterID", ID);
                        startActivity(intent);
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen and skips the base back handling.
        finish();
    }

    private void init() {
        activity = this;
        edtSearch = findViewById(R.id.edtSearch);
        searchRecycler = findViewById(R.id.search_recycler);
        searchList = new ArrayList<>();
        dbHelper = new DbHelper(this);
        btnBack = findViewById(R.id.btn_back);
        adContainerView = findViewById(R.id.adbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        admobManager.removeBannerView(findViewById(R.id.adbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUtils.checkSplashAd(this);
        setupBannerAd(this, findViewById(R.id.adbar));
    }


}
