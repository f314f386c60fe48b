/*
 * Stand-in for io.realm.RealmObject, whose Android-only native code can't run here: the plain base
 * class of the app's Realm models.
 */
package io.realm;

public abstract class RealmObject {
}
