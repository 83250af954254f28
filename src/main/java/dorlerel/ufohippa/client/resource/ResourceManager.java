/*
 * Maps typed keys to resources and passes each new resource to its own DelayedResourceLoader on
 * registration, so a stored resource may still be loading.
 */
package dorlerel.ufohippa.client.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for all resources
 */
public class ResourceManager {

    private final DelayedResourceLoader resourceLoader;
    private final Map<ResourceKey, ResourceGL> resources;

    public ResourceManager() {
        this.resourceLoader = new DelayedResourceLoader();
        this.resources = new HashMap<>();
    }

    /**
     * A duplicate key throws rather than replacing the stored resource.
     */
    public <T extends ResourceGL> void addResource(ResourceKey<T> key, T resource) {
        if (this.resources.containsKey(key)) {
            throw new IllegalArgumentException("Trying to add resource with duplicate key: " + key.getKey());
        }
        this.resources.put(key, this.resourceLoader.enqueue(resource));
    }

    /**
     * Unlike the other overload, an existing key returns the stored resource without calling the
     * creator, so several callers can share one resource.
     */
    public <T extends ResourceGL> T addResource(ResourceKey<T> key, ResourceCreator<T> creator) {
        T resource;
        if (!resources.containsKey(key)) {
            resource = creator.create();
            resources.put(key, resourceLoader.enqueue(resource));
        } else {
            resource = getResource(key);
        }
        return resource;
    }

    public <T extends ResourceGL> T getResource(ResourceKey<T> key) {
        if (!this.resources.containsKey(key)) {
            throw new IllegalArgumentException("Trying to get resource with nonexistent key: " + key.getKey());
        }
        // The unchecked cast relies on the key's type parameter matching what was stored under it.
        return (T) this.resources.get(key);
    }

    public DelayedResourceLoader getResourceLoader() {
        return this.resourceLoader;
    }

    /**
     * Remove all resources from manager (when not used anymore)
     */
    public void clear() {
        // Only the mappings are dropped; resources already queued on the loader are still loaded.
        this.resources.clear();
    }
}
