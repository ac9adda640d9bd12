// Stand-in for the ads SDK's initialization listener; it wraps the listener that the app hands in.
package callbacks;

public class InitializationListener<T> {
    public final T listener;

    public InitializationListener(T listener) {
        this.listener = listener;
    }
}
