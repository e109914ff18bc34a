/*
 * Runnable that applies a download state code to a DownloadButton's background, text and
 * processing flag.
 */
package unnamed;

import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.streamnation.R;

public class DownloadButtonStateRunnable implements Runnable {
    final DownloadButton button;
    private int state;

    public DownloadButtonStateRunnable(DownloadButton button, int state) {
        this.button = button;
        this.state = state;
    }

    @Override
    public void run() {
        // Code -1 shows the failure background and text. Code 8 stops processing and shows the
        // deprecated text on the failure background. Any other code only turns processing on.
        if (state == -1){
            button.setBackgroundResource(R.drawable.download_button_bg_failure);
            button.setText(R.string.button_download_failure);
        } else {
            button.setProcessing(state != 8);
            if (state == 8){
                button.setBackgroundResource(R.drawable.download_button_bg_failure);
                button.setText(R.string.button_download_deprecated);
            }
        }
    }
}
