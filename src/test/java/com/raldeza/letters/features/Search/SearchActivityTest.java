/*
 * Follows one search from the home screen to a letter. The search field's click intent from
 * MainActivity is used to build SearchActivity, and the expected matches are computed on their own
 * from DbHelper.getAllContents by substring containment. The adapter count and row titles are then
 * compared against those matches in the same order. Clearing the text must empty both the adapter
 * and the laid-out rows. Retyping and tapping a row starts LetterActivity with that model's id,
 * and the test builds LetterActivity from that intent to check the title it shows.
 */
package com.raldeza.letters.features.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.Home.MainActivity;
import com.raldeza.letters.features.letter.LetterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Applied before MainActivity is built in the test, so the home screen starts offline.
        TestSupport.offline();
    }

    // The search field opens search; typing lists the titles holding the text, clearing empties it, a tap opens the letter.
    @Test
    public void typingListsMatchesClearingEmptiesAndTapOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.edtSearch).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, next).setup().get();

        // The fragment is a fixed term that matches exactly 3 titles in the bundled data, as
        // asserted below.
        String part = "مالیات";
        List<ContentModel> want = new ArrayList<>();
        // The expected list keeps the order returned by getAllContents, and the screen must show
        // the matches in that same order.
        for (ContentModel m : new DbHelper(app).getAllContents(0, 300)) if (m.getTitle().contains(part)) want.add(m);
        EditText field = s.findViewById(R.id.edtSearch);
        RecyclerView list = s.findViewById(R.id.search_recycler);
        field.setText(part);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, want.size());
        assertEquals(want.size(), list.getAdapter().getItemCount());
        // Positions are compared one by one, so a match in a different order fails even if the set
        // of titles is right.
        for (int i = 0; i < want.size(); i++) assertEquals(want.get(i).getTitle(), title(list, i));

        // Empty text must clear the results entirely and not list every title.
        field.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());

        field.setText(part);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the second match; its id must arrive as the letterID extra.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LetterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(want.get(1).getId(), open.getIntExtra("letterID", 0));
        // The search path adds no table extra, unlike the home list, which adds "fromContent".
        assertFalse(open.hasExtra("table"));
        // No table means content.
        LetterActivity letter = Robolectric.buildActivity(LetterActivity.class, open).setup().get();
        assertEquals(want.get(1).getTitle(), ((TextView) letter.findViewById(R.id.letter_title)).getText().toString());
    }

    /**
     * Each search row is itself a TextView, so the child is cast directly with no findViewById.
     */
    private static String title(ViewGroup list, int i) {
        return ((TextView) list.getChildAt(i)).getText().toString();
    }
}
