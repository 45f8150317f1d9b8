/*
 * Handles a failed URL load by logging the URL with the error text, then completing the stored
 * callback with null.
 */
package app.net.loader;

import app.internal.ErrorListener;
import app.internal.LoadError;
import app.util.DimensionUtils;

public final class UrlLoadErrorHandler implements ErrorListener {
  public final String url;
  public final Callback callback;

  @Override
  public final void onError(LoadError loadError) {
    String url = this.url;
    String errorText = loadError.toString();
    // The initial capacity of 21 covers the 20-character prefix plus the newline; String.valueOf
    // counts a null url as "null", matching what append writes.
    DimensionUtils.logError(new StringBuilder(String.valueOf(url).length() + 21 + String.valueOf(errorText).length()).append("Failed to load URL: ").append(url).append("\n").append(errorText).toString());
    // Runs only after the log call.
    callback.complete(null);
  }

  public UrlLoadErrorHandler(String url, Callback callback) {
    this.url = url;
    this.callback = callback;
  }
}
