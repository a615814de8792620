/*
 * Lets a WebView's file inputs pick an image or PDF through the system document picker.
 * onShowFileChooser stores the page's callback, then either opens the picker at once or asks for
 * storage read permission with request code 123. The hosting activity must pass its results to
 * onActivityResult, which answers the stored callback for request code 1 and then clears it.
 */
package unnamed;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class FileChooserClient extends WebChromeClient {
    private ValueCallback<Uri[]> fileCallback;
	private Activity activity;
	
	public FileChooserClient(Activity activity) {
		super();
		this.activity = activity;
	}
	
    @Override public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
		fileCallback = callback;
		
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			openFileChooser();
		} else {
			ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
			ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 123);
		}
		
		// Returning true tells the WebView that this client will answer the callback.
		return true;
    }

    public final void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"image/*", "application/pdf"};
        // The wildcard type is narrowed by EXTRA_MIME_TYPES to images and PDFs.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (fileCallback == null) {
                return;
            }

            // A cancelled pick and a missing result Intent both yield null, which tells the
            // WebView that no file was chosen.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;

            if (result == null) {
                fileCallback.onReceiveValue(null);
			} else {
                fileCallback.onReceiveValue(new Uri[]{ result });
			}
			
            // Clearing the callback makes a later result with code 1 return early instead of
            // answering the page twice.
            fileCallback = null;
        }
    }
}
