package com.bradaria.sdkplay.net;

/**
 * The SDK screens' name for the network callback of com.bradaria.antiaddiction.network.callback.
 */
public abstract class Callback<T> extends com.bradaria.antiaddiction.network.callback.Callback<T> {
}
