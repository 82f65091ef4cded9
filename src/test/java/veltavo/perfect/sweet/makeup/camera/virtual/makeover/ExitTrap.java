package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import java.security.Permission;

/**
 * Keeps the test JVM alive when the app calls System.exit (its own package check does): the call
 * throws a SecurityException instead, and the status is kept.
 */
public final class ExitTrap extends SecurityManager implements AutoCloseable {

    volatile Integer status;

    public static ExitTrap install() {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        return trap;
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("System.exit(" + status + ")");
    }

    @Override
    public void close() {
        System.setSecurityManager(null);
    }
}
