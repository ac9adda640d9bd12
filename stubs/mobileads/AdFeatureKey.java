// Stand-in for the ads SDK's feature key.
package mobileads;

public class AdFeatureKey {
}
