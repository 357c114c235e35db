package i8;

/**
 * One white-balance mode: the camera's key and the label shown for it.
 */
public class WhiteBalanceOption {
    /**
     * The key goes to the camera; the label is only shown.
     */
    private final String key;
    private final String label;

    public WhiteBalanceOption(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }
}
