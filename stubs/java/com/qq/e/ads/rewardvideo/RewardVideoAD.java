package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the GDT ad SDK: a rewarded video ad, with no network. Any non-empty code id gets an
 * ad; showing it reports an ad watched to its end. Callbacks come on the main thread after the
 * call returns.
 */
public class RewardVideoAD {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String codeId;
	private final RewardVideoADListener listener;
	private ServerSideVerificationOptions verificationOptions;
	private DownloadConfirmListener downloadConfirmListener;
	private boolean shown;

	public RewardVideoAD(Context context, String codeId, RewardVideoADListener listener, boolean volumeOn) {
		this.codeId = codeId;
		this.listener = listener;
	}

	public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
		verificationOptions = options;
	}

	public void setDownloadConfirmListener(DownloadConfirmListener listener) {
		downloadConfirmListener = listener;
	}

	public void loadAD() {
		handler.post(() -> {
			if (TextUtils.isEmpty(codeId)) {
				listener.onError(new AdError(4001, "no code id"));
			} else {
				listener.onADLoad();
				listener.onVideoCached();
			}
		});
	}

	public boolean hasShown() {
		return shown;
	}

	public void showAD() {
		shown = true;
		handler.post(() -> {
			listener.onADShow();
			listener.onADExpose();
			Map<String, Object> reward = new HashMap<>();
			reward.put("transId", UUID.randomUUID().toString());
			listener.onReward(reward);
			listener.onVideoComplete();
			listener.onADClose();
		});
	}

	public int getECPM() {
		return 0;
	}

	public String getECPMLevel() {
		return "";
	}

	public Map<String, Object> getExtraInfo() {
		Map<String, Object> extra = new HashMap<>();
		extra.put("request_id", codeId);
		return extra;
	}
}
