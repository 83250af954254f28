/*
 * Compiles and links a vertex and fragment shader pair into a GL program object and sets uniforms
 * on it. Source comes through a ShaderLoader chosen by the constructor: either arrays passed in
 * directly or text read from resources named after the shader. Loading runs in two steps that must
 * come in order: load() fills shaderInfo without touching GL, then loadGl(gl) compiles, links and
 * stores the program id. bind must follow loadGl, and uniform calls act on the program currently
 * in use, so they belong between bind and unbind.
 */
package dorlerel.ufohippa.client.gl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.resource.ResourceGL;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.ColorRGBA;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.util.ResourceUtil;

public class Shader implements ResourceGL {
	/**
	 * Holds the GL program id and stays UNINITIALIZED until loadGl assigns it, which is what bind
	 * asserts.
	 */
	private int shaderProgram = UNINITIALIZED;
	
	private final ShaderLoader loader;
	/**
	 * Null until load() runs, and still null afterwards if the resource loader caught an
	 * IOException.
	 */
	private ShaderInfo shaderInfo;
	
	private Shader(ShaderLoader loader) {
		this.loader = loader;
	}
	
	public Shader(final String[] vertexShaderCode, final String[] fragmentShaderCode, final String shaderName, final String vertexShaderName, final String fragmentShaderName) {
		this(new ShaderLoader() {
			@Override
			public ShaderInfo load() {
				return new ShaderInfo(shaderName, vertexShaderCode, fragmentShaderCode, vertexShaderName, fragmentShaderName);
			}
		});
	}
	
	public Shader(final String shaderName) {
		this(new ShaderLoader() {
			@Override
			public ShaderInfo load() {
		        try {
		        	String[] vertexCode = getShaderCode(shaderName + ".vert");
		            String[] fragmentCode = getShaderCode(shaderName + ".frag");
		            return new ShaderInfo(shaderName, vertexCode, fragmentCode);
		        } catch (IOException e) {
		            // A read failure is logged and turned into a null result instead of being
		            // thrown, so load() never propagates the IOException.
		            Logger.exception(e);
		            return null;
		        }
			}
		});
	}
	
	@Override
	public void load() {
		this.shaderInfo = loader.load();
	}
	
    @Override
    public void loadGl(GL gl) {
    	// Both stages compile before the program links. Compile and link failures are printed to
    	// standard error, not thrown, so shaderProgram is assigned even when the program is
    	// broken.
    	int vertexShaderId = createShader(gl, shaderInfo.vertexShaderCode, GL.GL_VERTEX_SHADER, shaderInfo.vertexShaderName);
    	int fragmentShaderId = createShader(gl, shaderInfo.fragmentShaderCode, GL.GL_FRAGMENT_SHADER, shaderInfo.fragmentShaderName);
    	this.shaderProgram = createShaderProgram(gl, vertexShaderId, fragmentShaderId, shaderInfo.shaderName);
    }
	
	private void createShaders(GL gl, String[] vertexShaderCode, String[] fragmentShaderCode, String shaderName, String vertexShaderName, String fragmentShaderName) {
    	int vertexShaderId = createShader(gl, vertexShaderCode, GL.GL_VERTEX_SHADER, vertexShaderName);
    	int fragmentShaderId = createShader(gl, fragmentShaderCode, GL.GL_FRAGMENT_SHADER, fragmentShaderName);
    	this.shaderProgram = createShaderProgram(gl, vertexShaderId, fragmentShaderId, shaderName);
	}
	
    private static int createShader(GL gl, String[] code, int type, String fileName) {
        int id = gl.glCreateShader(type);
        // Each array element is one source string, and code.length is their count; for example,
        // three lines give a count of 3. Passing null for the lengths makes GL use each string in
        // full.
        gl.glShaderSource(id, code.length, code, null); 
        gl.glCompileShader(id);
         
        int[] compiled = new int[1];
        gl.glGetShaderiv(id, GL.GL_COMPILE_STATUS, compiled, 0);
         
        // A failed compile only prints the info log; the id is returned regardless, and the caller
        // goes on to link with it.
        if (compiled[0] != GL.GL_TRUE) {
            int[] logLength = new int[1];
            gl.glGetShaderiv(id, GL.GL_INFO_LOG_LENGTH, logLength, 0);
             
            // GL_INFO_LOG_LENGTH includes the terminating null character, so the buffer holds the
            // whole log and the printed string ends with that character.
            byte[] log = new byte[logLength[0]];
            gl.glGetShaderInfoLog(id, logLength[0], new int[1], 0, log, 0);
            System.err.println("Shader \"" + fileName + "\" compilation failed: " + new String(log));
        }
         
        return id;
    }
     
    private static int createShaderProgram(GL gl, int vertexShaderId, int fragmentShaderId, String shaderName) {
        int id = gl.glCreateProgram();
        gl.glAttachShader(id, vertexShaderId);
        gl.glAttachShader(id, fragmentShaderId);
        gl.glLinkProgram(id);
         
        int[] linked = new int[1];
        gl.glGetProgramiv(id, GL.GL_LINK_STATUS, linked, 0);
         
        if (linked[0] != GL.GL_TRUE) {
            int[] logLength = new int[1];
            gl.glGetProgramiv(id, GL.GL_INFO_LOG_LENGTH, logLength, 0);
             
            byte[] log = new byte[logLength[0]];
            gl.glGetProgramInfoLog(id, logLength[0], new int[1], 0, log, 0);
            System.err.println("Shader program \"" + shaderName + "\" linking failed: " + new String(log));
        }
         
        // Validation checks the program against the GL state current at that moment, so its result
        // depends on what is bound when loadGl runs. Like a link failure, a validation failure is
        // only reported.
        gl.glValidateProgram(id);
         
        int[] validated = new int[1];
        gl.glGetProgramiv(id, GL.GL_VALIDATE_STATUS, validated, 0);
         
        if (validated[0] != GL.GL_TRUE) {
            int[] logLength = new int[1];
            gl.glGetProgramiv(id, GL.GL_INFO_LOG_LENGTH, logLength, 0);
             
            byte[] log = new byte[logLength[0]];
            gl.glGetProgramInfoLog(id, logLength[0], new int[1], 0, log, 0);
            System.err.println("Shader program \"" + shaderName + "\" validation failed: " + new String(log));
        }
         
        return id;
    }
     
    public static String[] getShaderCode(String resourceName) throws IOException {
        InputStream is = ResourceUtil.getResource(resourceName);
        try (BufferedReader br= new BufferedReader(new InputStreamReader(is))) {
             
            List<String> lines = new ArrayList<>();
             
            String line;
             
            while ((line = br.readLine()) != null)
                lines.add(line + "\n");
             
            return lines.toArray(new String[lines.size()]);
        }
    }
     
    public void bind(GL gl) {
        assert shaderProgram != UNINITIALIZED;
        gl.glUseProgram(shaderProgram);
    }
     
    public void unbind(GL gl) {
        gl.glUseProgram(0);
    }
    
    public void applyUniform(GL gl, String uniformName, int value) {
        // The location is looked up on every call. An unknown or optimized-away name yields -1,
        // which glUniform silently ignores, and the value goes to the program in use, so bind must
        // come first.
        int location = gl.glGetUniformLocation(shaderProgram, uniformName);
        gl.glUniform1i(location, value);
    }
    
    public void applyUniform(GL gl, String uniformName, float value) {
        int location = gl.glGetUniformLocation(shaderProgram, uniformName);
        gl.glUniform1f(location, value);
    }

    public void applyUniform(GL gl, String uniformName, double value) {
        int location = gl.glGetUniformLocation(shaderProgram, uniformName);
        // The double is narrowed to float before upload, since glUniform1f takes only a float.
        gl.glUniform1f(location, (float) value);
    }

    public void applyUniform(GL gl, String uniformName, ColorRGB value) {
        int location = gl.glGetUniformLocation(shaderProgram, uniformName);
        gl.glUniform3f(location, value.getRed(), value.getGreen(), value.getBlue());
    }
    
    public void applyUniform(GL gl, String uniformName, ColorRGBA value) {
        int location = gl.glGetUniformLocation(shaderProgram, uniformName);
        gl.glUniform4f(location, value.getRed(), value.getGreen(), value.getBlue(), value.getAlpha());
    }
    
    private interface ShaderLoader {
    	ShaderInfo load();
    }
    
    private static class ShaderInfo {
    	public final String shaderName;
    	public final String[] vertexShaderCode;
    	public final String[] fragmentShaderCode;
    	public final String vertexShaderName;
    	public final String fragmentShaderName;
    	
    	private ShaderInfo(String shaderName, String[] vertexShaderCode, String[] fragmentShaderCode, String vertexShaderName, String fragmentShaderName) {
    		this.shaderName = shaderName;
    		this.vertexShaderCode = vertexShaderCode;
    		this.fragmentShaderCode = fragmentShaderCode;
    		this.vertexShaderName = vertexShaderName;
    		this.fragmentShaderName = fragmentShaderName;
    	}
    	
    	private ShaderInfo(String shaderName, String[] vertexShaderCode, String[] fragmentShaderCode) {
    		// Derives per-stage names from shaderName, e.g. "water" gives "water.vert" and
    		// "water.frag", the same resource names the single-name constructor reads.
    		this(shaderName, vertexShaderCode, fragmentShaderCode, shaderName + ".vert", shaderName + ".frag");
    	}
    }
}
