package result;

/**
 * Where app.detect.AiDetector last found a match while scanning cloud-drive files: the folder name
 * and the file path.
 */
public class DetectResult {
    public String name;
    public String path;
}
