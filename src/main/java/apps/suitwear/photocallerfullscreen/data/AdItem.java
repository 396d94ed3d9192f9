/*
 * Plain holder for one promo entry, read by AdListAdapter, which passes title to the image request
 * and url to the view intent.
 */
package apps.suitwear.photocallerfullscreen.data;

/**
 * One entry of the promo list: title holds the icon image's url, url the page it opens.
 */
public class AdItem {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
