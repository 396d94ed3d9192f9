package apps.suitwear.photocallerfullscreen.data;

/**
 * A pair of strings. The music lists hold (title, path): getNumber() is the title and getName()
 * the path.
 */
public class DisplayPair {

    private String number;
    private String name;

    public DisplayPair(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
