package video.format.converter.view;

/**
 * Runnable that shows the owner's dialog once its config has been fetched.
 */

class FetchDoneRunnable implements Runnable {
	final UrlFetchTask parent;
	FetchDoneRunnable(final UrlFetchTask fetchTask) {
		parent=fetchTask;
	}
	
	@Override
    public void run() {
        // Runs on the main thread once UrlFetchTask has finished reading jsonConfig.
        parent.owner.showDialog();
    }

}
