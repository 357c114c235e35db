package actions;

/** Holds the callback a confirmed action reports to. */
public final class ActionRunner {
    public interface DoneListener {
        void onDone();
    }
}
