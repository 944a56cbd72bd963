/*
 * Builds a full-screen quad's vertex and texture-coordinate buffers once, when the class loads. It
 * also compiles and links a textured shader program and looks up its two attribute locations. The
 * static blocks run in source order, and the third one makes GLES20 calls, so the class must first
 * be touched on a thread with a current GL context. A failed compile or link is logged and leaves
 * a handle of 0.
 */
package app.welnofen;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ShaderProgram {
    // What the static blocks build, kept for drawing: the quad's vertex and texture coordinates,
    // the linked program and its attribute locations.
    public static FloatBuffer vertexBuffer;
    public static FloatBuffer textureCoordBuffer;
    public static int shaderProgram;
    public static int positionHandle;
    public static int texCoordHandle;

    // 1) Define your quad vertices
    static {
        // The corners go top-left, bottom-left, top-right, bottom-right. Drawn as a triangle
        // strip, that order covers clip space from -1 to 1 with two triangles.
        float[] quadVertices = new float[]{
                -1.0f,  1.0f,   // top left
                -1.0f, -1.0f,   // bottom left
                1.0f,  1.0f,   // top right
                1.0f, -1.0f    // bottom right
        };

        // Eight floats at four bytes each take 32 bytes, stored in native byte order. put leaves
        // the position at 8, so it is reset to 0 so that readers start at the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(quadVertices);
        ((Buffer) vertexBuffer).position(0);
    }

    // 2) Define your texture coordinates
    static {
        // The top vertices get v = 1 and the bottom ones v = 0, which fits GL's bottom-left
        // texture origin. For example, the top-left corner samples (0, 1).
        float[] textureCoords = new float[]{
                0.0f, 1.0f,  // top left
                0.0f, 0.0f,  // bottom left
                1.0f, 1.0f,  // top right
                1.0f, 0.0f   // bottom right
        };

        textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(textureCoords);
        ((Buffer) textureCoordBuffer).position(0);
    }

    // 3) Shader program
    static {
        String vertexShaderCode =
                "attribute vec4 vPosition;" +
                        "attribute vec2 vTexCoord;" +
                        "varying vec2 texCoord;" +
                        "uniform mat4 uMVPMatrix;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "  texCoord = vTexCoord;" +
                        "}";

        String fragmentShaderCode =
                "precision mediump float;" +
                        "varying vec2 texCoord;" +
                        "uniform sampler2D uTexture;" +
                        "void main() {" +
                        "  gl_FragColor = texture2D(uTexture, texCoord);" +
                        "}";

        // A shader that fails to compile comes back as 0. The program is still linked, so that
        // failure shows up as the link error below.
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexShader);
        GLES20.glAttachShader(shaderProgram, fragmentShader);
        GLES20.glLinkProgram(shaderProgram);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // After a failed link the program is deleted and shaderProgram is set to 0, so it never
        // names a deleted program.
        if (linkStatus[0] == 0) {
            Log.e("OpenGL", "Program link error: " + GLES20.glGetProgramInfoLog(shaderProgram));
            GLES20.glDeleteProgram(shaderProgram);
            shaderProgram = 0;
        }

        // Get attribute locations
        positionHandle = GLES20.glGetAttribLocation(shaderProgram, "vPosition");
        texCoordHandle = GLES20.glGetAttribLocation(shaderProgram, "vTexCoord");

        // A location of -1 comes from program 0 or from an attribute missing in the linked code.
        // The throw fails class initialization, and later uses of the class then raise
        // NoClassDefFoundError.
        if (positionHandle == -1 || texCoordHandle == -1) {
            throw new RuntimeException("Failed to get attribute locations");
        }
    }

    /**
     * Returns the compiled shader's handle. It returns 0 if creation fails, or if compilation
     * fails, in which case the info log is logged and the shader is deleted.
     */
    public static int compileShader(int shaderType, String shaderCode) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e("OpenGLRenderer", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
