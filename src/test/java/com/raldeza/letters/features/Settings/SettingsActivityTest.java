/*
 * Reaches SettingsActivity as a user would, through MainActivity's drawer item, and keeps its
 * ActivityController. After a submit recreates the screen, the tests expect settings.get() to
 * return the new instance. Each test opens a settings dialog or moves a seekbar, then checks what
 * was stored in the "Letter_templates" preferences or SharedManager and what the screen shows.
 * submit compares instances before and after idling, so a choice that is stored without the screen
 * being recreated still fails.
 */
package com.raldeza.letters.features.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.raldeza.letters.R;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.Home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private SharedPreferences pref;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the activity writes, read directly to check stored values.
        pref = app.getSharedPreferences("Letter_templates", Context.MODE_PRIVATE);
        TestSupport.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept and not just the activity, so each helper sees the current
        // instance after a recreate.
        settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
    }

    /** Taps a settings row and returns the dialog it shows. */
    private Dialog dialogOf(int row) {
        // getLatestDialog returns the most recently created dialog, which is the one this row
        // opened.
        settings.get().findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Submits the dialog and returns the recreated activity, checking it is a new instance. */
    private SettingsActivity submit(Dialog d) {
        // The instance before the click is kept so the recreate can be detected by identity.
        SettingsActivity old = settings.get();
        d.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(old, settings.get());
        return settings.get();
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    // The font dialog keeps one of 3 fonts checked, stores the choice and recreates in its theme.
    @Test
    public void fontDialogStoresFontAndRecreatesWithItsTheme() {
        Dialog d = dialogOf(R.id.font_layout);
        RadioButton rb1 = d.findViewById(R.id.rb_font1), rb2 = d.findViewById(R.id.rb_font2), rb3 = d.findViewById(R.id.rb_font3);
        // Font 2 is checked by default; tapping layout_3 checks rb3 and clears both others, so the
        // three buttons act as one group.
        assertTrue(rb2.isChecked());
        d.findViewById(R.id.layout_3).performClick();
        assertTrue(rb3.isChecked());
        assertFalse(rb1.isChecked() || rb2.isChecked());
        SettingsActivity a = submit(d);
        // The stored value is the font3 string; the recreated activity's theme resolves fontFamily
        // to "monospace", and font_val shows fontName3.
        assertEquals(app.getString(R.string.font3), pref.getString("font", null));
        assertEquals("monospace", a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.fontFamily}).getString(0));
        assertEquals(app.getString(R.string.fontName3), text(R.id.font_val));
    }

    // The font size is stored as progress + 12 when the drag ends, the spacing as progress / 10.
    @Test
    public void seekbarsStoreSizePlus12AndSpacingOverTen() {
        SeekBar size = settings.get().findViewById(R.id.font_size_seekbar);
        // setProgress does not end a drag, so the size is stored only after onStopTrackingTouch is
        // called by hand: 6 + 12 = 18.
        size.setProgress(6);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(18, pref.getInt("font_size", 0));
        assertEquals("18", text(R.id.size_val));
        SeekBar space = settings.get().findViewById(R.id.space_seekbar);
        // Spacing is stored on the progress change itself, with no stop event: 35 / 10 = 3.5.
        space.setProgress(35);
        assertEquals(3.5f, pref.getFloat("spaceVal", 0), 0.0001f);
        assertEquals("3.5", text(R.id.space_val));
    }

    // The language dialog stores fa or en and recreates the screen in that language.
    @Test
    public void languageDialogStoresLanguageAndRecreatesInIt() {
        for (String lang : new String[]{"fa", "en"}) {
            // Runs "fa" and then "en" in one chain; each pass opens the dialog on the screen
            // recreated by the previous submit.
            Dialog d = dialogOf(R.id.lang_layout);
            d.findViewById(lang.equals("fa") ? R.id.layout_fa : R.id.layout_en).performClick();
            submit(d);
            assertEquals(lang, SharedManager.getInstance(app).getCurrentLanguage());
            // The expected strings come from a context built with the chosen locale, so the check
            // is that the recreated screen uses that language's resources.
            Configuration c = new Configuration(app.getResources().getConfiguration());
            c.setLocale(new Locale(lang));
            Context l = app.createConfigurationContext(c);
            assertEquals(l.getString(lang.equals("fa") ? R.string.farsi : R.string.english), text(R.id.language_name));
            assertEquals(l.getString(R.string.language), text(R.id.lang_label));
        }
    }
}
