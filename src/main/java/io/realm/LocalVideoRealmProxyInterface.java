/*
 * Accessors the proxy exposes for mediaId and path; mediaId has no setter.
 */
package io.realm;

public interface LocalVideoRealmProxyInterface {
    public int realmGet$mediaId();
    public String realmGet$path();
    public void realmSet$path(String value);
}
