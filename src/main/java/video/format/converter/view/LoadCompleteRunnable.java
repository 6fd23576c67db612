/*
 * Callback that JsonLoader posts after a successful read; it runs checkJson on the loader's promo.
 */
package video.format.converter.view;

final class LoadCompleteRunnable implements Runnable
{
        final JsonLoader loader;
        LoadCompleteRunnable(JsonLoader jsonLoader) {
                loader = jsonLoader;
        }
        @Override
        public void run() {
                loader.target.checkJson();
        }
}
