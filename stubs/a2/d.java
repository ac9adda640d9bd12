// Stand-in for the ads SDK's interstitial load callback: d(...) gets the loaded ad, b(...) the
// load error.
package a2;

public abstract class d {
    public void d(Object loaded) {
    }

    public void b(z1.i_2 loadAdError) {
    }
}
