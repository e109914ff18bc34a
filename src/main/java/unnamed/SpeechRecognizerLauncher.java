/*
 * Starts voice search by launching the fragment's recognizer intent for a result with request code
 * 16. If no activity can handle that intent, the error is logged and nothing else happens.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;
import androidx.leanback.widget.SpeechRecognitionCallback;

public class SpeechRecognizerLauncher implements SpeechRecognitionCallback {

    final TVSearchFragment fragment;

    public SpeechRecognizerLauncher(TVSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void recognizeSpeech() {
        try {
            fragment.startActivityForResult(fragment.getRecognizerIntent(), 16);
        } catch (ActivityNotFoundException e) {
            Log.e("SearchFragment", "Cannot find activity for speech recognizer", e);
        }
    }
}
