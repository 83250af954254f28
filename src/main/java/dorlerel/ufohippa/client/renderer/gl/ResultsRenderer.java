package dorlerel.ufohippa.client.renderer.gl;

import com.sun.opengl.util.BufferUtil;
import com.sun.opengl.util.j2d.TextRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.glu.GLU;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.GeneralResources;
import dorlerel.ufohippa.client.gl.MeshGL;
import dorlerel.ufohippa.client.gl.MeshUtil;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.texturing.ImageTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.renderer.RenderConstants;
import dorlerel.ufohippa.client.resource.ResourceCreator;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.states.match.Player;
import dorlerel.ufohippa.game.RoundResults;
import dorlerel.ufohippa.game.ufo.TagState;
import dorlerel.ufohippa.game.ufo.UfoSkin;
import dorlerel.ufohippa.game.util.ColorRGB;

/**
 * Renders the results of rounds and matches.
 */
public class ResultsRenderer extends RenderPass {

    // TextRenderer objects, for drawing strings into the scene.
    private static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 48);
    private final TextRenderer titleFontRenderer = new TextRenderer(TITLE_FONT, true, true);
    private static final Font CONTINUE_FONT = new Font("SansSerif", Font.PLAIN, 16);
    private final TextRenderer continueFontRenderer = new TextRenderer(CONTINUE_FONT, true, true);
    private static final float SMALL_FONT_SIZE = 64.0f;
    private static final float[] SCALES = {1.6f, 1.4f, 1.2f, 1.0f};
    private static final Font SMALL_FONT = new Font("SansSerif", Font.BOLD, (int)SMALL_FONT_SIZE);
    private final TextRenderer smallFontRenderer = new TextRenderer(SMALL_FONT, true, true);
    private static final Font RANK_FONT = new Font("Serif", Font.BOLD, (int)SMALL_FONT_SIZE);
    private final TextRenderer rankFontRenderer = new TextRenderer(RANK_FONT, true, true);

    // OpenGL panel and animation timer objects.
    private final GLDrawable glPanel;
    private final AnimationTimer animationTimer;

    // Shader used for drawing the background.
    private final Shader backgroundShader;

    // Textures used to draw the background.
    private final Texture backgroundTexture;
    private final Texture plasmaTexture;

    // Model of UFO
    private final UfoModel ufoModel;

    // Shader for realistic lighting
    private final Shader phongShader;

    // Podium cubes and their heights, and the match shown.
    private final MeshGL[] cubes;
    private static final float[] CUBE_HEIGHTS = {0.9f, 0.6f, 0.4f};
    private Match match;

    // The GLU object used in the scene.
    private final GLU glu = new GLU();

    /**
     * Constructs the ResultsRenderer object.
     */
    public ResultsRenderer(RenderTarget target, GLDrawable glPanel, ResourceManager resourceManager,
        AnimationTimer animationTimer) {

        super(target);

        // Initialize class attributes.
        this.glPanel = glPanel;
        this.animationTimer = animationTimer;

        // Obtain objects from the resource manager.
        backgroundShader = resourceManager.addResource(new ResourceKey("Results shader"),
            new ResourceCreator<Shader>() {

                public Shader create() {

                    return new Shader("shaders/results");
                }
            });
        backgroundTexture = resourceManager.getResource(GeneralResources.TEXTURE_CIRCLE32);
        plasmaTexture = resourceManager.addResource(new ResourceKey("Plasma texture"),
            new ResourceCreator<Texture>() {

                public Texture create() {

                    return new ImageTexture(new ImageTexture.ImageGenerator() {

                        private static final int SIZE = 256;

                        public int getWidth() {

                            return SIZE;
                        }

                        public int getHeight() {

                            return SIZE;
                        }

                        public ImageTexture.Format getFormat() {

                            return ImageTexture.Format.GRAYSCALE;
                        }

                        public Buffer getPixels() {

                            // Generate concentric sine rings as grayscale pixel data.
                            ByteBuffer pixels = BufferUtil.newByteBuffer(SIZE * SIZE);
                            double r = (SIZE-1) / 2.0;
                            for (int y = 0; y < SIZE; y++) {

                                for (int x = 0; x < SIZE; x++) {

                                    // Dividing by r and sqrt(2) maps the image corners to distance
                                    // 1, so the rings span the whole texture without exceeding the
                                    // unit range.
                                    double a = (x-r) / r / Math.sqrt(2);
                                    double b = (y-r) / r / Math.sqrt(2);
                                    double z = Math.sqrt(a*a + b*b);
                                    z = Math.sin(z * 5) * 0.5 + 0.5;
                                    // A value of exactly 1.0 gives 256, which wraps to 0 in the
                                    // byte cast; values of 0.5 or more map to negative signed
                                    // bytes but keep their unsigned meaning as texture data.
                                    pixels.put((byte)(z * 256));
                                }
                            }
                            // Flip so the buffer is read from the start when uploaded.
                            pixels.flip();
                            return pixels;
                        }
                    });
                }
            });
        ufoModel = new UfoModel(resourceManager);
        phongShader = resourceManager.getResource(GeneralResources.SHADER_PHONG);
        cubes = new MeshGL[] {createCube(resourceManager, CUBE_HEIGHTS[0]),
                              createCube(resourceManager, CUBE_HEIGHTS[1]),
                              createCube(resourceManager, CUBE_HEIGHTS[2])};
    }

    /**
     * Creates, loads and returns a MeshGL object representing a simple rounded cube with sides of length 1 on the
     * floor, and the given height.
     *
     * @param resourceManager The resource manager for this objects.
     * @param height The height of the cube.
     * @return The mesh.
     */
    private MeshGL createCube(ResourceManager resourceManager, final float height) {

        // The height is part of the key so each podium step gets its own cached mesh.
        return resourceManager.addResource(new ResourceKey("Results stand cube " + height),
            new ResourceCreator<MeshGL>() {

                public MeshGL create() {

                    return new MeshGL(MeshUtil.createRoundedCube(1.0f, height, 1.0f, 0.03f),
                        MeshGL.RenderType.VERTEX_BUFFER);
                }
            });
    }

    /**
     * Set the match object that this renderer must use to render results from.
     * 
     * @param match The match object that this renderer must use. 
     */
    public void setMatch(Match match) {

        this.match = match;
    }

    /**
     * Renders a scene giving feedback about the results of the last round or match.
     */
    @Override
    protected void doRender(GL gl) throws GLException {

        // Prepare the frame.
        startFrame(gl);
        final int width = glPanel.getWidth();
        final int height = glPanel.getHeight();

        // Setup 2D rendering.
        setup2D(gl);

        // Draw the backgrond.
        drawBackground(gl, width, height);

        // Setup 3D rendering.
        setup3D(gl);

        // Draw the results text.
        drawResultsText(gl, width, height);

        // Finalize the frame.
        endFrame();
    }

    /**
     * Prepares the following frame.
     *
     * @param gl The OpenGL context.
     * @throws GLException If any error is reported.
     */
    private void startFrame(GL gl) throws GLException {

        // Clear the depth buffer.
        gl.glClear(GL.GL_DEPTH_BUFFER_BIT);

        // Check possible errors.
        UtilGL.checkErrors(gl);
    }

    /**
     * Setups the OpenGL rendering context for 2D rendering.
     *
     * @param gl The OpenGL context.
     */
    private void setup2D(GL gl) {

        // Disable stuff that is not needed.
        gl.glDisable(GL.GL_LIGHTING);
        // Depth testing is off so the background never hides the 3D content drawn after it.
        gl.glDisable(GL.GL_DEPTH_TEST);

        // Reset the projection matrix.
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();

        // Reset the modelview matrix.
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Draws the 2D background of the scene.
     *
     * @param gl The OpenGL context.
     * @param width The screen width in pixels.
     * @param height The screen height in pixels.
     */
    private void drawBackground(GL gl, int width, int height) {

        // Bind variables.
        backgroundShader.bind(gl);
        backgroundShader.applyUniform(gl, "uTimer", animationTimer.getTime());
        backgroundShader.applyUniform(gl, "uColor1", new ColorRGB(0.3f, 0.3f, 0.3f));
        backgroundShader.applyUniform(gl, "uColor2", new ColorRGB(0.28f, 0.28f, 0.28f));
        backgroundTexture.bind(gl, backgroundShader, "uTexture");
        // The plasma texture uses texture unit 1 so it can be sampled alongside the circle texture
        // on the default unit.
        plasmaTexture.bind(gl, backgroundShader, "uPlasmaTexture", 1);

        // Draw the background rectangle.
        gl.glColor3f(1, 1, 1);
        gl.glBegin(GL.GL_QUADS);
        gl.glTexCoord2f(0, 0);
        gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, 0);
        gl.glVertex2f(-1, -1);
        // Integer division repeats the 32-pixel circle texture once per 32 screen pixels, for
        // example 20 tiles on a 640-wide panel; the plasma texture on unit 1 stretches once over
        // the screen.
        gl.glTexCoord2f(width/32, 0);
        gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 1, 0);
        gl.glVertex2f(1, -1);
        gl.glTexCoord2f(width/32, height/32);
        gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 1, 1);
        gl.glVertex2f(1, 1);
        gl.glTexCoord2f(0, height/32);
        gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, 1);
        gl.glVertex2f(-1, 1);
        gl.glEnd();
        plasmaTexture.unbind(gl, 1);
        backgroundTexture.unbind(gl);
        backgroundShader.unbind(gl);
    }

    /**
     * Setups the OpenGL rendering context for 3D rendering.
     *
     * @param gl The OpenGL context.
     * @throws GLException If any error is reported.
     */
    private void setup3D(GL gl) throws GLException {

        // Enable stuff that we need.
        gl.glEnable(GL.GL_LIGHTING);
        gl.glEnable(GL.GL_DEPTH_TEST);

        // Setup the 3D perspective.
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        // A zero panel height would make the aspect ratio infinite or NaN.
        glu.gluPerspective(RenderConstants.FOV_Y, (double)glPanel.getWidth() / glPanel.getHeight(), 0.1, 50);

        // Setup the camera.
        setupCamera(gl);

        // Setup the scene lights.
        setupLights(gl);

        // Check errors.
        UtilGL.checkErrors(gl);
    }

    /**
     * Render the relevant results text.
     *
     * @param width The screen width.
     * @param height The screen height.
     * @throws GLException If any OpenGL error happens.
     */
    private void drawResultsText(GL gl, int width, int height) throws GLException {

        // Shrink the scale when there are more than 11 players.
        float masterScale = 1.0f;
        // Beyond 11 players the rows shrink proportionally so the list still fits, for example 22
        // players gives a scale of 0.5; the extra 0.9 leaves a margin.
        int playerCount = match.getPlayers().size();
        if (playerCount > 11) {

            masterScale = 11.0f / playerCount;
        }
        masterScale *= 0.9f;

        // Render the status table.
        switch (match.getState()) {

        case ROUND_RESULTS: {

            // Render the title.
            renderTitleText(width, height, "Round #" + (match.getCurrentRoundNumber()+1) + " results");

            // Render the names in the ranking order.
            gl.glPushMatrix();
            gl.glTranslatef(-12.0f, 5.0f, 0);
            RoundResults roundResults = match.getRoundResults();
            List<String[]> order = roundResults.getCurrentRoundPlayersOrder();
            int rank = 0;
            for (String[] playerNames: order) {

                // Calculate position values for each name in this group.
                rank += playerNames.length;
                // Scales shrink by place and stay at 1.0 from fourth place down.
                int scaleIndex = Math.min(rank-1, SCALES.length-1);
                float scale = SCALES[scaleIndex] * masterScale;
                float lineHeight = 1.5f * scale;

                // Render each name of the point group.
                for (String playerName: playerNames) {

                    // Calculate the player points and the player time.
                    int newPlayerPoints = roundResults.getAddedPlayerPoints().get(playerName);
                    double tagTime = roundResults.getPlayerTagTimes().get(playerName);
                    int seconds = (int)tagTime;
                    // Hundredths are truncated, not rounded, so 1.999 seconds shows as 0:01.99.
                    int hundredths = (int)((tagTime - seconds) * 100);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    String time = String.format("%d:%02d.%02d", minutes, seconds, hundredths);

                    // Render the player status.
                    renderPlayerStatus(gl, scale, rank, playerName, newPlayerPoints + " points (" + time + ")");

                    // Advance coordinates for the next player.
                    gl.glTranslatef(0, -lineHeight, 0);
                }
            }
            renderContinueText(width, height);
            gl.glPopMatrix();
            break;
        }

        case MATCH_RESULTS: {

            // Render the title.
            renderTitleText(width, height, "Results after round #" + (match.getCurrentRoundNumber()+1) + " of " +
                match.getLevels().length);

            // Render the names in the ranking order.
            gl.glPushMatrix();
            gl.glTranslatef(-12.0f, 5.0f, 0);
            RoundResults roundResults = match.getRoundResults();
            List<String[]> order = roundResults.getAllRoundsNewPlayersOrder();
            int rank = 0;
            for (String[] playerNames: order) {

                // Calculate position values for each name in this group.
                rank += playerNames.length;
                int scaleIndex = Math.min(rank-1, SCALES.length-1);
                float scale = SCALES[scaleIndex] * masterScale;
                float lineHeight = 1.5f * scale;

                // Render each name of the point group.
                for (String playerName: playerNames) {

                    // Get the old and the newly added player points.
                    int oldPlayerPoints = roundResults.getOldPlayerPoints().get(playerName);
                    int newPlayerPoints = roundResults.getAddedPlayerPoints().get(playerName);

                    // Render the player status.
                    renderPlayerStatus(gl, scale, rank, playerName, (oldPlayerPoints + newPlayerPoints) + " points");

                    // Advance coordinates for the next player.
                    gl.glTranslatef(0, -lineHeight, 0);
                }
            }
            renderContinueText(width, height);
            gl.glPopMatrix();
            break;
        }

        case END_RESULTS: {

            // Render the podium and associated 3D text with the podium first.
            gl.glPushMatrix();
            gl.glLoadIdentity();
            // The podium view replaces the 2D ranking camera with a closer, raised one looking
            // slightly down; the push at the start of this block restores the ranking camera at
            // the matching pop before the rest of the ranking is drawn.
            glu.gluLookAt(0.8f, 1.0, 4.0, 0.0, -0.6f, 0.0, 0.0, 1.0, 0.0);

            // Get relevant match information.
            RoundResults roundResults = match.getRoundResults();
            List<String[]> order = roundResults.getAllRoundsNewPlayersOrder();
            // Each slot holds the group of names tied at that podium place; empty arrays mark
            // places no group reaches, so the length checks below never see null.
            String[][] winners = new String[3][0];
            // Starting at -1 makes rank the zero-based index of the last place a group occupies.
            // Example: groups of sizes 1, 2 give rank 0 then 2, so the tied pair lands in
            // winners[2] and winners[1] stays empty.
            int rank = -1;
            for (String[] players: order) {

                rank += players.length;
                if (rank < 3) {

                    winners[rank] = players;
                }
            }

            // Render the base of the podium.
            phongShader.bind(gl);
            UtilGL.applyColor(gl, ColorRGB.LIGHT_GRAY);
            gl.glTranslatef(-0.5f, 0, 0);
            int[] ranks = new int[3];
            // Maps each podium slot (centre, left, right) to the cube height it stands on, or -1
            // when no single player owns that slot. A tie takes the cube of its lowest shared
            // place: two tied leaders both stand on the second-place cube, three tied leaders on
            // the third-place cube.
            if (winners[0].length == 1) {

                ranks[0] = 0;
                if (winners[1].length == 1) {

                    ranks[1] = 1;
                    if (winners[2].length == 1) {

                        ranks[2] = 2;
                    } else {

                        ranks[2] = -1;
                    }
                } else if (winners[2].length == 2) {

                    ranks[1] = 2;
                    ranks[2] = 2;
                } else {

                    ranks[1] = -1;
                    ranks[2] = -1;
                }
            } else if (winners[1].length == 2) {

                ranks[0] = 1;
                ranks[1] = 1;
                if (winners[2].length == 1) {

                    ranks[2] = 2;
                } else {

                    ranks[2] = -1;
                }
            } else if (winners[2].length == 3) {

                ranks[0] = 2;
                ranks[1] = 2;
                ranks[2] = 2;
            } else {

                ranks[0] = -1;
                ranks[1] = -1;
                ranks[2] = -1;
            }
            // Slot order is centre, left, right, so first place stands in the middle with second
            // to its left and third to its right.
            int[] offsets = {0, -1, 1};
            for (int i = 0; i < 3; i++) {

                if (ranks[i] != -1) {

                    gl.glTranslatef(offsets[i], 0, 0);
                    cubes[ranks[i]].render(gl);
                    gl.glTranslatef(-offsets[i], 0, 0);
                }
            }
            // Slots without a player still get a cube of their nominal place height, so the podium
            // keeps its shape when fewer than three places are filled.
            for (int i = 0; i < 3; i++) {

                if (ranks[i] == -1) {

                    gl.glTranslatef(offsets[i], 0, 0);
                    cubes[i].render(gl);
                    gl.glTranslatef(-offsets[i], 0, 0);
                }
            }
            phongShader.unbind(gl);

            // Position labels (I, II, III).
            String[] rankTexts = {"I", "II", "III"};
            Color[] rankColors = {new Color(240, 217, 25), new Color(230, 232, 250), new Color(166, 125, 61)};
            // index walks the podium slots across all winner groups in ranking order; it assumes
            // groups fill slots left to right in the same order ranks was built.
            int index = 0;
            for (int j = 0; j < 3; j++) {

                // Render one UFO per each player at this position with the players name.
                gl.glPushMatrix();
                int count = winners[j].length;
                // Empty groups are skipped, so index advances only for real players and stays
                // aligned with the slot mapping.
                if (count > 0) { // Skip positions without players.

                    for (int i = 0; i < count; i++) {

                        gl.glPushMatrix();
                        // rank is reused here as the cube and label index of this slot, not the
                        // ranking counter from above.
                        rank = ranks[index];
                        if (rank != -1) {

                            // Lifts the UFO onto the top of its cube; the later translate centres
                            // it on the one-unit-wide cube face.
                            gl.glTranslatef(offsets[index], CUBE_HEIGHTS[rank], 0);

                            // Render the UFO for this player.
                            gl.glTranslatef(0.5f, 0.3f, 0.5f);
                            gl.glScalef(0.4f, 0.4f, 0.4f);
                            String playerName = winners[j][i];
                            // Bobs the UFO up and down by up to 0.2 units, scaled down with the
                            // model.
                            gl.glTranslatef(0, (float)Math.sin(animationTimer.getTime()) * 0.2f, 0);
                            // Names in the results may belong to players no longer in the match,
                            // so the UFO is only drawn when the player is still known; the name
                            // and label are drawn regardless.
                            if (match.getPlayers().containsKey(playerName)) {

                                // Render the player.
                                UfoSkin skin = match.getPlayers().get(playerName).getSkin();
                                ufoModel.render(gl, skin, TagState.FREE, animationTimer);
                            }
                            gl.glPopMatrix();

                            // Render the player name on the front of the podium object.
                            gl.glPushMatrix();
                            // z of 1.02 places the text just in front of the cube's front face
                            // (cube depth 1) to avoid depth fighting.
                            gl.glTranslatef(offsets[index], 0, 1.02f);
                            float scale = 0.002f;
                            smallFontRenderer.begin3DRendering();
                            Rectangle2D bounds = smallFontRenderer.getBounds(playerName);
                            smallFontRenderer.draw3D(playerName, 0.5f - (float)bounds.getWidth()*scale*0.5f, 0.1f, 0,
                                scale);
                            smallFontRenderer.end3DRendering();
                            rankFontRenderer.begin3DRendering();
                            rankFontRenderer.setColor(rankColors[rank]);
                            // Higher places get larger labels: rank 0 scales by 2.0, rank 1 by
                            // 1.5, rank 2 by 1.0.
                            float scaleEx = 1+(2-rank)*0.5f;
                            float scaleMod = scale * scaleEx;
                            bounds = rankFontRenderer.getBounds(rankTexts[rank]);
                            rankFontRenderer.draw3D(rankTexts[rank], 0.5f - (float)bounds.getWidth()*scaleMod*0.5f,
                                CUBE_HEIGHTS[rank] - 0.15f*scaleEx, 0, scaleMod);
                            rankFontRenderer.end3DRendering();
                            // Counts down players already shown on the podium so the remaining
                            // list below is scaled only for those left.
                            playerCount--;
                            gl.glPopMatrix();
                        }
                        index++;
                    }
                }
                gl.glPopMatrix();
            }

            // Render the position labels for ranks without cubes.
            for (int i = 0; i < 3; i++) {

                // Slots without a player still show their place label so the empty podium stays
                // readable.
                if (ranks[i] == -1) {

                    gl.glPushMatrix();
                    gl.glTranslatef(offsets[i], 0, 1.02f);
                    float scale = 0.002f;
                    rankFontRenderer.begin3DRendering();
                    rankFontRenderer.setColor(rankColors[i]);
                    float scaleEx = 1+(2-i)*0.5f;
                    float scaleMod = scale * scaleEx;
                    Rectangle2D bounds = rankFontRenderer.getBounds(rankTexts[i]);
                    rankFontRenderer.draw3D(rankTexts[i], 0.5f - (float)bounds.getWidth()*scaleMod*0.5f,
                        CUBE_HEIGHTS[i] - 0.15f*scaleEx, 0, scaleMod);
                    rankFontRenderer.end3DRendering();
                    gl.glPopMatrix();
                }
            }
            gl.glPopMatrix();

            // Render the rest of the ranking.
            gl.glTranslatef(-12.0f, -1.0f, 0);
            masterScale = 1.0f;
            // Shrinks the leftover list once more than 7 players remain, for example 14 remaining
            // gives 0.5 before the 0.9 margin.
            if (playerCount > 7) {

                masterScale = 7.0f / playerCount;
            }
            masterScale *= 0.9f;
            rank = 0;
            for (String[] playerNames: order) {

                // Calculate position values for each name in this group.
                rank += playerNames.length;
                // Groups ending within the top three are already on the podium and are skipped; a
                // group straddling place 3 is listed here in full.
                if (rank > 3) {

                    int scaleIndex = Math.min(rank-1, SCALES.length-1);
                    float scale = SCALES[scaleIndex] * masterScale;
                    float lineHeight = 1.5f * scale;

                    // Render each name of the point group.
                    for (String playerName: playerNames) {

                        // Render the player status.
                        renderPlayerStatus(gl, scale, rank, playerName, "");

                        // Advance coordinates for the next player.
                        gl.glTranslatef(0, -lineHeight, 0);
                    }
                }
            }
            renderContinueText(width, height);
            break;
        }
        }
    }

    /**
     * Renders the title text at the top of the scene.
     *
     * @param width The screen width.
     * @param height The screen height.
     * @param titleText The title text to write on the scene.
     */
    private void renderTitleText(int width, int height, String titleText) {

        // Calculate bounds.
        Rectangle2D textBounds = titleFontRenderer.getBounds(titleText);

        // Render the text properly centered.
        titleFontRenderer.beginRendering(width, height);
        titleFontRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Centres the title horizontally and places it 50 pixels below the top edge.
        titleFontRenderer.draw(titleText, (int)(width - textBounds.getWidth())/2,
            height-50-(int)textBounds.getHeight());
        titleFontRenderer.endRendering();
    }

    /**
     * Renders the continue text at the bottom of the scene.
     *
     * @param width The screen width.
     * @param height The screen height.
     */
    private void renderContinueText(int width, int height) {

        // Calculate bounds.
        String text = "Press enter to continue";
        Rectangle2D textBounds = continueFontRenderer.getBounds(text);

        // Render the text properly centered.
        continueFontRenderer.beginRendering(width, height);
        continueFontRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        continueFontRenderer.draw(text, (int)(width - textBounds.getWidth())/2, 10);
        continueFontRenderer.endRendering();
    }

    /**
     * Render the status of a player.
     *
     * @param gl The OpenGL context.
     * @param scale The mesh scaling factor.
     * @param rank The ranking in which this player is.
     * @param playerName The name of the player.
     * @param text The status text to render.
     */
    private void renderPlayerStatus(GL gl, float scale, int rank, String playerName, String text) {

        // Calculate text scale and other text-related things.
        TextRenderer textRenderer = smallFontRenderer;
        float textScale = 0.015f * scale;

        // Render rank numbers.
        textRenderer.begin3DRendering();
        UtilGL.applyColor(gl, ColorRGB.WHITE);
        String rankText = "" + rank + ".";
        Rectangle2D bounds = textRenderer.getBounds(rankText);
        // The rank number is right-aligned so its end sits at x = 0 for every width.
        textRenderer.draw3D(rankText, (float)(0 - bounds.getWidth() * textScale), -0.5f * scale, 0, textScale);

        // Render the player name, truncated to 20 chars.
        textRenderer.draw3D(playerName.substring(0, Math.min(playerName.length(), 20)), 4, -0.5f * scale, 0, textScale);

        // Render points text for this player.
        textRenderer.draw3D(text, 15, -0.5f * scale, 0, textScale);
        textRenderer.end3DRendering();

        // Render the player ufo next the player name.
        gl.glPushMatrix();
        gl.glTranslatef(2.0f, 0, 0);
        gl.glScalef(scale, scale, scale);
        if (match.getPlayers().containsKey(playerName)) {

            // Render the player.
            UfoSkin skin = match.getPlayers().get(playerName).getSkin();
            ufoModel.render(gl, skin, TagState.FREE, animationTimer);
        }
        gl.glPopMatrix();
    }

    /**
     * Sets up the camera for the scene.
     *
     * @param gl The OpenGL context to setup.
     */
    private void setupCamera(GL gl) {

        // Reset the modelview matrix.
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Setup the camera position.
        glu.gluLookAt(0, 0, 20, 0, 0, 0, 0, 1, 0);
    }

    /**
     * Sets up the lights for the scene.
     *
     * @param gl The OpenGL context.
     */
    private void setupLights(GL gl) {

        // Setup the directional light.
        float[] lightPosition = {-1, 2, 3, 0};
        // A w component of 0 makes this a directional light coming from that direction rather than
        // a point light.
        gl.glLightfv(GL.GL_LIGHT0, GL.GL_POSITION, lightPosition, 0);
    }

    /**
     * Ends the current frame.
     */
    private void endFrame() {
    }
}
