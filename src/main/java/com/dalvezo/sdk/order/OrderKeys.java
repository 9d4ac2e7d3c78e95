/*
 * Bundle key names for the order bridge; IMOrderUtils stores its order JSON under
 * KEY_BSP_BRIDGE_ORDER.
 */
package com.dalvezo.sdk.order;

public class OrderKeys {
    public static final String KEY_BSP_BRIDGE_ORDER = "bsp_bridge_order";
    public static final String KEY_BSP_BRIDGE_DATA = "bsp_bridge_data";
}
