/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.priraro.newton.common.realm;

public interface TransactionCallback {
}
