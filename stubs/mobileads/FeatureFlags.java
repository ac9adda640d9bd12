// Stand-in for the ads SDK's feature flags: every feature is on.
package mobileads;

public class FeatureFlags {
    public static final FeatureFlags instance = new FeatureFlags();
    public final Reader reader = new Reader();

    public static class Reader {
        public Boolean get(AdFeatureKey key) {
            return Boolean.TRUE;
        }
    }
}
