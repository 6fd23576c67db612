package video.format.converter.view;

import android.view.View;

/**
 * Behaves exactly like the system back key.
 */
class BackClickListener2 implements View.OnClickListener
{
	final ShareVideoActivity instance;
	BackClickListener2(final ShareVideoActivity instance) { this.instance =instance; }

	@Override
	public void onClick(View v) 
	{
		instance.onBackPressed();	
	}
	
	
}
