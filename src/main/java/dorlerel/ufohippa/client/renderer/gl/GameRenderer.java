/*
 * Renders one frame of a game round with OpenGL: a background effect, then the lit tile level with
 * its teleports, then each ufo and each live bullet. Resources are fetched in the constructor, and
 * tile sets are queued for loading through loadRound or loadTileSet. loadRound must run before the
 * first doRender, because every render step reads the round. doRender sets projection, camera and
 * lights first, so everything drawn afterwards uses that view. ActionCamera is the default camera:
 * it follows the ufos, updates at a fixed rate and eases its eye and target between steps.
 */
package dorlerel.ufohippa.client.renderer.gl;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.glu.GLU;

import dorlerel.ufohippa.client.gl.Camera;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.GameResources;
import dorlerel.ufohippa.client.gl.GeneralResources;
import dorlerel.ufohippa.client.gl.LookAtCamera;
import dorlerel.ufohippa.client.gl.Material;
import dorlerel.ufohippa.client.gl.PhongMaterial;
import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.renderer.RenderConstants;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.resource.TileResource;
import dorlerel.ufohippa.client.resource.TileResourceManager;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.level.TileMap;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.ufo.Bullet;
import dorlerel.ufohippa.game.ufo.TagState;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.game.util.Vector3;

public class GameRenderer extends RenderPass {
    /**
     * Colour components above 1 are kept as given and passed to UtilGL.applyColor for the teleport
     * quad.
     */
    private static final ColorRGB TELEPORT_NORMAL_COLOR =
            new ColorRGB(0.3f, 0.5f, 1.2f);
    private static final ColorRGB TELEPORT_ANYWHERE_COLOR =
            new ColorRGB(1.2f, 0.4f, 0.4f);
    /**
     * Registered with the resource manager in the constructor and read back from it on the next
     * line.
     */
    private static final ResourceKey<Shader> SHADER_TELEPORT =
            new ResourceKey<Shader>("Teleport shader");

    private final GLDrawable glPanel;
    private final ResourceManager resourceManager;
    private final TileResourceManager tileResourceManager;
    private final AnimationTimer animationTimer;
    private final GLU glu = new GLU();
    private final Shader phongShader;
    private final Material tileMaterial = new PhongMaterial(ColorRGB.WHITE, ColorRGB.WHITE, 50);
    private final Material ufoMaterial = new PhongMaterial(ColorRGB.WHITE, ColorRGB.WHITE, 30);
    private final UfoModel ufoModel;
    private final Texture flareTexture;
    private final Shader teleportShader;
    private final BackgroundEffect backgroundEffect;

    /**
     * Stays null until loadRound runs; every render path and camera dereferences it.
     */
    private Round round;
    private Camera camera;

    public GameRenderer(GLDrawable glPanel, ResourceManager resourceManager, AnimationTimer animationTimer) {
        this.glPanel = glPanel;
        this.resourceManager = resourceManager;
        this.animationTimer = animationTimer;

        // Game resources are loaded before the getResource calls below read the Phong shader from
        // them.
        GameResources.load(resourceManager);
        this.phongShader = resourceManager.getResource(GameResources.SHADER_PHONG_MULTILIGHT);
        this.ufoModel = new UfoModel(resourceManager);
        this.flareTexture = resourceManager.getResource(GeneralResources.TEXTURE_FLARE64);
        resourceManager.addResource(SHADER_TELEPORT, new Shader("shaders/teleport"));
        this.teleportShader = resourceManager.getResource(SHADER_TELEPORT);
        this.backgroundEffect = new StarFieldEffect(flareTexture, animationTimer);
        this.tileResourceManager = new TileResourceManager();
        setCamera(new ActionCamera());
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void loadTileSet(TileSet tileSet) {
        for (Tile tile : tileSet.getAllTiles()) {
            tileResourceManager.enqueueTile(resourceManager, tileSet, tile);
        }
    }

    /**
     * Stores the round, queues its level's tiles and sizes the background to the level's width and
     * height.
     */
    public void loadRound(Round round) {
        this.round = round;
        Level level = round.getLevel();
        loadTiles(level);
        backgroundEffect.initialize(level.getWidth(), level.getHeight());
    }

    public void loadTiles(Level level) {
        loadTileSet(level.getTileSet());
    }

    @Override
    public void doRender(GL gl) throws GLException {
        setupRendering(gl);
        renderBackground(gl);
        gl.glEnable(GL.GL_LIGHTING);
        renderLevel(gl, round.getLevel());
        for (Ufo ufo : round.getUfos()) {
            renderUfo(gl, ufo);
        }
        for (Bullet bullet : new ArrayList<Bullet>(round.getBullets())) {
            if (bullet.isAlive()) {
                renderBullet(gl, bullet);
            }
        }
    }

    private void setupRendering(GL gl) throws GLException {
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL.GL_LIGHTING);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glEnable(GL.GL_LIGHT1);

        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        // Aspect ratio is panel width over height, for example 800x600 gives 1.333. The depth
        // range runs from 0.1 to 50.
        glu.gluPerspective(RenderConstants.FOV_Y, (double)glPanel.getWidth() / glPanel.getHeight(), 0.1, 50);

        gl.glMatrixMode(GL.GL_MODELVIEW);
        // The camera is applied while the modelview matrix is current, before the lights, so the
        // light positions set next are transformed by the camera view.
        camera.apply(gl);

        setupLights(gl);

        UtilGL.applyColor(gl, ColorRGB.WHITE);
        UtilGL.checkErrors(gl);
    }

    private void setupLights(GL gl) {
        // With w = 0, LIGHT0 is a directional light coming from (-1, 2, 3) in camera-transformed
        // space.
        float lightDirection[] = new float[]{-1.0f, 2f, 3f, 0};
        gl.glLightfv(GL.GL_LIGHT0, GL.GL_POSITION, lightDirection, 0);
        setupUfoLights(gl);
    }

    private void setupUfoLights(GL gl) {
        Ufo tagUfo = round.getTagUfo();
        if (tagUfo != null) {
            Vector2 ufoPosition = tagUfo.getPosition();
            // With w = 1, LIGHT1 is a point light at the tag ufo, at z = 0.5, the same height used
            // to draw ufos.
            float lightPosition[] = new float[]{ufoPosition.x, ufoPosition.y, .5f, 1};
            // During a safe tag the brightness is fixed at 0.5; otherwise it follows the ufo
            // model's blink state. For example, a skin colour of (1, 0.4, 0) at brightness 0.5
            // gives diffuse (0.5, 0.2, 0, 1).
            float brightness = round.isSafeTag() ? .5f : ufoModel.getTagBlinkState(animationTimer);
            ColorRGB ufoColor = tagUfo.getSkin().getColor();
            float lightColor[] = new float[]{
                    ufoColor.getRed() * brightness, ufoColor.getGreen()* brightness, ufoColor.getBlue()* brightness, 1
            };
            gl.glLightfv(GL.GL_LIGHT1, GL.GL_POSITION, lightPosition, 0);
            gl.glLightfv(GL.GL_LIGHT1, GL.GL_DIFFUSE, lightColor, 0);
        } else {
            // Without a tag ufo, LIGHT1 stays enabled but gets zero diffuse, so it adds nothing.
            gl.glLightfv(GL.GL_LIGHT1, GL.GL_POSITION, new float[]{0, 0, 0, 0}, 0);
            gl.glLightfv(GL.GL_LIGHT1, GL.GL_DIFFUSE, new float[]{0, 0, 0, 0}, 0);
        }
    }

    private void renderBackground(GL gl) {
        backgroundEffect.render(gl, round.getLevel().getWidth(), round.getLevel().getHeight());
    }

    private void renderLevel(GL gl, Level level) throws GLException {
        // The Phong shader stays bound for all tiles and teleports, and is unbound only after both
        // are drawn.
        phongShader.bind(gl);
        tileMaterial.apply(gl);

        // Tile draws go through the optimizer and must be flushed before the teleports are drawn.
        RenderOptimizer renderOptimizer = new RenderOptimizer(gl);
        for (TileMap.TileIteration tileIteration : level.getTiles().getAllTiles()) {
            int x = tileIteration.x;
            int y = tileIteration.y;
            Tile tile = tileIteration.tile;
            ColorRGB color = tileIteration.color;

            if (tile.isVisible()) {
                // Each visible tile is drawn at its integer grid cell, z = 0, with its resource
                // looked up from the level's tile set.
                Vector3 offset = new Vector3(x, y, 0);
                TileResource tileResource = tileResourceManager.getTileResource(level.getTileSet(), tile);
                tileResource.render(renderOptimizer, offset, color);
            }
        }
        renderOptimizer.flush();

        for (Teleport teleport : level.getTeleports()) {
            renderTeleport(gl, teleport);
        }

        phongShader.unbind(gl);
        UtilGL.checkErrors(gl);
    }

    private void renderTeleport(GL gl, Teleport teleport) {
        int x = teleport.getX();
        int y = teleport.getY();
        // Moves to the cell centre and 0.01 above the floor. The exact inverse translate at the
        // end restores the matrix, because no push or pop is used.
        gl.glTranslated(x + .5d, y + .5d, .01d);
        teleportShader.bind(gl);
        teleportShader.applyUniform(gl, "uTimer", animationTimer.getTime());

        ColorRGB color;
        switch(teleport.getType()) {
            case NORMAL:
                color = TELEPORT_NORMAL_COLOR;
                break;
            case ANYWHERE:
                color = TELEPORT_ANYWHERE_COLOR;
                break;
            default:
                // Any teleport type other than NORMAL or ANYWHERE ends the frame with an
                // exception.
                throw new IllegalStateException();
        }
        UtilGL.applyColor(gl, color);
        UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
        // Depth testing is off only around the quad, so the blended square is not rejected by the
        // depth buffer, then it is turned back on.
        gl.glDisable(GL.GL_DEPTH_TEST);
        UtilGL.drawSquare(gl, 0, 0, 0, .75f);
        gl.glEnable(GL.GL_DEPTH_TEST);
        UtilGL.disableBlend(gl);

        teleportShader.unbind(gl);
        gl.glTranslated(-(x + .5d), -(y + .5d), -.01d);
    }

    private void renderUfo(GL gl, Ufo ufo) throws GLException {
        ufoMaterial.apply(gl);
        Vector2 position = ufo.getPosition();
        // The ufo is drawn in a frame moved to its position at height 0.5. The opposite translate
        // at the end undoes it.
        gl.glTranslatef(position.x, position.y, .5f);

        TagState tagState;
        // The tag ufo shows NEXT_TAG during a safe tag and TAG otherwise. Every other ufo is FREE.
        if (ufo == round.getTagUfo()) {
            if (round.isSafeTag()) {
                tagState = TagState.NEXT_TAG;
            } else {
                tagState = TagState.TAG;
            }
        } else {
            tagState = TagState.FREE;
        }
        ufoModel.render(gl, ufo.getSkin(), tagState, animationTimer);

        Vector2 crosshair = ufo.getCrosshair();
        if (crosshair != null) {
            // The crosshair vector is scaled by 1.8 in place before being used as an offset from
            // the ufo centre for the additive flare.
            crosshair.scale(1.8f);
            UtilGL.applyColor(gl, ColorRGB.WHITE);
            UtilGL.enableBlend(gl, UtilGL.BlendMode.ADDITIVE);
            UtilGL.drawTexturedSquare(gl, flareTexture,
                    crosshair.x, crosshair.y, .4f, .09f);
            UtilGL.disableBlend(gl);
        }
        gl.glTranslatef(-position.x, -position.y, -.5f);
        UtilGL.checkErrors(gl);
    }

    private void renderBullet(GL gl, Bullet bullet) throws GLException {
        Vector2 position = bullet.getPosition();

        // Depth writes are off while the additive flare is drawn and restored afterwards, so
        // bullets leave the depth buffer unchanged.
        gl.glDepthMask(false);
        UtilGL.enableBlend(gl, UtilGL.BlendMode.ADDITIVE);
        UtilGL.applyColor(gl, ColorRGB.WHITE);
        UtilGL.drawTexturedSquare(gl, flareTexture,
                position.x, position.y, .5f, .18f);
        UtilGL.disableBlend(gl);
        gl.glDepthMask(true);
        UtilGL.checkErrors(gl);
    }

    private class BadCamera extends LookAtCamera {
        /**
         * The eye sits over the level centre at height 30 divided by the panel aspect ratio, for
         * example 30 / 1.333 = 22.5 on an 800x600 panel.
         */
        @Override
        protected Vector3 getEye() {
            Level level = round.getLevel();
            int w = level.getWidth();
            int h = level.getHeight();
            float lw = (float)w / glPanel.getWidth();
            float lh = (float)h / glPanel.getHeight();
            float cx = w / 2f;
            float cy = h / 2f;
            float r = (float)glPanel.getWidth() / glPanel.getHeight();
            float c = Math.max(lw, lh);
            return new Vector3(cx, cy, 30/r);
        }

        @Override
        protected Vector3 getCenter() {
            Level level = round.getLevel();
            float cx = level.getWidth() / 2f;
            float cy = level.getHeight() / 2f;
            Vector2 means = new Vector2(0, 0), distances = new Vector2(0,0);
            // n counts the ufos plus ten extra samples of the level centre. The mean is therefore
            // pulled toward the middle: with two ufos, the centre carries 10 of 12 parts of the
            // weight.
            int n = 0;
            for (Ufo ufo1 : round.getUfos()) {
                means.add(ufo1.getPosition());
                n++;
                for (Ufo ufo2 : round.getUfos()) {
                    if (ufo1 == ufo2) {
                        break;
                    } else {
                        Vector2 d = new Vector2(ufo1.getPosition());
                        d.sub(ufo2.getPosition());
                        distances.add(d);
                    }
                }
            }
            for (int i = 0; i < 10; i++) {
                means.add(new Vector2(cx, cy));
                n++;
            }
            means.scale(1f / n);
            distances.scale(1f / ((n - 1) * n));
            return new Vector3(means.x, means.y, 0);
        }
    }

    /**
     * Looks straight down at the level centre from height 1. It projects the level's far corner to
     * the screen, then moves the view back along z by the larger of the corner's two scaled screen
     * coordinates.
     */
    public class FullLevelCamera extends Camera {
        @Override
        public void apply(GL gl) {
            super.apply(gl);
            Level level = round.getLevel();
            float cx = level.getWidth() / 2f;
            float cy = level.getHeight() / 2f;
            glu.gluLookAt(cx, cy, 1, cx, cy, 0, 0, 1, 0);
            Vector3 uf = UtilGL.getScreenPosition(gl,
                    new Vector3(level.getWidth(), level.getHeight(), 0),
                    new Dimension(glPanel.getWidth(), glPanel.getHeight()));
            float sx = 2 * uf.x / glPanel.getWidth();
            float sy = 2 * uf.y / glPanel.getHeight();
            gl.glTranslatef(0, 0, -Math.max(sx, sy));
        }
    }

    /**
     * Follows the ufos. The camera state advances only in fixed 1/100 s steps, so its easing speed
     * does not depend on the frame rate.
     */
    public class ActionCamera extends LookAtCamera {
        private static final int FPS = 100;
        private static final double FRAME_LENGTH = 1d / FPS;
        private Vector3 currentCameraPosition;
        private Vector3 currentCameraTarget;
        private long time;
        private double timeLeftOver;
        private Round lastRound;

        private void updateConstantRate(GL gl) {
            // A new round clears the position, so the next step snaps to the new view instead of
            // easing from the old one.
            if (round != lastRound) {
                currentCameraPosition = null;
            }
            lastRound = round;
            Level level = round.getLevel();
            Iterable<Ufo> ufos = round.getUfos();

            int w = level.getWidth();
            float cx = w / 2f;
            int h = level.getHeight();
            float cy = h / 2f;
            Vector2 minVector = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);
            Vector2 maxVector = new Vector2(-Float.MAX_VALUE, -Float.MAX_VALUE);
            // The box covers each ufo's position and its position plus 100 times its velocity, so
            // the view leads in the direction of motion.
            for (Ufo ufo : ufos) {
                Vector2 p = ufo.getPosition();
                Vector2 v = ufo.getVelocity();
                minVector.x = Math.min(minVector.x, p.x);
                minVector.y = Math.min(minVector.y, p.y);
                maxVector.x = Math.max(maxVector.x, p.x);
                maxVector.y = Math.max(maxVector.y, p.y);
                final float SPEED_MULTIPLIER = 100f;
                minVector.x = Math.min(minVector.x, p.x + v.x * SPEED_MULTIPLIER);
                minVector.y = Math.min(minVector.y, p.y + v.y * SPEED_MULTIPLIER);
                maxVector.x = Math.max(maxVector.x, p.x + v.x * SPEED_MULTIPLIER);
                maxVector.y = Math.max(maxVector.y, p.y + v.y * SPEED_MULTIPLIER);
            }
            // The box always includes the central band from 2/5 to 3/5 of the level. The division
            // is on ints, so a width of 22 gives 44/5 = 8 and 66/5 = 13.
            minVector.x = Math.min(minVector.x, (w * 2) / 5);
            minVector.y = Math.min(minVector.y, (h * 2) / 5);
            maxVector.x = Math.max(maxVector.x, (w * 3) / 5);
            maxVector.y = Math.max(maxVector.y, (h * 3) / 5);

            // The box is then clamped to the level bounds [0, w] by [0, h].
            minVector.x = Math.max(0, minVector.x);
            minVector.y = Math.max(0, minVector.y);
            maxVector.x = Math.min(w, maxVector.x);
            maxVector.y = Math.min(h, maxVector.y);

            Vector2 meanVector = new Vector2(maxVector);
            meanVector.add(minVector);
            meanVector.scale(0.5f);
            Vector2 sizeVector = new Vector2(maxVector);
            sizeVector.sub(minVector);

            int panelWidth = glPanel.getWidth();
            int panelHeight = glPanel.getHeight();
            // A point half the level plus one tile out from the centre, used to measure how high
            // the camera must be to fit the whole level.
            Vector3 levelVector = new Vector3((w + 2) * 0.5f, (h + 2) * 0.5f, 0);
            float fw = 1, fh = 1;
            // iteratively find the camera heights at which the whole level fits horizontally and vertically
            gl.glPushMatrix();
            // Each pass looks down from the current height, projects the point and rescales that
            // height by the ratio of the projected coordinate to the panel size. This is done
            // separately for width (fw) and height (fh). Push and pop keep these trial matrices
            // out of the modelview state.
            for (int i = 0; i < 5; i++) {

                gl.glLoadIdentity();
                glu.gluLookAt(0, 0, fw, 0, 0, 0, 0, 1, 0);
                Vector3 s = UtilGL.getScreenPosition(gl, levelVector, new Dimension(panelWidth, panelHeight));
                fw = fw * s.x / panelWidth;

                gl.glLoadIdentity();
                glu.gluLookAt(0, 0, fh, 0, 0, 0, 0, 1, 0);
                s = UtilGL.getScreenPosition(gl, levelVector, new Dimension(panelWidth, panelHeight));
                fh = fh * s.y / panelHeight;

            }
            gl.glPopMatrix();

            // The box is widened by 40% for margin but never beyond the level size.
            sizeVector.scale(1.4f);
            sizeVector.x = Math.min(w, sizeVector.x);
            sizeVector.y = Math.min(h, sizeVector.y);

            // The zoom is at least half of the full-level height. For example, w = 20 and a box
            // width of 6 gives 8.4 / 20 = 0.42, which is raised to 0.5, so ew = fw / 2. The larger
            // of the two axes wins.
            float ew = fw * Math.max(sizeVector.x / w, 0.5f);
            float eh = fh * Math.max(sizeVector.y / h, 0.5f);
            float ef = Math.max(ew, eh);
            // ox is how far the target may move off centre at this zoom. With w = 20 and ef = fw /
            // 2, ox = 11 * 0.5 = 5.5, so the target x is clamped to [4.5, 15.5]. At full zoom-out
            // ox is 0 and the view stays centred.
            float ox = Math.max(0, (w + 2) * 0.5f * (1 - (ef / fw)));
            float oy = Math.max(0, (h + 2) * 0.5f * (1 - (ef / fh)));

            meanVector.x = Math.min(Math.max(meanVector.x, cx - ox), cx + ox);
            meanVector.y = Math.min(Math.max(meanVector.y, cy - oy), cy + oy);

            Vector2 ufoVector = new Vector2(meanVector);

            Vector3 f = new Vector3(ufoVector.x, ufoVector.y, ef);
            Vector3 t = new Vector3(ufoVector.x, ufoVector.y, 0);
            if (currentCameraPosition == null) {
                currentCameraPosition = f;
                currentCameraTarget = t;
            } else {
                // Per step, the blend factor is 0.005 for the eye and 0.01 for the target. When
                // the new height is above the current one (zooming out), both are four times
                // larger, at 0.02 and 0.04.
                float blend = (float) FRAME_LENGTH;
                if (f.z > currentCameraPosition.z) {
                    blend *= 4;
                }
                currentCameraPosition.blend(f, blend * 0.5f);
                currentCameraTarget.blend(t, blend);
            }
        }

        @Override
        public void apply(GL gl) {
            long now = System.nanoTime();
            // On the first call the elapsed time is 0. Leftover time carries across frames, so
            // 0.025 s runs two steps and keeps 0.005 s.
            if (time == 0) {
                time = now;
            }
            double d = (now-time) / 1000000000d;
            time = now;
            timeLeftOver += d;
            // advance the camera in fixed time steps
            while (timeLeftOver >= FRAME_LENGTH) {
                timeLeftOver -= FRAME_LENGTH;
                updateConstantRate(gl);
            }
            // If no step has run yet, one update is forced so getEye and getCenter never return
            // null to super.apply.
            if (currentCameraPosition == null) {
                updateConstantRate(gl);
            }
            super.apply(gl);
        }

        @Override
        protected Vector3 getEye() {
            return currentCameraPosition;
        }

        @Override
        protected Vector3 getCenter() {
            return currentCameraTarget;
        }
    }
}
