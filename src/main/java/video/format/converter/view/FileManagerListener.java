/*
 * Click handler that opens the store entry for the file manager app.
 */
package video.format.converter.view;

import android.view.View;

final class FileManagerListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{ AppRater.openStore("com.mivoro.FileManager"); }
}
