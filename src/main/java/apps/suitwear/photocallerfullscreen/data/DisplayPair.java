/*
 * Immutable pair built once per list entry; both fields are set only in the constructor.
 */
package apps.suitwear.photocallerfullscreen.data;

/**
 * A music list entry: the title that is shown, sorted and searched, and the file path that is
 * played.
 */
public class DisplayPair {

    private String title;
    private String path;

    public DisplayPair(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
