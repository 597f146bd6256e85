// Stand-in for mediarouter-v7 MediaRouter: only the RouteInfo of a discovered device; see README.
package android.support.v7.media;

public final class MediaRouter {

    private MediaRouter() {
    }

    public static class RouteInfo {
        private final String id;
        private final String name;
        private final String description;

        /**
         * Public here; in mediarouter only the router builds RouteInfo objects.
         */
        public RouteInfo(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
