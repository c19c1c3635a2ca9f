package gui;

/**
 * Runs construct() on a background thread of its own once start() is called.
 */
public abstract class SwingWorker {

    private Thread thread;

    /**
     * The work done on the background thread.
     */
    public abstract Object construct();

    public void start() {
        thread = new Thread(new Runnable() {
            public void run() { construct(); }
        });
        thread.start();
    }

    /**
     * Interrupts the background thread; the work started by construct() looks at the interrupt.
     */
    public void interrupt() {
        thread.interrupt();
    }
}
