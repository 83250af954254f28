package dorlerel.ufohippa.client.renderer.gl;

import com.sun.opengl.util.Animator;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.JComponent;
import javax.swing.JPanel;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.GeneralResources;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.renderer.Renderer;
import dorlerel.ufohippa.client.resource.DelayedResourceLoader;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.general.Logger;

/**
 * OpenGL implementation of the Renderer interface.
 */
public class OpenGLRenderer implements Renderer, GLEventListener
{
    /**
     * The game lock to synchronize the state with.
     */
    private final Object gameLock;
    
    /**
     * The ResourceManager.
     */
    private final ResourceManager resourceManager;
    
    /**
     * The panel on which the current state is displayed.
     */
    private final JPanel panel;
    
    /**
     * The OpenGL panel.
     */
    private final GLAutoDrawable glPanel;
    
    /**
     * The current Match.
     */
    private Match match;
    
    /**
     * The MatchRenderer.
     */
    private MatchRenderer matchRenderer;
    
    /**
     * The game bloom RenderPass.
     */
    private RenderPass gameBloomRenderer;
    
    /**
     * The ResultsRenderer.
     */
    private ResultsRenderer resultsRenderer;
    
    /**
     * The LoadingScreen renderer.
     */
    private LoadingScreenRenderer loadingScreenRenderer;
    
    /**
     * The WaitingScreen renderer.
     */
    private WaitingScreenRenderer waitingScreenRenderer;
    
    /**
     * Check variable for the OpenGL initialization.
     */
    private boolean active = false;

    /**
     * The time of the last update frame.
     */
    private long time;

    /**
     * The AnimationTimer.
     */
    private final AnimationTimer animationTimer;
    
    /**
     * The OpenGL rendering animator.
     */
    private Animator animator;
    
    
    /**
     * @param gameLock the game lock
     */
    public OpenGLRenderer(Object gameLock, ResourceManager resourceManager)
    {
        this.gameLock = gameLock;
        this.resourceManager = resourceManager;
        
        this.panel = new JPanel(new BorderLayout());
        GLCanvas glPanel = new GLCanvas();
        glPanel.setPreferredSize(new Dimension(800, 600));
        glPanel.addGLEventListener(this);
        this.glPanel = glPanel;
        
        panel.add(glPanel, BorderLayout.CENTER);
        
        this.animationTimer = new AnimationTimer();
    }
    
    @Override
    public JComponent getComponent()
    {
        return this.panel;
    }

    /**
     * Pause execution (sleep) until the renderer is active and ready.
     */
    @Override
    public void waitForActive()
    {
        // Blocks until init has completed on the OpenGL thread; interrupts are logged and waiting
        // resumes.
        synchronized(this)
        {
            // wait until OpenGL is ready
            while(!this.active)
            {
                try
                {
                    this.wait();
                }
                catch(InterruptedException e)
                {
                    Logger.exception(e);
                }
            }
        }
    }

    @Override
    public void initialize(Match match)
    {
        this.match = match;
        // Depends on init having created the renderers, so callers must first wait for the
        // renderer to become active.
        this.matchRenderer.loadMatch(match);
        this.resultsRenderer.setMatch(match);
        // Resets the frame clock so the first frame after a new match does not count the time
        // spent before it.
        this.time = System.nanoTime();
        this.animationTimer.reset();
    }

    @Override
    public void requestRender()
    {
        // do nothing, render thread renders continuously
    }

    @Override
    public void clear()
    {
        this.resourceManager.clear();
        // The next match is handed over by initialize, after the next init.
        this.match = null;
        // Makes waitForActive block again until the next init.
        this.active = false;
    }

    @Override
    public void init(GLAutoDrawable drawable)
    {
        // add renderer resources here
        GeneralResources.load(this.resourceManager);

        // create the OpenGL context wrapper
        GL gl = drawable.getGL();
        
        // setup light0
        float[] lightAmbient = { 0.0f, 0.0f, 0.0f };
        float[] lightDiffuse = { 0.8f, 0.8f, 0.8f };

        gl.glEnable(GL.GL_LIGHT0);
        gl.glLightfv(GL.GL_LIGHT0, GL.GL_AMBIENT, lightAmbient, 0);
        gl.glLightfv(GL.GL_LIGHT0, GL.GL_DIFFUSE, lightDiffuse, 0);

        // enable color tracking (to avoid having to use glColor3f for
        // every little change)
        gl.glEnable(GL.GL_COLOR_MATERIAL);
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);

        // culling and normal normalization
        gl.glEnable(GL.GL_CULL_FACE);
        // Rescales normals after transforms so scaled models still light correctly.
        gl.glEnable(GL.GL_NORMALIZE);

        // lighting settings
        gl.glLightModeli(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, GL.GL_TRUE);
        float[] globalAmbient = {0.3f, 0.3f, 0.3f };
        gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, globalAmbient, 0);

        // set correct perspective calculation
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        
        // reset the AnimationTimer and the frame clock
        this.animationTimer.reset();
        this.time = System.nanoTime();
        
        // create the renderers
        this.matchRenderer = new MatchRenderer(this.glPanel,
                                               this.resourceManager,
                                               this.animationTimer);
        // The bloom pass takes the match renderer as its source, so the match renderer has to be
        // created first.
        this.gameBloomRenderer = new BloomRenderer(this.resourceManager,
                                                   this.matchRenderer);
        this.resultsRenderer = new ResultsRenderer(RenderTarget.SCREEN_TARGET,
                                                   this.glPanel,
                                                   this.resourceManager,
                                                   this.animationTimer);

        this.loadingScreenRenderer =
            new LoadingScreenRenderer(RenderTarget.SCREEN_TARGET,
                                      this.glPanel, gl, this.animationTimer);
        this.waitingScreenRenderer =
            new WaitingScreenRenderer(RenderTarget.SCREEN_TARGET, this.glPanel,
                                      this.resourceManager,
                                      this.animationTimer);

        // A context recreated during a match gets new renderers, which are handed the match.
        if(this.match != null)
            this.initialize(this.match);
        
        try
        {
            UtilGL.checkErrors(gl);
        }
        catch(GLException e)
        {
            e.printStackTrace();
        }
        
        if(this.animator != null) this.animator.stop();
        // init may run again when the drawable recreates its context, so any earlier animator is
        // stopped first to keep only one render loop.
        this.animator = new Animator(this.glPanel);
        this.animator.start();
        
        // set active status
        synchronized(this)
        {
            this.active = true;
            this.notifyAll();
        }
    }

    @Override
    public void display(GLAutoDrawable drawable)
    {
        // make sure the game is not modifying the state while rendering
        synchronized(this.gameLock)
        {
            // get the current time
            long currentTime = System.nanoTime();
            long deltaTime = currentTime - this.time;
            this.time = currentTime;

            // update animations
            this.update(deltaTime / 1000000000.0);

            // render the current state
            try
            {
                this.render(drawable.getGL());
            }
            catch(GLException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update animations and stuff.
     * 
     * @param deltaTime the time that passed since the previous frame in seconds
     */
    private void update(double deltaTime)
    {
        this.animationTimer.update(deltaTime);
    }
    
    @Override
    public void reshape(GLAutoDrawable drawable,
                        int x, int y, int width, int height)
    {
    }

    @Override
    public void displayChanged(GLAutoDrawable drawable,
                               boolean modeChanged, boolean deviceChanged)
    {
    }

    /**
     * Render the current state and update the renderers if needed.
     * 
     * @param gl the GL context wrapper
     * @throws GLException
     */
    private void render(GL gl) throws GLException
    {
        DelayedResourceLoader resourceLoader =
            this.resourceManager.getResourceLoader();

        // wait for delayed resource loader
        if(!resourceLoader.isFinished())
        {
            resourceLoader.update(gl);         
            this.loadingScreenRenderer.render(gl);
        }
        else if(this.match != null)
        {
            // render depending on the current state
            switch(this.match.getState())
            {
                // render a loading screen
                case LOADING:
                    this.loadingScreenRenderer.render(gl);
                    break;

                // render a waiting screen
                case WAITING:
                    this.waitingScreenRenderer.render(gl);
                    break;
                
                // render the match and bloom
                case ROUND:
                    // The match is drawn through the bloom pass, which wraps the MatchRenderer.
                    this.gameBloomRenderer.render(gl);
                    break;
                
                // render the results screen
                case ROUND_RESULTS:
                case MATCH_RESULTS:
                case END_RESULTS:
                    this.resultsRenderer.render(gl);
                    break;
                
                // render nothing
                default:    
                 break;
            }
            
            // Errors are checked only after a state was drawn, not while resources are still
            // loading.
            UtilGL.checkErrors(gl);
        }
    }
}
