/*
 * Provides JS-callable methods that load and then show interstitial, full-screen interstitial and
 * rewarded video ads, turning each ad callback into a JS event tagged with ad type, code id,
 * action and message. Each method parses args into a config object. When parsing yields null it
 * returns without answering; otherwise it answers 0 as soon as loading starts, so outcomes reach
 * JS only as events. initSdk starts the ad SDK and must run before showSplash, which launches
 * SplashActivity. The static sdkStarted flag carries the SDK start result to SplashActivity.
 */
package com.lt.plugin.gdt;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import base.BaseActivity;
import base.BasePlugin;
import base.BaseSplashActivity;
import base.JsCallback;
import base.JsonUtils;
import base.SplashProvider;
import base.Utils;

import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import gdtmodel.ChannelConfig;
import gdtmodel.InteractionConfig;
import gdtmodel.InteractionFullScreenConfig;
import gdtmodel.RewardVideoConfig;

import gdtui.DownloadConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Gdt extends BasePlugin implements IPluginApplicationInit, SplashProvider {
	/**
	 * One shared listener sends every download confirmation request to a DownloadConfirmDialog,
	 * passing infoUrl and the SDK's callback.
	 */
	final static DownloadConfirmListener downloadConfirmListener = (activity, scenes, infoUrl, callBack) -> showDownloadConfirm(activity, scenes, infoUrl, callBack);
	/**
	 * Static so SplashActivity can read it. It becomes true on start success and false on failure,
	 * and stays false when no app id is configured.
	 */
	static boolean sdkStarted = false;
	/**
	 * initSdk sets this even when the app id is empty, so it only records that initSdk ran.
	 */
	private boolean initialized = false;
	/**
	 * Each slot holds the latest ad of its kind; a new request closes and destroys the previous
	 * one first.
	 */
	private UnifiedInterstitialAD interstitialAD = null, interstitialFullScreenAD = null;
	private RewardVideoAD rewardVideoAD = null;

	private static void showDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack) {
		new DownloadConfirmDialog(activity, infoUrl, callBack).show();
	}

	/**
	 * The message may be null; the event map always carries the three keys codeId, action and
	 * message.
	 */
	private void reportEvent(String tag, String codeId, String action, String msg) {
		Map<String, Object> data = JsonUtils.newMap(3)
				.put("codeId", codeId)
				.put("action", action)
				.put("message", msg)
				.build();
		emitEvent(tag, data);
	}

	public void interaction(JSONObject args, BaseActivity context, JsCallback callback) {
		InteractionConfig config = JsonUtils.fromJson(args.toString(), InteractionConfig.class);
		if (config == null) return;

		// Closing and destroying the old ad first keeps only one interstitial alive in this slot.
		if (interstitialAD != null) {
			interstitialAD.close();
			interstitialAD.destroy();
			interstitialAD = null;
		}
		interstitialAD = new UnifiedInterstitialAD(context, config.codeId, new UnifiedInterstitialADListener() {

			@Override
			public void onADClicked() {
				reportEvent("Interaction", config.codeId, "onADClicked", null);
			}

			@Override
			public void onADClosed() {
				reportEvent("Interaction", config.codeId, "onADClosed", null);
			}

			@Override
			public void onADExposure() {
				reportEvent("Interaction", config.codeId, "onADExposure", null);
			}

			@Override
			public void onADLeftApplication() {
				reportEvent("Interaction", config.codeId, "onADLeftApplication", null);
			}

			@Override
			public void onADOpened() {
				reportEvent("Interaction", config.codeId, "onADOpened", null);
			}

			@Override
			public void onADReceive() {
				interstitialAD.setDownloadConfirmListener(downloadConfirmListener);
				// "valid" only means the field is non-null, and the ad is then shown on the
				// activity passed to interaction.
				boolean valid = interstitialAD != null;
				reportEvent("Interaction", config.codeId, "onADReceive", "isValid: " + valid);
				if (valid) {
					interstitialAD.show(context);
				}
			}

			@Override
			public void onNoAD(AdError error) {
				reportEvent("Interaction", config.codeId, "onNoAD", JsonUtils.toJson(error));
			}

			@Override
			public void onRenderFail() {
				reportEvent("Interaction", config.codeId, "onRenderFail", null);
			}

			@Override
			public void onRenderSuccess() {
				reportEvent("Interaction", config.codeId, "onRenderSuccess", null);
			}

			@Override
			public void onVideoCached() {
				reportEvent("Interaction", config.codeId, "onVideoCached", null);
			}

		});
		// Video plays with sound, and the ALWAYS policy starts it automatically.
		VideoOption option = new VideoOption.Builder().setAutoPlayMuted(false).setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).build();
		interstitialAD.setVideoOption(option);

		// Minimum and maximum video durations, 1 and 60, are passed to the SDK.
		int minDuration = 1;
		int maxDuration = 60;
		interstitialAD.setMinVideoDuration(minDuration);
		interstitialAD.setMaxVideoDuration(maxDuration);
		interstitialAD.loadAD();
		// Success is sent when loading starts; whether an ad arrives is reported through
		// "Interaction" events.
		Utils.sendResult(0, "", callback);
	}

	/**
	 * Follows the same flow as interaction but uses its own slot, the full-screen load and show
	 * calls, and the tag "InteractionFullScreen".
	 */
	public void interactionFullScreen(JSONObject args, BaseActivity context, JsCallback callback) {
		InteractionFullScreenConfig config = JsonUtils.fromJson(args.toString(), InteractionFullScreenConfig.class);
		if (config == null) return;

		if (interstitialFullScreenAD != null) {
			interstitialFullScreenAD.close();
			interstitialFullScreenAD.destroy();
			interstitialFullScreenAD = null;
		}
		interstitialFullScreenAD = new UnifiedInterstitialAD(context, config.codeId, new UnifiedInterstitialADListener() {

			@Override
			public void onADClicked() {
				reportEvent("InteractionFullScreen", config.codeId, "onADClicked", null);
			}

			@Override
			public void onADClosed() {
				reportEvent("InteractionFullScreen", config.codeId, "onADClosed", null);
			}

			@Override
			public void onADExposure() {
				reportEvent("InteractionFullScreen", config.codeId, "onADExposure", null);
			}

			@Override
			public void onADLeftApplication() {
				reportEvent("InteractionFullScreen", config.codeId, "onADLeftApplication", null);
			}

			@Override
			public void onADOpened() {
				reportEvent("InteractionFullScreen", config.codeId, "onADOpened", null);
			}

			@Override
			public void onADReceive() {
				interstitialFullScreenAD.setDownloadConfirmListener(downloadConfirmListener);
				reportEvent("InteractionFullScreen", config.codeId, "onADReceive", null);
				// Shown only when the SDK also reports the ad as valid.
				if (interstitialFullScreenAD != null && interstitialFullScreenAD.isValid()) {
					interstitialFullScreenAD.showFullScreenAD(context);
				}
			}

			@Override
			public void onNoAD(AdError error) {
				reportEvent("InteractionFullScreen", config.codeId, "onNoAD", JsonUtils.toJson(error));
			}

			@Override
			public void onRenderFail() {
				reportEvent("InteractionFullScreen", config.codeId, "onRenderFail", null);
			}

			@Override
			public void onRenderSuccess() {
				reportEvent("InteractionFullScreen", config.codeId, "onRenderSuccess", null);
			}

			@Override
			public void onVideoCached() {
				reportEvent("InteractionFullScreen", config.codeId, "onVideoCached", null);
			}

		});
		// No autoplay policy is set here, so the SDK default applies.
		VideoOption option = new VideoOption.Builder().setAutoPlayMuted(false).build();
		interstitialFullScreenAD.setVideoOption(option);

		int minDuration = 1;
		int maxDuration = 60;
		interstitialFullScreenAD.setMinVideoDuration(minDuration);
		interstitialFullScreenAD.setMaxVideoDuration(maxDuration);
		interstitialFullScreenAD.loadFullScreenAD();
		Utils.sendResult(0, "", callback);
	}

	/**
	 * Loads a rewarded video with volumeOn from config, attaches server-side verification options,
	 * and shows the video once it has loaded.
	 */
	public void rewardVideo(JSONObject args, BaseActivity context, JsCallback callback) {
		RewardVideoConfig config = JsonUtils.fromJson(args.toString(), RewardVideoConfig.class);
		if (config == null) return;

		// Each listener acts on its own ad, which a later call may have replaced in the field.
		final RewardVideoAD[] ad = new RewardVideoAD[1];
		rewardVideoAD = ad[0] = new RewardVideoAD(context, config.codeId,
				new RewardVideoADListener() {

					@Override
					public void onADLoad() {
						ad[0].setDownloadConfirmListener(downloadConfirmListener);
						reportEvent("RewardVideo", config.codeId, "onADLoad", null);
						// The ad is shown only if it has not been shown already.
						if (ad[0] != null && !ad[0].hasShown()) {
							ad[0].showAD();
						}
					}

					@Override
					public void onADClick() {
						reportEvent("RewardVideo", config.codeId, "onADClick", null);
					}

					@Override
					public void onVideoCached() {
						reportEvent("RewardVideo", config.codeId, "onVideoCached", null);
					}

					@Override
					public void onADShow() {
						reportEvent("RewardVideo", config.codeId, "onADShow", null);
					}

					@Override
					public void onADExpose() {
						reportEvent("RewardVideo", config.codeId, "onADExpose", null);
					}

					@Override
					public void onReward(Map<String, Object> map) {
						if (map == null) {
							map = new HashMap<>(3);
						}
						map.put("ecpmLevel", ad[0].getECPMLevel());
						map.put("ecpm", ad[0].getECPM());
						map.put("extra", ad[0].getExtraInfo());
						reportEvent("RewardVideo", config.codeId, "onReward", JsonUtils.toJson(map));
					}

					@Override
					public void onADClose() {
						reportEvent("RewardVideo", config.codeId, "onADClose", null);
					}

					@Override
					public void onVideoComplete() {
						reportEvent("RewardVideo", config.codeId, "onVideoComplete", null);
					}

					@Override
					public void onError(AdError error) {
						reportEvent("RewardVideo", config.codeId, "onError", JsonUtils.toJson(error));
					}

				},
				config.volumeOn
		);
		// 服务端校验参数
		ServerSideVerificationOptions vOptions = new ServerSideVerificationOptions
				.Builder()
				.setUserId(config.userId)
				.setCustomData(config.extraInfo)
				.build();
		// Attached before loadAD, so these options apply to this load.
		rewardVideoAD.setServerSideVerificationOptions(vOptions);
		rewardVideoAD.loadAD();
		Utils.sendResult(0, "", callback);
	}

	/**
	 * The channel is set globally in the SDK, so it affects ads requested afterwards.
	 */
	public void setChannel(JSONObject args, BaseActivity context, JsCallback callback) {
		ChannelConfig config = JsonUtils.fromJson(args.toString(), ChannelConfig.class);
		if (config == null) return;

		GlobalSetting.setChannel(config.channel);
		Utils.sendResult(0, "", callback);
	}

	@Override
	public boolean showSplash(BaseActivity context) {
		if (!initialized)
			return false;
		String id = context.getString(R.string.splash_id);
		Log.e("YM_GDT_Splash", "ID " + id);
		if (TextUtils.isEmpty(id)) return false;

		final boolean fullscreen = context.getResources().getBoolean(R.bool.splash_full_screen);
		final int maxSplashTime = 5000;
		BaseSplashActivity.start(context, SplashActivity.class, fullscreen, maxSplashTime, id);
		return true;
	}

	@Override
	public void initSdk(Application context) {
		if (context == null) return;
		String appId = context.getString(R.string.app_id);
		if (!TextUtils.isEmpty(appId)) {
			GDTAdSdk.initWithoutStart(context, appId);
			GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
				@Override
				public void onStartSuccess() {
					sdkStarted = true;
				}

				@Override
				public void onStartFailed(Exception e) {
					Log.e("YM_GDT", "onStartFailed");
					if (e != null)
						e.printStackTrace();
					sdkStarted = false;
				}
			});
		}
		initialized = true;
	}

}
