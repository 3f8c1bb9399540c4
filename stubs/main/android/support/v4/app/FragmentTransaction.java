package android.support.v4.app;

/**
 * Stand-in for the Android support library's FragmentTransaction: holds one replace and runs it
 * synchronously on commit().
 */
public class FragmentTransaction {

    private final FragmentManager manager;
    private int containerId;
    private Fragment fragment;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        this.containerId = containerId;
        this.fragment = fragment;
        return this;
    }

    public void commit() {
        // This runs at once, while the library's commit is asynchronous.
        manager.replace(containerId, fragment);
    }
}
