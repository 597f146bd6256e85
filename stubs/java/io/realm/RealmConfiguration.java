// Stand-in for Realm Java (2.x API): names the in-memory store a Realm opens; see README.
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder name(String name) {
            // Takes null or empty names; Realm rejects them with IllegalArgumentException.
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
