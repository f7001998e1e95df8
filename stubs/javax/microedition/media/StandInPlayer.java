/*
 * Stand-in: the player life cycle shared by the camera, microphone and speaker stand-ins of the
 * Manager stand-in. getControl hands out the player itself when it implements the control.
 */
package javax.microedition.media;

/**
 * Unlike real MMAPI players, no method here checks the current state, so calls on a closed player
 * change state instead of throwing IllegalStateException.
 */
abstract class StandInPlayer implements Player {
    protected int state = UNREALIZED;
    private final String contentType;

    StandInPlayer(String contentType) {
        this.contentType = contentType;
    }

    public void realize() throws MediaException {
        state = REALIZED;
    }

    public void prefetch() throws MediaException {
        state = PREFETCHED;
    }

    public void start() throws MediaException {
        state = STARTED;
    }

    public void stop() throws MediaException {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) throws MediaException {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return contentType;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return this instanceof Control ? new Control[] {(Control) this} : new Control[0];
    }

    public Control getControl(String type) {
        for (Class c = getClass(); c != null; c = c.getSuperclass()) {
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                // This accepts any interface whose name ends with type, which is looser than
                // MMAPI's full or package-relative control names.
                if (interfaces[i].getName().endsWith(type)) {
                    return (Control) this;
                }
            }
        }
        return null;
    }
}
