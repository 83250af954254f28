package dorlerel.ufohippa.client.renderer.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.opengl.GLCanvas;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.jogamp.opengl.DebugGL2;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.PhongMaterial;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.texturing.FBOTexture;
import dorlerel.ufohippa.client.gl.texturing.ImageTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.resource.DelayedResourceLoader;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.sound.EmptySoundManager;
import dorlerel.ufohippa.client.states.match.ClientRound;
import dorlerel.ufohippa.client.states.match.Player;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.ufo.Bullet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector2;

/**
 * The 3D view as the application frame joins it: an OpenGLRenderer on a ResourceManager, shown in
 * a window, initialized with a Match of shipped levels built as the client builds it, then given a
 * round on each level. Every frame is drawn with JOGL's debug GL, which throws at the first GL
 * error; the drawn game view is read back from the frame buffer.
 */
public class RendererTest {
    /**
     * This lock is also handed to the renderer, and the test holds it while it starts a round.
     */
    private static final Object GAME_LOCK = new Object();
    /** The shipped levels, with the model tiles: roundcube, torus, pipes. */
    private static final String[] LEVELS = {"Arena", "Pillars", "Pipeworks"};

    private JFrame frame;
    private com.jogamp.opengl.awt.GLCanvas canvas;

    @After
    public void close() throws Exception {
        // Either field may still be null if the test failed early. The animator is stopped before
        // its frame goes away.
        SwingUtilities.invokeAndWait(() -> {
            if (canvas != null) {
                GLAnimatorControl animator = canvas.getAnimator();
                if (animator != null) {
                    animator.stop();
                }
            }
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    /** Draws one frame on the test thread; a GL error thrown by the debug GL comes out here. */
    private void display(Match match, Match.State state) {
        canvas.display();
        assertEquals(state, match.getState());
    }

    @Test(timeout = 30000)
    public void drawsGameViewOfShippedLevelsWithoutGLError() throws Exception {
        ResourceManager resourceManager = new ResourceManager();
        OpenGLRenderer renderer = new OpenGLRenderer(GAME_LOCK, resourceManager);
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("RendererTest");
            frame.add(renderer.getComponent());
            frame.pack();
            frame.setVisible(true);
        });
        // Waits until the GL side is active before reaching into the component.
        renderer.waitForActive();

        // The renderer's own animator is stopped and frames are drawn here, with the debug GL.
        JPanel panel = (JPanel) renderer.getComponent();
        // The GL canvas is taken to be the panel's first child.
        Component glPanel = panel.getComponent(0);
        // The delegate is the JOGL AWT canvas that carries the animator and the listeners.
        canvas = ((GLCanvas) glPanel).getDelegate();
        // With the animator stopped, frames are drawn only by display(), so each count belongs to
        // the frame just asked for.
        canvas.getAnimator().stop();
        final int[] pixels = new int[2];
        // Runs once on the GL thread. Every later frame uses the debug GL.
        canvas.invoke(true, drawable -> {
            drawable.setGL(new DebugGL2(drawable.getGL().getGL2()));
            return true;
        });
        // Added after the renderer's listener, so in each display it runs after the renderer has
        // drawn.
        canvas.addGLEventListener(new GLEventListener() {
            public void init(GLAutoDrawable drawable) {}

            public void dispose(GLAutoDrawable drawable) {}

            public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {}

            /** Counts the lit pixels of the frame just drawn, then clears it. */
            public void display(GLAutoDrawable drawable) {
                int width = drawable.getSurfaceWidth(), height = drawable.getSurfaceHeight();
                // Three bytes a pixel with no row padding, e.g. 640 x 480 gives 921,600 bytes.
                ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 3);
                GL2 gl = drawable.getGL().getGL2();
                // With the default alignment of 4, a width that isn't a multiple of 4 would pad
                // each row and overrun the buffer.
                gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
                gl.glReadPixels(0, 0, width, height, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, buffer);
                int lit = 0;
                for (int i = 0; i < width * height * 3; i += 3) {
                    // A pixel is lit when R+G+B is over 60 (out of 765). The & 0xff reads each
                    // byte unsigned.
                    if ((buffer.get(i) & 0xff) + (buffer.get(i + 1) & 0xff) + (buffer.get(i + 2) & 0xff) > 60) {
                        lit++;
                    }
                }
                pixels[0] = lit;
                pixels[1] = width * height;
                // What the next frame doesn't draw stays black.
                gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
            }
        });

        // The match as ClientMatchStartingState builds it, handed on as ApplicationFrame does.
        LevelManager levelManager = new LevelManager();
        Level[] levels = new Level[LEVELS.length];
        for (int i = 0; i < levels.length; i++) {
            // These are the real level files, so a broken shipped level fails here.
            levels[i] = levelManager.getLevel(LEVELS[i]).load();
        }
        Map<String, Player> players = new HashMap<String, Player>();
        players.put("Red", new Player(0, "Red", ColorRGB.RED));
        players.put("Blue", new Player(1, "Blue", ColorRGB.BLUE));
        // Players are keyed by name. Each player's index picks its starting position.
        Match match = new Match(players, levels);
        renderer.initialize(match);

        // Resources load one a frame, behind the loading screen.
        long end = System.currentTimeMillis() + 20000;
        while (!resourceManager.getResourceLoader().isFinished()) {
            assertTrue("resources still loading", System.currentTimeMillis() < end);
            display(match, Match.State.NONE);
        }

        for (int roundNumber = 0; roundNumber < levels.length; roundNumber++) {
            // A round as ClientRoundState builds it, with the tag and a bullet in flight.
            Level level = levels[roundNumber];
            Vector2[] startingPositions = level.getStartingPositions();
            List<Ufo> ufos = new ArrayList<Ufo>();
            for (Player player : players.values()) {
                // Start positions are taken by player index, so every level needs at least two.
                Ufo ufo = new Ufo(player.getName(), startingPositions[player.getIndex()], false);
                ufo.setSkin(player.getSkin());
                ufos.add(ufo);
            }
            ClientRound round = new ClientRound(new EmptySoundManager(), level, ufos, 1);
            // HashMap order decides which player is ufos.get(0), so either player may hold the
            // tag.
            round.setTagUfo(ufos.get(0));
            Vector2 bulletPosition = new Vector2(startingPositions[0]);
            bulletPosition.add(new Vector2(1, 0));
            // Bullet id 1 starts one unit right of the first start position and moves 0.01 a step.
            round.addBullet(0, new Bullet(1, bulletPosition, new Vector2(0.01f, 0), ColorRGB.WHITE));
            synchronized (GAME_LOCK) {
                match.startRound(round, roundNumber);
            }
            // Only the last of the three frames is counted.
            for (int frameNumber = 0; frameNumber < 3; frameNumber++) {
                display(match, Match.State.ROUND);
            }
            assertTrue(LEVELS[roundNumber] + ": only " + pixels[0] + " of " + pixels[1] + " pixels lit",
                    pixels[0] > pixels[1] / 50);
        }
    }

    /**
     * What the view's materials, textures and bloom blur leave in GL: the specular colour is
     * opaque, an image keeps its alpha, and blurring a flat grey keeps it as bright as it was.
     */
    @Test(timeout = 30000)
    public void materialsTexturesAndBlurKeepTheirValues() throws Exception {
        final GLCanvas glCanvas = new GLCanvas();
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("RendererTest");
            // 64 x 64, the same size as the FBO textures.
            glCanvas.setPreferredSize(new Dimension(64, 64));
            frame.add(glCanvas);
            frame.pack();
            frame.setVisible(true);
        });
        canvas = glCanvas.getDelegate();
        ResourceManager resourceManager = new ResourceManager();
        final DelayedResourceLoader loader = resourceManager.getResourceLoader();
        // Enqueued textures only get their GL objects when the loader is updated with a GL, as the
        // loop below does.
        final FBOTexture source = loader.enqueue(new FBOTexture(Texture.Type.TYPE_2D, 64));
        final FBOTexture target = loader.enqueue(new FBOTexture(Texture.Type.TYPE_2D, 64));
        final BlurPass blur = new BlurPass(new RenderTarget(target), resourceManager, source,
                BlurPass.Direction.HORIZONTAL, BlurPass.Distribution.GAUSSIAN, 3);
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // ARGB: alpha 0x80 over white.
        image.setRGB(0, 0, 0x80ffffff);
        final ImageTexture texture = loader.enqueue(new ImageTexture(image));
        long end = System.currentTimeMillis() + 20000;
        while (!loader.isFinished()) {
            assertTrue("resources still loading", System.currentTimeMillis() < end);
            // Runs on the GL thread with the context current, and waits for it to finish.
            canvas.invoke(true, drawable -> {
                loader.update(glCanvas.getGL());
                return true;
            });
        }

        final float[] specular = new float[4];
        final ByteBuffer texel = ByteBuffer.allocateDirect(4);
        final ByteBuffer blurred = ByteBuffer.allocateDirect(3);
        canvas.invoke(true, drawable -> {
            javax.media.opengl.GL gl = glCanvas.getGL();
            GL2 gl2 = drawable.getGL().getGL2();
            new PhongMaterial(ColorRGB.WHITE, ColorRGB.WHITE, 50).apply(gl);
            gl2.glGetMaterialfv(GL2.GL_FRONT, GL2.GL_SPECULAR, specular, 0);
            texture.bind(gl);
            gl2.glGetTexImage(GL2.GL_TEXTURE_2D, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, texel);
            texture.unbind(gl);
            source.startRendering(gl, null);
            gl2.glClearColor(0.5f, 0.5f, 0.5f, 1);
            // Fills the source with grey 0.5, which comes out as about 0x80 a channel.
            gl2.glClear(GL2.GL_COLOR_BUFFER_BIT);
            source.stopRendering(gl);
            // Put back to black for whatever clears next.
            gl2.glClearColor(0, 0, 0, 1);
            try {
                blur.render(gl);
            } catch (GLException e) {
                // The lambda can't throw the checked GLException, so it fails the test instead.
                throw new AssertionError(e);
            }
            target.startRendering(gl, null);
            gl2.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
            // Reads the centre pixel, as far as possible from the edges of the 64-texel texture.
            gl2.glReadPixels(32, 32, 1, 1, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, blurred);
            target.stopRendering(gl);
            return true;
        });
        assertEquals(1, specular[3], 0);
        assertEquals(0x80, texel.get(3) & 0xff);
        // A flat input should come out unchanged from the blur. The tolerance of 2 allows for 0.5
        // rounding to 127 or 128.
        assertEquals(0x80, blurred.get(0) & 0xff, 2);
    }
}
