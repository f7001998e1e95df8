package unnamed;

/**
 * Marker type of the list an entry belongs to.
 */
public class ParentList {
}
