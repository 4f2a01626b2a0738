package agreementres;

import com.lt.plugin.R;

/** View ids of the agreement plugin's layouts. */
public final class AgreementId {
	public static final int disagree = R.id.disagree;
	public static final int agree = R.id.agree;
	public static final int web_view = R.id.web_view;
	public static final int close = R.id.close;
	public static final int content = R.id.content;
}
