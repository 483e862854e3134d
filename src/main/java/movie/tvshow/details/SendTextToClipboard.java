/*
 * Copies the text sent to it in a share intent to the clipboard, confirms with a toast, then
 * closes itself at once with no transition.
 */
package movie.tvshow.details;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SendTextToClipboard extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent orig_intent = getIntent();

        if (orig_intent.hasExtra(Intent.EXTRA_TEXT))
        {
            // Copy text to clipboard

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            CharSequence text_extra = orig_intent.getCharSequenceExtra(Intent.EXTRA_TEXT);

            // The intent's MIME type becomes the clip's label.
            ClipData clip = ClipData.newPlainText(orig_intent.getType(), text_extra);

            clipboard.setPrimaryClip(clip);

            Toast.makeText(getApplicationContext(), R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }

        finish();
        // Disabling the transition lets the screen close without any visible flash.
        overridePendingTransition(0, 0);
    }
}
