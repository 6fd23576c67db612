/*
 * Copies the spinner's chosen format, as the item's toString text, into VideoCutActivity's static
 * outputFormat field.
 */
package video.format.converter.view;

import android.view.View;
import android.widget.AdapterView;

class FormatSelectListener implements AdapterView.OnItemSelectedListener {

    final VideoCutActivity activity;

    FormatSelectListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Writes the chosen item's text into a static field, so the most recent selection from any
        // instance wins.
        VideoCutActivity.outputFormat = parent.getItemAtPosition(pos).toString();
    }

    /**
     * Clearing the selection keeps the last outputFormat value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
