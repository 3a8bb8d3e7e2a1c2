package app.utils;

/** A daemon thread with a name, for background work. */
public class NamedThread extends Thread {

    public NamedThread(Runnable runnable, String name) {
        super(runnable, name);
        setDaemon(true);
    }
}
