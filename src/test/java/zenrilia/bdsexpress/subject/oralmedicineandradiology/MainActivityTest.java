/*
 * Launches MainActivity under Robolectric and checks two things. The WebView must have loaded the
 * bundled start page, and the window must carry FLAG_SECURE.
 */
package zenrilia.bdsexpress.subject.oralmedicineandradiology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchLoadsStartPageInSecureWindow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        int flags = activity.getWindow().getAttributes().flags;
        // Masking with the flag gives a nonzero result only if the FLAG_SECURE bit is set,
        // whatever other flags the window has.
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
