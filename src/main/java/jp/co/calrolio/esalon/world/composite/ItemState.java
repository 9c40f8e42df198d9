package jp.co.calrolio.esalon.world.composite;

/**
 * Holds a key and a ready flag tied to one file cache.
 */
class ItemState {
    final FileCache cache;
    public String key;
    public boolean ready;

    ItemState(FileCache fileCache) {
        this.cache = fileCache;
    }
}
