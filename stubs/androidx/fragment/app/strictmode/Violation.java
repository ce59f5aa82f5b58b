// Stands in for androidx.fragment 1.4+ strict-mode Violation (missing from fragment 1.3.6).
package androidx.fragment.app.strictmode;

public class Violation extends RuntimeException {
    public Violation(String message) {
        super(message);
    }
}
