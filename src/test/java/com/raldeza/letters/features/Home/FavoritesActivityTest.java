/*
 * Robolectric tests for the list screen opened from MainActivity's drawer. Each test marks or
 * saves rows through DbHelper, picks a drawer item, starts FavoritesActivity from the intent
 * MainActivity fired, and then checks the row titles and the extras of the LetterActivity intent
 * that a tap fires. Setup clears process-wide state and turns the network off before MainActivity
 * starts, so no remote config takes part.
 */
package com.raldeza.letters.features.Home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.letter.LetterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private Application app;
    private MainActivity main;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        // Runs first, so flags and singletons left by an earlier test don't shape this start.
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Must come before MainActivity is built, so isConnection is already false when it starts.
        TestSupport.offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A helper of the test's own, used to set up rows and to read the expected titles.
        db = new DbHelper(app);
    }

    /** Picks the drawer item and starts the list screen MainActivity asked for. */
    private FavoritesActivity fromDrawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity takes the intent off the queue, so each call sees only the next
        // one started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
        FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class, next).setup().get();
        // Lets work the list posted finish before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static List<String> rows(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        // Each row child is cast straight to TextView, so a row layout that wraps its text in
        // another view would fail here.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i)).getText().toString());
        return titles;
    }

    /** Taps a row and returns the LetterActivity intent the screen started. */
    private Intent tap(ViewGroup list, int row) {
        // performClick runs the row's listener at once, so the started intent can be read right
        // after.
        list.getChildAt(row).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LetterActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    // nav_marked lists only the fav = 1 rows and opens one from content.
    @Test
    public void favouritesListsMarkedRowsAndOpensOne() {
        // Rows 5 and 9 are marked and expected back in id order, 5 and then 9.
        db.updateFave(5, DbHelper.FAVORITE_FLAG);
        db.updateFave(9, DbHelper.FAVORITE_FLAG);
        ViewGroup list = fromDrawer(R.id.nav_marked).findViewById(R.id.fave_recycler);
        assertEquals(Arrays.asList(db.getContent(5).getTitle(), db.getContent(9).getTitle()), rows(list));
        // Row 1 is the second row, the letter with id 9.
        Intent next = tap(list, 1);
        // "fromContent" isn't "fromSaved", so LetterActivity reads the letter from content.
        assertEquals("fromContent", next.getStringExtra("table"));
        assertEquals(9, next.getIntExtra("letterID", 0));
    }

    // nav_saved shows the "saves" title, lists the Saved rows and opens one from Saved.
    @Test
    public void savedListsSavedRowsAndOpensOne() {
        // The two Saved rows are expected in the order they were inserted.
        db.saveLetter(new ContentModel("First copy", "a", 0));
        db.saveLetter(new ContentModel("Second copy", "b", 0));
        FavoritesActivity a = fromDrawer(R.id.nav_saved);
        assertEquals(app.getString(R.string.saves), ((TextView) a.findViewById(R.id.window_title)).getText().toString());
        ViewGroup list = a.findViewById(R.id.fave_recycler);
        assertEquals(Arrays.asList("First copy", "Second copy"), rows(list));
        Intent next = tap(list, 1);
        assertEquals("fromSaved", next.getStringExtra("table"));
        // The id is read back from the database, since saveLetter leaves it to the database to
        // assign.
        assertEquals(db.getAllSaved().get(1).getId(), next.getIntExtra("letterID", 0));
    }
}
