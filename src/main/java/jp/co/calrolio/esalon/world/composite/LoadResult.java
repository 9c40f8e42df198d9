/*
 * Collects one page load's outcome: a status starting at 21, four page flags, the preview text and
 * the detail url, each filled by a step of PageLoader.
 */
package jp.co.calrolio.esalon.world.composite;

class LoadResult {
    final PageLoader loader;
    public String detailUrl;
    public String extraText;
    public boolean[] flags;
    public String name;
    public int status;

    public LoadResult(PageLoader pageLoader, String pageName) {
        this.loader = pageLoader;
        this.status = 21;
        this.name = pageName;
        this.flags = new boolean[4];
        this.extraText = null;
        this.detailUrl = null;
    }
}
