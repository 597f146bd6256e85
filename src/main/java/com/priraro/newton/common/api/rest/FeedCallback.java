/*
 * Callback that receives one fetched value of type T.
 */
package com.priraro.newton.common.api.rest;

public interface FeedCallback <T>{
    void sendMedia(T object);
}
