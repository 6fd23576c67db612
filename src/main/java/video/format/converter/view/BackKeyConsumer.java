/*
 * Key listener for the progress dialog that swallows the back key. A back-key release returns
 * true, which marks it handled so the default dialog back handling never sees it. A key-down
 * returns false.
 */
package video.format.converter.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyConsumer implements DialogInterface.OnKeyListener
{
        final TransProgressDialog dialog;
        BackKeyConsumer(TransProgressDialog holdingDialog) { dialog = holdingDialog;}
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Prevent dialog close on back press button
                return ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP));
        }
}
