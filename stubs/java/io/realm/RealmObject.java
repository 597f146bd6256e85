// Stand-in for Realm Java (2.x API): base of the app's model classes; see README.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
