package unnamed;

/**
 * Follows the links of an HtmlView.
 */
public interface LinkListener {
    /**
     * Called with the target of a followed link.
     */
    void onLinkClicked(String link);
}
