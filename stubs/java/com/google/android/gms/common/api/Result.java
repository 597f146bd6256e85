// Stand-in for Google Play services Result: an API call's answer; see README.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
