package jp.co.calrolio.esalon.world.composite;

/**
 * Holds a key and a fetch flag tied to one file cache.
 */
class ItemState {
    final FileCache cache;
    public String key;
    public boolean needsFetch;

    ItemState(FileCache fileCache) {
        this.cache = fileCache;
    }
}
