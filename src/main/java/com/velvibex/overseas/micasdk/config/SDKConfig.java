package com.velvibex.overseas.micasdk.config;

import com.velvibex.overseas.micasdk.R;

/**
 * The SDK's fixed settings.
 */
public class SDKConfig {

    private SDKConfig() {
    }

    /**
     * The id of FoundationActivity's page container.
     */
    public static final int CONTAINER_ID = R.id.mts_fl_foundation_container;
}
