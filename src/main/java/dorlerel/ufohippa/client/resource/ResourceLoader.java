package dorlerel.ufohippa.client.resource;

/**
 * Interface for loading resources
 */
public interface ResourceLoader {

    /**
     * Enqueue a resource for loading
     *
     * @param resource Resource
     * @param <T>      Resource class
     * @return Resource
     */
    <T extends ResourceGL> T enqueue(T resource);

}
