/*
 * Draws a level tile through a Renderable model, which the constructor creates by reflection from
 * the class name the Tile supplies, using that class's public constructor that takes a
 * ResourceManager. Any reflection failure is logged and leaves the model null. In that case both
 * render methods still set the tile color but draw nothing. Each render path, one through GL
 * directly and one through a RenderOptimizer at a position, starts from gray and tints it by the
 * optional color.
 */
package dorlerel.ufohippa.client.renderer.gl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.resource.TileResource;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector3;
import dorlerel.ufohippa.general.Logger;

public class ModelTileResource implements TileResource
{
    /**
     * The model to render.
     */
    private final Renderable model;
    
    public ModelTileResource(ResourceManager rm, Tile tile)
    {
        Renderable model = null;
        
        try
        {
            Class<Renderable> modelClass = (Class<Renderable>)Class.forName(tile.getModelClass());
            // The named class must have a public constructor that takes exactly one
            // ResourceManager.
            Constructor<Renderable> constructor = modelClass.getConstructor(ResourceManager.class);
            model = constructor.newInstance(rm);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is only warned about by name, while the other failures log the full
            // exception.
            Logger.warning("Unable to load tile class " + tile.getModelClass());
        }
        catch (NoSuchMethodException e)
        {
            Logger.exception(e);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the exception so the log shows what the model constructor itself threw.
            Logger.exception(e.getCause());
        }
        catch (InstantiationException e)
        {
            Logger.exception(e);
        }
        catch (IllegalAccessException e)
        {
            Logger.exception(e);
        }
        
        // Assigned once after the try so the final field still gets null when any step fails.
        this.model = model;
    }
    
    @Override
    public void render(GL gl, ColorRGB color)
    {
        // determine the model color
        ColorRGB modelColor = ColorRGB.GRAY;
        
        // A null color leaves plain gray; otherwise gray is multiplied by the given color.
        if(color != null)
            modelColor = modelColor.multiply(color);

        // render model
        UtilGL.applyColor(gl, modelColor);

        // The color is applied even when the model is null.
        if(this.model != null) this.model.render(gl);
    }

    @Override
    public void render(RenderOptimizer optimizer, Vector3 position, ColorRGB color)
    {
        // determine the model color
        ColorRGB modelColor = ColorRGB.GRAY;
        
        if(color != null)
            modelColor = modelColor.multiply(color);

        // render model
        optimizer.setColor(modelColor);

        // The position is passed to the model, which draws through the optimizer after its color
        // is set.
        if(this.model != null) this.model.render(optimizer, position);
    }
}
