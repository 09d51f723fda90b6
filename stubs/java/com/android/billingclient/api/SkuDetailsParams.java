// Stand-in for Google Play Billing's SkuDetailsParams: the ids of the products asked for.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    final List<String> ids;

    private SkuDetailsParams(List<String> ids) {
        this.ids = ids;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> ids;

        public Builder setSkusList(List<String> ids) {
            this.ids = ids;
            return this;
        }

        public Builder setType(String type) {
            // The type is ignored here, though the library's builder needs one.
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(ids);
        }
    }
}
