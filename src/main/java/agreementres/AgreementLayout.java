package agreementres;

import com.lt.plugin.R;

/** Layouts of the agreement plugin. */
public final class AgreementLayout {
	public static final int agreement_dialog = R.layout.agreement_dialog;
	public static final int web_dialog = R.layout.web_dialog;
}
