package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

/**
 * A store of cached server answers that can be emptied (a language or account change, the cache
 * settings screen).
 */
public interface Cacheable {
    void clearAll();
}
