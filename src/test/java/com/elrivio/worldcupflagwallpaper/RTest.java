/*
 * Robolectric tests that check the generated resource constants against the resources the app
 * actually loads. Reflection over the nested R classes confirms that each constant resolves to the
 * resource with its own type and name, and that strings and label arrays are filled in. The tests
 * also check that flag drawables load, the picker layout inflates, and the wallpaper and settings
 * XML refer to the expected strings and arrays. Every test reads from the same application context
 * and resources and changes nothing, so the tests can run in any order.
 */
package com.elrivio.worldcupflagwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.widget.GridView;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Reads a public static int constant by name, which lets paired resource names be built at
     * runtime; a missing field throws NoSuchFieldException, which fails the test.
     */
    private static int id(Class<?> type, String name) throws Exception {
        return type.getField(name).getInt(null);
    }

    /**
     * A bare PreferenceActivity, so Robolectric has an activity to load the settings XML into.
     */
    public static class SettingsActivity extends PreferenceActivity {
    }

    @Test
    public void everyIdNamesItsResource() throws Exception {
        String pkg = context.getPackageName() + ":";
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = field.getName();
                // Styleable fields are not resource ids: int[] fields list attr ids and are
                // skipped here, while int fields are indexes into those arrays.
                if (type != R.styleable.class) {
                    assertEquals(pkg + type.getSimpleName() + "/" + name, res.getResourceName(field.getInt(null)));
                } else if (field.getType() == int.class) {
                    // An index field such as Foo_bar is split at its first underscore: Foo names
                    // its int[] array, and the entry at the index must be attr/bar.
                    int cut = name.indexOf('_');
                    int[] attrs = (int[]) R.styleable.class.getField(name.substring(0, cut)).get(null);
                    assertEquals(pkg + "attr/" + name.substring(cut + 1), res.getResourceName(attrs[field.getInt(null)]));
                }
            }
        }
        // Also ties the manifest's application label to app_name.
        assertEquals(R.string.app_name, context.getApplicationInfo().labelRes);
    }

    @Test
    public void textsAreSetAndEachListMatchesItsValues() throws Exception {
        for (Field field : R.string.class.getFields()) {
            assertFalse(field.getName(), res.getString(field.getInt(null)).isEmpty());
        }
        for (Field field : R.array.class.getFields()) {
            // Any array whose name does not end in Values is treated as labels and must have a
            // sibling named with Values appended, of the same length.
            if (!field.getName().endsWith("Values")) {
                String[] labels = res.getStringArray(field.getInt(null));
                assertTrue(labels.length > 0);
                assertEquals(labels.length, res.getStringArray(id(R.array.class, field.getName() + "Values")).length);
            }
        }
    }

    @Test
    public void eachFlagAndItsSmallVersionLoad() throws Exception {
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            // Only the small versions drive the loop; dropping the three-character _xs suffix
            // gives the full-size drawable, which must load too.
            if (name.endsWith("_xs")) {
                assertNotNull(name, context.getDrawable(field.getInt(null)));
                assertNotNull(name, context.getDrawable(id(R.drawable.class, name.substring(0, name.length() - 3))));
            }
        }
    }

    @Test
    public void flagPickerHasItsGrid() {
        assertTrue(LayoutInflater.from(context).inflate(R.layout.grid_layout, null)
                .findViewById(R.id.grid_view) instanceof GridView);
    }

    @Test
    public void wallpaperAndSettingsUseTheirTexts() throws Exception {
        XmlResourceParser wallpaper = res.getXml(R.xml.blooba);
        // Skips the prolog up to the first start tag, the root element.
        while (wallpaper.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("wallpaper", wallpaper.getName());
        // The default of 0 is returned when the attribute is missing or is not a reference, and 0
        // never equals a real id.
        assertEquals(R.string.app_description, wallpaper.getAttributeResourceValue(ANDROID, "description", 0));

        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
        settings.addPreferencesFromResource(R.xml.blooba_settings);
        // Each key names both the preference and its entries array, and with Values appended, its
        // entry values.
        for (String key : new String[] {"quality", "size", "speed", "relax"}) {
            ListPreference list = (ListPreference) settings.findPreference(key);
            assertArrayEquals(res.getTextArray(id(R.array.class, key)), list.getEntries());
            assertArrayEquals(res.getTextArray(id(R.array.class, key + "Values")), list.getEntryValues());
        }
    }
}
