// Stand-in for Google Play Billing's QueryProductDetailsParams: the ids of the products asked for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {

    final List<String> ids = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            for (Product p : products) {
                // Each call adds to the ids already set, where the library's setProductList
                // replaces them.
                params.ids.add(p.id);
            }
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static final class Product {
        final String id;

        private Product(String id) {
            this.id = id;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id;

            public Builder setProductId(String id) {
                this.id = id;
                return this;
            }

            public Builder setProductType(String type) {
                // The type is dropped here, though the library keeps it on the product.
                return this;
            }

            public Product build() {
                return new Product(id);
            }
        }
    }
}
