/*
 * Holds an immutable service configuration copied field by field from a ServiceConfigBuilder,
 * whose public fields keep placeholder defaults until changed; later builder edits don't affect
 * configs already built.
 */
package com.torletro.uma;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ServiceConfig {
	@NonNull public final String url;
	@NonNull public final String appName;
	@Nullable public final String vendorInfo;
	public final boolean enabled;

	public ServiceConfig(ServiceConfigBuilder b) {
		url = b.url;
		appName = b.appName;
		vendorInfo = b.vendorInfo;
		enabled = b.enabled;
	}

	public static class ServiceConfigBuilder {
		@NonNull public String url = "http://undefined";
		@NonNull public String appName = "undefined";

		@Nullable public String vendorInfo = null;

		public boolean enabled = true;

		/**
		 * Can be called repeatedly; each call snapshots the builder's current values.
		 */
		public ServiceConfig build() {
			return new ServiceConfig(this);
		}

		public ServiceConfigBuilder setVendorInfo(@Nullable String vendorInfo) {
			this.vendorInfo = vendorInfo;
			return this;
		}
	}
}
