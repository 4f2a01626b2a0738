package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;

/** Stand-in for the host app's plug-in framework: a dialog that shows one custom view. */
public class AppDialog extends Dialog {
	private AppDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private boolean cancelable = true, canceledOnTouchOutside = true, wrapInScrollView;
		private View view;
		private DialogInterface.OnDismissListener dismissListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public Builder customView(View view, boolean wrapInScrollView) {
			this.view = view;
			this.wrapInScrollView = wrapInScrollView;
			return this;
		}

		public Builder dismissListener(DialogInterface.OnDismissListener dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}

		public AppDialog build() {
			AppDialog dialog = new AppDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View content = view;
			if (wrapInScrollView) {
				ScrollView scroll = new ScrollView(context);
				scroll.addView(view);
				content = scroll;
			}
			dialog.setContentView(content);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setOnDismissListener(dismissListener);
			return dialog;
		}
	}
}
