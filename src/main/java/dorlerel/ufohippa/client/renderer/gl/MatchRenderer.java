/*
 * Draws the in-round match view: a GameRenderer built on the same panel, ResourceManager and
 * AnimationTimer draws the world and ufos, and then the remaining round time is drawn as white
 * text centered at the top. loadMatch must run before the first doRender, because doRender reads
 * the match without a null check. loadMatch loads the tiles of every level once. On each frame
 * doRender asks the match for its current round and reloads the GameRenderer only when that round
 * changes.
 */
package dorlerel.ufohippa.client.renderer.gl;

import com.sun.opengl.util.j2d.TextRenderer;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL;
import javax.media.opengl.GLDrawable;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.level.Level;

/**
 * Simple renderer for the match screen.
 */
public class MatchRenderer extends RenderPass
{
    private static final Font SMALL_FONT =
        new Font(Font.SANS_SERIF, Font.BOLD, 24);


    /**
     * Built once per renderer with the bold 24 pt sans-serif font, with antialiasing and
     * fractional metrics turned on.
     */
    private final TextRenderer timeTextRenderer =
        new TextRenderer(SMALL_FONT, true, true);

    private final GLDrawable glPanel;

    private final GameRenderer gameRenderer;

    private Match match;

    /**
     * Last round handed to gameRenderer; it starts as null, so the first frame with a round loads
     * it.
     */
    private Round currentRound;

    
    /**
     * Create a new MatchRenderer.
     * 
     * @param glPanel the GLDrawable
     * @param resourceManager the ResourceManager
     * @param animationTimer the AnimationTimer
     */
    public MatchRenderer(GLDrawable glPanel,
                         ResourceManager resourceManager,
                         AnimationTimer animationTimer)
    {
        this.glPanel = glPanel;

        this.gameRenderer = new GameRenderer(glPanel,
                                             resourceManager, animationTimer);
    }

    /**
     * Load the specified Match and prepare renderers.
     * 
     * @param match the Match to render
     */
    public void loadMatch(Match match)
    {
        this.match = match;

        // Tiles for all levels are loaded here, before any round is drawn.
        for(Level level : match.getLevels())
            this.gameRenderer.loadTiles(level);
    }
    
    @Override
    protected void doRender(GL gl) throws GLException
    {
        // update/load world when needed
        Round currentRound = this.match.getCurrentRound();

        // Compares by reference, so only a different Round object triggers a reload, not an equal
        // one.
        if(this.currentRound != currentRound)
        {
            this.currentRound = currentRound;
            this.gameRenderer.loadRound(currentRound);
        }

        // render the world and ufos
        this.gameRenderer.render(gl);
        
        // render text elements
        this.renderTime(currentRound);
    }

    /**
     * Render the time Text.
     * 
     * @param currentRound the current round
     */
    private void renderTime(Round currentRound)
    {
        int time = currentRound.getRemainingSeconds();
        // Example: 125 seconds gives minutes 2 and seconds 5, which formats as " 2:05" because
        // minutes are space-padded to two characters.
        int minutes = time / 60;
        int seconds = time % 60;
        String timeText = String.format("%2d:%02d", minutes, seconds);

        Rectangle2D timeBounds = timeTextRenderer.getBounds(timeText);
        int width = this.glPanel.getWidth();
        int height = this.glPanel.getHeight();
        // The panel size sets up pixel coordinates with the origin at the lower left, so a larger
        // y is higher on screen.
        timeTextRenderer.beginRendering(width, height);
        timeTextRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Example: a width of 800 and a text width of 60 give x 370, which centers the text; a
        // height of 600 and a text height of 20 put the baseline at y 570.
        timeTextRenderer.draw(timeText,
                              (int)(width - timeBounds.getWidth()) / 2,
                              height - 10 - (int)timeBounds.getHeight());
        // Must pair with beginRendering to restore the GL state before the next pass.
        timeTextRenderer.endRendering();
    }
}
