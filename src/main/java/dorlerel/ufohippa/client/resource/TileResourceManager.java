package dorlerel.ufohippa.client.resource;

import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.client.renderer.gl.BackgroundTileResource;
import dorlerel.ufohippa.client.renderer.gl.CubeTileResource;
import dorlerel.ufohippa.client.renderer.gl.ModelTileResource;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.level.TileSet;

/**
 * Creator and storage for block resources
 */
public class TileResourceManager {

    private final Map<TileSet, Map<Tile, TileResource>> tileSets;

    public TileResourceManager() {
        this.tileSets = new HashMap<>();
    }

    /**
     * Create the resource for a tile if it doesn't exist yet
     *
     * @param resourceManager resource manager to use
     * @param tileSet         tileset the block is part of
     * @param tile            tile to enqueue
     */
    public void enqueueTile(ResourceManager resourceManager, TileSet tileSet, Tile tile) {
        if (!tileSets.containsKey(tileSet)) {
            tileSets.put(tileSet, new HashMap<>());
        }
        Map<Tile, TileResource> tileResources = tileSets.get(tileSet);

        // Each (tileSet, tile) pair is created once; repeated calls do nothing.
        if (!tileResources.containsKey(tile)) {
            TileResource tileResource;
            // A model class takes precedence over collision; only tiles without a model fall back
            // to a background or cube resource.
            if (tile.getModelClass() != null) {
                tileResource = new ModelTileResource(resourceManager, tile);
            } else if (tile.getCollision() == Tile.Collision.NONE) {
                tileResource = new BackgroundTileResource(resourceManager, tile);
            } else {
                tileResource = new CubeTileResource(resourceManager, tile);
            }

            tileResources.put(tile, tileResource);
        }
    }

    /**
     * Get the tile resource for tile
     *
     * @param tileSet tileset
     * @param tile    tile
     * @return TileResource
     */
    public TileResource getTileResource(TileSet tileSet, Tile tile) {
        // A tileset that was never enqueued makes the first get return null, and this throws
        // NullPointerException. A tile that was never enqueued returns null.
        return this.tileSets.get(tileSet).get(tile);
    }

}
