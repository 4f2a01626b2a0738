package agreementres;

import com.lt.plugin.R;

/** Strings of the agreement plugin. */
public final class AgreementString {
	public static final int agreement_url = R.string.agreement_url;
	public static final int privacy_url = R.string.privacy_url;
	public static final int app_name = R.string.app_name;
	public static final int agreement_content = R.string.agreement_content;
}
