package dorlerel.ufohippa.client.resource;

/**
 * Interface for creating a new resource
 *
 * @param <T> Resource type
 */
public interface ResourceCreator<T extends ResourceGL> {

    /**
     * Creates a new resource
     *
     * @return New resource
     */
    T create();

}
