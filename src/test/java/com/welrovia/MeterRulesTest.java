/*
 * Checks, under Robolectric for a real Context, three pieces the meter screens use:
 * FieldValidator's error handling on an EditText, UsageStatistics over a list of readings, and the
 * data-binding mapper's handling of layouts and view tags.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welrovia.model.UsageEntry;
import com.welrovia.services.UsageStatistics;
import com.welrovia.validation.FieldValidator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the meter screens rest on: field checks, usage statistics, the binding mapper. */
@RunWith(RobolectricTestRunner.class)
public class MeterRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fieldValidatorRequiresAValueOrAMatch() {
        EditText field = new EditText(context);
        // An empty pattern only demands some text. A failed check sets the given string resource
        // as the field's error, and a passing one clears it.
        FieldValidator required = new FieldValidator(context, field, "", R.string.error_invalid_input);
        assertFalse(required.isValid());
        assertEquals(context.getString(R.string.error_invalid_input), field.getError().toString());
        field.setText("x");
        assertTrue(required.isValid());
        assertNull(field.getError());

        // The same field is reused, so the digits check starts from the "x" left above and fails
        // until digits replace it.
        FieldValidator digits = new FieldValidator(context, field, "\\d+", R.string.error_invalid_input);
        assertFalse(digits.isValid());
        field.setText("0244");
        assertTrue(digits.isValid());
    }

    @Test
    public void usageStatisticsOfSeveralEntriesAndOfNone() {
        UsageEntry low = new UsageEntry(new Date(1000), 2.0);
        UsageEntry high = new UsageEntry(new Date(2000), 7.0);
        // Readings 3, 2 and 7 give a total of 12 and an average of 12 / 3 = 4. The minimum and
        // maximum are the very entries holding 2 and 7, checked by identity.
        UsageStatistics stats = new UsageStatistics(Arrays.asList(new UsageEntry(new Date(0), 3.0), low, high));
        assertEquals(12.0, stats.getTotal(), 1e-9);
        assertEquals(4.0, stats.getAverage(), 1e-9);
        assertSame(low, stats.getMinimum());
        assertSame(high, stats.getMaximum());

        // With no entries, the total and average are 0 and not a division by zero, and the minimum
        // and maximum are null.
        UsageStatistics none = new UsageStatistics(Collections.<UsageEntry>emptyList());
        assertEquals(0.0, none.getTotal(), 0);
        assertEquals(0.0, none.getAverage(), 0);
        assertNull(none.getMinimum());
        assertNull(none.getMaximum());
    }

    @Test
    public void binderMapperRefusesUnknownLayoutsAndMissingOrWrongTags() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View confirm = LayoutInflater.from(context).inflate(R.layout.activity_meter_confirm, null);
        // A layout id the mapper does not bind, here the main activity's, yields null.
        assertNull(mapper.getDataBinder(null, confirm, R.layout.activity_main));

        // For a bound layout, a missing tag throws, and a tag naming another layout throws
        // IllegalArgumentException.
        confirm.setTag(null);
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, confirm, R.layout.activity_meter_confirm));
        confirm.setTag("layout/activity_main_0");
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, confirm, R.layout.activity_meter_confirm));
    }
}
