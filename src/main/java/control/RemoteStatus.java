package control;

/**
 * The status the TV reports: active while it is on and showing.
 */
public class RemoteStatus {
    private final boolean active;

    public RemoteStatus(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
