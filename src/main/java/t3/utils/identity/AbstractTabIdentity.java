package t3.utils.identity;

/**
 * A tab identity that equals any other of the same type.
 */
public abstract class AbstractTabIdentity implements TabIdentity {

    @Override
    public abstract String getType();

    @Override
    public boolean equals(Object o) {
        return o instanceof TabIdentity && getType().equals(((TabIdentity) o).getType());
    }

    @Override
    public int hashCode() {
        return getType().hashCode();
    }
}
