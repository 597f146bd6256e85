// Stand-in for Realm Java (2.x API): marker of classes Realm stores; see README.
package io.realm;

public interface RealmModel {
}
