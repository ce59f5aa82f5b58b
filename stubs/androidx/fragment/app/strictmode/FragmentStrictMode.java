// Stands in for androidx.fragment 1.4+ strict mode (the class path has fragment 1.3.6, which lacks it).
package androidx.fragment.app.strictmode;

public final class FragmentStrictMode {
    public static final Policy defaultPolicy = new Policy(null);

    public interface OnViolationListener {
        void onViolation(Violation violation);
    }

    public static final class Policy {
        public final OnViolationListener listener;

        public Policy(OnViolationListener listener) {
            this.listener = listener;
        }
    }
}
