package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the pay params the game passes (a JSON object from Unity read into a map keyed by this
 * enum, so the JSON keys are the constant names, e.g. {"PRODUCT_ID":"gem_60"}).
 */
public enum MTSPayParamKey {
    /** store product id to buy, required */
    PRODUCT_ID
}
