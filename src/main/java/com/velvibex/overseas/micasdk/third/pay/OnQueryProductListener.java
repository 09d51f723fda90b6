package com.velvibex.overseas.micasdk.third.pay;

import java.util.List;

/**
 * Result of a product query.
 */
public interface OnQueryProductListener {

    /**
     * @param productList the products found, never empty
     */
    void onSuccess(List<GoogleProductBean> productList);

    void onFailed();
}
