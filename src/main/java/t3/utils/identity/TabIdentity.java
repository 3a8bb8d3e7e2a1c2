package t3.utils.identity;

/**
 * What kind of tab a tab is.
 */
public interface TabIdentity {

    String getType();
}
