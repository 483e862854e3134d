/*
 * Checks SendTextToClipboard as a share target by creating it from a plain-text ACTION_SEND
 * intent. With EXTRA_TEXT present it must put that text in the primary clip, show the
 * copied-to-clipboard toast and finish; without EXTRA_TEXT it must finish and leave the clip that
 * was already there.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTextToClipboardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    private SendTextToClipboard share(Intent intent) {
        // Only create() runs, so the copy, the toast and finish() must all happen in onCreate.
        return Robolectric.buildActivity(SendTextToClipboard.class, intent).create().get();
    }

    @Test
    public void sharedTextIsCopiedWithAToast() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        SendTextToClipboard activity = share(intent);

        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.text_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTextItClosesAndLeavesTheClipboard() {
        // A clip is set first, so the test can show that a share without text neither replaces nor
        // clears it.
        clipboard.setPrimaryClip(ClipData.newPlainText("before", "kept"));
        SendTextToClipboard activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain"));

        assertEquals("kept", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
