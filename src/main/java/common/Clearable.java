package common;

/** Something that holds resources it can let go of. */
public interface Clearable {
    void clearResources();
}
