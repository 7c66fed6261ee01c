/*
 * Checks that AlipayResFix.getString returns the text of a redirect target for the listed layout
 * ids, and the ordinary string for any other id.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlipayResFixTest {

    @Test
    public void redirectsListedIdsAndPassesOthers() {
        Context c = RuntimeEnvironment.getApplication();
        // the redirect targets are dimens, so their text is the dimension value
        assertEquals("16.0dip", AlipayResFix.getString(c, R.layout.material_chip_input_combo));
        assertEquals("24.0dip", AlipayResFix.getString(c, R.layout.material_clock_display));
        // An id not in the list is resolved as usual.
        assertEquals("Qinsmoon", AlipayResFix.getString(c, R.string.app_name));
    }
}
