/*
 * Runs both load stages on enqueue with the stored GL, so a resource is fully loaded before
 * enqueue returns.
 */
package dorlerel.ufohippa.client.resource;

import javax.media.opengl.GL;

/**
 * Resource loader which will load resources immediately
 */
public class ImmediateResourceLoader implements ResourceLoader {

    private final GL gl;

    public ImmediateResourceLoader(GL gl) {
        this.gl = gl;
    }

    @Override
    public <T extends ResourceGL> T enqueue(T resource) {
        resource.load();
        resource.loadGl(gl);
        return resource;
    }

}
