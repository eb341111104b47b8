/*
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult, which can't be had here (see
 * XGPushBaseReceiver). The app reads nothing from it.
 */
package com.tencent.android.tpush;

/**
 * The SDK's result carries the token and device data of the registration; this one has no fields
 * or getters.
 */
public class XGPushRegisterResult {
}
