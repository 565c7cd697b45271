/*
 * Starts SslActivity from an intent carrying an "ssls" list, then checks which rows it shows and
 * what tapping one copies and toasts.
 */
package com.evritor.wifihackprotect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SslActivityTest {
    @Test
    public void listsTheNonEmptyRowsAndCopiesATappedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SslActivity.class);
        // Three entries, one empty: only the two non-empty ones should become rows.
        intent.putStringArrayListExtra("ssls", new ArrayList<>(Arrays.asList("a.com : CN=A", "", "b.com : CN=B")));
        SslActivity activity = Robolectric.buildActivity(SslActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.logListView);

        assertEquals(2, listView.getAdapter().getCount());
        // Position 1 is b.com because the empty entry was dropped; in the extra it sat at index 2.
        shadowOf(listView).performItemClick(1);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("b.com : CN=B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is the row's text followed by " Copied".
        assertEquals("b.com : CN=B Copied", ShadowToast.getTextOfLatestToast());
    }
}
