package com.qq.e.ads.cfg;

/** Stand-in for the GDT ad SDK: how an ad's video plays; the stand-in plays none. */
public class VideoOption {
	public static final class AutoPlayPolicy {
		public static final int WIFI = 0, ALWAYS = 1;
	}

	public static final class Builder {
		public Builder setAutoPlayMuted(boolean autoPlayMuted) {
			return this;
		}

		public Builder setAutoPlayPolicy(int autoPlayPolicy) {
			return this;
		}

		public VideoOption build() {
			return new VideoOption();
		}
	}
}
