/*
 * Measures elapsed wall-clock milliseconds, starting on construction.
 */
package app.util;

public class Stopwatch2 {
    public long startTime = 0;
    public long elapsed = 0;
    public boolean running = false;
    
    public Stopwatch2() {
        this.start();
    }
    
    public long getElapsed() {
        updateElapsed();
        return elapsed;
    }


    /**
     * Adds the running span and stops the watch, so each getElapsed also stops it: started at 1000
     * and read at 1500 gives 500, and later reads return 500 until start is called again.
     */
    public void updateElapsed() {
        if (running) {
            long currentTime = System.currentTimeMillis();
            elapsed += (currentTime - startTime);
            running = false;
        }
    }

    /**
     * Stops and zeroes the watch without restarting it.
     */
    public void reset() {
        running = false;
        elapsed = 0;
    }

    public void start() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
        }
    }

    /**
     * getElapsed under the name some callers use.
     */
    public long getTime() {
        return getElapsed();
    }
}
