package com.raldeza.letters.features.letter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldeza.letters.BaseActivity;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.mUtils;

/**
 * Shows one letter from content or Saved, chosen by the "table" extra, in an editable field.
 * Content letters can be marked as favorites; saving stores the edited text in Saved.
 */
public class LetterActivity extends BaseActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView letterTitle;
    CheckBox faveBtn;
    EditText letterText;
    Button saveBtn;
    DbHelper dbHelper;
    ContentModel letter;
    SharedPreferences shPref;
    int letterID;
    boolean fromSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The font theme has to be set before super.onCreate and setContentView.
        shPref = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        String font = shPref.getString("font", "iransans");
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
        setContentView(R.layout.activity_letter);

        init();
    }

    private void init() {
        dbHelper = new DbHelper(this);

        backBtn = findViewById(R.id.back_btn);
        letterTitle = findViewById(R.id.letter_title);
        faveBtn = findViewById(R.id.fave_btn);
        letterText = findViewById(R.id.letter_text);
        saveBtn = findViewById(R.id.save_btn);

        letterID = getIntent().getIntExtra("letterID", 0);
        // Search passes no table, which means content.
        fromSaved = "fromSaved".equals(getIntent().getStringExtra("table"));
        letter = fromSaved ? dbHelper.getSavedContent(letterID) : dbHelper.getContent(letterID);

        letterTitle.setText(letter.getTitle());
        letterText.setText(letter.getDesc());
        letterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, shPref.getInt("font_size", 14));
        letterText.setLineSpacing(shPref.getFloat("spaceVal", 9.7f), 1f);

        // Saved rows have no favorite flag.
        if (fromSaved) {
            faveBtn.setVisibility(View.GONE);
        } else {
            // Checked before the listener is set, so showing the state writes nothing.
            faveBtn.setChecked(letter.getFav() == DbHelper.FAVORITE_FLAG);
            faveBtn.setOnCheckedChangeListener((buttonView, isChecked) ->
                    dbHelper.updateFave(letterID, isChecked ? DbHelper.FAVORITE_FLAG : 0));
        }

        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.save_btn) {
            ContentModel edited = new ContentModel(letter.getTitle(), letterText.getText().toString(), 0);
            // A content letter becomes a new Saved row; a saved one is updated in place.
            if (fromSaved)
                dbHelper.updateLetter(letterID, edited);
            else
                dbHelper.saveLetter(edited);
            mUtils.showSnackBar(v, R.string.letter_saved, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUtils.checkSplashAd(this);
        setupBannerAd(this, findViewById(R.id.adbar));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is removed on pause and set up again in onResume.
        admobManager.removeBannerView(findViewById(R.id.adbar));
    }
}
