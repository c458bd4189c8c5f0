/*
 * Robolectric tests that open the letter screen through an Intent with "letterID" and "table"
 * extras, then check what it shows and what it writes back. setUp calls TestSupport.newProcess and
 * TestSupport.offline, runs the home screen, and only then opens a DbHelper. Each test opens a new
 * LetterActivity through open, reads its views through text, and checks the stored result through
 * DbHelper's getFavorites or getAllSaved, or through a raw read-only query.
 */
package com.raldeza.letters.features.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.Home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterActivityTest {
    private Application app;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        TestSupport.offline();
        // The home screen copies the bundled database, as it does before any letter opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        db = new DbHelper(app);
    }

    /**
     * Each call builds and fully sets up a new activity instance, so reopening shows what was
     * stored, not what an earlier instance held in memory.
     */
    private LetterActivity open(String table, int id) {
        Intent i = new Intent(app, LetterActivity.class).putExtra("letterID", id).putExtra("table", table);
        return Robolectric.buildActivity(LetterActivity.class, i).setup().get();
    }

    /**
     * EditText extends TextView, so this also reads the editable letter_text field.
     */
    private static String text(LetterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The content letter's title and text as in the bundled file, at the stored size, spacing and font.
    @Test
    public void showsLetterWithStoredSizeSpacingAndFont() {
        // commit writes synchronously, so the values are stored before open creates the activity
        // that reads them.
        app.getSharedPreferences("Letter_templates", Context.MODE_PRIVATE).edit().putInt("font_size", 20)
                .putFloat("spaceVal", 3.5f).putString("font", app.getString(R.string.font3)).commit();
        LetterActivity a = open("fromContent", 7);
        // Expected values come straight from the letters.db file, not through DbHelper, so the
        // check does not rely on the helper's own queries.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("letters.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = raw.rawQuery("SELECT title, desc FROM content WHERE id = ?", new String[]{"7"});
        // Fails the test if no row with id 7 exists in the content table.
        assertTrue(c.moveToFirst());
        assertEquals(c.getString(0), text(a, R.id.letter_title));
        assertEquals(c.getString(1), text(a, R.id.letter_text));
        c.close();
        raw.close();
        EditText body = a.findViewById(R.id.letter_text);
        // getTextSize reports pixels, so 20 sp is converted with the display metrics: at a scaled
        // density of 1.0 this is 20 px, at 2.0 it is 40 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics());
        assertEquals(px, body.getTextSize(), 0.01f);
        // The stored 3.5 is compared unscaled, so spaceVal is expected to be applied as the extra
        // line spacing in pixels.
        assertEquals(3.5f, body.getLineSpacingExtra(), 0.001f);
        // The font is checked through the activity theme's fontFamily attribute, which is expected
        // to be monospace for font3.
        assertEquals("monospace", a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.fontFamily}).getString(0));
    }

    // The toggle marks and unmarks the letter (updateFave) and shows the stored state.
    @Test
    public void faveToggleMarksAndUnmarks() {
        CheckBox fave = open("fromContent", 7).findViewById(R.id.fave_btn);
        // The letter must start out unmarked, which relies on the fresh state set up before each
        // test.
        assertFalse(fave.isChecked());
        fave.performClick();
        assertTrue(isFave(7));
        // A new instance shows the mark, so the checked state is read from storage.
        CheckBox again = open("fromContent", 7).findViewById(R.id.fave_btn);
        assertTrue(again.isChecked());
        again.performClick();
        assertFalse(isFave(7));
    }

    /**
     * A linear scan by id that gives false when there are no favorites.
     */
    private boolean isFave(int id) {
        for (ContentModel m : db.getFavorites()) if (m.getId() == id) return true;
        return false;
    }

    // Saving a content letter adds a Saved row; saving a saved letter updates that row.
    @Test
    public void saveAddsRowAndSavedLetterUpdatesInPlace() {
        LetterActivity a = open("fromContent", 7);
        String title = text(a, R.id.letter_title);
        ((EditText) a.findViewById(R.id.letter_text)).setText("edited once");
        a.findViewById(R.id.save_btn).performClick();
        List<ContentModel> saved = db.getAllSaved();
        // Exactly one row is expected, so the Saved table must be empty at the start.
        assertEquals(1, saved.size());
        assertEquals(title, saved.get(0).getTitle());
        assertEquals("edited once", saved.get(0).getDesc());

        int id = saved.get(0).getId();
        LetterActivity s = open("fromSaved", id);
        assertEquals("edited once", text(s, R.id.letter_text));
        // Letters opened from the Saved table hide the favorite toggle.
        assertEquals(View.GONE, s.findViewById(R.id.fave_btn).getVisibility());
        ((EditText) s.findViewById(R.id.letter_text)).setText("edited twice");
        s.findViewById(R.id.save_btn).performClick();
        saved = db.getAllSaved();
        // The count is still one and the id is the same, so the second save updated the row
        // instead of inserting a new one; the title is kept.
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).getId());
        assertEquals(title, saved.get(0).getTitle());
        assertEquals("edited twice", saved.get(0).getDesc());
    }
}
