package gdtui;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 * Asks before an ad downloads an app: shows the app's info page and answers the SDK's callback
 * with confirm or cancel (back counts as cancel).
 */
public class DownloadConfirmDialog extends AlertDialog {
	public DownloadConfirmDialog(Activity activity, String infoUrl, DownloadConfirmCallBack callBack) {
		super(activity);
		WebView web = new WebView(activity);
		web.loadUrl(infoUrl);
		setView(web);
		setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) -> callBack.onConfirm());
		setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (dialog, which) -> callBack.onCancel());
		setOnCancelListener(dialog -> callBack.onCancel());
	}
}
