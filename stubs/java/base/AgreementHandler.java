package base;

import android.content.Context;

/** Stand-in for the host app's plug-in framework: the plug-in that asks for consent at app start. */
public interface AgreementHandler {
	void showAgreement(Context context, ResultCallback<Boolean> callback);

	void onAgreementClosed(boolean agreed);
}
