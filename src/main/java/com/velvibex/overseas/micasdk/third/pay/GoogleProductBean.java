package com.velvibex.overseas.micasdk.third.pay;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * One Google Play product, built from a Billing 5+ ProductDetails or a Billing 4 SkuDetails; the
 * source object is kept to launch the purchase with the matching Billing call.
 */
public class GoogleProductBean {

    /**
     * Which Billing API the product was queried with.
     */
    public enum SourceGooglePayDataVersion {
        /** SkuDetails (Billing 4.x) */
        V_4,
        /** ProductDetails (Billing 5.x and later) */
        V_5_PLUS
    }

    /**
     * The price of a one-time (in-app) product.
     */
    public static class ProductDetailForOneTime {
        /** the price as shown to the player, e.g. "$1.99" */
        private String formattedPrice;
        /** the price in micros: 1990000 is 1.99 */
        private long priceAmountMicros;
        /** ISO 4217 code, e.g. "USD" */
        private String priceCurrencyCode;

        public ProductDetailForOneTime() {
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    private String productId;
    private String name;
    private String description;
    private String productType;
    private String title;
    /** null for a ProductDetails without a one-time offer */
    private ProductDetailForOneTime productDetailForOneTime;
    private ProductDetails sourceProductDetails;
    private SkuDetails sourceSkuDetails;
    private SourceGooglePayDataVersion sourceGooglePayDataVersion;

    public GoogleProductBean() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ProductDetailForOneTime getProductDetailForOneTime() {
        return productDetailForOneTime;
    }

    public void setProductDetailForOneTime(ProductDetailForOneTime productDetailForOneTime) {
        this.productDetailForOneTime = productDetailForOneTime;
    }

    public ProductDetails getSourceProductDetails() {
        return sourceProductDetails;
    }

    public void setSourceProductDetails(ProductDetails sourceProductDetails) {
        this.sourceProductDetails = sourceProductDetails;
    }

    public SkuDetails getSourceSkuDetails() {
        return sourceSkuDetails;
    }

    public void setSourceSkuDetails(SkuDetails sourceSkuDetails) {
        this.sourceSkuDetails = sourceSkuDetails;
    }

    public SourceGooglePayDataVersion getSourceGooglePayDataVersion() {
        return sourceGooglePayDataVersion;
    }

    public void setSourceGooglePayDataVersion(SourceGooglePayDataVersion sourceGooglePayDataVersion) {
        this.sourceGooglePayDataVersion = sourceGooglePayDataVersion;
    }
}
