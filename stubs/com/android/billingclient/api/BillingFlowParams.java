// Stand-in for Google Play Billing: BillingFlowParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<String> productIds;

    private BillingFlowParams(List<String> productIds) {
        this.productIds = productIds;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<String> productIds = new ArrayList<>();

        /**
         * Both setters append ids here; build checks nothing, where the library rejects missing
         * product details.
         */
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            for (ProductDetailsParams p : list) productIds.add(p.productDetails.productId);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            productIds.add(skuDetails.getSku());
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productIds);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
