package dorlerel.ufohippa.client.resource;

/**
 * Key for a resource in the ResourceManager. Two keys are equal when their key strings are equal,
 * so a key created again with the same text finds the same resource.
 *
 * @param <T> Resource type
 */
public class ResourceKey<T> {

    private final String key;

    public ResourceKey(String key) {
        // The key must not be null, because equals and hashCode call methods on it.
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        // The type argument is erased and not compared, so keys with the same text but different
        // resource types are equal.
        ResourceKey<?> that = (ResourceKey<?>) o;

        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

}
