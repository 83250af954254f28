package dorlerel.ufohippa.leveleditor.gl;

import com.sun.opengl.util.Animator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.JComponent;
import javax.swing.JPanel;

import dorlerel.ufohippa.client.gl.Camera;
import dorlerel.ufohippa.client.gl.Composer;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.GameResources;
import dorlerel.ufohippa.client.gl.GeneralResources;
import dorlerel.ufohippa.client.gl.MeshGL;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.renderer.gl.GameRenderer;
import dorlerel.ufohippa.client.renderer.gl.LoadingScreenRenderer;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.util.ColorRGBA;
import dorlerel.ufohippa.game.util.Vector3;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.leveleditor.LevelEditor;

/**
 * Renders the level editor using OpenGL.
 */
public class OpenGLLevelEditorRenderer implements GLEventListener {
    /** lock. */
    private final Object lock;

    /** The resource manager. */
    private final ResourceManager resourceManager;
    /** The panel. */
    private final JPanel panel;
    /** The glPanel. */
    private final GLAutoDrawable glPanel;
    /** The animationTimer. */
    private final AnimationTimer animationTimer;
    /** The animator. */
    private final Animator animator;

    /** The round. */
    private Round round;
    /** The gameRenderer. */
    private GameRenderer gameRenderer;
    /** The cursorRenderer. */
    private CursorRenderer cursorRenderer;
    /** The gameComposer. */
    private Composer gameComposer;
    /** The loadingScreenRenderer. */
    private LoadingScreenRenderer loadingScreenRenderer;
    /** The active. */
    private boolean active = false;
    /** The time. */
    private long time;
    /** The positionState. */
    private UtilGL.PositionState positionState;

    /** The camera. */
    private Camera camera;
    
    /** The mouseCoordinates. */
    private Point mouseCoordinates;
    
    /** The input handler. */
    private InputHandler inputHandler;
    
    /** The current tool. */
    private LevelEditor.Tool tool;
    
    public interface InputHandler {
    	/** Called when the mouse is pressed. */
		void mousePressed(int x, int y,boolean left, MouseEvent e);
		
		/** Called when the mouse is dragged. */
		void mouseDragged(int x, int y, boolean left, MouseEvent e);
		
		/* Called when the mouse is released. */
		void mouseReleased(int x, int y, boolean left);
	}

    /**
     * Instantiates a new open gl level editor renderer.
     * 
     * @param lock the lock
     * @param resourceManager the resource manager
     */
    public OpenGLLevelEditorRenderer(Object lock, ResourceManager resourceManager) {
        this.lock = lock;
        this.resourceManager = resourceManager;

        GLCanvas canvas = new GLCanvas();
        canvas.setBackground(Color.black);
        canvas.addGLEventListener(this);
        MouseHandler mouseHandler = new MouseHandler();
        canvas.addMouseListener(mouseHandler);
        canvas.addMouseMotionListener(mouseHandler);
        glPanel = canvas;

        panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.black);
        panel.add(canvas, BorderLayout.CENTER);

        animationTimer = new AnimationTimer();

        animator = new Animator(canvas);
    }

    /**
     * Returns the Swing component for this renderer.
     * 
     * @return the component
     */
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Waits for the OpenGL code to initialize.
     */
    public void waitForActive() {
        // This loops until init has run on the GL thread. An interrupt is logged and the wait
        // continues, so the method only returns once active is true.
        synchronized (this) {
            while (!active) {
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * Initializes the renderer for a new round.
     * 
     * @param round the round
     */
    public void initialize(Round round) {
        // This requires init to have run first, because gameRenderer is created there. Callers
        // should call waitForActive before this.
        this.round = round;

        // Load the new round.
        gameRenderer.loadRound(round);

        camera = gameRenderer.new FullLevelCamera();
        gameRenderer.setCamera(camera);

        // Resetting the frame clock here keeps the first frame after loading a round from getting
        // a long delta.
        time = System.nanoTime();
        animationTimer.reset();
    }
    
    /** Loads a new tileset. */
    public void loadTileSet(TileSet tileSet) {
    	gameRenderer.loadTileSet(tileSet);
    }

    /**
     * {@inheritDoc}
     */
    public void init(GLAutoDrawable drawable) {
        // Resources are reloaded whenever the GL context is initialized, because a fresh context
        // does not keep earlier GL objects.
        resourceManager.clear();
        GeneralResources.load(resourceManager);

        GL gl = drawable.getGL();

        // Enable light #0 with ambient lighting.
        float[] lightAmbient = new float[] { 0f, 0f, 0f };
        float[] lightDiffuse = new float[] { 0.8f, 0.8f, 0.8f };
        gl.glEnable(GL.GL_LIGHT0);
        gl.glLightfv(GL.GL_LIGHT0, GL.GL_AMBIENT, lightAmbient, 0);
        gl.glLightfv(GL.GL_LIGHT0, GL.GL_DIFFUSE, lightDiffuse, 0);

        // Enable ambient color track and set defaults.
        float[] specular = new float[] { 1.0f, 1.0f, 1.0f };
        gl.glEnable(GL.GL_COLOR_MATERIAL);
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, specular, 0);
        gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, 30F);

        // Enable culling and normal normalization.
        gl.glEnable(GL.GL_CULL_FACE);
        gl.glEnable(GL.GL_NORMALIZE);

        // Enable local viewer lighting model.
        gl.glLightModeli(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, GL.GL_TRUE);

        // Set global ambient level of light.
        float[] globalAmbient = new float[] { 0.3f, 0.3f, 0.3f };
        gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, globalAmbient, 0);

        // Use the nicest perspective correction.
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);

        // Make sure the timer doesn't overflow the first frame.
        animationTimer.reset();
        time = System.nanoTime();

        // Create all the renderers.
        gameRenderer = new GameRenderer(glPanel, resourceManager, animationTimer);
        cursorRenderer = new CursorRenderer(resourceManager);

        gameComposer = new Composer(RenderTarget.SCREEN_TARGET, gameRenderer, cursorRenderer);
        loadingScreenRenderer = new LoadingScreenRenderer(RenderTarget.SCREEN_TARGET, glPanel, gl, animationTimer);

        // The initial matrix state lets getTileCoordinates work before any round is rendered.
        positionState = UtilGL.getPositionState(gl);

        // A new context (the canvas was taken off the screen and put back, as when a match was
        // played) brings a new game renderer, which is handed the round being edited.
        if (round != null) {
            initialize(round);
        }

        try {
            UtilGL.checkErrors(gl);
        }
        catch (GLException e) {
            e.printStackTrace();
        }

        // Waiters in waitForActive block on this object's monitor, not on the shared lock. The
        // flag is set under that monitor and all waiters are woken.
        synchronized (this) {
            active = true;
            notifyAll();
        }
    }

    /**
     * Sets the active flag. This turns the animator on/off.
     * 
     * @param active whether to activate or deactivate
     */
    public void setActive(boolean active) {
        // This only starts or stops the animator and never changes the active field that
        // waitForActive reads.
        if (active)
            animator.start();
        else
            animator.stop();
    }

    /**
     * {@inheritDoc}
     */
    public void display(GLAutoDrawable drawable) {
        // The shared lock serializes a frame with code that holds the same lock, so a frame never
        // sees a half-updated round or level.
        synchronized (lock) {
            long currentTime = System.nanoTime();
            // Nanosecond delta since the previous frame or the last reset. The update converts it
            // to seconds, so 16,666,667 ns becomes 0.0167 s.
            long deltaTime = currentTime - time;
            time = currentTime;

            update(deltaTime / 1000000000.0);

            try {
                render(drawable.getGL());
            }
            catch (GLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update the game by one frame.
     */
    private void update(double deltaTime) {
        animationTimer.update(deltaTime);
    }

    /**
     * {@inheritDoc}
     */
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        // Resize events are ignored.
    }

    /**
     * {@inheritDoc}
     */
    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
        // We don't care
    }

    /**
     * Render the game one frame.
     * 
     * @param gl the gl
     * 
     * @throws GLException the gL exception
     */
    private void render(GL gl) throws GLException {
        // While resources are still loading, each frame advances the loader with the GL context
        // and shows the loading screen instead of the level.
        if (!resourceManager.getResourceLoader().isFinished()) {
            resourceManager.getResourceLoader().update(gl);
            loadingScreenRenderer.render(gl);
        }
        else if (round != null) {
            gameComposer.render(gl);

            // The matrices are recaptured after every composed frame, so later picking in
            // getTileCoordinates uses the camera that was last drawn. Until the first such frame,
            // the state captured in init is used.
            positionState = UtilGL.getPositionState(gl);
            UtilGL.checkErrors(gl);
        }
        else {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            UtilGL.checkErrors(gl);
        }
    }
    
    /** Sets the current InputHandler. */
    public void setInputHandler(InputHandler inputHandler) {
    	this.inputHandler = inputHandler;
    }
    
    /** Sets the current tool. */
    public void setTool(LevelEditor.Tool tool) {
    	this.tool = tool;
    }
    
    /**
     * Renders the cursor.
     */
    private class CursorRenderer extends RenderPass {
    	private final MeshGL tileCube;
    	
    	public CursorRenderer(ResourceManager resourceManager) {
    		tileCube = resourceManager.getResource(GameResources.TILE_CUBE);
    	}

        /**
         * {@inheritDoc}
         */
        @Override
        public void doRender(GL gl) throws GLException {
        	if (round == null)
        		return;
        	
        	// The cursor is drawn in world space, so it needs the same camera as the level.
        	camera.apply(gl);
        	
        	// Read once: the Swing thread clears the field when the pointer leaves the canvas.
        	Point mouse = mouseCoordinates;
        	if (mouse != null) {
        		int[] coordinates = getTileCoordinates(mouse);
        		
        		Level level = round.getLevel();
    			gl.glPushMatrix();
    			{
        			// The matrix push and pop keep each tool's translate and scale from leaking
        			// into later passes.
        			switch (tool) {
        			case DRAW:
                		gl.glTranslatef(coordinates[0], coordinates[1], 0);
                		// Scaling by 1.1 and shifting by -0.05 grows the unit cube 0.05 past each
                		// face. The highlight then encloses the tile instead of z-fighting with
                		// it.
                		gl.glScalef(1.1f, 1.1f, 1.1f);
                		gl.glTranslatef(-0.05f, -0.05f, -0.05f);
                		
                		UtilGL.applyColorWithAlpha(gl, new ColorRGBA(1, 1, 1, 0.8f));
                		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
                		tileCube.render(gl);
                		UtilGL.disableBlend(gl);
        				break;

        			case TELEPORT_NORMAL:
        			case TELEPORT_ANYWHERE:
                		// The offset of 0.5 centres the marker in the tile.
                		gl.glTranslatef(coordinates[0] + 0.5f, coordinates[1] + 0.5f, 0);
                		
                		ColorRGBA color;
                		if (tool == LevelEditor.Tool.TELEPORT_NORMAL)
                			color = new ColorRGBA(0, 0.5f, 1, 0.5f);
                		else if (tool == LevelEditor.Tool.TELEPORT_ANYWHERE)
                			color = new ColorRGBA(1, 0.25f, 0.25f, 0.5f);
                		else
                			throw new IllegalStateException();
                		UtilGL.applyColorWithAlpha(gl, color);
                		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
                		UtilGL.drawSquare(gl, 0, 0, 0.1f, 0.4f);
                		UtilGL.disableBlend(gl);
        				break;
        				
        			case ADD_COLUMN:
                		// The column highlight spans the full level height, plus 0.1 so it
                		// overhangs both ends by 0.05. For example, with height 10 the y scale is
                		// 10.1.
                		gl.glTranslatef(coordinates[0], 0, 0);
                		gl.glTranslatef(-0.05f, -0.05f, -0.05f);
                		gl.glScalef(1.1f, level.getHeight() + 0.1f, 1.1f);
                		UtilGL.applyColorWithAlpha(gl, new ColorRGBA(0, 1, 0, 0.5f));
                		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
                		tileCube.render(gl);
                		UtilGL.disableBlend(gl);
        				break;
        				
        			case REMOVE_COLUMN:
                		gl.glTranslatef(coordinates[0], 0, 0);
                		gl.glTranslatef(-0.05f, -0.05f, -0.05f);
                		gl.glScalef(1.1f, level.getHeight() + 0.1f, 1.1f);
                		UtilGL.applyColorWithAlpha(gl, new ColorRGBA(1, 0, 0, 0.5f));
                		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
                		tileCube.render(gl);
                		UtilGL.disableBlend(gl);
        				break;
        				
        			case ADD_ROW:
                		// The row highlight spans the full level width in the same way as the
                		// column highlight.
                		gl.glTranslatef(0, coordinates[1], 0);
                		gl.glTranslatef(-0.05f, -0.05f, -0.05f);
                		gl.glScalef(level.getWidth() + 0.1f, 1.1f, 1.1f);
                		UtilGL.applyColorWithAlpha(gl, new ColorRGBA(0, 1, 0, 0.5f));
                		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
                		tileCube.render(gl);
                		UtilGL.disableBlend(gl);
        				break;
        				
        			case REMOVE_ROW:
                		gl.glTranslatef(0, coordinates[1], 0);
                		gl.glTranslatef(-0.05f, -0.05f, -0.05f);
                		gl.glScalef(level.getWidth() + 0.1f, 1.1f, 1.1f);
                		UtilGL.applyColorWithAlpha(gl, new ColorRGBA(1, 0, 0, 0.5f));
                		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
                		tileCube.render(gl);
                		UtilGL.disableBlend(gl);
        				break;
        			}
    			}
    			gl.glPopMatrix();
        	}
        }
    }
    
    /**
     * Handles mouse input
     */
    private class MouseHandler extends MouseAdapter {
    	/**
    	 * Was the left button pressed when a drag starts?
    	 */
    	private boolean leftButton;
    	
    	/**
    	 * {@inheritDoc}
    	 */
		@Override
		public void mouseMoved(MouseEvent e) {
			// A null mouse position, for example after the pointer leaves the canvas, hides the
			// cursor highlight.
			mouseCoordinates = e.getPoint();
		}
		
    	/**
    	 * {@inheritDoc}
    	 */
		@Override
		public void mouseExited(MouseEvent e) {
			mouseCoordinates = null;
		}
		
    	/**
    	 * {@inheritDoc}
    	 */
		@Override
		public void mouseDragged(MouseEvent e) {
			if (round == null)
				return;

			mouseCoordinates = e.getPoint();
			
        	int[] coordinates = getTileCoordinates(mouseCoordinates);
        	int tileX = coordinates[0];
        	int tileY = coordinates[1];
        	
    		// This prevents drawing on the edges of the level.
        	if (tileX >= 1 && tileX < round.getLevel().getWidth() - 1 &&
        			tileY >= 1 && tileY < round.getLevel().getHeight() - 1)
        		inputHandler.mouseDragged(tileX, tileY, leftButton, e);
		}
		
    	/**
    	 * {@inheritDoc}
    	 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (round == null)
				return;

			mouseCoordinates = e.getPoint();
			int[] coordinates = getTileCoordinates(mouseCoordinates);
			
			// The button is remembered at press time because drag events report no button of their
			// own. Every drag is then tagged with the button that began it.
			leftButton = e.getButton() == MouseEvent.BUTTON1;
	
        	int tileX = coordinates[0];
        	int tileY = coordinates[1];
        	
    		// This prevents drawing on the edges of the level.
        	if (tileX >= 1 && tileX < round.getLevel().getWidth() - 1 &&
        			tileY >= 1 && tileY < round.getLevel().getHeight() - 1)
				inputHandler.mousePressed(tileX, tileY, leftButton, e);				
		}
	}

	/**
	 * Returns the current tile that the mouse is pointing at.
	 */
	private int[] getTileCoordinates(Point point) {
		// Calculate the 3D point of the mouse on the x-y plane.
    	float screenZ = UtilGL.getScreenPosition(positionState,
    			new Vector3(0, 0, 1)).z;
    	// AWT counts y downward from the top while OpenGL window coordinates count upward from the
    	// bottom, so y is flipped against the canvas height before unprojecting. The depth is
    	// taken from the projected world point (0, 0, 1), so the result lies on the same depth
    	// plane as that point.
    	Vector3 mousePos3D = UtilGL.getWorldPosition(positionState,
    			new Vector3(point.x, glPanel.getHeight() - point.y, screenZ));

    	// Rounding x - 0.5 picks the tile whose unit square [n, n+1) holds the point. For example,
    	// x = 3.7 gives round(3.2) = 3, and x = 3.0 gives round(2.5) = 3.
    	float tileXF = Math.round(mousePos3D.x - 0.5f);
    	float tileYF = Math.round(mousePos3D.y - 0.5f);
    	
    	return new int[] {(int)tileXF, (int)tileYF};
	}
}
