// Stand-in for the ads SDK's full-screen content callback: a() dismissed, c() failed to show,
// e() shown.
package z1;

public abstract class c_2 {
    public void a() {
    }

    public void c() {
    }

    public void e() {
    }
}
