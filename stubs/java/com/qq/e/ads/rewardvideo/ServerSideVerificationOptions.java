package com.qq.e.ads.rewardvideo;

/** Stand-in for the GDT ad SDK: what the ad server hands on to the app's server with a reward. */
public class ServerSideVerificationOptions {
	private final String userId, customData;

	private ServerSideVerificationOptions(Builder builder) {
		userId = builder.userId;
		customData = builder.customData;
	}

	public static class Builder {
		private String userId, customData;

		public Builder setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		public Builder setCustomData(String customData) {
			this.customData = customData;
			return this;
		}

		public ServerSideVerificationOptions build() {
			return new ServerSideVerificationOptions(this);
		}
	}
}
